/*
 * Lets the user pick contacts from the promoters and users loaded through the helper, then returns
 * the picks to the caller. The contact passed in the "CONTATO" extra goes into both the full list
 * and the selection, and removeContato will not drop it. Both lists and that contact are kept
 * across recreation through onSaveInstanceState. Each onResume merges the helper's data, sorts it
 * by name and rebuilds the adapter, which calls adicionaContato and removeContato back. The
 * helper's database is reopened in onRestart and closed in onStop, and a back press returns the
 * selection under "LISTA_CONTATO" with RESULT_OK.
 */
package br.com.cylavo.promoter.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.adapter.ListaSelecionaContatoAdapter;
import br.com.cylavo.promoter.helper.SelecionaContatoUIHelper;
import br.com.cylavo.promoter.model.Persistente;
import br.com.cylavo.promoter.model.Promotor;
import br.com.cylavo.promoter.model.Usuario;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelecionaContatoUI extends AppCompatActivity {
    private ListView lvContatos;
    /**
     * Every contact shown in the list, whether or not it is picked.
     */
    private List<Persistente<? extends Number>> contatos;
    /**
     * The same list object is handed to the adapter, so picks made through the adapter and through
     * adicionaContato/removeContato are one shared state.
     */
    private final List<Persistente<? extends Number>> selecionados = new ArrayList<Persistente<? extends Number>>();
    private SelecionaContatoUIHelper selecionaContatoUIHelper;
    /**
     * The contact that opened this screen; it cannot be deselected.
     */
    private Persistente<Integer> contato;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PromoterLog.log(this, getClass().getName(), "onCreate iniciado", false);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.seleciona_contato_ui);

        this.contatos = new ArrayList<Persistente<? extends Number>>();

        selecionaContatoUIHelper = new SelecionaContatoUIHelper(this);

        if(savedInstanceState != null){
            if(savedInstanceState.containsKey("LISTA_CONTATO")){
                // Replaces the empty list created above with the list that was saved.
                this.contatos = (List<Persistente<? extends Number>>) savedInstanceState.getSerializable("LISTA_CONTATO");
            }

            if(savedInstanceState.containsKey("LISTA_SELECIONADOS")){
                this.selecionados.addAll((List<Persistente<? extends Number>>) savedInstanceState.getSerializable("LISTA_SELECIONADOS"));
            }

            if(savedInstanceState.containsKey("CONTATO")){
                this.contato = (Persistente<Integer>) savedInstanceState.getSerializable("CONTATO");

                // contains relies on equals, so the restored contact is added only when the saved
                // lists lack it.
                if(!this.contatos.contains(this.contato)){
                    this.contatos.add(this.contato);
                }

                if(!this.selecionados.contains(this.contato)){
                    this.selecionados.add(this.contato);
                }
            }
        } else {
            // On a first launch the incoming contact starts as both listed and picked.
            this.contato = (Persistente<Integer>) getIntent().getSerializableExtra("CONTATO");
            this.contatos.add(this.contato);
            this.selecionados.add(this.contato);
        }

        this.lvContatos = (ListView) this.findViewById(R.id.seleciona_contato_ui_lv_contatos);
        this.lvContatos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            }
        });

        PromoterLog.log(this, getClass().getName(), "onCreate finalizado", false);
    }

    @Override
    protected void onResume() {
        PromoterLog.log(this, getClass().getName(), "onResume iniciado", false);

        super.onResume();

        Utils.validarDataHoraAutomatica(this);

        carregaContatos();

        PromoterLog.log(this, getClass().getName(), "onResume finalizado", false);
    }

    @Override
    protected void onRestart() {
        PromoterLog.log(this, getClass().getName(), "onRestart iniciado", false);

        super.onRestart();

        // onRestart follows onStop, so this reopens the connection closed there before onResume
        // queries it in carregaContatos.
        selecionaContatoUIHelper.openDB(this);

        PromoterLog.log(this, getClass().getName(), "onRestart finalizado", false);
    }

    @Override
    protected void onStop() {
        PromoterLog.log(this, getClass().getName(), "onStop iniciado", false);

        super.onStop();

        selecionaContatoUIHelper.close();

        PromoterLog.log(this, getClass().getName(), "onStop finalizado", false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        PromoterLog.log(this, getClass().getName(), "onSaveInstanceState iniciado", false);

        super.onSaveInstanceState(outState);

        if(this.contatos != null){
            outState.putSerializable("LISTA_CONTATO", (Serializable) this.contatos);
        }

        // Saves a fresh ArrayList copy of the selection rather than the live list.
        outState.putSerializable("LISTA_SELECIONADOS", new ArrayList<Persistente<? extends Number>>(this.selecionados));

        if(this.contato != null){
            outState.putSerializable("CONTATO", this.contato);
        }

        PromoterLog.log(this, getClass().getName(), "onSaveInstanceState finalizado", false);
    }

    @Override
    public void onBackPressed() {
        PromoterLog.log(this, getClass().getName(), "onBackPressed iniciado", false);

        Intent intentVoltar = new Intent();
        // selecionados is created as an ArrayList, so the Serializable cast holds.
        intentVoltar.putExtra("LISTA_CONTATO", (Serializable) this.selecionados);
        this.setResult(RESULT_OK, intentVoltar);
        finish();

        PromoterLog.log(this, getClass().getName(), "onBackPressed finalizado", false);
    }

    /**
     * Merges the helper's promoters and users into contatos, skipping entries already present by
     * equals, so repeated calls do not duplicate rows. The merged list is sorted by name and the
     * adapter is recreated over contatos and selecionados.
     */
    @SuppressWarnings("unchecked")
    private void carregaContatos(){
        List<Promotor> listPromotor = selecionaContatoUIHelper.getListaPromotor();
        List<Usuario> listUsuario = selecionaContatoUIHelper.getListaUsuario();

        if(listPromotor != null && listPromotor.size() > 0){
            for(Promotor p : listPromotor){
                if(!this.contatos.contains(p)){
                    this.contatos.add(p);
                }
            }
        }

        if(listUsuario != null && listUsuario.size() > 0){
            for(Usuario u : listUsuario){
                if(!this.contatos.contains(u)){
                    this.contatos.add(u);
                }
            }
        }

        Collections.sort(contatos, new Comparator<Persistente<? extends Number>>(){
            @Override
            public int compare(Persistente<? extends Number> primeiro, Persistente<? extends Number> segundo) {
                // Entries that are neither Promotor nor Usuario keep the empty name and sort
                // before all others.
                String nome1 = "";
                String nome2 = "";

                if(primeiro instanceof Promotor){
                    nome1 = ((Promotor) primeiro).getNome();

                } else if(primeiro instanceof Usuario){
                    nome1 = ((Usuario) primeiro).getNome();
                }

                if(segundo instanceof Promotor){
                    nome2 = ((Promotor) segundo).getNome();

                } else if(segundo instanceof Usuario){
                    nome2 = ((Usuario) segundo).getNome();
                }

                // String.compareTo is case-sensitive, so "Zeca" sorts before "ana" because
                // uppercase letters come first.
                return nome1.compareTo(nome2);
            }

        });

        if(this.contatos != null){
            ListaSelecionaContatoAdapter adapter = new ListaSelecionaContatoAdapter(this.contatos, this.selecionados, SelecionaContatoUI.this);
            this.lvContatos.setAdapter(adapter);
        }
    }

    /**
     * Appends without checking whether the contact is already selected.
     */
    public void adicionaContato(Persistente<? extends Number> contato){
        this.selecionados.add(contato);
    }

    /**
     * Rebuilds the list after every call, so the adapter redraws from the current selection.
     */
    public void removeContato(Persistente<? extends Number> contato){
        // The incoming contact is compared by equals and stays selected.
        if(!contato.equals(this.contato))
            this.selecionados.remove(contato);

        this.carregaContatos();
    }

}
