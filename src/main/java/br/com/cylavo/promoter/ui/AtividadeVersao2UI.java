package br.com.cylavo.promoter.ui;

import android.app.AlertDialog;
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.adapter.ListaAtividadeVersao2Adapter;
import br.com.cylavo.promoter.enuns.StatusEnvio;
import br.com.cylavo.promoter.enuns.StatusPesquisa;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.helper.AtividadeUIHelper;
import br.com.cylavo.promoter.helper.PlanogramaUIHelper;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Categoria;
import br.com.cylavo.promoter.model.CheckinCheckout;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.Foto.TipoFoto;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.model.Roteiro.StatusRoteiro;
import br.com.cylavo.promoter.model.RoteiroRotina;
import br.com.cylavo.promoter.model.SenhaFoto;
import br.com.cylavo.promoter.model.TagFoto;
import br.com.cylavo.promoter.model.TipoAtividade;
import br.com.cylavo.promoter.utils.DialogTagFotoUtils;
import br.com.cylavo.promoter.utils.FotoUtils;
import br.com.cylavo.promoter.utils.GeraTextoMarcaDagua;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Activities of one routine of a route or survey. A tap opens the flow of the activity's type; a
 * long press offers rupture, justification, photos, planogram, share and the family/product photo
 * pickers. The delivery photo (type 15) returns RESULT_OK, on which RotinaUI concludes the route.
 */
public class AtividadeVersao2UI extends AppCompatActivity {

	private static final int CAPTURE_IMAGE_REQUEST_CODE = 0;
	private static final int FAMILIA_REQUEST_CODE = 1;
	private static final int PRODUTO_REQUEST_CODE = 2;
	private static final int CATEGORIA_REQUEST_CODE = 3;

	private ListView listaAtividade;
	private TextView tvRotina;
	private List<Atividade> atividades = new ArrayList<>();
	private Atividade atividade;
	private RoteiroRotina roteiroRotina;
	private Produto produto;
	private Cliente cliente;
	private Categoria categoria;
	private Integer qtdCaixasAbertas = 0;
	private AtividadeUIHelper atividadeUIHelper;

	private File fotoCapturada = null;
	private Date dataFoto = null;
	private TipoFoto tipoFotoCapturada;

	/**
	 * Read from the launching intent only on first creation, and cleared once the activity has
	 * been opened, so coming back to this screen does not open it again.
	 */
	private boolean navegacaoAutomatica = false;
	private Long idAtividadeAutomatica = -1L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PromoterLog.log(this, getClass().getName(), "onCreate iniciado", false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atividade_versao2_ui);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		atividadeUIHelper = new AtividadeUIHelper(this);

		if (savedInstanceState != null) {
			roteiroRotina = (RoteiroRotina) savedInstanceState.getSerializable("ROTEIRO_ROTINA");
			atividade = (Atividade) savedInstanceState.getSerializable("ATIVIDADE");
			produto = (Produto) savedInstanceState.getSerializable("PRODUTO");
			cliente = (Cliente) savedInstanceState.getSerializable("CLIENTE");
			categoria = (Categoria) savedInstanceState.getSerializable("CATEGORIA");
			fotoCapturada = (File) savedInstanceState.getSerializable("FOTO_CAPTURADA");
			dataFoto = (Date) savedInstanceState.getSerializable("DATA_FOTO");
			tipoFotoCapturada = (TipoFoto) savedInstanceState.getSerializable("TIPO_FOTO");
			qtdCaixasAbertas = savedInstanceState.getInt("QTD_CAIXAS_ABERTAS", 0);
		} else {
			lerParametros(getIntent());
		}

		if (roteiroRotina == null) {
			atividadeUIHelper.close();
			finish();
			return;
		}

		if (cliente == null) {
			if (roteiroRotina.getRoteiro() != null) {
				cliente = roteiroRotina.getRoteiro().getCliente();
			} else if (roteiroRotina.getPesquisa() != null) {
				cliente = roteiroRotina.getPesquisa().getCliente();
			}
		}

		StringBuilder descricao = new StringBuilder(getString(R.string.rotina));
		descricao.append(": ").append(roteiroRotina.getRotina().getDescricaoSemAtividadeExtra());
		if (produto != null) {
			descricao.append("\n").append(getString(R.string.produto)).append(": ").append(produto.getDescricao());
		}
		tvRotina = findViewById(R.id.atividade_versao2_ui_tv_rotina);
		tvRotina.setText(descricao.toString());

