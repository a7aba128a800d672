/*
 * Gives location-tracking code access to tracking fixes, routes, skip records and today's
 * time-clock entry through the db handle inherited from BaseUIHelper. Each method creates a fresh
 * DAO and delegates to it. Reads return null or false on error, and every exception goes to
 * Main.handleException without a dialog. Both salvar overloads wrap their single DAO save in a
 * transaction that is marked successful only if the save returns normally.
 */
package br.com.cylavo.promoter.helper;

import android.content.Context;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.dao.DesprezarRastreamentoDAO;
import br.com.cylavo.promoter.dao.RastreamentoDAO;
import br.com.cylavo.promoter.dao.RegistroPontoDAO;
import br.com.cylavo.promoter.dao.RoteiroDAO;
import br.com.cylavo.promoter.db.TransactionListener;
import br.com.cylavo.promoter.model.DesprezarRastreamento;
import br.com.cylavo.promoter.model.Rastreamento;
import br.com.cylavo.promoter.model.RegistroPonto;
import br.com.cylavo.promoter.model.Roteiro;

import java.util.Date;

public class RastreamentoHelper extends BaseUIHelper {

	private final Context context;
	
	public RastreamentoHelper(Context context) {
		super(context);
		this.context = context;
	}
	
	public void salvar(Rastreamento rastreamento) {
		try {
			this.db.beginTransactionWithListener(TransactionListener.getInstance());
			new RastreamentoDAO(db).salvar(rastreamento);
			this.db.setTransactionSuccessful();
		} catch (Exception e) {
			Main.handleException(e);
		} finally {
			// Runs on every path, so a failed save ends the transaction without its having been
			// marked successful.
			this.db.endTransaction();
		}
	}
	
	public void salvar(Roteiro roteiro) {
		try {
			this.db.beginTransactionWithListener(TransactionListener.getInstance());
			new RoteiroDAO(db).salvar(roteiro);
			this.db.setTransactionSuccessful();
		} catch (Exception e) {
			Main.handleException(e);
		} finally {
			this.db.endTransaction();
		}
	}
	
	public Roteiro pesquisaRoteiroEmExecucaoDeHoje() {
		try {
			return new RoteiroDAO(db)
					.pesquisaRoteiroEmExecucaoDeHoje(true);
		} catch (Exception e) {
			Main.handleException(e);
		}
		return null;
	}
	
	public Roteiro pesquisaRoteiroPorId(Integer id) {
		try {
			return new RoteiroDAO(db).pesquisar(id, Roteiro.COLUNAS, true);
		} catch (Exception e) {
			Main.handleException(e);
		}
		return null;
	}
	
	public DesprezarRastreamento pesquisaDesprezarRastreamento() {
		try {
			return new DesprezarRastreamentoDAO(db).pesquisarUltimo();
		} catch (Exception e) {
			Main.handleException(e);
		}
		return null;
	}
	
	/**
	 * Descobre se o ponto está em horário de almoço
	 */
	public boolean estaEmHorarioDeAlmoco() {
		try {
			Date hoje = new Date();
			// Reads today's entry with the flag false.
			RegistroPonto ponto = new RegistroPontoDAO(this.db).pesquisar(hoje, false);
			if(ponto == null) {
				// ninguém bateu ainda
				return false;
			}
			
			// An entry with only the work start set, or with the lunch return also set, gives
			// false; so does one with lunch exit but no work start.
			if(ponto.getInicioTrabalho() != null && ponto.getSaidaAlmoco() != null && ponto.getRetornoAlmoco() == null) {
				// saída para o almoço já foi registrada mas o retorno não.
				// Está no horário do almoço.
				return true;
			}
			return false;
			
		} catch (Exception e) {
			Main.handleException(e);
		}
		return false;
	}
	
	public boolean ultimoRastreamentoPertenceAoRoteiro(Roteiro roteiro) {
		try {
			return new RastreamentoDAO(super.db).ultimoRastreamentoPertenceAoRoteiro(roteiro);
		} catch (Exception e) {
			Main.handleException(e);
		}
		return false;
	}
	
	public boolean ultimoRastreamentoEhFused(){
		try {
			return new RastreamentoDAO(super.db).ultimoRastreamentoEhFused();
		} catch (Exception e) {
			Main.handleException(e);
		}
		return false;
	}
	
	/**
	 * A null here can also follow a failure already reported through Main.handleException.
	 */
	public Rastreamento getUltimoRastreamento(Date dataHora) {
		try {
			RastreamentoDAO dao = new RastreamentoDAO(db);
			return dao.pesquisarUltimo(dataHora);
		} catch (Exception e) {
			Main.handleException(e);
		}
		return null;
	}
}
