/*
 * Callback through which DatePickerFragment returns the chosen date to its host.
 */
package br.com.cylavo.promoter.ui;

import java.util.Date;

public interface OnDatePicked {
	void onDatePicked(Date date);
}
