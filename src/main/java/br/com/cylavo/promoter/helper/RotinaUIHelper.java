/*
 * Connects the routine screens to the DAOs. Most public methods open a DAO on the inherited db and
 * run one query or write. On failure they log through Main.handleException and usually show an
 * error dialog on the activity, returning null, false or an empty list instead of throwing. Writes
 * run between beginTransactionWithListener and setTransactionSuccessful, with endTransaction in a
 * finally block guarded by inTransaction, so an exception before setTransactionSuccessful rolls
 * the write back. validar checks a routine list of the kind getListaRotina returns, and
 * salvarRoteiroFinalizado closes the route; several methods read preference flags and some store
 * ULTIMA_ATIVIDADE as a "yyyy-MM-dd HH:mm:ss" timestamp.
 */
package br.com.cylavo.promoter.helper;

import android.annotation.SuppressLint;
import android.app.Activity;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.Promoter;
import br.com.cylavo.promoter.dao.AtividadeDAO;
import br.com.cylavo.promoter.dao.ChecklistDAO;
import br.com.cylavo.promoter.dao.ExecucaoModeloChecklistAtividadeDAO;
import br.com.cylavo.promoter.dao.FotoDAO;
import br.com.cylavo.promoter.dao.HistoricoClienteDAO;
import br.com.cylavo.promoter.dao.ModeloChecklistPerguntaDAO;
import br.com.cylavo.promoter.dao.MotivoRupturaDAO;
import br.com.cylavo.promoter.dao.NotificacaoDAO;
import br.com.cylavo.promoter.dao.PesquisaDAO;
import br.com.cylavo.promoter.dao.PesquisaValidadeDAO;
import br.com.cylavo.promoter.dao.RastreamentoDAO;
import br.com.cylavo.promoter.dao.RegistroPontoRastreamentoDAO;
import br.com.cylavo.promoter.dao.ResumoTrocaDAO;
import br.com.cylavo.promoter.dao.RoteiroDAO;
import br.com.cylavo.promoter.dao.RoteiroRotinaDAO;
import br.com.cylavo.promoter.dao.RotinaDAO;
import br.com.cylavo.promoter.dao.SenhaFotoDAO;
import br.com.cylavo.promoter.db.TransactionListener;
import br.com.cylavo.promoter.enuns.StatusPesquisa;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Checklist;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.ExecucaoModeloChecklistAtividade;
import br.com.cylavo.promoter.model.Foto;
import br.com.cylavo.promoter.model.ModeloChecklist;
import br.com.cylavo.promoter.model.ModeloChecklistPergunta;
import br.com.cylavo.promoter.model.MotivoRuptura;
import br.com.cylavo.promoter.model.Notificacao;
import br.com.cylavo.promoter.model.Pesquisa;
import br.com.cylavo.promoter.model.PesquisaValidade;
import br.com.cylavo.promoter.model.Rastreamento;
import br.com.cylavo.promoter.model.RegistroPontoRastreamento;
import br.com.cylavo.promoter.model.ResumoTroca;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.model.RoteiroRotina;
import br.com.cylavo.promoter.model.Rotina;
import br.com.cylavo.promoter.model.TagFoto;
import br.com.cylavo.promoter.model.TipoNotificacao;
import br.com.cylavo.promoter.utils.CriaAtividadesRoteiro;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/*
 * Helper de UI: desacopla a interface com o usuário da camada de negócios.
 */
public class RotinaUIHelper extends BaseUIHelper {
	/**
	 * Used for resource strings, error dialogs and preference reads and writes throughout the
	 * class.
	 */
	private final Activity activity;

	/**
	 * Construtor da classe
	 * @param activity activity atual
	 */
	public RotinaUIHelper(Activity activity, Pesquisa pesquisa) {
		// BaseUIHelper receives the activity; this class keeps its own reference for dialogs and
		// strings.
		super(activity);
		this.activity = activity;
	}

