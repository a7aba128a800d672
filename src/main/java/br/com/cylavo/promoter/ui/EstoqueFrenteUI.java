/*
 * Loads the activity from the "ATIVIDADE" id, takes its client, and fills the family spinner with
 * the survey model's families for that client. Each family selection, the initial setSelection
 * included, runs carregaEstoqueFrente, which replaces estoquesFrente and the list adapter. The
 * adapter writes typed values into those same EstoqueFrente rows, and salvar reads them back.
 * salvar stops at the first product missing stock or price; otherwise it hands every record to the
 * helper and closes with RESULT_OK when the helper reports success. Both helpers' databases are
 * closed in onStop and reopened in onRestart.
 */
package br.com.cylavo.promoter.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.adapter.ListaEstoqueFrenteAdapter;
import br.com.cylavo.promoter.adapter.SpinnerFamiliaAdapter;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.helper.EstoqueFrenteFamiliaUIHelper;
import br.com.cylavo.promoter.helper.EstoqueFrenteUIHelper;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.ModeloPesquisaPrecoProduto;
import br.com.cylavo.promoter.model.PercentualIdealGondola;
import br.com.cylavo.promoter.model.PesquisaPreco;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoter.model.util.EstoqueFrente;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Shelf stock and price of the products of an activity's price survey model, one family at a time.
 * Receives "ATIVIDADE" (the activity id, a Long) and optionally "FAMILIA"; without it the
 * activity's own family is selected.
 */
public class EstoqueFrenteUI extends AppCompatActivity {

	private EstoqueFrenteUIHelper estoqueFrenteUIHelper;
	private EstoqueFrenteFamiliaUIHelper estoqueFrenteFamiliaUIHelper;

	private Atividade atividade;
	private Cliente cliente;
	private Familia familia;
	private List<Familia> familias;
	/**
	 * Starts empty, so salvar has nothing to save before a family has been loaded.
	 */
	private List<EstoqueFrente> estoquesFrente = new ArrayList<EstoqueFrente>();

	private TextView tvAtividade;
	private Spinner spFamilia;
	private TextView tvPercentualIdealGondola;
	private ListView lvProdutos;
	private Button btSalvar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PromoterLog.log(this, getClass().getName(), "onCreate iniciado", false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.estoque_frente_ui);
		setTitle(getString(R.string.str_estoque));

		estoqueFrenteUIHelper = new EstoqueFrenteUIHelper(this);
		estoqueFrenteFamiliaUIHelper = new EstoqueFrenteFamiliaUIHelper(this);

		tvAtividade = (TextView) findViewById(R.id.estoque_frente_ui_tv_atividade);
		spFamilia = (Spinner) findViewById(R.id.estoque_frente_ui_sp_familia);
		tvPercentualIdealGondola = (TextView) findViewById(R.id.estoque_frente_ui_tv_percentual_ideal_gondola);
		lvProdutos = (ListView) findViewById(R.id.estoque_frente_ui_lv_produtos);
		btSalvar = (Button) findViewById(R.id.estoque_frente_ui_bt_salvar);

		// Without the extra, the id 0 is handed to the helper as is.
		atividade = estoqueFrenteUIHelper.getAtividade(getIntent().getLongExtra("ATIVIDADE", 0));

		// The helper has already shown its error dialog; the screen stays empty.
		if (atividade == null) {
			btSalvar.setEnabled(false);
			return;
		}

		// The client comes through the activity's routine and roteiro; it keys the family list,
		// ideal percentage, ideal stock and model lookups.
		cliente = atividade.getRoteiroRotina().getRoteiro().getCliente();
		tvAtividade.setText(atividade.getDescricao());

		// A family passed in the intent takes precedence over the activity's own family.
		if (getIntent().hasExtra("FAMILIA")) {
			familia = (Familia) getIntent().getSerializableExtra("FAMILIA");
		} else {
			familia = atividade.getFamilia();
		}

		// The listener is set before the adapter and the selection, so the initial selection also
		// loads the list.
		spFamilia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				familia = (Familia) parent.getItemAtPosition(position);
				carregaEstoqueFrente();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		familias = estoqueFrenteFamiliaUIHelper.getListaFamilia(atividade.getModeloPesquisaPreco(), cliente);
		spFamilia.setAdapter(new SpinnerFamiliaAdapter(familias, this));
		spFamilia.setPrompt(getString(R.string.selecione_a_familia));
		// Position 0 is taken to be the spinner's prompt row, hence the +1: a family at index 2 of
		// familias selects position 3, and one not found gives -1 + 1 = 0. indexOf relies on
		// Familia.equals, so a family from the extra is found only if it compares equal to the
		// loaded one.
		spFamilia.setSelection(familias.indexOf(familia) + 1);

