/*
 * Wraps the DAO layer for the promoter screen. Each method creates a new DAO over the db handle
 * inherited from BaseUIHelper, delegates one query, and turns any exception into a fallback result
 * of null or false. Failures in getRegistroPonto, ehSupervisor, assinouPontoMesPassado and
 * restaurarPromotorPorImei also show an error dialog on the promoter context and report a
 * PromoterException through Main.handleException; the other lookups only print the stack trace.
 * Callers should treat null or false as possibly meaning a failed read, not just an empty result.
 * The one write, salvar, runs inside a transaction on the same handle.
 */
package br.com.cylavo.promoter.helper;

import android.util.Log;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.Promoter;
import br.com.cylavo.promoter.dao.AtividadeDAO;
import br.com.cylavo.promoter.dao.ClienteDAO;
import br.com.cylavo.promoter.dao.HistoricoClienteDAO;
import br.com.cylavo.promoter.dao.JustificativaNaoVisitaDAO;
import br.com.cylavo.promoter.dao.MarcaConcorrenteDAO;
import br.com.cylavo.promoter.dao.ProdutoDAO;
import br.com.cylavo.promoter.dao.PromotorDAO;
import br.com.cylavo.promoter.dao.RegistroPontoDAO;
import br.com.cylavo.promoter.dao.RoteiroDAO;
import br.com.cylavo.promoter.dao.RoteiroPadraoDAO;
import br.com.cylavo.promoter.dao.RoteiroRotinaDAO;
import br.com.cylavo.promoter.dao.TipoPromotorDAO;
import br.com.cylavo.promoter.db.TransactionListener;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.HistoricoCliente;
import br.com.cylavo.promoter.model.JustificativaNaoVisita;
import br.com.cylavo.promoter.model.MarcaConcorrente;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoter.model.Promotor;
import br.com.cylavo.promoter.model.RegistroPonto;
import br.com.cylavo.promoter.model.RoteiroPadrao;
import br.com.cylavo.promoter.model.RoteiroRotina;
import br.com.cylavo.promoter.model.TipoPromotor;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressWarnings("unused")
public class PromoterUIHelper extends BaseUIHelper {

	/**
	 * Serves as the Context for error dialogs and for resolving the localized error strings; the
	 * same object is handed to the base constructor.
	 */
	private final Promoter promoter;

	public PromoterUIHelper(Promoter promoter) {
		super(promoter);
		this.promoter = promoter;
	}

	public RegistroPonto getRegistroPonto(Date data) {
		try {
			RegistroPontoDAO dao = new RegistroPontoDAO(this.db);
			return dao.pesquisar(data, true);
			
		} catch (Exception e) {
			// The dialog shows the localized text followed by the DAO's message, and the failure
			// is also reported through Main.handleException before null is returned.
			UIUtils.createAlertDialog(this.promoter, TipoAlerta.ERRO, 
					this.promoter.getString(R.string.erro_pesquisar_registro_ponto) + ": " + e.getMessage(), null, null, null).show();
			Main.handleException(new PromoterException(this.promoter.getString(R.string.erro_salvar_registro_ponto), e));
		}
		return null;
	}