	/**
	 * Retorna lista de rotinas de um roteiro
	 * @param roteiro o roteiro
	 * @return lista de rotinas de um roteiro
	 */
	public List<RoteiroRotina> getListaRotina(Roteiro roteiro) {
		// Stays null if listar throws; if a later step fails, the list built so far is returned,
		// possibly partly filtered.
		List<RoteiroRotina> rotinas = null;

		try {
			RoteiroRotinaDAO roteiroRotinaDAO = new RoteiroRotinaDAO(db);
			rotinas = roteiroRotinaDAO.listar(roteiro, true);
			// When Promoter.UND equals either of the two fixed values, routines are ordered
			// alphabetically by description; otherwise they are ordered by sequence.
			Collections.sort(rotinas, new Comparator<RoteiroRotina>() {
				public int compare(RoteiroRotina roteiroRotina, RoteiroRotina roteiroRotina2) {
					if (Promoter.UND.equals("gmpromorh") || Promoter.UND.equals("simoesedantas"))
						return roteiroRotina.getRotina().getDescricao().compareTo(roteiroRotina2.getRotina().getDescricao());
					else
						return roteiroRotina.getRotina().getSequencia().compareTo(roteiroRotina2.getRotina().getSequencia());
				}
			});

			AtividadeDAO atividadeDAO = new AtividadeDAO(db);
			// Only routines that have an activity with a minimum execution count are filtered. An
			// activity is dropped when isAtividadeExtraObrigatoria returns 2 and it has zero
			// executions for the client as of now. A routine left with no activities is removed.
			// Example: two activities, both returning 2 and both with zero executions, remove the
			// routine. Iterator.remove allows removal while iterating.
			for (Iterator<RoteiroRotina> iterator = rotinas.iterator(); iterator.hasNext(); ) {
				RoteiroRotina rotina = iterator.next();
				if (atividadeDAO.existeAtividadeComQuantidadeMinimaDeExecucao(rotina)) {
					List<Atividade> atividades = atividadeDAO.listarOriginalDoRoteiro(rotina, true);
					for (Iterator<Atividade> i = atividades.iterator(); i.hasNext(); ) {
						Atividade atividade = i.next();
						int obrigatoria = atividadeDAO.isAtividadeExtraObrigatoria(rotina.getRoteiro().getCliente(), rotina.getRoteiro().getDataVisita(), atividade);
						if (obrigatoria==2) {
							int quantidade = atividadeDAO.contarQuantidadeDeExecucoes(rotina.getRoteiro().getCliente(), new Date(), atividade, true, false);
							if (quantidade==0)
								i.remove();
						}
					}
					if (atividades.size() == 0) {
						iterator.remove();
					}
				}
			}
		}
		catch (Exception e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(activity, TipoAlerta.ERRO, activity.getString(R.string.erro_listar, activity.getString(R.string.rotina)) + ": " + e.getMessage(), null, null, null).show();
		}
		return rotinas;
	}

	/**
	 * Same error handling as the route overload, but ordering is always by sequence, whatever
	 * Promoter.UND holds.
	 */
	public List<RoteiroRotina> getListaRotina(Pesquisa pesquisa) {
		List<RoteiroRotina> rotinas = null;

		try {
			RoteiroRotinaDAO roteiroRotinaDAO = new RoteiroRotinaDAO(db);
			rotinas = roteiroRotinaDAO.listar(pesquisa, true);
			Collections.sort(rotinas, new Comparator<RoteiroRotina>() {
				public int compare(RoteiroRotina roteiroRotina, RoteiroRotina roteiroRotina2) {
					return roteiroRotina.getRotina().getSequencia().compareTo(roteiroRotina2.getRotina().getSequencia());
				}
			});
		}
		catch (Exception e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(activity, TipoAlerta.ERRO, activity.getString(R.string.erro_listar, activity.getString(R.string.rotina)) + ": " + e.getMessage(), null, null, null).show();
		}
		return rotinas;
	}

	/**
	 * Only DAOException is caught here; after the dialog the caller receives null, so callers must
	 * check for it.
	 */
	public List<PesquisaValidade> getListaPesquisaValidade(Date validadeDe, Date validadeAte, Cliente cliente) {
		try {
			return new PesquisaValidadeDAO(db).listar(validadeDe, validadeAte, cliente, true, true);
		}
		catch (DAOException e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(activity, TipoAlerta.ERRO, activity.getString(R.string.erro_listar, activity.getString(R.string.str_pesquisa_validade)) + ": " + e.getMessage(), null, null, null).show();
			return null;
		}
	}

	/**
	 * Items whose realizado falls on today are dropped from the result. Every listed item, dropped
	 * or not, gets alterarDataAlertaParaHoje for its product and client id. Example: realizado
	 * today at 08:30 has the same Utils.getInicio value as now, so it is removed.
	 */
	public List<PesquisaValidade> getListaPesquisaValidadeNaoVerificada(Date validadeDe, Date validadeAte, Cliente cliente) {
		List<PesquisaValidade> pesquisasValidade = null;
		try {
			PesquisaValidadeDAO pesquisaValidadeDAO = new PesquisaValidadeDAO(db);
			pesquisasValidade = pesquisaValidadeDAO.listarNaoVerificada(validadeDe, validadeAte, cliente, true, true);

			// The transaction starts after the listing, so only the alert-date updates are inside
			// it.
			db.beginTransactionWithListener(TransactionListener.getInstance());
			for (Iterator<PesquisaValidade> iterator = pesquisasValidade.iterator(); iterator.hasNext(); ) {
				PesquisaValidade pesquisaValidade = iterator.next();
				Date dataAtual = Utils.getInicio(pesquisaValidade.getRealizado());
				if (dataAtual.equals(Utils.getInicio(new Date()))) {
					iterator.remove();
				}

				pesquisaValidadeDAO.alterarDataAlertaParaHoje(pesquisaValidade.getProduto().getId(), pesquisaValidade.getCliente().getId());
			}
			db.setTransactionSuccessful();

		}
		catch (DAOException e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(activity, TipoAlerta.ERRO, activity.getString(R.string.erro_listar, activity.getString(R.string.str_pesquisa_validade)) + ": " + e.getMessage(), null, null, null).show();
			// Returning here still runs the finally block, which ends the transaction without
			// success and discards the alert-date updates.
			return null;
		}
		finally {
			if (db.inTransaction()) {
				db.endTransaction();
			}
		}
		return pesquisasValidade;
	}

