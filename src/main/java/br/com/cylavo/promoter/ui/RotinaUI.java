/*
 * Shows the routines of one route visit (Roteiro) or one survey (Pesquisa), loaded through
 * RotinaUIHelper on every resume, and opens each routine in AtividadeVersao2UI when tapped.
 * Closing a route goes through concluirRoteiro, which checks a fixed series of conditions
 * (validation, expiry alerts, bus ticket, exit checklist, rupture, closing coordinate, exit
 * photo). Most of these start a dialog or activity whose answer re-enters concluirRoteiro through
 * onActivityResult or a listener. The route ends in onClickConfirma, which saves it and finishes
 * with RESULT_OK. Flags such as retornoRuptura skip conditions already answered, and the helper's
 * database is reopened in onActivityResult and onRestart after onStop closes it.
 */
package br.com.cylavo.promoter.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.Promoter;
import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.adapter.ListaRotinaAdapter;
import br.com.cylavo.promoter.adapter.ResumoTrocaAdapter;
import br.com.cylavo.promoter.enuns.StatusPesquisa;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.enuns.TipoCoordenada;
import br.com.cylavo.promoter.enuns.TipoRuptura;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.helper.RotinaUIHelper;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Checklist;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Executavel;
import br.com.cylavo.promoter.model.Foto;
import br.com.cylavo.promoter.model.MotivoRuptura;
import br.com.cylavo.promoter.model.Pesquisa;
import br.com.cylavo.promoter.model.PesquisaValidade;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoter.model.ResumoTroca;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.model.RoteiroRotina;
import br.com.cylavo.promoter.model.Rotina;
import br.com.cylavo.promoter.model.TagFoto;
import br.com.cylavo.promoter.model.TipoNotificacao;
import br.com.cylavo.promoter.utils.CriaAtividadesRoteiro;
import br.com.cylavo.promoter.utils.DialogTagFotoUtils;
import br.com.cylavo.promoter.utils.FotoUtils;
import br.com.cylavo.promoter.utils.GeraTextoMarcaDagua;
import br.com.cylavo.promoter.utils.Pontuacao;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoter.utils.UtilsGPS;
import br.com.cylavo.promoterandroid.R;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Runs route or survey mode, chosen by whichever of roteiro and pesquisa is non-null. It calls
 * checkPermissions, requestPermissions and startLocationUpdates from the parent class and
 * overrides its setCoordenadaCapturada hook.
 */
public class RotinaUI extends CapturaCoordenadaAberturaFechamentoRoteiroActivity

{
	private static final String TAG = "br.com.cylavo.promoter.ui.RotinaUI";
	private ListView listaRotina;
	private ActionBar actionBar;
	private TextView tvCliente;
	/**
	 * At most one of roteiro and pesquisa is set in onCreate, and the null checks across the class
	 * use this to pick route or survey behaviour.
	 */
	private Roteiro roteiro = null;
	private Pesquisa pesquisa = null;
	/**
	 * Replaced by carregaRotinas on every resume, so entries added in memory by
	 * adicionarRotinaPadrao last only until the next reload; it is null if the helper returns
	 * null.
	 */
	private List<RoteiroRotina> rotinas;
	private ProgressDialog dialog;
	private Button btConcluirRoteiro;
	/**
	 * Set when RupturaAtividadeUI returns, whatever its result, so concluirRoteiro does not open
	 * the rupture screen again and onResume stops offering to conclude.
	 */
	private boolean retornoRuptura = false;
	/**
	 * Set when the user declines the expiry survey. It makes later concluirRoteiro passes skip
	 * that question, and nothing in this class resets it.
	 */
	private boolean pesquisaValidadeCancelada = false;
	/**
	 * Set when the user says there is no bus ticket to report. It makes later concluirRoteiro
	 * passes skip the question for the rest of this instance.
	 */
	private boolean passagemDeOnibusCancelada = false;

	/**
	 * Request codes are matched one by one in onActivityResult and must stay distinct from each
	 * other.
	 */
	private static final int CHECKLIST_REQUEST_CODE = 1;
	private static final int RUPTURA_REQUEST_CODE = 2;
	private static final int CAPTURE_IMAGE_REQUEST_CODE = 3;
	private static final int ENTREGA_REQUEST_CODE = 4;
	private static final int CODIGO_BARRAS_REQUEST_CODE = 5;
	private static final int PASSAGEM_ONIBUS_REQUEST_CODE = 6;

	private RotinaUIHelper rotinaUIHelper;

	/**
	 * Set just before the camera is launched and kept across recreation through
	 * onSaveInstanceState. The camera writes into this file, and retornoModalTagFoto reads it
	 * back.
	 */
	private File fotoCapturada = null;
	/**
	 * Holds the launch time of the camera until retornoModalTagFoto uses it for the one-minute
	 * tolerance check and then replaces it with the save time.
	 */
	private Date dataFoto = null;

	/**
	 * Routine last long-pressed, read by the context menu's justification flow. concluirRoteiro
	 * also sets it to the routine handed to the rupture screen.
	 */
	private RoteiroRotina roteiroRotina;

	private MotivoRuptura motivoJustificativa;

	/**
	 * Tells the location receiver which kind of coordinate (opening or closing) to store with the
	 * route.
	 */
	private TipoCoordenada tipoCoordenadaRoteiroSelecionado;
	private Location mLastLocation;

	private AlertDialog alerta = null;

	private FusedLocationProviderClient mFusedLocationClient;

	private boolean fotoSaidaCapturada = false;
	/**
	 * True only when the screen was opened with the boolean FOTO_CAPTURADA extra while
	 * BLOQUEAR_ROTEIRO_SEM_COORDENADA was off. It makes onResume request the opening coordinate,
	 * and concluirRoteiro clears it before the closing capture.
	 */
	private boolean aberturaRoteiro = false;

	/**
	 * Set by abrirAlertaVencimentoSeNecessario when unverified expiry entries exist, and read by
	 * onCreateOptionsMenu to show or hide the alert item.
	 */
	private boolean temAlertaVencimento;

	/**
	 * Limits the automatic expiry alert to one per activity instance. It is not saved in the
	 * bundle, so a recreated activity shows the alert again.
	 */
	private boolean alertaVencimentoLancado = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		PromoterLog.log(RotinaUI.this, this.getClass().getName(), "onCreate iniciado", false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rotina_ui);

		mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

