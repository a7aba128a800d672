/*
 * Loads the notifications shown for one date. It merges those with photos and those without into
 * one list, newest id first.
 */
package br.com.cylavo.promoter.helper;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.dao.NotificacaoDAO;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Notificacao;
import br.com.cylavo.promoter.ui.NotificacaoUI;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoterandroid.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class NotificacaoUIHelper extends BaseUIHelper {
	private final NotificacaoUI notificacaoUI;

	public NotificacaoUIHelper(NotificacaoUI notificacaoUI) {
		super(notificacaoUI);
		this.notificacaoUI = notificacaoUI;
	}

	/**
	 * Combines dao.listar and dao.listarSemFoto for the date and sorts by id descending; for
	 * example, ids 3, 7 and 5 become 7, 5, 3. On a DAO error it reports the failure and returns
	 * null rather than an empty list, so callers must check for null.
	 */
	public List<Notificacao> getListaNotificacao(Date data) {
		try {
			NotificacaoDAO dao = new NotificacaoDAO(db);
			List<Notificacao> lista  = dao.listar(data, true);
			lista.addAll(dao.listarSemFoto(data, true));

			if(!lista.isEmpty()) {
				Collections.sort(lista, new Comparator<Notificacao>() {
					@Override
					public int compare(Notificacao n1, Notificacao n2) {
						return n2.getId().compareTo(n1.getId());
					}
				});
			}

			return lista;
		} catch (DAOException e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(notificacaoUI, TipoAlerta.ERRO, notificacaoUI.getString(R.string.erro_listar, notificacaoUI.getString(R.string.notificacao)) + ": " + e.getMessage(), null, null, null).show();
			return null;
		}
	}
}