	/**
	 * Errors are reported only by dialog; being void, this gives the caller no way to tell whether
	 * the save committed.
	 */
	public void salvar(PesquisaValidade pesquisaValidade) {
		try {
			db.beginTransactionWithListener(TransactionListener.getInstance());
			new PesquisaValidadeDAO(db).salvar(pesquisaValidade);
			db.setTransactionSuccessful();

		}
		catch (Exception e) {
			Main.handleException(new PromoterException(activity.getString(R.string.erro_salvar, activity.getString(R.string.str_pesquisa_validade)), e));
			UIUtils.createAlertDialog(activity, TipoAlerta.ERRO, activity.getString(R.string.erro_salvar, activity.getString(R.string.str_pesquisa_validade)) + ": " + e.getMessage(), null, null, null).show();
		}
		finally {
			if (db.inTransaction()) {
				db.endTransaction();
			}
		}
	}

	@SuppressLint("NewApi")
	public void salvarRoteiroFinalizado(Roteiro roteiro) {
		try {
			List<PesquisaValidade> pesquisasValidadesNaoVerificadas = new ArrayList<PesquisaValidade>();
			// Unless FREQUENCIA_ALERTA_VENCIMENTO is "porVisita", looks up unverified validity
			// checks from now to now plus DIAS_ALERTA_VENCIMENTO days. Example: 3 gives a
			// three-day window. That call commits its own alert-date transaction before this
			// method opens one.
			if (!"porVisita".equals(Utils.getPreferencia(String.class, activity, "FREQUENCIA_ALERTA_VENCIMENTO"))) {
				Calendar calNow = Calendar.getInstance();
				Calendar calFinal = Calendar.getInstance();
				calFinal.add(Calendar.DAY_OF_MONTH, Utils.getPreferencia(Integer.class, activity, "DIAS_ALERTA_VENCIMENTO"));
				pesquisasValidadesNaoVerificadas = getListaPesquisaValidadeNaoVerificada(calNow.getTime(), calFinal.getTime(), roteiro.getCliente());
			}

			db.beginTransactionWithListener(TransactionListener.getInstance());
			RoteiroDAO roteiroDAO = new RoteiroDAO(db);
			// The route is reloaded by id, so only the four fields set below are written; other
			// edits on the passed roteiro are not saved.
			Roteiro roteiroDb = roteiroDAO.pesquisar(roteiro.getId(), Roteiro.COLUNAS, false);
			roteiroDb.setExecutado(true);
			roteiroDb.setStatus(Roteiro.StatusRoteiro.FINALIZADO_PROMOTOR);
			roteiroDb.setHoraFinalExecucao(new Date());
			// realizado is set to the exact same instant as the end-of-execution time.
			roteiroDb.setRealizado(roteiroDb.getHoraFinalExecucao());
			roteiroDAO.salvar(roteiroDb);
			
			new SenhaFotoDAO(db).marcarTodasParaNaoVisualizada();
			
			// Records the closing of the route through the exception handler as a log entry;
			// nothing is thrown.
			Main.handleException(new PromoterException("Roteiro finalizado " + roteiro.getId() + " pelo RotinaUIHelper.salvarRoteiroFinalizado()"));

			// ULTIMA_ATIVIDADE is updated only when both point-registration preferences are true.
			// The preference is stored outside the database transaction.
			if (Utils.getPreferencia(Boolean.class, activity, "USAR_REGISTRO_PONTO") && Utils.getPreferencia(Boolean.class, activity, "USAR_HORARIO_ULTIMA_ATIVIDADE_COMO_PONTO")) {
				Utils.putPreferencia(String.class, activity, "ULTIMA_ATIVIDADE", Utils.formatarDate(roteiroDb.getHoraFinalExecucao(), "yyyy-MM-dd HH:mm:ss"));
			}
			db.setTransactionSuccessful();
			roteiroDb.getRastreamentoFechamento();
		}
		catch (Exception e) {
			Main.handleException(new PromoterException(activity.getString(R.string.erro_salvar_id, activity.getString(R.string.roteiro), String.valueOf(roteiro.getId())) + ": " + roteiro.getId(), e));
			UIUtils.createAlertDialog(activity, TipoAlerta.ERRO, activity.getString(R.string.erro_salvar_id, activity.getString(R.string.roteiro), String.valueOf(roteiro.getId())) + ": " + e.getMessage(), null, null, null).show();
		}
		finally {
			if (db.inTransaction()) {
				db.endTransaction();
			}
		}
	}

	/**
	 * Status and sincronizado are set on the caller's object before saving, so they stay changed
	 * in memory even if the save rolls back.
	 */
	public boolean salvarPesquisa(Pesquisa pesquisa) {
		try {
			db.beginTransactionWithListener(TransactionListener.getInstance());
			pesquisa.setStatus(StatusPesquisa.FINALIZADA);
			pesquisa.setSincronizado(false);
			new PesquisaDAO(db).salvar(pesquisa);
			db.setTransactionSuccessful();
		}
		catch (Exception e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(activity, TipoAlerta.ERRO, activity.getString(R.string.erro_apagar_pesquisa) + e.getMessage(), null, null, null).show();
			return false;
		}
		finally {
			if (db.inTransaction()) {
				db.endTransaction();
			}
		}
		return true;
	}

