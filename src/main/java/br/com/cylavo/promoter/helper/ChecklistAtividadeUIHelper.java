/*
 * Backs ChecklistAtividadeUI with database reads and writes for answering checklists and closing
 * them out, covering answers tied to an activity, a notification, an avulso run or a plain
 * Checklist. Every method builds a fresh DAO over the db inherited from BaseUIHelper. Lookups that
 * declare DAOException leave errors to the caller. The other methods catch errors, report them
 * through Main.handleException and an error dialog on the screen, then return false, null or 0.
 * Writes run in a transaction begun with TransactionListener, marked successful only after the
 * last step and ended in finally, so a failure rolls back every database write of that call.
 */
package br.com.cylavo.promoter.helper;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.dao.AtividadeDAO;
import br.com.cylavo.promoter.dao.ChecklistDAO;
import br.com.cylavo.promoter.dao.CidadeDAO;
import br.com.cylavo.promoter.dao.ClienteDAO;
import br.com.cylavo.promoter.dao.EstadoDAO;
import br.com.cylavo.promoter.dao.ExecucaoChecklistDAO;
import br.com.cylavo.promoter.dao.ExecucaoModeloChecklistAtividadeDAO;
import br.com.cylavo.promoter.dao.ExecucaoModeloChecklistAvulsoDAO;
import br.com.cylavo.promoter.dao.ExecucaoModeloChecklistNotificacaoDAO;
import br.com.cylavo.promoter.dao.FamiliaDAO;
import br.com.cylavo.promoter.dao.FornecedorDAO;
import br.com.cylavo.promoter.dao.FotoDAO;
import br.com.cylavo.promoter.dao.GenericoDAO;
import br.com.cylavo.promoter.dao.GrupoDAO;
import br.com.cylavo.promoter.dao.HistoricoClienteDAO;
import br.com.cylavo.promoter.dao.ModeloChecklistPerguntaDAO;
import br.com.cylavo.promoter.dao.OpcaoPerguntaDAO;
import br.com.cylavo.promoter.dao.ProdutoDAO;
import br.com.cylavo.promoter.dao.PromotorDAO;
import br.com.cylavo.promoter.dao.RoteiroRotinaDAO;
import br.com.cylavo.promoter.db.TransactionListener;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Checklist;
import br.com.cylavo.promoter.model.Cidade;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Estado;
import br.com.cylavo.promoter.model.ExecucaoChecklist;
import br.com.cylavo.promoter.model.ExecucaoModeloChecklistAtividade;
import br.com.cylavo.promoter.model.ExecucaoModeloChecklistAvulso;
import br.com.cylavo.promoter.model.ExecucaoModeloChecklistNotificacao;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.Fornecedor;
import br.com.cylavo.promoter.model.Foto;
import br.com.cylavo.promoter.model.Grupo;
import br.com.cylavo.promoter.model.HistoricoCliente;
import br.com.cylavo.promoter.model.ModeloChecklist;
import br.com.cylavo.promoter.model.ModeloChecklistPergunta;
import br.com.cylavo.promoter.model.Notificacao;
import br.com.cylavo.promoter.model.OpcaoPergunta;
import br.com.cylavo.promoter.model.Pergunta;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoter.model.Promotor;
import br.com.cylavo.promoter.model.RelacionamentoLojaPerfeita;
import br.com.cylavo.promoter.model.Resposta;
import br.com.cylavo.promoter.model.RoteiroRotina;
import br.com.cylavo.promoter.ui.ChecklistAtividadeUI;
import br.com.cylavo.promoter.utils.SalvaHorarioInicioAtendimento;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.io.File;
import java.util.Date;
import java.util.List;

public class ChecklistAtividadeUIHelper extends BaseUIHelper{

	/**
	 * Kept as the concrete UI type because it is the Context used for string resources,
	 * preferences and error dialogs.
	 */
	private final ChecklistAtividadeUI checklistAtividadeUI;
	
	public ChecklistAtividadeUIHelper(ChecklistAtividadeUI checklistAtividadeUI) {
		super(checklistAtividadeUI);
		this.checklistAtividadeUI = checklistAtividadeUI;
	}
	
