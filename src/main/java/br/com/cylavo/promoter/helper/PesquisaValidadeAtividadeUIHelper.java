/*
 * Gives the expiry-survey activity screen its database reads and writes, running every DAO against
 * the inherited db handle. Supplier, group, family and product lookups use purchase-history
 * queries when a client is given and the "VALIDADE_POR_HISTORICO_COMPRA" preference is on, and
 * plain listings otherwise. The two writes, one photo or a batch of rupture activities, each run
 * in one transaction that is started with TransactionListener and always ended in finally. Apart
 * from the two lookups that throw DAOException, a failing lookup is passed to Main.handleException
 * and shown as an error alert on the screen, then returns an empty list or null so the caller can
 * go on.
 */
package br.com.cylavo.promoter.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.dao.AtividadeDAO;
import br.com.cylavo.promoter.dao.FamiliaDAO;
import br.com.cylavo.promoter.dao.FornecedorDAO;
import br.com.cylavo.promoter.dao.FotoDAO;
import br.com.cylavo.promoter.dao.GrupoDAO;
import br.com.cylavo.promoter.dao.ModeloChecklistDAO;
import br.com.cylavo.promoter.dao.PesquisaPrecoDAO;
import br.com.cylavo.promoter.dao.PesquisaValidadeDAO;
import br.com.cylavo.promoter.dao.ProdutoDAO;
import br.com.cylavo.promoter.dao.RoteiroRotinaDAO;
import br.com.cylavo.promoter.db.TransactionListener;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.enuns.TipoModeloChecklist;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.Fornecedor;
import br.com.cylavo.promoter.model.Foto;
import br.com.cylavo.promoter.model.Grupo;
import br.com.cylavo.promoter.model.ModeloChecklist;
import br.com.cylavo.promoter.model.PesquisaPreco;
import br.com.cylavo.promoter.model.PesquisaValidade;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.model.RoteiroRotina;
import br.com.cylavo.promoter.model.SenhaFoto;
import br.com.cylavo.promoter.model.TagFoto;
import br.com.cylavo.promoter.model.TipoAtividade;
import br.com.cylavo.promoter.ui.PesquisaValidadeAtividadeUI;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Every catch block uses one pattern: a resource label goes into a "failed to list/search/save"
 * message, the DAO text is appended, and an error dialog with no callbacks is shown.
 */
public class PesquisaValidadeAtividadeUIHelper extends BaseUIHelper {

	/**
	 * The screen is kept under its own type because it is both the source of string resources and
	 * preferences and the owner of every alert dialog built here.
	 */
	private final PesquisaValidadeAtividadeUI pesquisaValidadeAtividadeUI;

	public PesquisaValidadeAtividadeUIHelper(
			PesquisaValidadeAtividadeUI pesquisaValidadeAtividadeUI) {
		super(pesquisaValidadeAtividadeUI);
		this.pesquisaValidadeAtividadeUI = pesquisaValidadeAtividadeUI;
	}

	/**
	 * Unlike the list helpers, DAO failures here reach the caller as DAOException and no alert is
	 * shown.
	 */
	public Atividade pesquisar(Long atividadeId) throws DAOException {
		return new AtividadeDAO(db).pesquisar(atividadeId, Atividade.COLUNAS,
				true);
	}

	/**
	 * Picks the first model of the given type in "descricao" order, or null when the type has
	 * none; DAO failures also propagate.
	 */
	public ModeloChecklist pesquisar(TipoModeloChecklist tipoModeloChecklist)
			throws DAOException {
		List<ModeloChecklist> modelos = new ModeloChecklistDAO(db).listar(
				tipoModeloChecklist, true, new String[] { "descricao" });
		if (modelos.size() > 0) {
			return modelos.get(0);
		}
		return null;
	}