	/**
	 * @return o checklist de saída
	 */
	public Checklist getChecklistSaida(final Roteiro roteiro) throws DAOException {
		// Unlike most methods here, DAOException propagates to the caller with no dialog.
		return new ChecklistDAO(db).pesquisar(roteiro, true, false);
	}

	/**
	 * Verifica se todas as rotinas "obrigatórias" do roteiro foram executadas
	 * @param rotinas a lista de rotinas do roteiro
	 * @param roteiro o roteiro
	 * @param mostrarMsg indica se as demais atividades obrigatórias também devem ser verificadas
	 * @return {@code true} se todas as rotinas "obrigatórias" foram executadas
	 */
	public boolean validar(List<RoteiroRotina> rotinas, Roteiro roteiro, boolean mostrarMsg) {
		// Read before the try block; when true, every counted activity must be done for validation
		// to pass.
		boolean finalizar=Utils.getPreferencia(Boolean.class, activity, "FINALIZAR_ROTEIRO_COMPLETO");
		try {
			// An empty or null list validates as true with no dialog.
			if (rotinas == null || rotinas.isEmpty()){
				return true;
			}
			boolean primeiraMarcacao=Utils.isFirstTrade();
			if (!rotinas.isEmpty()) {
				RoteiroDAO roteiroDAO = new RoteiroDAO(db);
				AtividadeDAO atividadeDAO = new AtividadeDAO(db);
				HistoricoClienteDAO historicoClienteDAO = new HistoricoClienteDAO(db);
				// Collects each routine description once, separated by a blank line. The indexOf
				// check skips text already contained anywhere in the builder.
				StringBuilder descricaoRotinasObrigatoriasAbertas = new StringBuilder();
				// todasRotinasExecutadas tracks whether required routines are executed.
				// tudoExecutado tracks whether any counted activity is pending. execucao becomes
				// true once a counted activity is executed. extra marks a pending weekly-minimum
				// extra activity, which forces strict mode below.
				boolean todasRotinasExecutadas = true;
				boolean tudoExecutado = true;
				boolean execucao=false;
				boolean extra=false;
				rotinas: for (Iterator<RoteiroRotina> iterator = rotinas.iterator(); iterator.hasNext(); ) {
					RoteiroRotina rotinaRoteiro = iterator.next();
					// Creates each routine's activities before listing them, so routines not yet
					// opened are validated too.
					new CriaAtividadesRoteiro(db).criarAtividades(rotinaRoteiro);
					List<Atividade> atividades = new ArrayList<Atividade>();
					// Routines whose description starts with "ATIVIDADES EXTRAS" are read with
					// listarOriginalDoRoteiro; all others are read with listar.
					if (rotinaRoteiro.getRotina().getDescricao().startsWith("ATIVIDADES EXTRAS")) {
						atividades = atividadeDAO.listarOriginalDoRoteiro(rotinaRoteiro, false);
					}
					else {
						atividades = atividadeDAO.listar(rotinaRoteiro, false);
					}
					for (Iterator<Atividade> iterator2 = atividades.iterator(); iterator2.hasNext(); ) {
						Atividade atividade = iterator2.next();
						atividade.getRoteiroRotina().setRoteiro(roteiro);
						// atividade extra obrigatória com quantidade mínima de execuções na semana ainda não executada: passa para a próxima rotina
						if(!atividade.getExecutado() && atividade.getQuantidadeMinimaExecucaoSemana() > 0  && rotinaRoteiro.getRoteiro() != null && atividadeDAO.isAtividadeExtraObrigatoria(rotinaRoteiro.getRoteiro().getCliente(), rotinaRoteiro.getRoteiro().getDataVisita(), atividade)==0){
							tudoExecutado = false;
							extra=true;
							if (descricaoRotinasObrigatoriasAbertas.indexOf(rotinaRoteiro.getRotina().getDescricaoSemAtividadeExtra()) == -1) {

								descricaoRotinasObrigatoriasAbertas.append(rotinaRoteiro.getRotina().getDescricaoSemAtividadeExtra());
								descricaoRotinasObrigatoriasAbertas.append("\n\n");
							}
							// Leaves only the activity loop; scanning continues with the next
							// routine.
							break;
						}
						// With mostrarMsg false, only the weekly-minimum check runs. execucao then
						// stays false and todasRotinasExecutadas stays true, so the method returns
						// false only when a pending weekly-minimum extra activity was found.
						if (!mostrarMsg) {
							continue;
						}
						// A nonzero isAtividadeExtraObrigatoria result skips all later checks. The
						// routine counts as open only if it is unexecuted and the activity has no
						// weekly minimum.
						if (rotinaRoteiro.getRoteiro() != null && atividadeDAO.isAtividadeExtraObrigatoria(rotinaRoteiro.getRoteiro().getCliente(), rotinaRoteiro.getRoteiro().getDataVisita(), atividade)!=0){
							if(!rotinaRoteiro.getExecutado() && atividade.getQuantidadeMinimaExecucaoSemana() == 0){
								todasRotinasExecutadas = false;
								if (descricaoRotinasObrigatoriasAbertas.indexOf(rotinaRoteiro.getRotina().getDescricaoSemAtividadeExtra()) == -1) {
									descricaoRotinasObrigatoriasAbertas.append(rotinaRoteiro.getRotina().getDescricaoSemAtividadeExtra());
									descricaoRotinasObrigatoriasAbertas.append("\n\n");
								}
							}
							continue;
						}
						// For type id 14, the activity is skipped when an execution record exists
						// and its question is not required.
						if(atividade.getTipoAtividade().getId() == 14){
							ExecucaoModeloChecklistAtividade execucaoModeloChecklistAtividade = new ExecucaoModeloChecklistAtividadeDAO(db).pesquisar(atividade, true);
							if(execucaoModeloChecklistAtividade != null && Boolean.FALSE.equals(execucaoModeloChecklistAtividade.getPergunta().getObrigatorio()))
								continue;
						}else if(atividade.getTipoAtividade().getId() == 11){
							// For type id 11, the checklist is finished when every required
							// question has an execution record. It is skipped only when finished
							// and isFirstTrade is false.
							boolean checklistFinalizado = true;
							List<ModeloChecklistPergunta> modeloChecklistPerguntas = getListaModeloChecklistPergunta(atividade.getModeloChecklist());
							for(ModeloChecklistPergunta modeloChecklistPergunta : modeloChecklistPerguntas){
								if(modeloChecklistPergunta.getPergunta().getObrigatorio() && new ExecucaoModeloChecklistAtividadeDAO(db).pesquisar(atividade, modeloChecklistPergunta.getPergunta(), false) == null){
									checklistFinalizado = false;
								}
							}
							if(checklistFinalizado && !primeiraMarcacao)
								continue;
						}else if(Boolean.FALSE.equals(atividade.getTipoAtividade().getObrigatorio())
								|| ((Integer)12).equals(atividade.getTipoAtividade().getId()) && atividade.isAtividadePesquisaPrecoPorProdutoVinculadoComHistorico() && !historicoClienteDAO.existe(rotinaRoteiro.getRoteiro().getCliente(), atividade.getProduto())){
							continue;
						}
						// Outside agency mode, a routine counts as open only when both it and this
						// activity are unexecuted; in agency mode, an unexecuted routine is
						// enough.
						if(!Utils.isAgencia()){
							if (!rotinaRoteiro.getExecutado() && !atividade.getExecutado()) {
								todasRotinasExecutadas = false;
								if (descricaoRotinasObrigatoriasAbertas.indexOf(rotinaRoteiro.getRotina().getDescricaoSemAtividadeExtra()) == -1) {
									descricaoRotinasObrigatoriasAbertas.append(rotinaRoteiro.getRotina().getDescricaoSemAtividadeExtra());
									descricaoRotinasObrigatoriasAbertas.append("\n\n");
								}
							}
						}else{
							if (!rotinaRoteiro.getExecutado() ) {
								todasRotinasExecutadas = false;
								if (descricaoRotinasObrigatoriasAbertas.indexOf(rotinaRoteiro.getRotina().getDescricaoSemAtividadeExtra()) == -1) {
									descricaoRotinasObrigatoriasAbertas.append(rotinaRoteiro.getRotina().getDescricaoSemAtividadeExtra());
									descricaoRotinasObrigatoriasAbertas.append("\n\n");
								}
							}
						}
						if (atividade.getExecutado()) {
							execucao=true;
						}
						else {
							if (descricaoRotinasObrigatoriasAbertas.indexOf(rotinaRoteiro.getRotina().getDescricaoSemAtividadeExtra()) == -1) {
								descricaoRotinasObrigatoriasAbertas.append(rotinaRoteiro.getRotina().getDescricaoSemAtividadeExtra());
								descricaoRotinasObrigatoriasAbertas.append("\n\n");
							}
							tudoExecutado = false;
						}
						// On a first trade with FINALIZAR_ROTEIRO_COMPLETO off, the first executed
						// counted activity stops the scan of all remaining routines.
						if(primeiraMarcacao&&execucao&&!finalizar)

						{
							break rotinas;
						}
					}
				}
				// Strict mode passes only when no routine is open and no counted activity is
				// pending. Otherwise a warning lists the open routines.
				if(finalizar||extra)
				{
					if(todasRotinasExecutadas&&tudoExecutado)
					{
						rotinas.get(0).getRoteiro();
						return true;
					}else {
						UIUtils.createAlertDialog(activity, TipoAlerta.AVISO, activity.getString(R.string.erro_atividades_obrigatorias_aberto, descricaoRotinasObrigatoriasAbertas.toString()), null, null, null).show();
						return false;
					}

				}
				else{
					// Lenient mode refuses only when nothing counted was executed and something is
					// pending. Example: three pending activities and none executed gives
					// erro_finalizar_uma_atividade; one executed gives true.
					if(!execucao&&!tudoExecutado)
					{
						UIUtils.createAlertDialog(activity, TipoAlerta.AVISO, activity.getString(R.string.erro_finalizar_uma_atividade), null, null, null).show();
						return false;
					}else {
						rotinas.get(0).getRoteiro();
						return true;
					}

				}

			}
		}
		catch (Exception e) {
			// Any exception during validation shows an error dialog and leads to the false return
			// below.
			Main.handleException(new PromoterException(activity.getString(R.string.erro_validar, activity.getString(R.string.roteiro)), e));
			UIUtils.createAlertDialog(activity, TipoAlerta.ERRO, activity.getString(R.string.erro_validar, activity.getString(R.string.roteiro)) + ": " + e.getMessage(), null, null, null).show();
		}
		return false;
	}

