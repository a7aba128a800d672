/*
 * Expands the stored activities of visit routes into per-product or per-family child activities,
 * saves them, and marks a parent activity, and possibly its routine, as executed once its children
 * meet the completion rules. Control flows from criarAtividadesRoteirosDeHohe, which lists the
 * routes returned for the current date, through criarAtividades(Roteiro), which lists each route's
 * routines, into criarAtividades(RoteiroRotina), where the work is done. Every write opens its own
 * transaction on the shared database with TransactionListener. Children get negative ids from
 * novoIdLocal, whose counter is static and so shared by every instance.
 */
package br.com.cylavo.promoter.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.dao.AtividadeDAO;
import br.com.cylavo.promoter.dao.FamiliaDAO;
import br.com.cylavo.promoter.dao.ModeloPesquisaPrecoFamiliaDAO;
import br.com.cylavo.promoter.dao.ModeloPesquisaPrecoProdutoDAO;
import br.com.cylavo.promoter.dao.ProdutoDAO;
import br.com.cylavo.promoter.dao.RoteiroDAO;
import br.com.cylavo.promoter.dao.RoteiroRotinaDAO;
import br.com.cylavo.promoter.dao.TipoAtividadeDAO;
import br.com.cylavo.promoter.db.TransactionListener;
import br.com.cylavo.promoter.enuns.StatusEnvio;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.ModeloPesquisaPreco;
import br.com.cylavo.promoter.model.ModeloPesquisaPrecoFamilia;
import br.com.cylavo.promoter.model.ModeloPesquisaPrecoProduto;
import br.com.cylavo.promoter.model.ModeloPesquisaValidade;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.model.RoteiroRotina;
import br.com.cylavo.promoter.model.TipoAtividade;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds the database handle given by the caller and the application context from Main, used only
 * for PromoterLog messages.
 */
public class CriaAtividadesRoteiro {

	private final SQLiteDatabase db;
	private final Context context;

	/**
	 * Last local id handed out; it starts at 0 and only decreases, so all issued ids are negative
	 * and unique within the process.
	 */
	private static long ultimoIdLocal = 0L;

	/**
	 * Takes the negated current time in milliseconds, but if that is not strictly below the last
	 * id (two calls in the same millisecond, or a clock set back) it uses last minus one instead.
	 * Example: two calls at time 1000 give -1000, then -1000 >= -1000, so -1001. Being
	 * synchronized on the class keeps concurrent callers from receiving the same value.
	 */
	private static synchronized long novoIdLocal() {
		long id = -new Date().getTime();
		if (id >= ultimoIdLocal) {
			id = ultimoIdLocal - 1;
		}
		ultimoIdLocal = id;
		return id;
	}

	public CriaAtividadesRoteiro(SQLiteDatabase db) {
		this.db = db;
		this.context = Main.getAppContext();
	}

	public void criarAtividadesRoteirosDeHohe() throws DAOException {
		RoteiroDAO roteiroDAO = new RoteiroDAO(db);

		List<Roteiro> roteiros = roteiroDAO.listar(new Date(), true);

		// Routes are processed one after another; a DAOException stops the loop, but earlier saves
		// are already committed because each runs in its own transaction.
		for (Roteiro roteiro : roteiros) {
			criarAtividades(roteiro);
		}
	}

	/**
	 * Logs the route, then expands every routine it lists; the lists returned per routine are
	 * discarded here.
	 */
	public void criarAtividades(Roteiro roteiro) throws DAOException {

		String message = String.format("Criando atividades do roteiro %d - %s - %s", roteiro.getId(), roteiro.getDataVisita().toString(), roteiro.getCliente().getColCpfCnpjComRazaoSocial());
		PromoterLog.log(context, getClass().getName(), message, false);

		List<RoteiroRotina> roteiroRotinas = new RoteiroRotinaDAO(db).listar(roteiro, true);
		for (RoteiroRotina roteiroRotina : roteiroRotinas) {
			criarAtividades(roteiroRotina);
		}
	}