		this.actionBar = getSupportActionBar();
		this.actionBar.setDisplayHomeAsUpEnabled(true);
		// Saved state takes precedence over the intent. On recreation the extras are not read
		// again, and fotoCapturada and dataFoto come back so a camera result arriving afterwards
		// can still be processed.
		if (savedInstanceState != null)
		{
			if (savedInstanceState.containsKey("ROTEIRO"))
			{
				this.roteiro = (Roteiro) savedInstanceState.getSerializable("ROTEIRO");
			}
			if (savedInstanceState.containsKey("PESQUISA"))
			{
				this.pesquisa = (Pesquisa) savedInstanceState.getSerializable("PESQUISA");
			}
			if (savedInstanceState.containsKey("FOTO_CAPTURADA"))
			{
				this.fotoCapturada = (File) savedInstanceState.getSerializable("FOTO_CAPTURADA");
			}
			if (savedInstanceState.containsKey("DATA_FOTO"))
			{
				this.dataFoto = (Date) savedInstanceState.getSerializable("DATA_FOTO");
			}
		}
		else
		{
			Intent roteiroIntent = getIntent();
			// When both extras are present, ROTEIRO wins and PESQUISA is ignored.
			if (roteiroIntent.hasExtra("ROTEIRO"))
			{
				this.roteiro = (Roteiro) roteiroIntent.getSerializableExtra("ROTEIRO");
			}
			else if (roteiroIntent.hasExtra("PESQUISA"))
			{
				this.pesquisa = (Pesquisa) roteiroIntent.getSerializableExtra("PESQUISA");
			}
			// The intent's FOTO_CAPTURADA extra is a boolean here, unlike the File saved under the
			// same key in the bundle. It is read only when opening without a coordinate is not
			// blocked.
			boolean bloquearRoteiro = Utils.getPreferencia(Boolean.class, this, "BLOQUEAR_ROTEIRO_SEM_COORDENADA");
			if (!bloquearRoteiro)
			{
				this.aberturaRoteiro = roteiroIntent.getBooleanExtra("FOTO_CAPTURADA", false);
			}
		}

		// The helper must exist before the text, lists and dialogs below, since all of them query
		// it.
		rotinaUIHelper = new RotinaUIHelper(this, pesquisa);

		tvCliente = findViewById(R.id.rotina_ui_cliente);
		if (this.roteiro != null)
		{
			// Quantity 1 or 2 picks the wording variant for the agency setting; it is not a real
			// count of clients.
			tvCliente.setText(getResources().getQuantityString(R.plurals.descricao_cliente_parametros, Utils.isAgencia() ? 1 : 2, this.roteiro.getCliente().getRazaoSocial()));
		}
		else if (this.pesquisa != null)
		{
			tvCliente.setText(getResources().getQuantityString(R.plurals.descricao_cliente_parametros, Utils.isAgencia() ? 1 : 2, this.pesquisa.getCliente().getRazaoSocial()));
		}

