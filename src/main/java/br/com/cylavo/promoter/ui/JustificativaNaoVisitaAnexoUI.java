package br.com.cylavo.promoter.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.adapter.SpinnerJustificativaNaoVisitaAnexoAdapter;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.helper.JustificativaNaoVisitaAnexoUIHelper;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Foto;
import br.com.cylavo.promoter.model.JustificativaNaoVisita;
import br.com.cylavo.promoter.model.MotivoNaoVisita;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.model.SenhaFoto;
import br.com.cylavo.promoter.model.TagFoto;
import br.com.cylavo.promoter.utils.DialogTagFotoUtils;
import br.com.cylavo.promoter.utils.FotoUtils;
import br.com.cylavo.promoter.utils.GeraTextoMarcaDagua;
import br.com.cylavo.promoter.utils.SDCardUtils;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoter.utils.VerificaSenhaFoto;
import br.com.cylavo.promoterandroid.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;

/**
 * Records a non-visit justification for the roteiro passed in the "ROTEIRO_CLIENTE" extra, with an
 * optional attachment that is either a camera photo or a picked document.
 */
public class JustificativaNaoVisitaAnexoUI extends AppCompatActivity {

	private static final int CHOOSE_DOCUMENT_FROM_DEVICE = 1002;
	private static final int CAPTURE_IMAGE_REQUEST_CODE = 0;
	private JustificativaNaoVisitaAnexoUIHelper naoVisitaAnexoUIHelper;
	private Roteiro roteiro;
	private TextView tvLoja;
	private TextView tvMotivoJustificativaAnexo;
	private EditText etMotivoJustificativaAnexo;
	private TextView tvNomeDocumentoJustificativaAnexo;
	private ImageView ivFotoJustificativaAnexo;
	private ImageView ivAnexoJustificativaAnexo;
	private TextView tvDescricaoJustificativaAnexo;
	private Spinner spJustificativaAnexo;
	private Button btSalvar;
	private File fotoJustificativa = null;
	private TagFoto tagFoto;
	private String pathFile;
	private Date dataAnexo = null;
	private List<MotivoNaoVisita> motivosNaoVisita = null;
	private boolean documentoInserido = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PromoterLog.log(this, this.getClass().getName(), "onCreate iniciado", false);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.justificativa_nao_visita_anexo_ui);

		naoVisitaAnexoUIHelper = new JustificativaNaoVisitaAnexoUIHelper(this);

		// Restores the photo file, its date and its tag when the bundle carries them, so a camera
		// result arriving after recreation still finds its file.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("FOTO_CAPTURADA")) {
				fotoJustificativa = (File) savedInstanceState.getSerializable("FOTO_CAPTURADA");
			}
			if (savedInstanceState.containsKey("DATA_FOTO")) {
				dataAnexo = (Date) savedInstanceState.getSerializable("DATA_FOTO");
			}
			if (savedInstanceState.containsKey("TAG_FOTO")) {
				tagFoto = (TagFoto) savedInstanceState.getSerializable("TAG_FOTO");
			}
		}


		Intent intent = getIntent();
		// The caller must supply the roteiro, because the following lines dereference it without a
		// check.
		if (intent.hasExtra("ROTEIRO_CLIENTE")) {
			roteiro = (Roteiro) intent.getSerializableExtra("ROTEIRO_CLIENTE");
		}

		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(R.string.str_justificativa);
		}

		tvLoja = (TextView) findViewById(R.id.justificativa_nao_visita_anexo_ui_tv_loja);
		tvLoja.setText(roteiro.getCliente().getFantasia());

		tvMotivoJustificativaAnexo = (TextView) findViewById(R.id.justificativa_nao_visita_anexo_ui_tv_label_motivo);
		etMotivoJustificativaAnexo = (EditText) findViewById(R.id.justificativa_nao_visita_anexo_ui_et_motivo);

		tvNomeDocumentoJustificativaAnexo = (TextView) findViewById(R.id.justificativa_nao_visita_anexo_ui_tv_label_nome_documento);

		ivFotoJustificativaAnexo = (ImageView) findViewById(R.id.justificativa_nao_visita_anexo_ui_iv_foto);
		ivAnexoJustificativaAnexo = (ImageView) findViewById(R.id.justificativa_nao_visita_anexo_ui_iv_anexo);
		tvDescricaoJustificativaAnexo = (TextView) findViewById(R.id.justificativa_nao_visita_anexo_ui_tv_label_descricao);
		spJustificativaAnexo = (Spinner) findViewById(R.id.justificativa_nao_visita_anexo_ui_sp_motivo);
		// This must run after spJustificativaAnexo is assigned and before any save, because the
		// save handler indexes motivosNaoVisita.
		carregaSpMotivoNaoVisita();
		spJustificativaAnexo.setVisibility(View.VISIBLE);
		btSalvar = (Button) findViewById(R.id.justificativa_nao_visita_anexo_ui_bt_salvar);

		tvDescricaoJustificativaAnexo.setVisibility(View.VISIBLE);
		tvMotivoJustificativaAnexo.setVisibility(View.VISIBLE);
		etMotivoJustificativaAnexo.setVisibility(View.VISIBLE);
		tvNomeDocumentoJustificativaAnexo.setVisibility(View.GONE);
		ivFotoJustificativaAnexo.setVisibility(View.VISIBLE);
		ivAnexoJustificativaAnexo.setVisibility(View.VISIBLE);

		ivFotoJustificativaAnexo.setOnClickListener(v -> {

			// The same moment names the photo file and later becomes the justification's date and
			// time.
			dataAnexo = new Date();
			Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the image straight to this file through EXTRA_OUTPUT, so the
			// result intent carries no image data.
			fotoJustificativa = new File(FotoUtils.getCaminho(roteiro, Foto.TipoFoto.JUSTIFICATIVA, dataAnexo));
			final Uri outputUri = Utils.getUriFromFile(JustificativaNaoVisitaAnexoUI.this, fotoJustificativa);
			i.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
			startActivityForResult(i, CAPTURE_IMAGE_REQUEST_CODE);

		});

		ivAnexoJustificativaAnexo.setOnClickListener(v -> {
			dataAnexo = new Date();
			Intent intent1 = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			intent1.addCategory(Intent.CATEGORY_OPENABLE);
			intent1.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
			intent1.setType("application/*");
			intent1.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{
					"application/pdf",
					"application/vnd.openxmlformats-officedocument.wordprocessingml.document",
					"application/msword",
					"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
					"application/vnd.ms-excel"});

			// If no installed app handles the request, tapping does nothing.
			if (intent1.resolveActivity(getPackageManager()) != null) {
				startActivityForResult(Intent.createChooser(intent1, "Selecionar o arquivo"), CHOOSE_DOCUMENT_FROM_DEVICE);
			}

		});

		btSalvar.setOnClickListener(v -> {
			if (motivoFoiSelecionado()) {
				// Spinner positions are one ahead of motivosNaoVisita; for example, position 3
				// maps to list index 2.
				MotivoNaoVisita motivoNaoVisita = motivosNaoVisita.get(posicaoSpinnerSelecionada());
				JustificativaNaoVisita justificativaNaoVisita = new JustificativaNaoVisita();
				// This uses the time of the last photo or document tap, falling back to now.
				if (dataAnexo != null) {
					justificativaNaoVisita.setDataHora(dataAnexo);
				} else {
					justificativaNaoVisita.setDataHora(new Date());
				}
				justificativaNaoVisita.setRoteiro(roteiro);
				justificativaNaoVisita.setSincronizado(false);
				justificativaNaoVisita.setMotivoNaoVisita(motivoNaoVisita);
				justificativaNaoVisita.setComentario(etMotivoJustificativaAnexo.getText().toString().trim());

				// A path is stored only for a photo file that exists or a document that was
				// copied; otherwise the justification is saved without one.
				if (fotoJustificativa != null && pathFile != null && new File(pathFile).exists()) {
					justificativaNaoVisita.setPathFile(pathFile);
				} else if (documentoInserido) {
					justificativaNaoVisita.setPathFile(pathFile);
				}

				if (!(Utils.getPreferencia(Boolean.class, Main.getAppContext(), "BLOQUEAR_JUSTIFICATIVA_NAO_VISITA"))) {
					justificativaNaoVisita.setComentarioRevisor("1");
					justificativaNaoVisita.setNomeRevisor("1");
				}

				// After trimming, a comment of 0 or 1 characters counts as missing, so "a" is
				// rejected and "ok" passes. Nothing is saved and the screen stays open.
				if (justificativaNaoVisita.getMotivoNaoVisita().getComentarioObrigatorio() && (justificativaNaoVisita.getComentario().length() <= 1)) {
					Toast.makeText(this, getString(R.string.validacao_informar_comentario), Toast.LENGTH_SHORT).show();
				} else {
					naoVisitaAnexoUIHelper.salvarJustificativaNaoVisita(justificativaNaoVisita);
					Toast.makeText(this, "Informações salvas com sucesso!", Toast.LENGTH_SHORT).show();
					// RESULT_OK makes JustificativaNaoVisitaUI drop this roteiro from its pending
					// list.
					setResult(RESULT_OK);
					finish();
				}
			} else {
				Toast.makeText(this, getString(R.string.erro_salvar_justificativa_motivo),
						Toast.LENGTH_SHORT).show();
			}
		});
		PromoterLog.log(this, this.getClass().getName(), "onCreate finalizado", false);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("FOTO_CAPTURADA", fotoJustificativa);
		outState.putSerializable("DATA_FOTO", dataAnexo);
	}

	private void carregaSpMotivoNaoVisita() {
		carregaMotivosNaoVisita(roteiro.getCliente());
		SpinnerJustificativaNaoVisitaAnexoAdapter spinnerJustificativaNaoVisitaAnexoAdapter = new SpinnerJustificativaNaoVisitaAnexoAdapter(motivosNaoVisita, this);
		spJustificativaAnexo.setAdapter(spinnerJustificativaNaoVisitaAnexoAdapter);
		spJustificativaAnexo.setPrompt(getString(R.string.selecione_o_tipo));
	}

	private boolean motivoFoiSelecionado() {
		// Position 0 gives -1, which reads as nothing selected.
		return posicaoSpinnerSelecionada() >= 0;
	}

	private int posicaoSpinnerSelecionada() {
		return spJustificativaAnexo.getSelectedItemPosition() - 1;
	}

	private void carregaMotivosNaoVisita(Cliente cliente) {
		motivosNaoVisita = naoVisitaAnexoUIHelper.getListaMotivoNaoVisita(cliente);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		PromoterLog.log(this, this.getClass().getName(), "onActivityResult iniciado", false);

		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == CAPTURE_IMAGE_REQUEST_CODE) {
			// The database is reopened here because the tag dialog and the photo processing both
			// use the helper's db.
			naoVisitaAnexoUIHelper.openDB(this);
			if (resultCode == RESULT_OK) {
				chamarModalTagFoto();
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, getString(R.string.msg_foto_nao_capturada_cancelada), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, getString(R.string.msg_foto_nao_capturada) + " " + resultCode, Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == CHOOSE_DOCUMENT_FROM_DEVICE && (resultCode == RESULT_OK)) {
			if (data != null) {
				// The copy runs here, before the next tap, so a save right after picking keeps the
				// document. The result is null when no stream opens or the folder cannot be
				// created; then, as on a failed copy, nothing is attached.
				try {
					CopiaArquivoDoApp copiaArquivoDoApp = new CopiaArquivoDoApp();
					String copia = copiaArquivoDoApp.montaArquivo(data.getData());
					if (copia != null) {
						pathFile = copia;
						String nomeArquivo = copiaArquivoDoApp.exibeNomeArquivo(data.getData());
						tvNomeDocumentoJustificativaAnexo.setText(nomeArquivo);
						documentoInserido = true;
						ivFotoJustificativaAnexo.setVisibility(View.GONE);
						tvNomeDocumentoJustificativaAnexo.setVisibility(View.VISIBLE);
						Toast.makeText(this, "Você selecionou o arquivo " + nomeArquivo, Toast.LENGTH_SHORT).show();
					}
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(this, "Falha ao copiar o arquivo {}" + e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}

		PromoterLog.log(this, this.getClass().getName(), "onActivityResult finalizado", false);

	}

	/**
	 * Copies a picked document into the roteiro's repository folder, once, through montaArquivo.
	 */
	@SuppressLint("StaticFieldLeak")
	private class CopiaArquivoDoApp extends AsyncTask<Uri, Void, String> {

		private final ProgressDialog progress = new ProgressDialog(JustificativaNaoVisitaAnexoUI.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress.setMessage("Aguarde um momento");
			progress.show();
		}

		@Override
		protected String doInBackground(Uri... uris) {
			try {
				return montaArquivo(uris[0]);
			} catch (IOException ex) {
				// O Toast precisa ser exibido na thread principal
				runOnUiThread(() -> Toast.makeText(JustificativaNaoVisitaAnexoUI.this, "Falha ao copiar o arquivo {}" + ex.getMessage(),
						Toast.LENGTH_SHORT).show());
			}
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			progress.dismiss();
		}

		/**
		 * Reads the provider's display name, which is null when the query returns no row.
		 */
		private String exibeNomeArquivo(Uri arquivoUri) {
			String nomeArquivo = null;

			try (Cursor cursor = getContentResolver().query(arquivoUri, null, null, null, null, null)) {
				if (cursor != null && cursor.moveToFirst()) {
					nomeArquivo = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
				}
			}

			return nomeArquivo;
		}

		/**
		 * Copies the document under its display name and overwrites any file with the same name.
		 * Returns the absolute path, or null if no stream opens or the folder is missing.
		 */
		private String montaArquivo(Uri arquivoUri) throws IOException {
			InputStream inputStream = getContentResolver().openInputStream(arquivoUri);

			if (inputStream != null) {
				File repositorioDestinoArquivo = SDCardUtils.getRepositorio(roteiro);

				if (!repositorioDestinoArquivo.exists()) {
					// mkdir creates only the last directory level, so the check below decides
					// whether the copy goes ahead.
					repositorioDestinoArquivo.mkdir();
				}

				if (repositorioDestinoArquivo.exists()) {
					String nomeArquivo = exibeNomeArquivo(arquivoUri);
					if (nomeArquivo != null) {
						// This keeps only the last path segment; for example, "a/b/c.pdf" becomes
						// "c.pdf".
						nomeArquivo = new File(nomeArquivo).getName();
					}
					String pathFile = repositorioDestinoArquivo.getAbsolutePath() + "/" + nomeArquivo;

					File arquivoDestino = new File(pathFile);
					// This rejects names such as "..", whose canonical destination is not directly
					// inside the folder. The input stream is closed before the throw.
					if (!repositorioDestinoArquivo.getCanonicalFile().equals(arquivoDestino.getCanonicalFile().getParentFile())) {
						inputStream.close();
						throw new IOException("Nome de arquivo inválido: " + nomeArquivo);
					}

					try (InputStream entrada = inputStream;
						 OutputStream outputStream = new FileOutputStream(pathFile)) {
						byte[] buffer = new byte[1024];
						int bytesRead;
						// Copies in 1 KB chunks until read returns 0 or -1.
						while ((bytesRead = entrada.read(buffer)) > 0) {
							outputStream.write(buffer, 0, bytesRead);
						}

						outputStream.flush();
					}

					return pathFile;
				}

				inputStream.close();
			}

			return null;
		}

	}

	/**
	 * Every path through the tag dialog (confirm, cancel or dialog not shown) ends in
	 * resultadoChamadaCamera; only confirm keeps a tag.
	 */
	public void chamarModalTagFoto() {
		DialogTagFotoUtils dialogTagFotoUtils = new DialogTagFotoUtils(naoVisitaAnexoUIHelper.getDb(), this, Foto.TipoFoto.JUSTIFICATIVA, null, roteiro.getCliente()
		);
		boolean dialogExibido = dialogTagFotoUtils.criarDialogTagFoto(
				(dialog, which) -> {
					tagFoto = dialogTagFotoUtils.getTagfotoSelecionada();
					resultadoChamadaCamera();
				},
				(dialog, which) -> {
					tagFoto = null;
					resultadoChamadaCamera();
					dialogTagFotoUtils.fecharModal();
				}
		);
		if (!dialogExibido) {
			tagFoto = null;
			resultadoChamadaCamera();
		}
	}


	/**
	 * Processes the captured photo, adding a watermark when the "MARCA_DAGUA_FOTO" preference is
	 * on. On success it shows a thumbnail and hides the document option, so only one kind of
	 * attachment is kept.
	 */
	public void resultadoChamadaCamera() {
		try {

			String textoMarcaDagua = null;
			boolean marcaDaguaAtiva = Utils.getPreferencia(Boolean.class, this, "MARCA_DAGUA_FOTO");
			if (marcaDaguaAtiva) {
				GeraTextoMarcaDagua geraTextoMarcaDagua = new GeraTextoMarcaDagua(this);
				textoMarcaDagua = geraTextoMarcaDagua.gerar(roteiro.getCliente(), null, null);
			}

			VerificaSenhaFoto verificaSenhaFoto = new VerificaSenhaFoto(naoVisitaAnexoUIHelper.getDb(), null);
			SenhaFoto senhaFoto = verificaSenhaFoto.verificar(true);

			if (FotoUtils.reduzirFoto(fotoJustificativa, marcaDaguaAtiva, dataAnexo, textoMarcaDagua, senhaFoto.getSenhaOuPathImagem(), false)) {
				if (fotoJustificativa.exists()) {
					Bitmap foto = BitmapFactory.decodeFile(fotoJustificativa.getPath());
					// Scales to the dimension resources without keeping the aspect ratio; the
					// full-size bitmap is recycled right after.
					Bitmap fotoRedimencionada = Bitmap.createScaledBitmap(foto, (int) getResources().getDimension(R.dimen.foto_width), (int) getResources().getDimension(R.dimen.foto_height), false);
					foto.recycle();
					// pathFile is set only when the processed file exists, which is what lets the
					// save step attach it.
					pathFile = fotoJustificativa.getAbsolutePath();
					ivFotoJustificativaAnexo.setImageBitmap(fotoRedimencionada);
					ivAnexoJustificativaAnexo.setVisibility(View.GONE);
					tvNomeDocumentoJustificativaAnexo.setVisibility(View.GONE);
				}
			} else {
				UIUtils.createAlertDialog(this, TipoAlerta.ERRO, "Erro ao salvar Foto, tente novamente!", null, null, null).show();
			}
		} catch (Exception e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(this, TipoAlerta.ERRO, "Houve um erro ao capturar a Foto, tente novamente: " + e.getMessage(), null, null, null).show();
		}
	}

}
