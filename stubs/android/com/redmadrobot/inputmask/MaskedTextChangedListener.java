// Stand-in for com.redmadrobot:input-mask-android, which no registry serves: a TextWatcher that
// formats an EditText's digits with the primary format ("[00] [00000]-[0000]": each 0 inside
// brackets takes one digit, every other character is written as it is, before the next digit) and
// hands the digits, whether every slot is filled, and the formatted text to its ValueListener. The
// affine formats and the strategy are accepted but not weighed (every caller repeats the primary
// format), and trailing literals are never completed.
package com.redmadrobot.inputmask;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

import com.redmadrobot.inputmask.helper.AffinityCalculationStrategy;

import java.util.List;

public class MaskedTextChangedListener implements TextWatcher {

    public static final Companion Companion = new Companion();

    public interface ValueListener {
        void onTextChanged(boolean maskFilled, String extractedValue, String formattedValue);
    }

    public static final class Companion {

        private Companion() {
        }

        public MaskedTextChangedListener installOn(EditText editText, String primaryFormat,
                                                   List<String> affineFormats,
                                                   AffinityCalculationStrategy affinityCalculationStrategy,
                                                   ValueListener valueListener) {
            MaskedTextChangedListener listener = new MaskedTextChangedListener(editText, primaryFormat, valueListener);
            editText.addTextChangedListener(listener);
            return listener;
        }
    }

    private final EditText editText;
    private final String format;
    private final ValueListener valueListener;
    private boolean formatando;

    private MaskedTextChangedListener(EditText editText, String format, ValueListener valueListener) {
        this.editText = editText;
        this.format = format;
        this.valueListener = valueListener;
    }

    /** Puts the text in the field; the field's watcher formats it. */
    public void setText(String text, boolean autocomplete) {
        editText.setText(text);
    }

    /** The format without its brackets, e.g. "000-000" for "[000]-[000]". */
    public String placeholder() {
        return format.replace("[", "").replace("]", "");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatando) {
            return;
        }
        String texto = s.toString();
        int cursor = Selection.getSelectionEnd(s);
        int digitosAntesDoCursor = contaDigitos(texto, cursor < 0 ? texto.length() : cursor);

        StringBuilder digitos = new StringBuilder();
        for (int i = 0; i < texto.length(); i++) {
            if (Character.isDigit(texto.charAt(i))) {
                digitos.append(texto.charAt(i));
            }
        }

        StringBuilder formatado = new StringBuilder();
        StringBuilder extraido = new StringBuilder();
        int usados = 0;
        int vagas = 0;
        int novoCursor = 0;
        boolean emColchetes = false;
        for (int i = 0; i < format.length(); i++) {
            char c = format.charAt(i);
            if (c == '[') {
                emColchetes = true;
            } else if (c == ']') {
                emColchetes = false;
            } else if (emColchetes && c == '0') {
                vagas++;
                if (usados < digitos.length()) {
                    formatado.append(digitos.charAt(usados));
                    extraido.append(digitos.charAt(usados));
                    usados++;
                    if (usados <= digitosAntesDoCursor) {
                        novoCursor = formatado.length();
                    }
                }
            } else if (usados < digitos.length()) {
                formatado.append(c);
            }
        }

        String resultado = formatado.toString();
        if (!resultado.equals(texto)) {
            formatando = true;
            s.replace(0, s.length(), resultado);
            formatando = false;
            Selection.setSelection(s, Math.min(novoCursor, s.length()));
        }
        valueListener.onTextChanged(extraido.length() == vagas, extraido.toString(), resultado);
    }

    private static int contaDigitos(String texto, int fim) {
        int total = 0;
        for (int i = 0; i < fim && i < texto.length(); i++) {
            if (Character.isDigit(texto.charAt(i))) {
                total++;
            }
        }
        return total;
    }
}
