/*
 * Callback that hands a chosen android.text.format.Time to its implementer.
 */
package br.com.cylavo.promoter.ui;

import android.text.format.Time;

public interface OnTimePicked {
	void onTimePicked(Time time);
}
