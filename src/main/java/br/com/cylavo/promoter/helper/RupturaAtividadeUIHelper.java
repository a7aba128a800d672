/*
 * Connects the ruptura activity screen to the local database. Each method builds a fresh DAO over
 * the inherited db handle, runs one query or save, and returns the result. The plain lookups that
 * declare DAOException let it reach the caller. The list and save methods instead catch the
 * failure, pass it to Main.handleException, show an error dialog on the screen, and return an
 * empty list, null or false. The supplier, group, family and product lists switch to
 * purchase-history queries when a client is given and the RUPTURA_POR_HISTORICO_COMPRA preference
 * is on. Writes run inside a transaction opened with TransactionListener and ended in finally, so
 * a failure part way commits nothing.
 */
package br.com.cylavo.promoter.helper;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.dao.AtividadeDAO;
import br.com.cylavo.promoter.dao.FamiliaDAO;
import br.com.cylavo.promoter.dao.FornecedorDAO;
import br.com.cylavo.promoter.dao.FotoDAO;
import br.com.cylavo.promoter.dao.GrupoDAO;
import br.com.cylavo.promoter.dao.MotivoRupturaDAO;
import br.com.cylavo.promoter.dao.PesquisaPrecoDAO;
import br.com.cylavo.promoter.dao.ProdutoDAO;
import br.com.cylavo.promoter.dao.ProdutoRupturaClienteDAO;
import br.com.cylavo.promoter.dao.RoteiroDAO;
import br.com.cylavo.promoter.dao.RoteiroRotinaDAO;
import br.com.cylavo.promoter.db.TransactionListener;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Categoria;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.Fornecedor;
import br.com.cylavo.promoter.model.Foto;
import br.com.cylavo.promoter.model.Grupo;
import br.com.cylavo.promoter.model.MotivoRuptura;
import br.com.cylavo.promoter.model.PesquisaPreco;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoter.model.ProdutoRupturaCliente;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.model.RoteiroRotina;
import br.com.cylavo.promoter.ui.RupturaAtividadeUI;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class RupturaAtividadeUIHelper extends BaseUIHelper
{

	/**
	 * The same screen object passed to the base class; it supplies strings and preferences and
	 * owns the error dialogs shown here.
	 */
	private final RupturaAtividadeUI rupturaUI;

	public RupturaAtividadeUIHelper(RupturaAtividadeUI view)
	{
		super(view);
		this.rupturaUI = view;
	}

	/**
	 * The pesquisar overloads are chosen by argument type: a Long id loads an Atividade, an
	 * Integer id loads a RoteiroRotina, and an Atividade loads its PesquisaPreco.
	 */
	public Atividade pesquisar(Long idAtividade) throws DAOException
	{
		return new AtividadeDAO(db).pesquisar(idAtividade, Atividade.COLUNAS, true);
	}

	public RoteiroRotina pesquisar(Integer idRoteiroRotina) throws DAOException
	{
		return new RoteiroRotinaDAO(db).pesquisar(idRoteiroRotina, RoteiroRotina.COLUNAS, true);
	}

	public Roteiro pesquisarRoteiro(Integer idRoteiro) throws DAOException
	{
		return new RoteiroDAO(db).pesquisar(idRoteiro, Roteiro.COLUNAS, false);
	}

	public Fornecedor pesquisarFornecedor(Integer idFornecedor) throws DAOException
	{
		return new FornecedorDAO(db).pesquisar(idFornecedor, Fornecedor.COLUNAS, true);
	}

	public Fornecedor pesquisarFornecedorPorDescricao(String descricao) throws DAOException
	{
		return new FornecedorDAO(db).pesquisarPorDescricao(descricao);
	}

	public Familia pesquisarFamilia(Integer idFamilia) throws DAOException
	{
		return new FamiliaDAO(db).pesquisar(idFamilia, Familia.COLUNAS, true);
	}

	/**
	 * Finds the routine of a roteiro by wrapping the bare id in a new Roteiro. On any exception it
	 * reports the error, shows a dialog and returns null, so callers must treat null as a failed
	 * lookup rather than an empty result.
	 */
	public RoteiroRotina pesquisarRoteiroRotina(Integer idRoteiro)
	{
		RoteiroRotina roteiroRotina;
		try
		{
			roteiroRotina = new RoteiroRotinaDAO(db).pesquisar(new Roteiro(idRoteiro), false, RoteiroRotina.COLUNAS);
		}
		catch (Exception ex)
		{
			Exception exception = new PromoterException(rupturaUI.getString(R.string.erro_adicionar_rotina_padrao_roteiro), ex);
			Main.handleException(exception);
			UIUtils.createAlertDialog(rupturaUI, TipoAlerta.ERRO, rupturaUI.getString(R.string.erro_pesquisar, rupturaUI.getString(R.string.rotina)) + ": " + ex.getMessage(), null, null, null).show();
			return null;
		}
		return roteiroRotina;
	}

	/**
	 * Adds the default routine to the roteiro in its own transaction. If the DAO throws,
	 * setTransactionSuccessful is skipped, so endTransaction in finally rolls the insert back and
	 * the method returns null.
	 */
	public RoteiroRotina adicionarRotinaPadraoNoRoteiro(Roteiro roteiro)
	{
		RoteiroRotina roteiroRotina;
		try
		{
			db.beginTransactionWithListener(TransactionListener.getInstance());
			RoteiroRotinaDAO roteiroRotinaDAO = new RoteiroRotinaDAO(db);
			roteiroRotina = roteiroRotinaDAO.adicionaRotinaPadraoNoRoteiro(roteiro);
			db.setTransactionSuccessful();
		}
		catch (Exception ex)
		{
			Exception exception = new PromoterException(rupturaUI.getString(R.string.erro_adicionar_rotina_padrao_roteiro), ex);
			Main.handleException(exception);
			UIUtils.createAlertDialog(rupturaUI, TipoAlerta.ERRO, rupturaUI.getString(R.string.erro_adicionar_rotina_padrao_roteiro) + ": " + ex.getMessage(), null, null, null).show();
			return null;
		}
		finally
		{
			if (db != null)
			{
				db.endTransaction();
			}
		}
		return roteiroRotina;
	}

	/**
	 * Saves a batch of ruptura activities as one unit: each activity is written, its routine may
	 * be marked executed, and a photo record is added when a file is attached. Because the
	 * transaction covers the whole loop, an error on any item rolls back every earlier item as
	 * well. Returns true only after the commit flag is set, and false after the error has been
	 * reported.
	 */
	public boolean salvarRupturas(Collection<Atividade> rupturas)
	{
		// Collects the routines whose in-memory executado flag this call switched on, so the catch
		// block can undo exactly those flags after a rollback.
		List<RoteiroRotina> rotinasMarcadas = new ArrayList<RoteiroRotina>();
		try
		{
			db.beginTransactionWithListener(TransactionListener.getInstance());
			for (Atividade ruptura : rupturas)
			{
				AtividadeDAO atividadeDAO = new AtividadeDAO(db);
				new AtividadeDAO(db).salvar(ruptura);

				// When FINALIZAR_ROTEIRO_COMPLETO is off, a routine is marked executed as soon as
				// any of its activities is saved. When it is on, the routine is marked only once
				// the DAO reports no mandatory activity of that routine is still unexecuted.
				if (!Utils.<Boolean>getPreferencia(Boolean.class, rupturaUI, "FINALIZAR_ROTEIRO_COMPLETO"))
				{
					RoteiroRotina rotina = ruptura.getRoteiroRotina();
					// Skipping routines that are already executed keeps shared routines out of
					// rotinasMarcadas twice. For example, with three activities on one routine,
					// only the first adds it. A failure on the third then resets that single
					// routine to false.
					if (!rotina.getExecutado())
					{
						rotina.setExecutado(true);
						rotinasMarcadas.add(rotina);
						new RoteiroRotinaDAO(db).salvar(rotina);
					}
				}
				else if (atividadeDAO.existeAtividadeObrigatoriaNaoExecutada(ruptura.getRoteiroRotina()) == false)
				{
					RoteiroRotina rotina = ruptura.getRoteiroRotina();
					if (!rotina.getExecutado())
					{
						rotina.setExecutado(true);
						rotinasMarcadas.add(rotina);
						new RoteiroRotinaDAO(db).salvar(rotina);
					}
				}
				// The photo record takes its date from the file's last-modified time and its path
				// and name from the file. It is stored as an open ruptura photo that is not yet
				// synchronized, linked to the activity just saved.
				if (ruptura.getFotoRuptura() != null)
				{
					Foto foto = new Foto();
					foto.setData(new Date(ruptura.getFotoRuptura().lastModified()));
					foto.setPath(ruptura.getFotoRuptura().getPath());
					foto.setNome(ruptura.getFotoRuptura().getName());
					foto.setStatus(Foto.StatusFoto.ABERTA);
					foto.setAtividade(ruptura);
					foto.setTipo(Foto.TipoFoto.RUPTURA);
					foto.setSincronizado(false);
					new FotoDAO(db).salvar(foto);
				}
			}
			db.setTransactionSuccessful();
			return true;
		}
		catch (Exception ex)
		{
			// The database changes are rolled back in finally, but the model objects are not.
			// Resetting the flags keeps the screen's routines consistent with what was actually
			// stored.
			for (RoteiroRotina rotina : rotinasMarcadas)
			{
				rotina.setExecutado(false);
			}
			String msg = rupturaUI.getString(R.string.erro_salvar, rupturaUI.getString(R.string.str_ruptura));
			Exception exception = new PromoterException(msg, ex);
			Main.handleException(exception);
			UIUtils.createAlertDialog(rupturaUI, TipoAlerta.ERRO, rupturaUI.getString(R.string.erro_salvar, rupturaUI.getString(R.string.str_ruptura)) + ": " + ex.getMessage(), null, null, null).show();
			return false;
		}
		finally
		{
			if (db != null)
			{
				db.endTransaction();
			}
		}
	}

	/**
	 * Loads active motivos ordered by descricao, then drops those the client is not permitted to
	 * use. On a DAO failure it returns an empty list after showing the dialog.
	 */
	public List<MotivoRuptura> getListaMotivoRuptura(Cliente cliente)
	{
		try
		{
			List<MotivoRuptura> motivos = new MotivoRupturaDAO(db).listarAtivos(false, false, "descricao");
			return Utils.removerMotivosRupturaSemPermissao(motivos, cliente);
		}
		catch (DAOException e)
		{
			Main.handleException(e);
			UIUtils.createAlertDialog(rupturaUI, TipoAlerta.ERRO, rupturaUI.getString(R.string.erro_listar, rupturaUI.getString(R.string.str_motivo_ruptura)) + ": " + e.getMessage(), null, null, null).show();
			return new ArrayList<MotivoRuptura>();
		}

	}

	/**
	 * With no client, or with the preference off, every supplier is listed, ordered by descricao.
	 * Otherwise only suppliers in the client's purchase history are returned.
	 */
	public List<Fornecedor> getListaFornecedores(Cliente cliente)
	{
		try
		{
			if (cliente != null && Utils.<Boolean>getPreferencia(Boolean.class, rupturaUI, "RUPTURA_POR_HISTORICO_COMPRA"))
			{
				return new FornecedorDAO(db).listarComHistoricoDeCompras(cliente);
			}
			else
			{
				return new FornecedorDAO(db).listar(false, "descricao");
			}
		}
		catch (DAOException e)
		{
			Main.handleException(e);
			UIUtils.createAlertDialog(rupturaUI, TipoAlerta.ERRO, rupturaUI.getString(R.string.erro_listar, rupturaUI.getString(R.string.str_grupo)) + ": " + e.getMessage(), null, null, null).show();
			return new ArrayList<Fornecedor>();
		}
	}

	/**
	 * The group, family and product list methods repeat the supplier rule. A non-null client plus
	 * the RUPTURA_POR_HISTORICO_COMPRA preference selects the purchase-history query, and anything
	 * else selects the plain listing under the given parent.
	 */
	public List<Grupo> getListaGrupos(Fornecedor fornecedor, Cliente cliente)
	{
		try
		{
			if (cliente != null && Utils.<Boolean>getPreferencia(Boolean.class, rupturaUI, "RUPTURA_POR_HISTORICO_COMPRA"))
			{
				return new GrupoDAO(db).listarComHistoricoDeCompras(fornecedor, cliente);
			}
			else
			{
				return new GrupoDAO(db).listar(fornecedor, false);
			}
		}
		catch (DAOException e)
		{
			Main.handleException(e);
			UIUtils.createAlertDialog(rupturaUI, TipoAlerta.ERRO, rupturaUI.getString(R.string.erro_listar, rupturaUI.getString(R.string.str_grupo)) + ": " + e.getMessage(), null, null, null).show();
			return new ArrayList<Grupo>();
		}
	}

	public List<Familia> getListaFamilias(Fornecedor fornecedor, Cliente cliente)
	{
		try
		{
			if (cliente != null && Utils.<Boolean>getPreferencia(Boolean.class, rupturaUI, "RUPTURA_POR_HISTORICO_COMPRA"))
			{
				return new FamiliaDAO(db).listarComHistoricoDeCompras(fornecedor, cliente);
			}
			else
			{
				return new FamiliaDAO(db).listar(fornecedor, false);
			}
		}
		catch (DAOException e)
		{
			Main.handleException(e);
			// The family label's plural form is chosen by quantity: 1 when Utils.isAgencia() is
			// true, 2 otherwise.
			UIUtils.createAlertDialog(rupturaUI, TipoAlerta.ERRO, rupturaUI.getString(R.string.erro_listar, rupturaUI.getResources().getQuantityString(R.plurals.descricao_familia, Utils.isAgencia() ? 1 : 2)) + ": " + e.getMessage(), null, null, null).show();
			return new ArrayList<Familia>();
		}
	}

	public List<Produto> getListaProdutos(Fornecedor fornecedor, Cliente cliente)
	{
		try
		{
			if (cliente != null && Utils.<Boolean>getPreferencia(Boolean.class, rupturaUI, "RUPTURA_POR_HISTORICO_COMPRA"))
			{
				return new ProdutoDAO(db).listarComHistoricoDeCompras(fornecedor, cliente);
			}
			else
			{
				return new ProdutoDAO(db).listar(fornecedor, false);
			}
		}
		catch (DAOException e)
		{
			Main.handleException(e);
			UIUtils.createAlertDialog(rupturaUI, TipoAlerta.ERRO, rupturaUI.getString(R.string.erro_listar, rupturaUI.getString(R.string.produto)) + ": " + e.getMessage(), null, null, null).show();
			return new ArrayList<Produto>();
		}
	}

	/**
	 * This overload lists families under a Grupo instead of a Fornecedor, and follows the same
	 * history rule.
	 */
	public List<Familia> getListaFamilias(Grupo grupo, Cliente cliente)
	{
		try
		{
			if (cliente != null && Utils.<Boolean>getPreferencia(Boolean.class, rupturaUI, "RUPTURA_POR_HISTORICO_COMPRA"))
			{
				return new FamiliaDAO(db).listarComHistoricoDeCompras(grupo, cliente);
			}
			else
			{
				return new FamiliaDAO(db).listar(grupo, false);
			}
		}
		catch (DAOException e)
		{
			Main.handleException(e);
			UIUtils.createAlertDialog(rupturaUI, TipoAlerta.ERRO, rupturaUI.getString(R.string.erro_listar, rupturaUI.getResources().getQuantityString(R.plurals.descricao_familia, Utils.isAgencia() ? 1 : 2)) + ": " + e.getMessage(), null, null, null).show();
			return new ArrayList<Familia>();
		}
	}

	/**
	 * The product overloads differ only in the parent used as filter: Fornecedor, Grupo or
	 * Familia.
	 */
	public List<Produto> getListaProdutos(Grupo grupo, Cliente cliente)
	{
		try
		{
			if (cliente != null && Utils.<Boolean>getPreferencia(Boolean.class, rupturaUI, "RUPTURA_POR_HISTORICO_COMPRA"))
			{
				return new ProdutoDAO(db).listarComHistoricoDeCompras(grupo, cliente);
			}
			else
			{
				return new ProdutoDAO(db).listar(grupo, false);
			}
		}
		catch (DAOException e)
		{
			Main.handleException(e);
			UIUtils.createAlertDialog(rupturaUI, TipoAlerta.ERRO, rupturaUI.getString(R.string.erro_listar, rupturaUI.getString(R.string.produto)) + ": " + e.getMessage(), null, null, null).show();
			return new ArrayList<Produto>();
		}
	}

	public List<Produto> getListaProdutos(Familia familia, Cliente cliente)
	{
		try
		{
			if (cliente != null && Utils.<Boolean>getPreferencia(Boolean.class, rupturaUI, "RUPTURA_POR_HISTORICO_COMPRA"))
			{
				return new ProdutoDAO(db).listarComHistoricoDeCompras(familia, cliente);
			}
			else
			{
				return new ProdutoDAO(db).listar(familia, false);
			}
		}
		catch (DAOException e)
		{
			Main.handleException(e);
			UIUtils.createAlertDialog(rupturaUI, TipoAlerta.ERRO, rupturaUI.getString(R.string.erro_listar, rupturaUI.getString(R.string.produto)) + ": " + e.getMessage(), null, null, null).show();
			return new ArrayList<Produto>();
		}
	}

	/**
	 * Filters by family and category together and never consults the purchase-history preference.
	 */
	public List<Produto> getListaProdutos(Familia familia, Categoria categoria)
	{
		try
		{
			return new ProdutoDAO(db).listar(familia, categoria, false);
		}
		catch (DAOException e)
		{
			Main.handleException(e);
			UIUtils.createAlertDialog(rupturaUI, TipoAlerta.ERRO, rupturaUI.getString(R.string.erro_listar, rupturaUI.getString(R.string.produto)) + ": " + e.getMessage(), null, null, null).show();
			return new ArrayList<Produto>();
		}
	}

	/**
	 * Lists the activities of a single routine, ordered by descricao_atividade. The next overload
	 * does the same across a whole roteiro.
	 */
	public List<Atividade> getListaAtividade(RoteiroRotina rotina)
	{
		try
		{
			return new AtividadeDAO(db).listar(rotina, false, "descricao_atividade");
		}
		catch (DAOException e)
		{
			Main.handleException(e);
			UIUtils.createAlertDialog(rupturaUI, TipoAlerta.ERRO, rupturaUI.getString(R.string.erro_listar, rupturaUI.getString(R.string.str_ruptura)) + ": " + e.getMessage(), null, null, null).show();
			return new ArrayList<Atividade>();
		}
	}

	public List<Atividade> getListaAtividade(Roteiro roteiro)
	{
		try
		{
			return new AtividadeDAO(db).listar(roteiro, false, "descricao_atividade");
		}
		catch (DAOException e)
		{
			Main.handleException(e);
			UIUtils.createAlertDialog(rupturaUI, TipoAlerta.ERRO, rupturaUI.getString(R.string.erro_listar, rupturaUI.getString(R.string.str_ruptura)) + ": " + e.getMessage(), null, null, null).show();
			return new ArrayList<Atividade>();
		}
	}

	/**
	 * Merges the base product list with the client's own ruptura products, appending only those
	 * not already present according to Produto.equals. For example, base [A, B] plus client [B, C]
	 * gives [A, B, C]. The list returned by the DAO is extended in place.
	 */
	public List<Produto> getListaProdutoRupturaPadrao(Cliente cliente)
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
			UIUtils.createAlertDialog(rupturaUI, TipoAlerta.ERRO, rupturaUI.getString(R.string.erro_listar_produtos) + ": " + e.getMessage(), null, null, null).show();
			return new ArrayList<Produto>();
		}
	}

	/**
	 * Looks a product up by its description and returns null after reporting a DAO failure.
	 */
	public Produto getProduto(String descricao)
	{
		try
		{
			return new ProdutoDAO(db).pesquisar(descricao, true);
		}
		catch (DAOException e)
		{
			Main.handleException(e);
			UIUtils.createAlertDialog(rupturaUI, TipoAlerta.ERRO, rupturaUI.getString(R.string.erro_pesquisar, rupturaUI.getString(R.string.produto)) + ": " + e.getMessage(), null, null, null).show();
			return null;
		}
	}

    /**
     * Returns the price survey attached to the activity, or null after reporting a DAO failure.
     */
    public PesquisaPreco pesquisar(Atividade atividade)
    {
        try
        {
            return new PesquisaPrecoDAO(db).pesquisar(atividade, false);
        }
        catch (DAOException e)
        {
            Main.handleException(e);
	        UIUtils.createAlertDialog(rupturaUI, TipoAlerta.ERRO, rupturaUI.getString(R.string.erro_pesquisar_pesquisa_preco) + ": " + e.getMessage(), null, null, null).show();
            return null;
        }
    }
}