	/**
	 * Returns the children created or found for expanded parents plus every other activity as is;
	 * an expanded parent itself is never added. The routine's activity list is also searched below
	 * for existing children, so reruns reuse them instead of saving duplicates.
	 */
	public List<Atividade> criarAtividades(RoteiroRotina roteiroRotina) throws DAOException {
		String message = String.format("Criando atividades do roteiroRotina %d - %s", roteiroRotina.getId(), roteiroRotina.getRotina().getDescricao());
		PromoterLog.log(context, getClass().getName(), message, false);

		AtividadeDAO atividadeDAO = new AtividadeDAO(db);

		List<Atividade> atividades = atividadeDAO.listar(roteiroRotina, true, "descricao_atividade");
		List<Atividade> resultado = new ArrayList<>();

		for (Atividade atividade : atividades) {
			// Price-research parents: a price model present, type id 4 or 12, and not flagged as
			// aparelho.
			if (atividade.getModeloPesquisaPreco() != null && (atividade.getTipoAtividade().getId().equals(Integer.valueOf(4)) || atividade.getTipoAtividade().getId().equals(Integer.valueOf(12))) && atividade.getAparelho() == false) {

				ModeloPesquisaPreco modelo = atividade.getModeloPesquisaPreco();

				String message2 = String.format("Criando atividades do modelo de pesquisa de preço %d - %s", modelo.getId(), modelo.getDescricao());
				PromoterLog.log(context, getClass().getName(), message2, false);

				List<Produto> produtos = modelo.getProdutos();
				boolean produtosVazios = produtos.isEmpty();

				// When the model lists products and uses history, the list is replaced by the
				// products this client bought; if none remain, the parent is marked executed and
				// saved at once. produtosVazios still describes the model's own list, so the
				// product branch below runs with the filtered, possibly empty, list.
				if (!produtosVazios && modelo.getUsarHistorico()) {
					produtos = new ProdutoDAO(db).listarComHistoricoDeCompras(modelo, roteiroRotina.getRoteiro().getCliente());
					if (produtos.isEmpty()) {
						atividade.setExecutado(Boolean.valueOf(true));
						db.beginTransactionWithListener(TransactionListener.getInstance());
						new AtividadeDAO(db).salvar(atividade);
						db.setTransactionSuccessful();
						db.endTransaction();
					}
				}

				List<Familia> familias = modelo.getFamilias();
				boolean familiaVazia = familias.isEmpty();

				// Same history filtering for families, and the same immediate save of the parent
				// when the client has no purchase history for any of them.
				if (!familiaVazia) {
					if (modelo.getUsarHistorico()) {
						familias = new FamiliaDAO(db).listarComHistoricoDeCompras(modelo, roteiroRotina.getRoteiro().getCliente());

						if (familias.isEmpty()) {
							atividade.setExecutado(Boolean.valueOf(true));
							db.beginTransactionWithListener(TransactionListener.getInstance());
							atividadeDAO = new AtividadeDAO(db);
							atividadeDAO.salvar(atividade);
							db.setTransactionSuccessful();
							db.endTransaction();
						}
					}
				}

				// Families loaded by id in this parent's product loop, so each family is queried
				// once; lookup with indexOf depends on Familia.equals.
				List familiasCriadas = new ArrayList();
				List<Atividade> filhas = new ArrayList<>();

				// Children are made only under a parent with a positive id, so locally created
				// activities, whose ids are negative, are never expanded. The product list takes
				// precedence; families are used only when the model's product list is empty.
				if ((!produtosVazios) && (atividade.getId().longValue() > 0)) {
					for (Produto produto : produtos) {
				        // A null description means the product carries only a family id, so the
				        // full family is loaded, or taken from the cache, and set on the product.
				        if (produto.getFamilia().getDescricao() == null) {
				            Familia familia = null;
				            int pos = familiasCriadas.indexOf(produto.getFamilia());
				            if (pos != -1) {
				                familia = (Familia) familiasCriadas.get(pos);
				                produto.setFamilia(familia);
				            } else {
				                FamiliaDAO familiaDAO = new FamiliaDAO(db);
				                familia = familiaDAO.pesquisar(produto.getFamilia().getId(), Familia.COLUNAS, true);
				                produto.setFamilia(familia);
				                familiasCriadas.add(familia);
				            }
				        }

						Atividade novaAtividade = null;

						// An existing child is an activity of this routine with the same product
						// and the same type id as the parent; the first match wins and is given
						// the current product object, which carries the loaded family.
						for (Atividade atividadeProduto : atividades) {
							if (produto.equals(atividadeProduto.getProduto()) && atividadeProduto.getTipoAtividade().getId().equals(atividade.getTipoAtividade().getId())) {

								novaAtividade = atividadeProduto;
								novaAtividade.setProduto(produto);

								String message4 = String.format("Atividade ja criada para o produto %d - %s", produto.getId(), produto.getDescricao());
								PromoterLog.log(context, getClass().getName(), message4, false);
								break;
							}
						}

						if (novaAtividade == null) {
							String message3 = String.format("Criando atividade do produto %d - %s", produto.getId(), produto.getDescricao());
							PromoterLog.log(context, getClass().getName(), message3, false);

							novaAtividade = criarNovaAtividadePorFamiliaOuProduto(atividade, produto, null);
							db.beginTransactionWithListener(TransactionListener.getInstance());
							atividadeDAO = new AtividadeDAO(db);
							atividadeDAO.salvar(novaAtividade);
							db.setTransactionSuccessful();
							db.endTransaction();
						}

						// Both lists skip activities already present (by Atividade.equals), so a
						// product listed twice yields one entry.
						if (!resultado.contains(novaAtividade)) {
							resultado.add(novaAtividade);
						}
						if (!filhas.contains(novaAtividade)) {
							filhas.add(novaAtividade);
						}
					}
				} else if ((!familiaVazia) && (atividade.getId().longValue() > 0)) {
					for (Familia familia : familias) {

						Atividade novaAtividade = null;
						// Existing family children are looked up in the database across the whole
						// route; a match must also share the parent's price model and routine.
						// There is no break, so the last match found is kept.
						List<Atividade> atividadesPorFamilia = new AtividadeDAO(db).listar(atividade.getRoteiroRotina().getRoteiro(), atividade.getTipoAtividade(), null, familia, true);

						for (Atividade a : atividadesPorFamilia) {
							if (a.getModeloPesquisaPreco() != null && a.getModeloPesquisaPreco().equals(atividade.getModeloPesquisaPreco())) {
								if (a.getRoteiroRotina().equals(atividade.getRoteiroRotina())) {

									String message5 = String.format("Atividade ja criada para a familia %d - %s", familia.getId(), familia.getDescricao());
									PromoterLog.log(context, getClass().getName(), message5, false);

									novaAtividade = a;
								}
							}
						}

						if (novaAtividade == null) {
							String message5 = String.format("Criando atividade da familia %d - %s", familia.getId(), familia.getDescricao());
							PromoterLog.log(context, getClass().getName(), message5, false);

							novaAtividade = criarNovaAtividadePorFamiliaOuProduto(atividade, null, familia);

							db.beginTransactionWithListener(TransactionListener.getInstance());
							atividadeDAO = new AtividadeDAO(db);
							atividadeDAO.salvar(novaAtividade);
							db.setTransactionSuccessful();
							db.endTransaction();
						}

						if (!resultado.contains(novaAtividade)) {
							resultado.add(novaAtividade);
						}
						if (!filhas.contains(novaAtividade)) {
							filhas.add(novaAtividade);
						}
					}
				}

				// Completion: concluida ends true only if there is at least one child and all are
				// executed. minimo is capped at the number of children. Example: minimum 5, three
				// children, two executed gives minimo 3 and 2 < 3, so the count rule fails; the
				// parent is still marked if its type is not mandatory, since one child ran. With
				// no children, nothing here marks it.
				boolean concluida = false;
				if (!filhas.isEmpty()) {
					concluida = true;
				}

				int minimo = atividade.getModeloPesquisaPreco().getQuantidadeMinimaExecucao();
				if (minimo > filhas.size()) {
					minimo = filhas.size();
				}

				boolean executouAlgum = false;
				int executadas = 0;
				for (Atividade a : filhas) {
					if (!a.getExecutado()) {
						concluida = false;
					} else {
						executadas++;
					}

					if (!executouAlgum) {
						executouAlgum = a.getExecutado();
					}
				}

				if ((concluida) || ((executouAlgum) && (!atividade.getTipoAtividade().getObrigatorio())) || ((minimo > 0) && (minimo <= executadas))) {

					atividade.setExecutado(Boolean.valueOf(true));

					// Saving the parent and updating the routine share one transaction so they
					// commit together; the routine is marked only when no mandatory activity of it
					// remains unexecuted and it is not already executed.
					db.beginTransactionWithListener(TransactionListener.getInstance());

					atividadeDAO = new AtividadeDAO(db);
					atividadeDAO.salvar(atividade);

					// Aqui eu atualizo os dados da tabela RoteiroRotina
					if (!atividadeDAO.existeAtividadeObrigatoriaNaoExecutada(roteiroRotina) && !roteiroRotina.getExecutado()) {
						roteiroRotina.setExecutado(Boolean.valueOf(true));
						new RoteiroRotinaDAO(db).salvar(roteiroRotina);
					}
					db.setTransactionSuccessful();
					db.endTransaction();

					String message6 = String.format("Atividade principal marcada como concluida %d - %s", atividade.getId(), atividade.getDescricao());
					PromoterLog.log(context, getClass().getName(), message6, false);
				}
			} else if (atividade.getModeloPesquisaValidade() != null && atividade.getTipoAtividade().getId().equals(5) && atividade.getAparelho() == false) {

				ModeloPesquisaValidade modelo = atividade.getModeloPesquisaValidade();

				String message2 = String.format("Criando atividades do modelo de pesquisa de validade %d - %s", modelo.getId(), modelo.getDescricao());
				PromoterLog.log(context, getClass().getName(), message2, false);

				Set<Produto> ProdutosPesquisa = new HashSet<>(modelo.getProdutos());
				boolean vazio = ProdutosPesquisa.isEmpty();
				boolean Famvazia = modelo.getFamilias().isEmpty();

				// With history, the model's products are replaced only when the client's history
				// returns some, otherwise the model's own list stays; family products are added
				// filtered by history. Without history, every product of the model's families is
				// added.
				if (modelo.getUsarHistorico()) {
					if (!vazio) {
						List<Produto> ListaProd = new ProdutoDAO(db).listarComHistoricoDeCompras(modelo, atividade.getRoteiroRotina().getRoteiro().getCliente());
						if (ListaProd != null && ListaProd.size() > 0)
							ProdutosPesquisa = new HashSet<>(ListaProd);
					}
					if (!Famvazia)
						ProdutosPesquisa.addAll(new ProdutoDAO(db).getListaProdutoPorFamiliaComHistorico(modelo.getFamilias(), atividade.getRoteiroRotina().getRoteiro().getCliente()));
				} else {
					if (!Famvazia)
						ProdutosPesquisa.addAll(new ProdutoDAO(db).getListaProdutoPorFamiliaSemHistorico(modelo.getFamilias()));
				}

				// se não há produto para pesquisar, a atividade é marcada como executada
				if (ProdutosPesquisa.isEmpty()) {
					atividade.setExecutado(Boolean.valueOf(true));
					db.beginTransactionWithListener(TransactionListener.getInstance());
					atividadeDAO = new AtividadeDAO(db);
					atividadeDAO.salvar(atividade);
					db.setTransactionSuccessful();
					db.endTransaction();
				}

				List<Atividade> filhas = new ArrayList<>();
				// Same positive-id rule as the price branch. The set's iteration order is not
				// fixed, so the order of creation and of the returned list can vary.
				if ((!ProdutosPesquisa.isEmpty()) && (atividade.getId().longValue() > 0)) {
					for (Produto produto : ProdutosPesquisa) {

						Atividade novaAtividade = null;

						// Existing validity children match by product and type id as in the price
						// branch, but keep their stored product object.
						for (Atividade atividadePesquisaValidade : atividades) {
							if (produto.equals(atividadePesquisaValidade.getProduto()) && atividadePesquisaValidade.getTipoAtividade().getId().equals(atividade.getTipoAtividade().getId())) {

								novaAtividade = atividadePesquisaValidade;

								String message4 = String.format("Atividade ja criada para o produto %d - %s", produto.getId(), produto.getDescricao());
								PromoterLog.log(context, getClass().getName(), message4, false);
								break;
							}
						}

						if (novaAtividade == null) {
							String message3 = String.format("Criando atividade do produto %d - %s", produto.getId(), produto.getDescricao());
							PromoterLog.log(context, getClass().getName(), message3, false);

							novaAtividade = criarNovaAtividadePesquisaValidadePorProduto(atividade, produto);
							db.beginTransactionWithListener(TransactionListener.getInstance());
							atividadeDAO = new AtividadeDAO(db);
							atividadeDAO.salvar(novaAtividade);
							db.setTransactionSuccessful();
							db.endTransaction();
						}

						if (!resultado.contains(novaAtividade)) {
							resultado.add(novaAtividade);
						}
						if (!filhas.contains(novaAtividade)) {
							filhas.add(novaAtividade);
						}
					}
				}

				// Same completion rules as the price branch, using the validity model's minimum.
				boolean concluida = false;
				if (!filhas.isEmpty()) {
					concluida = true;
				}

				int minimo = atividade.getModeloPesquisaValidade().getQuantidadeMinimaExecucao();
				if (minimo > filhas.size()) {
					minimo = filhas.size();
				}

				boolean executouAlgum = false;
				int executadas = 0;
				for (Atividade a : filhas) {
					if (!a.getExecutado()) {
						concluida = false;
					} else {
						executadas++;
					}

					if (!executouAlgum) {
						executouAlgum = a.getExecutado();
					}
				}

				if ((concluida) || ((executouAlgum) && (!atividade.getTipoAtividade().getObrigatorio())) || ((minimo > 0) && (minimo <= executadas))) {

					atividade.setExecutado(Boolean.valueOf(true));

					db.beginTransactionWithListener(TransactionListener.getInstance());

					atividadeDAO = new AtividadeDAO(db);
					atividadeDAO.salvar(atividade);

					// Aqui eu atualizo os dados da tabela RoteiroRotina
					if (!atividadeDAO.existeAtividadeObrigatoriaNaoExecutada(roteiroRotina) && !roteiroRotina.getExecutado()) {
						roteiroRotina.setExecutado(Boolean.valueOf(true));
						new RoteiroRotinaDAO(db).salvar(roteiroRotina);
					}
					db.setTransactionSuccessful();
					db.endTransaction();

					String message6 = String.format("Atividade principal marcada como concluida %d - %s", atividade.getId(), atividade.getDescricao());
					PromoterLog.log(context, getClass().getName(), message6, false);
				}
			} else {
				// Activities that are not expanded are returned once; contains also keeps a stored
				// child from appearing twice when its parent's loop already added it.
				if (!resultado.contains(atividade)) {
					resultado.add(atividade);
				}
			}
		}

		String message7 = String.format("Concluido atividades do roteiroRotina %d - %s", roteiroRotina.getId(), roteiroRotina.getRotina().getDescricao());
		PromoterLog.log(context, getClass().getName(), message7, false);

		return resultado;
	}

