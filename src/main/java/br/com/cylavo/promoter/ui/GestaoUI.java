/*
 * Shows a management dashboard of route counts for a date range and lets the user open related
 * report screens. onCreate binds the views, hides some buttons according to stored boolean
 * preferences, and loads today's counts. carregarDashbaord writes the range into both date fields
 * and asks the dashboard service for counts asynchronously. Its callback stores the four counts in
 * fields that carregarDadosPierChart and then setupPieChart read to draw the chart and its center
 * text. Period buttons and the search button reload the data. The cards and menu buttons start
 * other activities, and picked dates come back through onDatePicked, which uses the dataInicial
 * flag set by showDatePickerDialog.
 */
package br.com.cylavo.promoter.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.fragment.DatePickerFragment;
import br.com.cylavo.promoter.retrofit.RetrofitInicializador;
import br.com.cylavo.promoter.retrofit.services.RetrofitCallback;
import br.com.cylavo.promoter.retrofit.services.RoteiroService;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as the shared click listener for every button and card, as the chart's selection listener,
 * and as the date picker's result receiver.
 */
public class GestaoUI extends AppCompatActivity implements View.OnClickListener, OnChartValueSelectedListener, OnDatePicked {

    private Button botaoManutencaoRoteiro;
    private Button botaoCriarRoteiro;
    private Button botaoBuscarCoordenadas;
    private Button botaoRelatorioJustificativaNaoVisita;
    private PieChart pieChart;
    private EditText edDataInicial;
    private EditText edDataFinal;
    private Button btMes;
    private Button btSemana;
    private Button btHoje;
    private Button btPesquisar;
    private CardView cardRoteirosCadastrados;
    private CardView cardRoteirosExecutados;
    private CardView cardRoteirosJustificados;
    private CardView cardRoteirosEmExecucao;
    /**
     * Counts from the last successful dashboard response; they start at 0 and keep their previous
     * values when a response is not 200.
     */
    private int cadastrados;
    private int executados;
    private int justificados;
    private int emExecucao;
    /**
     * Derived in carregarDadosPierChart as cadastrados minus the other three counts, so it is only
     * valid after that method has run.
     */
    private int abertos;
    private TextView tvCadastrados;
    private TextView tvExecutados;
    private TextView tvJustificados;
    private TextView tvEmExecucao;
    /**
     * Re-read on every dashboard load; if reading it throws, the value from the previous load is
     * sent instead.
     */
    private String autenticacao;
    /**
     * True only between opening the picker from the initial-date field and the next onDatePicked,
     * which resets it.
     */
    private boolean dataInicial = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PromoterLog.log(this, getClass().getName(), "onCreate iniciado", false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gestao_ui);

        botaoManutencaoRoteiro = findViewById(R.id.btn_man_roteiro);
        botaoCriarRoteiro = findViewById(R.id.btn_criar_roteiro);
        botaoBuscarCoordenadas = findViewById(R.id.btn_buscar_coordenadas);
        botaoRelatorioJustificativaNaoVisita = findViewById(R.id.btn_relatorio_justificativa_nao_visita);

        // When this preference is true, the justification report button is hidden; its listener is
        // still set below, but a GONE view receives no clicks.
        boolean usar_relatorio_justificativa = Utils.getPreferencia(Boolean.class, this,
                "USAR RELATORIO JUSTIFICATIVA NAO VISITA");

        if (usar_relatorio_justificativa) {
            botaoRelatorioJustificativaNaoVisita.setVisibility(View.GONE);
        }

        botaoManutencaoRoteiro.setOnClickListener(this);
        botaoCriarRoteiro.setOnClickListener(this);
        botaoBuscarCoordenadas.setOnClickListener(this);
        botaoRelatorioJustificativaNaoVisita.setOnClickListener(this);

        // Each stored flag below hides one button when true; nothing shows the buttons again later
        // in this class.
        boolean BLOQUEIA_CRIACAO_ROTEIRO = Utils.getPreferencia(Boolean.class, this,
                "BLOQUEAR_CRIACAO_ROTEIRO");
        if (BLOQUEIA_CRIACAO_ROTEIRO) {
            botaoCriarRoteiro.setVisibility(View.GONE);
        }