	/**
	 * Questions of the model, ordered by their sequencia column.
	 */
	public List<ModeloChecklistPergunta> getListaModeloChecklistPergunta(ModeloChecklist modeloChecklist) throws DAOException {
		ModeloChecklistPerguntaDAO dao = new ModeloChecklistPerguntaDAO(db);
		return dao.listar(modeloChecklist, true, "sequencia");
	}
	
	
	public ExecucaoModeloChecklistAtividade getExecucaoModeloChecklist(Atividade atividade, Pergunta pergunta) throws DAOException {
		ExecucaoModeloChecklistAtividadeDAO dao = new ExecucaoModeloChecklistAtividadeDAO(db);
		return dao.pesquisar(atividade, pergunta, true);
	}
	
	/**
	 * Adds the RelacionamentoLojaPerfeita as a further search criterion on top of activity and
	 * question.
	 */
	public ExecucaoModeloChecklistAtividade getExecucaoModeloChecklist(Atividade atividade, Pergunta pergunta, RelacionamentoLojaPerfeita relacionamentoLojaPerfeita) throws DAOException {
		ExecucaoModeloChecklistAtividadeDAO dao = new ExecucaoModeloChecklistAtividadeDAO(db);
		return dao.pesquisar(atividade, pergunta, relacionamentoLojaPerfeita, true);
	}
	
	public ExecucaoModeloChecklistNotificacao getExecucaoModeloChecklist(Notificacao notificacao, ModeloChecklistPergunta pergunta) throws DAOException {
		ExecucaoModeloChecklistNotificacaoDAO dao = new ExecucaoModeloChecklistNotificacaoDAO(db);
		return dao.pesquisar(notificacao, pergunta, true);
	}
	
	public ExecucaoChecklist getExecucaoChecklist(Checklist checklist, Pergunta pergunta) throws DAOException {
		ExecucaoChecklistDAO dao = new ExecucaoChecklistDAO(db);
		// Complete, so the answer comes back with its photos and saving it again keeps their links.
		return dao.pesquisar(checklist, pergunta, true);
	}
	
	
	public List<OpcaoPergunta> getListaOpcaoPergunta(Pergunta pergunta) throws DAOException {
		OpcaoPerguntaDAO dao = new OpcaoPerguntaDAO(db);
		return dao.listar(pergunta, false);
	}
	
	/**
	 * Saves the activity answer held by the Resposta and returns true only if the transaction was
	 * marked successful, or false after showing the error dialog.
	 */
	public boolean salvarAtividade(Resposta resposta) {
		try {
			
			ExecucaoModeloChecklistAtividade execucaoModeloChecklistAtividade = resposta.getExecucaoModeloChecklistAtividade();
			db.beginTransactionWithListener(TransactionListener.getInstance());
			// Cleared on every save, new or edited, so the stored row always carries sincronizado
			// false.
			execucaoModeloChecklistAtividade.setSincronizado(false);
			ExecucaoModeloChecklistAtividadeDAO dao = new ExecucaoModeloChecklistAtividadeDAO(db);
			dao.salvar(execucaoModeloChecklistAtividade);
			// Only once this line is reached does endTransaction in finally commit, while any
			// exception skips it and the save is rolled back.
			db.setTransactionSuccessful();
			
		}catch (Exception e) {
			Main.handleException(e);
			// The message is the erro_salvar text filled with the str_resposta label, followed by
			// ": " and the exception message.
			UIUtils.createAlertDialog(checklistAtividadeUI, TipoAlerta.ERRO, checklistAtividadeUI.getString(R.string.erro_salvar, checklistAtividadeUI.getString(R.string.str_resposta)) + ": "  + e.getMessage(), null, null, null).show();
			return false;
		}finally{
			if(db != null)
				db.endTransaction();
		}
		return true;
	}
	
