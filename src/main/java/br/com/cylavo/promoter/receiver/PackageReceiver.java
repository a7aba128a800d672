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

import java.util.Date;

/**
 * Captura as mudanças de pacotes, sendo instalação, alteração ou remoção
 */

public class PackageReceiver extends BroadcastReceiver {

    private static final String TAG = PackageReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a unit configured nothing is recorded, and the lock below is never taken.
        if(!Utils.unidadePreenchida()){
            return;
        }
        PromoterDatabaseHelper promoterDatabaseHelper = PromoterDatabaseHelper.getInstance(context);

        // Must stay paired with liberar in the finally. The helper is closed only when no other
        // user holds the database.
        AcessandoBanco.getInstance().usar(this.getClass().toString());

        HistoricoPromotor historicoPromotor = new HistoricoPromotor();

        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            int uid = intent.getExtras().getInt(Intent.EXTRA_UID);
            String aplicativo = context.getPackageManager().getNameForUid(uid);

            historicoPromotor.setAcao("PACOTE_ADICIONADO");
            historicoPromotor.setDescricaoAcao(aplicativo);
        } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_CHANGED)) {
            int uid = intent.getExtras().getInt(Intent.EXTRA_UID);
            String aplicativo = context.getPackageManager().getNameForUid(uid);
            historicoPromotor.setAcao("PACOTE_ALTERADO");
            historicoPromotor.setDescricaoAcao(aplicativo);
        } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
            // The data string has the form "package:<name>", so the text after the first colon is
            // the package name. With no colon, indexOf gives -1 and the whole string is kept.
            String dados = intent.getDataString();
            String aplicativo = null;

            if (dados != null) {
                aplicativo = dados.substring(dados.indexOf(":") + 1);
            }

            historicoPromotor.setAcao("PACOTE_REMOVIDO");
            historicoPromotor.setDescricaoAcao(aplicativo);
        }

        SQLiteDatabase db = null;

        try {

            // Actions other than the three above leave acao null, so nothing is written, but the
            // lock is still released.
            if (historicoPromotor.getAcao() != null) {
                historicoPromotor.setDataHora(new Date());
                historicoPromotor.setSincronizado(Boolean.FALSE);

                db = promoterDatabaseHelper.getWritableDatabase();
                db.beginTransactionWithListener(TransactionListener.getInstance());

                HistoricoPromotorDAO historicoPromotorDAO = new HistoricoPromotorDAO(db);
                historicoPromotorDAO.salvar(historicoPromotor);

                db.setTransactionSuccessful();
            }

        } catch (Exception e) {
            Main.handleException(e);
        } finally {
            // Ending a transaction that never reached setTransactionSuccessful rolls the insert
            // back.
            if(db != null && db.inTransaction()){
                db.endTransaction();
            }
            AcessandoBanco.getInstance().liberar(this.getClass().toString());
            if (!AcessandoBanco.getInstance().emUso()) {
                promoterDatabaseHelper.close();
            }
        }
    }
}
