/*
 * Backs the price survey screen. salvarPesquisaPreco reads our price, the fronts quantity, an
 * optional quantity and one price and type per competitor brand from the PesquisaPrecoUI views. In
 * one transaction it then replaces the photo, saves or updates the survey and its competitor
 * prices, marks the activity executed and may mark its route routine executed. The other lookups
 * that catch DAOException show an error dialog and return null.
 */
package br.com.cylavo.promoter.helper;

import android.widget.EditText;
import android.widget.Spinner;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.Promoter;
import br.com.cylavo.promoter.dao.AtividadeDAO;
import br.com.cylavo.promoter.dao.FotoDAO;
import br.com.cylavo.promoter.dao.HistoricoClienteDAO;
import br.com.cylavo.promoter.dao.PesquisaPrecoDAO;
import br.com.cylavo.promoter.dao.PrecoPesquisaPrecoDAO;
import br.com.cylavo.promoter.dao.RoteiroRotinaDAO;
import br.com.cylavo.promoter.db.TransactionListener;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.enuns.TipoPreco;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Foto;
import br.com.cylavo.promoter.model.HistoricoCliente;
import br.com.cylavo.promoter.model.MarcaConcorrente;
import br.com.cylavo.promoter.model.PesquisaPreco;
import br.com.cylavo.promoter.model.PrecoPesquisaPreco;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoter.model.RoteiroRotina;
import br.com.cylavo.promoter.ui.PesquisaPrecoUI;
import br.com.cylavo.promoter.utils.SalvaHorarioInicioAtendimento;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.Date;
import java.util.List;

public class PesquisaPrecoUIHelper extends BaseUIHelper {

	private final PesquisaPrecoUI pesquisaPrecoUI;
	/**
	 * Views and the brand list are captured again at the start of each salvarPesquisaPreco call.
	 */
	private EditText edtNossoPreco;
	private List<MarcaConcorrente> marcasConcorrentes;
	private List<EditText> edtMarcasConcorrentes;
	private List<Spinner> spMarcasConcorrentes;

	
	public PesquisaPrecoUIHelper(PesquisaPrecoUI pesquisaPrecoUI) {
		super(pesquisaPrecoUI);
		this.pesquisaPrecoUI = pesquisaPrecoUI;
		
	}
	
	/**
	 * Unlike the other lookups, DAO failures propagate to the caller instead of showing a dialog.
	 */
	public Atividade pesquisar(Long idAtividade) throws DAOException {
		return new AtividadeDAO(db).pesquisar(idAtividade, Atividade.COLUNAS, true);
	}

