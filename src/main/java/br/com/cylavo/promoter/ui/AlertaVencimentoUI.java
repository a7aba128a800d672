/*
 * Activity that lists PesquisaValidade records for a date period, filtered by validity or by
 * another date chosen with a radio group. It reads the period, client and RoteiroRotina from saved
 * state or, on first creation, from the intent. Long-pressing a row stores the item, and the
 * context menu then marks it verified, opens PesquisaValidadeUI for a new search, or deletes it,
 * depending on the flags. The list is reloaded on each onResume and after each change. The
 * helper's database is closed in onStop and reopened in onRestart.
 */
package br.com.cylavo.promoter.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.adapter.ListaAlertaVencimentoAdapter;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.fragment.DatePickerFragment;
import br.com.cylavo.promoter.helper.AlertaVencimentoUIHelper;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.PesquisaValidade;
import br.com.cylavo.promoter.model.RoteiroRotina;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AlertaVencimentoUI extends AppCompatActivity implements OnDatePicked {
    /**
     * Request code for PesquisaValidadeUI, matched in onActivityResult.
     */
    public static final int REQUEST_CODE_NOVA_PESQUISA = 0;

    private EditText edInicio, edFim;
    private TextView tvInicio, tvFim;
    /**
     * Period bounds for every query; both are set before the list first loads.
     */
    private Date inicio = null, fim = null;

    private ActionBar actionBar;
    private ListView lvPesquisasValidade = null;
    private AlertaVencimentoUIHelper alertaVencimentoUIHelper;
    private List<PesquisaValidade> pesquisasValidade;
    /**
     * Item last long-pressed; all context-menu actions and onActivityResult act on it.
     */
    private PesquisaValidade pesquisaValidade;
    private AlertDialog alertaVencimentoDialog, exclusaoAlertaVencimentoDialog;
    /**
     * Field that opened the date picker, so onDatePicked knows which bound to update.
     */
    private View viewSelecionada;
    /**
     * When non-null the screen shows only that client's unverified items and hides the period
     * fields.
     */
    private Cliente cliente = null;
    private RoteiroRotina roteiroRotina;
    private boolean isDataValidade;
    private RadioGroup rdtipoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PromoterLog.log(this, this.getClass().getName(), "onCreate iniciado", false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alerta_vencimento_ui);

        alertaVencimentoUIHelper = new AlertaVencimentoUIHelper(this);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Saved state takes priority; the intent is read only on first creation, so the values
        // restored after recreation are not overwritten by the original extras.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("INICIO")) {
                inicio = (Date) savedInstanceState.getSerializable("INICIO");
            }
            if (savedInstanceState.containsKey("FIM")) {
                fim = (Date) savedInstanceState.getSerializable("FIM");
            }
            if (savedInstanceState.containsKey("CLIENTE")) {
                cliente = (Cliente) savedInstanceState.getSerializable("CLIENTE");
            }
            if (savedInstanceState.containsKey("ROTEIRO_ROTINA")) {
                roteiroRotina = (RoteiroRotina) savedInstanceState.getSerializable("ROTEIRO_ROTINA");
            }
        } else {
            Intent intent = getIntent();
            if (intent.hasExtra("CLIENTE")) {
                cliente = (Cliente) intent.getSerializableExtra("CLIENTE");
            }
            if (intent.hasExtra("ROTEIRO_ROTINA")) {
                roteiroRotina = (RoteiroRotina) intent.getSerializableExtra("ROTEIRO_ROTINA");
            }
        }

        if (inicio == null) {
            inicio = Calendar.getInstance().getTime();
        }

        // End defaults to now plus the DIAS_ALERTA_VENCIMENTO preference in days; for example, a
        // value of 7 on the 10th gives the 17th at the current time of day.
        if (fim == null) {
            Calendar hoje = Calendar.getInstance();
            hoje.add(Calendar.DATE, Utils.getPreferencia(Integer.class,this,
                    "DIAS_ALERTA_VENCIMENTO"));
            fim = hoje.getTime();
        }

        rdtipoData = (RadioGroup) findViewById(R.id.radio_tipo_data);
        // Checked before the listener is attached, so this initial selection does not trigger a
        // load; the first load happens in onResume.
        rdtipoData.check(R.id.radio_validade);
        rdtipoData.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                carregaPesquisasValidade(inicio, fim, cliente);
            }
        });

        tvInicio = (TextView) findViewById(R.id.alerta_vencimento_ui_tv_inicio);
        edInicio = (EditText) findViewById(R.id.alerta_vencimento_ui_ed_inicio);
        edInicio.setText((new SimpleDateFormat("dd/MM/yyyy", Utils.getLocale())).format(inicio));
        edInicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog(edInicio);
            }
        });

        tvFim = (TextView) findViewById(R.id.alerta_vencimento_ui_tv_fim);
        edFim = (EditText) findViewById(R.id.alerta_vencimento_ui_ed_fim);
        edFim.setText((new SimpleDateFormat("dd/MM/yyyy", Utils.getLocale())).format(fim));
        edFim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog(edFim);
            }
        });

        lvPesquisasValidade = (ListView) findViewById(R.id.alerta_vencimento_ui_lv_pesquisas_validade);

        // Returning false leaves the long press unconsumed, so the context menu registered below
        // still opens and its actions use the stored item.
        lvPesquisasValidade.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int posicao, long id) {
                pesquisaValidade = (PesquisaValidade) parent.getItemAtPosition(posicao);
                return false;
            }
        });

        //Verifica se foi chamado por um cliente, e passa a exibir apenas os pesquisaValidades não verificadas desse cliente
        if (cliente != null) {
            actionBar.setSubtitle(cliente.getColCpfCnpjComRazaoSocial());
            // Hiding these fields leaves no way to pick dates, so the period stays at its default
            // or restored values.
            tvInicio.setVisibility(View.GONE);
            tvFim.setVisibility(View.GONE);
            edInicio.setVisibility(View.GONE);
            edFim.setVisibility(View.GONE);
        }

        registerForContextMenu(lvPesquisasValidade);
        PromoterLog.log(this, this.getClass().getName(), "onCreate finalizado", false);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        PromoterLog.log(this, this.getClass().getName(), "onCreateContextMenu iniciado", false);
        menu.setHeaderTitle(getString(R.string.str_opcoes));
        // When this preference is true, the "verified" and "delete" options are left out, and only
        // the new-search option can appear.
        Boolean obrigatorioReexecutar = Utils.getPreferencia(Boolean.class,this,
                "OBRIGATORIO_REEXECUTAR_VENCIMENTO");
        if (cliente != null && !obrigatorioReexecutar) {
            menu.add(R.string.str_pesquisa_validade_verificada).setOnMenuItemClickListener(
                    new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // The flag is set in memory, saved through the helper, and then the
                            // list is queried again so the screen reflects the change.
                            pesquisaValidade.setVerificada(true);
                            alertaVencimentoUIHelper.marcarComoVerificada(pesquisaValidade);
                            carregaPesquisasValidade(inicio, fim, cliente);
                            return false;
                        }
                    }
            );
        }

        if (roteiroRotina != null) {
            //PESQUISA VALIDADE NOVA
            menu.add(R.string.fazer_nova_pesquisa_validade).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // The new activity is built from the item's product and the current
                    // RoteiroRotina, and it copies the previous activity's ModeloPesquisaValidade
                    // when there is one.
                    Atividade atividade = pesquisaValidade.getProduto().criarAtividadeDePesquisaDeValidade(roteiroRotina);
                    if (pesquisaValidade.getAtividade() != null && pesquisaValidade.getAtividade().getModeloPesquisaValidade() != null) {
                        atividade.setModeloPesquisaValidade(pesquisaValidade.getAtividade().getModeloPesquisaValidade());
                    }

                    Intent intent = new Intent(AlertaVencimentoUI.this, PesquisaValidadeUI.class);
                    intent.putExtra("ATIVIDADE", atividade);
                    intent.putExtra("PESQUISA_NOVA", true);
                    // Completion is handled in onActivityResult, which marks the same stored item
                    // as verified.
                    startActivityForResult(intent, REQUEST_CODE_NOVA_PESQUISA);
                    return false;
                }
            });
        }

        if (!obrigatorioReexecutar) {
            menu.add(R.string.excluir_pesquisa_validade).setOnMenuItemClickListener(
                    new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            Date inicioData = Utils.getInicio(pesquisaValidade.getValidade());
                            Date hoje = Utils.getInicio(new Date());

                            // Deletion is refused with a warning when the item's validade is
                            // earlier than today, after both dates pass through Utils.getInicio.
                            if (inicioData.before(hoje)) {
                                Dialog dialog = UIUtils.createAlertDialog(AlertaVencimentoUI.this, TipoAlerta.AVISO,
                                        getString(R.string.str_aviso_nao_pode_excluir_validade), null, null, null);
                                dialog.show();
                                return false;
                            }

                            AlertDialog.Builder alertaVencimento = new AlertDialog.Builder(AlertaVencimentoUI.this);
                            alertaVencimento.setTitle(R.string.str_confirma_exclusao);
                            alertaVencimento.setPositiveButton(getString(R.string.str_sim), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    alertaVencimentoUIHelper.excluirPesquisaValidade(pesquisaValidade);
                                    carregaPesquisasValidade(inicio, fim, cliente);
                                }
                            });
                            alertaVencimento.setNegativeButton(getString(R.string.str_nao), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Dismisses the confirmation dialog through the field assigned
                                    // at create() below.
                                    exclusaoAlertaVencimentoDialog.dismiss();
                                }
                            });
                            exclusaoAlertaVencimentoDialog = alertaVencimento.create();
                            exclusaoAlertaVencimentoDialog.show();
                            return false;
                        }
                    });
        }
        PromoterLog.log(this, this.getClass().getName(), "onCreateContextMenu finalizado", false);
    }

    @Override
    protected void onResume() {
        PromoterLog.log(this, this.getClass().getName(), "onResume iniciado", false);
        super.onResume();
        Utils.validarDataHoraAutomatica(this);
        // Runs on first start and on every return, including coming back from PesquisaValidadeUI,
        // so the list always reflects stored changes.
        carregaPesquisasValidade(inicio, fim, cliente);
        PromoterLog.log(this, this.getClass().getName(), "onResume finalizado", false);
    }

    @Override
    protected void onRestart() {
        PromoterLog.log(this, this.getClass().getName(), "onRestart iniciado", false);
        super.onRestart();
        // onRestart runs before onResume, so the connection closed in onStop is reopened before
        // the next load.
        alertaVencimentoUIHelper.openDB(this);
        PromoterLog.log(this, this.getClass().getName(), "onRestart finalizado", false);
    }

    @Override
    protected void onStop() {
        PromoterLog.log(this, this.getClass().getName(), "onStop iniciado", false);
        super.onStop();
        alertaVencimentoUIHelper.close();
        PromoterLog.log(this, this.getClass().getName(), "onStop finalizado", false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        PromoterLog.log(this, this.getClass().getName(), "onSaveInstanceState iniciado", false);
        super.onSaveInstanceState(outState);

        // Only non-null values are stored; onCreate checks containsKey and falls back to defaults
        // for missing ones.
        if (inicio != null) {
            outState.putSerializable("INICIO", inicio);
        }
        if (fim != null) {
            outState.putSerializable("FIM", fim);
        }
        if (cliente != null) {
            outState.putSerializable("CLIENTE", cliente);
        }
        if (roteiroRotina != null) {
            outState.putSerializable("ROTEIRO_ROTINA", roteiroRotina);
        }
        PromoterLog.log(this, this.getClass().getName(), "onSaveInstanceState finalizado", false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        PromoterLog.log(this, this.getClass().getName(), "onOptionsItemSelected iniciado", false);
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        PromoterLog.log(this, this.getClass().getName(), "onOptionsItemSelected finalizado", false);
        return super.onOptionsItemSelected(item);
    }

    public void showDatePickerDialog(View v) {
        this.viewSelecionada = v;
        DatePickerFragment newFragment = new DatePickerFragment(this, getString(R.string.str_selecione_data));
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    @Override
    public void onDatePicked(Date data) {
        PromoterLog.log(this, this.getClass().getName(), "onDatePicked iniciado", false);
        if (viewSelecionada instanceof EditText) {
            ((EditText) viewSelecionada).setText(Utils.formatarDate(data, "dd/MM/yyyy"));
            // Identity comparison decides which bound the picked date replaces.
            if (viewSelecionada == edInicio) {
                inicio = data;
            } else if (viewSelecionada == edFim) {
                fim = data;
            }
            if (inicio != null && fim != null) {
                carregaPesquisasValidade(inicio, fim, cliente);
            }
        }
        PromoterLog.log(this, this.getClass().getName(), "onDatePicked finalizado", false);
    }

    /**
     * Método que carrega as pesquisas de validade dependendo do periodo informado.
     *
     * @param inicio  Data inicial
     * @param fim     Data final
     * @param cliente Cliente selecionado
     */
    public void carregaPesquisasValidade(Date inicio, Date fim, Cliente cliente) {
        // Cleared first so that, if the helper returns null, the list shows empty instead of stale
        // rows.
        this.lvPesquisasValidade.setAdapter(null);
        int radioRdt = rdtipoData.getCheckedRadioButtonId();
        // The radio choice is passed on to the helper as isDataValidade, and any change to it
        // reloads the list through its listener.
        isDataValidade = radioRdt == R.id.radio_validade;

        if (cliente == null) {
            this.pesquisasValidade = this.alertaVencimentoUIHelper.getListaPesquisaValidade(inicio, fim, cliente, isDataValidade);
        } else {
            // In client mode a different helper query is used, with the same period and date-type
            // flag.
            this.pesquisasValidade = this.alertaVencimentoUIHelper.getListaPesquisaValidadeNaoVerificada(inicio, fim, cliente,
                    isDataValidade);
        }
        if (this.pesquisasValidade != null) {
            ListaAlertaVencimentoAdapter adapter = new ListaAlertaVencimentoAdapter(pesquisasValidade, this,
                    cliente == null ? true : false);
            this.lvPesquisasValidade.setAdapter(adapter);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        PromoterLog.log(this, this.getClass().getName(), "onActivityResult iniciado", false);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_NOVA_PESQUISA && resultCode == RESULT_OK) {
            // Only saves the verified flag; the list refresh comes from onResume, which runs after
            // this callback.
            pesquisaValidade.setVerificada(true);
            alertaVencimentoUIHelper.marcarComoVerificada(pesquisaValidade);
        }
        PromoterLog.log(this, this.getClass().getName(), "onActivityResult finalizado", false);
    }
}
