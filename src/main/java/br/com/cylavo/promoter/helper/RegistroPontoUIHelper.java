/*
 * Supports the time-clock screen. It reads and saves the day's RegistroPonto, checks for the route
 * running today, and ties tracking coordinates to clock events. Each method uses a new DAO on the
 * db handle from BaseUIHelper. Writes run in a transaction that is marked successful only after
 * all their DAO calls return, and is ended in finally only if still open. Save and query failures
 * show an error dialog on the stored context and go to Main.handleException, while the route and
 * promoter lookups silently swallow DAOException and return null or false.
 */
package br.com.cylavo.promoter.helper;

import android.content.Context;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.dao.PromotorDAO;
import br.com.cylavo.promoter.dao.RastreamentoDAO;
import br.com.cylavo.promoter.dao.RegistroPontoDAO;
import br.com.cylavo.promoter.dao.RegistroPontoRastreamentoDAO;
import br.com.cylavo.promoter.dao.RoteiroDAO;
import br.com.cylavo.promoter.db.TransactionListener;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.Promotor;
import br.com.cylavo.promoter.model.Rastreamento;
import br.com.cylavo.promoter.model.RegistroPonto;
import br.com.cylavo.promoter.model.RegistroPontoRastreamento;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoterandroid.R;

import java.util.Date;

public class RegistroPontoUIHelper extends BaseUIHelper {

	/**
	 * Context used to show error dialogs and resolve message strings; also handed to the base
	 * constructor.
	 */
	private final Context registroPontoUI;	

	public RegistroPontoUIHelper(Context registroPontoUI) {
		super(registroPontoUI);
		this.registroPontoUI = registroPontoUI;
	}	

	public RegistroPonto getRegistroPonto(Date data) {
		try {
			RegistroPontoDAO dao = new RegistroPontoDAO(this.db);
			return dao.pesquisar(data, true);
			
		} catch (Exception e) {
			UIUtils.createAlertDialog(this.registroPontoUI, TipoAlerta.ERRO, 
					registroPontoUI.getString(R.string.erro_pesquisar_registro_ponto) + ": " + e.getMessage(), null, null, null).show();
			Main.handleException(new PromoterException(registroPontoUI.getString(R.string.erro_salvar_registro_ponto), e));
		}
		return null;
	}

	/**
	 * Returns the DAO save's result, captured before the transaction is marked successful; on
	 * failure it returns false after the transaction ends unmarked.
	 */
	public boolean salvar(RegistroPonto rp) {
		try {
			this.db.beginTransactionWithListener(TransactionListener.getInstance());
			
			RegistroPontoDAO dao = new RegistroPontoDAO(this.db);
			boolean insert = dao.salvar(rp);
			
			this.db.setTransactionSuccessful();
			
			return insert;
		} catch (Exception e) {
			UIUtils.createAlertDialog(this.registroPontoUI, TipoAlerta.ERRO, 
					this.registroPontoUI.getString(R.string.erro_salvar_registro_ponto) + ": " + e.getMessage(), null, null, null).show();
			Main.handleException(new PromoterException(this.registroPontoUI.getString(R.string.erro_salvar_registro_ponto), e));
		} finally {
			if(this.db.inTransaction()){
				this.db.endTransaction();
			}
		}
		
		return false;
	}
		
	public boolean bateuRetornoAlmoco() {
		// No try/catch here, so any runtime exception from the DAO reaches the caller.
		return new RegistroPontoDAO(this.db).bateuRetornoAlmoco();
	}
	
	/**
	 * Retora TRUE caso ja tenha sido criado e iniciado algum roteiro para
	 * o dia de hoje.
	 */
	public boolean existeRoteiroEmExecucao(){
		try {
			RoteiroDAO dao = new RoteiroDAO(this.db);
			// Uses the same false flag as pesquisarRoteiroEmExecucao; because DAOException is
			// swallowed, false can also mean the query failed.
			Roteiro roteiro = dao.pesquisaRoteiroEmExecucaoDeHoje(false);
			return (roteiro != null);
		} catch (DAOException e) {
		}
		return false;
	}
	
	/**
	 * Retora o roteiro em execução de hoje
	 */
	public Roteiro pesquisarRoteiroEmExecucao(){
		try {
			RoteiroDAO dao = new RoteiroDAO(this.db);
			return dao.pesquisaRoteiroEmExecucaoDeHoje(false);
		} catch (DAOException e) {
		}
		return null;
	}	
	
