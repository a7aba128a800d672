/*
 * Lets the user pick a client and a survey model, start a new survey run in RotinaUI or reopen an
 * earlier run, and list past runs of a chosen model. The widgets are looked up through the
 * ViewPager, with the executions list on page 1. The cliente and modeloPesquisa fields are the
 * shared state. They survive recreation through the "CLIENTE" and "MODELO_PESQUISA" bundle keys,
 * and carregaModelos uses modeloPesquisa to restore the spinner. The helper's database is closed
 * in onStop and reopened in onRestart and onActivityResult. Results from ProcuraUI set the client,
 * and results from RotinaUI reload the executions of the returned model.
 */
package br.com.cylavo.promoter.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.adapter.ListaExecucaoPesquisaAdapter;
import br.com.cylavo.promoter.adapter.ListaModeloPesquisaAdapter;
import br.com.cylavo.promoter.adapter.PesquisaUIPagerAdapter;
import br.com.cylavo.promoter.adapter.SpinnerModeloPesquisaAdapter;
import br.com.cylavo.promoter.enuns.StatusPesquisa;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.helper.PesquisaUIHelper;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.ModeloPesquisa;
import br.com.cylavo.promoter.model.Pesquisa;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.Date;
import java.util.List;

public class PesquisaUI extends AppCompatActivity {
    /**
     * Owns the database access: it is closed in onStop and reopened in onRestart and
     * onActivityResult, so its queries run only between those calls.
     */
    private PesquisaUIHelper pesquisaUIHelper;

    private ViewPager pesquisaUIPager = null;

    private ImageButton ibProcurarCliente;
    private EditText edCliente;
    private Spinner spModelosPesquisa;
    private ListView lvModelosPesquisa;
    private ListView lvExecucoes;

    /**
     * Model whose executions were last shown; it is saved on recreation and lets carregaModelos
     * reselect it in the spinner.
     */
    private ModeloPesquisa modeloPesquisa = null;
    /**
     * Client chosen in ProcuraUI; a new survey can only be started once this is set.
     */
    private Cliente cliente = null;
    private List<ModeloPesquisa> modelosPesquisa;
    private List<Pesquisa> execucoes;

