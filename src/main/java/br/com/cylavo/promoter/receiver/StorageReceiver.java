/*
 * Records storage and package-update broadcasts as HistoricoPromotor entries in the local
 * database. onReceive maps the intent action to an action code and a localized description. If a
 * code was set, it stamps the current time, marks the record as not synchronized and saves it
 * through HistoricoPromotorDAO inside a transaction. Database use is registered with
 * AcessandoBanco under this class's name before the work and released afterwards. The helper is
 * closed only when AcessandoBanco reports no other user.
 */
package br.com.cylavo.promoter.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.dao.HistoricoPromotorDAO;
import br.com.cylavo.promoter.db.AcessandoBanco;
import br.com.cylavo.promoter.db.PromoterDatabaseHelper;
import br.com.cylavo.promoter.db.TransactionListener;
import br.com.cylavo.promoter.model.HistoricoPromotor;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.Date;

public class StorageReceiver extends BroadcastReceiver {

	private static final String TAG = "br.com.cylavo.promoter.receiver.StorageReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Nothing is recorded until Utils.unidadePreenchida() returns true. This return comes
		// before any database use is registered, so there is nothing to release.
		if(!Utils.unidadePreenchida()){
			return;
		}
		PromoterDatabaseHelper banco = PromoterDatabaseHelper.getInstance(context);
		// Registers this receiver as a user of the shared database under its class string, for
		// example "class br.com.cylavo.promoter.receiver.StorageReceiver". The finally block
		// releases the same key.
		AcessandoBanco.getInstance().usar(getClass().toString());
		HistoricoPromotor historico = new HistoricoPromotor();
		// Each branch pairs a fixed action code, which is the value persisted, with a localized
		// description string; an action not listed here sets neither.
		if(intent.getAction().equals(Intent.ACTION_DEVICE_STORAGE_LOW)){
			historico.setAcao("CARTAO_SD_CHEIO");
			historico.setDescricaoAcao(context.getString(R.string.str_memoria_interna_baixa));
		}
		else if(intent.getAction().equals(Intent.ACTION_DEVICE_STORAGE_OK)){
			historico.setAcao("CARTAO_SD_OK");
			historico.setDescricaoAcao(context.getString(R.string.str_memoria_interna_ok));
		}
		else if(intent.getAction().equals(Intent.ACTION_MEDIA_EJECT)){
			historico.setAcao("CARTAO_SD_EJETADO");
			historico.setDescricaoAcao(context.getString(R.string.str_sd_ejetado));
		}
		else if(intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED)){
			historico.setAcao("CARTAO_SD_REMOVIDO");
			historico.setDescricaoAcao(context.getString(R.string.str_sd_removido));
		}
		else if(intent.getAction().equals(Intent.ACTION_MEDIA_BAD_REMOVAL)){
			historico.setAcao("CARTAO_SD_MAL_REMOVIDO");
			historico.setDescricaoAcao(context.getString(R.string.str_sd_removido_incorretamente));
		}
		else if(intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)){
			historico.setAcao("CARTAO_SD_MONTADO");
			historico.setDescricaoAcao(context.getString(R.string.str_sd_montado));
		}
		else if(intent.getAction().equals(Intent.ACTION_MEDIA_NOFS)){
			historico.setAcao("CARTAO_SD_DEFEITUOSO");
			historico.setDescricaoAcao(context.getString(R.string.str_sd_com_defeito));
		}
		else if(intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)){
			historico.setAcao("CARTAO_SD_DESMONTADO");
			historico.setDescricaoAcao(context.getString(R.string.str_sd_presente_desmontado));
		}
		else if(intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTABLE)){
			historico.setAcao("CARTAO_SD_IMONTAVEL");
			historico.setDescricaoAcao(context.getString(R.string.str_sd_presente_imontavel));
		}
		else if(intent.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED)){
			historico.setAcao("APLICACAO_ATUALIZADA");
			historico.setDescricaoAcao(context.getString(R.string.str_aplicacao_atualizada));
		}

		SQLiteDatabase db = null;
		try {	
			// Saving happens only when one of the branches above assigned an action code.
			if(historico.getAcao() != null){
				historico.setDataHora(new Date());
				historico.setSincronizado(false);
				db = banco.getWritableDatabase();
				// The transaction uses the shared TransactionListener. It commits only if
				// setTransactionSuccessful is reached, so if salvar throws, the insert is rolled
				// back when endTransaction runs in the finally block.
				db.beginTransactionWithListener(TransactionListener.getInstance());
				HistoricoPromotorDAO dao = new HistoricoPromotorDAO(db);
				dao.salvar(historico);
				db.setTransactionSuccessful();
			}			
		} catch (Exception e) {
			// Exceptions are passed to Main.handleException instead of propagating out of the
			// receiver.
			Main.handleException(e);
		}
		finally{
			// endTransaction runs only if a transaction was begun. No transaction exists when no
			// action matched or when getWritableDatabase failed.
			if(db != null && db.inTransaction()){
				db.endTransaction();
			}
			AcessandoBanco.getInstance().liberar(getClass().toString());
			// The helper is shared, so it is closed only when AcessandoBanco reports that no other
			// user is still registered.
			if(!AcessandoBanco.getInstance().emUso()){
				banco.close();
			}
		}
	}
}
