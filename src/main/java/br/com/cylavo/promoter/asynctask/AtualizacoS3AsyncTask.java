/*
 * Downloads the app package from Amazon S3 into Download/promoter on external storage, showing
 * percent progress on an optional ProgressBar. doInBackground removes any old copy and chooses the
 * bucket by whether Utils.existeArquivoS3 finds the key. It then calls downloadS3Novo, which
 * starts a TransferUtility transfer and returns. The transfer listener hands the finished File to
 * the handler as Message.obj and enables the button. Failures delete the partial file and show an
 * erro_atualizar alert. marcaComoNaoPrecisaAtualizar separately records version data in
 * preferences.
 */
package br.com.cylavo.promoter.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.utils.HTTPUtilsAtualizada;
import br.com.cylavo.promoter.utils.SDCardUtils;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.Date;

public class AtualizacoS3AsyncTask extends AsyncTask<String, Integer, File> {
	
	private final Context context;
	
	private final Handler handler;

	/**
	 * May be null, and the progress callbacks then do nothing.
	 */
	private final ProgressBar progressBar;

	private final Button button;

	private String fileName;

	public AtualizacoS3AsyncTask(Context context, Handler handler, ProgressBar progressBar, Button button) {
		this.context = context;
		this.handler = handler;
		this.progressBar = progressBar;
		this.button = button;
	}

	@Override
	protected File doInBackground(String... params) {
		fileName = "TradePro.apk";
		try {

			File file = null;
			file = SDCardUtils.getSdCardFile("Download/promoter", "TradePro.apk");
			// getSdCardFile makes only the last folder.
			file.getParentFile().mkdirs();
			// The earlier copy is deleted first; downloadS3Novo then creates an empty file at the
			// same path for the transfer to write into.
			if (file.exists()) {
				file.delete();
			}
			// Despite the name, this is the full path of the package file itself, which
			// downloadS3Novo uses as the target file.
			String downloadFolder = file.getAbsolutePath();

			String key = "update/TradePro.apk";
			// When the key exists in the configured bucket it is fetched from there. Otherwise the
			// same key is fetched from the bucket named here.
			if(Utils.existeArquivoS3(key) == true) {

				downloadS3Novo(key, downloadFolder, Utils.getBucketName());
			}else{
				downloadS3Novo(key, downloadFolder, "promoterpromoters3");
			}

		} catch (Exception e) {
			Main.handleException(e);
		}
		// Always null. The file reaches the caller only through the handler message, because the
		// transfer goes on after this method returns.
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		// Percent values arrive through publishProgress from onProgressChanged.
		if (progressBar != null) {
			super.onProgressUpdate(progress);
			progressBar.setProgress(progress[0]);
		}
	}

	/**
	 * Starts an asynchronous transfer of key from bucket into the file at downloadFolder and
	 * returns at once. Completion, progress and errors all arrive later through the
	 * TransferListener.
	 */
	public void downloadS3Novo(String key, String downloadFolder, String bucket){

		final File fileLocal = new File(downloadFolder);
		try {
			if (!fileLocal.exists()) {
				fileLocal.createNewFile();
			}

			// Pointed at the stand-in, S3 takes the keys that the other S3 clients take.
			AmazonS3Client s3Client = HTTPUtilsAtualizada.servidor() == null ? new AmazonS3Client(Utils.getAWSCredential(Main.getAppContext()))
					: new AmazonS3Client(new BasicAWSCredentials(Utils.getPreferencia(String.class, Main.getAppContext(), "IRA_EXIBIR_CREDENTIALS_ACCESS_KEY"),
					Utils.getPreferencia(String.class, Main.getAppContext(), "IRA_EXIBIR_CREDENTIALS_SECRET_KEY")));
			// Requests go to the sa-east-1 region. Utils.apontarS3 is applied to the client before
			// TransferUtility is built on it.
			s3Client.setRegion(Region.getRegion(Regions.SA_EAST_1));
			Utils.apontarS3(s3Client);
			TransferUtility transferUtility = TransferUtility.builder()
					.context(Main.getAppContext())
					.defaultBucket(bucket)
					.s3Client(s3Client)
					.build();
			if (transferUtility != null) {
				TransferObserver transferObserver = transferUtility.download(bucket, key, fileLocal.getAbsoluteFile());
				transferObserver.setTransferListener(new TransferListener() {
					@Override
					public void onStateChanged(int id, TransferState state) {
						if (TransferState.COMPLETED == state) {
							if (TransferState.COMPLETED == state) {
								// With no handler, completion goes unreported and the button keeps
								// its state.
								if (handler != null) {
									Message msg = new Message();
									msg.obj = fileLocal;
									handler.sendMessage(msg);
									button.setEnabled(true);
								}
							}
						}
					}

					@Override
					public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
						if (progressBar != null) {
							// For example, 512000 of 2048000 bytes gives 25.0, cast to 25. If
							// bytesTotal is 0, the float result is NaN or infinity, and the int
							// cast gives 0 or Integer.MAX_VALUE.
							float percentDonef = ((float) bytesCurrent / (float) bytesTotal) * 100;
							int percentDone = (int) percentDonef;
							publishProgress(percentDone);
						}
					}

					@Override
					public void onError(int id, Exception ex) {
						// The partial file is removed so a failed transfer leaves nothing at the
						// target path.
						if (fileLocal.exists()) {
							fileLocal.delete();
						}
						Main.handleException(ex);
						UIUtils.createAlertDialog(context, TipoAlerta.AVISO, context.getString(R.string.erro_atualizar), null, null, null).show();
					}
				});
			} else {
				// Sends a message whose obj is null, so the handler learns that no file is coming,
				// and hides the bar.
				Message msg = new Message();
				msg.obj = null;
				handler.sendMessage(msg);
				progressBar.setVisibility(View.GONE);
			}
		} catch (Exception ex) {
			// Setup failures, such as file creation, client building or starting the transfer, get
			// the same cleanup and alert as a transfer error.
			if (fileLocal.exists()) {
				fileLocal.delete();
			}
			Main.handleException(ex);
			UIUtils.createAlertDialog(context, TipoAlerta.AVISO, context.getString(R.string.erro_atualizar), null, null, null).show();
		}
	}

	/**
	 * Stores a JSON text under VERSAO_APK_S3 with key "0" set to false, key "1" set to the
	 * Utils.getFinal date of today as dd/MM/yyyy, and key "2" set to the given version.
	 */
	public void marcaComoNaoPrecisaAtualizar(String versao){
		Date date = Utils.getFinal(new Date());
		JsonObject dados = new JsonObject();
		dados.addProperty("0",false);
		dados.addProperty("1", Utils.formatarDate(date, "dd/MM/yyyy"));
		dados.addProperty("2", versao);
		Utils.putPreferencia(String.class, this.context, "VERSAO_APK_S3", dados.toString());
	}
}
