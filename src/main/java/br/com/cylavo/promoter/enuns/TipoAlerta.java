/*
 * Alert kinds whose labels are resolved from string resources when the enum loads and are read
 * through getDescricao; toString is not overridden and still yields the constant name.
 */
package br.com.cylavo.promoter.enuns;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoterandroid.R;

public enum TipoAlerta {

    ERRO(Main.getAppContext().getString(R.string.str_erro)),
    AVISO(Main.getAppContext().getString(R.string.str_aviso)),
    SUCESSO(Main.getAppContext().getString(R.string.str_sucesso)),
    PERGUNTA(Main.getAppContext().getString(R.string.str_atencao)),
    /**
     * Same label as PERGUNTA, so getDescricao cannot tell the two apart.
     */
    SIM_NAO(Main.getAppContext().getString(R.string.str_atencao)),
    SISTEMA_BLOQUEADO(Main.getAppContext().getString(R.string.str_sistema_bloqueado));

    private final String descricao;

    TipoAlerta(String descricao) {
        this.descricao = descricao;
    }

    public String getDescricao() { return descricao; }
}
