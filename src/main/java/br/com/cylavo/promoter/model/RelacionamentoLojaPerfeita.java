/*
 * Contract for Integer-keyed persistent entities that expose a code and a description.
 */
package br.com.cylavo.promoter.model;

public interface RelacionamentoLojaPerfeita extends Persistente<Integer> {

	public String getCodigo();
	public String getDescricao();
}
