package br.com.cylavo.promoter.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import br.com.cylavo.promoter.ui.OnDatePicked;

import java.util.Calendar;
import java.util.Date;

/**
 * Date picker opened on today's date. The picked day goes to the listener as a Date that keeps the
 * current time of day.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	private OnDatePicked onDatePicked;
	private String titulo;
	private Date dataMinima;
	private Date dataMaxima;

	/**
	 * The fragment system recreates dialogs through this constructor. The listener then stays
	 * null, and onCreate closes the dialog at once.
	 */
	public DatePickerFragment() {
	}

	public DatePickerFragment(OnDatePicked onDatePicked, String titulo) {
		this.onDatePicked = onDatePicked;
		this.titulo = titulo;
	}

	public DatePickerFragment(OnDatePicked onDatePicked, String titulo, Date dataMinima, Date dataMaxima) {
		this(onDatePicked, titulo);
		this.dataMinima = dataMinima;
		this.dataMaxima = dataMaxima;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (onDatePicked == null) {
			setShowsDialog(false);
			dismiss();
		}
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Calendar hoje = Calendar.getInstance();
		DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, hoje.get(Calendar.YEAR),
				hoje.get(Calendar.MONTH), hoje.get(Calendar.DAY_OF_MONTH));
		dialog.setTitle(titulo);
		if (dataMinima != null) {
			dialog.getDatePicker().setMinDate(dataMinima.getTime());
		}
		if (dataMaxima != null) {
			dialog.getDatePicker().setMaxDate(dataMaxima.getTime());
		}
		return dialog;
	}

	@Override
	public void onDateSet(DatePicker view, int ano, int mes, int dia) {
		Calendar data = Calendar.getInstance();
		data.set(ano, mes, dia);
		onDatePicked.onDatePicked(data.getTime());
	}
}
