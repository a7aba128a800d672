/*
 * Backs the new-expense screen. It saves an expense together with its photo, and it supplies the
 * data the form needs: states, the cities of a state, payment methods, active expense types, the
 * total spent for a type on a date, and a count of diárias for today. Saving creates a Foto record
 * from the image file and a Despesa that points to it, inside one transaction that is marked
 * successful only after both saves. The read methods catch DAOException, log it, show an error
 * alert on the screen and return null or 0.
 */
package br.com.cylavo.promoter.helper;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.dao.CidadeDAO;
import br.com.cylavo.promoter.dao.DespesaDAO;
import br.com.cylavo.promoter.dao.EstadoDAO;
import br.com.cylavo.promoter.dao.FotoDAO;
import br.com.cylavo.promoter.dao.TipoDespesaDAO;
import br.com.cylavo.promoter.db.TransactionListener;
import br.com.cylavo.promoter.enuns.FormaPagamento;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Cidade;
import br.com.cylavo.promoter.model.Despesa;
import br.com.cylavo.promoter.model.Estado;
import br.com.cylavo.promoter.model.Foto;
import br.com.cylavo.promoter.model.TagFoto;
import br.com.cylavo.promoter.model.TipoDespesa;
import br.com.cylavo.promoter.ui.DespesaNovaUI;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoterandroid.R;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Classe helper para a tela {@link DespesaNovaUI}.
 * 
 */
public class DespesaNovaUIHelper extends BaseUIHelper {

	private static final String TAG = DespesaNovaUIHelper.class.getName();

	private final DespesaNovaUI despesaNovaUI;

	public DespesaNovaUIHelper(DespesaNovaUI despesaNovaUI) {
		super(despesaNovaUI);
		this.despesaNovaUI = despesaNovaUI;
	}
	
	/**
	 * Returns false without touching the database when the file is null or missing. A failed save
	 * shows no alert here and is only logged, so the screen must report a false result itself.
	 */
	public boolean salvar(File file, Despesa despesa, TagFoto tagFoto){
		try {
			if (file == null || !file.exists()) {
				return false;
			}
			
			Foto despesaFoto = new Foto();
			// The photo's date is the file's last-modified time, not the time of saving.
			despesaFoto.setData(new Date(file.lastModified()));
			despesaFoto.setPath(file.getPath());
			despesaFoto.setNome(file.getName());
			// New expense photos start open and unsynchronized.
			despesaFoto.setStatus(Foto.StatusFoto.ABERTA);
			despesaFoto.setTipo(Foto.TipoFoto.DESPESA);
			despesaFoto.setTagFoto(tagFoto);
			despesaFoto.setSincronizado(false);
			
			db.beginTransactionWithListener(TransactionListener.getInstance());
			FotoDAO foto = new FotoDAO(db);
			// The expense is saved only when the photo save reports success, after the photo is
			// attached to it. Returning false from inside the transaction skips
			// setTransactionSuccessful, and the finally block still ends the transaction.
			if(foto.salvar(despesaFoto)){
				despesa.setFoto(despesaFoto);
				DespesaDAO dao = new DespesaDAO(db);
				dao.salvar(despesa);
			} else {
				return false;
			}
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Main.handleException(e);
			return false;
		} finally {
			// The inTransaction check covers the early return for a missing file and a failure
			// inside beginTransactionWithListener, where no transaction is open.
			if (db != null && db.inTransaction()) {
				db.endTransaction();
			}
		}
		
		return true;
	}

	public List<Estado> getListaEstado() {
		List<Estado> estados = null;
		try {
			EstadoDAO dao = new EstadoDAO(db);
			estados = dao.listar(false, "nome");
		} catch (DAOException e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(
					despesaNovaUI,
					TipoAlerta.ERRO,
					despesaNovaUI.getString(R.string.erro_listar,
							despesaNovaUI.getString(R.string.estado))
							+ ": " + e.getMessage(), null, null, null).show();
			estados = null;
		}

		return estados;
	}

	public List<Cidade> getListaCidade(Estado estado) {
		List<Cidade> cidades = null;
		try {
			CidadeDAO dao = new CidadeDAO(db);
			cidades = dao.listar(estado, false);
		} catch (DAOException e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(
					despesaNovaUI,
					TipoAlerta.ERRO,
					despesaNovaUI.getString(R.string.erro_listar,
							despesaNovaUI.getString(R.string.cidade))
							+ ": "
							+ e.getMessage(), null, null, null).show();
			cidades = null;
		}

		return cidades;
	}

	public List<FormaPagamento> getListaFormaPagamento() {
		// Built from the enum, so there is no database read and no error path; Arrays.asList gives
		// a fixed-size list.
		return Arrays.asList(FormaPagamento.values());
	}

	public List<TipoDespesa> getListaTipoDespesa() {
		List<TipoDespesa> tiposDespesa = null;
		try {
			TipoDespesaDAO dao = new TipoDespesaDAO(db);
			tiposDespesa = dao.listarAtivos(true, "descricao");
		} catch (DAOException e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(
					despesaNovaUI,
					TipoAlerta.ERRO,
					despesaNovaUI.getString(R.string.erro_listar,
							despesaNovaUI.getString(R.string.tipo_despesa))
							+ ": "
							+ e.getMessage(), null, null, null).show();
			tiposDespesa = null;
		}

		return tiposDespesa;
	}

	public double getTotalDespesa(TipoDespesa tipoDespesa, Date data) {
		double total = 0;
		try {
			DespesaDAO dao = new DespesaDAO(db);
			total = dao.totalDespesa(data, tipoDespesa);
		} catch (DAOException e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(despesaNovaUI, TipoAlerta.ERRO,
					despesaNovaUI.getString(R.string.erro_pesquisar,
							despesaNovaUI.getString(R.string.str_total_despesa))
							+ ": " + e.getMessage(), null, null, null).show();
			// On error the total falls back to 0, which the caller cannot tell apart from a real
			// zero total except by the alert.
			total = 0;
		}

		return total;
	}

	public int getNumeroDiarias() {
		int numero = 0;
		try {
			DespesaDAO dao = new DespesaDAO(db);
			// Counts for the current date, not for a date passed in; the result stays 0 on error.
			numero = dao.numeroDiarias(new Date());
		} catch (DAOException e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(
					despesaNovaUI,
					TipoAlerta.ERRO,
					despesaNovaUI.getString(R.string.erro_pesquisar,
							despesaNovaUI.getString(R.string.str_numero_diarias))
							+ ": " + e.getMessage(), null, null, null).show();
		}

		return numero;
	}

}