	/**
	 * Builds an unsaved child, which the caller saves. Product or family sets the description, the
	 * link and, when the model has a matching entry, its competitor brands; were both given, the
	 * family values would overwrite the product's. Type and price model are copied from the
	 * parent, and the child starts unexecuted and NAO_ENVIADO.
	 */
	public Atividade criarNovaAtividadePorFamiliaOuProduto(Atividade atividade, Produto produto, Familia familia) throws DAOException {

		// id negativo identifica atividade criada localmente
		Atividade novaAtividade = new Atividade(Long.valueOf(novoIdLocal()));
		ModeloPesquisaPreco modelo = atividade.getModeloPesquisaPreco();
		novaAtividade.setTipoAtividade(atividade.getTipoAtividade());

		if (produto != null) {
			novaAtividade.setDescricaoAtividade(produto.getDescricao());
			novaAtividade.setProduto(produto);
			ModeloPesquisaPrecoProduto modeloPesquisaPreco = new ModeloPesquisaPrecoProdutoDAO(db).listarPorModeloEProduto(modelo, produto, true);
			if (modeloPesquisaPreco != null) {
				novaAtividade.setMarcasConcorrentes(modeloPesquisaPreco.getMarcasConcorrentes());
			}
		}
		if (familia != null) {
			novaAtividade.setDescricaoAtividade(familia.getDescricao());
			novaAtividade.setFamilia(familia);
			ModeloPesquisaPrecoFamilia modeloFamilia = new ModeloPesquisaPrecoFamiliaDAO(db).listarPorModeloEFamilia(modelo, familia, true);
			if (modeloFamilia != null) {
				novaAtividade.setMarcasConcorrentes(modeloFamilia.getMarcasConcorrentes());
			}
		}

		novaAtividade.setRoteiroRotina(atividade.getRoteiroRotina());
		novaAtividade.setModeloPesquisaPreco(modelo);
		novaAtividade.setEstoque(Boolean.valueOf(true));
		novaAtividade.setExecutado(Boolean.valueOf(false));
		novaAtividade.setExecucao(Boolean.valueOf(false));
		novaAtividade.setStatusEnvio(StatusEnvio.NAO_ENVIADO);

		return novaAtividade;
	}

	/**
	 * Builds an unsaved validity child for one product; its type is loaded by id 5 instead of
	 * copied, matching the id the validity branch requires of parents, and no competitor brands
	 * are set.
	 */
	public Atividade criarNovaAtividadePesquisaValidadePorProduto(Atividade atividade, Produto produto) throws DAOException {
		Atividade novaAtividade = new Atividade(Long.valueOf(novoIdLocal()));

		TipoAtividadeDAO tipoAtividadeDAO = new TipoAtividadeDAO(db);

		novaAtividade.setTipoAtividade(tipoAtividadeDAO.pesquisar(5, TipoAtividade.COLUNAS, false));

		novaAtividade.setDescricaoAtividade(produto.getDescricao());
		novaAtividade.setProduto(produto);
		novaAtividade.setRoteiroRotina(atividade.getRoteiroRotina());
		novaAtividade.setModeloPesquisaValidade(atividade.getModeloPesquisaValidade());
		novaAtividade.setEstoque(Boolean.valueOf(true));
		novaAtividade.setExecutado(Boolean.valueOf(false));
		novaAtividade.setExecucao(Boolean.valueOf(false));
		novaAtividade.setStatusEnvio(StatusEnvio.NAO_ENVIADO);

		return novaAtividade;
	}
}
