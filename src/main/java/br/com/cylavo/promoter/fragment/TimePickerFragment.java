package br.com.cylavo.promoter.fragment;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import br.com.cylavo.promoter.ui.OnTimePicked;

import java.util.Calendar;

/**
 * Time picker opened on the current time. The picked hour and minute go to the listener as a Time
 * of today with seconds at zero.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

	private OnTimePicked onTimePicked;

	/**
	 * The fragment system recreates dialogs through this constructor. The listener then stays
	 * null, and onCreate closes the dialog at once.
	 */
	public TimePickerFragment() {
	}

	public TimePickerFragment(OnTimePicked onTimePicked) {
		this.onTimePicked = onTimePicked;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (onTimePicked == null) {
			setShowsDialog(false);
			dismiss();
		}
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Calendar agora = Calendar.getInstance();
		return new TimePickerDialog(getActivity(), this, agora.get(Calendar.HOUR_OF_DAY), agora.get(Calendar.MINUTE),
				DateFormat.is24HourFormat(getActivity()));
	}

	@Override
	public void onTimeSet(TimePicker view, int hora, int minuto) {
		Time time = new Time();
		time.setToNow();
		time.hour = hora;
		time.minute = minuto;
		time.second = 0;
		onTimePicked.onTimePicked(time);
	}
}
