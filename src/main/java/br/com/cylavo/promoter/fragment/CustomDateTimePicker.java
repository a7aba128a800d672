/*
 * Assembles a date-and-time dialog from bare DatePicker and TimePicker widgets rather than the
 * platform's separate dialogs. Callers create it with a listener, may call set24HourFormat and
 * setDate to preset the widgets, and then call showDialog. On OK the chosen moment is split into
 * many derived values (month names, weekday names, 12- and 24-hour clock) and passed to the
 * listener. The result uses the locale from Utils.getLocale.
 */
package br.com.cylavo.promoter.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import br.com.cylavo.promoter.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * One dialog with a date picker above a time picker. OK hands the chosen moment, with seconds at
 * zero, to the listener's onSet; the cancel button or the back key calls onCancel. The pickers are
 * built once, so a picker can be shown only once.
 */
public class CustomDateTimePicker {

	public interface ICustomDateTimeListener {
		/**
		 * numeroMes runs from 1 to 12; hora12 from 1 to 12, with amPm "AM" or "PM".
		 */
		void onSet(Dialog dialog, Calendar calendarSelecionado, Date dataSelecionada, int ano, String nomeMes,
				String nomeMesAbreviado, int numeroMes, int dia, String nomeDiaSemana, String nomeDiaSemanaAbreviado,
				int hora24, int hora12, int minuto, int segundo, String amPm);

		void onCancel();
	}

	private final Activity activity;
	private final ICustomDateTimeListener listener;
	/**
	 * The widgets are created in the constructor so that setDate and set24HourFormat can configure
	 * them before showDialog attaches them to a layout.
	 */
	private final DatePicker datePicker;
	private final TimePicker timePicker;

	public CustomDateTimePicker(Activity activity, ICustomDateTimeListener listener) {
		this.activity = activity;
		this.listener = listener;
		this.datePicker = new DatePicker(activity);
		this.timePicker = new TimePicker(activity);
	}

	public void set24HourFormat(boolean formato24Horas) {
		timePicker.setIs24HourView(formato24Horas);
	}

	/**
	 * Calendar.MONTH is 0-based, which is the same convention DatePicker uses, so the value needs
	 * no adjustment. Seconds and milliseconds of the given calendar are dropped.
	 */
	public void setDate(Calendar calendar) {
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
	}

	public void showDialog() {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(datePicker);
		layout.addView(timePicker);

		// Wrapping the stacked pickers in a ScrollView lets them scroll when they are taller than
		// the dialog.
		ScrollView scrollView = new ScrollView(activity);
		scrollView.addView(layout);

		final AlertDialog dialog = new AlertDialog.Builder(activity)
				.setView(scrollView)
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						listener.onCancel();
					}
				})
				.create();
		// The OK button is added after create() because its handler passes the final dialog
		// variable to onSet, and that variable must already be assigned.
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						// Clearing focus commits a value the user is still typing into a picker
						// field before the getters read it.
						datePicker.clearFocus();
						timePicker.clearFocus();
						Calendar calendar = Calendar.getInstance();
						calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
						calendar.set(Calendar.MILLISECOND, 0);
						// Calendar.HOUR runs from 0 to 11, so 0 is shown as 12. For example, 00:30
						// gives hora12 12 with "AM", and 13:05 gives hora12 1 with "PM".
						int hora12 = calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR);
						Date data = calendar.getTime();
						// numeroMes adds 1 to the 0-based month, so March (2) becomes 3. segundo
						// is always 0 because the seconds were set to 0 above.
						listener.onSet(dialog, calendar, data, calendar.get(Calendar.YEAR),
								new SimpleDateFormat("MMMM", Utils.getLocale()).format(data),
								new SimpleDateFormat("MMM", Utils.getLocale()).format(data),
								calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
								new SimpleDateFormat("EEEE", Utils.getLocale()).format(data),
								new SimpleDateFormat("EEE", Utils.getLocale()).format(data),
								calendar.get(Calendar.HOUR_OF_DAY), hora12, calendar.get(Calendar.MINUTE),
								calendar.get(Calendar.SECOND), calendar.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM");
					}
				});
		// Cancelling with the back key arrives here. The negative button calls onCancel through
		// its own handler.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				listener.onCancel();
			}
		});
		dialog.show();
	}
}
