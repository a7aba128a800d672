/*
 * Loads three contact lists for a grouped contact screen: active supervisors, promoters and active
 * users, each read through its own DAO on the inherited db handle. All three methods share one
 * pattern. Any exception is logged via Main.handleException and reported in an error alert on the
 * stored activity, and the method then returns null instead of a list, so callers must check for
 * null before use.
 */
package br.com.cylavo.promoter.helper;

import android.app.Activity;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.dao.PromotorDAO;
import br.com.cylavo.promoter.dao.SupervisorDAO;
import br.com.cylavo.promoter.dao.UsuarioDAO;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.model.Promotor;
import br.com.cylavo.promoter.model.Supervisor;
import br.com.cylavo.promoter.model.Usuario;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class ContatoGrupoUIHelper extends BaseUIHelper {

	/**
	 * Activity used both for string resources and as the owner of error dialogs.
	 */
	private final Activity context;

	public ContatoGrupoUIHelper(Activity context) {
		super(context);
		this.context = context;
	}

	public List<Supervisor> getListaSupervisor() {
		List<Supervisor> supervisores = null;
		try {
			SupervisorDAO dao = new SupervisorDAO(db);
			supervisores = dao.listarAtivos(true);
		} catch (Exception e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(
					context,
					TipoAlerta.ERRO,
					context.getString(R.string.erro_listar_supervisores) + ": "
							+ e.getMessage(), null, null, null).show();
		}
		return supervisores;
	}

	public List<Promotor> getListaPromotor() {
		List<Promotor> promotores = null;
		try {
			PromotorDAO dao = new PromotorDAO(db);
			// Unlike the other two lists, promoters come from listar rather than listarAtivos.
			promotores = dao.listar(true);
		} catch (Exception e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(
					context,
					TipoAlerta.ERRO,
					context.getString(R.string.erro_listar_promotores) + ": "
							+ e.getMessage(), null, null, null).show();
		}
		return promotores;
	}
	
	public List<Usuario> getListaUsuario() {
		List<Usuario> usuarios = null;
		try {
			UsuarioDAO dao = new UsuarioDAO(db);
			usuarios = dao.listarAtivos(true);
		} catch (Exception e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(
					context,
					TipoAlerta.ERRO,
					context.getString(R.string.erro_listar_usuarios) + ": "
							+ e.getMessage(), null, null, null).show();
		}
		return usuarios;
	}	

}
