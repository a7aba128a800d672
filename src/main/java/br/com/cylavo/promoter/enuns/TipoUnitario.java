/*
 * Unit kinds keeping string resource IDs; callers turn getStringId into text with a Context.
 */
package br.com.cylavo.promoter.enuns;

import br.com.cylavo.promoterandroid.R;

public enum TipoUnitario {
    UNIDADE(R.string.unidade),
    CAIXA(R.string.caixa),
    KG(R.string.kg),
    FARDO(R.string.fardo);

    private final int stringId;

    TipoUnitario(int id) {
        this.stringId = id;
    }

    public int getStringId() {
        return stringId;
    }
}