	/**
	 * Same flow as salvarAtividade, applied to the notification answer of the Resposta.
	 */
	public boolean salvarNotificacao(Resposta resposta) {
		try {
			
			ExecucaoModeloChecklistNotificacao execucaoModeloChecklistNotificacao = resposta.getExecucaoModeloChecklistNotificacao();
			db.beginTransactionWithListener(TransactionListener.getInstance());
			execucaoModeloChecklistNotificacao.setSincronizado(false);
			ExecucaoModeloChecklistNotificacaoDAO dao = new ExecucaoModeloChecklistNotificacaoDAO(db);
			dao.salvar(execucaoModeloChecklistNotificacao);
			db.setTransactionSuccessful();
			
		}catch (Exception e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(checklistAtividadeUI, TipoAlerta.ERRO, checklistAtividadeUI.getString(R.string.erro_salvar, checklistAtividadeUI.getString(R.string.str_resposta)) + ": "  + e.getMessage(), null, null, null).show();
			return false;
		}finally{
			if(db != null)
				db.endTransaction();
		}
		return true;
	}
	
	
	/**
	 * Same flow as salvarAtividade for the avulso answer, which first takes its execution time
	 * from the caller's data, overwriting any earlier value.
	 */
	public boolean salvarAvulso(Resposta resposta, Date data) {
		try {
			
			ExecucaoModeloChecklistAvulso execucaoModeloChecklistAvulso = resposta.getExecucaoModeloChecklistAvulso();
			db.beginTransactionWithListener(TransactionListener.getInstance());
			execucaoModeloChecklistAvulso.setDataHoraExecucao(data);
			execucaoModeloChecklistAvulso.setSincronizado(false);
			ExecucaoModeloChecklistAvulsoDAO dao = new ExecucaoModeloChecklistAvulsoDAO(db);
			dao.salvar(execucaoModeloChecklistAvulso);
			db.setTransactionSuccessful();
			
		}catch (Exception e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(checklistAtividadeUI, TipoAlerta.ERRO, checklistAtividadeUI.getString(R.string.erro_salvar, checklistAtividadeUI.getString(R.string.str_resposta)) + ": "  + e.getMessage(), null, null, null).show();
			return false;
		}finally{
			if(db != null)
				db.endTransaction();
		}
		return true;
	}
	

	
	/**
	 * Marks the activity executed at the current time and may also close its RoteiroRotina, all
	 * inside one transaction.
	 */
	public boolean finalizar(Atividade atividade) {
		try{
			db.beginTransactionWithListener(TransactionListener.getInstance());
			AtividadeDAO dao = new AtividadeDAO(db);
			atividade.setExecutado(true);
			atividade.setDataHoraExecucao(new Date());
			dao.salvar(atividade);
			
			// This check runs after the activity save above, in the same transaction, so in the
			// else branch the activity just finished is no longer counted among the pending
			// mandatory ones.
			if(!Utils.getPreferencia(Boolean.class, checklistAtividadeUI, "FINALIZAR_ROTEIRO_COMPLETO")){
				//no caso quando a flag nao esta marcada o roteiro rotina sera finalizado quando qualquer atividade for finalizada
				RoteiroRotina roteiroRotina = atividade.getRoteiroRotina();
				// An already executed routine is not saved again.
				if(!roteiroRotina.getExecutado()){
					roteiroRotina.setExecutado(true);
					RoteiroRotinaDAO roteiroRotinaDAO = new RoteiroRotinaDAO(db);
					roteiroRotinaDAO.salvar(roteiroRotina);
				}
			}
			else if(!dao.existeAtividadeObrigatoriaNaoExecutada(atividade.getRoteiroRotina())){
				//no caso quando a flag esta marcada so sera finalizado quando nao tiver mais nenhuma atividade obrigatoria pendente
				RoteiroRotina roteiroRotina = atividade.getRoteiroRotina();
				if(!roteiroRotina.getExecutado()){
					roteiroRotina.setExecutado(true);
					RoteiroRotinaDAO roteiroRotinaDAO = new RoteiroRotinaDAO(db);
					roteiroRotinaDAO.salvar(roteiroRotina);
				}
			}
			// Stores the execution time just set as a 19-character yyyy-MM-dd HH:mm:ss string.
			// Preferences are outside the database transaction, so a later failure rolls back the
			// rows but leaves this value written.
			Utils.putPreferencia(String.class, checklistAtividadeUI, "ULTIMA_ATIVIDADE", Utils.formatarDate(atividade.getDataHoraExecucao(), "yyyy-MM-dd HH:mm:ss"));
	
			// Runs inside the same transaction, so its writes commit or roll back together with
			// the activity.
			new SalvaHorarioInicioAtendimento(atividade.getRoteiroRotina().getRoteiro(), atividade, db).salvar();
			db.setTransactionSuccessful();
		}catch (Exception e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(checklistAtividadeUI, TipoAlerta.ERRO, checklistAtividadeUI.getString(R.string.erro_salvar, checklistAtividadeUI.getString(R.string.atividade)) + ": "  + e.getMessage(), null, null, null).show();
			return false;
		}finally{
			if(db != null)
				db.endTransaction();
		}
		return true;
	}
	
	
	/**
	 * Estados sorted by nome. On a DAO failure it returns null after the error dialog, so callers
	 * must check for null.
	 */
	public List<Estado> getListaEstado(){
		try {
			EstadoDAO dao = new EstadoDAO(db);
			return dao.listar(false, "nome");
		} catch (DAOException e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(checklistAtividadeUI, TipoAlerta.ERRO, checklistAtividadeUI.getString(R.string.erro_listar, checklistAtividadeUI.getString(R.string.estado)) + ": "  + e.getMessage(), null, null, null).show();
		}
		return null;
	}
	
