/*
 * Backs the screen for entering one stock count. It binds six views from the activity's layout,
 * fills them from a purchase-history entry, and saves the typed quantity and expiry as a
 * PesquisaValidade. Both exibirDados and salvar go through carregar, which looks up the record for
 * the entry's client and product at the current time. When a record is found, a save reuses it
 * instead of building a new object. The write runs in a transaction on the inherited db, opened
 * only after both input fields pass the empty checks.
 */
package br.com.cylavo.promoter.helper;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.dao.PesquisaValidadeDAO;
import br.com.cylavo.promoter.db.TransactionListener;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.HistoricoCliente;
import br.com.cylavo.promoter.model.PesquisaValidade;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LevantamentoEstoqueNovoUIHelper extends BaseUIHelper {
	
	private final String TAG = LevantamentoEstoqueNovoUIHelper.class.getName();
	
	private final TextView tvCliente;
	private final TextView tvProduto;
	private final TextView tvDataUltimaCompra;
	private final TextView tvQuantidadeDataUltimaCompra;
	private final EditText edEstoque;
	private final EditText edDataVencimento;
	
	/**
	 * Kept for building alert dialogs and reading string resources in every method below.
	 */
	private final Activity activity;
	
	public LevantamentoEstoqueNovoUIHelper(Activity activity) {
		super(activity);
		this.activity = activity;
		
		// The views are looked up once here, so the helper must be built after the activity has
		// set a layout holding these ids; otherwise findViewById returns null and the later
		// setText calls fail.
		tvCliente = (TextView) activity.findViewById(R.id.levantamento_estoque_novo_ui_tv_cliente);
		tvProduto = (TextView) activity.findViewById(R.id.levantamento_estoque_novo_ui_tv_produto);
		tvDataUltimaCompra = (TextView) activity.findViewById(R.id.levantamento_estoque_novo_ui_tv_data_ultima_compra);
		tvQuantidadeDataUltimaCompra = (TextView) activity.findViewById(R.id.levantamento_estoque_novo_ui_tv_quantidade);
		edEstoque = (EditText) activity.findViewById(R.id.levantamento_estoque_novo_ui_ed_estoque);
		edDataVencimento = (EditText) activity.findViewById(R.id.levantamento_estoque_novo_ui_ed_data_vencimento);
	}
	
	public void exibirDados(HistoricoCliente historicoCliente, int diasDepoisDaCompra){
		tvCliente.setText(historicoCliente.getCliente().getRazaoSocial());
		tvProduto.setText(historicoCliente.getProduto().getDescricao());
		tvDataUltimaCompra.setText(Utils.formatarDate(historicoCliente.getDataUltimaCompra(), "dd/MM/yyyy"));
		tvQuantidadeDataUltimaCompra.setText(String.valueOf(historicoCliente.getQtdUltimaCompra()));
		
		// The editable fields are prefilled only when a record exists. With none, or after a load
		// error, they keep whatever text they already had.
		PesquisaValidade pesquisaValidade = carregar(historicoCliente.getCliente(), historicoCliente.getProduto(), new Date());
		if(pesquisaValidade != null){
			edEstoque.setText(String.valueOf(pesquisaValidade.getQuantidade()));
			edDataVencimento.setText(Utils.formatarDate(pesquisaValidade.getValidade(), "dd/MM/yyyy"));
		}
	}
	
	/**
	 * Returns true only after the DAO write and setTransactionSuccessful both complete. Each empty
	 * field or exception shows an error alert and returns false.
	 */
	public boolean salvar(HistoricoCliente historicoCliente) {
		try {
			// These checks run before any transaction begins, so the early returns leave nothing
			// to roll back. Whitespace-only text passes them and then fails in parsing below.
			if(edEstoque.getText().toString().equals("")){
				UIUtils.createAlertDialog(
						activity, 
						TipoAlerta.ERRO, 
						activity.getString(R.string.msg_favor_informar_o_estoque), 
						null, 
						null, 
						null).show();
				return false;
			}
			
			if(edDataVencimento.getText().toString().equals("")){
				UIUtils.createAlertDialog(
						activity, 
						TipoAlerta.ERRO, 
						activity.getString(R.string.msg_favor_informar_o_vencimento), 
						null, 
						null, 
						null).show();
				return false;
			}
			
			// The loaded record is reused when present, and every field the form controls is then
			// overwritten: atividade is cleared and sincronizado is reset to false, so an edited
			// record is marked not synchronized again.
			PesquisaValidade pesquisaValidade = carregar(historicoCliente.getCliente(), historicoCliente.getProduto(), new Date());
			if(pesquisaValidade == null){
				pesquisaValidade = new PesquisaValidade();
			}
			pesquisaValidade.setCliente(historicoCliente.getCliente());
			pesquisaValidade.setProduto(historicoCliente.getProduto());
			pesquisaValidade.setAtividade(null);
			// A date not matching dd/MM/yyyy throws ParseException, and a stock such as "12a"
			// makes parseInt throw NumberFormatException. Both reach the catch below and show the
			// error alert. The format is lenient by default, so an out-of-range day rolls into the
			// next month instead of failing.
			pesquisaValidade.setValidade(new SimpleDateFormat("dd/MM/yyyy").parse(edDataVencimento.getText().toString()));
			pesquisaValidade.setRealizado(new Date());
			pesquisaValidade.setDataAlerta(new Date());
			pesquisaValidade.setSincronizado(Boolean.FALSE);
			pesquisaValidade.setQuantidade(Integer.parseInt(edEstoque.getText().toString()));
			pesquisaValidade.setLevantamentoEstoque(true);
			
			// The save exists only inside this transaction. If salvar throws,
			// setTransactionSuccessful is skipped and the endTransaction in finally discards the
			// write.
			db.beginTransactionWithListener(TransactionListener.getInstance());
			new PesquisaValidadeDAO(db).salvar(pesquisaValidade);
			db.setTransactionSuccessful();
			return true;
		} catch (Exception e){
			Main.handleException(new PromoterException(activity.getResources().getString(R.string.erro_ao_salvar_levantamento_de_estoque), e));
			UIUtils.createAlertDialog(
					activity, 
					TipoAlerta.ERRO, 
					activity.getResources().getString(R.string.erro_ao_salvar_levantamento_de_estoque) + ": " + e.getMessage(), 
					null, 
					null, 
					null).show();
			return false;
		} finally {
			// The inTransaction check covers the validation returns, which reach this finally
			// without a transaction ever having been begun.
			if((db != null) && (db.inTransaction())) {
				db.endTransaction();
			}
		}
	}
	
	/**
	 * Returns the DAO's result directly. On DAOException it logs through Main.handleException,
	 * shows an alert, and returns null, so a null here does not by itself say whether the lookup
	 * failed.
	 */
	public PesquisaValidade carregar(Cliente cliente, Produto produto, Date dataPesquisa) {
		try {
	    	return new PesquisaValidadeDAO(db).pesquisar(cliente, produto, dataPesquisa, false);
	    } catch (DAOException e) {
	    	Main.handleException(new PromoterException("erro ao carregar levantamento de estoque", e));
	    	UIUtils.createAlertDialog(
	    			activity, 
	    			TipoAlerta.ERRO,  
	    			activity.getResources().getString(R.string.erro_exibir_dados) 
	    				+ ": " + e.getMessage(), 
	    			null, 
	    			null, 
	    			null)
	    		.show();
	    	return null;
	    }
	}
	
}
