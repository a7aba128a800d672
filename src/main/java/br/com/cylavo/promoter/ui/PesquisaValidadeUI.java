/*
 * Android screen that records one validity, stock or lot survey entry for the product of an
 * activity, and returns to its caller once the entry is stored. onCreate gets the activity and any
 * existing entry from the saved state or the launching Intent. It hides fields by the survey model
 * and activity type, then calls exibirDados to fill the screen from the stored entry and the
 * purchase history. The date picker writes the shared `data` field, and the save button runs
 * salvar, which validates through validar and persists through the helper. The helper's database
 * is closed in onStop and reopened in onRestart.
 */
package br.com.cylavo.promoter.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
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
import br.com.cylavo.promoter.adapter.SpinnerTipoUnitarioAdapter;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.enuns.TipoModeloPesquisa;
import br.com.cylavo.promoter.enuns.TipoUnitario;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.fragment.DatePickerFragment;
import br.com.cylavo.promoter.helper.HistoricoClienteUIHelper;
import br.com.cylavo.promoter.helper.PesquisaValidadeUIHelper;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.HistoricoCliente;
import br.com.cylavo.promoter.model.ModeloPesquisaValidade;
import br.com.cylavo.promoter.model.PesquisaValidade;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import com.amazonaws.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;

public class PesquisaValidadeUI extends AppCompatActivity  implements
											OnDatePicked{


	/**
	 * Nearly every method dereferences this without a null check, so onCreate must resolve it from
	 * an id lookup or a serialized object before the views are filled.
	 */
	private Atividade atividade;
	private TextView tvCliente,
					 tvLabelCliente,
					 tvClienteFantasia,
					 tvLabelClienteFantasia,
					 tvProduto,
					 tvLabelDataUltimaCompra,
					 tvDataUltimaCompra,
					 tvLabelQntdUltimaCompra,
					 tvQntdUltimaCompra,
					 tvVencimento,
					 tvNumeroLote,
					 tvTipoUnitario;
	private ImageView imgFotoProduto;
	private EditText edVencimento,
					 edNumeroLote,
					 edQuantidade;
	private Button btSalvar;
	private Spinner spTipoUnitario;
	/**
	 * When true, exibirDados skips loading any stored entry, so the form starts empty.
	 */
	private boolean pesquisaNova;
	/**
	 * Expiry date shared across methods. It can be set by the type-13 rule in onCreate, by
	 * exibirDados from a stored entry, by the picker, or from the saved bundle. salvar writes it
	 * only when the activity requires a validity date.
	 */
	private Date data = null;
	/**
	 * Entry being edited. If it is null or has no id, salvar builds a new entry instead of
	 * updating this one.
	 */
	private PesquisaValidade pesquisaValidade;
	private PesquisaValidadeUIHelper pesquisaVencimentoUIHelper;
	/**
	 * Assigned inside exibirDados from the model's history flag. It gates copying the last
	 * purchase quantity in salvar.
	 */
	private boolean usaHistoricoDeCompras = false;
	/**
	 * Passed through from the Intent or saved state and returned in the result. With the value 2
	 * and the combined-survey preference on, onBackPressed refuses to leave.
	 */
	private Integer pesquisaAvulsa = 0;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	PromoterLog.log(this, this.getClass().getName(), "onCreate iniciado", false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pesquisa_validade_ui);
		pesquisaVencimentoUIHelper = new PesquisaValidadeUIHelper(this);

		// onSaveInstanceState stores either a positive id as a long or the whole object under the
		// same key. Reading a Serializable with getLong yields the default -1, which sends this
		// branch to getSerializable.
		if(savedInstanceState != null){
			if(savedInstanceState.containsKey("ATIVIDADE")) {
				Long atividadeId = savedInstanceState.getLong("ATIVIDADE", -1);
				if(atividadeId != -1){
					try {
						// A DAOException is handed to Main and a toast is shown. No other fallback
						// is tried.
						atividade = pesquisaVencimentoUIHelper.pesquisar(atividadeId);
					} catch (DAOException e) {
						Main.handleException(e);
						Toast.makeText(this, "Atividade inválida", Toast.LENGTH_LONG).show();
					}
				}else{
					atividade = (Atividade) savedInstanceState.getSerializable("ATIVIDADE");
				}
			}

			if(savedInstanceState.containsKey("PESQUISA_NOVA")){
				pesquisaNova = savedInstanceState.getBoolean("PESQUISA_NOVA");
			}
			if(savedInstanceState.containsKey("PESQUISA")){
				pesquisaValidade = (PesquisaValidade) savedInstanceState.getSerializable("PESQUISA");
			}

			this.pesquisaAvulsa = savedInstanceState.getInt("PESQUISA_AVULSA", 0);
		}else{
			// A fresh start follows the same rule from the Intent: a long id is looked up,
			// otherwise a serialized activity is used if the extra exists.
			Intent data = getIntent();

			Long atividadeId = data.getLongExtra("ATIVIDADE", -1);
			if(atividadeId != -1){
				try {
					atividade = pesquisaVencimentoUIHelper.pesquisar(atividadeId);
				} catch (DAOException e) {
					Main.handleException(e);
					Toast.makeText(this, "Atividade inválida", Toast.LENGTH_LONG).show();
				}
			}else if(data.hasExtra("ATIVIDADE")){
				atividade = (Atividade) data.getSerializableExtra("ATIVIDADE");
			}

			if (data.hasExtra("PESQUISA_NOVA")) {
				pesquisaNova = data.getBooleanExtra("PESQUISA_NOVA", false);
			}

			if (data.hasExtra("PESQUISA")) {
				pesquisaValidade = (PesquisaValidade) data.getSerializableExtra("PESQUISA");
				// When an entry is passed, its own activity replaces whatever the ATIVIDADE extra
				// gave.
				atividade = pesquisaValidade.getAtividade();
			}

			this.pesquisaAvulsa = data.getIntExtra("PESQUISA_AVULSA", 0);
		}
		// Quantity 1 picks the singular client label when isAgencia is true, and quantity 2 picks
		// the plural otherwise.
		String cliente = getResources().getQuantityString(R.plurals.descricao_cliente,Utils.isAgencia() ? 1 : 2);
		tvCliente = (TextView)findViewById(R.id.pesquisa_validade_ui_tv_cliente);
		tvCliente.setText(cliente);
		tvLabelCliente = (TextView)findViewById(R.id.tv_label_cliente);
		tvLabelCliente.setText(cliente);
		tvClienteFantasia = (TextView)findViewById(R.id.pesquisa_validade_ui_tv_cliente_fantasia);
		// The trade-name, photo and last-purchase views start hidden. exibirDados makes them
		// visible only when it has data for them.
		tvClienteFantasia.setVisibility(View.GONE);
		tvLabelClienteFantasia = (TextView)findViewById(R.id.tv_label_cliente_fantasia);
		tvLabelClienteFantasia.setVisibility(View.GONE);
		tvProduto = (TextView)findViewById(R.id.pesquisa_validade_ui_tv_produto);
		imgFotoProduto = (ImageView)findViewById(R.id.pesquisa_validade_ui_foto_produto);
		imgFotoProduto.setVisibility(View.GONE);
		tvLabelDataUltimaCompra = (TextView)findViewById(R.id.tv_label_ultima_compra);
		tvLabelDataUltimaCompra.setVisibility(View.GONE);
		tvDataUltimaCompra = (TextView)findViewById(R.id.pesquisa_validade_ui_tv_ultima_compra);
		tvDataUltimaCompra.setVisibility(View.GONE);
		tvLabelQntdUltimaCompra = (TextView)findViewById(R.id.tv_label_qntd_ultima_compra);
		tvLabelQntdUltimaCompra.setVisibility(View.GONE);
		tvQntdUltimaCompra = (TextView)findViewById(R.id.pesquisa_validade_ui_tv_qntd_ultima_compra);
		tvQntdUltimaCompra.setVisibility(View.GONE);

		tvVencimento = (TextView)findViewById(R.id.pesquisa_validade_ui_tv_vencimento);

		edVencimento = (EditText)findViewById(R.id.pesquisa_validade_ui_ed_vencimento);
		edVencimento.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDatePickerDialog(v);
			}
		});

		tvNumeroLote = (TextView)findViewById(R.id.pesquisa_validade_ui_tv_numero_lote);
		edNumeroLote = (EditText)findViewById(R.id.pesquisa_validade_ui_ed_numero_lote);

		// Lot numbers are upper-cased as typed and capped at 30 characters.
		InputFilter filter[] = new InputFilter[2];
		filter[0] = new InputFilter.AllCaps();
		filter[1] = new InputFilter.LengthFilter(30);
		edNumeroLote.setFilters(filter);

		// VALIDADE keeps both date and lot, ESTOQUE hides only the date, and any other model type
		// hides both. With no model, both stay visible.
		if(atividade.getModeloPesquisaValidade() != null &&  !atividade.getModeloPesquisaValidade().getTipoModeloPesquisa().equals(TipoModeloPesquisa.VALIDADE)){
			tvVencimento.setVisibility(View.GONE);
			edVencimento.setVisibility(View.GONE);
			if(!atividade.getModeloPesquisaValidade().getTipoModeloPesquisa().equals(TipoModeloPesquisa.ESTOQUE)){
				tvNumeroLote.setVisibility(View.GONE);
				edNumeroLote.setVisibility(View.GONE);
			}
		}

		edQuantidade = (EditText)findViewById(R.id.pesquisa_validade_ui_ed_quantidade);

		btSalvar = (Button)findViewById(R.id.pesquisa_validade_ui_bt_salvar);
		btSalvar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A result is set only after a successful save. A failed validation or save keeps
				// the screen open.
				if (salvar()) {
					Intent data = new Intent();
					if(atividade != null && atividade.getProduto() != null) {
						data.putExtra("PRODUTO", atividade.getProduto());
					}
					data.putExtra("PESQUISA_AVULSA", pesquisaAvulsa);
					PesquisaValidadeUI.this.setResult(Activity.RESULT_OK, data);
					finish();
				}
			}
		});

		spTipoUnitario = (Spinner) findViewById(R.id.pesquisa_validade_ui_sp_tipo_unitario);
		tvTipoUnitario = (TextView) findViewById(R.id.pesquisa_validade_ui_tv_tipo_unitario);

		// The spinner must be filled before exibirDados, which selects a stored unit type by its
		// ordinal position.
		carregaTipoUnitario();

		// Tipo de atividade 13 não usa vencimento nem lote; a validade fica fixa em 01/01/1900
        if (atividade.getTipoAtividade().getId() == 13) {
            tvVencimento.setVisibility(View.GONE);
            edVencimento.setVisibility(View.GONE);
            data = new GregorianCalendar(1900, 0, 1).getTime();

            tvNumeroLote.setVisibility(View.GONE);
            edNumeroLote.setVisibility(View.GONE);
        }

		if (atividade.getModeloPesquisaValidade() != null) {
			getSupportActionBar().setTitle(atividade.getModeloPesquisaValidade().getTipoModeloPesquisa().toString());
		}

		// exibirDados may overwrite data from a stored entry. The bundle check after it makes a
		// date restored from saved state take precedence.
		this.exibirDados();

		if(savedInstanceState != null && savedInstanceState.containsKey("DATA_VENCIMENTO")) {
			data = (Date) savedInstanceState.getSerializable("DATA_VENCIMENTO");
		}

		PromoterLog.log(this, this.getClass().getName(), "onCreate finalizado", false);
	}

	/**
	 * The adapter lists every TipoUnitario in declaration order, so a spinner position equals the
	 * enum ordinal used by exibirDados.
	 */
	public void carregaTipoUnitario() {
		SpinnerTipoUnitarioAdapter spinnerArrayAdapter = new SpinnerTipoUnitarioAdapter(Arrays.asList(TipoUnitario.values()), this);

		spTipoUnitario.setAdapter(spinnerArrayAdapter);
		spTipoUnitario.setPrompt(getString(R.string.selecione_o_tipo));
	}

    @Override
	public void onBackPressed() {
    	PromoterLog.log(this, this.getClass().getName(), "onBackPressed iniciado", false);

    	// Integer.valueOf(2).equals compares by value. When the combined price and validity
    	// preference is on, a warning replaces finish(), so the user must save to leave.
    	if(Integer.valueOf(2).equals(pesquisaAvulsa) && Utils.getPreferencia(Boolean.class, this, "PESQUISA_PRECO_VALIDADE_COMBINADA")) {
			UIUtils.createAlertDialog(this, TipoAlerta.AVISO,getString(R.string.validacao_obrigatorio_executar_pesquisa), null, null, null).show();
		}else{
			finish();
		}

    	PromoterLog.log(this, this.getClass().getName(), "onBackPressed finalizado", false);
	}

    @Override
	protected void onSaveInstanceState(Bundle outState) {
    	PromoterLog.log(this, this.getClass().getName(), "onSaveInstanceState iniciado", false);

		super.onSaveInstanceState(outState);
		if(atividade != null) {
			// A positive id means the activity is stored, so only the id is kept and onCreate
			// reloads it. Otherwise the whole object is serialized. pesquisaValidade is not
			// written here, so after recreation exibirDados looks it up again unless pesquisaNova
			// is true.
			if (atividade.getId() > 0) {
				outState.putLong("ATIVIDADE", atividade.getId());
			} else {
				outState.putSerializable("ATIVIDADE", atividade);
			}
		}
		outState.putBoolean("PESQUISA_NOVA", pesquisaNova);
		outState.putInt("PESQUISA_AVULSA", pesquisaAvulsa);
		if(data != null) {
			outState.putSerializable("DATA_VENCIMENTO", data);
		}

		PromoterLog.log(this, this.getClass().getName(), "onSaveInstanceState finalizado", false);
	}

	@Override
	protected void onResume() {
    	PromoterLog.log(this, this.getClass().getName(), "onResume iniciado", false);
		super.onResume();
		Utils.validarDataHoraAutomatica(this);
    	PromoterLog.log(this, this.getClass().getName(), "onResume iniciado", false);
	}

	@Override
	protected void onRestart() {
		PromoterLog.log(this, this.getClass().getName(), "onRestart iniciado", false);
		super.onRestart();

		// Reopens what onStop closed, so helper queries work again when the screen returns to the
		// foreground.
		this.pesquisaVencimentoUIHelper.openDB(this);

		PromoterLog.log(this, this.getClass().getName(), "onRestart finalizado", false);
    }

    @Override
	protected void onStop() {

		PromoterLog.log(this, this.getClass().getName(), "onStop iniciado", false);
		super.onStop();

		this.pesquisaVencimentoUIHelper.close();

    	PromoterLog.log(this, this.getClass().getName(), "onStop finalizado", false);
	}

	/**
	 * Callback from DatePickerFragment. It keeps the Date for salvar and shows it as the weekday
	 * name followed by dd/MM/yyyy in the app locale.
	 */
	@Override
	public void onDatePicked(Date date) {

		PromoterLog.log(this, this.getClass().getName(), "onDatePicked iniciado", false);

		this.data = date;
		DateFormat format = new SimpleDateFormat("EEEE dd/MM/yyyy", Utils.getLocale());
		edVencimento.setText(format.format(this.data));

		PromoterLog.log(this, this.getClass().getName(), "onDatePicked finalizado", false);
	}

	public void showDatePickerDialog(View v) {
		DatePickerFragment datePicker = new DatePickerFragment(this, getString(R.string.str_selecione_data));
		datePicker.show(getSupportFragmentManager(), "datePicker");
	}


	public void exibirDados() {

		// The client comes from the route when present, otherwise from the survey. The trade name
		// is shown only when it is not null.
		if (atividade.getRoteiroRotina().getRoteiro() != null) {
			tvCliente.setText(atividade.getRoteiroRotina().getRoteiro().getCliente().getRazaoSocial());
			if(atividade.getRoteiroRotina().getRoteiro().getCliente().getFantasia() != null){
				tvLabelClienteFantasia.setText(R.string.fantasia);
				tvClienteFantasia.setText(atividade.getRoteiroRotina().getRoteiro().getCliente().getFantasia());

				tvLabelClienteFantasia.setVisibility(View.VISIBLE);
				tvClienteFantasia.setVisibility(View.VISIBLE);
			}
		}else if(atividade.getRoteiroRotina().getPesquisa() != null) {
			tvCliente.setText(atividade.getRoteiroRotina().getPesquisa().getCliente().getRazaoSocial());
			if (atividade.getRoteiroRotina().getPesquisa().getCliente().getFantasia() != null) {
				tvLabelClienteFantasia.setText(R.string.fantasia);
				tvClienteFantasia.setText(atividade.getRoteiroRotina().getPesquisa().getCliente().getFantasia());

				tvLabelClienteFantasia.setVisibility(View.VISIBLE);
				tvClienteFantasia.setVisibility(View.VISIBLE);
			}
		}

		tvProduto.setText(this.atividade.getProduto().getDescricao());
		if(this.atividade.getProduto().getFoto() != null){
			imgFotoProduto.setVisibility(View.VISIBLE);
			// The photo is loaded through a presigned URL built from the product path, and Glide
			// center-crops it into the view.
			RequestBuilder<Drawable> builder = Glide.with(this).load(Utils.generatePresignedUrlRequest(atividade.getProduto().getPath())).centerCrop();
			builder.into(imgFotoProduto);
		}

		if(atividade != null && !pesquisaNova) {

			if(pesquisaValidade == null) {
				// An entry passed in or restored is kept. Only when none exists is it fetched by
				// activity.
				pesquisaValidade = pesquisaVencimentoUIHelper.pesquisar(atividade);
			}

			if (pesquisaValidade != null) {
				try {
					// Reloads the entry's activity by id. A failure is only logged, and the fields
					// below are still filled from the entry.
					pesquisaValidade.setAtividade(pesquisaVencimentoUIHelper.pesquisar(pesquisaValidade.getAtividade().getId()));
				} catch (Exception e) {
					Main.handleException(e);
				}
				edQuantidade.setText(String.valueOf(pesquisaValidade.getQuantidade()));

				DateFormat format = new SimpleDateFormat("EEEE dd/MM/yyyy", Utils.getLocale());
				edVencimento.setText(format.format(pesquisaValidade.getValidade()));
				data = pesquisaValidade.getValidade();

				// Relies on the spinner order set in carregaTipoUnitario, where position equals
				// ordinal.
				spTipoUnitario.setSelection(pesquisaValidade.getTipoUnitario().ordinal());

				if(pesquisaValidade.getNumeroLote() != null){
					edNumeroLote.setText(pesquisaValidade.getNumeroLote());
				}
			}
		}

		if(!Utils.isAgencia()){
			ModeloPesquisaValidade modelo = pesquisaVencimentoUIHelper.pesquisarModeloPesquisaValidade(atividade);
			// The assignment inside the condition sets usaHistoricoDeCompras whenever the model
			// exists, even when there is no route. The history lookup needs the route's client.
			if(modelo != null && (usaHistoricoDeCompras = modelo.getUsarHistorico()) && atividade.getRoteiroRotina().getRoteiro() != null){
				HistoricoCliente historico = new HistoricoClienteUIHelper(this).getListarHistoricoPorClienteProduto(atividade.getRoteiroRotina().getRoteiro().getCliente(), atividade.getProduto(), true);

				if(historico != null){
					tvLabelQntdUltimaCompra.setVisibility(View.VISIBLE);
					tvLabelDataUltimaCompra.setVisibility(View.VISIBLE);

					tvQntdUltimaCompra.setVisibility(View.VISIBLE);
					tvQntdUltimaCompra.setText(String.valueOf(historico.getQtdUltimaCompra()));
					tvDataUltimaCompra.setVisibility(View.VISIBLE);
					// The last purchase date uses a plain dd/MM/yyyy pattern without the app
					// locale. Numeric fields make that difference invisible.
					tvDataUltimaCompra.setText(new SimpleDateFormat("dd/MM/yyyy").format(historico.getDataUltimaCompra()));
				}
			}
		}
	}

	public boolean validar() {
		// The date is required only when its field is visible, so hidden-date model types and
		// activity type 13 pass. Quantity is always required, but only emptiness is checked here.
		if (edVencimento.getVisibility() == View.VISIBLE && edVencimento.getText().toString().equals("")) {
			UIUtils.createAlertDialog(this, TipoAlerta.ERRO,
					getString(R.string.msg_favor_informar_o_vencimento),
					null, null, null).show();
			return false;
		} else if (edQuantidade.getText().toString().equals("")) {
			UIUtils.createAlertDialog(this, TipoAlerta.ERRO,
					getString(R.string.erro_favor_inserir_quantidade),
					null, null, null).show();
			return false;
		}

		return true;
	}

	public boolean salvar() {
		boolean salvou = false;
		if (this.validar()) {

			// An entry without an id counts as new even if the object exists, so a restored
			// unsaved entry is rebuilt from scratch.
			if(pesquisaValidade == null || pesquisaValidade.getId() == null) {

				pesquisaValidade = new PesquisaValidade();

				// Client lookup uses the same route-then-survey order as exibirDados. If neither
				// exists, no client is set.
				if (atividade.getRoteiroRotina().getRoteiro() != null) {
					pesquisaValidade.setCliente(atividade.getRoteiroRotina().getRoteiro().getCliente());
				} else if (atividade.getRoteiroRotina().getPesquisa() != null) {
					pesquisaValidade.setCliente(atividade.getRoteiroRotina().getPesquisa().getCliente());
				}

				pesquisaValidade.setAtividade(atividade);
				pesquisaValidade.setProduto(this.atividade.getProduto());
				// Integer.valueOf parses the typed text. validar has already ruled out an empty
				// string.
				pesquisaValidade.setQuantidade(Integer.valueOf(edQuantidade.getText().toString()));
				pesquisaValidade.setRealizado(new Date());
				pesquisaValidade.setDataAlerta(new Date());

				// Activities that don't need a validity date get the fixed value 1900-01-01 (year
				// 1900, month index 0, day 1) instead of data.
				if(atividade.isAtividadePesquisaValidadeComDataValidade()) {
					pesquisaValidade.setValidade(data);
				}else {
					pesquisaValidade.setValidade(new GregorianCalendar(1900, 0, 1).getTime());
				}

				// The quantity is read back from the displayed last-purchase text, and only when
				// the history was shown. That text was produced by String.valueOf on the history
				// quantity.
				if(!Utils.isAgencia() && this.usaHistoricoDeCompras && this.tvQntdUltimaCompra.getVisibility() == View.VISIBLE) {
					String _qntdUltimaCompra = this.tvQntdUltimaCompra.getText().toString();
					if (!StringUtils.isBlank(_qntdUltimaCompra)) {
						pesquisaValidade.setQntdUltimaCompra(Integer.valueOf(_qntdUltimaCompra));
					}
				}

				String _numeroLote = this.edNumeroLote.getText().toString();
				// A blank lot is skipped rather than stored, so editing an entry never clears a
				// lot it already has.
				if(!StringUtils.isBlank(_numeroLote)) {
					pesquisaValidade.setNumeroLote(_numeroLote);
				}

				// Each save marks the entry unsynced and unverified, on both the new and the
				// update path.
				pesquisaValidade.setSincronizado(Boolean.FALSE);
				pesquisaValidade.setTipoUnitario((TipoUnitario) spTipoUnitario.getSelectedItem());
				pesquisaValidade.setVerificada(false);
			}else{
				// The update path refreshes only the editable values and timestamps. Client,
				// activity and product stay as loaded.
				pesquisaValidade.setQuantidade(Integer.valueOf(edQuantidade.getText().toString()));
				pesquisaValidade.setRealizado(new Date());
				pesquisaValidade.setDataAlerta(new Date());

				if(atividade.isAtividadePesquisaValidadeComDataValidade()) {
					pesquisaValidade.setValidade(data);
				}else {
					pesquisaValidade.setValidade(new GregorianCalendar(1900, 0, 1).getTime());
				}

				if(!Utils.isAgencia() && this.usaHistoricoDeCompras && this.tvQntdUltimaCompra.getVisibility() == View.VISIBLE) {
					final String _qntdUltimaCompra = this.tvQntdUltimaCompra.getText().toString();
					if (!StringUtils.isBlank(_qntdUltimaCompra)) {
						pesquisaValidade.setQntdUltimaCompra(Integer.valueOf(_qntdUltimaCompra));
					}
				}

				final String _numeroLote = this.edNumeroLote.getText().toString();
				if(!StringUtils.isBlank(_numeroLote)) {
					pesquisaValidade.setNumeroLote(_numeroLote);
				}

				pesquisaValidade.setSincronizado(Boolean.FALSE);
				pesquisaValidade.setTipoUnitario((TipoUnitario) spTipoUnitario.getSelectedItem());
				pesquisaValidade.setVerificada(false);
			}

			// The helper's return value becomes the method's result, and it decides whether the
			// save button closes the screen.
			salvou = pesquisaVencimentoUIHelper.salvar(pesquisaValidade);
		}
		return salvou;
	}
}
