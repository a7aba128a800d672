/*
 * Activity screen that loads non-visit justifications for a date range, lists them, and lets the
 * user attach a reviewer comment to one of them. onCreate wires the views and listeners, restores
 * the promoter linked to this device through the stored IMEI preference, and then loads the
 * promoters of that promoter's supervisor into the spinner. gerarRelatorio sends the chosen dates
 * and the optional promoter to a Retrofit service. montarResultado turns the JSON reply into model
 * objects, and carregarResultados rebinds the list. All network calls are asynchronous, so the
 * listeners and callbacks communicate only through the shared fields (dates, selected promoter and
 * supervisor, token, IMEI).
 */
package br.com.cylavo.promoter.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.adapter.SpinnerPromotorAdapter;
import br.com.cylavo.promoter.fragment.DatePickerFragment;
import br.com.cylavo.promoter.helper.RelatorioJustificativaNaoVisitaHelper;
import br.com.cylavo.promoter.model.JustificativaNaoVisita;
import br.com.cylavo.promoter.model.Promotor;
import br.com.cylavo.promoter.model.Supervisor;
import br.com.cylavo.promoter.retrofit.RetrofitInicializador;
import br.com.cylavo.promoter.retrofit.services.JustificativaNaoVisitaService;
import br.com.cylavo.promoter.retrofit.services.PromotorService;
import br.com.cylavo.promoter.retrofit.services.RetrofitCallback;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Screen state lives in the fields below because each asynchronous callback reads and writes them
 * after the method that started the request has already returned.
 */
public class RelatorioJustificativaNaoVisitaUI extends AppCompatActivity {

	/**
	 * Token read in onCreate and passed with every service call; it stays null if
	 * Utils.getAutenticacao throws.
	 */
	private String autenticacao;
    private Gson gson;
    private RelatorioJustificativaNaoVisitaHelper relatorioJustificaNaoVisitaHelper;
    private List<JustificativaNaoVisita> relatoriojustificativas;
    /**
     * promotor is the current spinner choice and becomes the report filter; promotorVinculado is
     * the promoter restored for this device, whose name is stored as the reviewer name.
     */
    private Promotor promotor, promotorVinculado;
    /**
     * Fallback supervisor id used by carregarPromotores while no supervisor has been chosen; it is
     * the empty string when the device has no linked promoter.
     */
    private String idSupervisorVinculado;
    private Supervisor supervisor;
    private List<Promotor> promotores;
    private EditText etDataInicial;
    private EditText etDataFinal;
    /**
     * Both dates start at the moment the activity is created, so until the user picks dates the
     * default range is that single day.
     */
    private Date dataInicial = new Date();
    private Date dataFinal = new Date();
    private String imei;
    private TextView tvSupervisor;
    private List<Supervisor> supervisores;
    private Spinner spSupervisor;
    private Spinner spPromotor;
    private ListView lvRelatorio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PromoterLog.log(this, getClass().getName(), "onCreate iniciado", false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.relatorio_justificativa_nao_visita_ui);

        // The header is a separate row added to the ListView, so item positions are shifted by one
        // and position 0 returns no JustificativaNaoVisita.
        View retSupervisor = View.inflate(this, R.layout.header_relatorio_justificativa_nao_visita, null);
        gson = new Gson();

        relatorioJustificaNaoVisitaHelper = new RelatorioJustificativaNaoVisitaHelper(this);
        imei = Utils.getPreferencia(String.class, RelatorioJustificativaNaoVisitaUI.this, "IMEI");

        lvRelatorio = (ListView) findViewById(R.id.lv_relatorios);
        lvRelatorio.addHeaderView(retSupervisor);
        // The header is added before any adapter; the list shows only the header until
        // carregarResultados binds data.
        lvRelatorio.setAdapter(null);