	/**
	 * Returns false without touching the database when the file is missing. Otherwise it builds an
	 * open, unsynchronized PESQUISA_VALIDADE photo tied to the activity and returns true only if
	 * the insert commits.
	 */
	public boolean salvarFoto(File file, Atividade atividade, Date dataFoto,
			TagFoto tagFoto, SenhaFoto senhaFoto) {
		if (file.exists()) {
			Foto f = new Foto();
			f.setData(dataFoto);
			f.setPath(file.getPath());
			f.setNome(file.getName());
			f.setStatus(Foto.StatusFoto.ABERTA);
			f.setAtividade(atividade);
			f.setTipo(Foto.TipoFoto.PESQUISA_VALIDADE);
			f.setSincronizado(false);
			f.setTagFoto(tagFoto);
			// senhaFoto must not be null because getId is read on it; it is attached only when it
			// already has an id, so a password object with no id is left out.
			if (senhaFoto.getId() != null) {
				f.setSenhaFoto(senhaFoto);
			}

			try {
				// endTransaction in finally commits only if setTransactionSuccessful was reached,
				// so a failing insert is rolled back.
				db.beginTransactionWithListener(TransactionListener
						.getInstance());

				new FotoDAO(db).salvar(f);

				db.setTransactionSuccessful();
			} catch (Exception e) {
				Main.handleException(e);

				String str = pesquisaValidadeAtividadeUI.getString(
						R.string.erro_salvar,
						pesquisaValidadeAtividadeUI.getString(R.string.foto))
						+ ": " + e.getMessage();
				UIUtils.createAlertDialog(pesquisaValidadeAtividadeUI,
						TipoAlerta.ERRO, str, null, null, null).show();
				// finally still runs before this false is returned, so the transaction is closed
				// on the error path too.
				return false;
			} finally {
				if (db != null) {
					db.endTransaction();
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Saves every activity and marks each one's RoteiroRotina as executed, all in a single
	 * transaction. It returns true only when the whole batch commits.
	 */
	public boolean salvarRupturas(Collection<Atividade> atividades) {
		// The database rollback does not undo the in-memory flags, so routines flipped by this
		// call are tracked here and reset if anything fails.
		List<RoteiroRotina> marcadas = new ArrayList<RoteiroRotina>();
		try {
			db.beginTransactionWithListener(TransactionListener.getInstance());

			for (Atividade a : atividades) {
				new AtividadeDAO(db).salvar(a);
				// With the preference on, the check runs after this activity is saved, so its new
				// state counts. Example: if the routine has two mandatory activities and only one
				// is done after this save, the routine stays unexecuted.
				if (Utils
						.getPreferencia(Boolean.class,
								pesquisaValidadeAtividadeUI,
								"FINALIZAR_ROTEIRO_COMPLETO")) {
					if (!new AtividadeDAO(db)
							.existeAtividadeObrigatoriaNaoExecutada(a
									.getRoteiroRotina())) {
						RoteiroRotina rr = a.getRoteiroRotina();
						// Skipping routines that are already executed means a routine shared by
						// several activities is saved and recorded once, and routines already done
						// before this call are never reset on failure.
						if (!rr.getExecutado()) {
							rr.setExecutado(true);
							marcadas.add(rr);
							new RoteiroRotinaDAO(db).salvar(rr);
						}
					}
				} else {
					// Without the preference, saving any activity of a routine is enough to mark
					// that routine executed.
					RoteiroRotina rr = a.getRoteiroRotina();
					if (!rr.getExecutado()) {
						rr.setExecutado(true);
						marcadas.add(rr);
						new RoteiroRotinaDAO(db).salvar(rr);
					}
				}
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			// Brings the in-memory routines back to their state before the call, matching the
			// rolled-back rows.
			for (RoteiroRotina rr : marcadas) {
				rr.setExecutado(false);
			}
			String ruptura = pesquisaValidadeAtividadeUI
					.getString(R.string.str_ruptura);
			String str = pesquisaValidadeAtividadeUI.getString(
					R.string.erro_salvar, ruptura);
			// The logged exception wraps the cause with the same localized message that the alert
			// then extends with the DAO text.
			Main.handleException(new PromoterException(str, e));

			str = pesquisaValidadeAtividadeUI
					.getString(R.string.erro_salvar, ruptura) + ": "
					+ e.getMessage();
			UIUtils.createAlertDialog(pesquisaValidadeAtividadeUI,
					TipoAlerta.ERRO, str, null, null, null).show();
			return false;
		} finally {
			if (db != null) {
				db.endTransaction();
			}
		}
		return true;
	}

	/**
	 * Sorts in place by routine description using String.compareTo, so the order is
	 * case-sensitive, with uppercase before lowercase. An empty list is returned after an error
	 * alert.
	 */
	public List<RoteiroRotina> getListaRoteiroRotina(Roteiro r) {
		try {
			List<RoteiroRotina> roteiroRotinas = new RoteiroRotinaDAO(db)
					.listar(r, true, new String[0]);
			Collections.sort(roteiroRotinas,
					new Comparator<RoteiroRotina>() {
						@Override
						public int compare(RoteiroRotina arg0,
								RoteiroRotina arg1) {
							return arg0.getRotina()
									.getDescricao()
									.compareTo(arg1.getRotina().getDescricao());
						}
					});
			return roteiroRotinas;
		} catch (DAOException e) {
			Main.handleException(e);

			String grupo = pesquisaValidadeAtividadeUI
					.getString(R.string.str_grupo);
			String str = pesquisaValidadeAtividadeUI.getString(
					R.string.erro_listar, grupo) + ": " + e.getMessage();
			UIUtils.createAlertDialog(pesquisaValidadeAtividadeUI,
					TipoAlerta.ERRO, str, null, null, null).show();
		}
		return new ArrayList<RoteiroRotina>();
	}

	/**
	 * Returns null after the alert when the lookup fails.
	 */
	public RoteiroRotina pesquisar(Roteiro r) {
		try {
			return new RoteiroRotinaDAO(db).pesquisar(r, true);
		} catch (DAOException e) {
			Main.handleException(e);

			String grupo = pesquisaValidadeAtividadeUI
					.getString(R.string.str_grupo);
			String str = pesquisaValidadeAtividadeUI.getString(
					R.string.erro_listar, grupo) + ": " + e.getMessage();
			UIUtils.createAlertDialog(pesquisaValidadeAtividadeUI,
					TipoAlerta.ERRO, str, null, null, null).show();
		}
		return null;
	}

	/**
	 * The preference is read only when a client is given, so a null client always gives the plain
	 * listing ordered by "descricao".
	 */
	public List<Fornecedor> getListaFornecedores(Cliente cliente) {
		try {
			if (cliente != null
					&& Utils.getPreferencia(Boolean.class,
							pesquisaValidadeAtividadeUI,
							"VALIDADE_POR_HISTORICO_COMPRA")) {
				return new FornecedorDAO(db)
						.listarComHistoricoDeCompras(cliente);
			}
			return new FornecedorDAO(db).listar(false, "descricao");
		} catch (DAOException e) {
			Main.handleException(e);

			String fornecedor = pesquisaValidadeAtividadeUI
					.getString(R.string.str_fornecedor);
			String str = pesquisaValidadeAtividadeUI.getString(
					R.string.erro_listar, fornecedor) + ": " + e.getMessage();
			UIUtils.createAlertDialog(pesquisaValidadeAtividadeUI,
					TipoAlerta.ERRO, str, null, null, null).show();
		}
		return new ArrayList<Fornecedor>();
	}

	/**
	 * Lists the suppliers tied to the route; on failure an empty list follows the alert.
	 */
	public List<Fornecedor> getListaFornecedores(Roteiro r) {
		try {
			return new FornecedorDAO(db).listarFornecedores(r, true);
		} catch (DAOException e) {
			Main.handleException(e);

			String grupo = pesquisaValidadeAtividadeUI
					.getString(R.string.str_fornecedor);
			String str = pesquisaValidadeAtividadeUI.getString(
					R.string.erro_listar, grupo) + ": " + e.getMessage();
			UIUtils.createAlertDialog(pesquisaValidadeAtividadeUI,
					TipoAlerta.ERRO, str, null, null, null).show();
		}
		return new ArrayList<Fornecedor>();
	}

	/**
	 * Same client/preference switch as the supplier list, narrowed to groups of supplier f.
	 */
	public List<Grupo> getListaGrupos(Fornecedor f, Cliente cliente) {
		try {
			if (cliente != null
					&& Utils.getPreferencia(Boolean.class,
							pesquisaValidadeAtividadeUI,
							"VALIDADE_POR_HISTORICO_COMPRA")) {
				return new GrupoDAO(db).listarComHistoricoDeCompras(f, cliente);
			}
			return new GrupoDAO(db).listar(f, false);
		} catch (DAOException e) {
			Main.handleException(e);

			String grupo = pesquisaValidadeAtividadeUI
					.getString(R.string.str_grupo);
			String str = pesquisaValidadeAtividadeUI.getString(
					R.string.erro_listar, grupo) + ": " + e.getMessage();
			UIUtils.createAlertDialog(pesquisaValidadeAtividadeUI,
					TipoAlerta.ERRO, str, null, null, null).show();
		}
		return new ArrayList<Grupo>();
	}

	/**
	 * Products of supplier f, switching to the client's purchase history under the same condition.
	 */
	public List<Produto> getListaProdutos(Fornecedor f, Cliente cliente) {
		try {
			if (cliente != null
					&& Utils.getPreferencia(Boolean.class,
							pesquisaValidadeAtividadeUI,
							"VALIDADE_POR_HISTORICO_COMPRA")) {
				return new ProdutoDAO(db).listarComHistoricoDeCompras(f,
						cliente);
			}
			return new ProdutoDAO(db).listar(f, true);
		} catch (DAOException e) {
			Main.handleException(e);

			String produto = pesquisaValidadeAtividadeUI
					.getString(R.string.produto);
			String str = pesquisaValidadeAtividadeUI.getString(
					R.string.erro_listar, produto) + ": " + e.getMessage();
			UIUtils.createAlertDialog(pesquisaValidadeAtividadeUI,
					TipoAlerta.ERRO, str, null, null, null).show();
		}
		return new ArrayList<Produto>();
	}

	/**
	 * Search by product code within a group and family, with the same history switch. The two
	 * branches pass the same filters to different queries.
	 */
	public List<Produto> getListaProdutos(String codigoProduto, Grupo g,
			Familia encontrada, Cliente cliente) {
		try {
			if (cliente != null
					&& Utils.getPreferencia(Boolean.class,
							pesquisaValidadeAtividadeUI,
							"VALIDADE_POR_HISTORICO_COMPRA")) {
				return new ProdutoDAO(db).listarComHistoricoDeCompras(
						codigoProduto, g, encontrada, cliente);
			}
			return new ProdutoDAO(db).listar(codigoProduto, g, encontrada,
					false);
		} catch (DAOException e) {
			Main.handleException(e);

			String produto = pesquisaValidadeAtividadeUI
					.getString(R.string.produto);
			String str = pesquisaValidadeAtividadeUI.getString(
					R.string.erro_listar, produto) + ": " + e.getMessage();
			UIUtils.createAlertDialog(pesquisaValidadeAtividadeUI,
					TipoAlerta.ERRO, str, null, null, null).show();
		}
		return new ArrayList<Produto>();
	}

	/**
	 * Families of group g, with the same history switch.
	 */
	public List<Familia> getListaFamilias(Grupo g, Cliente cliente) {
		try {
			if (cliente != null
					&& Utils.getPreferencia(Boolean.class,
							pesquisaValidadeAtividadeUI,
							"VALIDADE_POR_HISTORICO_COMPRA")) {
				return new FamiliaDAO(db).listarComHistoricoDeCompras(g,
						cliente);
			}
			return new FamiliaDAO(db).listar(g, false);
		} catch (DAOException e) {
			Main.handleException(e);

			// The plural quantity selects the singular form (1) when Utils.isAgencia() is true and
			// the plural form (2) otherwise, so the message label matches that mode.
			String descFamilia = pesquisaValidadeAtividadeUI.getResources()
					.getQuantityString(R.plurals.descricao_familia,
							Utils.isAgencia() ? 1 : 2);

			String str = pesquisaValidadeAtividadeUI.getString(
					R.string.erro_listar, descFamilia) + ": " + e.getMessage();
			UIUtils.createAlertDialog(pesquisaValidadeAtividadeUI,
					TipoAlerta.ERRO, str, null, null, null).show();
		}
		return new ArrayList<Familia>();
	}

	/**
	 * Products of group g, with the same history switch.
	 */
	public List<Produto> getListaProdutos(Grupo g, Cliente cliente) {
		try {
			if (cliente != null
					&& Utils.getPreferencia(Boolean.class,
							pesquisaValidadeAtividadeUI,
							"VALIDADE_POR_HISTORICO_COMPRA")) {
				return new ProdutoDAO(db).listarComHistoricoDeCompras(g,
						cliente);
			}
			return new ProdutoDAO(db).listar(g, true);
		} catch (DAOException e) {
			Main.handleException(e);

			String produto = pesquisaValidadeAtividadeUI
					.getString(R.string.produto);
			String str = pesquisaValidadeAtividadeUI.getString(
					R.string.erro_listar, produto) + ": " + e.getMessage();
			UIUtils.createAlertDialog(pesquisaValidadeAtividadeUI,
					TipoAlerta.ERRO, str, null, null, null).show();
		}
		return new ArrayList<Produto>();
	}

	/**
	 * Products of family f, with the same history switch.
	 */
	public List<Produto> getListaProdutos(Familia f, Cliente cliente) {
		try {
			if (cliente != null
					&& Utils.getPreferencia(Boolean.class,
							pesquisaValidadeAtividadeUI,
							"VALIDADE_POR_HISTORICO_COMPRA")) {
				return new ProdutoDAO(db).listarComHistoricoDeCompras(f,
						cliente);
			}
			return new ProdutoDAO(db).listar(f, true);
		} catch (DAOException e) {
			Main.handleException(e);

			String produto = pesquisaValidadeAtividadeUI
					.getString(R.string.produto);
			String str = pesquisaValidadeAtividadeUI.getString(
					R.string.erro_listar, produto) + ": " + e.getMessage();
			UIUtils.createAlertDialog(pesquisaValidadeAtividadeUI,
					TipoAlerta.ERRO, str, null, null, null).show();
		}
		return new ArrayList<Produto>();
	}

	/**
	 * Lists the route's activities of the type built from the value 5, the same type
	 * pesquisarAtividade uses, ordered by "descricao_atividade". Errors use the rupture label.
	 */
	public List<Atividade> getListaAtividade(Roteiro r) {
		try {
			return new AtividadeDAO(db).listar(r, new TipoAtividade(
					Integer.valueOf(5)), false,
					new String[] { "descricao_atividade" });
		} catch (DAOException e) {
			Main.handleException(e);

			String ruptura = pesquisaValidadeAtividadeUI
					.getString(R.string.str_ruptura);
			String str = pesquisaValidadeAtividadeUI.getString(
					R.string.erro_listar, ruptura) + ": " + e.getMessage();
			UIUtils.createAlertDialog(pesquisaValidadeAtividadeUI,
					TipoAlerta.ERRO, str, null, null, null).show();
		}
		return new ArrayList<Atividade>();
	}

	/**
	 * Looks up one product by its code; null after the alert when the DAO fails.
	 */
	public Produto getProduto(String codProduto) {
		try {
			return new ProdutoDAO(db).pesquisar(codProduto, true);
		} catch (DAOException e) {
			Main.handleException(e);

			String produto = pesquisaValidadeAtividadeUI
					.getString(R.string.produto);
			String str = pesquisaValidadeAtividadeUI.getString(
					R.string.erro_pesquisar, produto) + ": " + e.getMessage();
			UIUtils.createAlertDialog(pesquisaValidadeAtividadeUI,
					TipoAlerta.ERRO, str, null, null, null).show();
		}
		return null;
	}

	/**
	 * Expiry surveys recorded for the route, or an empty list after an error alert.
	 */
	public List<PesquisaValidade> getPesquisasValidade(Roteiro r) {
		try {
			return new PesquisaValidadeDAO(db).listar(r);
		} catch (DAOException e) {
			Main.handleException(e);

			String pesquisa = pesquisaValidadeAtividadeUI
					.getString(R.string.str_pesquisa_validade);
			String str = pesquisaValidadeAtividadeUI.getString(
					R.string.erro_listar, pesquisa) + ": " + e.getMessage();
			UIUtils.createAlertDialog(pesquisaValidadeAtividadeUI,
					TipoAlerta.ERRO, str, null, null, null).show();
		}
		return new ArrayList<PesquisaValidade>();
	}

	/**
	 * Price surveys for the same route, with the price-survey screen title as the error label.
	 */
	public List<PesquisaPreco> getPesquisasPreco(Roteiro r) {
		try {
			return new PesquisaPrecoDAO(db).listar(r);
		} catch (DAOException e) {
			Main.handleException(e);

			String pesquisa = pesquisaValidadeAtividadeUI
					.getString(R.string.title_atividade_pesquisas_preco_ui);
			String str = pesquisaValidadeAtividadeUI.getString(
					R.string.erro_listar, pesquisa) + ": " + e.getMessage();
			UIUtils.createAlertDialog(pesquisaValidadeAtividadeUI,
					TipoAlerta.ERRO, str, null, null, null).show();
		}
		return new ArrayList<PesquisaPreco>();
	}

	/**
	 * Finds the activity matching the product, routine and date within the type-5 activities
	 * listed by getListaAtividade. It returns null after the alert on failure.
	 */
	public Atividade pesquisarAtividade(Produto produto, RoteiroRotina rr,
			Date date) {
		try {
			return new AtividadeDAO(db).pesquisar(produto, new TipoAtividade(
					Integer.valueOf(5)), rr, date);
		} catch (DAOException e) {
			Main.handleException(e);

			String ruptura = pesquisaValidadeAtividadeUI
					.getString(R.string.str_ruptura);
			String str = pesquisaValidadeAtividadeUI.getString(
					R.string.erro_listar, ruptura) + ": " + e.getMessage();
			UIUtils.createAlertDialog(pesquisaValidadeAtividadeUI,
					TipoAlerta.ERRO, str, null, null, null).show();
		}
		return null;
	}
}