	/**
	 * @return lista de perguntas do checklist
	 */
	public List<ModeloChecklistPergunta> getListaModeloChecklistPergunta(final ModeloChecklist check) throws DAOException {
		// Questions come ordered by the "sequencia" column; DAOException propagates to the caller.
		return new ModeloChecklistPerguntaDAO(db).listar(check, true, "sequencia");
	}

	/**
	 * Verifica se existe alguma atividade da pesquisa de validade executada
	 * @param roteiro o roteiro
	 * @return {@code true} se existir alguma atividade executada
	 */
	public boolean existeAtividadePesquisaValidadeExecutada(Roteiro roteiro) {
		try {
			// A DAO failure shows a dialog and yields false, which callers cannot tell apart from
			// "none executed".
			return new AtividadeDAO(db).existeAtividadePesquisaValidadeExecutada(roteiro);
		}
		catch (DAOException e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(activity, TipoAlerta.ERRO, activity.getString(R.string.erro_pesquisar_validade) + ": " + e.getMessage(), null, null, null).show();
			return false;
		}
	}

	/**
	 * Verifica se existe alguma atividade de entrega do roteiro
	 * @param roteiro o roteiro
	 * @return {@code true} se existir alguma atividade
	 */
	public boolean existeAtividadeDeEntrega(Roteiro roteiro) {
		try {
			// On DAO failure, returns false after the dialog, the same as when no delivery
			// activity exists.
			return new AtividadeDAO(db).existeAtividadeDeEntrega(roteiro);
		}
		catch (DAOException e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(activity, TipoAlerta.ERRO, activity.getString(R.string.erro_pesquisar_validade) + ": " + e.getMessage(), null, null, null).show();
			return false;
		}
	}

