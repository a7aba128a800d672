/*
 * Lists products for the photo-by-product activity, filtered by supplier, group or family. Each
 * overload chooses between two `ProdutoDAO` queries. It uses the purchase-history query only when
 * a client is given and the boolean preference `RUPTURA_POR_HISTORICO_COMPRA` is set. Otherwise it
 * uses the plain listing. Errors are logged, shown in an alert and answered with an empty list.
 */
package br.com.cylavo.promoter.helper;

import android.app.Activity;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.dao.ProdutoDAO;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.Fornecedor;
import br.com.cylavo.promoter.model.Grupo;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

public class AtividadeFotoProdutoUIHelper extends BaseUIHelper {

	/**
	 * Activity used to open the database, read the preference and show alerts.
	 */
	private final Activity atividadeFotoProdutoUI;

	public AtividadeFotoProdutoUIHelper(Activity atividadeFotoProdutoUI) {
        super(atividadeFotoProdutoUI);
		this.atividadeFotoProdutoUI = atividadeFotoProdutoUI;
	}

	/**
	 * Supplier overload. With a client and the preference on, it returns the supplier's products
	 * that `listarComHistoricoDeCompras` finds for that client. A null client always falls through
	 * to `listar(fornecedor, false)`, whatever the preference says.
	 */
	public List<Produto> getListaProdutos(Fornecedor fornecedor, Cliente cliente) {
		List<Produto> produtos = new ArrayList<Produto>();
		// The null check comes first in the condition, so the preference is not read when there is
		// no client.
		try {
			
			//Verifica preferencia de visualizar todos os produtos do cliente
			if (cliente != null && Utils.getPreferencia(Boolean.class, this.atividadeFotoProdutoUI, "RUPTURA_POR_HISTORICO_COMPRA"))
				produtos = new ProdutoDAO(db).listarComHistoricoDeCompras(fornecedor, cliente);
			else
                produtos = new ProdutoDAO(db).listar(fornecedor, false);
		} catch (DAOException e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(atividadeFotoProdutoUI, TipoAlerta.ERRO, atividadeFotoProdutoUI.getString(R.string.erro_listar, atividadeFotoProdutoUI.getString(R.string.produto)) + ": " + e.getMessage(), null, null, null).show();
		}
		return produtos;
	}

	/**
	 * Group overload, with the same branching rule as the supplier version.
	 */
	public List<Produto> getListaProdutos(Grupo grupo, Cliente cliente) {
		List<Produto> produtos = new ArrayList<Produto>();
		try {

			//Verifica preferencia de visualizar todos os produtos do cliente
			if (cliente != null && Utils.getPreferencia(Boolean.class, this.atividadeFotoProdutoUI, "RUPTURA_POR_HISTORICO_COMPRA"))
				produtos = new ProdutoDAO(db).listarComHistoricoDeCompras(grupo, cliente);
			else
                produtos = new ProdutoDAO(db).listar(grupo, false);
		} catch (DAOException e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(atividadeFotoProdutoUI, TipoAlerta.ERRO, atividadeFotoProdutoUI.getString(R.string.erro_listar, atividadeFotoProdutoUI.getString(R.string.produto)) + ": " + e.getMessage(), null, null, null).show();
		}
		return produtos;
	}

	/**
	 * Family overload, with the same branching rule as the supplier version.
	 */
	public List<Produto> getListaProdutos(Familia familia, Cliente cliente) {
		List<Produto> produtos = new ArrayList<Produto>();
		try {

			//Verifica preferencia de visualizar todos os produtos do cliente
			if (cliente != null && Utils.getPreferencia(Boolean.class, this.atividadeFotoProdutoUI, "RUPTURA_POR_HISTORICO_COMPRA"))
				produtos = new ProdutoDAO(db).listarComHistoricoDeCompras(familia, cliente);
			else
                produtos = new ProdutoDAO(db).listar(familia, false);
		} catch (DAOException e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(atividadeFotoProdutoUI, TipoAlerta.ERRO, atividadeFotoProdutoUI.getString(R.string.erro_listar, atividadeFotoProdutoUI.getString(R.string.produto)) + ": " + e.getMessage(), null, null, null).show();
		}
		return produtos;
	}
}
