/*
 * Lists planograms as rows with description, file name, date and size, plus a button that
 * downloads the file into the device's Downloads folder. Once the file is present, the button
 * instead offers to open it or download it again. Downloads run in DownloadS3AsyncTask on the
 * thread pool and receive the row's progress bar, button, remote path and handler. Any message
 * posted to that handler makes the adapter redraw, which checks again whether the file exists and
 * resets the button icon. The dialog most recently created is kept in a field so that its open
 * button can dismiss it, and opening goes through an ACTION_VIEW intent whose MIME type is guessed
 * from the extension.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.asynctask.DownloadS3AsyncTask;
import br.com.cylavo.promoter.model.Planograma;
import br.com.cylavo.promoter.utils.SDCardUtils;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class ListaPlanogramaAdapter extends BaseAdapter {

    private final List<Planograma> planogramas;
    private final Activity activity;
    /**
     * Holds the last dialog built by a click handler; the open button of that dialog dismisses it
     * through this field.
     */
    private AlertDialog alerta = null;

    public ListaPlanogramaAdapter(List<Planograma> planogramas, Activity activity) {
        this.planogramas = planogramas;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return planogramas.size();
    }

    @Override
    public Object getItem(int position) {
        return planogramas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return planogramas.get(position).getId().intValue();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Planograma planograma = planogramas.get(position);

        String caminhoArquivo = planograma.getCaminhoArquivo();
        // The file name is the text after the last "/" of the stored path, so
        // "planogramas/loja1.pdf" gives "loja1.pdf". With no slash, lastIndexOf returns -1 and the
        // whole path is used. This same name locates the local copy, so planograms with equal
        // names share one local file.
        final String nomeArquivo = caminhoArquivo.substring(caminhoArquivo.lastIndexOf("/") + 1);

        // A new handler is made for each row and passed to that row's downloads; it refers back to
        // this adapter only weakly.
        final ListaPlanogramaAdapterUIHandler listaPlanogramaAdapterUIHandler = new ListaPlanogramaAdapterUIHandler(this);

        View view2 = activity.getLayoutInflater().inflate(R.layout.planograma_ui_linha, null);

        TextView tvDescricao = (TextView) view2.findViewById(R.id.planograma_ui_linha_tv_descricao);
        tvDescricao.setText(planograma.getDescricao());

        TextView tvNomeArquivo = (TextView) view2.findViewById(R.id.planograma_ui_linha_tv_nome_arquivo);
        tvNomeArquivo.setText(activity.getString(R.string.str_nome) + ": " + nomeArquivo);

        TextView tvData = (TextView) view2.findViewById(R.id.planograma_ui_linha_tv_data);
        tvData.setText(activity.getString(R.string.str_data) + ": " + Utils.formatarDate(planograma.getData(), "dd/MM/yyyy"));

        TextView tvTamanho = (TextView) view2.findViewById(R.id.planograma_ui_linha_tv_tamanho);
        // The size is turned from its long value into a double only so it can be formatted with no
        // decimals, and the kb label follows it.
        tvTamanho.setText(activity.getString(R.string.str_tamanho) + ": " + Utils.formatarDouble(Double.valueOf(planograma.getTamanho().longValue()), 0) + " " + activity.getString(R.string.str_kb));

        final ProgressBar progressBar = (ProgressBar) view2.findViewById(R.id.planograma_ui_linha_progress_bar);
        progressBar.setMax(100);

        final File file = SDCardUtils.getSdCardFile(Environment.DIRECTORY_DOWNLOADS, nomeArquivo);
        final ImageButton btDownload = (ImageButton) view2.findViewById(R.id.planograma_ui_linha_bt_download);

        // An existing local file switches the button to the play icon; otherwise the layout's own
        // icon stays.
        if (file.exists()) {
            btDownload.setImageResource(android.R.drawable.ic_media_play);
        }

        btDownload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Whether the file exists is checked again at click time, not taken from when the
                // row was built.
                if(!file.exists()) {
                    DownloadS3AsyncTask downloadS3AsyncTask = new DownloadS3AsyncTask(activity, progressBar, btDownload, planograma.getCaminhoArquivo(), listaPlanogramaAdapterUIHandler);
                    downloadS3AsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(activity.getString(R.string.baixar_planograma));
                    builder.setMessage(activity.getString(R.string.deseja_baixar_planograma_novamente));
                    builder.setNegativeButton(activity.getString(R.string.bt_abrir), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The file is opened first, and then the dialog held in alerta is
                            // dismissed.
                            abrirArquivo(nomeArquivo, file);
                            alerta.dismiss();
                        }
                    });
                    builder.setPositiveButton(activity.getString(R.string.bt_baixar), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The existing copy is deleted before downloading again, and the
                            // progress bar is made visible for the new transfer.
                            file.delete();
                            progressBar.setVisibility(View.VISIBLE);
                            DownloadS3AsyncTask downloadS3AsyncTask = new DownloadS3AsyncTask(activity, progressBar, btDownload, planograma.getCaminhoArquivo(), listaPlanogramaAdapterUIHandler);
                            downloadS3AsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    });
                    alerta = builder.create();
                    alerta.show();
                }
            }
        });

        return view2;
    }

    private void abrirArquivo(final String nomeArquivo, final File file){
        try {
            // The extension is the text after the last ".", so "loja1.pdf" gives "pdf", which
            // MimeTypeMap maps to a type. With no dot the whole name is looked up, and an
            // extension MimeTypeMap does not know yields a null type.
            int indexExtensao = nomeArquivo.lastIndexOf(".");
            String extensao = nomeArquivo.substring(indexExtensao + 1);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extensao);

            Intent i = new Intent(Intent.ACTION_VIEW);
            Uri uri = Utils.getUriFromFile(Main.getAppContext(), file);

            i.setDataAndType(uri, mimeType);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The read grant lets the app that receives the intent read the file through the URI
            // built from it.
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            activity.startActivity(i);
        } catch (Exception e){
            // Any failure, such as no installed app being able to handle the intent, ends in a
            // hint to the user instead of propagating.
            UIUtils.exibirDica(activity, activity.getString(R.string.erro_nenhum_aplicativo_abrir_arquivo), 1L);
        }
    }

    /**
     * The handler is created in getView, so it binds to that thread's looper and its messages are
     * handled there. The WeakReference lets the adapter be collected while a download still holds
     * the handler; after that, messages are ignored.
     */
    static class ListaPlanogramaAdapterUIHandler extends Handler {
        WeakReference<ListaPlanogramaAdapter> weak;
        public ListaPlanogramaAdapterUIHandler(ListaPlanogramaAdapter listaPlanogramaAdapter) {
            this.weak = new WeakReference<ListaPlanogramaAdapter>(listaPlanogramaAdapter);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ListaPlanogramaAdapter adapter = weak != null ? weak.get() : null;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
