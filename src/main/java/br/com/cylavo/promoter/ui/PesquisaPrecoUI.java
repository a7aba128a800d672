package br.com.cylavo.promoter.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.Promoter;
import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.enuns.TipoPreco;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.helper.PesquisaPrecoUIHelper;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Foto;
import br.com.cylavo.promoter.model.HistoricoCliente;
import br.com.cylavo.promoter.model.MarcaConcorrente;
import br.com.cylavo.promoter.model.PesquisaPreco;
import br.com.cylavo.promoter.model.PrecoPesquisaPreco;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoter.model.SenhaFoto;
import br.com.cylavo.promoter.model.TagFoto;
import br.com.cylavo.promoter.utils.DialogTagFotoUtils;
import br.com.cylavo.promoter.utils.FotoUtils;
import br.com.cylavo.promoter.utils.GeraTextoMarcaDagua;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoter.utils.VerificaSenhaFoto;
import br.com.cylavo.promoterandroid.R;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Price survey of one activity: our price and its type, the number of fronts, the price of each
 * competitor brand of the activity and an optional photo. It returns RESULT_OK with PRODUTO and
 * PESQUISA_AVULSA once PesquisaPrecoUIHelper.salvarPesquisaPreco succeeds.
 */
public class PesquisaPrecoUI extends AppCompatActivity {

	private static final int CAPTURE_IMAGE_REQUEST_CODE = 0;

	private PesquisaPrecoUIHelper pesquisaPrecoUIHelper;
	private Atividade atividade;
	private Cliente cliente;
	private boolean executado = false;
	private Integer pesquisaAvulsa = 0;

	private TextView tvCliente;
	private TextView tvAtividade;
	private TextView tvUltimaCompra;
	private EditText edtNossoPreco;
	private Spinner spTipoPreco;
	private EditText edtQtdFrentes;
	private TextView tvQuantidade;
	private EditText edtQuantidade;
	private TextView tvMarcasConcorrentes;
	private LinearLayout llMarcasConcorrentes;
	private ImageView ivFoto;
	private Button btSalvar;

	private List<EditText> edtMarcasConcorrentes = new ArrayList<>();
	private List<Spinner> spMarcasConcorrentes = new ArrayList<>();

	private File fotoCapturada = null;
	private Date dataFoto = null;
	private Foto foto = null;
	private Foto fotoAntiga = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PromoterLog.log(this, getClass().getName(), "onCreate iniciado", false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pesquisa_preco_ui);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		pesquisaPrecoUIHelper = new PesquisaPrecoUIHelper(this);

		if (savedInstanceState != null) {
			// Stored activities come back by id, so the reload sees what was saved meanwhile; a
			// survey activity not yet stored (negative id) comes back as the object itself.
			if (savedInstanceState.containsKey("ATIVIDADE")) {
				long atividadeId = savedInstanceState.getLong("ATIVIDADE", -1);
				if (atividadeId != -1) {
					try {
						atividade = pesquisaPrecoUIHelper.pesquisar(atividadeId);
					} catch (DAOException e) {
						Main.handleException(e);
					}
				} else {
					atividade = (Atividade) savedInstanceState.getSerializable("ATIVIDADE");
				}
			}
			if (savedInstanceState.containsKey("FOTO_CAPTURADA")) {
				fotoCapturada = (File) savedInstanceState.getSerializable("FOTO_CAPTURADA");
			}
			if (savedInstanceState.containsKey("DATA_FOTO")) {
				dataFoto = (Date) savedInstanceState.getSerializable("DATA_FOTO");
			}
			if (savedInstanceState.containsKey("FOTO")) {
				foto = (Foto) savedInstanceState.getSerializable("FOTO");
			}
			executado = savedInstanceState.getBoolean("executado", false);
			pesquisaAvulsa = savedInstanceState.getInt("PESQUISA_AVULSA", 0);
		} else {
			Intent intent = getIntent();
			atividade = (Atividade) intent.getSerializableExtra("ATIVIDADE");
			executado = intent.getBooleanExtra("executado", false);
			pesquisaAvulsa = intent.getIntExtra("PESQUISA_AVULSA", 0);
		}

		if (atividade.getRoteiroRotina().getRoteiro() != null) {
			cliente = atividade.getRoteiroRotina().getRoteiro().getCliente();
		} else if (atividade.getRoteiroRotina().getPesquisa() != null) {
			cliente = atividade.getRoteiroRotina().getPesquisa().getCliente();
		}

