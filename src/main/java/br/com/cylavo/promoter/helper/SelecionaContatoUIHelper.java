/*
 * Supplies the contact picker with promotor and user lists from the database held by the base
 * helper. Any failure is logged through Main and shown in an error dialog on the given Activity.
 */
package br.com.cylavo.promoter.helper;

import android.app.Activity;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.dao.PromotorDAO;
import br.com.cylavo.promoter.dao.UsuarioDAO;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.model.Promotor;
import br.com.cylavo.promoter.model.Usuario;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class SelecionaContatoUIHelper extends BaseUIHelper {

	private final Activity context;

	public SelecionaContatoUIHelper(Activity context) {
		super(context);

		this.context = context;
	}

	/**
	 * On any exception the list stays null, so callers must check for null rather than an empty
	 * list.
	 */
	public List<Promotor> getListaPromotor() {
		List<Promotor> lista = null;
		try {
			lista = new PromotorDAO(db).listar(true);
		} catch (Exception ex) {
			Main.handleException(ex);

			UIUtils.createAlertDialog(context,
					TipoAlerta.ERRO,
					context.getString(R.string.erro_listar_promotores) + ": "
							+ ex.getMessage(), null, null, null).show();
		}

		return lista;
	}

	/**
	 * Same contract as getListaPromotor: null after a failure, not an empty list.
	 */
	public List<Usuario> getListaUsuario() {
		List<Usuario> lista = null;
		try {
			lista = new UsuarioDAO(db).listar(true);
		} catch (Exception ex) {
			Main.handleException(ex);

			UIUtils.createAlertDialog(context,
					TipoAlerta.ERRO,
					context.getString(R.string.erro_listar_usuarios) + ": "
							+ ex.getMessage(), null, null, null).show();
		}

		return lista;
	}
}