	/**
	 * Verifica se existe um rastreamento de abertura do roteiro
	 * @param roteiro o roteiro
	 * @return {@code true} se existir a abertura
	 */
	public boolean existeRastreamentoDeAbertura(Roteiro roteiro) {
		try {
			// On DAO failure, returns false after the dialog, the same as when no opening tracking
			// exists.
			return new RastreamentoDAO(db).existeRastreamentoDeAbertura(roteiro);
		}
		catch (DAOException e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(activity, TipoAlerta.ERRO, activity.getString(R.string.erro_pesquisar_validade) + ": " + e.getMessage(), null, null, null).show();
			return false;
		}
	}

	public boolean temRuptura(final Roteiro roteiro) {
		try {
			// On DAO failure, returns false after the dialog, the same as when there is no
			// rupture.
			return new AtividadeDAO(db).temRuptura(roteiro);
		}
		catch (DAOException e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(activity, TipoAlerta.ERRO, activity.getString(R.string.erro_pesquisar_ruptura) + ": " + e.getMessage(), null, null, null).show();
			return false;
		}
	}

	/**
	 * Returns true only when the delete reached setTransactionSuccessful; any exception rolls it
	 * back and returns false.
	 */
	public boolean apagar(Pesquisa pesquisa) {
		try {
			db.beginTransactionWithListener(TransactionListener.getInstance());
			new PesquisaDAO(db).apagar(pesquisa);
			db.setTransactionSuccessful();
		}
		catch (Exception e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(activity, TipoAlerta.ERRO, activity.getString(R.string.erro_apagar_pesquisa) + ": " + e.getMessage(), null, null, null).show();
			return false;
		}
		finally {
			if (db.inTransaction()) {
				db.endTransaction();
			}
		}
		return true;
	}

	public boolean apagarRastreamentoDeRoteirosEmAbertoExceto(Roteiro roteiro) {
		try {
			db.beginTransactionWithListener(TransactionListener.getInstance());
			new RastreamentoDAO(db).apagarRastreamentoDeRoteirosEmAbertoExceto(roteiro);
			db.setTransactionSuccessful();
		}
		catch (Exception e) {
			Main.handleException(e);
			// String.valueOf turns a null exception message into the text "null" instead of
			// failing inside the dialog call.
			UIUtils.createAlertDialog(activity, TipoAlerta.ERRO, String.valueOf(e.getMessage()), null, null, null).show();
			return false;
		}
		finally {
			if (db.inTransaction()) {
				db.endTransaction();
			}
		}
		return true;
	}