        boolean BLOQUEIA_VISUALIZACAO_MONITORAMENTO = Utils.getPreferencia(Boolean.class, this,
                "USAR BLOQUEIO VISUALIZACAO RASTREIO");
        if (BLOQUEIA_VISUALIZACAO_MONITORAMENTO) {
            botaoBuscarCoordenadas.setVisibility(View.GONE);
        }

        tvCadastrados = findViewById(R.id.tv_numero_cadastrados);
        tvExecutados = findViewById(R.id.tv_numero_executados);
        tvJustificados = findViewById(R.id.tv_numero_justificados);
        tvEmExecucao = findViewById(R.id.tv_numero_em_execucao);

        pieChart = findViewById(R.id.activity_main_piechart);

        edDataInicial = findViewById(R.id.data_inicial);
        edDataInicial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog(v);
            }
        });

        edDataFinal = findViewById(R.id.data_final);
        edDataFinal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog(v);
            }
        });

        // Both dates are now, so the first load covers today. This call needs edDataInicial,
        // edDataFinal, the count TextViews and pieChart, which are all bound above it, so it
        // cannot move before those lookups.
        Date inicial = new Date();
        Date Final = new Date();
        carregarDashbaord(inicial, Final);

        btMes = findViewById(R.id.bt_mes);
        btMes.setOnClickListener(this);

        btSemana = findViewById(R.id.bt_semana);
        btSemana.setOnClickListener(this);

        btHoje = findViewById(R.id.bt_hoje);
        btHoje.setOnClickListener(this);

        btPesquisar = findViewById(R.id.bt_pesquisar);
        btPesquisar.setOnClickListener(this);

        cardRoteirosCadastrados = findViewById(R.id.card_roteiros_cadastrados);
        cardRoteirosExecutados = findViewById(R.id.card_roteiros_executados);
        cardRoteirosJustificados = findViewById(R.id.card_roteiros_justificados);
        cardRoteirosEmExecucao = findViewById(R.id.card_roteiros_em_execucao);

        cardRoteirosCadastrados.setOnClickListener(this);
        cardRoteirosExecutados.setOnClickListener(this);
        cardRoteirosJustificados.setOnClickListener(this);
        cardRoteirosEmExecucao.setOnClickListener(this);

    }

    /**
     * Must run after carregarDadosPierChart, because the center text uses abertos, which that
     * method computes. A label text size of 0 hides the slice labels, so slices are identified
     * only through the center text.
     */
    private void setupPieChart() {
        pieChart.setEntryLabelTextSize(0);
        pieChart.setEntryLabelColor(Color.BLACK);
        pieChart.setCenterText(abertos + " " + getString(R.string.roteiros_abertos) + " (" + getPercentualStatusRoteiro(abertos) + "% )");
        pieChart.setCenterTextSize(10);
        pieChart.getDescription().setEnabled(false);
        pieChart.setOnChartValueSelectedListener(this);
        pieChart.getLegend().setEnabled(false);
    }

    /**
     * Float division, then rounding to a whole number: 3 of 12 gives 25.0, printed as "25", and 2
     * of 3 gives 66.67, printed as "67". With cadastrados at 0 the division yields NaN or
     * Infinity, and String.format prints those words.
     */
    public String getPercentualStatusRoteiro(int statusRoteiro) {
        return String.format("%.0f", ((float) statusRoteiro / cadastrados) * 100);
    }

    /**
     * Builds the four slices in the order open, executed, justified, in execution. For example, 10
     * registered, 3 executed, 2 justified and 1 in execution leave 4 open.
     */
    private void carregarDadosPierChart() {
        ArrayList<PieEntry> entries = new ArrayList<>();
        abertos = cadastrados - justificados - executados - emExecucao;
        PieEntry pieEntry = new PieEntry(abertos, "Abertos");
        entries.add(new PieEntry(cadastrados - justificados - executados - emExecucao, "Abertos"));
        entries.add(new PieEntry(executados, "Executados"));
        entries.add(new PieEntry(justificados, "Justificados"));
        entries.add(new PieEntry(emExecucao, "Em Execução"));

        // Colors are matched to entries by position, so the first color goes to the open slice and
        // the fourth to the in-execution slice; reordering either list swaps colors.
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(ColorTemplate.rgb("#03A8F3"));
        colors.add(ColorTemplate.rgb("#4CAE50"));
        colors.add(ColorTemplate.rgb("#EE5350"));
        colors.add(ColorTemplate.rgb("#FEC007"));

        PieDataSet dataSet = new PieDataSet(entries, "");

        dataSet.setColors(colors);
        // Values are not drawn on the slices; counts appear only in the center text and the cards.
        dataSet.setDrawValues(false);
        PieData data = new PieData(dataSet);
        data.setDrawValues(false);
        data.setValueFormatter(new PercentFormatter(pieChart));
        data.setValueTextSize(12f);
        data.setValueTextColor(Color.BLACK);
        // Tapping a slice highlights it and calls onValueSelected, which rewrites the center text.
        pieChart.setHighlightPerTapEnabled(true);
        pieChart.setData(data);
        pieChart.invalidate();

        pieChart.animateY(1400, Easing.EaseInOutQuad);
        PromoterLog.log(this, getClass().getName(), "onCreate iniciado", false);
    }

    /**
     * Dispatches on the clicked view's id; the id of each card or button decides which screen
     * opens or which date range is loaded.
     */
    @Override
    public void onClick(View v) {
        PromoterLog.log(this, getClass().getName(), "onClick iniciado", false);
        if (v.getId() == R.id.btn_man_roteiro) {
            Intent iniciaRelatorioRoteirosUI = new Intent(this, RelatorioRoteirosUI.class);
            startActivity(iniciaRelatorioRoteirosUI);
        } else if (v.getId() == R.id.btn_criar_roteiro) {
            Intent iniciaRelatorioRoteirosUI = new Intent(this, CriarRoteiroUI.class);
            startActivity(iniciaRelatorioRoteirosUI);
        } else if (v.getId() == R.id.btn_buscar_coordenadas) {
            Intent iniciaRelatorioRoteirosUI = new Intent(this, BuscarCoodenadasPromotorUi.class);
            startActivity(iniciaRelatorioRoteirosUI);
        } else if (v.getId() == R.id.btn_relatorio_justificativa_nao_visita) {
            Intent iniciaRelatorioRoteirosUI = new Intent(this, RelatorioJustificativaNaoVisitaUI.class);
            startActivity(iniciaRelatorioRoteirosUI);
        } else if (v.getId() == R.id.card_roteiros_cadastrados) {
            Intent iniciaRelatorioRoteirosUI = new Intent(this, RelatorioRoteirosUI.class);
            iniciaRelatorioRoteirosUI.putExtra("status", "cadastrados");
            startActivity(iniciaRelatorioRoteirosUI);
        } else if (v.getId() == R.id.card_roteiros_executados) {
            Intent iniciaRelatorioRoteirosUI = new Intent(this, RelatorioRoteirosUI.class);
            iniciaRelatorioRoteirosUI.putExtra("status", "executados");
            startActivity(iniciaRelatorioRoteirosUI);
        } else if (v.getId() == R.id.card_roteiros_justificados) {
            Intent iniciaRelatorioRoteirosUI = new Intent(this, RelatorioRoteirosUI.class);
            iniciaRelatorioRoteirosUI.putExtra("status", "justificados");
            startActivity(iniciaRelatorioRoteirosUI);
        } else if (v.getId() == R.id.card_roteiros_em_execucao) {
            Intent iniciaRelatorioRoteirosUI = new Intent(this, RelatorioRoteirosUI.class);
            iniciaRelatorioRoteirosUI.putExtra("status", "execucao");
            startActivity(iniciaRelatorioRoteirosUI);
        } else if (v.getId() == R.id.bt_mes) {
            atualizarCorBotao(R.id.bt_mes);
            Calendar inicial = Calendar.getInstance();
            inicial.set(Calendar.DAY_OF_MONTH, 1);
            carregarDashbaord(inicial.getTime(), new Date());
        } else if (v.getId() == R.id.bt_semana) {
            atualizarCorBotao(R.id.bt_semana);
            Calendar Final = Calendar.getInstance();
            Calendar inicial = Calendar.getInstance();
            // Value 1 is Calendar.SUNDAY, so the start becomes the Sunday of the current week as
            // the default Calendar defines the week, again keeping the current time of day.
            inicial.set(Calendar.DAY_OF_WEEK, 1);
            carregarDashbaord(inicial.getTime(), Final.getTime());
        } else if (v.getId() == R.id.bt_hoje) {
            atualizarCorBotao(R.id.bt_hoje);
            // The same instant is used for start and end, so the range is the single day formatted
            // from it.
            Date date = new Date();
            carregarDashbaord(date, date);
        } else if (v.getId() == R.id.bt_pesquisar) {
            atualizarCorBotao(R.id.bt_pesquisar);
            // Parses the text in both fields as dd/MM/yyyy. If either parse fails, the exception
            // goes to Main.handleException and no load is made.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            try {
                carregarDashbaord(sdf.parse(edDataInicial.getText().toString()), sdf.parse(edDataFinal.getText().toString()));
            } catch (ParseException e) {
                Main.handleException(e);
            }
        }
    }

    /**
     * Marks the chosen period button with the darker gray and resets the other three to the
     * lighter gray; an unknown id changes nothing.
     */
    private void atualizarCorBotao(int idElemento) {
        if (idElemento == R.id.bt_mes) {
            btMes.setBackgroundColor(ColorTemplate.rgb("#c3c3c3"));
            btSemana.setBackgroundColor(ColorTemplate.rgb("#d6d7d7"));
            btHoje.setBackgroundColor(ColorTemplate.rgb("#d6d7d7"));
            btPesquisar.setBackgroundColor(ColorTemplate.rgb("#d6d7d7"));
        } else if (idElemento == R.id.bt_semana) {
            btMes.setBackgroundColor(ColorTemplate.rgb("#d6d7d7"));
            btSemana.setBackgroundColor(ColorTemplate.rgb("#c3c3c3"));
            btHoje.setBackgroundColor(ColorTemplate.rgb("#d6d7d7"));
            btPesquisar.setBackgroundColor(ColorTemplate.rgb("#d6d7d7"));
        } else if (idElemento == R.id.bt_hoje) {
            btMes.setBackgroundColor(ColorTemplate.rgb("#d6d7d7"));
            btSemana.setBackgroundColor(ColorTemplate.rgb("#d6d7d7"));
            btHoje.setBackgroundColor(ColorTemplate.rgb("#c3c3c3"));
            btPesquisar.setBackgroundColor(ColorTemplate.rgb("#d6d7d7"));
        } else if (idElemento == R.id.bt_pesquisar) {
            btMes.setBackgroundColor(ColorTemplate.rgb("#d6d7d7"));
            btSemana.setBackgroundColor(ColorTemplate.rgb("#d6d7d7"));
            btHoje.setBackgroundColor(ColorTemplate.rgb("#d6d7d7"));
            btPesquisar.setBackgroundColor(ColorTemplate.rgb("#c3c3c3"));
        }
    }

    /**
     * Shows the range in the fields as dd/MM/yyyy and sends it to the service as yyyy-MM-dd. For
     * example, 5 March 2024 becomes "05/03/2024" on screen and "2024-03-05" in the request.
     */
    private void carregarDashbaord(Date data, Date data2) {
        String imei = Utils.getPreferencia(String.class, this, "IMEI");
        try {
            autenticacao = Utils.getAutenticacao(this);
        } catch (Exception e) {
            Main.handleException(e);
        }
        edDataInicial.setText(new SimpleDateFormat("dd/MM/yyyy", Utils.getLocale()).format(data));
        edDataFinal.setText(new SimpleDateFormat("dd/MM/yyyy", Utils.getLocale()).format(data2));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // A new service instance and call are created on each load, so repeated clicks queue
        // independent requests whose callbacks may finish in any order.
        RoteiroService serviceRoteiro = new RetrofitInicializador(null).getRetrofit().create(RoteiroService.class);
        Call<JsonObject> call = serviceRoteiro.dashboard(imei, sdf.format(data), sdf.format(data2), autenticacao);
        // The callback runs after the request completes; until then the fields already show the
        // new range while the counts and chart still show the old data.
        call.enqueue(new RetrofitCallback(GestaoUI.this, R.string.buscando_dashboard, R.string.erro_ao_buscar_dashboard) {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.code() == 200) {
                    JsonObject object = (JsonObject) response.body();
                    // Each key that is missing falls back to 0. A present JSON number is shown and
                    // parsed from its JSON text, so 7 becomes "7" and then the int 7.
                    if (object.get("cadastrados") != null) {
                        tvCadastrados.setText(object.get("cadastrados").toString());
                        cadastrados = Integer.valueOf(object.get("cadastrados").toString());
                    } else {
                        cadastrados = 0;
                        tvCadastrados.setText("0");
                    }
                    if (object.get("executados") != null) {
                        tvExecutados.setText(object.get("executados").toString());
                        executados = Integer.valueOf(object.get("executados").toString());
                    } else {
                        executados = 0;
                        tvExecutados.setText("0");
                    }
                    if (object.get("justificados") != null) {
                        tvJustificados.setText(object.get("justificados").toString());
                        justificados = Integer.valueOf(object.get("justificados").toString());
                    } else {
                        justificados = 0;
                        tvJustificados.setText("0");
                    }
                    if (object.get("execucao") != null) {
                        tvEmExecucao.setText(object.get("execucao").toString());
                        emExecucao = Integer.valueOf(object.get("execucao").toString());
                    } else {
                        emExecucao = 0;
                        tvEmExecucao.setText("0");
                    }
                }
                // The chart is rebuilt even when the code is not 200, using the counts kept from
                // the previous load, and the data must be built before setupPieChart computes its
                // center text.
                carregarDadosPierChart();
                setupPieChart();
                super.onResponse(call, response);
            }

            // Failure handling is left entirely to RetrofitCallback, so the counts, cards and
            // chart keep their previous values.
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
            }
        });
    }

    /**
     * Finds the slice by comparing its Y value with each count in turn, and the first equal count
     * wins. With 3 open and 3 executed, tapping the executed slice shows the open-routes text.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {
        if (Float.valueOf(abertos).equals(e.getY())) {
            pieChart.setCenterText(abertos + " " + getString(R.string.roteiros_abertos) + " (" + getPercentualStatusRoteiro(abertos) + "%)");
        } else if (Float.valueOf(executados).equals(e.getY())) {
            pieChart.setCenterText(executados + " " + getString(R.string.roteiros_executados) + " (" + getPercentualStatusRoteiro(executados) + "% )");
        } else if (Float.valueOf(justificados).equals(e.getY())) {
            pieChart.setCenterText(justificados + " " + getString(R.string.roteiros_justificados) + " (" + getPercentualStatusRoteiro(justificados) + "%)");
        } else if (Float.valueOf(emExecucao).equals(e.getY())) {
            pieChart.setCenterText(emExecucao + " " + getString(R.string.roteiros_em_execucao) + " (" + getPercentualStatusRoteiro(emExecucao) + "% )");
        }
        // Redraws the chart so the new center text appears at once.
        pieChart.invalidate();
    }

    @Override
    public void onNothingSelected() {
    }

    /**
     * Only the initial-date field sets the flag; opening the picker from the final-date field
     * leaves it false, so the result goes to the final field.
     */
    public void showDatePickerDialog(View v) {
        DatePickerFragment newFragment = new DatePickerFragment(GestaoUI.this, getString(R.string.str_selecione_data));
        newFragment.show(getSupportFragmentManager(), "datePicker");
        if (v.getId() == R.id.data_inicial) {
            dataInicial = true;
        }
    }

    /**
     * Writes the chosen date into the field selected by dataInicial and then clears the flag.
     * Picking a date does not reload the dashboard; the search button does that.
     */
    @Override
    public void onDatePicked(Date date) {
        PromoterLog.log(this, getClass().getName(), "onDatePicked iniciado", false);
        if (dataInicial) {
            edDataInicial.setText(new SimpleDateFormat("dd/MM/yyyy", Utils.getLocale()).format(date));
        } else {
            edDataFinal.setText(new SimpleDateFormat("dd/MM/yyyy", Utils.getLocale()).format(date));
        }
        dataInicial = false;
        PromoterLog.log(this, getClass().getName(), "onDatePicked finalizado", false);
    }
}
