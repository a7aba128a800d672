/*
 * Route types storing resource IDs; toString resolves text at each call, so it follows the current
 * locale and agency mode.
 */
package br.com.cylavo.promoter.enuns;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

public enum TipoRoteiro {

    HISTORICO_COMPRAS(R.string.tipo_roteiro_historico_compras),
    ROTEIRO_PADRAO(R.string.str_roteiro_padrao);

    private final int stringId;

    TipoRoteiro(int id) {
        this.stringId = id;
    }

    public int getStringId() {
        return stringId;

    }

    @Override
    public String toString() {
        // HISTORICO_COMPRAS shows the contrato label when Utils.isAgencia() is true, else its own
        // resource; ROTEIRO_PADRAO resolves its stored ID.
        if (HISTORICO_COMPRAS.equals(this)) {
            return Utils.isAgencia() ?
                    Main.getAppContext().getString(R.string.str_contrato) :
                    Main.getAppContext().getString(R.string.tipo_roteiro_historico_compras);
        } else {
            return Main.getAppContext().getString(stringId);
        }
    }
}
