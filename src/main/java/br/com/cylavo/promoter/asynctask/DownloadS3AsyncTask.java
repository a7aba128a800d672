/*
 * Downloads a file named by an S3 key into the device's Downloads folder, reporting progress, and
 * checks its MD5 against the object's ETag. If apenasDownload is not set, it then opens the file
 * with a viewer app. A file that already exists locally is not downloaded again and is opened
 * directly. Errors are stored in the exception field on the worker thread and shown by
 * onPostExecute. That method also re-enables the button, hides the progress bar and sends the
 * handler a message with obj true, whatever the outcome.
 */
package br.com.cylavo.promoter.asynctask;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ProgressBar;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.Promoter;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.utils.SDCardUtils;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.IOUtils;

public class DownloadS3AsyncTask extends AsyncTask<Void, Integer, Void> {

	private final String caminho;
	private final Context context;
	private final ProgressBar progressBar;
	private final ImageView button;
	private final Handler handler;
	/**
	 * Set by doInBackground and read by onPostExecute once the task has completed.
	 */
	private Exception exception = null;
	
	/**
	 * When true the file is only saved and never opened; the first constructor leaves it false.
	 */
	private boolean apenasDownload = false;

	public DownloadS3AsyncTask(Context context, ProgressBar progressBar, ImageView button, 
			String caminho, Handler handler) {
		this.context = context;
		this.progressBar = progressBar;
		this.button = button;
		this.caminho = caminho;
		this.handler = handler;
	}
	
	public DownloadS3AsyncTask(Context context, ProgressBar progressBar, ImageView button, 
			String caminho, Handler handler, boolean apenasDownload) {
		this.context = context;
		this.progressBar = progressBar;
		this.button = button;
		this.caminho = caminho;
		this.handler = handler;
		this.apenasDownload = apenasDownload;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			// The local name is the part after the last slash, e.g. "a/b/x.pdf" gives "x.pdf"; a
			// key without a slash keeps its whole name.
			String arquivo = caminho.substring(caminho.lastIndexOf("/") + 1);
			File f = SDCardUtils.getSdCardFile(Environment.DIRECTORY_DOWNLOADS, arquivo);
			
			// An existing local file is reused as is, with no check against the server copy.
			if (!f.exists()) {
				
				// The client uses the SA_EAST_1 region and access keys read from preferences, and
				// is passed to Utils.apontarS3 before any request.
				Region regiaoSP = Region.getRegion(Regions.SA_EAST_1);
				AmazonS3Client s3 = new AmazonS3Client(new BasicAWSCredentials(
						Utils.getPreferencia(String.class, context, "IRA_EXIBIR_CREDENTIALS_ACCESS_KEY"), 
						Utils.getPreferencia(String.class, context, "IRA_EXIBIR_CREDENTIALS_SECRET_KEY")), regiaoSP);
				Utils.apontarS3(s3);

				String nomeArquivo = caminho;
				// With the BUCKETUNICO preference set, the key gets Promoter.UND and a slash as a
				// prefix; otherwise caminho is used unchanged.
				boolean lIsBucketUnico = Utils.getPreferencia(Boolean.class, context, "BUCKETUNICO");
				if(lIsBucketUnico) {
					nomeArquivo = Promoter.UND + "/" + this.caminho;
				}
				
				GetObjectRequest request = new GetObjectRequest(
						Utils.getBucketName(),
						nomeArquivo);

				S3Object arquivoS3 = s3.getObject(request);
				InputStream input = arquivoS3.getObjectContent();
				long objectLength = arquivoS3.getObjectMetadata().getContentLength();

				int oneChar;
				byte[] data = new byte[1024];
				long total = 0;
				FileOutputStream output = null;
				boolean completo = false;
				try {
				output = new FileOutputStream(f);
				
				while ((oneChar = input.read(data)) != -1) {
					output.write(data, 0, oneChar);
					total += oneChar;
					
					// Percent of bytes received so far, e.g. 512 of 2048 bytes gives 25.
					int i = (int) ((((float) total / (float) objectLength) * 100));
	                
	                // A CircularProgressIndicator is updated directly with animation. Any other
	                // bar goes through publishProgress, which hands the value to onProgressUpdate
	                // on the UI thread.
	                if (progressBar instanceof CircularProgressIndicator) {
	                    ((CircularProgressIndicator) progressBar).setProgressCompat(i, true);
	                }
	                else {
	                    publishProgress(i);
	                }
				}
				
				output.close();
				completo = true;
				} finally {
					IOUtils.closeQuietly(output);
					IOUtils.closeQuietly(input);
					// A partial file is deleted when the copy loop did not finish, so a later run
					// does not treat it as a complete cached copy.
					if (!completo) {
						f.delete();
					}
				}
				
				FileInputStream fis = new FileInputStream(f);
				String lFileMD5;
				try {
				// Hashes the whole file read into memory and hex-encodes it for comparison with
				// the ETag.
				lFileMD5 = new String(Hex.encodeHex(DigestUtils.md5(IOUtils.toByteArray(fis))));
				
				} finally {
					fis.close();
				}
				
				if (lFileMD5.equals(arquivoS3.getObjectMetadata().getETag())) {
					if (!apenasDownload) {
						abrirArquivo(arquivo, f);
					}
				} else {
					// On a mismatch the file is deleted without setting exception, so no error
					// alert is shown.
					if (f.exists()) {
						f.delete();
					}
				}
			} else {
				if (!apenasDownload) {
					abrirArquivo(arquivo, f);
				}
			}
			
		} catch (Exception e) {
			exception = e;
			Main.handleException(e);
		}
		return null;
	}
	
	private void abrirArquivo(String nomeArquivo, File f) throws PromoterException {
		try {
			// The text after the last dot selects the MIME type; a name without a dot uses the
			// whole name.
			String ext = nomeArquivo.substring(nomeArquivo.lastIndexOf(".") + 1);
			String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri uri = Utils.getUriFromFile(context, f);
			intent.setDataAndType(uri, mimeType);
			// NEW_TASK lets a non-Activity context start the viewer, and the read grant lets the
			// viewer open the URI. Any failure becomes a PromoterException, which doInBackground
			// stores and onPostExecute shows.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			context.startActivity(intent);
		} catch (Exception e) {
			throw new PromoterException(context.getString(R.string.erro_nenhum_aplicativo_abrir_arquivo));
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		progressBar.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(Void result) {
		if (button != null) {
			button.setEnabled(true);
			
			if (button.getVisibility() == View.GONE) {
				button.setVisibility(View.VISIBLE);
			}
		}
		
		progressBar.setVisibility(View.GONE);
		
		if (handler != null) {
			Message message = new Message();
			message.obj = true;
			handler.sendMessage(message);
		}
		
		if (exception != null) {
			Main.handleException(exception);
			UIUtils.createAlertDialog(context, TipoAlerta.ERRO, context.getString(R.string.erro_baixar_planograma) + ": " + exception.getMessage(), null, null, null).show();
		}
	}	
}
