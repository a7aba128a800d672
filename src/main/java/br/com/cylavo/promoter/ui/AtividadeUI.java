/*
 * Lists the activities of one route routine and, on a tap, starts the work each activity type
 * needs: a camera capture for the photo types, the price, validity, checklist or question screens,
 * or a check-in/check-out record. Route or survey status, stock and sent state gate each action,
 * and a warning is shown instead when one fails. A photo flows from executarAtividade, which may
 * first ask how many boxes were opened, to chamarCamera, which fixes the file, date and photo type
 * in fields. onActivityResult then opens the tag dialog, and salvarFoto shrinks, watermarks and
 * stores the file before the list is reloaded. The helper's database is reopened in onRestart and
 * onActivityResult and closed in onStop, and the list is rebuilt on every onResume.
 */
package br.com.cylavo.promoter.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.Promoter;
import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.adapter.ListaAtividadeAdapter;
import br.com.cylavo.promoter.enuns.StatusEnvio;
import br.com.cylavo.promoter.enuns.StatusPesquisa;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.helper.AtividadeUIHelper;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Categoria;
import br.com.cylavo.promoter.model.CheckinCheckout;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Foto.TipoFoto;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.model.Roteiro.StatusRoteiro;
import br.com.cylavo.promoter.model.RoteiroRotina;
import br.com.cylavo.promoter.model.SenhaFoto;
import br.com.cylavo.promoter.model.TagFoto;
import br.com.cylavo.promoter.utils.DialogTagFotoUtils;
import br.com.cylavo.promoter.utils.FotoUtils;
import br.com.cylavo.promoter.utils.GeraTextoMarcaDagua;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoter.utils.VerificaSenhaFoto;
import br.com.cylavo.promoterandroid.R;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class AtividadeUI extends AppCompatActivity {

	private static final String TAG = 			"br.com.cylavo.promoter.ui.AtividadeUI";

	/**
	 * Matched in onActivityResult to recognise the camera's result; it is the only request code
	 * this screen starts.
	 */
	private static final int	CAPTURE_IMAGE_REQUEST_CODE = 0;
	/**
	 * Set by chamarCamera before the camera starts and read by salvarFoto once the result returns,
	 * so it is also written to the saved state.
	 */
	private File 			fotoCapturada = 				null;
	/**
	 * The last list loaded by carregaAtividades; it stays null until the first onResume, and it is
	 * left unchanged when a load fails.
	 */
	private List<Atividade> atividades = 					null;
	private ListView 		listaAtividade;
	private TextView 		tvRotina;
	/**
	 * The activity every dialog, the camera flow and the context menu act on. A tap sets it from a
	 * fresh database read, while a long press sets it to the list item as it stands.
	 */
	private Atividade 		atividade;
	private RoteiroRotina 	roteiroRotina;
	private AtividadeUIHelper atividadeUIHelper;
	/**
	 * Taken just before the camera starts; the same value builds the file path and is passed to
	 * the reduce and save steps, so all three refer to one capture time.
	 */
	private Date 			dataFoto = 						null;
	/**
	 * Chosen in the tap handler or the before/after dialog, then carried to the tag dialog after
	 * the capture.
	 */
	private TipoFoto        tipoFotoCapturada;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PromoterLog.log(this, getClass().getName(), "onCreate iniciado", false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atividade_ui);
		
		atividadeUIHelper = new AtividadeUIHelper(this);
		
		// The camera activity can push this one out of memory, so the selected activity and the
		// photo file path, date and type are restored from the saved state; a fresh start reads
		// only the routine from the intent.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("ROTEIRO_ROTINA"))
				roteiroRotina = (RoteiroRotina) savedInstanceState.getSerializable("ROTEIRO_ROTINA");
			if (savedInstanceState.containsKey("ATIVIDADE"))
				atividade = (Atividade) savedInstanceState.getSerializable("ATIVIDADE");
			if (savedInstanceState.containsKey("FOTO_CAPTURADA"))
				fotoCapturada = (File) savedInstanceState.getSerializable("FOTO_CAPTURADA");
			if (savedInstanceState.containsKey("DATA_FOTO"))
				dataFoto = (Date) savedInstanceState.getSerializable("DATA_FOTO");
			if (savedInstanceState.containsKey("TIPO_FOTO_CAPTURADA"))
				tipoFotoCapturada = (TipoFoto) savedInstanceState.getSerializable("TIPO_FOTO_CAPTURADA");
		} else
			roteiroRotina = (RoteiroRotina) getIntent().getSerializableExtra("ROTEIRO_ROTINA");
		
		tvRotina = (TextView) findViewById(R.id.atividade_ui_tv_rotina);
		// roteiroRotina must be non-null here; it comes from the ROTEIRO_ROTINA extra on a fresh
		// start and from the saved state otherwise.
		tvRotina.setText(getString(R.string.rotina) + ": " + roteiroRotina.getRotina().getDescricaoSemAtividadeExtra());
		
		listaAtividade = (ListView) findViewById(R.id.atividade_ui_lv_atividades);
		listaAtividade.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listaAtividade.setOnItemClickListener(new OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				try {
					
					atividade = (Atividade) parent.getItemAtPosition(position);
					// Reloading by id makes the checks below see the stored stock, sent and
					// executed state rather than the adapter's copy of the item.
					atividade = atividadeUIHelper.pesquisar(atividade.getId());
					
					// A routine hangs on either a route or a survey. Work is refused when the
					// route is in any status other than open or in execution (sent or not), or
					// when the survey is finalized.
					if (atividade.getRoteiroRotina().getRoteiro() != null) {

						Roteiro roteiro = atividade.getRoteiroRotina().getRoteiro();

						if (!roteiro.getStatus().equals(StatusRoteiro.ABERTO)
								&& !roteiro.getStatus().equals(StatusRoteiro.EXECUCAO)
								&& !roteiro.getStatus().equals(StatusRoteiro.EXECUCAO_ENVIADO)) {

							UIUtils.createAlertDialog(
									AtividadeUI.this,
									TipoAlerta.AVISO,
									getString(R.string.aviso_roteiro_finalizado),
									null,
									null,
									null).show();

							return;

						}

					} else if (atividade.getRoteiroRotina().getPesquisa() != null) {

						if (atividade.getRoteiroRotina().getPesquisa().getStatus().equals(StatusPesquisa.FINALIZADA)) {

							UIUtils.createAlertDialog(
									AtividadeUI.this,
									TipoAlerta.AVISO,
									getString(R.string.aviso_pesquisa_finalizada),
									null,
									null,
									null).show();

							return;

						}

					}
					
					// A before photo is required only when the preference is on and, for an
					// activity with a family, that family also asks for one. An activity with no
					// family follows the preference alone.
					boolean exigeFotoAntes = Utils.getPreferencia(Boolean.class, AtividadeUI.this, "FOTO_ANTES");
					
					if (atividade.getFamilia() != null) {
						exigeFotoAntes = exigeFotoAntes && atividade.getFamilia().isFotoAntes();
					}
					
					boolean permitirVariasFotosAntes = Utils.getPreferencia(Boolean.class, AtividadeUI.this, "VARIAS_FOTOS_ANTES");
					
					// Worked trace for types 1, 2, 3 and 8 with stock and a before photo required:
					// with no ANTES photo stored, the camera opens for ANTES. On the next tap an
					// ANTES photo exists, so with VARIAS_FOTOS_ANTES off it goes straight to
					// DEPOIS, and with it on the user picks either type.
					switch (atividade.getTipoAtividade().getId()) {
	
						case 1 :
						case 2 :
						case 3 :
						case 8 :
	
							// An activity without stock only gets a warning, and no photo is
							// taken.
							if (atividade.getEstoque()) {
								
								if (exigeFotoAntes) {
									
									if (atividadeUIHelper.existeFoto(atividade, null, TipoFoto.ANTES)) {
										
										if (permitirVariasFotosAntes) {

											AlertDialog.Builder builder = new AlertDialog.Builder(AtividadeUI.this);
											final CharSequence[] items = {getString(R.string.str_antes), getString(R.string.str_depois)};
					
											builder.setTitle(getString(R.string.str_tipo_foto))
											.setItems(items, new DialogInterface.OnClickListener() {
												
												public void onClick(DialogInterface dialog, int which) {
				
													// The picked entry is matched by its text against
													// the same string resources that built the items, so
													// both must stay in step.
													String selected = (String) items[which];
													
													if (selected.equals(getString(R.string.str_antes)))
														executarAtividade(TipoFoto.ANTES);
													else
													if (selected.equals(getString(R.string.str_depois)))
														executarAtividade(TipoFoto.DEPOIS);
													
												}
												
											});
				
											builder.create().show();
										
										} else
											executarAtividade(TipoFoto.DEPOIS);
										
									} else
										executarAtividade(TipoFoto.ANTES);
									
								} else
									executarAtividade(TipoFoto.DEPOIS);
								
							} else
								UIUtils.createAlertDialog(
										AtividadeUI.this,
										TipoAlerta.AVISO,
										getString(R.string.aviso_atividade_com_ruptura),
										null,
										null,
										null).show();
							
							break;
	
						case 4 : // PRECO
						case 12 :
							
							if (atividade.getEstoque()) {
								
								// A sent price activity is blocked only when the routine has no
								// survey; under a survey it can be reopened.
								if (atividade.getStatusEnvio().equals(StatusEnvio.ENVIADO) && atividade.getRoteiroRotina().getPesquisa() == null) {
									
									UIUtils.createAlertDialog(
											AtividadeUI.this,
											TipoAlerta.AVISO,
											getString(R.string.aviso_atividade_sincronizada),
											null,
											null,
											null).show();
									
								} else {
								
									Intent intent = new Intent(AtividadeUI.this, PesquisaPrecoUI.class);
									intent.putExtra("ATIVIDADE", atividade);
									
									// The "executado" extra is added only when true, so the target
									// screen sees the key as absent for activities not yet
									// executed.
									if (atividade.getExecutado())
										intent.putExtra("executado", true);
									
									startActivity(intent);

								}
								
							} else
								UIUtils.createAlertDialog(
										AtividadeUI.this,
										TipoAlerta.AVISO,
										getString(R.string.aviso_atividade_com_ruptura),
										null,
										null,
										null).show();

							break;
	
						case 5 : // VALIDADE
						case 13 :
							
							if (!atividade.getStatusEnvio().equals(StatusEnvio.ENVIADO)) {
								
								Intent intent = new Intent(AtividadeUI.this, PesquisaValidadeUI.class);
								// Only the id is passed here, whereas the price screen receives
								// the whole serialized activity.
								intent.putExtra("ATIVIDADE", atividade.getId());
								
								if (atividade.getExecutado())
									intent.putExtra("executado", true);

								startActivity(intent);

							} else 
								UIUtils.createAlertDialog(
										AtividadeUI.this,
										TipoAlerta.AVISO,
										getString(R.string.aviso_atividade_sincronizada),
										null,
										null,
										null).show();

							break;
	
						case 6 : // CONCORRENCIA
							
							if (!atividade.getStatusEnvio().equals(StatusEnvio.ENVIADO))
								executarAtividade(TipoFoto.CONCORRENCIA);
							else
								UIUtils.createAlertDialog(
										AtividadeUI.this,
										TipoAlerta.AVISO,
										getString(R.string.aviso_atividade_sincronizada),
										null,
										null,
										null).show();

							break;
	
						case 7 : // SAIDA LOJA
							
							if (!atividade.getStatusEnvio().equals(StatusEnvio.ENVIADO))
								executarAtividade(TipoFoto.SAIDA_LOJA);
							else
								UIUtils.createAlertDialog(
										AtividadeUI.this,
										TipoAlerta.AVISO,
										getString(R.string.aviso_atividade_sincronizada),
										null,
										null,
										null).show();

							break;
	
						case 9 : // CHECKIN\CHECKOUT
							
							// Three taps drive this type. The first finds no record, so it saves
							// one with a start time and marks the activity in execution. The
							// second, while the activity is not executed, asks for the count and
							// closes the record with an end time, marking the activity executed.
							// Any later tap only warns.
							CheckinCheckout checkin = atividadeUIHelper.pesquisarCheckinCheckout(atividade);

							if (checkin != null) {

								if (!atividade.getExecutado()) {

									// pedir a informação de número de pessoas
									// diagnosticadas
									EditText input = new EditText(AtividadeUI.this);
									input.setInputType(InputType.TYPE_CLASS_NUMBER);
									
									final CheckinCheckout checkinFinal = checkin;

									UIUtils.inputDialog(
											AtividadeUI.this,
											TipoAlerta.PERGUNTA,
											getString(R.string.msg_informe_pessoas_diagnosticadas),
											input,
											new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog, int which) {

											// With the negative button or an empty field nothing
											// is saved, so the record stays open and the next tap
											// asks again.
											if (which == DialogInterface.BUTTON_POSITIVE && !input.getText().toString().equals("")) {

												checkinFinal.setNumeroPessoasDiagnosticadas(Integer.parseInt(input.getText().toString()));
												checkinFinal.setDataHoraFinal(new Date());
												atividade.setExecutado(true);
												atividade.setDataHoraExecucao(new Date());

												atividadeUIHelper.salvarCheckinCheckout(atividade, checkinFinal);

											}

										}

									}).show();

								} else {
									UIUtils.createAlertDialog(
											AtividadeUI.this,
											TipoAlerta.AVISO,
											getString(R.string.str_atividade_concluida),
											null,
											null,
											null).show();
									
									return;
								}

							} else {
								
								checkin = new CheckinCheckout();
								checkin.setDataHoraInicio(new Date());
								checkin.setSincronizado(false);
	
								// The in-execution flag is what the context menu checks when it
								// refuses to record a stock-out for a started activity.
								atividade.setExecucao(true);
								atividadeUIHelper.salvarCheckinCheckout(atividade, checkin);

							}

							break;
						
						case 11 : // Checklist

							Intent intent = new Intent(AtividadeUI.this, ChecklistAtividadeUI.class);
							intent.putExtra("ATIVIDADE", atividade.getId());
							startActivity(intent);
							
							break;
							
						case 14 : // Responder pergunta
							
							Intent intent2 = new Intent(AtividadeUI.this, ResponderPerguntaUI.class);
							intent2.putExtra("ATIVIDADE", atividade);
							startActivity(intent2);
							
							break;
							
							// Type ids without a case do nothing on a tap.
							default :
							
							break;
	
					}
					
				} catch (Exception e) {
					
					// Any exception from the reload, the checks or the dispatch ends here and is
					// shown under the camera error text, whatever its cause.
					Main.handleException(e);
					
					Dialog dialog = UIUtils.createAlertDialog(
							AtividadeUI.this, 
							TipoAlerta.ERRO, 
							getString(R.string.erro_iniciar_camera) + ": " + e.getMessage(), 
							null, 
							null, 
							null);
					
					dialog.show();
					
				}
				
			}
			
		});
		
		listaAtividade.setOnItemLongClickListener(new OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Only the selection is recorded, without a database reload. Returning false
				// leaves the event unconsumed, so the context menu registered below still opens.
				atividade = (Atividade) parent.getItemAtPosition(position);

				return false;
				
			}
			
		});
		
		registerForContextMenu(listaAtividade);
		
		PromoterLog.log(this, getClass().getName(), "onCreate finalizado", false);

	}

	/**
	 * Asks for the opened box count only before a DEPOIS photo, with the QTD_CAIXA_ABERTA
	 * preference on, while the activity still holds -1. Once a count is stored, later DEPOIS
	 * photos go straight to the camera; other photo types never ask.
	 */
	public void executarAtividade(final TipoFoto tipoFoto) {
		
		// verificar se deve perguntar sobre a quantidade de caixas abertas
		if (Utils.getPreferencia(Boolean.class, this, "QTD_CAIXA_ABERTA") 
				&& tipoFoto.equals(TipoFoto.DEPOIS)
				&& atividade.getCaixasAbertas() == -1) {

			final EditText input = new EditText(this);
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			input.requestFocus();
			
			// pedir a informação da quantidade de caixas abertas
			UIUtils.inputDialogObrigatorio(
					this, 
					TipoAlerta.PERGUNTA,
					getString(R.string.msg_informe_quantidade_caixas_abertas),
					input, 
					new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					
					if (which == DialogInterface.BUTTON_POSITIVE) {
						
						// A blank entry is stored as zero boxes. Either way the camera opens only
						// after the positive button, so cancelling leaves the count at -1 and the
						// question returns next time.
						if (!input.getText().toString().equals("")) {
							
							Integer quantidade = Integer.parseInt(input.getText().toString());
							atividade.setCaixasAbertas(quantidade);
							chamarCamera(tipoFoto);
							
						} else {
							
							atividade.setCaixasAbertas(0);
							chamarCamera(tipoFoto);
							
						}
						
					}

				}
				}).show();

			// Forces the soft keyboard open so the number can be typed without first tapping the
			// field.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
					InputMethodManager.HIDE_IMPLICIT_ONLY);
			
		} else
			chamarCamera(tipoFoto);

	}
	
	/**
	 * The date is taken before the path is built because the path depends on it. All three fields
	 * are set before startActivityForResult so that onSaveInstanceState can keep them while the
	 * camera is in front.
	 */
	public void chamarCamera(TipoFoto tipoFoto) {
		
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		
		dataFoto = new Date();

		// 		Instancia o arquivo que armazenará a foto capturada
		fotoCapturada = new File(FotoUtils.getCaminho(atividade, tipoFoto, dataFoto));
		
		tipoFotoCapturada = tipoFoto;
		
		// 		Informa onde o arquivo será armazenado
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Utils.getUriFromFile(this, fotoCapturada));

		//Chama camera do celular, para tirar foto
		startActivityForResult(intent, CAPTURE_IMAGE_REQUEST_CODE);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		PromoterLog.log(this, getClass().getName(), "onActivityResult iniciado", false);
		super.onActivityResult(requestCode, resultCode, data);
		
		// onStop closes the helper's database while the camera is in front, and the tag dialog
		// needs it open, so it is reopened here on every result.
		atividadeUIHelper.openDB(this);
		
		if (requestCode == CAPTURE_IMAGE_REQUEST_CODE) {			
			
			// 		Verifica se a foto foi capturada e gravada
			if (resultCode == RESULT_OK) {
				
				try {
					
					// On success only the tag dialog is shown here; the photo is stored later from
					// that dialog's callbacks.
					chamarModalTagFoto();

				} catch (Exception e) {
					
					Main.handleException(new PromoterException(getString(R.string.erro_capturar_foto), e));
					
					Toast.makeText(this, getString(R.string.erro_capturar_foto) + ": " + e.getMessage(), Toast.LENGTH_SHORT).show();
					
				}
				
			} else 
			if (resultCode == RESULT_CANCELED) {

				Toast.makeText(this, getString(R.string.msg_foto_nao_capturada_cancelada), Toast.LENGTH_SHORT).show();
				
			} else {
				
				// Any code other than OK or cancelled is shown with its number.
				Toast.makeText(this, getString(R.string.msg_foto_nao_capturada) + " " + resultCode, Toast.LENGTH_SHORT).show();
				
			}
			
		}
		
		PromoterLog.log(this, getClass().getName(), "onActivityResult finalizado", false);

    }

	/**
	 * Both dialog buttons save the photo: the first with whatever tag the dialog holds as
	 * selected, the second with no tag, after which it also closes the dialog itself.
	 */
	public void chamarModalTagFoto() {

		/* TAGFOTO */
		
		final DialogTagFotoUtils modalTagFoto = new DialogTagFotoUtils(
				atividadeUIHelper.getDb(), 
				this,
				tipoFotoCapturada, 
				atividade,
				getClienteRotina());
		
		modalTagFoto.criarDialogTagFoto(new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				
				TagFoto tagfotoSelecionada = modalTagFoto.getTagfotoSelecionada();
				salvarFoto(tagfotoSelecionada);
				
			}
		}, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				
				salvarFoto(null);
				modalTagFoto.fecharModal();
				
			}
		});
		
		/* TAGFOTO */
	}

	/**
	 * The route's client, or the survey's when the routine belongs to a survey with no route.
	 */
	private Cliente getClienteRotina() {
		// The routine must have a route or a survey; the survey branch is taken whenever the route
		// is null.
		return roteiroRotina.getRoteiro() != null ? roteiroRotina.getRoteiro().getCliente() : roteiroRotina.getPesquisa().getCliente();
	}

	/**
	 * The steps run in order: build the watermark text if enabled, look up the photo password,
	 * shrink and mark the file in place, then store it with its tag. A failure in the shrink or
	 * the store shows the same save error, while exceptions end in the toast below.
	 */
	private void salvarFoto(TagFoto tagfotoSelecionada) {

		try {
			
			boolean marcaDagua = Utils.getPreferencia(Boolean.class, this, "MARCA_DAGUA_FOTO");
			boolean reconhecimentoImagem = Utils.getPreferencia(Boolean.class, this, "RECONHECIMENTO_IMAGEM");
			
			String textoMarcaDagua = null;

			if (marcaDagua) {
				// The category stays null when the activity has no product, and the watermark text
				// is built without it.
				Categoria categoria = null;

				if (atividade.getProduto() != null)
					categoria = atividade.getProduto().getCategoria();

				GeraTextoMarcaDagua geraTextoMarcaAgua = new GeraTextoMarcaDagua(this);
				textoMarcaDagua = geraTextoMarcaAgua.gerar(getClienteRotina(), atividade.getFamilia(), categoria);

			}

			VerificaSenhaFoto verificaSenhaFoto = new VerificaSenhaFoto(atividadeUIHelper.getDb(), atividade);
			// The password-or-image-path value it returns is handed to reduzirFoto along with the
			// watermark and image recognition settings, and the whole record goes to the store
			// step.
			SenhaFoto senhaFoto = verificaSenhaFoto.verificar(true);

			if (FotoUtils.reduzirFoto(fotoCapturada, marcaDagua, dataFoto, textoMarcaDagua, senhaFoto.getSenhaOuPathImagem(), reconhecimentoImagem)){

				if (atividadeUIHelper.salvarFoto(fotoCapturada, atividade, dataFoto, tagfotoSelecionada, senhaFoto, null, reconhecimentoImagem, 0)) {

					// The updated activity replaces its list entry, and then the list is reloaded
					// from the database so the row shows the new photo state.
					int pos = atividades.indexOf(atividade);
					atividades.set(pos, atividade);
					carregaAtividades(roteiroRotina);

					Toast.makeText(AtividadeUI.this, getString(R.string.msg_foto_salva), Toast.LENGTH_SHORT).show();

				} else
					UIUtils.createAlertDialog(
							AtividadeUI.this, 
							TipoAlerta.ERRO, 
							getString(R.string.erro_salvar_foto), 
							null,
							null,
							null).show();

			} else
				UIUtils.createAlertDialog(
						AtividadeUI.this, 
						TipoAlerta.ERRO, 
						getString(R.string.erro_salvar_foto), 
						null, 
						null,
						null).show();

		} catch (Exception e) {
			
			Main.handleException(new PromoterException(getString(R.string.erro_capturar_foto), e));

			Toast.makeText(AtividadeUI.this, getString(R.string.erro_capturar_foto) + ": " + e.getMessage(), Toast.LENGTH_SHORT).show();
			
		}
		
	}
	
	@Override
	protected void onResume() {
		PromoterLog.log(this, getClass().getName(), "onResume iniciado", false);

		super.onResume();

		Utils.validarDataHoraAutomatica(this);

		// Reloading on every resume lets the rows reflect work done in the camera, price,
		// validity, checklist or question screens.
		carregaAtividades(roteiroRotina);
		
		PromoterLog.log(this, getClass().getName(), "onResume finalizado", false);
	}
	
	@Override
	protected void onRestart() {
		PromoterLog.log(this, getClass().getName(), "onRestart iniciado", false);

		super.onRestart();
		
		// Reopens the database that onStop closed, before any handler touches the helper again.
		atividadeUIHelper.openDB(this);
		
		PromoterLog.log(this, getClass().getName(), "onRestart finalizado", false);

	}
	
	@Override
	protected void onStop() {
		PromoterLog.log(this, getClass().getName(), "onStop iniciado", false);

		super.onStop();
		
		// Pairs with the reopening in onRestart and onActivityResult.
		atividadeUIHelper.close();
		
		PromoterLog.log(this, getClass().getName(), "onStop finalizado", false);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		PromoterLog.log(this, getClass().getName(), "onSaveInstanceState iniciado", false);
		super.onSaveInstanceState(outState);
		
		// Only non-null fields are written; onCreate tests each key with containsKey, so any
		// missing key leaves its field null.
		if (roteiroRotina != null)
			outState.putSerializable("ROTEIRO_ROTINA", roteiroRotina);
		
		if (atividade != null)
			outState.putSerializable("ATIVIDADE", atividade);

		if (fotoCapturada != null)
			outState.putSerializable("FOTO_CAPTURADA", fotoCapturada);

		if (dataFoto != null)
			outState.putSerializable("DATA_FOTO", dataFoto);

		if (tipoFotoCapturada != null)
			outState.putSerializable("TIPO_FOTO_CAPTURADA", tipoFotoCapturada);
		
		PromoterLog.log(this, getClass().getName(), "onSaveInstanceState finalizado", false);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		PromoterLog.log(this, getClass().getName(), "onCreateContextMenu iniciado", false);
		
		menu.setHeaderTitle(getString(R.string.str_opcoes_atividade));
		
		// A stock-out can be recorded only for an activity that is not in execution, not executed
		// and still in stock, and whose type id is not 6, 7, 9 or 10.
		menu.add(R.string.informar_ruptura).setOnMenuItemClickListener(new OnMenuItemClickListener() {
			
			public boolean onMenuItemClick(MenuItem item) {
				
				if (!atividade.getExecucao() 
						&& !atividade.getExecutado()
						&& atividade.getEstoque()) {
					
					if (atividade.getTipoAtividade().getId() != 6
							&& atividade.getTipoAtividade().getId() != 7
							&& atividade.getTipoAtividade().getId() != 9
							&& atividade.getTipoAtividade().getId() != 10) {
						
						Intent intent = new Intent(AtividadeUI.this, RupturaUI.class);
						intent.putExtra("ATIVIDADE", atividade);
						startActivity(intent);
						
					} else
						UIUtils.createAlertDialog(
								AtividadeUI.this, 
								TipoAlerta.AVISO, 
								getString(R.string.erro_ruptura_tipo_atividade) + atividade.getTipoAtividade().getDescricao(), 
								null, 
								null,
								null).show();
					
				} else
					UIUtils.createAlertDialog(
							AtividadeUI.this, 
							TipoAlerta.AVISO, 
							getString(R.string.erro_ruptura_atividade_iniciada), 
							null, 
							null,
							null).show();
				
				// Returning false leaves the click unconsumed, so normal menu handling still runs
				// after this listener.
				return false;
				
			}
		});
		
		PromoterLog.log(this, getClass().getName(), "onCreateContextMenu finalizado", false);
		
	}
	
	/**
	 * Sorting uses the natural order of Atividade. A new adapter is built on each call, so any
	 * earlier adapter is replaced. On a DAOException the error is shown and the list view keeps
	 * its previous adapter.
	 */
	public void carregaAtividades(RoteiroRotina roteiroRotina) {

		try {
			
			atividades = atividadeUIHelper.getListaAtividades(roteiroRotina);
			
			Collections.sort(atividades);
			
			if (Promoter.UND.equals("ipr") 
					|| Promoter.UND.equals("unidade-exemplo")
					|| Promoter.UND.equals("pro")
					|| Promoter.UND.equals("Promoter") 
				|| Promoter.UND.equals("tradepro-web")) {
				
				Collections.sort(atividades);
				
			}

		} catch (DAOException e) {
			
			Main.handleException(e);
			
			UIUtils.createAlertDialog(
					AtividadeUI.this, 
					TipoAlerta.ERRO,
					getString(R.string.erro_listar_rotinas) + ": " + e.getMessage(), 
					null,
					null,
					null).show();
			
			return;
			
		}
		
		ListaAtividadeAdapter listaAdapter = new ListaAtividadeAdapter(atividades, AtividadeUI.this, false);
		listaAtividade.setAdapter(listaAdapter);
		
		// Scrolls back to the selected activity, found in the fresh list by indexOf, after each
		// reload.
		if (atividade != null)
			listaAtividade.setSelection(atividades.indexOf(atividade));
		
	}

	public Atividade getAtividade() {
		return atividade;
	}

	public void setAtividade(Atividade atividade) {
		this.atividade = atividade;
	}

}
