/*
 * Route kinds storing only string resource IDs, which callers resolve with a Context through
 * getStringId.
 */
package br.com.cylavo.promoter.enuns;

import br.com.cylavo.promoterandroid.R;

public enum TipoPercurso {
    TOTAL(R.string.str_total),
    PRODUTIVO(R.string.produtivo),
    PREVISTO(R.string.previsto);

    private final int stringId;

    TipoPercurso(int id) {
        this.stringId = id;
    }

    public int getStringId() { return stringId; }

}
