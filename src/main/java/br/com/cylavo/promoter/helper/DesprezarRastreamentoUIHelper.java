/*
 * Records, looks up and lists periods in which tracking is to be disregarded. Saving stores the
 * DesprezarRastreamento and a HistoricoPromotor entry describing it in one transaction, marked
 * successful only after both saves. On failure each method shows an error alert on the screen and
 * hands the error to Main.handleException. salvar and pesquisarUltimo wrap the error in a
 * PromoterException with the same message. The methods then return false or null.
 */
package br.com.cylavo.promoter.helper;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.dao.DesprezarRastreamentoDAO;
import br.com.cylavo.promoter.dao.HistoricoPromotorDAO;
import br.com.cylavo.promoter.db.TransactionListener;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.DesprezarRastreamento;
import br.com.cylavo.promoter.model.HistoricoPromotor;
import br.com.cylavo.promoter.ui.DesprezarRastreamentoUI;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.Date;
import java.util.List;

public class DesprezarRastreamentoUIHelper extends BaseUIHelper {

	private final DesprezarRastreamentoUI desprezarRastreamentoUI;

	public DesprezarRastreamentoUIHelper(
			DesprezarRastreamentoUI desprezarRastreamentoUI) {
		super(desprezarRastreamentoUI);
		this.desprezarRastreamentoUI = desprezarRastreamentoUI;
	}

	public boolean salvar(DesprezarRastreamento desprezarRastreamento) {
		try {
			db.beginTransactionWithListener(TransactionListener.getInstance());
			DesprezarRastreamentoDAO dao = new DesprezarRastreamentoDAO(db);
			dao.salvar(desprezarRastreamento);

			HistoricoPromotor historicoPromotor = new HistoricoPromotor();
			// The history entry uses the fixed action name DESPREZAR_RASTREAMENTO and the current
			// time, not the period's own times.
			historicoPromotor.setAcao("DESPREZAR_RASTREAMENTO");
			historicoPromotor.setDataHora(new Date());
			// A start with no end gives the start message with the formatted start. A start with
			// an end gives the end message with only the formatted end. With no start, the
			// description is left unset and the entry is still saved.
			if (desprezarRastreamento.getInicio() != null
					&& desprezarRastreamento.getFim() == null) {
				historicoPromotor
						.setDescricaoAcao(desprezarRastreamentoUI
								.getString(
										R.string.str_desprezar_rastreamento_inicio,
										Utils.formatarDate(
												desprezarRastreamento
														.getInicio(),
												"dd/MM/yyyy HH:mm:ss")));
			} else if (desprezarRastreamento.getInicio() != null
					&& desprezarRastreamento.getFim() != null) {
				historicoPromotor.setDescricaoAcao(desprezarRastreamentoUI
						.getString(
								R.string.str_desprezar_rastreamento_fim,
								Utils.formatarDate(desprezarRastreamento.getFim(),
										"dd/MM/yyyy HH:mm:ss")));
			}
			historicoPromotor.setSincronizado(false);
			// Saved through the same db handle inside the open transaction, so it is covered by
			// the same success mark as the record above.
			new HistoricoPromotorDAO(db).salvar(historicoPromotor);

			db.setTransactionSuccessful();
		} catch (Exception e) {
			UIUtils.createAlertDialog(
					desprezarRastreamentoUI,
					TipoAlerta.ERRO,
					desprezarRastreamentoUI
							.getString(R.string.erro_salvar_desprezar_rastreamento)
							+ ": " + e.getMessage(), null, null, null).show();
			Main.handleException(new PromoterException(
					desprezarRastreamentoUI
							.getString(R.string.erro_salvar_desprezar_rastreamento),
					e));
			return false;
		} finally {
			// Checks inTransaction so that a failure in beginTransactionWithListener does not end
			// a transaction that never opened.
			if (db.inTransaction()) {
				db.endTransaction();
			}
		}
		return true;
	}

	/**
	 * Returns null on error, after the alert, so callers must check for null before use.
	 */
	public DesprezarRastreamento pesquisarUltimo() {
		try {
			return new DesprezarRastreamentoDAO(db).pesquisarUltimo();
		} catch (Exception e) {
			UIUtils.createAlertDialog(
					desprezarRastreamentoUI,
					TipoAlerta.ERRO,
					desprezarRastreamentoUI
							.getString(R.string.erro_pesquisar_desprezar_rastreamento)
							+ ": " + e.getMessage(), null, null, null).show();
			Main.handleException(new PromoterException(
					desprezarRastreamentoUI
							.getString(R.string.erro_pesquisar_desprezar_rastreamento),
					e));
			return null;
		}
	}

	public List<DesprezarRastreamento> getListaDesprezarRastreamento(Date data) {
		try {
			DesprezarRastreamentoDAO dao = new DesprezarRastreamentoDAO(db);
			// Unlike the other two methods, this one logs the raw exception without a
			// PromoterException wrapper.
			return dao.listar(data, false);
		} catch (Exception e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(
					desprezarRastreamentoUI,
					TipoAlerta.ERRO,
					desprezarRastreamentoUI
							.getString(R.string.erro_listar_desprezar_rastreamento)
							+ ": " + e.getMessage(), null, null, null).show();
			return null;
		}
	}

}
