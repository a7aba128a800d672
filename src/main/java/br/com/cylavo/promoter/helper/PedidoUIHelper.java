/*
 * Loads the orders for a given date through PedidoDAO, reporting DAO failures through
 * Main.handleException and an error dialog.
 */
package br.com.cylavo.promoter.helper;

import android.app.Activity;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.dao.PedidoDAO;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Pedido;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoterandroid.R;

import java.util.Date;
import java.util.List;

public class PedidoUIHelper extends BaseUIHelper {

	private final Activity context;
	
	public PedidoUIHelper(Activity context) {
		super(context);
		this.context = context;
	}
	
	public List<Pedido> getListaPedido(Date data){
		List<Pedido> listaPedido;
		try {
			listaPedido = new PedidoDAO(db).listar(data,true);
		} catch (DAOException e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(
					context, 
					TipoAlerta.ERRO, 
					context.getString(R.string.erro_listar, context.getString(R.string.str_pedido))+": "+e.getMessage(), 
					null, 
					null, 
					null).show();
			// Unlike the list methods of PedidoNovoUIHelper, a failure here yields null, so
			// callers must check before iterating.
			return null;
		}
		return listaPedido;
	}

}