		tvCliente = findViewById(R.id.pesquisa_preco_ui_tv_cliente);
		if (cliente != null) {
			tvCliente.setText(getResources().getQuantityString(R.plurals.descricao_cliente_parametros, Utils.isAgencia() ? 1 : 2, cliente.getRazaoSocial()));
		} else {
			tvCliente.setVisibility(View.GONE);
		}

		tvAtividade = findViewById(R.id.pesquisa_preco_ui_tv_atividade);
		tvAtividade.setText(atividade.getDescricao());

		tvUltimaCompra = findViewById(R.id.pesquisa_preco_ui_tv_ultima_compra);
		edtNossoPreco = findViewById(R.id.pesquisa_preco_ui_edt_nosso_preco);
		spTipoPreco = findViewById(R.id.pesquisa_preco_ui_sp_tipo_preco);
		spTipoPreco.setAdapter(criarAdapterTipoPreco());
		edtQtdFrentes = findViewById(R.id.pesquisa_preco_ui_edt_qtd_frentes);

		// The quantity is read by the helper only for type 12 activities of a survey under these
		// UND values, so it is shown only then.
		tvQuantidade = findViewById(R.id.pesquisa_preco_ui_tv_quantidade);
		edtQuantidade = findViewById(R.id.pesquisa_preco_ui_edt_quantidade);
		if (atividade.getRoteiroRotina().getPesquisa() != null && atividade.getTipoAtividade().getId() == 12
				&& (Promoter.UND.equals("ipr") || Promoter.UND.equals("tradepro-web"))) {
			tvQuantidade.setVisibility(View.VISIBLE);
			edtQuantidade.setVisibility(View.VISIBLE);
		}

		tvMarcasConcorrentes = findViewById(R.id.pesquisa_preco_ui_tv_marcas_concorrentes);
		llMarcasConcorrentes = findViewById(R.id.pesquisa_preco_ui_ll_marcas_concorrentes);
		carregarMarcasConcorrentes();

