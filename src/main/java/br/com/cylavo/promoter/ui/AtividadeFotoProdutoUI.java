/*
 * Lets the user pick a product for a photo activity and hands it back to the caller as the
 * activity result. onCreate reads the activity and a supplier, group or family, first from saved
 * state and then from the launching intent. For that selection it asks
 * AtividadeFotoProdutoUIHelper for the products of the route's client and binds them to a list
 * adapter. Text typed in the search box filters the adapter, and a tap puts the chosen product
 * into the launching intent and finishes with RESULT_OK. onSaveInstanceState stores whichever of
 * the four objects are set, so a recreated screen can rebuild the same list.
 */
package br.com.cylavo.promoter.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.adapter.ListaProdutoAdapter;
import br.com.cylavo.promoter.helper.AtividadeFotoProdutoUIHelper;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.Fornecedor;
import br.com.cylavo.promoter.model.Grupo;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class AtividadeFotoProdutoUI extends AppCompatActivity {

    private EditText etListProduto;
    private ListView lvProduto;
    private TextView tvAtividade;

    /**
     * Products for the current supplier, group or family; stays null if no selector key is found
     * in saved state or extras.
     */
    private List<Produto> produtos;

    private Atividade atividade;
    private Cliente cliente;
    private Fornecedor fornecedor;
    private Familia familia;
    private Grupo grupo;

    private AtividadeFotoProdutoUIHelper atividadeFotoProdutoUIHelper;

    ListaProdutoAdapter adapter;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PromoterLog.log(this, getClass().getName(), "onCreate iniciado", false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atividade_foto_produto_ui);
        // Created before any restore step because every product lookup below goes through it.
        atividadeFotoProdutoUIHelper = new AtividadeFotoProdutoUIHelper(AtividadeFotoProdutoUI.this);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("ATIVIDADE")) {
                this.atividade = (Atividade) savedInstanceState.getSerializable("ATIVIDADE");
                // The client comes from the activity's route so the lookups that follow can be
                // scoped to it; it has to be set before them.
                this.cliente = atividade.getRoteiroRotina().getRoteiro().getCliente();
            }

            // Each of these three blocks replaces produtos, so when several keys are present the
            // family list wins over the group list, which wins over the supplier list.
            if (savedInstanceState.containsKey("FORNECEDOR")) {
                this.fornecedor = (Fornecedor) savedInstanceState.getSerializable("FORNECEDOR");
                this.produtos = atividadeFotoProdutoUIHelper.getListaProdutos(fornecedor, cliente);
            }

            if (savedInstanceState.containsKey("GRUPO")) {
                this.grupo = (Grupo) savedInstanceState.getSerializable("GRUPO");
                this.produtos = atividadeFotoProdutoUIHelper.getListaProdutos(grupo, cliente);
            }

            if (savedInstanceState.containsKey("FAMILIA")) {
                this.familia = (Familia) savedInstanceState.getSerializable("FAMILIA");
                this.produtos = atividadeFotoProdutoUIHelper.getListaProdutos(familia, cliente);
            }
        }
        // The intent is read after the saved state and unconditionally replaces atividade and
        // cliente, so extras take precedence over restored values.
        Intent intent = getIntent();

        this.atividade = (Atividade) intent.getSerializableExtra("ATIVIDADE");
        this.cliente = atividade.getRoteiroRotina().getRoteiro().getCliente();

        // Same precedence as in the restore path: a later matching extra replaces the list loaded
        // by an earlier one.
        if (intent.hasExtra("FORNECEDOR")) {
            this.fornecedor = (Fornecedor) intent.getSerializableExtra("FORNECEDOR");
            this.produtos = atividadeFotoProdutoUIHelper.getListaProdutos(fornecedor, cliente);
        }
        if (intent.hasExtra("GRUPO")) {
            this.grupo = (Grupo) intent.getSerializableExtra("GRUPO");
            this.produtos = atividadeFotoProdutoUIHelper.getListaProdutos(grupo, cliente);
        }

        if (intent.hasExtra("FAMILIA")) {
            this.familia = (Familia) intent.getSerializableExtra("FAMILIA");
            this.produtos = atividadeFotoProdutoUIHelper.getListaProdutos(familia, cliente);
        }

        if (atividade != null) {
            this.tvAtividade = (TextView) findViewById(R.id.atividade_foto_produto_ui_tv_atividade);
            this.tvAtividade.setText(atividade.getDescricao());
        }

        this.lvProduto = (ListView) findViewById(R.id.atividade_foto_produto_ui_lv_produto);
        this.etListProduto = (EditText) findViewById(R.id.atividade_foto_produto_ui_et_list_produto);


        // The adapter gets produtos exactly as it stands here, null included when no selector
        // arrived.
        this.adapter = new ListaProdutoAdapter(this.produtos, AtividadeFotoProdutoUI.this);
        lvProduto.setAdapter(this.adapter);

        etListProduto.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Every edit hands the whole current text to the adapter's filter, so clearing the
                // box sends an empty query.
                adapter.getFilter().filter(s);
            }
        });


        lvProduto
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The position indexes the adapter as it currently stands, which after
                        // typing is the filtered view.
                        Produto produto = (Produto) adapter.getItem(position);
                        // The result reuses the launching intent, so the caller gets its own
                        // extras back with PRODUTO added.
                        intent.putExtra("PRODUTO", produto);
                        setResult(RESULT_OK, intent );
                        finish();
                    }
                });
        PromoterLog.log(this, getClass().getName(), "onCreate finalizado", false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        PromoterLog.log(this, getClass().getName(), "onSaveInstanceState iniciado", false);
        super.onSaveInstanceState(outState);
        // The null checks keep absent selections out of the bundle, so onCreate's containsKey
        // tests only find real ones.
        if (atividade != null) {
            outState.putSerializable("ATIVIDADE", atividade);
        }
        if (fornecedor != null) {
            outState.putSerializable("FORNECEDOR", fornecedor);
        }
        if (grupo != null) {
            outState.putSerializable("GRUPO", grupo);
        }
        if (familia != null) {
            outState.putSerializable("FAMILIA", familia);
        }
        PromoterLog.log(this, getClass().getName(), "onSaveInstanceState finalizado", false);
    }
}