		this.listaRotina = findViewById(R.id.rotina_ui_lv_rotinas);
		this.listaRotina.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listaRotina.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long idLong)
			{
				// With the sequence preference on, a routine opens only if the one directly above
				// it is executed. For example, tapping position 2 while position 1 is not executed
				// shows the error, and only the immediate predecessor is checked.
				boolean obrigatorioOrdemRotina = Utils.getPreferencia(Boolean.class, RotinaUI.this, "OBRIGATORIO_SEQUENCIA_ROTINA");
				if (obrigatorioOrdemRotina && position > 0)
				{
					RoteiroRotina rr = (RoteiroRotina) listaRotina.getItemAtPosition(position - 1);
					if (!rr.getExecutado())
					{
						UIUtils.createAlertDialog(RotinaUI.this, TipoAlerta.ERRO, getString(R.string.erro_finalizar_rotina_anterior), null, null, null).show();
						return;
					}
				}
				// An OK result comes back under ENTREGA_REQUEST_CODE, where route mode reloads the
				// list and tries to conclude.
				Intent novoIntent = new Intent(RotinaUI.this, AtividadeVersao2UI.class);
				novoIntent.putExtra("ROTEIRO_ROTINA", (RoteiroRotina) listaRotina.getItemAtPosition(position));
				startActivityForResult(novoIntent, ENTREGA_REQUEST_CODE);

			}
		});
		// Only records the item; returning false lets the context menu registered below open for
		// it, and that menu reads roteiroRotina.
		listaRotina.setOnItemLongClickListener((adapter, view, position, id) ->
		{
			roteiroRotina = (RoteiroRotina) listaRotina.getItemAtPosition(position);
			return false;
		});

		btConcluirRoteiro = findViewById(R.id.rotina_ui_bt_concluir_roteiro);
		if (this.roteiro != null)
		{
			// The button stays hidden unless the route is in EXECUCAO or EXECUCAO_ENVIADO, but the
			// listener is attached either way.
			if (!this.roteiro.getStatus().equals(Roteiro.StatusRoteiro.EXECUCAO) && !this.roteiro.getStatus().equals(Roteiro.StatusRoteiro.EXECUCAO_ENVIADO))
			{
				btConcluirRoteiro.setVisibility(View.GONE);
			}
			btConcluirRoteiro.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					concluirRoteiro();
				}
			});
		}
		else if (this.pesquisa != null)
		{
			if (!this.pesquisa.getStatus().equals(StatusPesquisa.EXECUCAO))
			{
				btConcluirRoteiro.setVisibility(View.GONE);
			}
			else
			{
				this.btConcluirRoteiro.setText(getString(R.string.str_concluir_pesquisa));
				this.btConcluirRoteiro.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// In survey mode roteiro is null, so validation runs on the routines
						// alone. The survey's model is returned to the caller only after
						// validation and saving both succeed.
						if (rotinaUIHelper.validar(rotinas, roteiro, true))
						{
							if (rotinaUIHelper.salvarPesquisa(pesquisa))
							{
								Intent result = new Intent();
								result.putExtra("MODELO_PESQUISA", pesquisa.getModeloPesquisa());
								setResult(Activity.RESULT_OK, result);
								finish();
							}
						}
					}
				});
			}
		}

		// Runs on every creation, including recreation after a configuration change, so the
		// summary dialog can appear again.
		exibirResumosDeTroca();

		registerForContextMenu(this.listaRotina);

		PromoterLog.log(RotinaUI.this, this.getClass().getName(), "onCreate finalizado", false);
	}

	/**
	 * The window runs from now to now plus DIAS_ALERTA_VENCIMENTO days; with 7, entries due in the
	 * next week count. If any are unverified, the flag is set and AlertaVencimentoUI opens with
	 * the routine described as str_padrao (the last match, since the loop does not stop), or else
	 * the first routine. An empty routine list sets the flag but opens nothing. Requires roteiro
	 * to be non-null.
	 */
	private void abrirAlertaVencimentoSeNecessario()
	{
		Calendar c1 = Calendar.getInstance(); // today
		Calendar c2 = Calendar.getInstance();
		c2.add(Calendar.DAY_OF_MONTH, Utils.getPreferencia(Integer.class, RotinaUI.this, "DIAS_ALERTA_VENCIMENTO"));
		List<PesquisaValidade> listaPesquisaValidade = rotinaUIHelper.getListaPesquisaValidadeNaoVerificada(c1.getTime(), c2.getTime(), roteiro.getCliente());
		if (!listaPesquisaValidade.isEmpty())
		{
			temAlertaVencimento = true;
			List<RoteiroRotina> rotinas = rotinaUIHelper.getListaRotina(this.roteiro);
			if (rotinas != null && rotinas.size() > 0)
			{
				RoteiroRotina padrao = null;
				for (RoteiroRotina roteiroRotina : rotinas)
				{
					if (roteiroRotina.getRotina().getDescricao().equals(getString(R.string.str_padrao)))
					{
						padrao = roteiroRotina;
					}
				}
				if (padrao == null)
				{
					padrao = rotinas.get(0);
				}
				Intent alertaVencimentoActivity = new Intent(RotinaUI.this, AlertaVencimentoUI.class);
				alertaVencimentoActivity.putExtra("CLIENTE", roteiro.getCliente());
				alertaVencimentoActivity.putExtra("ROTEIRO_ROTINA", padrao);
				startActivity(alertaVencimentoActivity);
			}
		}
	}

	private void exibirResumosDeTroca()
	{
		// In survey mode roteiro is null, so the client comes from the survey.
		Cliente cliente = roteiro != null ? roteiro.getCliente() : pesquisa.getCliente();
		List<ResumoTroca> listaResumoTroca = rotinaUIHelper.listarResumoTrocaMediaMaiorZero(cliente);
		if (listaResumoTroca != null && !listaResumoTroca.isEmpty())
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(RotinaUI.this);
			// The leading spaces are part of the dialog title text.
			builder.setTitle("          " + getString(R.string.str_resumos_troca));
			View view = getLayoutInflater().inflate(R.layout.list_view_resumo_troca, null);
			ListView lv = view.findViewById(R.id.lv_resumo_troca);
			ResumoTrocaAdapter adapter = new ResumoTrocaAdapter(listaResumoTroca, RotinaUI.this);
			lv.setAdapter(adapter);
			builder.setView(view);
			builder.setCancelable(false);
			// The OK button dismisses the dialog through the alerta field, which is assigned just
			// below, before the dialog can be shown and clicked.
			builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					alerta.dismiss();
				}
			});
			alerta = builder.create();
			alerta.show();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		PromoterLog.log(RotinaUI.this, this.getClass().getName(), "onActivityResult iniciado", false);
		super.onActivityResult(requestCode, resultCode, intent);
		// Reopened first because onStop closed the helper while the launched activity covered this
		// one, and every branch below may query it.
		rotinaUIHelper.openDB(this);
		if (requestCode == CHECKLIST_REQUEST_CODE)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				concluirRoteiro();
			}
		}
		else if (requestCode == RUPTURA_REQUEST_CODE)
		{
			// Any result, including a cancel, counts as the rupture step being done, and the
			// conclusion is retried.
			retornoRuptura = true;
			concluirRoteiro();
		}

		else if (requestCode == CAPTURE_IMAGE_REQUEST_CODE)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				// Both tag selection and tag cancel lead to retornoModalTagFoto, which saves the
				// photo.
				chamarModalTagFoto(Foto.TipoFoto.SAIDA_LOJA);
				this.fotoSaidaCapturada = true;
			}
			else if (resultCode == Activity.RESULT_CANCELED)
			{
				fotoSaidaCapturada = false;
				Toast.makeText(this, getString(R.string.msg_foto_nao_capturada_cancelada), Toast.LENGTH_SHORT).show();
			}
			else
			{
				fotoSaidaCapturada = false;
				Toast.makeText(this, getString(R.string.msg_foto_nao_capturada) + resultCode, Toast.LENGTH_SHORT).show();
			}
		}
		else if (requestCode == ENTREGA_REQUEST_CODE)
		{
			// Only route mode continues after a delivery screen; survey mode ignores this result.
			if (resultCode == Activity.RESULT_OK && this.roteiro != null)
			{
				carregaRotinas(this.roteiro);
				concluirRoteiro();
			}
		}
		else if (requestCode == CODIGO_BARRAS_REQUEST_CODE)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				String codigoBarra = intent.getStringExtra("CODIGO_BARRA");
				if (codigoBarra != null)
				{
					// Looks up the activity matching the scanned code. For a checklist-based
					// activity, the product id comes from the first checklist product with that
					// barcode; otherwise it comes from the activity's own product.
					Atividade atividade = rotinaUIHelper.getAtividade(roteiro, codigoBarra);
					if (atividade != null)
					{
						Intent novaIntent = new Intent(RotinaUI.this, AtividadeVersao2UI.class);
						if (atividade.getModeloChecklist() != null)
						{
							Produto prod = null;
							for (Produto produto : atividade.getModeloChecklist().getProdutos())
							{
								if (codigoBarra.equals(produto.getCodigoBarras()))
								{
									prod = produto;
									break;
								}
							}
							novaIntent.putExtra("PRODUTO", prod.getId());
						}
						else
						{
							novaIntent.putExtra("PRODUTO", atividade.getProduto().getId());
						}
						novaIntent.putExtra("CLIENTE", roteiro.getCliente());
						novaIntent.putExtra("ROTEIRO_ROTINA", atividade.getRoteiroRotina().getId());
						// The target screen gets the ids of the activity, product and routine plus
						// NAVEGACAO_AUTOMATICA, and is started without expecting a result.
						novaIntent.putExtra("NAVEGACAO_AUTOMATICA", true);
						novaIntent.putExtra("ATIVIDADE", atividade.getId());
						startActivity(novaIntent);
					}
				}
			}
		}
		else if (requestCode == PASSAGEM_ONIBUS_REQUEST_CODE)
		{
			if (resultCode == RESULT_OK)
			{
				concluirRoteiro();
			}
		}

		PromoterLog.log(RotinaUI.this, this.getClass().getName(), "onActivityResult finalizado", false);
	}

	/**
	 * Every outcome of the tag dialog (confirm, cancel, or no dialog created) ends in
	 * retornoModalTagFoto, so the photo is processed with or without a tag. Requires roteiro to be
	 * non-null.
	 */
	public void chamarModalTagFoto(Foto.TipoFoto tipoFoto)
	{
		DialogTagFotoUtils modalTagFoto = new DialogTagFotoUtils(rotinaUIHelper.getDb(), RotinaUI.this, tipoFoto, null, roteiro.getCliente());

		// Criar o diálogo da Tag
		boolean dialogTagCriado = modalTagFoto.criarDialogTagFoto(new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				TagFoto tagfotoSelecionada = modalTagFoto.getTagfotoSelecionada();
				retornoModalTagFoto(tagfotoSelecionada);
			}
		}, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				retornoModalTagFoto(null);
				modalTagFoto.fecharModal();
			}
		});

		if (!dialogTagCriado)
		{
			retornoModalTagFoto(null);
		}
	}

	/**
	 * Retorno da chamada de TagFoto, sendo tanto em caso de seleção quando de cancelamento
	 */
	public void retornoModalTagFoto(TagFoto tag)
	{
		// dataFoto still holds the camera launch time. If more than a minute has passed, the photo
		// is refused: launched at 10:00:00 and handled at 10:01:30 gives a limit of 10:00:30, and
		// 10:00:00 is before it, so the error shows.
		try
		{
			Calendar limiteTolerancia = Calendar.getInstance();
			limiteTolerancia.add(Calendar.MINUTE, -1);

			if (dataFoto.before(limiteTolerancia.getTime()))
			{
				UIUtils.createAlertDialog(RotinaUI.this, TipoAlerta.ERRO, getString(R.string.erro_salvar_foto), null, null, null).show();
			}
			else
			{
				// From here dataFoto is the save time, used both for the watermark and for the
				// stored record.
				this.dataFoto = new Date();
				boolean incluirMarcaDeAgua = Utils.getPreferencia(Boolean.class, this, "MARCA_DAGUA_FOTO");
				String textoMarcaDagua = null;
				if (incluirMarcaDeAgua)
				{
					GeraTextoMarcaDagua geraTextoMarcaDagua = new GeraTextoMarcaDagua(this);
					textoMarcaDagua = geraTextoMarcaDagua.gerar(roteiro.getCliente(), null, null);
				}
				// The watermark text is built only when MARCA_DAGUA_FOTO is on; otherwise null is
				// passed along with the flag set to false.
				boolean reduziu = FotoUtils.reduzirFoto(fotoCapturada, incluirMarcaDeAgua, dataFoto, textoMarcaDagua, null, false);
				if (!reduziu)
				{
					UIUtils.createAlertDialog(RotinaUI.this, TipoAlerta.ERRO, getString(R.string.erro_salvar_foto), null, null, null).show();
				}
				else
				{
					boolean salvou = rotinaUIHelper.salvarFachada(this.fotoCapturada, this.roteiro, this.dataFoto, tag);
					if (salvou)
					{
						confirmarFinalizacaoRoteiro();
					}
					else
					{
						// When the record fails to save, the image file is removed, leaving the
						// route without an exit photo.
						if (this.fotoCapturada.exists())
						{
							this.fotoCapturada.delete();
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			// Any failure while handling the photo is logged and shown to the user with the
			// exception's message.
			Main.handleException(e);
			UIUtils.createAlertDialog(RotinaUI.this, TipoAlerta.ERRO, getString(R.string.erro_capturar_foto) + ": " + e.getMessage(), null, null, null).show();
		}
	}

	@Override
	protected void onResume()
	{
		PromoterLog.log(RotinaUI.this, this.getClass().getName(), "onResume iniciado", false);
		super.onResume();
		// Checked on every resume, before any data is loaded.
		Utils.validarDataHoraAutomatica(this);
		if (this.roteiro != null)
		{
			// Clears the flag that capturarFotoFachada sets before opening the camera. It also
			// removes tracking left by other open routes before the list is reloaded.
			Utils.putPreferencia(Boolean.class, RotinaUI.this, "INICIANDO_ROTEIRO", Boolean.FALSE);
			rotinaUIHelper.apagarRastreamentoDeRoteirosEmAbertoExceto(roteiro);
			carregaRotinas(this.roteiro);
		}
		else if (this.pesquisa != null)
		{
			carregaRotinas(this.pesquisa);
		}

		// For this UND value, the user is offered conclusion when no routine is pending and the
		// rupture screen has not returned. An empty routine list counts as all executed, so the
		// prompt appears.
		if (Promoter.UND.equals("malwee"))
		{
			boolean naoExecutada = false; // Está executado todas as rotinas
			for (RoteiroRotina rt : this.rotinas)
			{
				if (!rt.getExecutado())
				{
					naoExecutada = true;
				}
			}
			if (!naoExecutada && !retornoRuptura)
			{
				UIUtils.createAlertDialog(RotinaUI.this, TipoAlerta.SIM_NAO, getString(R.string.pergunta_rotina_finalizada), null, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						concluirRoteiro();
					}
				}, null).show();
			}
		}

		if (!checkPermissions())
		{
			requestPermissions();
		}
		// Re-requested on each resume while the flag is set. capturarCoordenada skips the request
		// once an opening tracking record exists.
		if (this.aberturaRoteiro)
		{
			capturarCoordenada();
		}

		// The flag is set before the call, so the alert opens at most once automatically even if
		// the call starts another activity.
		if (this.roteiro != null && !alertaVencimentoLancado)
		{
			alertaVencimentoLancado = true;
			abrirAlertaVencimentoSeNecessario();
		}

		PromoterLog.log(RotinaUI.this, this.getClass().getName(), "onResume finalizado", false);
	}

	@Override
	protected void onStart()
	{
		PromoterLog.log(RotinaUI.this, this.getClass().getName(), "onStart iniciado", false);
		super.onStart();
		PromoterLog.log(RotinaUI.this, this.getClass().getName(), "onStart finalizado", false);
	}

	@Override
	protected void onRestart()
	{
		PromoterLog.log(RotinaUI.this, this.getClass().getName(), "onStart iniciado", false);
		super.onRestart();
		// Pairs with the close in onStop: the database stays open only while this activity is
		// visible.
		rotinaUIHelper.openDB(this);
		PromoterLog.log(RotinaUI.this, this.getClass().getName(), "onStart finalizado", false);
	}

	@Override
	protected void onStop()
	{
		PromoterLog.log(RotinaUI.this, this.getClass().getName(), "onStop iniciado", false);
		super.onStop();
		rotinaUIHelper.close();
		PromoterLog.log(RotinaUI.this, this.getClass().getName(), "onStop finalizado", false);
	}

	@Override
	protected void onPause()
	{
		PromoterLog.log(RotinaUI.this, this.getClass().getName(), "onStop iniciado", false);
		super.onPause();
		PromoterLog.log(RotinaUI.this, this.getClass().getName(), "onStop finalizado", false);
	}

	/**
	 * Keys match the ones onCreate restores. Only non-null values are stored, so a missing key
	 * means the field stays null after restore.
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState)
	{
		PromoterLog.log(RotinaUI.this, this.getClass().getName(), "onSaveInstanceState iniciado", false);
		super.onSaveInstanceState(savedInstanceState);
		if (this.roteiro != null)
		{
			savedInstanceState.putSerializable("ROTEIRO", this.roteiro);
		}
		if (this.pesquisa != null)
		{
			savedInstanceState.putSerializable("PESQUISA", this.pesquisa);
		}
		if (this.fotoCapturada != null)
		{
			savedInstanceState.putSerializable("FOTO_CAPTURADA", this.fotoCapturada);
		}
		if (this.dataFoto != null)
		{
			savedInstanceState.putSerializable("DATA_FOTO", this.dataFoto);
		}
		PromoterLog.log(RotinaUI.this, this.getClass().getName(), "onSaveInstanceState finalizado", false);
	}

	@Override
	public void onBackPressed()
	{
		PromoterLog.log(RotinaUI.this, this.getClass().getName(), "onBackPressed iniciado", false);
		// For a survey still in execution, "yes" deletes the survey and leaves only if the
		// deletion succeeded; "no" leaves and keeps the survey.
		if (this.pesquisa != null && this.pesquisa.getStatus().equals(StatusPesquisa.EXECUCAO))
		{
			UIUtils.createAlertDialog(this, TipoAlerta.SIM_NAO, getString(R.string.pergunta_cancelar_pesquisa), null, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					if (rotinaUIHelper.apagar(pesquisa))
					{
						finish();
					}
				}
			}, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					finish();
				}
			}).show();
		}
		else
		{
			super.onBackPressed();
		}
		PromoterLog.log(RotinaUI.this, this.getClass().getName(), "onBackPressed finalizado", false);
	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		PromoterLog.log(RotinaUI.this, this.getClass().getName(), "onCreateOptionsMenu iniciado", false);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.rotina_ui, menu);
		
		// The title uses the same agency-dependent wording as the client label in onCreate.
		MenuItem menuItem = menu.findItem(R.id.rotina_ui_menu_historico_cliente);
		menuItem.setTitle(getResources().getQuantityString(R.plurals.descricao_str_historico_cliente, Utils.isAgencia() ? 1 : 2));
		
		MenuItem notificacao = menu.findItem(R.id.rotina_ui_menu_notificacao);
		
		//Validade
		MenuItem alertaVencimento = menu.findItem(R.id.rotina_ui_menu_validade);
		
		//Ruptura
		MenuItem ruptura = menu.findItem(R.id.rotina_ui_menu_ruptura);
		// These UND values hide the rupture item, and the second also hides the history and
		// validity items.
		if (Promoter.UND.equals("gmpromorh") || Promoter.UND.equals("imbiara"))
		{
			ruptura.setVisible(false);
		}
		if (Promoter.UND.equals("imbiara"))
		{
			menuItem.setVisible(false);
			alertaVencimento.setVisible(false);
		}
		// The alertaVencimento variable first held the validity item and is rebound here to the
		// alert item. The alert item is hidden unless abrirAlertaVencimentoSeNecessario has
		// already found entries.
		if (!temAlertaVencimento)
		{
			alertaVencimento = menu.findItem(R.id.rotina_ui_menu_alerta_vencimento);
			alertaVencimento.setVisible(false);
		}
		
		PromoterLog.log(RotinaUI.this, this.getClass().getName(), "onCreateOptionsMenu finalizado", false);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		PromoterLog.log(RotinaUI.this, this.getClass().getName(), "onOptionsItemSelected iniciado", false);
		switch (item.getItemId())
		{
			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.rotina_ui_menu_preco:
				// Several items read rotinas.get(0), so an empty list first gets an in-memory
				// default routine.
				if (rotinas.isEmpty())
				{
					adicionarRotinaPadrao();
				}
				executarPesquisaPrecoAtividade();
				break;
			case R.id.rotina_ui_menu_validade:
				if (rotinas.isEmpty())
				{
					adicionarRotinaPadrao();
				}
				executarPesquisaValidadeAtividade();
				break;
			case R.id.rotina_ui_menu_alerta_vencimento:
				abrirAlertaVencimentoSeNecessario();
				break;
			case R.id.rotina_ui_menu_ruptura:
				if (rotinas.isEmpty())
				{
					adicionarRotinaPadrao();
				}
				Intent rupturaProdutoActivity = new Intent(RotinaUI.this, RupturaAtividadeUI.class);
				rupturaProdutoActivity.putExtra("ROTEIRO_ROTINA", this.rotinas.get(0));
				// For the agency setting, the rupture screen is told the rupture type is PRODUTO.
				if (Utils.isAgencia())
				{
					rupturaProdutoActivity.putExtra("tipo_ruptura", TipoRuptura.PRODUTO);
				}
				startActivity(rupturaProdutoActivity);
				break;
			case R.id.rotina_ui_menu_notificacao:
				Intent notificacaoIntent = new Intent(RotinaUI.this, NotificacaoNovaUI.class);
				// The client comes from the route, or from the survey in survey mode.
				notificacaoIntent.putExtra("CLIENTE", roteiro != null ? roteiro.getCliente() : pesquisa.getCliente());
				startActivity(notificacaoIntent);
				break;
			case R.id.rotina_ui_menu_historico_cliente:
				if (rotinas.isEmpty())
				{
					adicionarRotinaPadrao();
				}
				Intent histRunt = new Intent(RotinaUI.this, HistoricoClienteUi.class);
				histRunt.putExtra("ROTEIRO", roteiro);
				histRunt.putExtra("ROTEIRO_ROTINA", this.rotinas.get(0));
				startActivity(histRunt);
				// Opens history and then also runs the expiry check, so the alert screen may start
				// right after the history screen.
				abrirAlertaVencimentoSeNecessario();
				break;
			case R.id.atividade_ui_menu_codigo_barra:
				Intent intent = new Intent(this, ScannerUI.class);
				startActivityForResult(intent, CODIGO_BARRAS_REQUEST_CODE);
				break;
		}
		PromoterLog.log(RotinaUI.this, this.getClass().getName(), "onOptionsItemSelected finalizado", false);
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds a default routine for the current route, named with str_padrao to match the lookups
	 * elsewhere. It lives only in the list; nothing here saves it, and the next carregaRotinas
	 * discards it.
	 */
	private void adicionarRotinaPadrao()
	{
		RoteiroRotina when = new RoteiroRotina();
		when.setRoteiro(roteiro);
		Rotina rotina = new Rotina();
		rotina.setDescricao(getString(R.string.str_padrao));
		when.setRotina(rotina);
		this.rotinas.add(when);
	}

	/**
	 * Differs from executarPesquisaPrecoAtividade only in TIPO_PESQUISA_PRODUTO: 0 here, 1 there.
	 */
	private void executarPesquisaValidadeAtividade()
	{
		Intent novoIntent = new Intent(RotinaUI.this, PesquisaValidadeAtividadeUI.class);
		novoIntent.putExtra("ROTEIRO", roteiro);
		novoIntent.putExtra("TIPO_PESQUISA_PRODUTO", 0);
		startActivity(novoIntent);
	}

	private void executarPesquisaPrecoAtividade()
	{
		Intent novoIntent = new Intent(RotinaUI.this, PesquisaValidadeAtividadeUI.class);
		novoIntent.putExtra("ROTEIRO", roteiro);
		novoIntent.putExtra("TIPO_PESQUISA_PRODUTO", 1);
		startActivity(novoIntent);
	}

	/**
	 * Replaces the list and its adapter. A null result sets rotinas to null but leaves the
	 * previous adapter on screen.
	 */
	private void carregaRotinas(Roteiro roteiro)
	{
		this.rotinas = rotinaUIHelper.getListaRotina(roteiro);
		if (this.rotinas != null)
		{
			ListaRotinaAdapter adapter = new ListaRotinaAdapter(this.rotinas, RotinaUI.this);
			this.listaRotina.setAdapter(adapter);
		}
	}

	/**
	 * Survey variant of the loader above, with the same handling of a null result.
	 */
	private void carregaRotinas(Pesquisa pesquisa)
	{
		this.rotinas = rotinaUIHelper.getListaRotina(pesquisa);
		if (this.rotinas != null)
		{
			ListaRotinaAdapter adapter = new ListaRotinaAdapter(this.rotinas, RotinaUI.this);
			this.listaRotina.setAdapter(adapter);
		}
	}

	/**
	 * The time and file path are fixed before the camera opens, so the camera writes to that file
	 * through the URI. Both values are kept in saved state for the return in onActivityResult, and
	 * INICIANDO_ROTEIRO stays true until the next onResume.
	 */
	private void capturarFotoFachada()
	{
		Utils.putPreferencia(Boolean.class, RotinaUI.this, "INICIANDO_ROTEIRO", Boolean.TRUE);
		Intent intentCaptureImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		this.dataFoto = new Date();
		this.fotoCapturada = new File(FotoUtils.getCaminho(this.roteiro, Foto.TipoFoto.SAIDA_LOJA, this.dataFoto));
		intentCaptureImage.putExtra(MediaStore.EXTRA_OUTPUT, Utils.getUriFromFile(this, this.fotoCapturada));
		startActivityForResult(intentCaptureImage, CAPTURE_IMAGE_REQUEST_CODE);
	}

	@Override
	public void setCoordenadaCapturada(int idNotificacao)
	{
		// -1 comes from the location receiver when the coordinate was stored, and the registration
		// point is saved right away. -2 means no location arrived; any other value is shown as the
		// first argument of the distance error.
		if (idNotificacao == -1)
		{
			rotinaUIHelper.salvarCoordenadaRegistroPonto(this.roteiro);
		}
		// When the blocking preference for the current phase (opening or closing) is off, the
		// method stops after saving: no dialogs and no finalization prompt.
		if (this.aberturaRoteiro)
		{
			boolean bloquearRoteiro = Utils.getPreferencia(Boolean.class, this, "BLOQUEAR_ROTEIRO_SEM_COORDENADA");
			if (!bloquearRoteiro)
			{
				return;
			}
		}
		else
		{
			boolean bloquearFechamentoRoteiro = Utils.getPreferencia(Boolean.class, this, "BLOQUEAR_FECHAMENTO_ROTEIRO_SEM_COORDENADA");
			if (!bloquearFechamentoRoteiro)
			{
				return;
			}
		}

		boolean obrigatorioFotoSaida = Utils.getPreferencia(Boolean.class, this, "OBRIGATORIO_FOTO_SAIDA");

		if (idNotificacao == -1)
		{

			// The photo condition here ignores delivery activities, unlike the one in
			// concluirRoteiro.
			if (!rotinaUIHelper.existeFotoDeSaidaDeLoja(this.roteiro) && obrigatorioFotoSaida)
			{
				if (Promoter.UND.equals("imbiara"))
				{
					UIUtils.createAlertDialog(RotinaUI.this, TipoAlerta.AVISO, "Tire foto das caixas de papelão abertas", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							capturarFotoFachada();
						}
					}, null, null).show();
				}
				else
				{
					capturarFotoFachada();
				}
			}
			else
			{
				confirmarFinalizacaoRoteiro();
			}
		}
		else if (idNotificacao == -2)
		{
			Dialog alertDialog = new AlertDialog.Builder(this).setTitle(R.string.title_coordenada_nao_capturada).setMessage(R.string.aviso_coordenada_nao_capturada_fechamento).setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false).setPositiveButton(R.string.bt_ok,
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					}).create();
			alertDialog.setCancelable(false);
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.show();
		}
		else
		{

			// The message shows idNotificacao next to the maximum distance, cut to its integer
			// part (150.7 shows as 150). The button only closes the dialog, so the user must start
			// the conclusion again.
			Float distanciaMaxima = Utils.getPreferencia(Float.class, this, "DISTANCIA_MAXIMO_ROTEIRO");

			String textoFechamento = getString(R.string.label_fechamento);
			String mensagem = Main.getAppContext().getResources().getQuantityString(R.plurals.descricao_erro_distancia_roteiro_abertura_fechamento, Utils.isAgencia() ? 1 : 2, String.valueOf(idNotificacao), textoFechamento, String.valueOf(distanciaMaxima.intValue()),
					this.roteiro.getCliente().getColCpfCnpjComRazaoSocial());

			Dialog alertDialog = new AlertDialog.Builder(this).setTitle(R.string.label_erro).setMessage(mensagem).setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false).setPositiveButton(R.string.label_tentar_novamente, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			}).create();
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.show();
		}
	}

	/**
	 * The opening coordinate is requested only when no opening tracking exists yet, while the
	 * closing coordinate is requested every time. The result comes back through
	 * setCoordenadaCapturada.
	 */
	@SuppressLint("NewApi")
	private void capturarCoordenada()
	{
		if (aberturaRoteiro)
		{
			if (!rotinaUIHelper.existeRastreamentoDeAbertura(this.roteiro))
			{
				this.tipoCoordenadaRoteiroSelecionado = TipoCoordenada.ABERTURA_ROTEIRO;
				startLocationUpdates(roteiro, tipoCoordenadaRoteiroSelecionado);
			}
		}
		else
		{
			// Fecha roteiro
			this.tipoCoordenadaRoteiroSelecionado = TipoCoordenada.FECHAMENTO_ROTEIRO;
			startLocationUpdates(roteiro, tipoCoordenadaRoteiroSelecionado);
		}

	}

	/**
	 * Does nothing and returns true when FREQUENCIA_ALERTA_VENCIMENTO is "porVisita". Otherwise it
	 * uses the same window as abrirAlertaVencimentoSeNecessario. If entries exist and re-execution
	 * is mandatory, it warns, opens the alert screen and returns false, which stops
	 * concluirRoteiro. If not, every entry in the window is marked verified and saved as a side
	 * effect.
	 */
	public boolean validarPesquisaValidade()
	{
		String frequenciaAlertaVencimento = Utils.getPreferencia(String.class, this, "FREQUENCIA_ALERTA_VENCIMENTO");
		
		if (!"porVisita".equals(frequenciaAlertaVencimento))
		{
			Calendar c1 = Calendar.getInstance(); // today
			Calendar c2 = Calendar.getInstance();
			c2.add(Calendar.DAY_OF_MONTH, Utils.getPreferencia(Integer.class, RotinaUI.this, "DIAS_ALERTA_VENCIMENTO"));

			List<PesquisaValidade> listaPesquisaValidade = rotinaUIHelper.getListaPesquisaValidadeNaoVerificada(c1.getTime(), c2.getTime(), roteiro.getCliente());

			Boolean obrigatorioReexecutarVencimento = Utils.getPreferencia(Boolean.class, RotinaUI.this, "OBRIGATORIO_REEXECUTAR_VENCIMENTO");
			if (listaPesquisaValidade.size() > 0 && obrigatorioReexecutarVencimento)
			{
				UIUtils.createAlertDialog(RotinaUI.this, TipoAlerta.AVISO, getString(R.string.aviso_alerta_pesquisa_validade_obrigatorio), (dialog1, which1) -> {
					abrirAlertaVencimentoSeNecessario();
				}, null, null).show();
				return false;
			}
			
			for (PesquisaValidade pv : listaPesquisaValidade)
			{
				pv.setVerificada(true);
				rotinaUIHelper.salvar(pv);
			}
		}
		return true;
	}

	/**
	 * Checks run in a fixed order, and only the first unmet one acts, usually by starting a screen
	 * or dialog whose answer calls this method again. Flags such as retornoRuptura and
	 * pesquisaValidadeCancelada let a later pass get past a condition already answered.
	 */
	private void concluirRoteiro()
	{
		try
		{
			boolean obrigatorioFotoSaida = Utils.getPreferencia(Boolean.class, this, "OBRIGATORIO_FOTO_SAIDA");
			boolean trabalhaDeOnibus = Utils.getPreferencia(Boolean.class, RotinaUI.this, "TRABALHA_DE_ONIBUS");
			if (rotinaUIHelper.validar(this.rotinas, this.roteiro, true))
			{
				if(validarPesquisaValidade())
				{
					Executavel checklistSaida = rotinaUIHelper.getChecklistSaida(roteiro);
	
					Boolean obrigatorioPesquisaValidade = Utils.getPreferencia(Boolean.class, RotinaUI.this, "OBRIGATORIO_PESQUISA_VALIDADE");
					boolean pesquisaValidadeExecutada = rotinaUIHelper.existeAtividadePesquisaValidadeExecutada(roteiro);
					boolean existeFotoEntrega = rotinaUIHelper.existeAtividadeDeEntrega(roteiro);
	
					boolean jaInformou = false;
					if (trabalhaDeOnibus)
					{
						jaInformou = rotinaUIHelper.jaInformouPassagemDeVoltaParaCasa();
					}
					// "Yes" opens the notification screen for a result, and an OK there retries;
					// "no" sets the flag and retries at once.
					if (trabalhaDeOnibus && !jaInformou && !passagemDeOnibusCancelada)
					{
						// Perguntar se mercador tem um onibus de retorno pra casa
						String pergunta = getString(R.string.pergunta_nova_passagem_onibus_retorno_casa);
						UIUtils.createAlertDialog(this, TipoAlerta.SIM_NAO, pergunta, null, (dialog1, which1) -> {
							informarPassagemDeOnibus();
							
						}, (dialog2, which2) -> {
							passagemDeOnibusCancelada = true;
							concluirRoteiro();
							
						}, getString(R.string.str_passagem_onibus)).show();
					}
					else if (obrigatorioPesquisaValidade && !pesquisaValidadeExecutada && !pesquisaValidadeCancelada)
					{
						confirmarPesquisaDeValidadeNaoExecutada();
					}
					else if (checklistSaida != null && !checklistSaida.getExecutado())
					{
						// A checklist whose model has no questions carries its own (pergunta_has_check_list),
						// which the older form ChecklistUI answers.
						Intent checklistIntent = new Intent(RotinaUI.this, rotinaUIHelper.getListaModeloChecklistPergunta(((Checklist) checklistSaida).getModeloChecklist()).isEmpty() ? ChecklistUI.class : ChecklistAtividadeUI.class);
						checklistIntent.putExtra("CHECKLIST", checklistSaida);
						startActivityForResult(checklistIntent, CHECKLIST_REQUEST_CODE);
					}
					else if (roteiro.getRuptura() && !retornoRuptura)
					{
						Intent rupturaProdutoActivity = new Intent(RotinaUI.this, RupturaAtividadeUI.class);
						if (this.rotinas.size() == 0)
						{
							RoteiroRotina rotinaPadrao = new RoteiroRotina();
							rotinaPadrao.setRoteiro(roteiro);
							rotinaPadrao.setRotina(rotinaUIHelper.pesquisarRotinaPadrao());
							rotinaPadrao.setExecutado(true);
							rotinaUIHelper.salvarRoteiroRotina(rotinaPadrao);
							this.rotinas.add(rotinaPadrao);
							this.roteiroRotina = rotinaPadrao;
						}
						else
						{
							List<RoteiroRotina> rotinas = rotinaUIHelper.getListaRotina(this.roteiro);
							if (rotinas != null && rotinas.size() > 0)
							{
								for (RoteiroRotina roteiroRotina : rotinas)
								{
									if (roteiroRotina.getRotina().getDescricao().equals(getString(R.string.str_padrao)))
									{
										this.roteiroRotina = roteiroRotina;
									}
								}
								if (this.roteiroRotina == null)
								{
									this.roteiroRotina = rotinas.get(0);
								}
							}
						}
						rupturaProdutoActivity.putExtra("RUPTURA_PADRAO", true);
						rupturaProdutoActivity.putExtra("ROTEIRO", roteiro.getId());
						rupturaProdutoActivity.putExtra("tipo_ruptura", TipoRuptura.PRODUTO);
						rupturaProdutoActivity.putExtra("ROTEIRO_ROTINA", this.roteiroRotina);
						startActivityForResult(rupturaProdutoActivity, RUPTURA_REQUEST_CODE);
					}
					else if (Utils.getPreferencia(Boolean.class, this, "BLOQUEAR_FECHAMENTO_ROTEIRO_SEM_COORDENADA"))
					{
						// A screen opened with the facade photo still has the opening flag; this
						// capture is the closing one.
						this.aberturaRoteiro = false;
						capturarCoordenada();
					}
					else if (!rotinaUIHelper.existeFotoDeSaidaDeLoja(this.roteiro) && obrigatorioFotoSaida && !existeFotoEntrega)
					{
						if (Promoter.UND.equals("imbiara"))
						{
							UIUtils.createAlertDialog(RotinaUI.this, TipoAlerta.AVISO, "Tire foto das caixas de papelão abertas", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									capturarFotoFachada();
								}
							}, null, null).show();
						}
						else
						{
							capturarFotoFachada();
						}
					}
					else
					{
						confirmarFinalizacaoRoteiro();
					}
	
					// Runs after whichever step above started its dialog or activity, but before
					// the user answers, so onClickConfirma reads this total when the confirmation
					// is clicked.
					Double pontosA = new Pontuacao(rotinaUIHelper.getDb()).retornarPontuacaoDoRoteiro(this.roteiro);
					this.roteiro.setTotalPontos(pontosA);
					
				}
			}
		}
		catch (DAOException e)
		{
			Main.handleException(e);
			UIUtils.createAlertDialog(RotinaUI.this, TipoAlerta.ERRO, getString(R.string.erro_pesquisar, getString(R.string.str_checklist)) + ": " + e.getMessage(), null, null, null).show();
		}
	}

	/**
	 * The result comes back under PASSAGEM_ONIBUS_REQUEST_CODE, where an OK retries the
	 * conclusion.
	 */
	private void informarPassagemDeOnibus()
	{
		Intent notificacaoIntent = new Intent(this, NotificacaoNovaUI.class);
		notificacaoIntent.putExtra("RETORNO_CASA", true);
		notificacaoIntent.putExtra("DATA", roteiro.getDataVisita());
		notificacaoIntent.putExtra("TIPO_NOTIFICACAO", new TipoNotificacao(1002));
		startActivityForResult(notificacaoIntent, PASSAGEM_ONIBUS_REQUEST_CODE);
	}

	/**
	 * Reached from concluirRoteiro, from a stored coordinate in setCoordenadaCapturada, and from a
	 * saved exit photo in retornoModalTagFoto.
	 */
	public void confirmarFinalizacaoRoteiro()
	{
		UIUtils.createAlertDialog(RotinaUI.this, TipoAlerta.PERGUNTA, getString(R.string.pergunta_confirma_conclusao_roteiro), null, onClickConfirma(), null).show();
	}

	private DialogInterface.OnClickListener onClickConfirma()
	{
		return new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (which == DialogInterface.BUTTON_POSITIVE)
				{
					// A notification appears only when the route has a positive point total.
					if (RotinaUI.this.roteiro.getTotalPontos() != null && RotinaUI.this.roteiro.getTotalPontos() > 0)
					{
						UIUtils.criaNotificacao(RotinaUI.this, getString(R.string.str_pontos), getString(R.string.msg_pontos_roteiro, String.valueOf(RotinaUI.this.roteiro.getTotalPontos())), null, false);
					}

					boolean existeFotoEntrega = rotinaUIHelper.existeAtividadeDeEntrega(RotinaUI.this.roteiro);
					boolean obrigatorioFotoSaida = Utils.getPreferencia(Boolean.class, RotinaUI.this, "OBRIGATORIO_FOTO_SAIDA");
					// The exit-photo rule is checked again at confirmation time. If the photo is
					// still missing, the user only gets a warning and the route stays open.
					if (obrigatorioFotoSaida && !rotinaUIHelper.existeFotoDeSaidaDeLoja(RotinaUI.this.roteiro) && !existeFotoEntrega)
					{
						UIUtils.createAlertDialog(RotinaUI.this, TipoAlerta.AVISO, getString(R.string.str_sem_foto_saida_tirar_outra), null, null, null).show();
					}
					else
					{
						rotinaUIHelper.salvarRoteiroFinalizado(RotinaUI.this.roteiro);

						// A failure while creating activities is logged and does not stop the
						// finish, so the route is still returned as finalized.
						try
						{
							CriaAtividadesRoteiro cria = new CriaAtividadesRoteiro(rotinaUIHelper.getDb());
							cria.criarAtividades(RotinaUI.this.roteiro);
						}
						catch (Exception e)
						{
							Main.handleException(e);
						}
						Intent result = new Intent();
						result.putExtra("ROTEIRO", RotinaUI.this.roteiro);
						setResult(Activity.RESULT_OK, result);
						finish();
					}
				}
			}
		};
	}

	public void confirmarPesquisaDeValidadeNaoExecutada()
	{
		// Yes opens the validity survey, and no marks it declined and retries the conclusion.
		UIUtils.createAlertDialog(RotinaUI.this, TipoAlerta.SIM_NAO, getString(R.string.pergunta_confirma_pesquisa_validade_nao_executada), null, onClickConfirmaPesquisaValidade(), onClickCancelaPesquisaValidade()).show();
	}

	private DialogInterface.OnClickListener onClickConfirmaPesquisaValidade()
	{
		return new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Only the positive button acts; nothing waits for the survey screen's result.
				if (which == DialogInterface.BUTTON_POSITIVE)
				{
					executarPesquisaValidadeAtividade();
				}
			}
		};
	}

	private DialogInterface.OnClickListener onClickCancelaPesquisaValidade()
	{
		return new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Only the negative button continues; pesquisaValidadeCancelada stops this
				// question from being asked again.
				if (which == DialogInterface.BUTTON_NEGATIVE)
				{
					pesquisaValidadeCancelada = true;
					concluirRoteiro();
				}
			}
		};
	}

	/**
	 * The justification item is added only when the client has rupture reasons. For a routine
	 * whose description starts with "ATIVIDADES EXTRAS", the routine must first pass validar on
	 * its own. roteiroRotina was set by the long-click listener, which runs before this menu
	 * opens.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		PromoterLog.log(RotinaUI.this, this.getClass().getName(), "onCreateContextMenu iniciado", false);
		List<MotivoRuptura> motivoRupturas = rotinaUIHelper.getListaMotivoRuptura(roteiro != null ? roteiro.getCliente() : pesquisa.getCliente());
		menu.setHeaderTitle(getString(R.string.str_opcoes_rotina));
		if (!motivoRupturas.isEmpty())
		{
			MenuItem menuItem = menu.add(R.string.justificar_nao_execucao_atividade);
			menuItem.setOnMenuItemClickListener(mi -> {
				if (roteiroRotina.getRotina().getDescricao().startsWith("ATIVIDADES EXTRAS"))
				{
					if (rotinaUIHelper.validar(Arrays.asList(roteiroRotina), roteiro, false))
					{
						exibirMotivosRuptura();
					}
				}
				else
				{
					exibirMotivosRuptura();
				}
				return false;
			});
		}
		PromoterLog.log(RotinaUI.this, this.getClass().getName(), "onCreateContextMenu finalizado", false);
	}

	/**
	 * Tapping a reason that requires a comment opens a text input. An empty comment shows an
	 * error; a non-empty one asks for confirmation and then saves with the comment. Other reasons
	 * go straight to confirmation and save without one. After saving, the list is reloaded from
	 * roteiro.
	 */
	public void exibirMotivosRuptura()
	{
		int selectedPosition = 0;
		// Reasons are loaded again from the helper each time, for the route's client or else the
		// survey's client.
		ArrayAdapter<MotivoRuptura> motivoRupturaAdapter = new ArrayAdapter<MotivoRuptura>(this, R.layout.ruptura_produto_alerta, rotinaUIHelper.getListaMotivoRuptura(this.roteiro != null ? this.roteiro.getCliente() : this.pesquisa.getCliente()));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.str_justificativa));
		builder.setSingleChoiceItems(motivoRupturaAdapter, selectedPosition, (dialog, which) -> {
			motivoJustificativa = motivoRupturaAdapter.getItem(which);
			if (motivoJustificativa.getComentarioObrigatorio())
			{
				final EditText input = new EditText(this);
				UIUtils.inputDialog(RotinaUI.this, TipoAlerta.PERGUNTA, getString(R.string.comentario), input, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialogComentario, int whichComentario)
					{
						if (whichComentario == DialogInterface.BUTTON_POSITIVE)
						{

							if (!input.getText().toString().equals(""))
							{
								dialog.dismiss();
								UIUtils.createAlertDialog(RotinaUI.this, TipoAlerta.SIM_NAO, getString(R.string.confirma_justificativa_rotina), null, (dialog1, which1) -> {
									rotinaUIHelper.justificarNaoExecucao(roteiroRotina, motivoJustificativa, input.getText().toString());
									carregaRotinas(roteiro);
									dialogComentario.dismiss();

								}, (dialog2, which2) -> {
									dialogComentario.dismiss();
								}).show();
							}
							else
							{
								UIUtils.createAlertDialog(RotinaUI.this, TipoAlerta.ERRO, getString(R.string.validacao_informar_comentario), null, null, null).show();
							}
						}
					}
				}).show();
			}
			else
			{
				dialog.dismiss();
				UIUtils.createAlertDialog(RotinaUI.this, TipoAlerta.SIM_NAO, getString(R.string.confirma_justificativa_rotina), null, (dialog1, which1) -> {
					rotinaUIHelper.justificarNaoExecucao(roteiroRotina, motivoJustificativa, null);
					carregaRotinas(roteiro);
					dialog1.dismiss();

				}, (dialog2, which2) -> {
					dialog2.dismiss();
				}).show();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Reads the location from the broadcast. A present location is stored as tracking with the
	 * selected coordinate type, and the helper's result is passed on; a missing one is reported as
	 * -2. Afterwards any progress dialog still showing is dismissed.
	 */
	private class CapturaCoordenadaRotinaReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Location location = intent.getParcelableExtra("br.com.cylavo.promoter.locationandroidxasynctask.location");
			if (location != null)
			{
				int idNotificacao = UtilsGPS.salvarRastreamento(RotinaUI.this, location, tipoCoordenadaRoteiroSelecionado, roteiro);
				setCoordenadaCapturada(idNotificacao);
			}
			else
			{
				setCoordenadaCapturada(-2);
			}
			if (dialog != null && dialog.isShowing())
			{
				dialog.dismiss();
			}
		}
	}

}