		listaAtividade = findViewById(R.id.atividade_versao2_ui_lv_atividades);
		listaAtividade.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listaAtividade.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				abrirAtividade((Atividade) parent.getItemAtPosition(position), false);
			}

		});

		listaAtividade.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning false lets the list open the registered context menu for this row.
				atividade = (Atividade) parent.getItemAtPosition(position);
				return false;
			}

		});

		registerForContextMenu(listaAtividade);

		PromoterLog.log(this, getClass().getName(), "onCreate finalizado", false);
	}

	/**
	 * ROTEIRO_ROTINA comes as the object (RotinaUI tap, HistoricoClienteUi) or as its id (RotinaUI
	 * barcode), and PRODUTO as the object (HistoricoClienteUi) or as its id (RotinaUI barcode).
	 */
	private void lerParametros(Intent intent) {

		Serializable extraRoteiroRotina = intent.getSerializableExtra("ROTEIRO_ROTINA");
		if (extraRoteiroRotina instanceof RoteiroRotina) {
			roteiroRotina = (RoteiroRotina) extraRoteiroRotina;
		} else if (extraRoteiroRotina instanceof Integer) {
			try {
				roteiroRotina = atividadeUIHelper.pesquisar((Integer) extraRoteiroRotina);
			} catch (DAOException e) {
				Main.handleException(e);
			}
		}

		Serializable extraProduto = intent.getSerializableExtra("PRODUTO");
		if (extraProduto instanceof Produto) {
			produto = (Produto) extraProduto;
		} else if (extraProduto instanceof Integer) {
			produto = atividadeUIHelper.pesquisarProduto((Integer) extraProduto);
		}

		cliente = (Cliente) intent.getSerializableExtra("CLIENTE");
		navegacaoAutomatica = intent.getBooleanExtra("NAVEGACAO_AUTOMATICA", false);
		idAtividadeAutomatica = intent.getLongExtra("ATIVIDADE", -1);

		// A product sent without an activity asks for that product's photo: the route's product
		// photo activity is opened, and created on the device when the route has none.
		if (produto != null && idAtividadeAutomatica == -1 && roteiroRotina != null && roteiroRotina.getRoteiro() != null) {
			try {
				Atividade atividadeProduto = getAtividadeDeFoto(1, produto, null);
				if (atividadeProduto != null) {
					navegacaoAutomatica = true;
					idAtividadeAutomatica = atividadeProduto.getId();
				}
			} catch (DAOException e) {
				Main.handleException(e);
			}
		}
	}

	/**
	 * The route's photo activity of the given type for the product or family; when there is none, a
	 * new one is stored on the device (negative id, aparelho) in this routine.
	 */
	private Atividade getAtividadeDeFoto(int idTipoAtividade, Produto produtoFoto, Familia familiaFoto) throws DAOException {

		TipoAtividade tipoAtividade = atividadeUIHelper.pesquisarTipoAtividadePorId(idTipoAtividade);

		List<Atividade> existentes = atividadeUIHelper.listar(roteiroRotina.getRoteiro(), tipoAtividade, produtoFoto, familiaFoto);
		if (existentes != null && !existentes.isEmpty()) {
			return existentes.get(0);
		}

		Atividade nova = new Atividade(-new Date().getTime());
		nova.setTipoAtividade(tipoAtividade);
		nova.setDescricaoAtividade(produtoFoto != null ? produtoFoto.getDescricao() : familiaFoto.getDescricao());
		nova.setProduto(produtoFoto);
		nova.setFamilia(familiaFoto);
		nova.setRoteiroRotina(roteiroRotina);
		nova.setEstoque(true);
		nova.setExecucao(false);
		nova.setExecutado(false);
		nova.setStatusEnvio(StatusEnvio.NAO_ENVIADO);

		if (atividadeUIHelper.duplicarAtividade(nova)) {
			return nova;
		}
		return null;
	}

	/**
	 * The activity is reloaded by id so its status, stock and execution flags come from storage
	 * rather than from the list row.
	 */
	private void abrirAtividade(Atividade selecionada, boolean automatica) {

		try {

			atividade = atividadeUIHelper.pesquisar(selecionada.getId());
			if (atividade == null) {
				return;
			}

			categoria = null;
			qtdCaixasAbertas = 0;

			Roteiro roteiro = atividade.getRoteiroRotina().getRoteiro();

			if (roteiro != null) {

				if (!roteiro.getStatus().equals(StatusRoteiro.ABERTO)
						&& !roteiro.getStatus().equals(StatusRoteiro.EXECUCAO)
						&& !roteiro.getStatus().equals(StatusRoteiro.EXECUCAO_ENVIADO)) {

					UIUtils.createAlertDialog(this, TipoAlerta.AVISO, getString(R.string.aviso_roteiro_finalizado), null, null, null).show();
					return;
				}

			} else if (atividade.getRoteiroRotina().getPesquisa() != null
					&& StatusPesquisa.FINALIZADA.equals(atividade.getRoteiroRotina().getPesquisa().getStatus())) {

				UIUtils.createAlertDialog(this, TipoAlerta.AVISO, getString(R.string.aviso_pesquisa_finalizada), null, null, null).show();
				return;
			}

			switch (atividade.getTipoAtividade().getId()) {

				case 1 :
				case 2 :
				case 3 :
				case 8 :
				case 15 : // ENTREGA

					if (!atividade.getEstoque()) {
						avisar(R.string.aviso_atividade_com_ruptura);
					} else if (atividade.getTipoAtividade().getId() == 2
							&& atividade.getFamilia() != null
							&& roteiro != null
							&& !atividadeUIHelper.listAllCategoriasPorFamilia(atividade.getFamilia(), cliente).isEmpty()) {
						// The dialog hands the chosen category back through setCategoria and then
						// runs executarAtividade.
						new AtividadeCategoriaDialogUI(this, atividadeUIHelper, atividade).show(getSupportFragmentManager(), "categoria");
					} else {
						executarAtividade(atividade);
					}

					break;

				case 4 : // PRECO
				case 12 :

					if (!atividade.getEstoque()) {
						avisar(R.string.aviso_atividade_com_ruptura);
					} else if (atividade.getStatusEnvio().equals(StatusEnvio.ENVIADO) && atividade.getRoteiroRotina().getPesquisa() == null) {
						avisar(R.string.aviso_atividade_sincronizada);
					} else if (isEstoqueFrente()) {
						abrirEstoqueFrente();
					} else {
						Intent intent = new Intent(this, PesquisaPrecoUI.class);
						intent.putExtra("ATIVIDADE", atividade);
						if (atividade.getExecutado()) {
							intent.putExtra("executado", true);
						}
						startActivity(intent);
					}

					break;

				case 5 : // VALIDADE
				case 13 :

					if (atividade.getStatusEnvio().equals(StatusEnvio.ENVIADO)) {
						avisar(R.string.aviso_atividade_sincronizada);
					} else if (isEstoqueFrente()) {
						abrirEstoqueFrente();
					} else if (atividade.getProduto() != null) {
						// The listing shows the product's records in this routine and opens the
						// form itself when there are none.
						Intent intent = new Intent(this, PesquisaValidadeListagemUI.class);
						intent.putExtra("ATIVIDADE", atividade);
						startActivity(intent);
					} else {
						Intent intent = new Intent(this, PesquisaValidadeUI.class);
						intent.putExtra("ATIVIDADE", atividade.getId().longValue());
						if (atividade.getExecutado()) {
							intent.putExtra("executado", true);
						}
						startActivity(intent);
					}

					break;

				case 6 : // CONCORRENCIA

					if (!atividade.getStatusEnvio().equals(StatusEnvio.ENVIADO)) {
						executarFoto(TipoFoto.CONCORRENCIA);
					} else {
						avisar(R.string.aviso_atividade_sincronizada);
					}

					break;

				case 7 : // SAIDA LOJA

					if (!atividade.getStatusEnvio().equals(StatusEnvio.ENVIADO)) {
						executarFoto(TipoFoto.SAIDA_LOJA);
					} else {
						avisar(R.string.aviso_atividade_sincronizada);
					}

					break;

				case 9 : // CHECKIN\CHECKOUT

					executarCheckinCheckout();

					break;

				case 11 : // Checklist

					abrirChecklist(automatica);

					break;

				case 14 : // Responder pergunta

					Intent intent = new Intent(this, ResponderPerguntaUI.class);
					intent.putExtra("ATIVIDADE", atividade);
					startActivity(intent);

					break;

				default :

					break;

			}

		} catch (Exception e) {

			Main.handleException(e);

			UIUtils.createAlertDialog(this, TipoAlerta.ERRO, getString(R.string.erro_iniciar_camera) + ": " + e.getMessage(), null, null, null).show();

		}

	}

	private void avisar(int idMensagem) {
		UIUtils.createAlertDialog(this, TipoAlerta.AVISO, getString(idMensagem), null, null, null).show();
	}

	/**
	 * Stock and fronts are taken per family of the activity's price model, so a model activity
	 * without its own product of a route goes to EstoqueFrenteUI.
	 */
	private boolean isEstoqueFrente() {
		return atividade.getModeloPesquisaPreco() != null
				&& atividade.getProduto() == null
				&& atividade.getRoteiroRotina().getRoteiro() != null;
	}

	private void abrirEstoqueFrente() {
		Intent intent = new Intent(this, EstoqueFrenteUI.class);
		intent.putExtra("ATIVIDADE", atividade.getId().longValue());
		startActivity(intent);
	}

	/**
	 * Checklists with products, families, groups or suppliers go through the perfect-store list,
	 * which opens the scanned product by itself on automatic navigation.
	 */
	private void abrirChecklist(boolean automatica) {

		Intent intent;

		if (atividade.getModeloChecklist() != null && atividade.getModeloChecklist().temRelacionamentos()) {
			intent = new Intent(this, AtividadeChecklistLojaPerfeitaUI.class);
			intent.putExtra("ATIVIDADE", atividade.getId().longValue());
			if (automatica && produto != null) {
				intent.putExtra("NAVEGACAO_AUTOMATICA", true);
				intent.putExtra("PRODUTO", produto.getId().intValue());
			}
		} else {
			intent = new Intent(this, ChecklistAtividadeUI.class);
			intent.putExtra("ATIVIDADE", atividade.getId().longValue());
		}

		startActivity(intent);
	}

	/**
	 * First tap with no record creates the check-in with its start time and marks the activity as
	 * in progress; a later tap asks for the number of people diagnosed and closes it with the end
	 * time and the executed flag.
	 */
	private void executarCheckinCheckout() {

		CheckinCheckout checkin = atividadeUIHelper.pesquisarCheckinCheckout(atividade);

		if (checkin != null) {

			if (!atividade.getExecutado()) {

				final EditText input = new EditText(this);
				input.setInputType(InputType.TYPE_CLASS_NUMBER);

				final CheckinCheckout checkinFinal = checkin;

				UIUtils.inputDialog(
						this,
						TipoAlerta.PERGUNTA,
						getString(R.string.msg_informe_pessoas_diagnosticadas),
						input,
						new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						if (which == DialogInterface.BUTTON_POSITIVE && !input.getText().toString().equals("")) {

							checkinFinal.setNumeroPessoasDiagnosticadas(Integer.parseInt(input.getText().toString()));
							checkinFinal.setDataHoraFinal(new Date());
							atividade.setExecutado(true);
							atividade.setDataHoraExecucao(new Date());

							atividadeUIHelper.salvarCheckinCheckout(atividade, checkinFinal);
							carregaAtividades(roteiroRotina, produto);

						}

					}

				}).show();

			} else {
				avisar(R.string.str_atividade_concluida);
			}

		} else {

			checkin = new CheckinCheckout();
			checkin.setDataHoraInicio(new Date());
			checkin.setSincronizado(false);

			atividade.setExecucao(true);
			atividadeUIHelper.salvarCheckinCheckout(atividade, checkin);
			carregaAtividades(roteiroRotina, produto);

		}
	}

	/**
	 * Photo flow of the activity, with the category set by setCategoria when there is one. A
	 * before-photo is demanded only when the preference is on and, if the activity has a family,
	 * that family also asks for it. The delivery photo is a single after-photo.
	 */
	public void executarAtividade(Atividade atividade) {

		this.atividade = atividade;

		if (atividade.getTipoAtividade().getId() == 15) {
			executarFoto(TipoFoto.DEPOIS);
			return;
		}

		try {

			boolean exigeFotoAntes = Utils.getPreferencia(Boolean.class, this, "FOTO_ANTES");

			if (atividade.getFamilia() != null) {
				exigeFotoAntes = exigeFotoAntes && atividade.getFamilia().isFotoAntes();
			}

			boolean permitirVariasFotosAntes = Utils.getPreferencia(Boolean.class, this, "VARIAS_FOTOS_ANTES");

			if (exigeFotoAntes) {

				if (atividadeUIHelper.existeFoto(atividade, categoria, TipoFoto.ANTES)) {

					if (permitirVariasFotosAntes) {

						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						final CharSequence[] items = {getString(R.string.str_antes), getString(R.string.str_depois)};

						builder.setTitle(getString(R.string.str_tipo_foto))
						.setItems(items, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {

								if (which == 0)
									executarFotoAntes();
								else
									executarFoto(TipoFoto.DEPOIS);

							}

						});

						builder.create().show();

					} else
						executarFoto(TipoFoto.DEPOIS);

				} else
					executarFotoAntes();

			} else
				executarFoto(TipoFoto.DEPOIS);

		} catch (DAOException e) {

			Main.handleException(e);

			UIUtils.createAlertDialog(this, TipoAlerta.ERRO, getString(R.string.erro_iniciar_camera) + ": " + e.getMessage(), null, null, null).show();

		}

	}

	/**
	 * A before-photo starts an activity, so it is refused while the route's last photo is the
	 * before-photo of another activity.
	 */
	private void executarFotoAntes() {

		Roteiro roteiro = atividade.getRoteiroRotina().getRoteiro();

		if (roteiro != null && atividadeUIHelper.existeAtividadeEmExecucao(roteiro, atividade)) {
			avisar(R.string.atividade_versao2_ui_outra_atividade_em_execucao);
			return;
		}

		executarFoto(TipoFoto.ANTES);
	}

	/**
	 * The photo password is shown once per route before the camera opens; RotinaUI marks every
	 * password as not viewed again when the route is concluded.
	 */
	private void executarFoto(final TipoFoto tipoFoto) {

		final SenhaFoto senhaFoto = atividadeUIHelper.getSenhaFoto(atividade);

		if (senhaFoto != null && senhaFoto.getId() != null && senhaFoto.getSenha() != null && !senhaFoto.isVisualizada()) {

			UIUtils.createAlertDialog(
					this,
					TipoAlerta.AVISO,
					getString(R.string.str_senha) + ": " + senhaFoto.getSenha(),
					new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					atividadeUIHelper.marcarSenhaVisualizada(senhaFoto);
					perguntarCaixasAbertas(tipoFoto);
				}

			}, null, null, getString(R.string.str_senha_foto)).show();

		} else
			perguntarCaixasAbertas(tipoFoto);

	}

	/**
	 * The box count is asked only for after-photos, when the preference is on: once per activity
	 * (kept on the activity), or for every category photo (kept on the photo). An empty answer is
	 * stored as 0.
	 */
	private void perguntarCaixasAbertas(final TipoFoto tipoFoto) {

		if (Utils.getPreferencia(Boolean.class, this, "QTD_CAIXA_ABERTA")
				&& tipoFoto.equals(TipoFoto.DEPOIS)
				&& (categoria != null || atividade.getCaixasAbertas() == -1)) {

			final EditText input = new EditText(this);
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			input.requestFocus();

			UIUtils.inputDialogObrigatorio(
					this,
					TipoAlerta.PERGUNTA,
					getString(R.string.msg_informe_quantidade_caixas_abertas),
					input,
					new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {

					if (which == DialogInterface.BUTTON_POSITIVE) {

						Integer quantidade = input.getText().toString().equals("") ? 0 : Integer.parseInt(input.getText().toString());

						if (categoria != null)
							qtdCaixasAbertas = quantidade;
						else
							atividade.setCaixasAbertas(quantidade);

						chamarCamera(tipoFoto);

					}

				}
			}).show();

			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

		} else
			chamarCamera(tipoFoto);

	}

	public void chamarCamera(TipoFoto tipoFoto) {

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// The file name is built from the capture date; the same date goes to the resize and the
		// save, so they refer to the same file.
		dataFoto = new Date();
		fotoCapturada = new File(FotoUtils.getCaminho(atividade, tipoFoto, dataFoto));
		tipoFotoCapturada = tipoFoto;

		intent.putExtra(MediaStore.EXTRA_OUTPUT, Utils.getUriFromFile(this, fotoCapturada));

		startActivityForResult(intent, CAPTURE_IMAGE_REQUEST_CODE);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		PromoterLog.log(this, getClass().getName(), "onActivityResult iniciado", false);
		super.onActivityResult(requestCode, resultCode, data);

		// The database is closed in onStop while the other screen is in front.
		atividadeUIHelper.openDB(this);

		try {

			switch (requestCode) {

				case CAPTURE_IMAGE_REQUEST_CODE :

					if (resultCode == RESULT_OK) {
						chamarModalTagFoto();
					} else if (resultCode == RESULT_CANCELED) {
						Toast.makeText(this, getString(R.string.msg_foto_nao_capturada_cancelada), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(this, getString(R.string.msg_foto_nao_capturada) + " " + resultCode, Toast.LENGTH_SHORT).show();
					}

					break;

				case FAMILIA_REQUEST_CODE :

					if (resultCode == RESULT_OK) {

						Atividade atividadeFamilia = getAtividadeDeFoto(2, null, (Familia) data.getSerializableExtra("FAMILIA"));

						if (atividadeFamilia != null) {

							atividade = atividadeFamilia;
							categoria = null;
							qtdCaixasAbertas = 0;

							if (!atividadeUIHelper.listAllCategoriasPorFamilia(atividade.getFamilia(), cliente).isEmpty()) {
								Intent intent = new Intent(this, AtividadeCategoriaUI.class);
								intent.putExtra("ATIVIDADE", atividade.getId());
								startActivityForResult(intent, CATEGORIA_REQUEST_CODE);
							} else {
								executarAtividade(atividade);
							}

						}

					}

					break;

				case PRODUTO_REQUEST_CODE :

					if (resultCode == RESULT_OK) {

						Atividade atividadeProduto = getAtividadeDeFoto(1, (Produto) data.getSerializableExtra("PRODUTO"), null);

						if (atividadeProduto != null) {
							categoria = null;
							qtdCaixasAbertas = 0;
							executarAtividade(atividadeProduto);
						}

					}

					break;

				case CATEGORIA_REQUEST_CODE :

					if (resultCode == RESULT_OK) {

						Categoria categoriaSelecionada = atividadeUIHelper.pesquisarCategoria(data.getIntExtra("CATEGORIA", -1));

						if (categoriaSelecionada != null) {
							setCategoria(categoriaSelecionada);
							executarAtividade(atividade);
						}

					}

					break;

				default :

					break;

			}

		} catch (Exception e) {

			Main.handleException(new PromoterException(getString(R.string.erro_capturar_foto), e));

			Toast.makeText(this, getString(R.string.erro_capturar_foto) + ": " + e.getMessage(), Toast.LENGTH_SHORT).show();

		}

		PromoterLog.log(this, getClass().getName(), "onActivityResult finalizado", false);

	}

	/**
	 * Either button of the tag dialog saves the photo, with the chosen tag or with none; without
	 * tags for this photo no dialog is shown and the photo is saved at once.
	 */
	public void chamarModalTagFoto() {

		final DialogTagFotoUtils modalTagFoto = new DialogTagFotoUtils(
				atividadeUIHelper.getDb(),
				this,
				tipoFotoCapturada,
				atividade,
				cliente);

		if (!modalTagFoto.criarDialogTagFoto(new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				salvarFoto(modalTagFoto.getTagfotoSelecionada());
			}

		}, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				salvarFoto(null);
				modalTagFoto.fecharModal();
			}

		})) {
			salvarFoto(null);
		}

	}

	private void salvarFoto(TagFoto tagfotoSelecionada) {

		try {

			boolean marcaDagua = Utils.getPreferencia(Boolean.class, this, "MARCA_DAGUA_FOTO");
			boolean reconhecimentoImagem = Utils.getPreferencia(Boolean.class, this, "RECONHECIMENTO_IMAGEM");

			String textoMarcaDagua = null;

			if (marcaDagua) {

				Familia familiaMarcaDagua = atividade.getFamilia();
				Categoria categoriaMarcaDagua = categoria;

				if (atividade.getProduto() != null) {
					if (familiaMarcaDagua == null)
						familiaMarcaDagua = atividade.getProduto().getFamilia();
					if (categoriaMarcaDagua == null)
						categoriaMarcaDagua = atividade.getProduto().getCategoria();
				}

				textoMarcaDagua = new GeraTextoMarcaDagua(this).gerar(cliente, familiaMarcaDagua, categoriaMarcaDagua);

			}

			SenhaFoto senhaFoto = atividadeUIHelper.getSenhaFoto(atividade);
			if (senhaFoto == null) {
				return;
			}

			if (FotoUtils.reduzirFoto(fotoCapturada, marcaDagua, dataFoto, textoMarcaDagua, senhaFoto.getSenhaOuPathImagem(), reconhecimentoImagem)) {

				// An after-photo with a category does not execute the activity by itself; the
				// family activity is executed with the photo of its last pending category.
				if (categoria != null && TipoFoto.DEPOIS.equals(tipoFotoCapturada) && demaisCategoriasConcluidas()) {
					atividade.setExecutado(true);
				}

				if (atividadeUIHelper.salvarFoto(fotoCapturada, atividade, dataFoto, tagfotoSelecionada, senhaFoto, categoria, reconhecimentoImagem, qtdCaixasAbertas)) {

					Toast.makeText(this, getString(R.string.msg_foto_salva), Toast.LENGTH_SHORT).show();

					carregaAtividades(roteiroRotina, produto);

					if (atividade.getTipoAtividade().getId() == 15) {

						setResult(RESULT_OK);
						finish();

					} else if (TipoFoto.DEPOIS.equals(tipoFotoCapturada) && atividade.deveInformarShare()) {

						Intent intent = new Intent(this, ShareUI.class);
						intent.putExtra("ATIVIDADE", atividade);
						startActivity(intent);

					}

				} else
					UIUtils.createAlertDialog(this, TipoAlerta.ERRO, getString(R.string.erro_salvar_foto), null, null, null).show();

			} else
				UIUtils.createAlertDialog(this, TipoAlerta.ERRO, getString(R.string.erro_salvar_foto), null, null, null).show();

		} catch (Exception e) {

			Main.handleException(new PromoterException(getString(R.string.erro_capturar_foto), e));

			Toast.makeText(this, getString(R.string.erro_capturar_foto) + ": " + e.getMessage(), Toast.LENGTH_SHORT).show();

		}

	}

	/**
	 * True when every other category of the family already has its after-photo or a rupture.
	 */
	private boolean demaisCategoriasConcluidas() throws DAOException {

		for (Categoria c : atividadeUIHelper.listAllCategoriasPorFamilia(atividade.getFamilia(), cliente)) {

			if (!c.getId().equals(categoria.getId())
					&& !atividadeUIHelper.jaFoiExecutada(atividade, c)
					&& !atividadeUIHelper.temRuptura(atividade, c)) {
				return false;
			}

		}

		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		PromoterLog.log(this, getClass().getName(), "onCreateContextMenu iniciado", false);

		menu.setHeaderTitle(getString(R.string.str_opcoes_atividade));

		final int tipo = atividade.getTipoAtividade().getId();

		menu.add(R.string.informar_ruptura).setOnMenuItemClickListener(new OnMenuItemClickListener() {

			public boolean onMenuItemClick(MenuItem item) {

				// Rupture can be reported only for an activity that is in stock, not started and
				// not executed; types 6, 7, 9 and 10 never accept it.
				if (!atividade.getExecucao()
						&& !atividade.getExecutado()
						&& atividade.getEstoque()) {

					if (tipo != 6 && tipo != 7 && tipo != 9 && tipo != 10) {

						Intent intent = new Intent(AtividadeVersao2UI.this, RupturaUI.class);
						intent.putExtra("ATIVIDADE", atividade);
						startActivity(intent);

					} else
						UIUtils.createAlertDialog(
								AtividadeVersao2UI.this,
								TipoAlerta.AVISO,
								getString(R.string.erro_ruptura_tipo_atividade) + atividade.getTipoAtividade().getDescricao(),
								null,
								null,
								null).show();

				} else
					avisar(R.string.erro_ruptura_atividade_iniciada);

				return false;

			}
		});

		if (!atividade.getExecutado()) {

			menu.add(R.string.justificar_nao_execucao_atividade).setOnMenuItemClickListener(new OnMenuItemClickListener() {

				public boolean onMenuItemClick(MenuItem item) {

					Intent intent = new Intent(AtividadeVersao2UI.this, RupturaUI.class);
					intent.putExtra("ATIVIDADE", atividade);
					intent.putExtra("JUSTIFICATIVA_ATIVIDADE", true);
					startActivity(intent);

					return false;

				}
			});

		}

		if ((tipo == 1 || tipo == 2 || tipo == 3 || tipo == 6 || tipo == 7 || tipo == 8 || tipo == 15)
				&& (atividade.getExecucao() || atividade.getExecutado())) {

			menu.add(R.string.fotos).setOnMenuItemClickListener(new OnMenuItemClickListener() {

				public boolean onMenuItemClick(MenuItem item) {

					Intent intent = new Intent(AtividadeVersao2UI.this, AtividadeFotoUI.class);
					intent.putExtra("ATIVIDADE", atividade);
					startActivity(intent);

					return false;

				}
			});

		}

		// The pickers list the route client's families and products, so they need a route.
		if (atividade.getRoteiroRotina().getRoteiro() != null && atividade.getEstoque()) {

			if ((tipo == 3 && atividade.getGrupo() != null) || (tipo == 8 && atividade.getFornecedor() != null)) {

				menu.add(R.string.atividade_versao2_ui_foto_da_familia).setOnMenuItemClickListener(new OnMenuItemClickListener() {

					public boolean onMenuItemClick(MenuItem item) {

						Intent intent = new Intent(AtividadeVersao2UI.this, AtividadeFotoFamiliaUI.class);
						intent.putExtra("ATIVIDADE", atividade);
						if (tipo == 3)
							intent.putExtra("GRUPO", atividade.getGrupo());
						else
							intent.putExtra("FORNECEDOR", atividade.getFornecedor());
						startActivityForResult(intent, FAMILIA_REQUEST_CODE);

						return false;

					}
				});

			}

			if ((tipo == 2 && atividade.getFamilia() != null)
					|| (tipo == 3 && atividade.getGrupo() != null)
					|| (tipo == 8 && atividade.getFornecedor() != null)) {

				menu.add(R.string.foto_do_produto).setOnMenuItemClickListener(new OnMenuItemClickListener() {

					public boolean onMenuItemClick(MenuItem item) {

						Intent intent = new Intent(AtividadeVersao2UI.this, AtividadeFotoProdutoUI.class);
						intent.putExtra("ATIVIDADE", atividade);
						if (tipo == 2)
							intent.putExtra("FAMILIA", atividade.getFamilia());
						else if (tipo == 3)
							intent.putExtra("GRUPO", atividade.getGrupo());
						else
							intent.putExtra("FORNECEDOR", atividade.getFornecedor());
						startActivityForResult(intent, PRODUTO_REQUEST_CODE);

						return false;

					}
				});

			}

		}

		if (temPlanograma()) {

			menu.add(R.string.atividade_versao2_ui_planograma).setOnMenuItemClickListener(new OnMenuItemClickListener() {

				public boolean onMenuItemClick(MenuItem item) {

					Intent intent = new Intent(AtividadeVersao2UI.this, PlanogramaUI.class);
					intent.putExtra("ATIVIDADE", atividade);
					intent.putExtra("CLIENTE", cliente);
					startActivity(intent);

					return false;

				}
			});

		}

		if (atividade.getShareDesejado() != null && atividade.getShareDesejado() > 0) {

			menu.add(R.string.atividade_versao2_ui_share).setOnMenuItemClickListener(new OnMenuItemClickListener() {

				public boolean onMenuItemClick(MenuItem item) {

					Intent intent = new Intent(AtividadeVersao2UI.this, ShareUI.class);
					intent.putExtra("ATIVIDADE", atividade);
					startActivity(intent);

					return false;

				}
			});

		}

		PromoterLog.log(this, getClass().getName(), "onCreateContextMenu finalizado", false);
	}

	/**
	 * Same choice as PlanogramaUI makes when listing: by family in agency mode, otherwise by
	 * supplier, both for the client.
	 */
	private boolean temPlanograma() {

		if (cliente == null) {
			return false;
		}

		boolean agencia = Utils.isAgencia();

		if (agencia && atividade.getFamilia() == null) {
			return false;
		}
		if (!agencia && atividade.getFornecedor() == null) {
			return false;
		}

		PlanogramaUIHelper planogramaUIHelper = new PlanogramaUIHelper(this);
		try {
			if (agencia) {
				return planogramaUIHelper.getTemPlanogramaPorFamilia(atividade.getFamilia(), cliente);
			}
			return planogramaUIHelper.getTemPlanogramaPorFornecedor(atividade.getFornecedor(), cliente);
		} finally {
			planogramaUIHelper.close();
		}
	}

	/**
	 * Lists the routine's activities; with a product, only the activities of that product or of a
	 * checklist model that includes it.
	 */
	public void carregaAtividades(RoteiroRotina roteiroRotina, Produto produto) {

		try {

			atividades = atividadeUIHelper.getListaAtividades(roteiroRotina);

			if (produto != null) {
				for (Iterator<Atividade> iterator = atividades.iterator(); iterator.hasNext(); ) {
					Atividade a = iterator.next();
					boolean doProduto = produto.equals(a.getProduto())
							|| (a.getModeloChecklist() != null
								&& a.getModeloChecklist().getProdutos() != null
								&& a.getModeloChecklist().getProdutos().contains(produto));
					if (!doProduto) {
						iterator.remove();
					}
				}
			}

			Collections.sort(atividades);

		} catch (DAOException e) {

			Main.handleException(e);

			atividades = new ArrayList<>();

			UIUtils.createAlertDialog(this, TipoAlerta.ERRO, getString(R.string.erro_listar_rotinas) + ": " + e.getMessage(), null, null, null).show();

		}

		listaAtividade.setAdapter(new ListaAtividadeVersao2Adapter(atividades, this, atividadeUIHelper));

		if (atividade != null && atividades.contains(atividade)) {
			listaAtividade.setSelection(atividades.indexOf(atividade));
		}

	}

	/**
	 * Duplicates the selected (executed) checklist activity as a new device activity of the
	 * routine.
	 */
	public void novaAtividade() {

		Atividade nova = atividade.duplicarChecklist();

		if (atividadeUIHelper.duplicarAtividade(nova)) {
			atividade = nova;
			carregaAtividades(roteiroRotina, produto);
		}

	}

	/**
	 * Removes the selected device activity (a not-executed duplicate) after confirmation.
	 */
	public void removerAtividade() {

		final Atividade atividadeRemover = atividade;

		UIUtils.createAlertDialog(
				this,
				TipoAlerta.SIM_NAO,
				getString(R.string.atividade_versao2_ui_pergunta_remover_atividade),
				null,
				new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				if (atividadeUIHelper.removerAtividade(atividadeRemover)) {
					atividade = null;
					carregaAtividades(roteiroRotina, produto);
				}

			}

		}, null).show();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		PromoterLog.log(this, getClass().getName(), "onResume iniciado", false);

		super.onResume();

		Utils.validarDataHoraAutomatica(this);

		// Reloading on every resume picks up changes made in the screens opened from this list.
		carregaAtividades(roteiroRotina, produto);

		if (navegacaoAutomatica) {
			navegacaoAutomatica = false;
			abrirAtividade(new Atividade(idAtividadeAutomatica), true);
		}

		PromoterLog.log(this, getClass().getName(), "onResume finalizado", false);
	}

	@Override
	protected void onRestart() {
		PromoterLog.log(this, getClass().getName(), "onRestart iniciado", false);

		super.onRestart();

		atividadeUIHelper.openDB(this);

		PromoterLog.log(this, getClass().getName(), "onRestart finalizado", false);
	}

	@Override
	protected void onStop() {
		PromoterLog.log(this, getClass().getName(), "onStop iniciado", false);

		super.onStop();

		atividadeUIHelper.close();

		PromoterLog.log(this, getClass().getName(), "onStop finalizado", false);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		PromoterLog.log(this, getClass().getName(), "onSaveInstanceState iniciado", false);
		super.onSaveInstanceState(outState);

		// The camera can push this screen out of memory; everything the photo save needs when it
		// comes back is kept here.
		if (roteiroRotina != null)
			outState.putSerializable("ROTEIRO_ROTINA", roteiroRotina);

		if (atividade != null)
			outState.putSerializable("ATIVIDADE", atividade);

		if (produto != null)
			outState.putSerializable("PRODUTO", produto);

		if (cliente != null)
			outState.putSerializable("CLIENTE", cliente);

		if (categoria != null)
			outState.putSerializable("CATEGORIA", categoria);

		if (fotoCapturada != null)
			outState.putSerializable("FOTO_CAPTURADA", fotoCapturada);

		if (dataFoto != null)
			outState.putSerializable("DATA_FOTO", dataFoto);

		if (tipoFotoCapturada != null)
			outState.putSerializable("TIPO_FOTO", tipoFotoCapturada);

		outState.putInt("QTD_CAIXAS_ABERTAS", qtdCaixasAbertas);

		PromoterLog.log(this, getClass().getName(), "onSaveInstanceState finalizado", false);
	}

	public Atividade getAtividade() {
		return atividade;
	}

	public void setAtividade(Atividade atividade) {
		this.atividade = atividade;
	}

	public void setCategoria(Categoria categoria) {
		this.categoria = categoria;
	}

}
