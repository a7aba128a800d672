/*
 * Persists stock-rupture records entered on the RupturaUI screen into the database held by the
 * base helper. The activity save methods each open a transaction with the shared
 * TransactionListener. They stamp the activity with the selected rupture reason, save it and
 * propagate the rupture to related activities in the route. They then close the route routine
 * according to the FINALIZAR_ROTEIRO_COMPLETO preference, store the ULTIMA_ATIVIDADE preference
 * and the route's service start time, and only then commit. The read methods report DAO failures
 * by logging through Main and showing an error dialog instead of throwing.
 */
package br.com.cylavo.promoter.helper;

import android.widget.Spinner;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.dao.AtividadeDAO;
import br.com.cylavo.promoter.dao.FotoDAO;
import br.com.cylavo.promoter.dao.MotivoRupturaDAO;
import br.com.cylavo.promoter.dao.RoteiroRotinaDAO;
import br.com.cylavo.promoter.dao.RupturaCategoriaDAO;
import br.com.cylavo.promoter.dao.RupturaProdutoDAO;
import br.com.cylavo.promoter.db.TransactionListener;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Categoria;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Foto;
import br.com.cylavo.promoter.model.MotivoRuptura;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.model.RoteiroRotina;
import br.com.cylavo.promoter.model.Ruptura;
import br.com.cylavo.promoter.model.RupturaProduto;
import br.com.cylavo.promoter.model.TagFoto;
import br.com.cylavo.promoter.model.util.RupturaCategoria;
import br.com.cylavo.promoter.ui.RupturaUI;
import br.com.cylavo.promoter.utils.SalvaHorarioInicioAtendimento;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RupturaUIHelper extends BaseUIHelper {

	private RupturaUI rupturaUI;
	/**
	 * Reason picker read by salvarAtividade and salvarFoto; it is looked up once in the
	 * constructor, so the screen's layout must already contain it when the helper is built.
	 */
	private Spinner spMotivoRuptura;

	public RupturaUIHelper(RupturaUI rupturaUI) {
		super(rupturaUI);
		this.rupturaUI = rupturaUI;
		spMotivoRuptura = (Spinner) rupturaUI
				.findViewById(R.id.ruptura_ui_sp_motivo_ruptura);
	}

	/**
	 * Loads the activity with all Atividade.COLUNAS; unlike the other readers here, a DAO failure
	 * propagates to the caller.
	 */
	public Atividade pesquisar(Long atividadeId) throws DAOException {
		return new AtividadeDAO(db).pesquisar(atividadeId, Atividade.COLUNAS,
				true);
	}

	/**
	 * Returns true only after the commit. On any exception the transaction ends without
	 * setTransactionSuccessful, so every write below is rolled back, and the error is logged and
	 * shown in a dialog naming the activity id.
	 */
	public boolean salvarAtividade(Atividade atividade) {
		boolean sucesso = false;
		try {
			db.beginTransactionWithListener(TransactionListener.getInstance());

			MotivoRuptura motivoRuptura = (MotivoRuptura) spMotivoRuptura
					.getSelectedItem();
			// The reason is stored as its id text in the rupture comment; with nothing selected
			// the existing comment is kept.
			if (motivoRuptura != null) {
				atividade
						.setComentarioRuptura(String.valueOf(motivoRuptura.getId()));
			}

			atividade.setEstoque(false);
			atividade.setExecutado(true);
			atividade.setDataHoraExecucao(new Date());

			AtividadeDAO atividadeDAO = new AtividadeDAO(db);
			atividadeDAO.salvar(atividade);

			// Runs inside the same transaction, so a failure while propagating also undoes the
			// activity save above.
			atividadeDAO.rupturaParaAtividadeMesmoProdutoDentroDoRoteiro(
					atividade, motivoRuptura);
			
			// Without the preference, one executed activity closes the route routine; with it, the
			// routine closes only when no mandatory activity is left unexecuted. For example, with
			// the preference on and another mandatory activity still pending, the routine stays
			// open. The getExecutado check avoids rewriting a routine that is already closed.
			if(!Utils.getPreferencia(Boolean.class, rupturaUI, "FINALIZAR_ROTEIRO_COMPLETO")){
				RoteiroRotina roteiroRotina = atividade.getRoteiroRotina();
				if (!roteiroRotina.getExecutado()) {
					roteiroRotina.setExecutado(true);
					new RoteiroRotinaDAO(db).salvar(roteiroRotina);
				}
			}
			else{
				boolean existeAtividadeObrigatoria = atividadeDAO.existeAtividadeObrigatoriaNaoExecutada(atividade.getRoteiroRotina());
				
				if(!existeAtividadeObrigatoria){
					RoteiroRotina roteiroRotina = atividade.getRoteiroRotina();
					if (!roteiroRotina.getExecutado()) {
						roteiroRotina.setExecutado(true);
						new RoteiroRotinaDAO(db).salvar(roteiroRotina);
					}
				}
			}
						

			// armazenando data da ultima atividade
			Utils.putPreferencia(String.class, rupturaUI,
					"ULTIMA_ATIVIDADE",
					Utils.formatarDate(atividade.getDataHoraExecucao(),
							"yyyy-MM-dd HH:mm:ss"));

			// salvando horario de inicio do atendimento do roteiro
			Roteiro roteiro = atividade.getRoteiroRotina().getRoteiro();
			// Also part of the transaction, so a failure here rolls back the activity and routine
			// writes too.
			new SalvaHorarioInicioAtendimento(roteiro, atividade, db).salvar();

			db.setTransactionSuccessful();
			sucesso = true;
		} catch (Exception e) {
			Main.handleException(new PromoterException(rupturaUI.getString(
					R.string.erro_salvar_id,
					rupturaUI.getString(R.string.str_ruptura),
					String.valueOf(atividade.getId())), e));

			UIUtils
					.createAlertDialog(
							rupturaUI,
							TipoAlerta.ERRO,
							rupturaUI.getString(
									R.string.erro_salvar_id,
									rupturaUI.getString(R.string.str_ruptura),
									String.valueOf(atividade.getId()))
									+ ": " + e.getMessage(), null, null, null)
					.show();
		} finally {
			if (db != null) {
				db.endTransaction();
			}

		}

		return sucesso;
	}

	/**
	 * Registers a rupture photo file as an open, unsynchronised Foto linked to either an activity
	 * or a route routine, chosen by objParent's runtime type; any other parent leaves the photo
	 * unlinked and closes no routine. Returns true only after commit.
	 */
	public boolean salvarFoto(File arquivo, Object objParent, TagFoto tag, Categoria categoria) {
		Atividade atividade = null;
		RoteiroRotina roteiroRotina = null;
		
		Foto foto = new Foto();
		// The photo date is the file's last-modified time, and the activity's execution time below
		// reuses it rather than the clock.
		foto.setData(new Date(arquivo.lastModified()));
		foto.setPath(arquivo.getPath());
		foto.setNome(arquivo.getName());
		foto.setStatus(Foto.StatusFoto.ABERTA);
		
		
		if(objParent instanceof Atividade){
			atividade = (Atividade) objParent;
			foto.setAtividade(atividade);
		}
		else if(objParent instanceof RoteiroRotina){
			roteiroRotina = (RoteiroRotina) objParent;
		}
		
		foto.setTipo(Foto.TipoFoto.RUPTURA);
		foto.setSincronizado(false);
		foto.setTagFoto(tag);
		foto.setCategoria(categoria);

		boolean sucesso = false;

		try {
			db.beginTransactionWithListener(TransactionListener.getInstance());
			
			MotivoRuptura motivoRuptura = (MotivoRuptura) spMotivoRuptura.getSelectedItem();
			// The reason goes into the activity object whenever both exist, but the activity
			// itself is saved below only when no category is given.
			if (motivoRuptura != null && atividade != null) {
				atividade
						.setComentarioRuptura(String.valueOf(motivoRuptura.getId()));
			}
			AtividadeDAO atividadeDAO = new AtividadeDAO(db);
			// A category photo leaves the activity unexecuted; only a photo without a category
			// executes the activity and propagates the rupture.
			if(categoria == null && atividade != null){
				atividade.setExecutado(true);
				atividade.setDataHoraExecucao(foto.getData());
				atividade.setEstoque(false);
				atividadeDAO.salvar(atividade);
				atividadeDAO.rupturaParaAtividadeMesmoProdutoDentroDoRoteiro(atividade, motivoRuptura);
			}

			new FotoDAO(db).salvar(foto);
			
			if(!Utils.getPreferencia(Boolean.class, rupturaUI, "FINALIZAR_ROTEIRO_COMPLETO")){
				// A RoteiroRotina parent closes its routine directly, and under the complete-route
				// preference it also closes without any mandatory-activity check.
				RoteiroRotina roteiro = atividade != null ? atividade.getRoteiroRotina() : roteiroRotina;
				if (roteiro != null && !roteiro.getExecutado()) {
					roteiro.setExecutado(true);
					new RoteiroRotinaDAO(db).salvar(roteiro);
				}
			}
			else{
				if(atividade != null){
					boolean existeAtividadeObrigatoria = atividadeDAO.existeAtividadeObrigatoriaNaoExecutada(atividade.getRoteiroRotina());
					
					if(!existeAtividadeObrigatoria){
						RoteiroRotina roteiro = atividade.getRoteiroRotina();
						if (!roteiro.getExecutado()) {
							roteiro.setExecutado(true);
							new RoteiroRotinaDAO(db).salvar(roteiro);
						}
					}
				}
				else if(roteiroRotina != null){
					if(!roteiroRotina.getExecutado()){
						roteiroRotina.setExecutado(true);
						new RoteiroRotinaDAO(db).salvar(roteiroRotina);
					}
				}
			}

			// The preference and start-time updates need an activity, so a photo attached only to
			// a routine skips them.
			if (atividade != null) {
				// armazenando data da ultima atividade
				Utils.putPreferencia(String.class, rupturaUI,
						"ULTIMA_ATIVIDADE",
						Utils.formatarDate(atividade.getDataHoraExecucao(),
								"yyyy-MM-dd HH:mm:ss"));

				// salvando horario de inicio do atendimento do roteiro
				Roteiro roteiro = atividade.getRoteiroRotina().getRoteiro();
				new SalvaHorarioInicioAtendimento(roteiro, atividade, db)
						.salvar();
			}

			db.setTransactionSuccessful();
			sucesso = true;
		} catch (Exception e) {
			Main.handleException(new PromoterException(rupturaUI.getString(
					R.string.erro_salvar, rupturaUI.getString(R.string.foto_ruptura)), e));

			UIUtils
					.createAlertDialog(
							rupturaUI,
							TipoAlerta.ERRO,
							rupturaUI.getString(R.string.erro_salvar, rupturaUI.getString(R.string.foto_ruptura))
									+ ": " + e.getMessage(), null, null, null)
					.show();
		} finally {
			if (db != null) {
				db.endTransaction();
			}
		}

		return sucesso;
	}

	/**
	 * Returns active reasons ordered by descricao, optionally including the none option, then
	 * filtered by the client's permissions; on a DAO error it shows a dialog and returns a new
	 * empty list.
	 */
	public List<MotivoRuptura> getListaMotivoRuptura(boolean comOpcaoNenhum, Cliente cliente) {
		List<MotivoRuptura> lista = new ArrayList<MotivoRuptura>();

		try {
			lista = new MotivoRupturaDAO(db).listarAtivos(false,
					comOpcaoNenhum, "descricao");
			lista = Utils.removerMotivosRupturaSemPermissao(lista, cliente);
		} catch (DAOException e) {
			Main.handleException(e);

			UIUtils
					.createAlertDialog(
							rupturaUI,
							TipoAlerta.ERRO,
							rupturaUI.getString(
									R.string.erro_listar,
									rupturaUI.getString(R.string.str_motivo_ruptura))
									+ ": " + e.getMessage(), null, null, null)
					.show();
			lista = new ArrayList<MotivoRuptura>();
		}

		return lista;
	}
	
	/**
	 * Records a category-level rupture: saves the activity with reason and time, propagates the
	 * reason to the given activities, applies the same routine-closing rule as salvarAtividade,
	 * then stores a RupturaCategoria. It does not set executado or estoque and returns nothing.
	 * Only DAOException is caught, so other runtime errors reach the caller after the finally
	 * block ends the uncommitted transaction.
	 */
	public void salvarAtividadeRupturaCategoria(Atividade atividade, Categoria categoria, MotivoRuptura motivoRuptura, String obs, List<Atividade> atividades) {
		try {
			db.beginTransactionWithListener(TransactionListener.getInstance());
			if (motivoRuptura != null) {
				atividade.setComentarioRuptura(String.valueOf(motivoRuptura.getId()));
			}
			
			atividade.setDataHoraExecucao(new Date());
			AtividadeDAO atividadeDAO = new AtividadeDAO(db);
			new AtividadeDAO(db).salvar(atividade);
			
			// Propagation is skipped for a null or empty list.
			if(atividades != null && !atividades.isEmpty()){
				atividadeDAO.rupturaParaAtividadeMesmoProdutoDentroDoRoteiro(atividades, motivoRuptura, atividade);
			}
			
			if(!Utils.getPreferencia(Boolean.class, rupturaUI, "FINALIZAR_ROTEIRO_COMPLETO")){
				RoteiroRotina roteiro = atividade.getRoteiroRotina();
				if (!roteiro.getExecutado()) {
					roteiro.setExecutado(true);
					new RoteiroRotinaDAO(db).salvar(roteiro);
				}
			}
			else{
				boolean existeAtividadeObrigatoria = atividadeDAO.existeAtividadeObrigatoriaNaoExecutada(atividade.getRoteiroRotina());
				
				if(!existeAtividadeObrigatoria){
					RoteiroRotina roteiro = atividade.getRoteiroRotina();
					if (!roteiro.getExecutado()) {
						roteiro.setExecutado(true);
						new RoteiroRotinaDAO(db).salvar(roteiro);
					}
				}
			}
			
			// armazenando data da ultima atividade
			Utils.putPreferencia(String.class, rupturaUI,
					"ULTIMA_ATIVIDADE",
					Utils.formatarDate(atividade.getDataHoraExecucao(),
							"yyyy-MM-dd HH:mm:ss"));
			
			// The category record holds the activity, category, reason and observation, and is
			// saved in the same transaction, so a failure here also rolls back the activity and
			// routine updates.
			RupturaCategoria rComp = new RupturaCategoria();
			rComp.setObservacaoRuptura(obs);
			rComp.setAtividade(atividade);
			rComp.setCategoria(categoria);
			rComp.setMotivoRuptura(motivoRuptura);
			
			new RupturaCategoriaDAO(db).salvar(rComp);
			
			// salvando horario de inicio do atendimento do roteiro
			Roteiro roteiro = atividade.getRoteiroRotina().getRoteiro();
			new SalvaHorarioInicioAtendimento(roteiro, atividade, db)
					.salvar();
			
			db.setTransactionSuccessful();
		} catch (DAOException e) {
			Main.handleException(e);

			UIUtils
					.createAlertDialog(
							rupturaUI,
							TipoAlerta.ERRO,
							rupturaUI.getString(
									R.string.erro_listar,
									rupturaUI.getString(R.string.str_motivo_ruptura))
									+ ": " + e.getMessage(), null, null, null)
					.show();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Saves every product in one transaction: a failure on any product rolls back the earlier
	 * saves in the loop and returns false. A null list fails the loop and also returns false; an
	 * empty list commits nothing and returns true.
	 */
	public boolean salvarRupturaProduto(List<RupturaProduto> produtos){
		boolean sucesso = false;
		try {
			db.beginTransactionWithListener(TransactionListener.getInstance());
			for (RupturaProduto rupturaProduto : produtos) {
				new RupturaProdutoDAO(db).salvar(rupturaProduto);
			}
			db.setTransactionSuccessful();
			sucesso = true;
		}catch (Exception ex) {
			Main.handleException(ex);
			UIUtils.createAlertDialog(rupturaUI, TipoAlerta.ERRO, rupturaUI.getString(R.string.erro_salvar_ruptura)+ ": " + ex.getMessage(), null, null, null).show();
		} finally {
			db.endTransaction();
		}
		
		return sucesso;
	}
	
	/**
	 * On a DAO error it shows a dialog and returns false, so a failure reads the same as no
	 * rupture.
	 */
	public boolean temRuptura(Roteiro roteiro, Ruptura ruptura){
		boolean temRuptura = false;
		try {
			temRuptura = new AtividadeDAO(db).temRuptura(roteiro, ruptura);
		} catch (DAOException ex) {
			Main.handleException(ex);
			UIUtils.createAlertDialog(
					rupturaUI, TipoAlerta.ERRO,
					rupturaUI.getString(R.string.erro_salvar_ruptura) + ": "
							+ ex.getMessage(), null, null, null).show();
		}
		
		return temRuptura;
	}
	
	/**
	 * Looks up the route's activities for the category through the DAO; on a DAO error it shows a
	 * dialog and returns the initial empty list.
	 */
	public List<Atividade> getListaAtividadesComProdutosDaCategoria(Roteiro roteiro, Categoria categoria){
		List<Atividade> atividades = new ArrayList<Atividade>();
		
		try {
			AtividadeDAO dao = new AtividadeDAO(db);
			atividades = dao.pesquisarAtividadeNoRoteiroPorProduto(roteiro, categoria);
		} catch (DAOException ex) {
			Main.handleException(ex);
			UIUtils.createAlertDialog(
					rupturaUI, TipoAlerta.ERRO,
					rupturaUI.getString(R.string.erro_salvar_ruptura) + ": "
							+ ex.getMessage(), null, null, null).show();
		}
		
		return atividades;
	}
}
