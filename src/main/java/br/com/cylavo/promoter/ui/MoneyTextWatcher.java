/*
 * Watches an EditText and rewrites its text after each change as a Brazilian real amount, treating
 * all typed digits as cents. getValorDouble reads such a field back as a double.
 */
package br.com.cylavo.promoter.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.NumberFormat;
import java.util.Locale;

public class MoneyTextWatcher implements TextWatcher {
	private final Locale locale = new Locale("pt", "BR");
	private final EditText editText;
	/**
	 * Last text this watcher wrote; afterTextChanged skips any text equal to it.
	 */
	private String current = "";

	public MoneyTextWatcher(final EditText editText) {
		this.editText = editText;
	}

	@Override public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) { }
	@Override public void onTextChanged(final CharSequence s, final int start, final int before, final int count) { }

	@Override
	public void afterTextChanged(final Editable s) {
		String cleanString;
		double parsed;
		String formatted;
		String separatorReplaceRegex;
		// Text equal to the last formatted value came from this watcher itself and is left alone.
		if (!s.toString().equals(this.current)) {
			// The listener is removed while setText runs so the change it makes doesn't call this
			// method again.
			this.editText.removeTextChangedListener(this);
			separatorReplaceRegex = "[R$,.\\s]";
			// Strips the currency sign, both separators and whitespace, leaving the digits; e.g.
			// typing a "5" after "R$ 12,34" leaves "12345".
			cleanString = s.toString().replaceAll(separatorReplaceRegex, "");
			if (cleanString.isEmpty()) {
				parsed = 0D;
			} else {
				parsed = Double.parseDouble(cleanString);
			}
			// The digits count as cents: "12345" parses to 12345 and is shown as 123.45 in pt-BR
			// currency format; an empty result shows zero.
			formatted = NumberFormat.getCurrencyInstance(this.locale).format((parsed/100));
			this.current = formatted;
			this.editText.setText(formatted);
			// Puts the cursor at the end so the next typed digit is appended.
			this.editText.setSelection(formatted.length());
			this.editText.addTextChangedListener(this);
		}
	}

	/**
	 * Reads a field formatted by this watcher back as a number: "R$ 12,34" is reduced to "1234"
	 * and returns 12.34. Empty or symbol-only text gives 0.
	 */
	public static Double getValorDouble(final EditText editText) {
		final String cleanString = editText.getText().toString().trim();
		final String redundantChars = "[R$,.\\s]";
		double clean = 0D;
		double parsed;
		if (cleanString.replaceAll(redundantChars, "").isEmpty()) {
			parsed = 0D;
		} else {
			parsed = Double.parseDouble(cleanString.replaceAll(redundantChars, ""));
		}
		// Only positive values are divided by 100; zero is returned as it is.
		if (parsed > 0) {
			clean = (parsed / 100);
		} else {
			clean = parsed;
		}

		return clean;
	}
}
