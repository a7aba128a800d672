/*
 * Final class with no members, so it holds no state or behaviour.
 */
package br.com.cylavo.promoter.ui;

public final class AtividadeVersao2UIApiHelper {
}
