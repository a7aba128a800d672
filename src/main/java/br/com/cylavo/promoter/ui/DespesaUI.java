/*
 * Keeps the shown day in the data field, writes it into the date box, and reloads that day's
 * expenses on every resume and every date pick. The DespesaUIHelper database is closed in onStop
 * and reopened in onRestart, so the load in onResume always runs against an open database. The
 * new-expense screen may return a "DATA" extra. Because onActivityResult runs before onResume,
 * setting the field there is enough for the following resume to list that day.
 */
package br.com.cylavo.promoter.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.adapter.ListaDespesaAdapter;
import br.com.cylavo.promoter.fragment.DatePickerFragment;
import br.com.cylavo.promoter.helper.DespesaUIHelper;
import br.com.cylavo.promoter.model.Despesa;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Lists the expenses of a chosen day, today by default, and opens DespesaNovaUI for a new one. The
 * list then shows the day of the expense just saved.
 */
public class DespesaUI extends AppCompatActivity implements OnDatePicked {

	/**
	 * Request code for DespesaNovaUI, matched in onActivityResult.
	 */
	private static final int NOVA_DESPESA_REQUEST_CODE = 0;

	private DespesaUIHelper despesaUIHelper;

	/**
	 * Starts as the creation instant; the helper always receives the full Date, while the box
	 * shows only the day.
	 */
	private Date data = new Date();

	private EditText edData;
	private Button btNova;
	private ListView lvDespesa;
	/**
	 * The last list loaded, replaced on every carregaDespesa call.
	 */
	private List<Despesa> despesas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PromoterLog.log(this, this.getClass().getName(), "onCreate iniciado", false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.despesa_ui);

		despesaUIHelper = new DespesaUIHelper(this);

		edData = (EditText) findViewById(R.id.despesa_ui_ed_data);
		// Weekday name followed by dd/MM/yyyy, in the locale from Utils.getLocale().
		edData.setText(new SimpleDateFormat("EEEE dd/MM/yyyy", Utils.getLocale()).format(data));
		edData.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePickerDialog(v);
			}
		});

		lvDespesa = (ListView) findViewById(R.id.despesa_ui_lv_despesa);

		btNova = (Button) findViewById(R.id.despesa_ui_bt_nova);
		btNova.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DespesaUI.this, DespesaNovaUI.class);
				startActivityForResult(intent, NOVA_DESPESA_REQUEST_CODE);
			}
		});

		PromoterLog.log(this, this.getClass().getName(), "onCreate finalizado", false);
	}

	@Override
	protected void onResume() {
		PromoterLog.log(this, this.getClass().getName(), "onResume iniciado", false);
		super.onResume();
		Utils.validarDataHoraAutomatica(this);
		// Loads after the date check, for whatever day is current, including one just set by
		// onActivityResult.
		carregaDespesa(data);
		PromoterLog.log(this, this.getClass().getName(), "onResume finalizado", false);
	}

	@Override
	protected void onRestart() {
		PromoterLog.log(this, this.getClass().getName(), "onRestart iniciado", false);
		super.onRestart();
		// The database closed in onStop is reopened here, before onResume loads the list.
		despesaUIHelper.openDB(this);
		PromoterLog.log(this, this.getClass().getName(), "onRestart finalizado", false);
	}

	@Override
	protected void onStop() {
		PromoterLog.log(this, this.getClass().getName(), "onStop iniciado", false);
		super.onStop();
		// Closed after super.onStop; the matching reopen is in onRestart.
		despesaUIHelper.close();
		PromoterLog.log(this, this.getClass().getName(), "onStop finalizado", false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		PromoterLog.log(this, this.getClass().getName(), "onActivityResult iniciado", false);
		super.onActivityResult(requestCode, resultCode, intent);
		// onResume, which follows, reloads the list for this date.
		if (requestCode == NOVA_DESPESA_REQUEST_CODE && resultCode == RESULT_OK && intent != null && intent.hasExtra("DATA")) {
			// Only a result carrying the extra moves the day; any other result keeps the previous
			// day.
			data = (Date) intent.getSerializableExtra("DATA");
			edData.setText(new SimpleDateFormat("EEEE dd/MM/yyyy", Utils.getLocale()).format(data));
		}
		PromoterLog.log(this, this.getClass().getName(), "onActivityResult finalizado", false);
	}

	public void showDatePickerDialog(View v) {
		// This activity is passed as the listener, so the chosen date arrives in onDatePicked.
		DatePickerFragment dateFragment = new DatePickerFragment(this, getString(R.string.str_selecione_data));
		dateFragment.show(getSupportFragmentManager(), "datePicker");
	}

	@Override
	public void onDatePicked(Date date) {
		PromoterLog.log(this, this.getClass().getName(), "onDatePicked iniciado", false);
		data = date;
		edData.setText(new SimpleDateFormat("EEEE dd/MM/yyyy", Utils.getLocale()).format(data));
		carregaDespesa(data);
		PromoterLog.log(this, this.getClass().getName(), "onDatePicked finalizado", false);
	}

	public void carregaDespesa(Date data) {
		// Cleared first, so a null list from the helper leaves the view empty rather than showing
		// the previous day's rows.
		lvDespesa.setAdapter(null);
		despesas = despesaUIHelper.getListaDespesa(data);
		if (despesas != null) {
			ListaDespesaAdapter listaDespesaAdapter = new ListaDespesaAdapter(despesas, this);
			lvDespesa.setAdapter(listaDespesaAdapter);
		}
	}
}
