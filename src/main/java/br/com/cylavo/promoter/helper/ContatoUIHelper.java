/*
 * Builds contact lists for a messaging screen: active promoters, active users, or the active
 * promoters of one supervisor. Each list is read through its DAO. Every entry is then tagged with
 * whether it has an unread message, using one MensagemDAO query per entry. Any exception, from the
 * list query or from an unread check, is logged and shown in an error alert, and the method
 * returns whatever its variable holds at that point.
 */
package br.com.cylavo.promoter.helper;

import android.app.Activity;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.dao.MensagemDAO;
import br.com.cylavo.promoter.dao.PromotorDAO;
import br.com.cylavo.promoter.dao.UsuarioDAO;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.model.Promotor;
import br.com.cylavo.promoter.model.Supervisor;
import br.com.cylavo.promoter.model.Usuario;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class ContatoUIHelper extends BaseUIHelper {

	private final Activity context;

	public ContatoUIHelper(Activity context) {
		super(context);
		this.context = context;
	}

	public List<Promotor> getListaPromotorAtivo() {
		List<Promotor> promotores = null;
		try {
			PromotorDAO dao = new PromotorDAO(db);
			promotores = dao.listarAtivos(true);
			MensagemDAO mensagemDAO= new MensagemDAO(db);
			// One extra query per promoter, so 20 promoters cost 20 reads. If one check throws,
			// the catch still returns the list already read, with only the earlier entries tagged.
			for(Promotor promotor:promotores){
				promotor.setMensagemPendente(mensagemDAO.existeNaoLida(promotor));
			}
		} catch (Exception e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(
					context,
					TipoAlerta.ERRO,
					context.getString(R.string.erro_listar_promotores) + ": "
							+ e.getMessage(), null, null, null).show();
		}
		// Null only when the list query itself fails.
		return promotores;
	}

	public List<Usuario> getListaUsuarioAtivo() {
		List<Usuario> usuarios = null;
		try {
			UsuarioDAO dao = new UsuarioDAO(db);
			usuarios = dao.listarAtivos(true);
			MensagemDAO mensagemDAO= new MensagemDAO(db);
			for(Usuario usuario:usuarios){
				usuario.setMensagemPendente(mensagemDAO.existeNaoLida(usuario));
			}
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

	public List<Promotor> getListaPromotor(Supervisor supervisor) {
		List<Promotor> promotores = null;
		try {
			PromotorDAO dao = new PromotorDAO(db);
			// Restricts the list to the given supervisor's active promoters. Tagging and the error
			// path are the same as in getListaPromotorAtivo.
			promotores = dao.listarAtivos(supervisor, true);
			MensagemDAO mensagemDAO= new MensagemDAO(db);
			for(Promotor promotor:promotores){
				promotor.setMensagemPendente(mensagemDAO.existeNaoLida(promotor));
			}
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

}