	public boolean salvarFachada(File file, Roteiro roteiro, Date data, TagFoto tagFoto) {
		try {
			// The photo is built as open, of store-exit type, unsynced and tied to the route; the
			// DAO's return value becomes the result.
			Foto foto = new Foto();

			foto.setData(data);
			foto.setPath(file.getPath());
			foto.setNome(file.getName());
			foto.setStatus(Foto.StatusFoto.ABERTA);
			foto.setTipo(Foto.TipoFoto.SAIDA_LOJA);
			foto.setTagFoto(tagFoto);
			foto.setSincronizado(false);
			foto.setRoteiro(roteiro);

			db.beginTransactionWithListener(TransactionListener.getInstance());
			boolean ret = new FotoDAO(db).salvar(foto);
			db.setTransactionSuccessful();
			// Stored after setTransactionSuccessful but before endTransaction in the finally block
			// commits the save.
			Utils.putPreferencia(String.class, activity, "ULTIMA_ATIVIDADE", Utils.formatarDate(data, "yyyy-MM-dd HH:mm:ss"));
			return ret;
		}
		catch (DAOException e) {
			Main.handleException(new PromoterException(activity.getString(R.string.erro_salvar, activity.getString(R.string.foto_fachada)), e));
			UIUtils.createAlertDialog(activity, TipoAlerta.ERRO, activity.getString(R.string.erro_salvar, activity.getString(R.string.foto_fachada)) + ": " + e.getMessage(), null, null, null).show();
			return false;
		}
		finally {
			if (db.inTransaction()) {
				db.endTransaction();
			}
		}
	}

	public boolean existeFotoDeSaidaDeLoja(Roteiro roteiro) {
		try {
			return new FotoDAO(db).existeSaidaDeLoja(roteiro);
		}
		catch (DAOException e) {
			// The DAO message itself is the whole dialog text, with no resource prefix.
			Main.handleException(new PromoterException(e.getMessage(), e));
			UIUtils.createAlertDialog(activity, TipoAlerta.ERRO, e.getMessage(), null, null, null).show();
			return false;
		}
	}

	public Rotina pesquisarRotinaPadrao() {
		try {
			// Returns null after a dialog when the lookup fails.
			return new RotinaDAO(db).pesquisarRotinaPadrao();
		}
		catch (DAOException e) {
			Main.handleException(new PromoterException(e.getMessage(), e));
			UIUtils.createAlertDialog(activity, TipoAlerta.ERRO, e.getMessage(), null, null, null).show();
			return null;
		}
	}

	/**
	 * Returns true only when the save reaches setTransactionSuccessful; on DAOException it rolls
	 * back and returns false.
	 */
	public boolean salvarRoteiroRotina(RoteiroRotina roteiroRotina) {
		try {
			db.beginTransactionWithListener(TransactionListener.getInstance());
			// The id is the current time in milliseconds, cut to an int by intValue (only the low
			// 32 bits are kept), and its absolute value is negated. For example, 1000 ms gives -1000.
			roteiroRotina.setId(-Math.abs(Long.valueOf(new Date().getTime()).intValue()));
			new RoteiroRotinaDAO(db).salvar(roteiroRotina);
			db.setTransactionSuccessful();
		}
		catch (DAOException e) {
			Main.handleException(new PromoterException(activity.getString(R.string.erro_salvar, activity.getString(R.string.rotina)), e));
			UIUtils.createAlertDialog(activity, TipoAlerta.ERRO, activity.getString(R.string.erro_salvar, activity.getString(R.string.rotina)) + ": " + e.getMessage(), null, null, null).show();
			return false;
		}
		finally {
			if (db.inTransaction()) {
				db.endTransaction();
			}
		}

		return true;
	}

	public List<ResumoTroca> listarResumoTrocaMediaMaiorZero(Cliente clienteSelecionado) {
		List<ResumoTroca> lista = null;
		try {
			ResumoTrocaDAO resumoTrocaDAO = new ResumoTrocaDAO(db);
			// Rows come ordered by "data desc". Errors are only logged, with no dialog, and return
			// null.
			lista = resumoTrocaDAO.listarMediaTrocaMaiorZero(clienteSelecionado, true, "data desc");
		}
		catch (DAOException e) {
			Main.handleException(e);
		}
		return lista;
	}

