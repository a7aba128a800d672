/*
 * Shows the rejected photo from its local file when that file exists, otherwise from a presigned
 * URL for its remote path, along with the client and the supervisor's reason. The photo's origin
 * decides where a new photo can be stored: the activity first, then the route, then a notification
 * the helper looks up. The camera writes into a file chosen before launch. That file and the
 * capture date survive recreation through the saved state, and after capture the photo is shrunk
 * and shown. salvar puts the trimmed text and any captured photo on the Foto and passes it to the
 * helper.
 */
package br.com.cylavo.promoter.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.helper.FotoReprovadaJustificativaUIHelper;
import br.com.cylavo.promoter.model.Foto;
import br.com.cylavo.promoter.model.Notificacao;
import br.com.cylavo.promoter.utils.FotoUtils;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.Date;

/**
 * Justifies the rejected photo passed in the "FOTO" extra, by a text, a new photo or both. The
 * helper closes the screen once the justification is saved.
 */
public class FotoReprovadaJustificativaUI extends AppCompatActivity {

	/**
	 * Request code for the camera, matched in onActivityResult.
	 */
	private static final int CAPTURE_IMAGE_REQUEST_CODE = 0;

	private FotoReprovadaJustificativaUIHelper fotoReprovadaJustificativaUIHelper;

	private Foto foto;

	/**
	 * The atividade, roteiro or notificacao of the rejected photo, whose folder receives the new
	 * photo. Without one, only a text justification is offered.
	 */
	private Object origemFoto;

	private ImageView ivFoto;
	private TextView tvCliente;
	private TextView tvMotivo;
	private EditText edJustificativa;
	private ImageView ivFotoJustificativa;
	private Button btSalvar;