		btSalvar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				salvar();
			}
		});

		PromoterLog.log(this, getClass().getName(), "onCreate finalizado", false);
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
		estoqueFrenteUIHelper.openDB(this);
		estoqueFrenteFamiliaUIHelper.openDB(this);
		PromoterLog.log(this, getClass().getName(), "onRestart finalizado", false);
	}

	@Override
	protected void onStop() {
		PromoterLog.log(this, getClass().getName(), "onStop iniciado", false);
		super.onStop();
		estoqueFrenteUIHelper.close();
		estoqueFrenteFamiliaUIHelper.close();
		PromoterLog.log(this, getClass().getName(), "onStop finalizado", false);
	}

	/**
	 * Lists the family's products of the survey model, leaving out the products with a rupture in
	 * the activity's routine, which already count as done.
	 */
	private void carregaEstoqueFrente() {
		// Cleared first, so every early return below leaves an empty list and no percentage.
		lvProdutos.setAdapter(null);
		estoquesFrente = new ArrayList<EstoqueFrente>();
		tvPercentualIdealGondola.setText("");

		// A selected row without a family shows nothing.
		if (familia == null) {
			return;
		}

		PercentualIdealGondola percentualIdealGondola = estoqueFrenteUIHelper.getPercentualIdealGondola(cliente, familia);
		if (percentualIdealGondola != null && percentualIdealGondola.getPercentual() != null) {
			// For example, a percentage of 30 shows as the label followed by ": 30%".
			tvPercentualIdealGondola.setText(getString(R.string.str_percentual_ideal_gondola) + ": " + percentualIdealGondola.getPercentual() + "%");
		}

		// Membership relies on Produto equals and hashCode.
		Set<Produto> produtosComRuptura = new HashSet<Produto>();
		for (Atividade a : estoqueFrenteUIHelper.getListaAtividade(atividade.getRoteiroRotina())) {
			// getEstoque is a Boolean; only an explicit false marks a rupture, and null counts as
			// not answered.
			if (a.getProduto() != null && a.getEstoque() != null && !a.getEstoque()) {
				produtosComRuptura.add(a.getProduto());
			}
		}

		List<ModeloPesquisaPrecoProduto> modelos = estoqueFrenteUIHelper.getListaModeloPesquisaPrecoProduto(atividade.getModeloPesquisaPreco(), familia, cliente);
		if (modelos == null) {
			return;
		}

		for (ModeloPesquisaPrecoProduto modelo : modelos) {
			Produto produto = modelo.getProduto();
			if (produtosComRuptura.contains(produto)) {
				continue;
			}
			EstoqueFrente estoqueFrente = new EstoqueFrente();
			estoqueFrente.setModeloPesquisaPrecoProduto(modelo);
			// Ideal stock and any earlier price record are fetched with one lookup each per
			// product.
			estoqueFrente.setEstoqueIdeal(estoqueFrenteUIHelper.getEstoqueIdeal(cliente, produto));
			estoqueFrente.setPesquisaPreco(estoqueFrenteUIHelper.getPesquisaPreco(atividade, produto));
			estoquesFrente.add(estoqueFrente);
		}

		lvProdutos.setAdapter(new ListaEstoqueFrenteAdapter(estoquesFrente, this));
	}

	/**
	 * Saves a price record for every product whose stock or price was typed. A new record needs
	 * both; a record already saved keeps the value that was not retyped.
	 */
	private void salvar() {
		// The adapter stores a typed value when its field loses focus.
		View campo = getCurrentFocus();
		if (campo != null) {
			campo.clearFocus();
		}

		List<PesquisaPreco> pesquisasPreco = new ArrayList<PesquisaPreco>();
		for (EstoqueFrente estoqueFrente : estoquesFrente) {
			// Rows with nothing typed are skipped, so their saved records stay as they are.
			if (estoqueFrente.getEstoque() == null && estoqueFrente.getPreco() == null) {
				continue;
			}

			PesquisaPreco pesquisaPreco = estoqueFrente.getPesquisaPreco();
			Integer estoque = estoqueFrente.getEstoque();
			Double preco = estoqueFrente.getPreco();
			// Example: a saved record with quantity 12 and price 4.5 and only 5.0 typed as the
			// price is saved with quantity 12 and price 5.0.
			if (pesquisaPreco != null) {
				if (estoque == null) {
					estoque = pesquisaPreco.getQuantidade();
				}
				if (preco == null) {
					preco = pesquisaPreco.getPrecoNosso();
				}
			} else {
				pesquisaPreco = new PesquisaPreco();
			}

			Produto produto = estoqueFrente.getModeloPesquisaPrecoProduto().getProduto();
			// A new record with only one of the two values typed ends the save here. The alert
			// names the first such product, and no record is saved, not even the ones already
			// built.
			if (estoque == null || preco == null) {
				UIUtils.createAlertDialog(this, TipoAlerta.AVISO,
						getString(R.string.estoque_frente_ui_informe_estoque_preco, produto.getDescricao()),
						null, null, null).show();
				return;
			}

			pesquisaPreco.setAtividade(atividade);
			pesquisaPreco.setCliente(cliente);
			pesquisaPreco.setFamilia(familia);
			pesquisaPreco.setProduto(produto);
			// The date is reset to now on every save, for updated records as well.
			pesquisaPreco.setData(new Date());
			pesquisaPreco.setQuantidade(estoque);
			pesquisaPreco.setPrecoNosso(preco);
			// Every record saved here is flagged unsynchronised, edited ones included.
			pesquisaPreco.setSincronizado(false);
			pesquisasPreco.add(pesquisaPreco);
		}

		// The list is empty when nothing was typed; the helper is still called with the activity.
		if (estoqueFrenteUIHelper.salvar(atividade, pesquisasPreco)) {
			// Read after the helper's save, so the message reflects the activity's state at that
			// point.
			if (atividade.getExecutado()) {
				Toast.makeText(this, getString(R.string.str_atividade_concluida), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, getString(R.string.salvo_com_sucesso), Toast.LENGTH_SHORT).show();
			}
			setResult(RESULT_OK);
			finish();
		}
	}
}
