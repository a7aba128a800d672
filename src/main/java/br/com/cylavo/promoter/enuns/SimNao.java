/*
 * Yes/no choice whose two constants carry labels read from string resources at enum load; toString
 * returns the label instead of the constant name.
 */
package br.com.cylavo.promoter.enuns;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoterandroid.R;

public enum SimNao {
    SIM(Main.getAppContext().getString(R.string.str_sim)),
    NAO(Main.getAppContext().getString(R.string.str_nao)),;

    private final String descricao;

    SimNao(String descricao) {
        this.descricao = descricao;
    }

    @Override
    public String toString() {
        return descricao;
    }
}
