/*
 * Checklist model types with labels resolved from string resources when the enum loads; toString
 * returns that label, except for PRODUTO, whose text depends on the Promoter.UND setting.
 */
package br.com.cylavo.promoter.enuns;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.Promoter;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

public enum TipoModeloChecklist {
    GERAL(Main.getAppContext().getString(R.string.str_formulario_geral)),
    PRODUTO(Main.getAppContext().getString(R.string.str_formulario_produto)),
    FAMILIA(Main.getAppContext().getString(R.string.str_formulario_familia)),
    NOTIFICACAO(Main.getAppContext().getString(R.string.str_formulario_notificacao));

    private final String descricao;

    TipoModeloChecklist(String descricao) {
        this.descricao = descricao;
    }

    /**
     * Muda o texto do formulário de produto nas UNDs dinamica e deycon
     */
    @Override
    public String toString() {
        if (PRODUTO.equals(this)) {
            if (Promoter.UND.equals("dinamica")) {
                // Passes quantity 1 when Utils.isAgencia() is true, else 2, so the plurals
                // resource gives its "one" or "other" wording in locales that tell them apart.
                return Main.getAppContext().getResources().getQuantityString(R.plurals.descricao_str_formulario_cliente, Utils.isAgencia() ? 1 : 2);
            } else if (Promoter.UND.equals("deycon")) {
                return Main.getAppContext().getString(R.string.str_formulario_pesquisa_validade);
            }
        }

        // Any other UND value, and every constant but PRODUTO, falls back to the stored label.
        return descricao;
    }
}