	public boolean justificarNaoExecucao(RoteiroRotina roteiroRotina, MotivoRuptura motivoRuptura, String justificativa) {
		List<Atividade> atividades = null;
		try {
			// Activities are created outside the transaction, and the returned list is what gets
			// justified.
			atividades = new CriaAtividadesRoteiro(db).criarAtividades(roteiroRotina);
			db.beginTransactionWithListener(TransactionListener.getInstance());
			AtividadeDAO atividadeDAO = new AtividadeDAO(db);
			for (Atividade atividade : atividades) {
				// Activities already executed keep their data; only pending ones receive the
				// justification.
				if (atividade.getExecutado()) {
					continue;
				}
				// The reason is stored by its id, as a string, in comentarioRuptura, with the
				// free-text justification alongside.
				atividade.setComentarioRuptura(String.valueOf(motivoRuptura.getId()));
				atividade.setObservacaoRuptura(justificativa);
				atividade.setEstoque(false);
				atividade.setExecutado(true);
				atividade.setDataHoraExecucao(new Date());
				atividadeDAO.salvar(atividade);
				// With FINALIZAR_ROTEIRO_COMPLETO off, the first justified activity marks the
				// routine executed. With it on, the routine is marked only when no required
				// unexecuted activity remains.
				if (!Utils.getPreferencia(Boolean.class, activity, "FINALIZAR_ROTEIRO_COMPLETO")) {
					if(!roteiroRotina.getExecutado()) {
						roteiroRotina.setExecutado(true);
						new RoteiroRotinaDAO(db).salvar(roteiroRotina);
					}
				} else {
					if (!atividadeDAO.existeAtividadeObrigatoriaNaoExecutada(atividade.getRoteiroRotina()) && !roteiroRotina.getExecutado()) {
						roteiroRotina.setExecutado(true);
						new RoteiroRotinaDAO(db).salvar(roteiroRotina);
					}
				}
				// After the loop, ULTIMA_ATIVIDADE holds the time of the last justified activity.
				// This preference is not part of the database transaction.
				Utils.putPreferencia(String.class, activity, "ULTIMA_ATIVIDADE", Utils.formatarDate(atividade.getDataHoraExecucao(), "yyyy-MM-dd HH:mm:ss"));
			}
			db.setTransactionSuccessful();
		}
		catch (Exception e) {
			// Any failure rolls back every justification made in this call.
			Main.handleException(new PromoterException(activity.getString(R.string.erro_salvar_id, activity.getString(R.string.str_justificativa), String.valueOf(roteiroRotina.getId())), e));
			UIUtils.createAlertDialog(activity, TipoAlerta.ERRO, activity.getString(R.string.erro_salvar_id, activity.getString(R.string.str_justificativa), String.valueOf(roteiroRotina.getId())) + ": " + e.getMessage(), null, null, null).show();
			return false;
		}
		finally {
			if (db != null && db.inTransaction()) {
				db.endTransaction();
			}
		}
		return true;
	}

	public List<MotivoRuptura> getListaMotivoRuptura(Cliente cliente) {
		List<MotivoRuptura> retorno = null;

		try {
			// Reasons without permission for the client are removed; on DAO error an empty list is
			// returned instead of null.
			retorno = Utils.removerMotivosRupturaSemPermissao(new MotivoRupturaDAO(db).listarAtivos(false, true, "descricao"), cliente);
		}
		catch (DAOException e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(activity, TipoAlerta.ERRO, activity.getString(R.string.erro_listar, activity.getString(R.string.str_motivo_ruptura)) + ": " + e.getMessage(), null, null, null).show();
			retorno = new ArrayList<MotivoRuptura>();
		}

		return retorno;
	}

	public void salvarCoordenadaRegistroPonto(Roteiro roteiro) {
		try {
			db.beginTransactionWithListener(TransactionListener.getInstance());
			// Reads the preference from the application context, not the activity. When it is
			// false, an empty transaction is committed.
			if (Utils.getPreferencia(Boolean.class, Main.getAppContext(), "REGISTRO_PONTO_COM_COORDENADA")) {
				RegistroPontoRastreamentoDAO registroPontoRastreamentoDAO = new RegistroPontoRastreamentoDAO(db);
				RegistroPontoRastreamento ponto = new RegistroPontoRastreamento();
				// Uses the route's last tracking point; if there is none, uses the last point for
				// today.
				Rastreamento ultimo = new RastreamentoDAO(db).pesquisarUltimo(roteiro);
				if (ultimo == null) {
					ultimo = new RastreamentoDAO(db).pesquisarUltimo(new Date());
				}
				// Skipped when a point already exists for the route's start time, so repeated
				// calls do not duplicate it.
				if (ultimo != null && registroPontoRastreamentoDAO.pesquisarPorData(roteiro.getHoraInicioExecucao()) == null) {
					ponto.setDataHoraRegistro(roteiro.getHoraInicioExecucao());
					ponto.setLatitude(ultimo.getLatitude());
					ponto.setLongitude(ultimo.getLongitude());
					ponto.setSincronizado(false);
					registroPontoRastreamentoDAO.salvar(ponto);

					// The same tracking record is re-stamped with the start time and marked
					// unsynced, so it is sent again.
					ultimo.setDataHora(roteiro.getHoraInicioExecucao());
					ultimo.setSincronizado(false);
					new RastreamentoDAO(db).salvar(ultimo);
				}

			}
			db.setTransactionSuccessful();
		}
		catch (DAOException e) {
			// Errors are only logged; the caller gets no dialog or result.
			Main.handleException(e);
		}
		finally {
			if (db.inTransaction()) {
				db.endTransaction();
			}
		}
	}

	public Atividade getAtividade(final Roteiro roteiro, String codigoBarra) {
		Atividade atividade = null;
		try {
			// Returns null when no activity matches the barcode or the DAO fails.
			atividade = new AtividadeDAO(db).pesquisarAtividadeNoRoteiroPorCodigoBarrasProduto(roteiro, codigoBarra);
		}
		catch (DAOException e) {
			Main.handleException(e);
		}
		return atividade;
	}

	public boolean jaInformouPassagemDeVoltaParaCasa() {
		try {
			// True when any notification of type id 1002 listed for today without a photo has no
			// client; DAO errors give false.
			for (Notificacao notificacao : new NotificacaoDAO(db).listarSemFoto(new Date(), new TipoNotificacao(Integer.valueOf(1002)), true)) {
				if (notificacao.getCliente() == null) {
					return true;
				}
			}
		}
		catch (DAOException e) {
			Main.handleException(e);
		}
		return false;
	}
}