	public List<JustificativaNaoVisita> getListaJustificativaNaoVisita() {

		try {
			JustificativaNaoVisitaDAO justificativaDAO = new JustificativaNaoVisitaDAO(this.db);
			return justificativaDAO.listar(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public List<RoteiroPadrao> getListaRoteiroPadrao() {
		try {
			RoteiroPadraoDAO padraoDAO = new RoteiroPadraoDAO(this.db);
			return padraoDAO.listar(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}	
	
	public boolean existeRoteiroCriadoNoAparelho() {
		try {
			return new RoteiroDAO(this.db).existeRoteiroCriadoNoAparelho();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}	
	
	public List<Atividade> getListaAtividade() {
		try {
			return new AtividadeDAO(this.db).listar(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}	
	
	public List<Cliente> getListaCliente() {
		try {
			ClienteDAO clienteDao = new ClienteDAO(this.db);
			return clienteDao.listar(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public RoteiroPadrao getRoteiroPadrao(Integer id) {
		try {
			RoteiroPadraoDAO padraoDAO = new RoteiroPadraoDAO(this.db);
			return padraoDAO.pesquisar(id, RoteiroPadrao.COLUNAS, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}	
	
	public TipoPromotor getTipoPromotor(Integer id) {
		try {
			TipoPromotorDAO tipoPromotorDAO = new TipoPromotorDAO(this.db);
			// A null id makes longValue() throw here; that exception is caught below, so a null id
			// returns null instead of propagating.
			return tipoPromotorDAO.pesquisar(id.longValue(), TipoPromotor.COLUNAS, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
		
	/**
	 * Filters by the given standard route; the overload below calls listar without a route
	 * argument.
	 */
	public List<RoteiroRotina> getListaRoteiroRotina(RoteiroPadrao padrao) {
		try {
			RoteiroRotinaDAO rotinaDAO = new RoteiroRotinaDAO(this.db);
			return rotinaDAO.listar(padrao, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public List<RoteiroRotina> getListaRoteiroRotina() {
		try {
			RoteiroRotinaDAO rotinaDAO = new RoteiroRotinaDAO(this.db);
			return rotinaDAO.listar(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	public List<MarcaConcorrente> getListaMarcaConcorrente() {
		try {
			MarcaConcorrenteDAO marcaConcorrenteDAO = new MarcaConcorrenteDAO(this.db);
			return marcaConcorrenteDAO.listar(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public List<Atividade> getAtividade(RoteiroRotina rotina) {
		try {
			AtividadeDAO atividadeDAO = new AtividadeDAO(this.db);
			return atividadeDAO.listar(rotina, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	public boolean ehSupervisor(String imeiChip) {
		try {
			PromotorDAO promotorDAO = new PromotorDAO(this.db);
			
			return promotorDAO.ehSupervisorPorImei(imeiChip);
		} catch (Exception e) {
			UIUtils.createAlertDialog(this.promoter, TipoAlerta.ERRO,
					this.promoter.getString(R.string.erro_pesquisar_registro_ponto) + ": " + e.getMessage(), null,null, null).show();
			Main.handleException(new PromoterException(this.promoter.getString(R.string.erro_salvar_registro_ponto), e));
		}
		return false;
	}		
	
	/**
	 * Returns true when no signing date is stored, when the stored day has not yet ended, or when
	 * jaFoiAssinado reports true for the range computed below; any exception, including a parse
	 * failure, gives false.
	 */
	public boolean assinouPontoMesPassado() {
		try {
			// verificar se já assinou o ponto do mes anterior...
			String dataAssinaturaPonto = Utils.getPreferencia(String.class, Main.getAppContext(), "DATA_ASSINATURA_FOLHA_PONTO");
			
			if(dataAssinaturaPonto == null || dataAssinaturaPonto.isEmpty()) {
				return true;
			}
			
			Calendar cal = Calendar.getInstance();
			// The stored preference must be in yyyy-MM-dd form; anything else throws
			// ParseException and lands in the catch.
			cal.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(dataAssinaturaPonto));
			// Moves the stored date to its last millisecond, so the whole stored day is inside the
			// range end.
			cal.set(Calendar.HOUR_OF_DAY, 23);
			cal.set(Calendar.MINUTE, 59);
			cal.set(Calendar.SECOND, 59);
			cal.set(Calendar.MILLISECOND, 999);
			
			Calendar hoje = Calendar.getInstance();
			// Holds when the stored date is today or later, since its end of day is still ahead of
			// now.
			if(hoje.before(cal)) {
				// data atual ainda não incluída.
				return true;
			} else {
				// From here hoje no longer means now; it becomes the range start, copied from the
				// end so it keeps the 23:59:59.999 time.
				hoje.setTime(cal.getTime());
				// A stored day 31 in a 31-day month gives a start of day 1 of that same month.
				if(cal.get(Calendar.DAY_OF_MONTH) == hoje.getActualMaximum(Calendar.DAY_OF_MONTH)) {
					// seta o dia mínimo caso o dia atual seja igual ao último dia do mês.
					hoje.set(Calendar.DAY_OF_MONTH, hoje.getActualMinimum(Calendar.DAY_OF_MONTH));
				} else {
					// Otherwise the start is one month back plus one day: stored day 15 gives day
					// 16 of the previous month, and stored day 30 after a 28-day month clamps to
					// day 28, then moves to day 1 of the stored month.
					hoje.add(Calendar.MONTH, -1);
					hoje.add(Calendar.DAY_OF_MONTH, 1);
				}
				
				RegistroPontoDAO registroPontoDAO = new RegistroPontoDAO(super.db);
				// The start and end computed above are passed as Dates, and the DAO's answer is
				// returned unchanged.
				return registroPontoDAO.jaFoiAssinado(hoje.getTime(), cal.getTime());
			}
			
		} catch (Exception e) {
			UIUtils.createAlertDialog(this.promoter, TipoAlerta.ERRO,
					this.promoter.getString(R.string.erro_pesquisar_registro_ponto) + ": " + e.getMessage(), null, 
					null, null).show();
			Main.handleException(new PromoterException(this.promoter.getString(R.string.erro_salvar_registro_ponto), e));
		}
		return false;
	}
	
	/**
	 * Unlike getPromotor, this passes false to listarPromotorPorImei and reports failures with a
	 * dialog instead of only printing them.
	 */
	public Promotor restaurarPromotorPorImei(String imei) {
		try {
			PromotorDAO promotorDAO = new PromotorDAO(this.db);
			return promotorDAO.listarPromotorPorImei(imei, false);
		} catch (Exception e) {
			UIUtils.createAlertDialog(this.promoter, TipoAlerta.ERRO,
					this.promoter.getString(R.string.erro_pesquisar_promotor) + ": " + e.getMessage(), null, 
					null, null).show();
			Main.handleException(new PromoterException(this.promoter.getString(R.string.erro_salvar_registro_ponto), e));
		}
		return null;
	}
	
	
	/**
	 * Runs a product listing, a client-history listing and a history lookup for client id 3 with a
	 * fixed code, and keeps none of the results; only exceptions show, as printed stack traces.
	 */
	public void pesquisar(){
		try {
			ProdutoDAO produtodao = new ProdutoDAO(this.db);
			produtodao.listar(false);
					
			HistoricoClienteDAO historicoDAO = new HistoricoClienteDAO(this.db);
			historicoDAO.listar(false);
			
			Cliente cliente = new Cliente();
			cliente.setId(3);
			
			new HistoricoClienteDAO(this.db).pesquisar(cliente, "070330515390", false);
			
			Log.i("", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Loads product 45 and client 3, builds a client-history record with id 1, and saves it in one
	 * transaction. A DAOException skips setTransactionSuccessful; any other exception propagates
	 * after the finally block runs.
	 */
	public void salvar(){
		
		try {
			this.db.beginTransactionWithListener(TransactionListener.getInstance());
			
			ProdutoDAO produtoDAO = new ProdutoDAO(this.db);
			Produto produto = produtoDAO.pesquisar(45, Produto.COLUNAS, false);
			
			ClienteDAO clienteDAO = new ClienteDAO(this.db);
			Cliente cliente = clienteDAO.pesquisar(3, Cliente.COLUNAS, false);			
								
			HistoricoCliente historicoCliente = new HistoricoCliente();
			historicoCliente.setId(1);
			historicoCliente.setCliente(cliente);
			historicoCliente.setDataUltimaCompra(new Date());
			historicoCliente.setProduto(produto);
			historicoCliente.setQtdUltimaCompra(10);
			historicoCliente.setValorUltimaCompra(100d);
			
			HistoricoClienteDAO historicoClienteDAO = new HistoricoClienteDAO(this.db);
			historicoClienteDAO.salvar(historicoCliente);
			
			this.db.setTransactionSuccessful();
		} catch (DAOException e) {
			e.printStackTrace();
		}finally {
			// The check keeps endTransaction from being called when no transaction is open, for
			// example when beginTransactionWithListener itself threw.
			if(this.db.inTransaction()){
				this.db.endTransaction();
			}
		}
	}
	
	
	/**
	 * Performs the same lookup as restaurarPromotorPorImei but passes the flag true, and on
	 * failure only prints the stack trace before returning null.
	 */
	public Promotor getPromotor(String imeiChip){
		try {
			PromotorDAO promotorDAO = new PromotorDAO(this.db);
			return promotorDAO.listarPromotorPorImei(imeiChip, true);			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
