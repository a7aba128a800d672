/*
 * Shows a contact list of promoters and users and opens the message screen for the tapped contact.
 * If a Supervisor arrives as the SUPERVISOR extra or in saved state, only that supervisor's
 * promoters are listed; otherwise active promoters and active users are merged. The list is
 * rebuilt on every onResume: it is sorted by name, contacts with a pending message are moved to
 * the top, and the empty-state text replaces the list when nothing is found. The helper's database
 * is closed in onStop and reopened in onRestart, which runs before the following onResume reloads
 * the list.
 */
package br.com.cylavo.promoter.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.adapter.ListaContatoAdapter;
import br.com.cylavo.promoter.helper.ContatoUIHelper;
import br.com.cylavo.promoter.model.Persistente;
import br.com.cylavo.promoter.model.Promotor;
import br.com.cylavo.promoter.model.Supervisor;
import br.com.cylavo.promoter.model.Usuario;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ContatoUI extends AppCompatActivity {

    /**
     * Single list instance that is cleared and refilled by carregaContatos and handed to the
     * adapter.
     */
    private final List<Persistente<? extends Number>> contatos = new ArrayList<>();
    private ContatoUIHelper contatoUIHelper;
    private TextView tvNenhumRegistroEncontrado;
    private ListView lvContatos;
    /**
     * Null means no supervisor filter, so active promoters and users are listed.
     */
    private Supervisor supervisor = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        PromoterLog.log(this, getClass().getName(), "onCreate iniciado", false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contato_ui);
        contatoUIHelper = new ContatoUIHelper(this);

        // On recreation the saved Bundle is used and the launching intent is ignored; the value
        // gets there through onSaveInstanceState.
        if(savedInstanceState != null) {
            if (savedInstanceState.containsKey("SUPERVISOR")) {
                supervisor = (Supervisor) savedInstanceState.getSerializable("SUPERVISOR");
            }
        } else {

            final Intent intent = getIntent();

            if (intent.hasExtra("SUPERVISOR")) {
                supervisor = (Supervisor) intent.getSerializableExtra("SUPERVISOR");
            }
        }

        lvContatos = findViewById(R.id.contato_ui_lv_contatos);
        lvContatos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

                final Intent intent = new Intent(ContatoUI.this, MensagemUI.class);
                // The tapped Promotor or Usuario is passed to MensagemUI as the CONTATO extra.
                intent.putExtra("CONTATO", (Persistente) parent.getItemAtPosition(position));
                startActivity(intent);

            }
        });

        tvNenhumRegistroEncontrado = findViewById(R.id.contato_ui_nenhum_registro_encontrado);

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
        // Reopens the connection closed in onStop, so that carregaContatos in the coming onResume
        // can query it.
        contatoUIHelper.openDB(this);

        PromoterLog.log(this, getClass().getName(), "onRestart finalizado", false);
    }

    @Override
    protected void onStop() {

        PromoterLog.log(this, getClass().getName(), "onStop iniciado", false);
        super.onStop();
        // The adapter received getDb() in onResume, so it must not use the database after this
        // point.
        contatoUIHelper.close();

        PromoterLog.log(this, getClass().getName(), "onStop finalizado", false);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {

        super.onSaveInstanceState(outState);

        if(supervisor != null) {
            // Stored only when set; if the key is missing, the restored activity keeps supervisor
            // null and shows the unfiltered list.
            outState.putSerializable("SUPERVISOR", supervisor);
        }
    }

    private void carregaContatos() {

        contatos.clear();

        final List<Promotor> promotorList;
        final List<Usuario> usuarioList;

        if (supervisor != null) {
            promotorList = contatoUIHelper.getListaPromotor(supervisor);
            // In supervisor mode no users are added, only that supervisor's promoters.
            usuarioList = null;
        } else {
            promotorList = contatoUIHelper.getListaPromotorAtivo();
            usuarioList = contatoUIHelper.getListaUsuarioAtivo();
        }

        if (promotorList != null && promotorList.size() > 0) {
            contatos.addAll(promotorList);
        }

        if (usuarioList != null && usuarioList.size() > 0) {
            contatos.addAll(usuarioList);
        }

        // Case-sensitive name order, so "Zeca" sorts before "ana"; an entry that is neither
        // Promotor nor Usuario compares as an empty name and goes first.
        Collections.sort(contatos, new Comparator<Persistente<? extends Number>>() {
            @Override
            public int compare(Persistente<? extends Number> o1, Persistente<? extends Number> o2) {
                final String nome1 = (o1 instanceof Promotor ? ((Promotor) o1).getNome() : (o1 instanceof Usuario ? ((Usuario) o1).getNome() : ""));
                final String nome2 = (o2 instanceof Promotor ? ((Promotor) o2).getNome() : (o2 instanceof Usuario ? ((Usuario) o2).getNome() : ""));
                return nome1.compareTo(nome2);
            }
        });

        // contatos com mensagem pendente vão para o topo da lista
        final List<Persistente<? extends Number>> contatosComMensagemPendente = new ArrayList<>();
        // Removal goes through the iterator so the loop does not hit a
        // ConcurrentModificationException. Pending contacts keep their name order, and the rest
        // keep theirs: [Ana, Bia*, Caio, Davi*] becomes [Bia, Davi, Ana, Caio].
        for (Iterator<Persistente<? extends Number>> iterator = contatos.iterator(); iterator.hasNext(); ) {
            Persistente<? extends Number> persistente = iterator.next();
            final boolean mensagemPendente = persistente instanceof Promotor ? ((Promotor) persistente).getMensagemPendente() : (persistente instanceof Usuario ? ((Usuario) persistente).getMensagemPendente() : false);
            if (mensagemPendente) {
                contatosComMensagemPendente.add(persistente);
                iterator.remove();
            }
        }
        if (contatosComMensagemPendente.size() > 0) {
            contatos.addAll(0, contatosComMensagemPendente);
        }

        // contatos is a final, initialised field, so only its size decides between the list and
        // the empty-state text.
        if (contatos != null && contatos.size() > 0) {

            tvNenhumRegistroEncontrado.setVisibility(View.GONE);
            lvContatos.setVisibility(View.VISIBLE);

            // A new adapter is built on each load, bound to the database connection open at that
            // moment.
            final ListaContatoAdapter listaContatoAdapter = new ListaContatoAdapter(contatos, this, contatoUIHelper.getDb());
            lvContatos.setAdapter(listaContatoAdapter);
        } else {
            tvNenhumRegistroEncontrado.setVisibility(View.VISIBLE);
            lvContatos.setVisibility(View.GONE);
        }
    }

}
