/*
 * Declares an empty final class in the ui package, with no fields or methods.
 */
package br.com.cylavo.promoter.ui;

public final class BuscarCoodenadasPromotorUi$$ExternalSyntheticApiModelOutline0 {}