		ivFoto = findViewById(R.id.pesquisa_preco_ui_iv_foto);
		ivFoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chamarCamera();
			}
		});

		btSalvar = findViewById(R.id.pesquisa_preco_ui_bt_salvar);
		btSalvar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				salvar();
			}
		});

		exibirDados(savedInstanceState == null);

		// The competitor rows are built in code and share their view ids, so their values are
		// restored here rather than by the views themselves.
		if (savedInstanceState != null && savedInstanceState.containsKey("PRECOS_CONCORRENTES")) {
			ArrayList<String> precos = savedInstanceState.getStringArrayList("PRECOS_CONCORRENTES");
			ArrayList<Integer> tipos = savedInstanceState.getIntegerArrayList("TIPOS_PRECO_CONCORRENTES");
			for (int i = 0; i < precos.size() && i < edtMarcasConcorrentes.size(); i++) {
				edtMarcasConcorrentes.get(i).setText(precos.get(i));
				spMarcasConcorrentes.get(i).setSelection(tipos.get(i));
			}
		}

		PromoterLog.log(this, getClass().getName(), "onCreate finalizado", false);
	}

	private ArrayAdapter<String> criarAdapterTipoPreco() {
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
				new String[]{getString(R.string.pesquisa_preco_ui_preco_normal), getString(R.string.pesquisa_preco_ui_preco_promocional)});
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	/**
	 * One row per competitor brand of the activity, in the list's order, so row i of
	 * edtMarcasConcorrentes and spMarcasConcorrentes belongs to brand i.
	 */
	private void carregarMarcasConcorrentes() {
		llMarcasConcorrentes.removeAllViews();
		edtMarcasConcorrentes.clear();
		spMarcasConcorrentes.clear();

		if (getMarcasConcorrente() == null || getMarcasConcorrente().isEmpty()) {
			tvMarcasConcorrentes.setVisibility(View.GONE);
			return;
		}

		for (MarcaConcorrente marcaConcorrente : getMarcasConcorrente()) {
			View linha = getLayoutInflater().inflate(R.layout.pesquisa_preco_ui_marca_concorrente_linha, llMarcasConcorrentes, false);

			TextView tvMarca = linha.findViewById(R.id.pesquisa_preco_ui_linha_tv_marca_concorrente);
			tvMarca.setText(marcaConcorrente.getDescricao());

			EditText edtPreco = linha.findViewById(R.id.pesquisa_preco_ui_linha_edt_preco);
			edtPreco.setSaveEnabled(false);

			Spinner spTipo = linha.findViewById(R.id.pesquisa_preco_ui_linha_sp_tipo_preco);
			spTipo.setSaveEnabled(false);
			spTipo.setAdapter(criarAdapterTipoPreco());

			edtMarcasConcorrentes.add(edtPreco);
			spMarcasConcorrentes.add(spTipo);
			llMarcasConcorrentes.addView(linha);
		}
	}

	/**
	 * The stored survey is loaded only for an activity already executed; its values fill the
	 * fields only on a fresh start, since a recreated screen keeps what was typed.
	 */
	private void exibirDados(boolean preencherCampos) {

		if (cliente != null && atividade.getProduto() != null) {
			HistoricoCliente historico = pesquisaPrecoUIHelper.pesquisar(cliente, atividade.getProduto());
			if (historico != null && historico.getDataUltimaCompra() != null) {
				StringBuilder sb = new StringBuilder(getString(R.string.data_ultima_compra));
				sb.append(": ").append(Utils.formatarDate(historico.getDataUltimaCompra(), "dd/MM/yyyy"));
				if (historico.getValorUltimaCompra() != null) {
					sb.append(" - ").append(getString(R.string.preco)).append(": ").append(String.format("%.2f", historico.getValorUltimaCompra()));
				}
				tvUltimaCompra.setText(sb.toString());
				tvUltimaCompra.setVisibility(View.VISIBLE);
			}
		}

		if (atividade.getId() != null && atividade.getId() > 0) {
			fotoAntiga = pesquisaPrecoUIHelper.pesquisarPrimeiraFotoDaAtividade(atividade);
		}
		exibirFoto();

		if (!executado || !preencherCampos) {
			return;
		}

		PesquisaPreco pesquisaPreco = pesquisaPrecoUIHelper.pesquisar(atividade);
		if (pesquisaPreco == null) {
			return;
		}

		if (pesquisaPreco.getPrecoNosso() != null) {
			edtNossoPreco.setText(String.valueOf(pesquisaPreco.getPrecoNosso()));
		}
		if (pesquisaPreco.getTipoPreco() != null) {
			spTipoPreco.setSelection(pesquisaPreco.getTipoPreco().ordinal());
		}
		if (pesquisaPreco.getQuantidadeFrentes() != null) {
			edtQtdFrentes.setText(String.valueOf(pesquisaPreco.getQuantidadeFrentes()));
		}
		if (pesquisaPreco.getQuantidade() != null) {
			edtQuantidade.setText(String.valueOf(pesquisaPreco.getQuantidade()));
		}

		List<PrecoPesquisaPreco> precos = pesquisaPrecoUIHelper.pesquisar(pesquisaPreco);
		if (precos != null && getMarcasConcorrente() != null) {
			for (PrecoPesquisaPreco preco : precos) {
				int posicao = getMarcasConcorrente().indexOf(preco.getMarcaConcorrente());
				if (posicao >= 0) {
					if (preco.getPrecoConcorrente() != null) {
						edtMarcasConcorrentes.get(posicao).setText(String.valueOf(preco.getPrecoConcorrente()));
					}
					if (TipoPreco.PROMOCIONAL.equals(preco.getTipoPreco())) {
						spMarcasConcorrentes.get(posicao).setSelection(1);
					}
				}
			}
		}
	}

	/**
	 * Shows the photo just taken or, failing that, the one already stored for the activity.
	 */
	private void exibirFoto() {
		Foto exibida = (foto != null) ? foto : fotoAntiga;
		if (exibida != null && exibida.getPath() != null && new File(exibida.getPath()).exists()) {
			Glide.with(this).load(new File(exibida.getPath())).centerCrop().into(ivFoto);
		}
	}

	public void chamarCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		dataFoto = new Date();
		fotoCapturada = new File(FotoUtils.getCaminho(atividade, Foto.TipoFoto.PESQUISA_PRECO, dataFoto));

		intent.putExtra(MediaStore.EXTRA_OUTPUT, Utils.getUriFromFile(this, fotoCapturada));
		startActivityForResult(intent, CAPTURE_IMAGE_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		PromoterLog.log(this, getClass().getName(), "onActivityResult iniciado", false);
		super.onActivityResult(requestCode, resultCode, data);

		pesquisaPrecoUIHelper.openDB(this);

		if (requestCode == CAPTURE_IMAGE_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				chamarModalTagFoto();
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, getString(R.string.msg_foto_nao_capturada_cancelada), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, getString(R.string.msg_foto_nao_capturada) + " " + resultCode, Toast.LENGTH_SHORT).show();
			}
		}

		PromoterLog.log(this, getClass().getName(), "onActivityResult finalizado", false);
	}

	public void chamarModalTagFoto() {
		final DialogTagFotoUtils modalTagFoto = new DialogTagFotoUtils(
				pesquisaPrecoUIHelper.getDb(),
				this,
				Foto.TipoFoto.PESQUISA_PRECO,
				atividade,
				cliente);

		if (!modalTagFoto.criarDialogTagFoto(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				prepararFoto(modalTagFoto.getTagfotoSelecionada());
			}
		}, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				prepararFoto(null);
				modalTagFoto.fecharModal();
			}
		})) {
			prepararFoto(null);
		}
	}

	/**
	 * Resizes and marks the captured file and keeps the photo for salvarPesquisaPreco, which
	 * stores it in place of the activity's old one. Nothing is written before Save.
	 */
	private void prepararFoto(TagFoto tagFoto) {
		try {
			boolean marcaDagua = Utils.getPreferencia(Boolean.class, this, "MARCA_DAGUA_FOTO");
			boolean reconhecimentoImagem = Utils.getPreferencia(Boolean.class, this, "RECONHECIMENTO_IMAGEM");

			String textoMarcaDagua = null;
			if (marcaDagua) {
				Produto produto = atividade.getProduto();
				textoMarcaDagua = new GeraTextoMarcaDagua(this).gerar(cliente,
						(produto != null && produto.getFamilia() != null) ? produto.getFamilia() : atividade.getFamilia(),
						(produto != null) ? produto.getCategoria() : null);
			}

			SenhaFoto senhaFoto = new VerificaSenhaFoto(pesquisaPrecoUIHelper.getDb(), atividade).verificar(true);

			if (FotoUtils.reduzirFoto(fotoCapturada, marcaDagua, dataFoto, textoMarcaDagua, senhaFoto.getSenhaOuPathImagem(), reconhecimentoImagem)) {
				foto = new Foto();
				foto.setData(dataFoto);
				foto.setPath(fotoCapturada.getPath());
				foto.setNome(fotoCapturada.getName());
				foto.setStatus(Foto.StatusFoto.ABERTA);
				foto.setAtividade(atividade);
				foto.setTipo(Foto.TipoFoto.PESQUISA_PRECO);
				foto.setTagFoto(tagFoto);
				if (senhaFoto.getId() != null) {
					foto.setSenhaFoto(senhaFoto);
				}
				foto.setAnaliseFoto(reconhecimentoImagem);
				foto.setSincronizado(false);

				exibirFoto();
			} else {
				UIUtils.createAlertDialog(this, TipoAlerta.ERRO, getString(R.string.erro_salvar_foto), null, null, null).show();
			}
		} catch (Exception e) {
			Main.handleException(new PromoterException(getString(R.string.erro_capturar_foto), e));
			Toast.makeText(this, getString(R.string.erro_capturar_foto) + ": " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Our price is required. When the product has a suggested sale price, our price must lie in
	 * the product's band and each competitor price typed in the competitor band.
	 */
	private boolean validar() {
		if (edtNossoPreco.getText().toString().trim().isEmpty()) {
			UIUtils.createAlertDialog(this, TipoAlerta.ERRO, getString(R.string.pesquisa_preco_ui_informe_nosso_preco), null, null, null).show();
			return false;
		}

		Produto produto = atividade.getProduto();
		try {
			if (produto != null && produto.getPrecoMaximoComPercentual() > 0) {
				if (!validarFaixa(produto.getDescricao(), edtNossoPreco.getText().toString(),
						produto.getPrecoMinimoComPercentual(), produto.getPrecoMaximoComPercentual())) {
					return false;
				}
				for (int i = 0; i < edtMarcasConcorrentes.size(); i++) {
					String preco = edtMarcasConcorrentes.get(i).getText().toString();
					if (!preco.trim().isEmpty() && !validarFaixa(getMarcasConcorrente().get(i).getDescricao(), preco,
							produto.getPrecoMinimoConcorrenteComPercentual(), produto.getPrecoMaximoConcorrenteComPercentual())) {
						return false;
					}
				}
			}
		} catch (NumberFormatException e) {
			UIUtils.createAlertDialog(this, TipoAlerta.ERRO, getString(R.string.erro_salvar, getString(R.string.pesquisa_precos)) + ": " + e.getMessage(), null, null, null).show();
			return false;
		}
		return true;
	}

	private boolean validarFaixa(String descricao, String texto, double minimo, double maximo) {
		double valor = Double.parseDouble(texto);
		if (valor < minimo || valor > maximo) {
			UIUtils.createAlertDialog(this, TipoAlerta.ERRO,
					getString(R.string.pesquisa_preco_ui_preco_fora_da_faixa, String.format("%.2f", valor), descricao,
							String.format("%.2f", minimo), String.format("%.2f", maximo)),
					null, null, null).show();
			return false;
		}
		return true;
	}

	private void salvar() {
		if (!validar()) {
			return;
		}

		if (pesquisaPrecoUIHelper.salvarPesquisaPreco()) {
			Intent data = new Intent();
			if (atividade.getProduto() != null) {
				data.putExtra("PRODUTO", atividade.getProduto());
			}
			data.putExtra("PESQUISA_AVULSA", pesquisaAvulsa);
			setResult(Activity.RESULT_OK, data);
			finish();
		} else {
			UIUtils.createAlertDialog(this, TipoAlerta.ERRO, getString(R.string.erro_salvar, getString(R.string.pesquisa_precos)), null, null, null).show();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		PromoterLog.log(this, getClass().getName(), "onBackPressed iniciado", false);

		// As on the validity survey, the second survey of the combined price/validity flow can
		// only be left by saving it.
		if (Integer.valueOf(2).equals(pesquisaAvulsa) && Utils.getPreferencia(Boolean.class, this, "PESQUISA_PRECO_VALIDADE_COMBINADA")) {
			UIUtils.createAlertDialog(this, TipoAlerta.AVISO, getString(R.string.validacao_obrigatorio_executar_pesquisa), null, null, null).show();
		} else {
			finish();
		}

		PromoterLog.log(this, getClass().getName(), "onBackPressed finalizado", false);
	}

	@Override
	protected void onResume() {
		PromoterLog.log(this, getClass().getName(), "onResume iniciado", false);
		super.onResume();
		Utils.validarDataHoraAutomatica(this);
		PromoterLog.log(this, getClass().getName(), "onResume finalizado", false);
	}

	@Override
	protected void onRestart() {
		PromoterLog.log(this, getClass().getName(), "onRestart iniciado", false);
		super.onRestart();
		pesquisaPrecoUIHelper.openDB(this);
		PromoterLog.log(this, getClass().getName(), "onRestart finalizado", false);
	}

	@Override
	protected void onStop() {
		PromoterLog.log(this, getClass().getName(), "onStop iniciado", false);
		super.onStop();
		pesquisaPrecoUIHelper.close();
		PromoterLog.log(this, getClass().getName(), "onStop finalizado", false);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		PromoterLog.log(this, getClass().getName(), "onSaveInstanceState iniciado", false);
		super.onSaveInstanceState(outState);

		if (atividade != null) {
			if (atividade.getId() != null && atividade.getId() > 0) {
				outState.putLong("ATIVIDADE", atividade.getId());
			} else {
				outState.putSerializable("ATIVIDADE", atividade);
			}
		}
		if (fotoCapturada != null) {
			outState.putSerializable("FOTO_CAPTURADA", fotoCapturada);
		}
		if (dataFoto != null) {
			outState.putSerializable("DATA_FOTO", dataFoto);
		}
		if (foto != null) {
			outState.putSerializable("FOTO", foto);
		}
		outState.putBoolean("executado", executado);
		outState.putInt("PESQUISA_AVULSA", pesquisaAvulsa);

		ArrayList<String> precos = new ArrayList<>();
		ArrayList<Integer> tipos = new ArrayList<>();
		for (int i = 0; i < edtMarcasConcorrentes.size(); i++) {
			precos.add(edtMarcasConcorrentes.get(i).getText().toString());
			tipos.add(spMarcasConcorrentes.get(i).getSelectedItemPosition());
		}
		outState.putStringArrayList("PRECOS_CONCORRENTES", precos);
		outState.putIntegerArrayList("TIPOS_PRECO_CONCORRENTES", tipos);

		PromoterLog.log(this, getClass().getName(), "onSaveInstanceState finalizado", false);
	}

	public Atividade getAtividade() {
		return atividade;
	}

	public Foto getFoto() {
		return foto;
	}

	public Foto getFotoAntiga() {
		return fotoAntiga;
	}

	public List<MarcaConcorrente> getMarcasConcorrente() {
		return atividade.getMarcasConcorrentes();
	}

	public List<EditText> getEdtMarcasConcorrentes() {
		return edtMarcasConcorrentes;
	}

	public List<Spinner> getSpMarcasConcorrentes() {
		return spMarcasConcorrentes;
	}

	public TipoPreco getTipoPreco() {
		return spTipoPreco.getSelectedItemPosition() == 0 ? TipoPreco.NORMAL : TipoPreco.PROMOCIONAL;
	}
}
