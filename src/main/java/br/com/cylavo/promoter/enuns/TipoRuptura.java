/*
 * Rupture scopes keeping string resource IDs rather than text; callers resolve getStringId with a
 * Context, so the label follows the current locale.
 */
package br.com.cylavo.promoter.enuns;

import br.com.cylavo.promoterandroid.R;

public enum TipoRuptura {

    FORNECEDOR(R.string.ruptura_fornecedor),
    GRUPO(R.string.ruptura_grupo),
    FAMILIA(R.string.ruptura_para_uma_familia),
    PRODUTO(R.string.ruptura_produto),
    CATEGORIA(R.string.ruptura_produto_categoria);

    private final int stringId;

    TipoRuptura(int id) {
        this.stringId = id;
    }

    public int getStringId() {
        return stringId;
    }

}