	/**
	 * Retora o último roteiro executado hoje.
	 */
	public Roteiro pesquisarUltimoRoteiroExecutado(){
		try {
			RoteiroDAO dao = new RoteiroDAO(this.db);
			return dao.pesquisaUltimoRoteiroExecutadoHoje(false);
		} catch (DAOException e) {
		}
		return null;
	}
	
	public Promotor pesquisarPorImei(String imei) {
		try {
			PromotorDAO promotorDao = new PromotorDAO(this.db);
			// DAOException is swallowed and null returned, so a failed query looks the same as no
			// match.
			return promotorDao.listarPromotorPorImei(imei, false);
		}catch(DAOException ex) {
			
		}
		return null;
	}
	
	/**
	 * Salva um novo rastreamento apontando para a mesma latitude e longitude
	 * do último rastreamento do roteiro em execução.
	 */
	public void criarRastreamentoAtualUsandoUltimaCoordenadaNoCliente() {
		
		try {
			this.db.beginTransactionWithListener(TransactionListener.getInstance());
			RastreamentoDAO rastreamentoDAO = new RastreamentoDAO(this.db);
			
			// recupera o roteiro em execução
			Roteiro roteiro;
			RoteiroDAO dao = new RoteiroDAO(this.db);
			// With no running route, nothing is saved, yet the empty transaction is still marked
			// successful.
			roteiro = dao.pesquisaRoteiroEmExecucaoDeHoje(false);
			Rastreamento rastreamento = null;
			if(roteiro != null) {
				// usando o roteiro em execução, recupera o último rastreamento realizado
				rastreamento = rastreamentoDAO.pesquisarUltimo(roteiro);
				
				if(rastreamento != null) {
					// tornar o rastreamento um novo (baseado na última localização)
					rastreamento.setId(null);
					rastreamento.setDataHora(new Date());
					rastreamento.setSincronizado(false);
					rastreamentoDAO.salvar(rastreamento);
				}
			}
			
			this.db.setTransactionSuccessful();

		} catch (DAOException e) {
			// The dialog shows the raw DAO message; the generic error string is used only for the
			// reported PromoterException.
			UIUtils.createAlertDialog(this.registroPontoUI, TipoAlerta.ERRO, e.getMessage(), null, null, null).show();
			Main.handleException(new PromoterException(registroPontoUI.getString(R.string.str_erro), e));
		} finally {
			if(this.db.inTransaction()){
				this.db.endTransaction();
			}
		}
	}
	
	/**
	 * Gera um registro de ponto rastreamento e atualiza o último rastreamento
	 */
	public void criarRegistroPontoRastreamento(Roteiro roteiro, Date data) {

		try {
			this.db.beginTransactionWithListener(TransactionListener.getInstance());
			RastreamentoDAO rastreamentoDAO = new RastreamentoDAO(this.db);
			
			Rastreamento rastreamento;
			// recupera o último rastreamento
			if(roteiro != null) {
				// usando o roteiro em execução, recupera o último rastreamento realizado
				rastreamento = rastreamentoDAO.pesquisarUltimo(roteiro);
			} else {
				// With no route, falls back to the last fix relative to the given date.
				rastreamento = rastreamentoDAO.pesquisarUltimo(data);
			}
			// If no fix is found, nothing is written, though the transaction is still marked
			// successful.
			if(rastreamento != null) {
				RegistroPontoRastreamento registroPontoRastreamento = new RegistroPontoRastreamento();
				// The clock record takes the caller's date, not the fix's own time, together with
				// the fix coordinates.
				registroPontoRastreamento.setDataHoraRegistro(data);
				registroPontoRastreamento.setLatitude(rastreamento.getLatitude());
				registroPontoRastreamento.setLongitude(rastreamento.getLongitude());
				new RegistroPontoRastreamentoDAO(this.db).salvar(registroPontoRastreamento);
				
				// atualiza o último rastreamento com a data do registro
				rastreamento.setDataHora(data);
				// The fix is re-dated to the same moment and flagged unsynchronized; both writes
				// share the transaction, so a failure in the second leaves neither marked
				// successful.
				rastreamento.setSincronizado(false);
				rastreamentoDAO.salvar(rastreamento);
			}
			
			this.db.setTransactionSuccessful();

		} catch (DAOException e) {
			UIUtils.createAlertDialog(this.registroPontoUI, TipoAlerta.ERRO, e.getMessage(), null, null, null).show();
			Main.handleException(new PromoterException(registroPontoUI.getString(R.string.str_erro), e));
		} finally {
			if(this.db.inTransaction()){
				this.db.endTransaction();
			}
		}	
	}
}
