/*
 * Gives the client screen its list of clients, read through a ClienteDAO ordered by razao_social;
 * a DAOException goes to the caller rather than being handled here.
 */
package br.com.cylavo.promoter.helper;

import br.com.cylavo.promoter.dao.ClienteDAO;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.ui.ClienteUI;

import java.util.List;

/**
 * Classe helper para a tela {@link ClienteUI}.
 * 
 */
public class ClienteUIHelper extends BaseUIHelper {

	public ClienteUIHelper(ClienteUI clienteUI) {
		super(clienteUI);
	}

	public List<Cliente> getListaCliente() throws DAOException {
		ClienteDAO dao = new ClienteDAO(db);
		return dao.listar(true, "razao_social");
	}
}
