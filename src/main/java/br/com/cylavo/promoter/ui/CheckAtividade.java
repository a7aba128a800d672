/*
 * Defines an empty class in the UI package, with no fields or behaviour.
 */
package br.com.cylavo.promoter.ui;

public class CheckAtividade {

}
