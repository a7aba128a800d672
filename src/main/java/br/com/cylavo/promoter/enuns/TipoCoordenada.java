/*
 * Kinds of coordinate record, each storing a string resource ID rather than text; callers resolve
 * getStringId with a Context, so the label follows the current locale.
 */
package br.com.cylavo.promoter.enuns;

import br.com.cylavo.promoterandroid.R;

public enum TipoCoordenada {
    ABERTURA_ROTEIRO(R.string.str_abertura_roteiro),
    FECHAMENTO_ROTEIRO(R.string.str_fechamento_roteiro),
    RASTREAMENTO(R.string.str_rastreamento),
    REGISTRO_PONTO(R.string.str_registro_ponto),
    ATUALIZAR_LOCALIZACAO(R.string.str_atualizar_localizacao);

    private final int stringId;

    TipoCoordenada(int id) {
        this.stringId = id;
    }

    public int getStringId() { return stringId; }

}
