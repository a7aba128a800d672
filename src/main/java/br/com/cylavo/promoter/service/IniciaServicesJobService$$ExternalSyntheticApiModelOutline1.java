/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package br.com.cylavo.promoter.service;

public final class IniciaServicesJobService$$ExternalSyntheticApiModelOutline1 {
}
