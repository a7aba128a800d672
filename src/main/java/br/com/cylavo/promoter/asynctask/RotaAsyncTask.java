/*
 * Fetches a route as JSON text from a given URL in the background while a spinner dialog that
 * cannot be cancelled covers the screen. It then closes the dialog and passes the text to the
 * caller's Handler as the obj of a Message.
 */
package br.com.cylavo.promoter.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.gmap.JSONParser;
import br.com.cylavo.promoterandroid.R;

public class RotaAsyncTask extends AsyncTask<Void, Void, String> {

    private ProgressDialog progress;
    private final Context context;
    private final String url;
    private final Handler handler;

    public RotaAsyncTask(Context context, String url, Handler handler) {
        this.context = context;
        this.url = url;
        this.handler = handler;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progress = new ProgressDialog(context);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setTitle(context.getString(R.string.aguarde));
        progress.setMessage(context.getString(R.string.str_tamanho));
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        progress.show();
    }

    @Override
    protected String doInBackground(Void... params) {
        // Returns whatever JSONParser produces for the URL. A null result means onPostExecute
        // closes the dialog but sends no message.
        return new JSONParser().getJSONFromUrl(url);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        progressDismiss();

        if (result != null) {
            final Message msg = new Message();
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }

    /**
     * Fecha o Dialog de aguardo
     */
    public void progressDismiss() {
        // Sets the dialog to null after dismissing it, so repeated calls do nothing. Any error
        // raised while dismissing goes to Main.handleException instead of propagating.
        try {
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
                progress = null;
            }
        } catch (Exception e) {
            Main.handleException(e);
        }
    }
}