	/**
	 * Target file of the last camera launch. It is set before the camera runs, so the file may or
	 * may not exist depending on the result.
	 */
	private File fotoCapturada = null;
	/**
	 * Capture time used for the file path, for reduzirFoto and as the date of the justification
	 * photo.
	 */
	private Date dataFoto = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PromoterLog.log(this, this.getClass().getName(), "onCreate iniciado", false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.foto_reprovada_justificativa_ui);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(R.string.str_justificativa);
		}

		fotoReprovadaJustificativaUIHelper = new FotoReprovadaJustificativaUIHelper(this);

		// Restored before the views are set up, so a recreated screen can show a photo already
		// taken.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("FOTO_CAPTURADA")) {
				fotoCapturada = (File) savedInstanceState.getSerializable("FOTO_CAPTURADA");
			}
			if (savedInstanceState.containsKey("DATA_FOTO")) {
				dataFoto = (Date) savedInstanceState.getSerializable("DATA_FOTO");
			}
		}

		foto = (Foto) getIntent().getSerializableExtra("FOTO");

		ivFoto = (ImageView) findViewById(R.id.foto_reprovada_justificativa_ui_iv_foto);
		// The local file is preferred; otherwise the image is loaded from the remote path the Foto
		// builds.
		File imgFile = new File(foto.getPath());
		if (imgFile.exists()) {
			Glide.with(this).load(imgFile).fitCenter().into(ivFoto);
		} else {
			Glide.with(this).load(Utils.generatePresignedUrlRequest(foto.gerarPathRemoto())).fitCenter().into(ivFoto);
		}

		tvCliente = (TextView) findViewById(R.id.foto_reprovada_justificativa_ui_tv_cliente);
		// The first non-null origin wins, in this order: activity, then route, then notification.
		if (foto.getAtividade() != null) {
			origemFoto = foto.getAtividade();
			tvCliente.setText(foto.getAtividade().getRoteiroRotina().getRoteiro().getCliente().getColCpfCnpjComRazaoSocial());
		} else if (foto.getRoteiro() != null) {
			origemFoto = foto.getRoteiro();
			tvCliente.setText(foto.getRoteiro().getCliente().getColCpfCnpjComRazaoSocial());
		} else {
			Notificacao notificacao = fotoReprovadaJustificativaUIHelper.pesquisarNotificacao(foto);
			if (notificacao != null) {
				origemFoto = notificacao;
				// Falls back to the notification's client name when no Cliente is linked.
				tvCliente.setText(notificacao.getCliente() != null ? notificacao.getCliente().getColCpfCnpjComRazaoSocial() : notificacao.getNomeCliente());
			}
		}

		tvMotivo = (TextView) findViewById(R.id.foto_reprovada_justificativa_ui_tv_motivo);
		// A null reason shows the label with nothing after it.
		tvMotivo.setText(getString(R.string.str_motivo) + ": " + (foto.getObsSupervisor() != null ? foto.getObsSupervisor() : ""));

		edJustificativa = (EditText) findViewById(R.id.foto_reprovada_justificativa_ui_ed_justificativa);

		ivFotoJustificativa = (ImageView) findViewById(R.id.foto_reprovada_justificativa_ui_iv_foto_justificativa);
		// The camera is offered only with an origin, since FotoUtils.getCaminho builds the file
		// path from it.
		if (origemFoto != null) {
			ivFotoJustificativa.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					chamarCamera();
				}
			});
			// After recreation, a capture is shown only if its file is still on disk.
			if (fotoCapturada != null && fotoCapturada.exists()) {
				exibirFotoCapturada();
			}
		} else {
			ivFotoJustificativa.setVisibility(View.GONE);
		}

		btSalvar = (Button) findViewById(R.id.foto_reprovada_justificativa_ui_bt_salvar);
		btSalvar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				salvar();
			}
		});

		PromoterLog.log(this, this.getClass().getName(), "onCreate finalizado", false);
	}

	@Override
	protected void onResume() {
		PromoterLog.log(this, this.getClass().getName(), "onResume iniciado", false);
		super.onResume();
		Utils.validarDataHoraAutomatica(this);
		PromoterLog.log(this, this.getClass().getName(), "onResume finalizado", false);
	}

	@Override
	protected void onRestart() {
		PromoterLog.log(this, this.getClass().getName(), "onRestart iniciado", false);
		super.onRestart();
		// Also covers the return from the camera: onRestart runs before onActivityResult.
		fotoReprovadaJustificativaUIHelper.openDB(this);
		PromoterLog.log(this, this.getClass().getName(), "onRestart finalizado", false);
	}

	@Override
	protected void onStop() {
		PromoterLog.log(this, this.getClass().getName(), "onStop iniciado", false);
		super.onStop();
		fotoReprovadaJustificativaUIHelper.close();
		PromoterLog.log(this, this.getClass().getName(), "onStop finalizado", false);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		PromoterLog.log(this, this.getClass().getName(), "onSaveInstanceState iniciado", false);
		super.onSaveInstanceState(outState);
		// Only values that are set are stored; onCreate restores each one only when its key is
		// present.
		if (fotoCapturada != null) {
			outState.putSerializable("FOTO_CAPTURADA", fotoCapturada);
		}
		if (dataFoto != null) {
			outState.putSerializable("DATA_FOTO", dataFoto);
		}
		PromoterLog.log(this, this.getClass().getName(), "onSaveInstanceState finalizado", false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		PromoterLog.log(this, this.getClass().getName(), "onActivityResult iniciado", false);
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CAPTURE_IMAGE_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				resultadoChamadaCamera();
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, getString(R.string.msg_foto_nao_capturada_cancelada), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, getString(R.string.msg_foto_nao_capturada) + " " + resultCode, Toast.LENGTH_SHORT).show();
			}
		}
		PromoterLog.log(this, this.getClass().getName(), "onActivityResult finalizado", false);
	}

	public void chamarCamera() {
		// A previous capture is deleted and the placeholder restored first, so at most one
		// justification photo belongs to this screen.
		if (fotoCapturada != null && fotoCapturada.exists()) {
			fotoCapturada.delete();
			ivFotoJustificativa.setImageResource(R.drawable.ic_camera);
			fotoCapturada = null;
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The date is taken at launch, not when the camera returns.
		dataFoto = new Date();
		fotoCapturada = new File(FotoUtils.getCaminho(origemFoto, Foto.TipoFoto.JUSTIFICATIVA, dataFoto));
		// EXTRA_OUTPUT makes the camera write the full image into this file; getUriFromFile
		// supplies the URI handed to it.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Utils.getUriFromFile(this, fotoCapturada));
		startActivityForResult(intent, CAPTURE_IMAGE_REQUEST_CODE);
	}

	private void resultadoChamadaCamera() {
		try {
			// The watermark flag comes from the "MARCA_DAGUA_FOTO" preference. A false return
			// shows an error dialog, and an exception is reported and toasted.
			if (FotoUtils.reduzirFoto(fotoCapturada, Utils.getPreferencia(Boolean.class, this, "MARCA_DAGUA_FOTO"), dataFoto, null, null, false)) {
				if (fotoCapturada.exists()) {
					exibirFotoCapturada();
				}
			} else {
				UIUtils.createAlertDialog(this, TipoAlerta.ERRO, getString(R.string.erro_salvar_foto), null, null, null).show();
			}
		} catch (Exception e) {
			Main.handleException(new PromoterException(getString(R.string.erro_salvar_foto), e));
			Toast.makeText(this, getString(R.string.erro_salvar_foto) + ": " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	private void exibirFotoCapturada() {
		// Decoded at full size, then scaled to the foto_width by foto_height dimensions without
		// filtering; the full bitmap is recycled at once to free its memory.
		Bitmap tempBitmap = BitmapFactory.decodeFile(fotoCapturada.getPath());
		Bitmap finalBitmap = Bitmap.createScaledBitmap(tempBitmap, (int) getResources().getDimension(R.dimen.foto_width), (int) getResources().getDimension(R.dimen.foto_height), false);
		tempBitmap.recycle();
		ivFotoJustificativa.setImageBitmap(finalBitmap);
	}

	/**
	 * A blank text counts as no text, so the helper asks for a justification when no photo was
	 * taken either.
	 */
	private void salvar() {
		String justificativa = edJustificativa.getText().toString().trim();
		// For example, "  ok  " is saved as "ok", and a text of only spaces as null.
		foto.setObsPromotor(justificativa.isEmpty() ? null : justificativa);

		// The new Foto is only attached to the rejected one; the helper receives it through foto.
		if (fotoCapturada != null && fotoCapturada.exists()) {
			Foto fotoJustificativa = new Foto();
			fotoJustificativa.setData(dataFoto);
			fotoJustificativa.setPath(fotoCapturada.getPath());
			fotoJustificativa.setNome(fotoCapturada.getName());
			// The justification photo starts as ABERTA and unsynchronised, carrying the capture
			// date.
			fotoJustificativa.setStatus(Foto.StatusFoto.ABERTA);
			fotoJustificativa.setTipo(Foto.TipoFoto.JUSTIFICATIVA);
			fotoJustificativa.setSincronizado(false);
			foto.setFotoJustificativa(fotoJustificativa);
		}

		fotoReprovadaJustificativaUIHelper.salvar(foto);
	}
}
