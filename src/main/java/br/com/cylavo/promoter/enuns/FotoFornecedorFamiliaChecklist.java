/*
 * Three options, each carrying a label read from string resources through Main.getAppContext()
 * when the enum first loads; toString returns that label, so printing a constant yields its
 * localized text.
 */
package br.com.cylavo.promoter.enuns;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoterandroid.R;

public enum FotoFornecedorFamiliaChecklist {
    ADICIONAR_SEM_FOTO(Main.getAppContext().getString(R.string.str_adicionar_sem_foto)),
    ADICIONAR_COM_FOTO(Main.getAppContext().getString(R.string.str_adicionar_com_foto)),
    NAO_ADICIONAR(Main.getAppContext().getString(R.string.str_nao_adicionar)),;

    private final String descricao;

    FotoFornecedorFamiliaChecklist(String descricao) {
        this.descricao = descricao;
    }

    @Override
    public String toString() {
        return descricao;
    }
}
