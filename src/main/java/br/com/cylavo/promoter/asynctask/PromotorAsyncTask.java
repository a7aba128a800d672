/*
 * Shows a spinner dialog while posting to the supervisor promoter-list endpoint in the background,
 * then dismisses it. If the request threw, it shows an error dialog. doInBackground stores any
 * exception in a field instead of throwing, and onPostExecute reads it on the main thread. The
 * response is not kept, and doInBackground always returns null.
 */
package br.com.cylavo.promoter.asynctask;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.model.Promotor;
import br.com.cylavo.promoter.utils.HTTPUtilsAtualizada;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.net.SocketTimeoutException;

public class PromotorAsyncTask extends AsyncTask<Void, Void, Object> {

    /**
     * Static, so each run overwrites the one value shared by all instances.
     */
    private static String imei = "";
    private ProgressDialog mPDialog;
    private Exception exception = null;
    private final Promotor promotor;
    private final Context context;

    public PromotorAsyncTask(final Context context, final Object object, final Promotor promotor){
        this.context = context;
        this.promotor = promotor;
        mPDialog = new ProgressDialog(context);
        mPDialog.setMessage(context.getString(R.string.str_buscando_roteiros));
        mPDialog.setIndeterminate(true);
        mPDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mPDialog.setCancelable(true);
    }

    @Override
    protected Object doInBackground(final Void... params){
        imei = Utils.getPreferencia(String.class, this.context, "IMEI");
        try{
            HTTPUtilsAtualizada.post(HTTPUtilsAtualizada.criarUrl("v1/promotor/lista-promotores-supervisor", null, null), null);

        }catch(Exception exception) {
            this.exception = exception;
        }
        return null;
    }

    @Override
    protected void onPreExecute(){

        super.onPreExecute();
        mPDialog.show();

    }

    @Override
    protected void onCancelled(){
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object message){
        if(message != null){
            new Message().obj = message;
        }
        if(mPDialog != null){
            mPDialog.dismiss();
        }
        if(exception != null){
            Main.handleException(exception);
            // A timeout gets its own message. Any other error uses the plural resource with
            // quantity 2 when Utils.isAgencia() is false and 1 when it is true.
            if(exception instanceof SocketTimeoutException){
                Dialog dialog = UIUtils.createAlertDialog(context, TipoAlerta.ERRO, context.getString(R.string.erro_timeout), null, null, null);
                dialog.show();
            }else{

                final Dialog dialog = UIUtils.createAlertDialog(context, TipoAlerta.ERRO, context.getResources().getQuantityString(R.plurals.descricao_erro_buscar_clientes, ((!Utils.isAgencia()) ? 2 : 1), ""), null, null, null);
                dialog.show();
            }
        }

    }

    /**
     * Sets mPDialog to null after dismissing, so onPostExecute later skips its own dismiss. Errors
     * from the dialog go to Main.handleException.
     */
    public void progressDismiss(){
        try{
            if((mPDialog != null) && mPDialog.isShowing()){
                mPDialog.dismiss();
                mPDialog = null;
            }
        }catch(Exception ex){
            Main.handleException(ex);
        }
    }

}
