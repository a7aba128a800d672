/*
 * Payment methods, each carrying a display label read from string resources; toString returns that
 * label, so a constant prints as its text.
 */
package br.com.cylavo.promoter.enuns;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoterandroid.R;

public enum FormaPagamento {
    DINHEIRO(Main.getAppContext().getString(R.string.str_dinheiro)),
    CARTAO_CREDITO(Main.getAppContext().getString(R.string.str_cartao_credito)),
    CARTAO_DEBITO(Main.getAppContext().getString(R.string.str_cartao_debito)),
    CHEQUE(Main.getAppContext().getString(R.string.str_cheque)),
    PIX(Main.getAppContext().getString(R.string.str_pix)),
    CARTAO_CORPORATIVO(Main.getAppContext().getString(R.string.str_cartao_corpotativo)),
    BOLETO(Main.getAppContext().getString(R.string.str_boleto)),;

    /**
     * Resolved once when the enum is first loaded, so the app context must exist by then.
     */
    private final String descricao;

    FormaPagamento(String descricao) {
        this.descricao = descricao;
    }

    @Override
    public String toString() {
        return descricao;
    }
}
