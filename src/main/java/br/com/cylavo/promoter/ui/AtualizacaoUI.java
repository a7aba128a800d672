/*
 * Screen that downloads a new app version and starts its installation. The button starts
 * AtualizacoS3AsyncTask with this screen's handler, progress bar and button. When a message whose
 * obj is a File reaches AtualizacaoUIHandler, the handler calls atualizar to open the system
 * installer on it. A notice that the update is mandatory shows only when the launching intent
 * carries a non-blank OBRIGATORIO_ATUALIZAR extra, and that state survives recreation through the
 * saved bundle.
 */
package br.com.cylavo.promoter.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.asynctask.AtualizacoS3AsyncTask;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import com.amazonaws.util.StringUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class AtualizacaoUI extends AppCompatActivity {

    private Button btAtualizar;
    private ProgressBar progressBar;
    private TextView tvMsgObrigatorioAtualizar;

    /**
     * Built in onCreate with the no-argument Handler constructor, so it is bound to the main
     * thread's looper and handleMessage runs on the UI thread.
     */
    private Handler atualizacaoUIHandler;
    /**
     * At most one download is kept per screen: a new click cancels the previous task before
     * starting another.
     */
    private AtualizacoS3AsyncTask atualizacaoS3AsyncTask = null;

    private final static int INSTALACAO_REQUEST_CODE = 1;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        PromoterLog.log(this, getClass().getName(), "onSaveInstanceState iniciado", false);
        super.onSaveInstanceState(outState);
        if (this.tvMsgObrigatorioAtualizar != null && this.tvMsgObrigatorioAtualizar.getVisibility() == View.VISIBLE) {
            // Saved only while the mandatory message shows. Only the key's presence matters on
            // restore; onCreate replaces the text with the string resource.
            outState.putSerializable("OBRIGATORIO_ATUALIZAR", this.tvMsgObrigatorioAtualizar.getText().toString());
        }
        PromoterLog.log(this, getClass().getName(), "onSaveInstanceState finalizado", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PromoterLog.log(this, getClass().getName(), "onCreate iniciado", false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atualizacao_ui);
        this.atualizacaoUIHandler = new AtualizacaoUIHandler(this);


        this.btAtualizar = (Button) findViewById(R.id.startprogress);
        this.progressBar = (ProgressBar) findViewById(R.id.progressbar_Horizontal);
        // The bar runs on a 0 to 100 scale and is handed to the download task below.
        this.progressBar.setProgress(0);
        this.progressBar.setMax(100);

        this.tvMsgObrigatorioAtualizar = (TextView)findViewById(R.id.atualizacao_ui_msg_obrigatorio_atualizar);

        // After recreation only the presence of the saved key decides visibility; on a fresh start
        // the intent extra decides, and a null or blank value hides the notice.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("OBRIGATORIO_ATUALIZAR")) {
                this.tvMsgObrigatorioAtualizar.setText(getString(R.string.obrigatorio_atualizar_app));
            } else {
                this.tvMsgObrigatorioAtualizar.setVisibility(View.GONE);
            }
        } else {
            String msgObrigatorio = getIntent().getStringExtra("OBRIGATORIO_ATUALIZAR");
            if (!StringUtils.isBlank(msgObrigatorio)) {
                this.tvMsgObrigatorioAtualizar.setText(getString(R.string.obrigatorio_atualizar_app));
            } else {
                this.tvMsgObrigatorioAtualizar.setVisibility(View.GONE);
            }
        }


        this.btAtualizar.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View view) {
                // Expecuta a thread asincrona para realiza-la download da atualização da nova versão da aplicação
                if(atualizacaoS3AsyncTask != null) {
                    // cancel(true) allows the running task's thread to be interrupted, and
                    // dropping the reference lets the new task take its place.
                    atualizacaoS3AsyncTask.cancel(true);
                    atualizacaoS3AsyncTask = null;
                }
                atualizacaoS3AsyncTask = new AtualizacoS3AsyncTask(AtualizacaoUI.this, atualizacaoUIHandler, progressBar, btAtualizar);
                // THREAD_POOL_EXECUTOR runs the download in parallel with other AsyncTasks instead
                // of queuing it behind them on the default serial executor.
                atualizacaoS3AsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);



                // desabilitar o botao atualizar
                btAtualizar.setClickable(false);
                // Nothing in this class enables the button again.
                btAtualizar.setEnabled(false);
            }
        });
        PromoterLog.log(this, getClass().getName(), "onCreate finalizado", false);
    }

    /*
    * Utiliza o arquivo recebido como parâmetro para iniciar a atualização do aplicativo
     */
    public void atualizar(File file) {
        // From Android 7.0 file URIs can't be passed to other apps, so the APK is exposed through
        // FileProvider as a content URI and the installer gets read permission on it; the
        // authority must match the provider declared for the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri fileUri = FileProvider.getUriForFile(this, "br.com.cylavo.promoterandroid.provider", file);
            Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            intent.setData(fileUri);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } else {
            // Older versions get a VIEW intent typed as an Android package archive, with the URI
            // built by Utils.
            Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.setDataAndType(Utils.getUriFromFile(Main.getAppContext(), file), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

    }

    @Override
    public void onBackPressed() {
        PromoterLog.log(this, getClass().getName(), "onBackPressed iniciado", false);
        super.onBackPressed();

        setResult(RESULT_CANCELED);
        finish();
        PromoterLog.log(this, getClass().getName(), "onBackPressed finalizado", false);
    }
    /**
     * Static, so it holds no hidden reference to the activity; the weak reference lets the
     * activity be collected while messages are still pending.
     */
    static class AtualizacaoUIHandler extends Handler {

        WeakReference<AtualizacaoUI> weakAtualizacaoUI;
        public AtualizacaoUIHandler(AtualizacaoUI atualizacaoUI){
            super();
            this.weakAtualizacaoUI = new WeakReference<>(atualizacaoUI);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages without an object are ignored, and a collected activity makes get() return
            // null, so late messages after the screen is gone do nothing.
            if(msg.obj == null || this.weakAtualizacaoUI == null) {
                return;
            }
            AtualizacaoUI atualizacaoUI = this.weakAtualizacaoUI.get();
            if (atualizacaoUI != null) {
                // obj must be a File; any other type fails the cast.
                atualizacaoUI.atualizar((File) msg.obj);
            }
        }
    }
}
