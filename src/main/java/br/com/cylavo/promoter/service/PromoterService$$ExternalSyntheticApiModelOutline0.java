/*
 * Empty final class with no fields or methods, so nothing here runs.
 */
package br.com.cylavo.promoter.service;

public final /* synthetic */ class PromoterService$$ExternalSyntheticApiModelOutline0 {
}