	public boolean salvarPesquisaPreco(){
		try {
			// Any exception in this method, such as a number format error, is caught at the end:
			// it goes to Main.handleException and false is returned, with no dialog.
			Atividade atividade = pesquisaPrecoUI.getAtividade();
			Foto foto = pesquisaPrecoUI.getFoto();
			Foto fotoAntiga = pesquisaPrecoUI.getFotoAntiga();
			// An existing survey for this activity is updated rather than duplicated. Null means
			// none was found and a new survey is started, while a failed query aborts the save.
			PesquisaPreco pesquisaPreco = new PesquisaPrecoDAO(db).pesquisar(atividade, false);
			if (pesquisaPreco == null){
				pesquisaPreco = new PesquisaPreco();
			}
			AtividadeDAO atividadeDAO = new AtividadeDAO(db);
			edtNossoPreco = (EditText)pesquisaPrecoUI.findViewById(R.id.pesquisa_preco_ui_edt_nosso_preco);
			marcasConcorrentes = pesquisaPrecoUI.getMarcasConcorrente();
			edtMarcasConcorrentes = pesquisaPrecoUI.getEdtMarcasConcorrentes();
			spMarcasConcorrentes = pesquisaPrecoUI.getSpMarcasConcorrentes();
			EditText edtQtdFrentes = (EditText)pesquisaPrecoUI.findViewById(R.id.pesquisa_preco_ui_edt_qtd_frentes);
			pesquisaPreco.setAtividade(atividade);
			// The client comes from the routine's roteiro when present, otherwise from its
			// pesquisa; with neither, the client is left as it was.
			if (atividade.getRoteiroRotina().getRoteiro() != null){
				pesquisaPreco.setCliente(atividade.getRoteiroRotina().getRoteiro().getCliente());
			} else if (atividade.getRoteiroRotina().getPesquisa() != null){
				pesquisaPreco.setCliente(atividade.getRoteiroRotina().getPesquisa().getCliente());
			}
			pesquisaPreco.setData(new Date());
			pesquisaPreco.setFamilia(atividade.getFamilia());
			pesquisaPreco.setProduto(atividade.getProduto());
			// Parsing happens before the transaction opens, so empty or non-numeric text throws
			// NumberFormatException and aborts with nothing written.
			pesquisaPreco.setPrecoNosso(Double.valueOf(edtNossoPreco.getText().toString()));
			
			// Preco Promocional
			pesquisaPreco.setSincronizado(false);
			pesquisaPreco.setTipoPreco(pesquisaPrecoUI.getTipoPreco());
			
			// An empty fronts field leaves the quantity unchanged, which keeps a previously saved
			// value when an existing survey is updated.
			if (edtQtdFrentes.getText().length()!=0){
				pesquisaPreco.setQuantidadeFrentes(Integer.valueOf(edtQtdFrentes.getText().toString()));
			}			
			
			// The extra quantity field is read only for activities belonging to a pesquisa whose
			// activity type id is 12, and only when Promoter.UND matches one of the two listed
			// values.
			if (atividade.getRoteiroRotina().getPesquisa() != null && atividade.getTipoAtividade().getId()==12 && (Promoter.UND.equals("ipr") || Promoter.UND.equals("tradepro-web"))){
				EditText edtQtdFrentesPesquisa = (EditText)pesquisaPrecoUI.findViewById(R.id.pesquisa_preco_ui_edt_quantidade);
				if (edtQtdFrentesPesquisa.getText().length()!=0){
					pesquisaPreco.setQuantidade(Integer.valueOf(edtQtdFrentesPesquisa.getText().toString()));
				}
			}
			
			// Every return false from here on leaves the transaction unmarked, so the finally
			// block ends it without committing and the photo change and earlier saves are undone.
			db.beginTransactionWithListener(TransactionListener.getInstance());
			if (foto != null){
				FotoDAO fotoDAO = new FotoDAO(db);
				// The old photo is deleted only when a new one replaces it; a failed delete aborts
				// before the new photo is saved.
				if (fotoAntiga != null){
					if (!fotoDAO.apagar(fotoAntiga)){
						return false;
					}
				}
				
				if(!new FotoDAO(db).salvar(foto)){
					return false;
				}
			}		
			
			if (new PesquisaPrecoDAO(db).salvar(pesquisaPreco)){
				// Edit texts and spinners are matched to brands by index, so a missing brand list,
				// or one whose size differs from the edit texts, aborts the save.
				if (marcasConcorrentes == null || edtMarcasConcorrentes.size() != marcasConcorrentes.size()){
					return false;
				}
				
				PrecoPesquisaPrecoDAO precoPesquisaPrecoDAO = new PrecoPesquisaPrecoDAO(db);
				PrecoPesquisaPreco precoPesquisaPreco = null;
				for (int i = 0; i < marcasConcorrentes.size(); i++) {
					// An existing price row for this brand and survey is reused and updated;
					// otherwise a new one is created.
					precoPesquisaPreco = precoPesquisaPrecoDAO.restore(marcasConcorrentes.get(i), pesquisaPreco);
					if (precoPesquisaPreco == null){
						precoPesquisaPreco = new PrecoPesquisaPreco();
					}
					precoPesquisaPreco.setMarcaConcorrente(marcasConcorrentes.get(i));
					precoPesquisaPreco.setPesquisaPreco(pesquisaPreco);
					// Empty text is stored as 0, so "" gives 0 and "4.5" gives 4.5; other
					// non-numeric text throws and aborts the whole save.
					precoPesquisaPreco.setPrecoConcorrente("".equalsIgnoreCase(edtMarcasConcorrentes.get(i).getText().toString()) ? 0 : Double.valueOf(edtMarcasConcorrentes.get(i).getText().toString()));
					
					// Preco Promocional
					if(spMarcasConcorrentes.get(i).getSelectedItemPosition() == 0 ){
						precoPesquisaPreco.setTipoPreco(TipoPreco.NORMAL);
					}else{
						precoPesquisaPreco.setTipoPreco(TipoPreco.PROMOCIONAL);
					}					
					
					if (!precoPesquisaPrecoDAO.salvar(precoPesquisaPreco)){
						return false;
					}
				}
				
				atividade.setExecutado(true);
				atividade.setDataHoraExecucao(pesquisaPreco.getData());
				
				if (atividadeDAO.salvar(atividade)){
					// With FINALIZAR_ROTEIRO_COMPLETO off, the routine is marked executed right
					// away; with it on, only once no mandatory activity of the routine remains
					// unexecuted.
					if (!Utils.getPreferencia(Boolean.class, pesquisaPrecoUI, "FINALIZAR_ROTEIRO_COMPLETO")){
						RoteiroRotina roteiroRotina = atividade.getRoteiroRotina();
						if (!roteiroRotina.getExecutado()){
							roteiroRotina.setExecutado(true);
							new RoteiroRotinaDAO(db).salvar(roteiroRotina);
						}
					} else if (!atividadeDAO.existeAtividadeObrigatoriaNaoExecutada(atividade.getRoteiroRotina())){
						RoteiroRotina roteiroRotina = atividade.getRoteiroRotina();
						if (!roteiroRotina.getExecutado()){
							roteiroRotina.setExecutado(true);
							new RoteiroRotinaDAO(db).salvar(roteiroRotina);
						}
					}
					// Stores the execution time as a yyyy-MM-dd HH:mm:ss string under
					// ULTIMA_ATIVIDADE before the commit.
					Utils.putPreferencia(String.class, pesquisaPrecoUI, "ULTIMA_ATIVIDADE", Utils.formatarDate(atividade.getDataHoraExecucao(), "yyyy-MM-dd HH:mm:ss"));
					new SalvaHorarioInicioAtendimento(atividade.getRoteiroRotina().getRoteiro(), atividade, db).salvar();
					// Marked successful only after every write above, so the finally block commits
					// them together.
					db.setTransactionSuccessful();
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
			
			
		} catch(Exception e){
			Main.handleException(e);
			return false;
		} finally {
			// Also runs after each early return and after exceptions thrown before the transaction
			// began, where inTransaction guards the end call.
			if (db != null && db.inTransaction()) db.endTransaction();
		}
	}

	public HistoricoCliente pesquisar(Cliente cliente, Produto produto){
		try {
			return new HistoricoClienteDAO(db).pesquisar(cliente, produto, false);
		} catch (DAOException e) {
			Main.handleException(e);
			// The error text comes from a plural resource chosen by Utils.isAgencia() (1 when
			// true, 2 otherwise), with the exception message as its format argument.
			UIUtils.createAlertDialog(
					pesquisaPrecoUI, 
					TipoAlerta.ERRO, 
					pesquisaPrecoUI.getResources().getQuantityString(R.plurals.descricao_erro_pesquisar_historico_cliente, (Utils.isAgencia() ? 1 : 2), e.getMessage()), 
					null, 
					null, 
					null).show();
			return null;
		}
	}
	
	public PesquisaPreco pesquisar(Atividade atividade) {
		try {
			return new PesquisaPrecoDAO(db).pesquisar(atividade, false);
		} catch (DAOException e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(
					pesquisaPrecoUI, 
					TipoAlerta.ERRO, 
					pesquisaPrecoUI.getString(R.string.erro_pesquisar_pesquisa_preco)+": "+e.getMessage(), 
					null, 
					null, 
					null).show();
			return null;
		}
	}
	
	public List<PrecoPesquisaPreco> pesquisar(PesquisaPreco pesquisaPreco){
		try {
			return new PrecoPesquisaPrecoDAO(db).listar(pesquisaPreco, false);
		} catch (DAOException e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(
					pesquisaPrecoUI, 
					TipoAlerta.ERRO, 
					pesquisaPrecoUI.getString(R.string.erro_pesquisar_pesquisa_preco)+": "+e.getMessage(), 
					null, 
					null, 
					null).show();
			return null;
		}
	}

	public Foto pesquisarPrimeiraFotoDaAtividade(Atividade atividade){
		try {
			List<Foto> listaFotos = new FotoDAO(db).listarFotoPorAtividade(atividade, true);
			// Returns the first photo the DAO lists, or null when the list is null or empty.
			if (listaFotos != null && listaFotos.size() > 0){
				return listaFotos.get(0);
			} else {
				return null;
			}
		} catch (DAOException e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(
					pesquisaPrecoUI, 
					TipoAlerta.ERRO, 
					pesquisaPrecoUI.getString(R.string.erro_listar, "foto") + ": " + e.getMessage(),
					null, 
					null, 
					null).show();
			return null;
		}
	}
}