        etDataInicial = (EditText) findViewById(R.id.et_data_inicial);
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Utils.getLocale());
        etDataInicial.setText(sdf.format(dataInicial));
        etDataInicial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialogInicial(v);
            }
        });

        etDataFinal = (EditText) findViewById(R.id.et_data_final);
        SimpleDateFormat sdfFinal = new SimpleDateFormat("dd/MM/yyyy", Utils.getLocale());
        etDataFinal.setText(sdfFinal.format(dataFinal));
        etDataFinal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialogInicialFinal(v);
            }
        });

        tvSupervisor = findViewById(R.id.tv_supervisor);
        // The supervisor label and spinner start hidden, so supervisor changes only if the
        // supervisor spinner's listener fires.
        tvSupervisor.setVisibility(View.GONE);

        spSupervisor = (Spinner) findViewById(R.id.gestao_sp_supervisor);
        spSupervisor.setVisibility(View.GONE);

        spPromotor = (Spinner) findViewById(R.id.gestao_sp_promotor);
        spPromotor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is treated as a placeholder, so choosing it clears the filter and
                // gerarRelatorio then sends a null promoter id.
                if (position > 0) {
                    promotor = (Promotor) parent.getItemAtPosition(position);
                } else {
                    promotor = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spSupervisor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selecting a real supervisor reloads that supervisor's promoters; position 0 is
                // ignored and the previous supervisor is kept.
                if (position > 0) {
                    supervisor = (Supervisor) parent.getItemAtPosition(position);
                    carregarPromotores();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        lvRelatorio.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                final JustificativaNaoVisita justificativaNaoVisita = (JustificativaNaoVisita) adapterView.getItemAtPosition(i);
                // The header row carries no item
                if (justificativaNaoVisita == null) {
                    return;
                }

                // The input is prefilled with any existing reviewer comment, so reopening an entry
                // lets the user edit that comment instead of retyping it.
                final EditText input = new EditText(RelatorioJustificativaNaoVisitaUI.this);
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
                if (justificativaNaoVisita.getComentarioRevisor() != null) {
                    input.setText(justificativaNaoVisita.getComentarioRevisor());
                }

                AlertDialog.Builder alert = new AlertDialog.Builder(RelatorioJustificativaNaoVisitaUI.this);
                alert.setMessage(R.string.descricao_comentario);

                alert.setView(input);

                // One listener serves both buttons; any button other than positive returns at
                // once, so cancel changes nothing.
                DialogInterface.OnClickListener dialog = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which != DialogInterface.BUTTON_POSITIVE) {
                            return;
                        }
                        // An empty comment is rejected with a warning. Otherwise the model object
                        // is updated before the request, so the listed entry keeps the new text
                        // even if saving fails.
                        if (!input.getText().toString().equals("")) {
                            justificativaNaoVisita.setComentarioRevisor(input.getText().toString());
                            if (promotorVinculado != null) {
                                justificativaNaoVisita.setNomeRevisor(promotorVinculado.getNome());
                            }

                            // The comment, IMEI, justification id and token are sent. Only an HTTP
                            // 200 shows the success toast; every outcome is then passed on to
                            // RetrofitCallback's own handling.
                            JustificativaNaoVisitaService service = new RetrofitInicializador(null).getRetrofit().create(JustificativaNaoVisitaService.class);
                            service.salvarComentario(justificativaNaoVisita.getComentarioRevisor(), imei, justificativaNaoVisita.getId(), autenticacao).enqueue(new RetrofitCallback(RelatorioJustificativaNaoVisitaUI.this, R.string.gerar_relatorio, R.string.erro_salvar_justificativa) {
                                @Override
                                public void onResponse(Call call, Response response) {
                                    if (response.code() == 200) {
                                        Toast.makeText(RelatorioJustificativaNaoVisitaUI.this, getString(R.string.salvo_com_sucesso), Toast.LENGTH_LONG).show();
                                    }
                                    super.onResponse(call, response);
                                }

                                @Override
                                public void onFailure(Call call, Throwable t) {
                                    super.onFailure(call, t);
                                }
                            });
                        } else {
                            Toast.makeText(RelatorioJustificativaNaoVisitaUI.this, getString(R.string.aviso_comentario_obrigatorio), Toast.LENGTH_LONG).show();
                        }
                    }
                };
                alert.setNegativeButton(R.string.bt_cancelar, dialog);
                alert.setPositiveButton(R.string.bt_ok, dialog);

                alert.create();
                alert.show();
            }
        });

        // Any exception here is reported and promotorVinculado is cleared. idSupervisorVinculado
        // keeps whatever value it had reached, which is null if reading the token failed.
        try {
            autenticacao = Utils.getAutenticacao(this);
            idSupervisorVinculado = "";
            promotorVinculado = relatorioJustificaNaoVisitaHelper.restaurarPromotorAparelho(imei);
            if (promotorVinculado != null) {
                idSupervisorVinculado = String.valueOf(promotorVinculado.getSupervisor().getId());
            }
        } catch (Exception e) {
            Main.handleException(e);
            promotorVinculado = null;
        }
        // Called outside the try, so the promoter spinner is loaded even when no linked promoter
        // could be restored.
        carregarPromotores();

        PromoterLog.log(this, getClass().getName(), "onCreate finalizado", false);
    }

    @SuppressLint("SimpleDateFormat")
    public void showDatePickerDialogInicial(View v) {
        // The callback stores the picked date in the field used by gerarRelatorio and shows it in
        // the same dd/MM/yyyy form set in onCreate.
        OnDatePicked onDatePicked = new OnDatePicked() {
            @Override
            public void onDatePicked(Date date) {
                dataInicial = date;
                etDataInicial.setText(new SimpleDateFormat("dd/MM/yyyy", Utils.getLocale()).format(dataInicial));
            }
        };

        DatePickerFragment datePickerFragment = new DatePickerFragment(onDatePicked, getString(R.string.str_selecione_data_inicial));
        datePickerFragment.show(getSupportFragmentManager(), "datePicker");
    }

    @SuppressLint("SimpleDateFormat")
    public void showDatePickerDialogInicialFinal(View v) {
        // Mirror of the start-date picker, writing dataFinal and etDataFinal instead.
        OnDatePicked onDatePicked = new OnDatePicked() {
            @Override
            public void onDatePicked(Date date) {
                dataFinal = date;
                etDataFinal.setText(new SimpleDateFormat("dd/MM/yyyy", Utils.getLocale()).format(dataFinal));
            }
        };

        DatePickerFragment datePickerFragment = new DatePickerFragment(onDatePicked, getString(R.string.str_selecione_data_final));
        datePickerFragment.show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * The selection is cleared and an empty list is bound first, so promoters from a previous
     * supervisor cannot be chosen while the request is in flight. The id sent is the chosen
     * supervisor's id if one is set, otherwise the device's linked supervisor id.
     */
    public void carregarPromotores() {
        promotor = null;
        promotores = new ArrayList<Promotor>();
        carregarSpinnerPromotor();
        String idSupervisor = supervisor != null ? String.valueOf(supervisor.getId()) : idSupervisorVinculado;

        PromotorService service = new RetrofitInicializador(null).getRetrofit().create(PromotorService.class);
        service.listarPromotoresPorSupervisor(imei, idSupervisor, autenticacao).enqueue(new RetrofitCallback(this, R.string.str_buscando_promotores, R.string.str_erro_buscar_promotores) {
            @Override
            public void onResponse(Call call, Response response) {
                // Only a 200 reply replaces the list; any other code leaves the spinner bound to
                // the empty list.
                if (response.code() == 200) {
                    promotores = (List<Promotor>) response.body();
                    carregarSpinnerPromotor();
                }
                super.onResponse(call, response);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
            }
        });
    }

    /**
     * A new adapter is built around the current promotores list on every call, so spinner contents
     * always match that field.
     */
    public void carregarSpinnerPromotor() {
        SpinnerPromotorAdapter adapter = new SpinnerPromotorAdapter(promotores, this);
        spPromotor.setAdapter(adapter);
        spPromotor.setPrompt(getString(R.string.selecione_o_tipo));
    }

    /**
     * The results list is emptied and bound before the request, so old results disappear while the
     * new report loads.
     */
    public void gerarRelatorio(View v) {
        relatoriojustificativas = new ArrayList<>();
        carregarResultados();

        JustificativaNaoVisitaService service = new RetrofitInicializador(null).getRetrofit().create(JustificativaNaoVisitaService.class);
        // Dates are displayed as dd/MM/yyyy but sent as yyyy-MM-dd; promotor decides whether a
        // promoter id or null is sent.
        String inicio = new SimpleDateFormat("yyyy-MM-dd", Utils.getLocale()).format(dataInicial);
        String fim = new SimpleDateFormat("yyyy-MM-dd", Utils.getLocale()).format(dataFinal);
        service.listarJustificativas(inicio, fim, imei, promotor != null ? promotor.getId() : null, autenticacao).enqueue(new RetrofitCallback(this, R.string.str_gerando_relatorio, R.string.str_erro_gerar_relatorio) {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.code() == 200) {
                    JsonArray array = (JsonArray) response.body();
                    montarResultado(array);
                }
                // carregarResultados runs for every response code, so a non-200 reply leaves the
                // emptied list on screen.
                super.onResponse(call, response);
                carregarResultados();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
            }
        });
    }

    /**
     * The result list is rebuilt from scratch. Each array element must be a JSON object; a
     * non-object or a null array throws, the exception is reported, and the list keeps only the
     * entries converted before the failure.
     */
    public void montarResultado(JsonArray array) {
        relatoriojustificativas = new ArrayList<>();

		try {
			if (array.size() > 0) {
				for (int i = 0; i < array.size(); i++) {
					JsonObject object = array.get(i).getAsJsonObject();
					relatoriojustificativas.add(JustificativaNaoVisita.toJustificativaNaoVisitaGson(object));
				}
			} else {
				// An empty array means no justifications in the range; the user is told, and the
				// list stays empty.
				Toast.makeText(this, R.string.str_nenhum_resultado_encontrado, Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			Main.handleException(e);
			Log.e("Montar Resultado", "montarResultado: ", e);
		}
    }

    /**
     * A new adapter wraps the current result list. The header added in onCreate stays in front of
     * it, so click positions remain shifted by one.
     */
    public void carregarResultados() {
        ListaRelatorioJustificativasAdapter adapter = new ListaRelatorioJustificativasAdapter(relatoriojustificativas, this);
        lvRelatorio.setAdapter(adapter);
    }
}
