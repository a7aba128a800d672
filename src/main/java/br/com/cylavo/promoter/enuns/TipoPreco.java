package br.com.cylavo.promoter.enuns;

/**
 * Stored by name and sent to the server by ordinal, so the order must stay NORMAL, PROMOCIONAL.
 */
public enum TipoPreco {
    NORMAL,
    PROMOCIONAL
}
