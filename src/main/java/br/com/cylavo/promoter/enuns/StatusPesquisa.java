/*
 * Only the constant names are persisted, so the descricao labels can change without affecting
 * saved rows.
 */
package br.com.cylavo.promoter.enuns;

/**
 * Stored by name (PesquisaDAO).
 */
public enum StatusPesquisa {
    EXECUCAO("Em execução"),
    FINALIZADA("Finalizada");

    private final String descricao;

    StatusPesquisa(String descricao) {
        this.descricao = descricao;
    }

    public String getDescricao() {
        return descricao;
    }
}
