/*
 * Downloads either a promoter's route list for one date or the full detail of a single route,
 * depending on whether the object passed in is a Promotor or a Roteiro. doInBackground checks the
 * IMEI preference, builds the request URL from the object and hands the reply to processaJSON.
 * processaJSON turns the reply into Roteiro objects, and for a single route also stores its client
 * history in the local database. Background failures are kept in the exception field.
 * onPostExecute sends the result to the Handler, closes the spinner, then shows any stored failure
 * as an alert.
 */
package br.com.cylavo.promoter.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.dao.FamiliaDAO;
import br.com.cylavo.promoter.dao.FornecedorDAO;
import br.com.cylavo.promoter.dao.GrupoDAO;
import br.com.cylavo.promoter.dao.HistoricoClienteDAO;
import br.com.cylavo.promoter.dao.ProdutoDAO;
import br.com.cylavo.promoter.db.AcessandoBanco;
import br.com.cylavo.promoter.db.PromoterDatabaseHelper;
import br.com.cylavo.promoter.db.TransactionListener;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.model.Executavel;
import br.com.cylavo.promoter.model.HistoricoCliente;
import br.com.cylavo.promoter.model.Promotor;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.utils.HTTPUtilsAtualizada;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import com.amazonaws.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoteiroAsyncTask extends AsyncTask<Void, Void, Object> {
    private final Context context;
    private final Handler handler;
    /**
     * Expected to be a Promotor or a Roteiro. Any other type makes no request and ends with an
     * empty list.
     */
    private final Object object;
    private final Date data;
    private ProgressDialog mPDialog;
    private Exception exception = null;
    /**
     * Static, so the value read by one task is visible to every instance. It is used only to
     * decide whether a request is made.
     */
    private static String imei = "";


    public RoteiroAsyncTask(Context context, Handler handler, Object object, Date data) {
        this.context = context;
        this.handler = handler;
        this.object = object;
        this.data = data;

        // Created here but shown only in onPreExecute. Because it is cancelable, the user can
        // close it before the download finishes.
        this.mPDialog = new ProgressDialog(context);
        this.mPDialog.setMessage(context.getString(R.string.str_buscando_roteiros));
        this.mPDialog.setIndeterminate(true);
        this.mPDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.mPDialog.setCancelable(true);
    }

    /**
     * @see: AsyncTask
     */
    @Override
    protected Object doInBackground(Void... params) {
        try {
            imei = Utils.getPreferencia(String.class, context, "IMEI");

            String resposta = null;

            // With no IMEI stored, no request is made and the task ends with an empty list.
            if (!imei.equals("")) {
                if (object instanceof Promotor) {
                    // The same date, formatted yyyyMMdd, fills both date segments after the
                    // promoter id.
                    final String path = ((Promotor) object).getId() + "/" + Utils.formatarDate(data, "yyyyMMdd") + "/" + Utils.formatarDate(data, "yyyyMMdd");

                    final String url = HTTPUtilsAtualizada.criarUrl("roteiropromotor", path, null);
                    resposta = HTTPUtilsAtualizada.get(url);

                } else if (object instanceof Roteiro) {
                    final String path = String.valueOf(((Roteiro) object).getId());
                    final String url = HTTPUtilsAtualizada.criarUrl("roteiro", path, null);
                    resposta = HTTPUtilsAtualizada.get(url);
                }

                // Only a non-blank reply is parsed. A null or blank reply falls through to the
                // empty list.
                if (resposta != null && !StringUtils.isBlank(resposta)) {
                    return processaJSON(resposta);
                }
            }
        } catch (Exception e) {
            // Stored for onPostExecute to report on the UI thread. The task still returns an empty
            // list, so the handler also receives a message.
            exception = e;
        }

        return new ArrayList<Object>();
    }

    /**
     * Método auxiliar.
     *
     * @throws JSONException
     */
    private Object processaJSON(String json) throws JSONException {
        // Throws JSONException for a malformed reply or, in the promoter case, a missing roteiros
        // key. doInBackground catches and stores it.
        final JSONObject jsObject = new JSONObject(json);

        if (object instanceof Promotor) {
            final JSONArray jsArray = jsObject.getJSONArray("roteiros");
            List<Roteiro> roteiros = new ArrayList<Roteiro>();

            for (int i = 0; i < jsArray.length(); i++) {
                final Roteiro roteiro = Roteiro.toRoteiroBasico(jsArray.getJSONObject(i));
                roteiros.add(roteiro);
            }

            return roteiros;
        } else if (object instanceof Roteiro) {
            final Executavel roteiro = Roteiro.toRoteiro(jsObject);
            // Every route downloaded here is marked not executed after parsing.
            roteiro.setExecutado(false);

            if (jsObject.has("historico")) {
                final PromoterDatabaseHelper helper = PromoterDatabaseHelper.getInstance(context);
                final SQLiteDatabase db = helper.getReadableDatabase();

                try {
                    AcessandoBanco.getInstance().usar(getClass().toString());
                    // All history rows go into one transaction, committed only if the loop
                    // completes. An error in any row rolls back every row, is reported, and the
                    // route is still returned.
                    db.beginTransactionWithListener(TransactionListener.getInstance());

                    final JSONArray jsArray = jsObject.getJSONArray("historico");
                    final HistoricoClienteDAO historicoClienteDAO = new HistoricoClienteDAO(db);
                    final FornecedorDAO fornecedorDAO = new FornecedorDAO(db);
                    final GrupoDAO grupoDAO = new GrupoDAO(db);
                    final FamiliaDAO familiaDAO = new FamiliaDAO(db);
                    final ProdutoDAO produtoDAO = new ProdutoDAO(db);

                    for (int i = 0; i < jsArray.length(); i++) {

                        final HistoricoCliente hist = HistoricoCliente.toHistoricoCliente(jsArray.getJSONObject(i));

                        // Saves in parent-to-child order: supplier, group, family, product, then
                        // the history entry itself.
                        fornecedorDAO.salvar(hist.getProduto().getFamilia().getGrupo().getFornecedor());
                        grupoDAO.salvar(hist.getProduto().getFamilia().getGrupo());
                        familiaDAO.salvar(hist.getProduto().getFamilia());
                        produtoDAO.salvar(hist.getProduto());

                        historicoClienteDAO.salvar(hist);
                    }

                    if (db.inTransaction()) {
                        db.setTransactionSuccessful();
                    }
                } catch (Exception e) {
                    Main.handleException(e);
                } finally {

                    if (db != null && db.inTransaction()) {
                        db.endTransaction();
                    }

                    AcessandoBanco.getInstance().liberar(getClass().toString());

                    // Closes the shared helper only once AcessandoBanco reports no remaining user.
                    if (!AcessandoBanco.getInstance().emUso()) {
                        helper.close();
                    }
                }
            }

            return roteiro;
        }

        // Reached only for a type that is neither Promotor nor Roteiro. doInBackground never calls
        // this method with such a type, because no reply exists in that case.
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        this.mPDialog.show();
    }

    /**
     * @see: AsyncTask
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();


    }

    /**
     * @see: AsyncTask
     */
    @Override
    protected void onPostExecute(Object result) {
        // Any non-null result is sent, including the empty list returned after an error. The
        // handler can therefore receive either a List or an Executavel.
        if (result != null) {
            final Message msg = new Message();
            msg.obj = result;
            handler.sendMessage(msg);
        }

        if (this.mPDialog != null) {
            this.mPDialog.dismiss();
        }

        // The error is reported after the dialog closes, with the exception's localized message
        // appended to the erro_buscar_roteiro text.
        if (exception != null) {
            Main.handleException(exception);

            UIUtils.createAlertDialog(context, TipoAlerta.ERRO, context.getString(R.string.erro_buscar_roteiro) + ": " + exception.getLocalizedMessage(), null, null, null).show();
        }
    }

    /**
     * Fecha o Dialog de aguardo
     */
    public void progressDismiss() {
        // Unlike onPostExecute, this also sets mPDialog to null, so later calls do nothing. Errors
        // raised while dismissing go to Main.handleException.
        try {
            if (mPDialog != null && mPDialog.isShowing()) {
                mPDialog.dismiss();
                mPDialog = null;
            }
        } catch (Exception e) {
            Main.handleException(e);
        }

    }
}
