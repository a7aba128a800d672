/*
 * Totals the points a route (Roteiro) earned from the question options chosen in its checklists.
 * Two lists of executions are loaded for the route, one per DAO. Each execution's value holds
 * semicolon-separated option ids, and each id is looked up through one OpcaoPerguntaDAO. Only
 * positive point values are added. Every DAO works on the database handle passed to the
 * constructor.
 */
package br.com.cylavo.promoter.utils;

import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.dao.ExecucaoChecklistDAO;
import br.com.cylavo.promoter.dao.ExecucaoModeloChecklistAtividadeDAO;
import br.com.cylavo.promoter.dao.GenericoDAO;
import br.com.cylavo.promoter.dao.OpcaoPerguntaDAO;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.ExecucaoChecklist;
import br.com.cylavo.promoter.model.ExecucaoModeloChecklistAtividade;
import br.com.cylavo.promoter.model.OpcaoPergunta;
import br.com.cylavo.promoter.model.Roteiro;

import java.util.List;

public class Pontuacao {
	
	private final SQLiteDatabase db;
	
	public Pontuacao(SQLiteDatabase db) {
		this.db = db;
	}
	
	/**
	 * Retorna a pontuação do roteiro
	 * @throws DAOException
	 */
	public double retornarPontuacaoDoRoteiro(Roteiro roteiro) throws DAOException{
		// One option lookup DAO serves both loops below, so model-checklist and plain-checklist
		// answers are scored by the same rule.
		GenericoDAO<Integer, OpcaoPergunta> dao = new OpcaoPerguntaDAO(db, false);
		
		ExecucaoModeloChecklistAtividadeDAO execucaoModeloChecklistAtividadeDAO = new ExecucaoModeloChecklistAtividadeDAO(db);
		List<ExecucaoModeloChecklistAtividade> listaExecucaoModeloChecklistAtividade = execucaoModeloChecklistAtividadeDAO.listarExecucaoDeModeloChecklistAtividadePorRoteiro(roteiro);
		
		ExecucaoChecklistDAO execucaoChecklistDAO = new ExecucaoChecklistDAO(db);
		List<ExecucaoChecklist> listaExecucaoChecklist = execucaoChecklistDAO.listarExecucaoDeChecklistPorRoteiro(roteiro);
		
		double pontuacao = 0;
		
		for (ExecucaoModeloChecklistAtividade execChecklist : listaExecucaoModeloChecklistAtividade) {
			// A value such as "3;7" yields lookups for ids 3 and 7. A piece that is not an integer
			// makes parseInt throw NumberFormatException, which is not a DAOException.
			for(String idOpcaoPergunta: execChecklist.getValor().split("[;]")){
				OpcaoPergunta opcaoPergunta = dao.pesquisar(Integer.parseInt(idOpcaoPergunta), OpcaoPergunta.COLUNAS, false);
				// Null, zero or negative points are ignored: options worth 2.0 and -1.0 add 2.0,
				// not 1.0.
				if(opcaoPergunta.getPontos() != null && opcaoPergunta.getPontos() > 0D){
					pontuacao = pontuacao + opcaoPergunta.getPontos();
				}
			}
		}
		
		// Same scoring for plain checklist executions; an id repeated within a value or across
		// both lists is added each time it appears.
		for (ExecucaoChecklist execChecklist : listaExecucaoChecklist) {
			for(String idOpcaoPergunta: execChecklist.getValor().split("[;]")){
				OpcaoPergunta opcaoPergunta = dao.pesquisar(Integer.parseInt(idOpcaoPergunta), OpcaoPergunta.COLUNAS, false);
				if(opcaoPergunta.getPontos() != null && opcaoPergunta.getPontos() > 0D){
					pontuacao = pontuacao + opcaoPergunta.getPontos();
				}
			}
		}
		
		return pontuacao;
	}

}
