package br.com.cylavo.promoter.model;

import java.io.Serializable;

/**
 * ID is the key type, e.g. Long for Pedido and Integer for Pergunta.
 */
public interface Persistente<ID> extends Serializable {
	/**
	 * 
	 * @return retorna o id
	 */
	ID getId();
}
