/*
 * Shows the message conversation with one contact, a Promotor or a Usuario, and sends outgoing
 * messages as typed text, file attachments, camera photos or text picked from speech recognition.
 * Every outgoing message is saved through MensagemUIHelper once for each entry in contatos. The
 * list then shows only the messages of contato, reloaded by carregaMensagens, which also marks
 * them as read. A local broadcast, onResume and each send trigger that reload. The helper's
 * database is closed in onStop and reopened in onRestart and onActivityResult. contato, contatos
 * and the pending photo's file and date are kept in the saved instance state.
 */
package br.com.cylavo.promoter.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.adapter.ListaMensagemAdapter;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.helper.MensagemUIHelper;
import br.com.cylavo.promoter.model.Mensagem;
import br.com.cylavo.promoter.model.Persistente;
import br.com.cylavo.promoter.model.Promotor;
import br.com.cylavo.promoter.model.Usuario;
import br.com.cylavo.promoter.utils.FotoUtils;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.FileChooserUI;
import br.com.cylavo.promoterandroid.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MensagemUI extends AppCompatActivity {

	private final static String TAG 		                     = MensagemUI.class.getName();
	private MensagemUIHelper mensagemUIHelper                    = null;
	private ListView listaMensagem	                             = null;
	private EditText edtMensagem 		                         = null;
	private ImageButton btEnviar			                     = null;
	private ImageButton btFalar			                         = null;
	/**
	 * Contact whose conversation is listed and whose name is the title; it stays the same even
	 * when the recipient list changes.
	 */
	private Persistente<? extends Number> contato           = null;
	/**
	 * Recipients each outgoing message is saved for; it starts as just contato and is replaced by
	 * the result of SelecionaContatoUI.
	 */
	private List<Persistente<? extends Number>> contatos = new ArrayList<>();

	/**
	 * Request codes that tell apart, in onActivityResult, which launched activity is returning.
	 */
	private final static int ANEXAR_ARQUIVO_REQUEST_CODE   = 0;
	private final static int CAPTURE_IMAGE_REQUEST_CODE	   = 1;
	private final static int SELECIONA_CONTATO_REQUEST_CODE= 2;
	private final static int RECONHECIMENTO_FALA		   = 3;

	/**
	 * File the camera app writes into; it is kept in the instance state so it survives if this
	 * activity is recreated while the camera is in front.
	 */
	private File fotoCapturada					           = null;
	/**
	 * Kept in a field so the item listener created in exibirTextosFala can dismiss the dialog that
	 * owns it.
	 */
	private AlertDialog dialogTextoFala		               = null;
	/**
	 * Capture time used both to build the photo path and as an argument to FotoUtils.reduzirFoto.
	 */
	private Date dataFoto					               = null;

	/**
	 * Reloads the shown conversation whenever a "NOVA_MENSAGEM" local broadcast arrives;
	 * registered in onCreate and unregistered in onDestroy.
	 */
	private final BroadcastReceiver mensagemReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			carregaMensagens(contato);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PromoterLog.log(this, getClass().getName(), "onCreate iniciado", false);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.mensagem_ui);

		mensagemUIHelper = new MensagemUIHelper(this);

		// On recreation the contact, recipients and pending photo come from the saved state, so a
		// recipient choice made earlier is not lost.
		if (null != savedInstanceState) {
			if (savedInstanceState.containsKey("CONTATO")) {
				contato = (Persistente<? extends Number>) savedInstanceState.getSerializable("CONTATO");
			}

			if (savedInstanceState.containsKey("LISTA_CONTATO")) {
				contatos = (List<Persistente<? extends Number>>) savedInstanceState.getSerializable("LISTA_CONTATO");
			}

			if (savedInstanceState.containsKey("FOTO_CAPTURADA")) {
				fotoCapturada = (File) savedInstanceState.getSerializable("FOTO_CAPTURADA");
			}

			if (savedInstanceState.containsKey("DATA_FOTO")) {
				dataFoto = (Date) savedInstanceState.getSerializable("DATA_FOTO");
			}
		} else {
			// First launch: the contact comes from the "CONTATO" extra and is the only recipient;
			// without that extra both contato and the single list entry are null.
			contato = (Persistente<? extends Number>) getIntent().getSerializableExtra("CONTATO");
			contatos.add(contato);
		}
		// The title is set only for Promotor or Usuario contacts; other types keep the default
		// title.
		if (null != contato) {
			String nome = null;
			if (contato instanceof Promotor) {
				nome = ((Promotor) contato).getNome();
				setTitle(nome);
			} else if (contato instanceof Usuario) {
				nome = ((Usuario) contato).getNome();
				setTitle(nome);
			}
		}

		listaMensagem = (ListView) findViewById(R.id.mensagem_ui_lista_mensagem);
		listaMensagem.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		edtMensagem = (EditText) findViewById(R.id.mensagem_ui_edt_mensagem);
		btFalar = (ImageButton) findViewById(R.id.mensagem_ui_bt_falar);
		btFalar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Speech input is only offered if some installed activity resolves
				// ACTION_RECOGNIZE_SPEECH; otherwise a long toast explains it can't be used.
				PackageManager pm = getPackageManager();
				Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				List<ResolveInfo> list = pm.queryIntentActivities(i, 0);
				int tamanhoLista = list.size();
				if (tamanhoLista == 0) {
					Toast.makeText(getApplicationContext(), getString(R.string.erro_impossivel_utilizar_reconhecimento_fala), Toast.LENGTH_LONG).show();
				} else {
					iniciarReconhecimentoFala();
				}
			}
		});
		btEnviar = (ImageButton) findViewById(R.id.mensagem_ui_bt_enviar);
		btEnviar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an exactly empty field is ignored; text made of spaces is still sent. One
				// message is stored per recipient, then the field is cleared and contato's
				// conversation reloaded.
				if (!"".equals(edtMensagem.getText().toString())) {
					for (Persistente<? extends Number> c : contatos) {
						salvarMensagem(c, edtMensagem.getText().toString(), false);
					}
					edtMensagem.setText("");
					carregaMensagens(contato);
				}
			}
		});

		LocalBroadcastManager.getInstance(this).registerReceiver(mensagemReceiver,
				new IntentFilter("br.com.cylavo.promoter.NOVA_MENSAGEM"));

		PromoterLog.log(this, getClass().getName(), "onCreate finalizado", false);
	}

	@Override
	protected void onResume() {
		PromoterLog.log(this, getClass().getName(), "onResume iniciado", false);

		super.onResume();
		Utils.validarDataHoraAutomatica(this);
		// Reloading on every resume also marks messages read each time the screen comes back.
		carregaMensagens(contato);

		PromoterLog.log(this, getClass().getName(), "onResume finalizado", false);
	}

	@Override
	protected void onRestart() {
		PromoterLog.log(this, getClass().getName(), "onRestart iniciado", false);

		super.onRestart();
		// Pairs with close() in onStop so the helper has an open database again when the activity
		// returns from the background.
		mensagemUIHelper.openDB(this);
		
		PromoterLog.log(this, getClass().getName(), "onRestart finalizado", false);
	}

	@Override
	protected void onStop() {
		PromoterLog.log(this, getClass().getName(), "onStop iniciado", false);

		super.onStop();
		mensagemUIHelper.close();

		PromoterLog.log(this, getClass().getName(), "onStop finalizado", false);
	}

	@Override
	protected void onDestroy() {
		PromoterLog.log(this, getClass().getName(), "onDestroy iniciado", false);

		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mensagemReceiver);

		PromoterLog.log(this, getClass().getName(), "onDestroy finalizado", false);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		PromoterLog.log(this, getClass().getName(), "onSaveInstanceState iniciado", false);

		super.onSaveInstanceState(outState);
		if (null != contato) {
			outState.putSerializable("CONTATO", contato);
		}
		if (null != contatos) {
			// The cast requires the list implementation to be Serializable; the ArrayList created
			// here and the list from the contact selection are stored as they are.
			outState.putSerializable("LISTA_CONTATO", (Serializable) contatos);
		}
		if (null != fotoCapturada) {
			outState.putSerializable("FOTO_CAPTURADA", fotoCapturada);
		}
		if (null != dataFoto) {
			outState.putSerializable("DATA_FOTO", dataFoto);
		}

		PromoterLog.log(this, getClass().getName(), "onSaveInstanceState finalizado", false);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		PromoterLog.log(this, getClass().getName(), "onCreateOptionsMenu iniciado", false);

		getMenuInflater().inflate(R.menu.mensagem_ui, menu);

		PromoterLog.log(this, getClass().getName(), "onCreateOptionsMenu finalizado", false);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		PromoterLog.log(this, getClass().getName(), "onOptionsItemSelected iniciado", false);

		switch (item.getItemId()) {
			case R.id.mensagem_menu_ui_anexo:
				Intent i = new Intent(this, FileChooserUI.class);
				startActivityForResult(i, ANEXAR_ARQUIVO_REQUEST_CODE);
				break;
			case R.id.mensagem_menu_ui_foto:
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The photo path is derived from the capture date, and passing its URI as
				// EXTRA_OUTPUT makes the camera write the full image into fotoCapturada.
				dataFoto = new Date();
				fotoCapturada = new File(FotoUtils.getCaminhoAnexoMensagem(dataFoto));
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Utils.getUriFromFile(this, fotoCapturada));
				startActivityForResult(intent, CAPTURE_IMAGE_REQUEST_CODE);
				break;
			case R.id.mensagem_menu_ui_grupo:
				Intent iGrupos = new Intent(this, SelecionaContatoUI.class);
				// The current contact is sent to the selection screen; its "LISTA_CONTATO" result
				// replaces contatos.
				iGrupos.putExtra("CONTATO", contato);
				startActivityForResult(iGrupos, SELECIONA_CONTATO_REQUEST_CODE);
			default:
				break;
		}

		PromoterLog.log(this, getClass().getName(), "onOptionsItemSelected finalizado", false);

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		PromoterLog.log(this, getClass().getName(), "onActivityResult iniciado", false);

		super.onActivityResult(requestCode, resultCode, data);
		// The database is reopened here because onStop may have closed it while the launched
		// activity was in front.
		mensagemUIHelper.openDB(this);

		if (ANEXAR_ARQUIVO_REQUEST_CODE == requestCode) {
			if (RESULT_OK == resultCode) {
				// The chosen file path from the "ARQUIVO" extra is stored with anexo set to true,
				// once per recipient.
				Bundle extras = data.getExtras();
				String arquivo = extras.getString("ARQUIVO");
				for (Persistente<? extends Number> c : contatos) {
					salvarMensagem(c, arquivo, true);
				}
				carregaMensagens(contato);
			}
		} else if (CAPTURE_IMAGE_REQUEST_CODE == requestCode) {
			if (RESULT_OK == resultCode) {
				try {
					// The photo is reduced, with a watermark when the "MARCA_DAGUA_FOTO"
					// preference is true; only when that returns true is its path saved as an
					// attachment, otherwise an error dialog is shown.
					if (FotoUtils.reduzirFoto(fotoCapturada, (boolean) Utils.getPreferencia(Boolean.class, this, "MARCA_DAGUA_FOTO"), dataFoto, null, null, false)) {
						for (Persistente<? extends Number> c : contatos) {
							salvarMensagem(c, fotoCapturada.getPath(), true);
						}
						carregaMensagens(contato);
					} else {
						AlertDialog ad = UIUtils.createAlertDialog(this, TipoAlerta.ERRO,
								getString(R.string.erro_salvar_foto), null, null, null);
						ad.show();
					}
				} catch (Exception ex) {
					Main.handleException(new PromoterException(getString(R.string.erro_capturar_foto), ex));
					Toast.makeText(this, getString(R.string.erro_capturar_foto) + ": " + ex.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		} else if (SELECIONA_CONTATO_REQUEST_CODE == requestCode) {
			if (RESULT_OK == resultCode) {
				Bundle extras = data.getExtras();
				// Only the recipients change; contato and the listed conversation stay the same.
				contatos = (List<Persistente<? extends Number>>) extras.get("LISTA_CONTATO");
			}
		} else if (RECONHECIMENTO_FALA == requestCode) {
			if (RESULT_OK == resultCode) {
				// The recognizer may return several candidate phrases; the user picks one in
				// exibirTextosFala.
				ArrayList<String> frases = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				exibirTextosFala(frases);
			}
		}

		PromoterLog.log(this, getClass().getName(), "onActivityResult finalizado", false);
	}

	/**
	 * Launches free-form speech recognition with a prompt; the result arrives in onActivityResult
	 * under RECONHECIMENTO_FALA.
	 */
	private void iniciarReconhecimentoFala() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.msg_fale_para_converter_texto));
		intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 5000000);
		startActivityForResult(intent, RECONHECIMENTO_FALA);
	}

	/**
	 * Lists the recognized phrases in a single-choice dialog; tapping one copies it into the
	 * message field and closes the dialog, without sending anything.
	 */
	public void exibirTextosFala(ArrayList<String> frases) {
		final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.ruptura_produto_alerta, frases);
		DialogInterface.OnClickListener alertDialogOnClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				String item = adapter.getItem(id);
				edtMensagem.setText(item);
				dialogTextoFala.dismiss();
			}
		};
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle(getString(R.string.str_selecione_texto));
		// The first phrase is pre-selected, but only a tap fills the field.
		alertBuilder.setSingleChoiceItems(adapter, 0, alertDialogOnClickListener);
		alertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		dialogTextoFala = alertBuilder.create();
		dialogTextoFala.show();
	}

	/**
	 * Builds an outgoing, unsynchronized message with status NAO_LIDA and the current time, linked
	 * to the contact as promotor or usuario; any other contact type is saved without a link.
	 */
	private void salvarMensagem(Persistente<? extends Number> contato, String textoMsg, boolean anexo) {
		Mensagem mensagem = new Mensagem();
		mensagem.setData(new Date());
		mensagem.setSincronizado(false);
		mensagem.setStatus(Mensagem.StatusMensagem.NAO_LIDA);
		mensagem.setTipo(Mensagem.TipoMensagem.SAIDA);
		mensagem.setAnexo(anexo);
		mensagem.setMensagem(textoMsg);
		if (contato instanceof Promotor) {
			mensagem.setPromotor((Promotor) contato);
		} else if (contato instanceof Usuario) {
			mensagem.setUsuario((Usuario) contato);
		}
		mensagemUIHelper.salvar(mensagem);
	}

	/**
	 * Marks the contact's messages as read before fetching them, so the fetched list already
	 * reflects that. If the helper is null nothing happens, a null list keeps the previous
	 * adapter, and a DAOException is reported and shown in an error dialog.
	 */
	public void carregaMensagens(Persistente<? extends Number> contato) {
		List<Mensagem> mensagens = new ArrayList<>();
		try {
			if (null != mensagemUIHelper) {
				 mensagemUIHelper.marcarMensagemComoLida(contato);
				 mensagens = mensagemUIHelper.getListaMensagem(contato);
				 if (null != mensagens) {
				 	ListaMensagemAdapter mensagemAdapter = new ListaMensagemAdapter(mensagens, this);
				 	listaMensagem.setAdapter(mensagemAdapter);
				 }
			 }
		} catch (DAOException e) {
			Main.handleException(e);
			AlertDialog ad = UIUtils.createAlertDialog(this, TipoAlerta.ERRO,
					getString(R.string.erro_listar, getString(R.string.mensagens)) + ": " + e.getMessage(), null, null, null);
			ad.show();
		}
	}
}
