/*
 * Records stock-outs for the client of a route: lists that client's products that have no
 * stock-out saved yet, along with the possible reasons. It keeps the user's choices in
 * selecionados through public methods that add, remove and look up entries by product. The save
 * button persists the selection through the helper and returns RESULT_OK. With nothing selected it
 * asks for confirmation before returning RESULT_OK without saving. The route and the pending
 * selection are kept in the saved-instance bundle so recreation does not lose them.
 */
package br.com.cylavo.promoter.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.adapter.ListaRupturaProdutoAdapter;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.helper.RupturaProdutoUIHelper;
import br.com.cylavo.promoter.model.MotivoRuptura;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.model.RupturaProduto;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RupturaProdutoUI extends AppCompatActivity {

    private List<Produto>                   produtos;
    private List<MotivoRuptura>             motivosRuptura;
    /**
     * Pending stock-out entries not yet saved; starts empty and is replaced by the "RUPTURA"
     * bundle entry on recreation.
     */
    private List<RupturaProduto>            selecionados    = new ArrayList<>();
    private ListView                        listaProduto;
    private Roteiro                         roteiro;
    private Button                          btSalvar;
    private RupturaProdutoUIHelper          rupturaProdutoUIHelper;
    private TextView                        tvCliente;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PromoterLog.log(this, this.getClass().getName(), "onCreate iniciado", false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ruptura_produto);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        rupturaProdutoUIHelper = new RupturaProdutoUIHelper(this);

        // A recreated activity restores route and selection from saved state; a first launch reads
        // the route from the "ROTEIRO" intent extra.
        if (savedInstanceState != null){
            if(savedInstanceState.containsKey("ROTEIRO")){
                roteiro = (Roteiro) savedInstanceState.getSerializable("ROTEIRO");
            }
            if(savedInstanceState.containsKey("RUPTURA")){
                selecionados = (List<RupturaProduto>) savedInstanceState.getSerializable("RUPTURA");
            }
        } else {
            Intent intent =  getIntent();
            roteiro = (Roteiro) intent.getSerializableExtra("ROTEIRO");
        }

        tvCliente        = (TextView) findViewById(R.id.ruptura_produto_ui_tv_cliente);
        if (roteiro != null){
            tvCliente.setText(roteiro.getCliente().getRazaoSocial());
        }
        listaProduto     = (ListView) findViewById(R.id.ruptura_produto_ui_lv_produtos);
        registerForContextMenu(listaProduto);
        btSalvar         = (Button) findViewById(R.id.ruptura_produto_ui_bt_salvar);
        btSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves only when something is selected; if salvarRupturas returns false the
                // screen stays open.
                if(selecionados.size() > 0){

                    if(rupturaProdutoUIHelper.salvarRupturas(selecionados)){
                        Intent intent = new Intent();
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }else{
                    // With nothing selected, "SIM" closes with RESULT_OK without saving any entry,
                    // and "NÃO" just dismisses the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(RupturaProdutoUI.this);
                    builder.setTitle(TipoAlerta.AVISO.getDescricao());

                    builder.setMessage(getString(R.string.confirma_nenhuma_ruptura));
                    builder.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            Intent intent = new Intent();
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    });

                    builder.setNegativeButton("NÃO",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    builder.show();
                }
            }
        });
        PromoterLog.log(this, this.getClass().getName(), "onCreate finalizado", false);
    }

    @Override
    protected void onResume() {
        PromoterLog.log(this, this.getClass().getName(), "onResume iniciado", false);
        super.onResume();
        Utils.validarDataHoraAutomatica(this);
        // Products are reloaded on every resume, so the list reflects stock-outs already saved for
        // this route.
        carregaProdutos();
        PromoterLog.log(this, this.getClass().getName(), "onResume finalizado", false);
    }

    @Override
    protected void onRestart() {
        PromoterLog.log(this, this.getClass().getName(), "onRestart iniciado", false);
        super.onRestart();
        // Reopens the helper's database, which onStop closes.
        rupturaProdutoUIHelper.openDB(this);
        PromoterLog.log(this, this.getClass().getName(), "onRestart finalizado", false);
    }

    @Override
    protected void onStop() {
        PromoterLog.log(this, this.getClass().getName(), "onStop iniciado", false);
        super.onStop();
        rupturaProdutoUIHelper.close();
        PromoterLog.log(this, this.getClass().getName(), "onStop finalizado", false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        PromoterLog.log(this, this.getClass().getName(), "onOptionsItemSelected iniciado", false);
        // The action bar home arrow behaves like the back button; the item is still passed on to
        // the superclass.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }
        PromoterLog.log(this, this.getClass().getName(), "onOptionsItemSelected finalizado", false);
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        PromoterLog.log(this, this.getClass().getName(), "onSaveInstanceState iniciado", false);
        super.onSaveInstanceState(savedInstanceState);
        if (roteiro != null){
            savedInstanceState.putSerializable("ROTEIRO", roteiro);
        }
        if (selecionados != null){
            // Cast because putSerializable takes a Serializable, while the field is declared as a
            // List.
            savedInstanceState.putSerializable("RUPTURA", (Serializable) selecionados);
        }
        PromoterLog.log(this, this.getClass().getName(), "onSaveInstanceState finalizado", false);
    }

    /**
     * Requires roteiro to be set. Products that already have a saved stock-out are removed by
     * equality, so 5 client products with 2 saved stock-outs leave 3 in the list. The adapter is
     * set only when some product remains and the reasons list is not null; otherwise the list
     * keeps its previous adapter.
     */
    private void carregaProdutos(){
        produtos = rupturaProdutoUIHelper.getListaProduto(roteiro.getCliente());
        motivosRuptura = rupturaProdutoUIHelper.getListaMotivosRuptura(roteiro.getCliente());

        List<RupturaProduto> listaRupturaProduto = rupturaProdutoUIHelper.getListaRupturaProduto(roteiro);

        for(RupturaProduto rupturaProduto : listaRupturaProduto ){
            produtos.remove(rupturaProduto.getProduto());
        }
        if(produtos.size() > 0 && motivosRuptura != null){
            ListaRupturaProdutoAdapter adapter = new ListaRupturaProdutoAdapter(produtos, motivosRuptura, this);
            listaProduto.setAdapter(adapter);
        }
    }

    /**
     * Builds an unsynchronised stock-out for the current route, stamped with the current time; it
     * is added without checking whether the product is already selected.
     */
    public void adicionarProduto(Produto produto , MotivoRuptura motivoRuptura){
        RupturaProduto rupturaProduto = new RupturaProduto();
        rupturaProduto.setData(new Date());
        rupturaProduto.setRoteiro(roteiro);
        rupturaProduto.setMotivoRuptura(motivoRuptura);
        rupturaProduto.setProduto(produto);
        rupturaProduto.setSincronizado(false);
        selecionados.add(rupturaProduto);
    }

    /**
     * Removes only the first entry for the product; the loop breaks right after removal, so the
     * size read before the loop never indexes past the shortened list.
     */
    public void removerProduto(Produto produto ){
        int tamanho = selecionados.size();
        for (int i = 0; i < tamanho; i++) {
            if (selecionados.get(i).getProduto().equals(produto)) {
                selecionados.remove(i);
                break;
            }
        }
    }

    /**
     * Returns the reason chosen for the product, or null when the product is not in the selection.
     */
    public MotivoRuptura existeProduto(Produto produto ){
        for (RupturaProduto rupturaProduto : selecionados) {
            if (rupturaProduto.getProduto().equals(produto)) {
                return rupturaProduto.getMotivoRuptura();
            }
        }
        return null;
    }


    public ListView getListaProduto() {
        return listaProduto;
    }

    /**
     * Adds one menu entry per stock-out reason; each entry's listener returns false, so the click
     * is not consumed here and passes on to the activity's normal context-item handling.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        PromoterLog.log(this, this.getClass().getName(), "onCreateContextMenu iniciado", false);
        menu.setHeaderTitle(getString(R.string.str_motivo_ruptura));
        for (MotivoRuptura motivoRuptura : motivosRuptura) {
            menu.add(motivoRuptura.getDescricao()).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    return Boolean.FALSE;
                }
            });
        }
        PromoterLog.log(this, this.getClass().getName(), "onCreateContextMenu finalizado", false);
    }

    public List<RupturaProduto> getSelecionados() {
        return selecionados;
    }

    /**
     * Builds a dialog listener that finishes the activity on the positive button and does nothing
     * for the negative button or any other button.
     */
    private DialogInterface.OnClickListener onClickConfirma() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog , int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        finish();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        break;
                }
            }
        };
    }
}
