/*
 * Lists the notifications for one chosen day, starting with the current date. Tapping the date
 * field opens a picker. The picker's callback, onDatePicked, stores the new day in the shared data
 * field, rewrites the label and reloads the list. onResume reloads the same stored day, so the
 * list is rebuilt whenever the screen comes back to the front, for example after the
 * new-notification screen. The helper's database is closed in onStop and reopened in onRestart,
 * which Android runs before onResume, so the reload follows the reopen.
 */
package br.com.cylavo.promoter.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.adapter.ListaNotificacaoAdapter;
import br.com.cylavo.promoter.fragment.DatePickerFragment;
import br.com.cylavo.promoter.helper.NotificacaoUIHelper;
import br.com.cylavo.promoter.model.Notificacao;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NotificacaoUI extends AppCompatActivity implements OnDatePicked {

	private NotificacaoUIHelper notificacaoUIHelper;

	/**
	 * The selected day is set to the creation time here and replaced only by onDatePicked, so
	 * every later onResume reloads the day the user last chose.
	 */
	private Date data = new Date();

	private ListView lvNotificacao;
	private List<Notificacao> notificacoes;
	private EditText edData;
	private Button btNova;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PromoterLog.log(this, this.getClass().getName(), "onCreate iniciado", false);
        super.onCreate(savedInstanceState);
		setContentView(R.layout.notificacao_ui);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		notificacaoUIHelper = new NotificacaoUIHelper(this);
		edData = (EditText) findViewById(R.id.notificacao_ui_ed_data);
		// The label shows the full weekday name, then the two-digit day, month and four-digit
		// year, with names in the locale from Utils.getLocale().
		edData.setText(new SimpleDateFormat("EEEE dd/MM/yyyy", Utils.getLocale()).format(data));
		// A tap opens the picker instead of editing text; the chosen date comes back through
		// onDatePicked.
		edData.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showDatePickerDialog(view);
            }
        });
		lvNotificacao = (ListView) findViewById(R.id.notificacao_ui_lv_notificacao);
		btNova = (Button) findViewById(R.id.notificacao_ui_bt_nova);
		btNova.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NotificacaoUI.this, NotificacaoNovaUI.class);
				// The extra is passed as true on every launch from this button; its use is up to
				// NotificacaoNovaUI.
				intent.putExtra("TELA_INICIAL", true);
				startActivity(intent);
			}
		});

		PromoterLog.log(this, this.getClass().getName(), "onCreate finalizado", false);
    }

	@Override
	protected void onResume() {
		PromoterLog.log(this, this.getClass().getName(), "onResume iniciado", false);
		super.onResume();
		Utils.validarDataHoraAutomatica(this);
		// The list is reloaded on every return to the foreground, so entries created on other
		// screens appear without a new date pick.
		carregaNotificacao(data);
		PromoterLog.log(this, this.getClass().getName(), "onResume finalizado", false);
	}

	@Override
	protected void onRestart() {
		PromoterLog.log(this, this.getClass().getName(), "onRestart iniciado", false);
		super.onRestart();
		// This reopens the database closed in onStop; on first launch only onCreate's helper
		// construction runs before onResume.
		notificacaoUIHelper.openDB(this);
		PromoterLog.log(this, this.getClass().getName(), "onRestart finalizado", false);
	}

    @Override
    protected void onStop() {
    	PromoterLog.log(this, this.getClass().getName(), "onStop iniciado", false);
        super.onStop();
        notificacaoUIHelper.close();
		PromoterLog.log(this, this.getClass().getName(), "onStop finalizado", false);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		PromoterLog.log(this, this.getClass().getName(), "onOptionsItemSelected iniciado", false);
		switch (item.getItemId()) {
			case android.R.id.home:
				// The Up arrow closes the screen, and the event is still handed to the superclass
				// afterwards.
				finish();
				break;
		}
		PromoterLog.log(this, this.getClass().getName(), "onOptionsItemSelected finalizado", false);
		return super.onOptionsItemSelected(item);
	}

	public void showDatePickerDialog(View v) {
		// This activity is passed as the OnDatePicked listener that receives the picked date.
		DatePickerFragment dateFragment = new DatePickerFragment(this, getString(R.string.str_selecione_data));
		dateFragment.show(getSupportFragmentManager(), "datePicker");
	}

	@Override
	public void onDatePicked(Date date) {
		PromoterLog.log(this, this.getClass().getName(), "onDatePicked iniciado", false);
		// The day is stored as well as loaded, so the next onResume keeps showing it instead of
		// today.
		data = date;
		edData.setText(new SimpleDateFormat("EEEE dd/MM/yyyy", Utils.getLocale()).format(data));
		carregaNotificacao(date);
		PromoterLog.log(this, this.getClass().getName(), "onDatePicked finalizado", false);
	}

	public void carregaNotificacao(Date data){
		// The old adapter is cleared first, so a null result leaves an empty list rather than the
		// previous day's items.
		lvNotificacao.setAdapter(null);
		notificacoes = notificacaoUIHelper.getListaNotificacao(data);
		if(notificacoes != null){
			ListaNotificacaoAdapter listaNotificacaoAdapter = new ListaNotificacaoAdapter(notificacoes, this);
			lvNotificacao.setAdapter(listaNotificacaoAdapter);
		}
	}
}
