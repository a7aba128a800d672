/*
 * Serves the product ruptura screen through the inherited db handle. It lists products (the base
 * set plus the client's ruptura products), the active motivos the client may use, and the
 * RupturaProduto records already stored for a roteiro. It also saves a batch of them in one
 * transaction. Every failure is passed to Main.handleException and shown in an error dialog, and
 * the method then returns an empty list or false.
 */
package br.com.cylavo.promoter.helper;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.dao.MotivoRupturaDAO;
import br.com.cylavo.promoter.dao.ProdutoDAO;
import br.com.cylavo.promoter.dao.ProdutoRupturaClienteDAO;
import br.com.cylavo.promoter.dao.RupturaProdutoDAO;
import br.com.cylavo.promoter.db.TransactionListener;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.MotivoRuptura;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoter.model.ProdutoRupturaCliente;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.model.RupturaProduto;
import br.com.cylavo.promoter.ui.RupturaProdutoUI;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

public class RupturaProdutoUIHelper extends BaseUIHelper
{
	private final RupturaProdutoUI rupturaProdutoUI;

	public RupturaProdutoUIHelper(RupturaProdutoUI rupturaProdutoUI)
	{
		super(rupturaProdutoUI);

		this.rupturaProdutoUI = rupturaProdutoUI;
	}

	/**
	 * Builds the same merged list as the activity helper. Client ruptura products are appended
	 * only when the base list does not already contain them, for example base [A, B] plus client
	 * [B, C] gives [A, B, C].
	 */
	public List<Produto> getListaProduto(Cliente cliente)
	{
		try
		{
			List<Produto> listaProdutos = new ProdutoDAO(db).listar(true, true);
			List<ProdutoRupturaCliente> produtoRuptura = new ProdutoRupturaClienteDAO(db).listar(cliente, true, new String[0]);

			for (ProdutoRupturaCliente prc : produtoRuptura)
			{
				if (!listaProdutos.contains(prc.getProduto()))
				{
					listaProdutos.add(prc.getProduto());
				}
			}
			return listaProdutos;
		}
		catch (Exception e)
		{
			Main.handleException(e);
			UIUtils.createAlertDialog(rupturaProdutoUI, TipoAlerta.ERRO, rupturaProdutoUI.getString(R.string.erro_listar_produtos) + ": " + e.getMessage(), null, null, null).show();
			return new ArrayList<Produto>();
		}
	}

	/**
	 * Motivos are ordered by descricao and filtered by the client's permissions. Any exception,
	 * not only DAO ones, yields an empty list.
	 */
	public List<MotivoRuptura> getListaMotivosRuptura(Cliente cliente)
	{
		try
		{
			List<MotivoRuptura> motivos = new MotivoRupturaDAO(db).listarAtivos(true, false, "descricao");
			return Utils.removerMotivosRupturaSemPermissao(motivos, cliente);
		}
		catch (Exception e)
		{
			Main.handleException(e);
			UIUtils.createAlertDialog(rupturaProdutoUI, TipoAlerta.ERRO, rupturaProdutoUI.getString(R.string.erro_listar_motivos_ruptura) + ": " + e.getMessage(), null, null, null).show();
			return new ArrayList<MotivoRuptura>();
		}
	}

	public List<RupturaProduto> getListaRupturaProduto(Roteiro roteiro)
	{
		try
		{
			return new RupturaProdutoDAO(db).listar(roteiro, false);
		}
		catch (Exception e)
		{
			Main.handleException(e);
			UIUtils.createAlertDialog(rupturaProdutoUI, TipoAlerta.ERRO, rupturaProdutoUI.getString(R.string.erro_listar_produtos) + ": " + e.getMessage(), null, null, null).show();
			return new ArrayList<RupturaProduto>();
		}
	}

	/**
	 * All-or-nothing save. If any record fails, the commit flag is never set, so endTransaction
	 * discards every earlier record too. The method then falls through to return false after the
	 * dialog.
	 */
	public boolean salvarRupturas(List<RupturaProduto> rupturas)
	{
		try
		{
			db.beginTransactionWithListener(TransactionListener.getInstance());
			for (RupturaProduto ruptura : rupturas)
			{
				new RupturaProdutoDAO(db).salvar(ruptura);
			}
			db.setTransactionSuccessful();
			return true;
		}
		catch (Exception e)
		{
			Main.handleException(e);
			UIUtils.createAlertDialog(rupturaProdutoUI, TipoAlerta.ERRO, rupturaProdutoUI.getString(R.string.erro_salvar_ruptura) + ": " + e.getMessage(), null, null, null).show();
		}
		finally
		{
			db.endTransaction();
		}

		return false;

	}
}
