/*
 * Survey model types whose labels come from string resources when the enum first loads; toString
 * returns that label, so showing a constant gives its localized text.
 */
package br.com.cylavo.promoter.enuns;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoterandroid.R;

public enum TipoModeloPesquisa {
    ESTOQUE(Main.getAppContext().getString(R.string.estoque)),
    VALIDADE(Main.getAppContext().getString(R.string.str_pesquisa_validade)),
    RUPTURA(Main.getAppContext().getString(R.string.str_ruptura));

    private final String descricao;

    TipoModeloPesquisa(String descricao) {
        this.descricao = descricao;
    }

    @Override
    public String toString() {
        return descricao;
    }
}
