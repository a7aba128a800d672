/*
 * A period is a DesprezarRastreamento record with a start and, once closed, an end. The start
 * button saves a new record stamped with the current time, and the finish button stamps the end on
 * the open record. carregaPeriodos alone decides which period is open, enables one of the two
 * buttons and rebuilds the day's list. It runs after each button action, on every resume and on
 * every date pick. The helper's database is closed in onStop and reopened in onRestart, before
 * onResume reloads.
 */
package br.com.cylavo.promoter.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.fragment.DatePickerFragment;
import br.com.cylavo.promoter.helper.DesprezarRastreamentoUIHelper;
import br.com.cylavo.promoter.model.DesprezarRastreamento;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Starts a period whose tracking fixes are ignored, closes the open one, and lists the periods of
 * a chosen day, today by default. While today's last period has no end, the location listeners
 * mark new fixes as ignored.
 */
public class DesprezarRastreamentoUI extends AppCompatActivity implements OnDatePicked {

	private DesprezarRastreamentoUIHelper desprezarRastreamentoUIHelper;

	/**
	 * Set only by carregaPeriodos and non-null exactly while btFinalizar is enabled, which is why
	 * the finish listener uses it without a check.
	 */
	private DesprezarRastreamento desprezarRastreamentoAberto;
	/**
	 * Selects only the listed day; the open period comes from pesquisarUltimo whatever this date
	 * is.
	 */
	private Date data = new Date();

	private TextView tvPeriodoAberto;
	private Button btIniciar;
	private Button btFinalizar;
	private EditText edData;
	private ListView lvPeriodos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PromoterLog.log(this, getClass().getName(), "onCreate iniciado", false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.desprezar_rastreamento_ui);
		setTitle(getString(R.string.desprezar_rastreamento_ui_titulo));

		desprezarRastreamentoUIHelper = new DesprezarRastreamentoUIHelper(this);

		tvPeriodoAberto = (TextView) findViewById(R.id.desprezar_rastreamento_ui_tv_periodo_aberto);
		lvPeriodos = (ListView) findViewById(R.id.desprezar_rastreamento_ui_lv_periodos);

		btIniciar = (Button) findViewById(R.id.desprezar_rastreamento_ui_bt_iniciar);
		btIniciar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One instant is used for both the record date and the start, so the two always
				// agree.
				Date agora = new Date();
				DesprezarRastreamento desprezarRastreamento = new DesprezarRastreamento();
				desprezarRastreamento.setData(agora);
				desprezarRastreamento.setInicio(agora);
				desprezarRastreamentoUIHelper.salvar(desprezarRastreamento);
				// The reload picks up the new open period and swaps the enabled buttons.
				carregaPeriodos();
			}
		});

		btFinalizar = (Button) findViewById(R.id.desprezar_rastreamento_ui_bt_finalizar);
		btFinalizar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reached only while the button is enabled, that is with an open period found by
				// the last load.
				desprezarRastreamentoAberto.setFim(new Date());
				desprezarRastreamentoUIHelper.salvar(desprezarRastreamentoAberto);
				carregaPeriodos();
			}
		});

		edData = (EditText) findViewById(R.id.desprezar_rastreamento_ui_ed_data);
		edData.setText(new SimpleDateFormat("EEEE dd/MM/yyyy", Utils.getLocale()).format(data));
		edData.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This activity is the listener, so the choice arrives in onDatePicked.
				DatePickerFragment datePicker = new DatePickerFragment(DesprezarRastreamentoUI.this, getString(R.string.str_selecione_data));
				datePicker.show(getSupportFragmentManager(), "datePicker");
			}
		});

		PromoterLog.log(this, getClass().getName(), "onCreate finalizado", false);
	}

	@Override
	protected void onResume() {
		PromoterLog.log(this, getClass().getName(), "onResume iniciado", false);
		super.onResume();
		Utils.validarDataHoraAutomatica(this);
		carregaPeriodos();
		PromoterLog.log(this, getClass().getName(), "onResume finalizado", false);
	}

	@Override
	protected void onRestart() {
		PromoterLog.log(this, getClass().getName(), "onRestart iniciado", false);
		super.onRestart();
		// Reopens the database closed in onStop, before onResume calls carregaPeriodos.
		desprezarRastreamentoUIHelper.openDB(this);
		PromoterLog.log(this, getClass().getName(), "onRestart finalizado", false);
	}

	@Override
	protected void onStop() {
		PromoterLog.log(this, getClass().getName(), "onStop iniciado", false);
		super.onStop();
		desprezarRastreamentoUIHelper.close();
		PromoterLog.log(this, getClass().getName(), "onStop finalizado", false);
	}

	@Override
	public void onDatePicked(Date date) {
		// Picking a day changes only the list; the open-period text and the buttons still follow
		// the last period.
		data = date;
		edData.setText(new SimpleDateFormat("EEEE dd/MM/yyyy", Utils.getLocale()).format(data));
		carregaPeriodos();
	}

	/**
	 * Only today's last period can be open, the same one the location listeners look at.
	 */
	private void carregaPeriodos() {
		DesprezarRastreamento ultimo = desprezarRastreamentoUIHelper.pesquisarUltimo();
		// Open means a start with no end; a record without a start never counts as open, even if
		// it has no end.
		if (ultimo != null && ultimo.getInicio() != null && ultimo.getFim() == null) {
			desprezarRastreamentoAberto = ultimo;
			tvPeriodoAberto.setText(getString(R.string.str_desprezar_rastreamento_inicio, Utils.formatarDate(ultimo.getInicio(), "dd/MM/yyyy HH:mm:ss")));
		} else {
			desprezarRastreamentoAberto = null;
			tvPeriodoAberto.setText(getString(R.string.desprezar_rastreamento_ui_sem_periodo_aberto));
		}
		// Exactly one button is enabled: Finalizar while a period is open, Iniciar otherwise, so
		// this screen cannot open a second period.
		btIniciar.setEnabled(desprezarRastreamentoAberto == null);
		btFinalizar.setEnabled(desprezarRastreamentoAberto != null);

		// Rebuilt on every load; a null or empty result from the helper gives an empty list.
		List<String> periodos = new ArrayList<String>();
		List<DesprezarRastreamento> lista = desprezarRastreamentoUIHelper.getListaDesprezarRastreamento(data);
		if (lista != null) {
			for (DesprezarRastreamento desprezarRastreamento : lista) {
				String inicio = Utils.formatarDate(desprezarRastreamento.getInicio(), "HH:mm:ss");
				// An open period shows only its start; a closed one shows start and end, both as
				// HH:mm:ss.
				if (desprezarRastreamento.getFim() == null) {
					periodos.add(getString(R.string.desprezar_rastreamento_ui_periodo_aberto, inicio));
				} else {
					periodos.add(getString(R.string.desprezar_rastreamento_ui_periodo, inicio, Utils.formatarDate(desprezarRastreamento.getFim(), "HH:mm:ss")));
				}
			}
		}
		// A new adapter is set on every load instead of updating the old one.
		lvPeriodos.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, periodos));
	}
}