    /**
     * Both codes are matched in onActivityResult to tell a finished survey from a client search.
     */
    private static final int EXECUTAR_PESQUISA_REQUEST_CODE = 0;
    private static final int PROCURAR_CLIENTE_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        PromoterLog.log(this, getClass().getName(), "onCreate iniciado", false);

        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.pesquisa_ui);

        pesquisaUIHelper = new PesquisaUIHelper(this);

        // Both keys are optional, because onSaveInstanceState writes each one only when its field
        // is non-null.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("CLIENTE")) {
                cliente = (Cliente) savedInstanceState.getSerializable("CLIENTE");
            }
            if (savedInstanceState.containsKey("MODELO_PESQUISA")) {
                modeloPesquisa = (ModeloPesquisa) savedInstanceState.getSerializable("MODELO_PESQUISA");
            }
        }

        PesquisaUIPagerAdapter pesquisaUIPagerAdapter = new PesquisaUIPagerAdapter();

        pesquisaUIPager = (ViewPager) this.findViewById(R.id.pesquisa_ui_pager);
        pesquisaUIPager.setAdapter(pesquisaUIPagerAdapter);

        PagerTabStrip pagerTabStrip = (PagerTabStrip) this.findViewById(R.id.pesquisa_ui_pager_tab_strip);
        pagerTabStrip.setTabIndicatorColor(Color.DKGRAY);

        ibProcurarCliente = (ImageButton) pesquisaUIPager.findViewById(R.id.pesquisa_ui_ib_procurar_cliente);
        ibProcurarCliente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PesquisaUI.this, ProcuraUI.class);
                intent.putExtra("PROCURA", "CLIENTE");
                startActivityForResult(intent, PROCURAR_CLIENTE_REQUEST_CODE);
            }
        });

        edCliente = (EditText) pesquisaUIPager.findViewById(R.id.pesquisa_ui_ed_cliente);
        // Quantity 1 is used when Utils.isAgencia() is true and 2 otherwise, which picks between
        // the resource's singular and plural wording.
        edCliente.setHint(getResources().getQuantityString(R.plurals.descricao_cliente, Utils.isAgencia() ? 1 : 2));
        // A null key listener stops typing, so the field only shows what a client search returns;
        // tapping it opens the same search as the button.
        edCliente.setKeyListener(null);
        edCliente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PesquisaUI.this, ProcuraUI.class);
                intent.putExtra("PROCURA", "CLIENTE");
                startActivityForResult(intent, PROCURAR_CLIENTE_REQUEST_CODE);
            }
        });

        spModelosPesquisa = (Spinner) pesquisaUIPager.findViewById(R.id.pesquisa_ui_sp_modelos);
        spModelosPesquisa.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Spinner positions run one ahead of the model list (carregaModelos selects index
                // + 1), so position 0 holds no model and is ignored.
                if (position > 0) {
                    ModeloPesquisa modeloPesquisa = (ModeloPesquisa) adapterView.getItemAtPosition(position);
                    carregaExecutados(modeloPesquisa);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        lvModelosPesquisa = (ListView) pesquisaUIPager.findViewById(R.id.pesquisa_ui_lv_modelos);
        lvModelosPesquisa.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Any survey still in EXECUCAO status blocks starting another one, whichever model
                // was tapped.
                Pesquisa pesquisa = pesquisaUIHelper.pesquisar(StatusPesquisa.EXECUCAO);

                // A pending survey without a client is deleted and reported, and no new survey is
                // started on this tap.
                if (pesquisa != null && pesquisa.getCliente() == null) {
                    pesquisaUIHelper.apagar(pesquisa);
                    UIUtils.createAlertDialog(PesquisaUI.this, TipoAlerta.ERRO, getString(R.string.erro_pesquisa_cliente_inexistente, pesquisa.getModeloPesquisa().getDescricao()), null, null, null).show();
                }
                else if (pesquisa != null) {
                    UIUtils.createAlertDialog(PesquisaUI.this, TipoAlerta.ERRO, getString(R.string.erro_pesquisa_execucao, pesquisa.getModeloPesquisa().getDescricao(), Utils.formatarDate(pesquisa.getData(), "dd/MM/yyyy")), null, null, null).show();
                    // Switches to page 1 and shows that survey's executions. The field is set
                    // here, so this model survives recreation.
                    pesquisaUIPager.setCurrentItem(1);
                    modeloPesquisa = pesquisa.getModeloPesquisa();
                    carregaExecutados(modeloPesquisa);
                }
                else if (cliente != null) {
                    ModeloPesquisa modeloPesquisa = (ModeloPesquisa) parent.getItemAtPosition(position);

                    // The result of criar is filled in here with the date, model, client, unsynced
                    // flag and EXECUCAO status before it is handed to RotinaUI.
                    pesquisa = pesquisaUIHelper.criar(modeloPesquisa, cliente);
                    pesquisa.setData(new Date());
                    pesquisa.setModeloPesquisa(modeloPesquisa);
                    pesquisa.setCliente(cliente);
                    pesquisa.setSincronizado(false);
                    pesquisa.setStatus(StatusPesquisa.EXECUCAO);

                    Intent intent = new Intent(PesquisaUI.this, RotinaUI.class);

                    intent.putExtra("PESQUISA", pesquisa);

                    // On RESULT_OK, onActivityResult reads "MODELO_PESQUISA" from the returned
                    // data to show that model's executions.
                    startActivityForResult(intent, EXECUTAR_PESQUISA_REQUEST_CODE);
                }
                else {
                    UIUtils.createAlertDialog(PesquisaUI.this, TipoAlerta.ERRO,
                            getResources().getQuantityString(R.plurals.descricao_selecione_o_cliente, Utils.isAgencia() ? 1 : 2), null, null, null).show();
                }
            }
        });

        lvExecucoes = (ListView) pesquisaUIPager.findViewById(R.id.pesquisa_ui_lv_execucoes);
        lvExecucoes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An existing execution opens in the same RotinaUI with the same request code, so
                // its result is handled like a new run.
                Pesquisa pesquisa = (Pesquisa) parent.getItemAtPosition(position);

                Intent intent = new Intent(PesquisaUI.this, RotinaUI.class);

                intent.putExtra("PESQUISA", pesquisa);

                startActivityForResult(intent, EXECUTAR_PESQUISA_REQUEST_CODE);
            }
        });

        PromoterLog.log(this, getClass().getName(), "onCreate finalizado", false);
    }

    @Override
    protected void onResume() {
        PromoterLog.log(this, getClass().getName(), "onResume iniciado", false);

        super.onResume();

        // The automatic date/time check runs on every resume, not only on the first start.
        Utils.validarDataHoraAutomatica(this);

        // Models are reloaded on each resume, which also reapplies the spinner selection for
        // modeloPesquisa.
        carregaModelos();

        PromoterLog.log(this, getClass().getName(), "onResume finalizado", false);
    }

    @Override
    protected void onRestart() {
        PromoterLog.log(this, getClass().getName(), "onRestart iniciado", false);

        super.onRestart();

        // Reopens the database that onStop closed.
        pesquisaUIHelper.openDB(this);

        PromoterLog.log(this, getClass().getName(), "onRestart finalizado", false);
    }

    @Override
    protected void onStop() {
        PromoterLog.log(this, getClass().getName(), "onStop iniciado", false);

        super.onStop();

        pesquisaUIHelper.close();

        PromoterLog.log(this, getClass().getName(), "onStop finalizado", false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        PromoterLog.log(this, getClass().getName(), "onSaveInstanceState iniciado", false);

        super.onSaveInstanceState(outState);

        // Null fields are left out, and onCreate checks each key before reading it.
        if (cliente != null) {
            outState.putSerializable("CLIENTE", cliente);
        }
        if (modeloPesquisa != null) {
            outState.putSerializable("MODELO_PESQUISA", modeloPesquisa);
        }

        PromoterLog.log(this, getClass().getName(), "onSaveInstanceState finalizado", false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        PromoterLog.log(this, getClass().getName(), "onActivityResult iniciado", false);

        super.onActivityResult(requestCode, resultCode, data);

        // The database is opened before carregaExecutados may query it below.
        pesquisaUIHelper.openDB(this);

        switch (requestCode) {
            case PROCURAR_CLIENTE_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // The client is shown as "cpfCnpj - razaoSocial"; the text is only changed
                    // when a client came back.
                    cliente = (Cliente)data.getSerializableExtra("CLIENTE");
                    if (cliente != null) {
                        edCliente.setText(cliente.getCpfCnpj() + " - " + cliente.getRazaoSocial());
                    }
                }
                break;
            case EXECUTAR_PESQUISA_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    modeloPesquisa = (ModeloPesquisa)data.getSerializableExtra("MODELO_PESQUISA");
                    // The returned model becomes modeloPesquisa, so it is saved on recreation and
                    // reselected by carregaModelos.
                    pesquisaUIPager.setCurrentItem(1);
                    carregaExecutados(modeloPesquisa);
                }
        }

        PromoterLog.log(this, getClass().getName(), "onActivityResult finalizado", false);
    }

    public void carregaModelos() {
        // The adapter is cleared first, so a null result from the helper leaves the list empty
        // instead of stale.
        lvModelosPesquisa.setAdapter(null);

        modelosPesquisa = pesquisaUIHelper.getListaModeloPesquisa();

        if (modelosPesquisa != null) {
            ListaModeloPesquisaAdapter listaModeloPesquisaAdapter = new ListaModeloPesquisaAdapter(modelosPesquisa, this);

            lvModelosPesquisa.setAdapter(listaModeloPesquisaAdapter);

            SpinnerModeloPesquisaAdapter spinnerModeloPesquisaAdapter = new SpinnerModeloPesquisaAdapter(modelosPesquisa, this);

            spModelosPesquisa.setAdapter(spinnerModeloPesquisaAdapter);

            if (modeloPesquisa != null) {
                // indexOf matches by equals; a model not in the list gives -1, so the selection
                // becomes 0, which onItemSelected ignores. For example, index 2 gives spinner
                // position 3.
                int position = modelosPesquisa.indexOf(modeloPesquisa);
                spModelosPesquisa.setSelection(position + 1);
            }
        }
    }

    /**
     * A null model leaves the current executions list untouched; otherwise the list is cleared
     * before it is reloaded.
     */
    private void carregaExecutados(ModeloPesquisa modeloPesquisa) {
        if (modeloPesquisa != null) {
            lvExecucoes.setAdapter(null);

            execucoes = pesquisaUIHelper.getListaExecucaoPesquisa(modeloPesquisa);

            if (execucoes != null) {
                ListaExecucaoPesquisaAdapter listaExecucoesAdapter = new ListaExecucaoPesquisaAdapter(execucoes, this);

                lvExecucoes.setAdapter(listaExecucoesAdapter);
            }
        }
    }

}
