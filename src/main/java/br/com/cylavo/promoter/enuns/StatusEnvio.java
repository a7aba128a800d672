package br.com.cylavo.promoter.enuns;

/**
 * Stored by name (AtividadeDAO), so renaming a constant breaks rows already saved.
 */
public enum StatusEnvio {
    ENVIADO,
    NAO_ENVIADO
}