	/**
	 * Cities of the given Estado, with null on failure as in getListaEstado.
	 */
	public List<Cidade> getListaCidade(Estado estado){
		try {
			CidadeDAO dao = new CidadeDAO(db);
			return dao.listar(estado, false);
		} catch (DAOException e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(checklistAtividadeUI, TipoAlerta.ERRO, checklistAtividadeUI.getString(R.string.erro_listar, checklistAtividadeUI.getString(R.string.cidade)) + ": "  + e.getMessage(), null, null, null).show();
		}
		return null;
	}
	
	/**
	 * Single-record lookups by id over each entity's COLUNAS, which throw DAOException for the
	 * caller to handle.
	 */
	public Cidade getCidade(Integer id) throws DAOException {
		CidadeDAO dao = new CidadeDAO(db);
		return dao.pesquisar(id, Cidade.COLUNAS, true);
	}
	
	public Cliente getCliente(Integer id) throws DAOException{
		ClienteDAO dao = new ClienteDAO(db);
		return dao.pesquisar(id, Cliente.COLUNAS, true);
	}
	
	public Produto getProduto(Integer id) throws DAOException{
		ProdutoDAO dao = new ProdutoDAO(db);
		return dao.pesquisar(id,Produto.COLUNAS, true);
	}
	
	public Familia getFamilia(Integer id) throws DAOException{
		FamiliaDAO dao = new FamiliaDAO(db);
		return dao.pesquisar(id, Familia.COLUNAS, true);
	}
	
	public Grupo getGrupo(Integer id) throws DAOException{
		GrupoDAO dao = new GrupoDAO(db);
		return dao.pesquisar(id, Grupo.COLUNAS, true);
	}
	
	public Fornecedor getFornecedor(Integer id)throws DAOException{
		FornecedorDAO dao = new FornecedorDAO(db);
		return dao.pesquisar(id, Fornecedor.COLUNAS, true);
	}
	
	/**
	 * The Promotor key is a long, so the Integer id is widened with longValue before the search.
	 */
	public Promotor getPromotor(Integer id) throws DAOException{
		PromotorDAO dao = new PromotorDAO(db);
		return dao.pesquisar(id.longValue(), Promotor.COLUNAS, true);
	}
	
	/**
	 * Returns null after the error dialog when the DAO fails.
	 */
	public Atividade restaurarAtividadePorId(Long id) {
		try {
			AtividadeDAO dao = new AtividadeDAO(db);
			return dao.pesquisar(id, Atividade.COLUNAS, true);
		} catch (DAOException e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(checklistAtividadeUI, TipoAlerta.ERRO, checklistAtividadeUI.getString(R.string.erro_listar,  checklistAtividadeUI.getString(R.string.atividade)) + ": "  + e.getMessage(), null, null, null).show();
			return null;
		}
	}
	
	/**
	 * Deletes a photo's row, if it is still present, and then its file. Nothing is returned, so
	 * the dialog is the only report of a failure.
	 */
	public void apagarFoto(Foto foto){
		try{
			GenericoDAO<Integer, Foto> genericoDAO = new FotoDAO(db);
			db.beginTransactionWithListener(TransactionListener.getInstance());
			// The existence check reads only the _id column. A photo with no stored row skips the
			// delete but still has its file removed.
			Foto fot = genericoDAO.pesquisar(foto.getId(), new String[] {"_id"},false);
			if(fot != null)
				new FotoDAO(db).apagar(foto);
			// Deleting the file is outside the database transaction, so a rollback cannot bring
			// the file back.
			File file = new File(foto.getPath());
			file.delete();
			db.setTransactionSuccessful();
		}catch(Exception e){
			Main.handleException(e);
			UIUtils.createAlertDialog(checklistAtividadeUI, TipoAlerta.ERRO, checklistAtividadeUI.getString(R.string.erro_apagar,  checklistAtividadeUI.getString(R.string.foto)) + ": "  + e.getMessage(), null, null, null).show();			
		}finally{
			if(db != null)
				db.endTransaction();
		}
	}
	
	/**
	 * Same flow as salvarAtividade for a plain Checklist answer, the ExecucaoChecklist held by the
	 * Resposta.
	 */
	public boolean salvarEntradaSaida(Resposta resposta) {
		try {
			
			ExecucaoChecklist execucaoChecklist = resposta.getExecucaoChecklist();
			db.beginTransactionWithListener(TransactionListener.getInstance());
			execucaoChecklist.setSincronizado(false);
			ExecucaoChecklistDAO dao = new ExecucaoChecklistDAO(db);
			dao.salvar(execucaoChecklist);
			db.setTransactionSuccessful();
			
		}catch (Exception e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(checklistAtividadeUI, TipoAlerta.ERRO, checklistAtividadeUI.getString(R.string.erro_salvar, checklistAtividadeUI.getString(R.string.str_resposta)) + ": "  + e.getMessage(), null, null, null).show();
			return false;
		}finally{
			if(db != null)
				db.endTransaction();
		}
		return true;
	}
	
	
	/**
	 * Marks the checklist executed and saves it. Unlike finalizar(Atividade), this method touches
	 * no RoteiroRotina.
	 */
	public boolean finalizar(Checklist checklist) {
		try{
			db.beginTransactionWithListener(TransactionListener.getInstance());
			
			checklist.setExecutado(true);
			ChecklistDAO dao = new ChecklistDAO(db);
			dao.salvar(checklist);
			
			db.setTransactionSuccessful();
			// ULTIMA_ATIVIDADE takes the current time here, and it is written only after the
			// transaction has been marked successful.
			Utils.putPreferencia(String.class, checklistAtividadeUI, "ULTIMA_ATIVIDADE", Utils.formatarDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
		}catch (Exception e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(checklistAtividadeUI, TipoAlerta.ERRO, checklistAtividadeUI.getString(R.string.erro_salvar, checklistAtividadeUI.getString(R.string.str_checklist)) + ": "  + e.getMessage(), null, null, null).show();
			return false;
		}finally{
			if(db != null)
				db.endTransaction();
		}
		return true;
	}
	
	/**
	 * Records the start of service for the activity's route in its own transaction. Failures are
	 * reported only by the dialog, since there is no return value.
	 */
	public void salvarInicioAtendimento(Atividade atividade) {
		try {
			db.beginTransactionWithListener(TransactionListener.getInstance());
			
			new SalvaHorarioInicioAtendimento(atividade.getRoteiroRotina().getRoteiro(), atividade, db).salvar();
			db.setTransactionSuccessful();
		}catch (Exception e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(checklistAtividadeUI, TipoAlerta.ERRO, checklistAtividadeUI.getString(R.string.erro_salvar, checklistAtividadeUI.getString(R.string.str_checklist)) + ": "  + e.getMessage(), null, null, null).show();
		}finally{
			if(db != null)
				db.endTransaction();
		}
	}
	
	/**
	 * Returns the client's last purchase quantity of the product from HistoricoCliente. It returns
	 * 0 both when there is no history and when the lookup fails, so the caller sees the two cases
	 * alike.
	 */
	public int restaurarEstoque(Cliente cliente, Produto produto) {
		try {
			HistoricoClienteDAO dao = new HistoricoClienteDAO(db);
			HistoricoCliente historico = dao.pesquisar(cliente, produto, false);
			if(historico != null)
				return historico.getQtdUltimaCompra();
		} catch (DAOException e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(checklistAtividadeUI, TipoAlerta.ERRO, checklistAtividadeUI.getString(R.string.erro_listar,  checklistAtividadeUI.getString(R.string.produto)) + ": "  + e.getMessage(), null, null, null).show();
		}
		return 0;
	}
	
}
