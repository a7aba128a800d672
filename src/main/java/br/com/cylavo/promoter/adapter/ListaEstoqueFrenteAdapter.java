/*
 * Builds editable rows for entering shelf stock and price per product, and writes the input
 * straight back into each EstoqueFrente item. The stock field commits on the Next action, which
 * also moves focus to the price field, and again when it loses focus. The price field commits on
 * Done, which hides the keyboard, and when it loses focus. The fields are then filled from the
 * item: stored stock and price first, then an attached price survey's values, which replace them
 * when present.
 */
package br.com.cylavo.promoter.adapter;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoter.model.util.EstoqueFrente;
import br.com.cylavo.promoter.ui.EstoqueFrenteUI;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class ListaEstoqueFrenteAdapter extends BaseAdapter {

	private final List<EstoqueFrente> lista;

	/**
	 * Typed as EstoqueFrenteUI; here it is used only for its layout inflater.
	 */
	private final EstoqueFrenteUI activity;

	public ListaEstoqueFrenteAdapter(List<EstoqueFrente> lista,
	        EstoqueFrenteUI activity) {
		super();
		this.lista = lista;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return lista.size();
	}

	@Override
	public Object getItem(int position) {
		return lista.get(position);
	}

	@Override
	public long getItemId(int position) {
		return lista.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final EstoqueFrente estoqueFrente = lista.get(position);
		Produto produto = estoqueFrente.getModeloPesquisaPrecoProduto()
		        .getProduto();

		View view = activity.getLayoutInflater().inflate(
		        R.layout.estoque_frrente_ui_linha, null);

		TextView tvDescricao = (TextView) view
		        .findViewById(R.id.estoque_frente_ui_linha_tv_descricao);

		TextView tvEstoqueIdeal = (TextView) view
		        .findViewById(R.id.estoque_frente_ui_linha_tv_estoque_ideal);

		final EditText edEstoque = (EditText) view
		        .findViewById(R.id.estoque_frente_ui_linha_ed_estoque);

		TextView tvPrecoSugerido = (TextView) view
		        .findViewById(R.id.estoque_frente_ui_linha_tv_preco_sugerido);

		final EditText edPreco = (EditText) view
		        .findViewById(R.id.estoque_frente_ui_linha_ed_preco);

		// Listeners are set before the fields are filled below; setText fires no editor action or
		// focus change, so filling does not write back into the item.
		edEstoque
		        .setOnEditorActionListener(new TextView.OnEditorActionListener() {

			        @Override
			        public boolean onEditorAction(TextView v, int actionId,
			                KeyEvent event) {
				        boolean retorno = true;
				        // Empty input is ignored and the previous stock is kept. Other text is
				        // trimmed and parsed as an integer, so " 12 " becomes 12.
				        if (actionId == EditorInfo.IME_ACTION_NEXT) {
					        String texto = v.getText().toString().trim();
					        if (!texto.equals("")) {
						        Integer estoque = Integer.parseInt(texto);
						        estoqueFrente.setEstoque(estoque);
						        edPreco.requestFocus();
					        }
				        }
				        // Returning true marks every action as handled, so the IME's own Next
				        // behaviour does not run; focus moves only through requestFocus, and only
				        // when text was entered.
				        return retorno;
			        }
		        });

		edEstoque.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				TextView textView = (TextView) v;
				// perdeu o foco
				if (!hasFocus) {
					// Also commits on blur, so a value typed without pressing Next is kept when
					// the user taps elsewhere.
					String texto = textView.getText().toString().trim();
					if (!texto.equals("")) {
						Integer estoque = Integer.parseInt(texto);
						estoqueFrente.setEstoque(estoque);
					}
				}
			}
		});

		edPreco.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
			        KeyEvent event) {
				boolean retorno = true;
				// On Done, trimmed text is parsed as a Double and stored, then the keyboard is
				// hidden; empty text changes nothing and keeps the keyboard open.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					String texto = v.getText().toString().trim();
					if (!texto.equals("")) {
						Double preco = Double.parseDouble(texto);
						estoqueFrente.setPreco(preco);
						esconderTeclado(v);
					}
				}
				return retorno;
			}
		});

		edPreco.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				TextView textView = (TextView) v;
				// perdeu o foco
				if (!hasFocus) {
					// Blur commit for the price, the same as for stock, so leaving the field
					// without Done still saves the value.
					String texto = textView.getText().toString().trim();
					if (!texto.equals("")) {
						Double preco = Double.parseDouble(texto);
						estoqueFrente.setPreco(preco);
					}
				}
			}
		});

		tvDescricao.setText(produto.getCodigo() + " - "
		        + produto.getDescricao());

		// Without an ideal stock, the field keeps its layout default.
		if (estoqueFrente.getEstoqueIdeal() != null) {
			tvEstoqueIdeal.setText(String.valueOf(estoqueFrente
			        .getEstoqueIdeal().getEstoqueIdeal()));
		}
		// Suggested sale price shown with two decimals through Utils.formatarDouble.
		tvPrecoSugerido.setText(Utils.formatarDouble(
		        produto.getPrecoSugeridoVenda(), 2));

		if (estoqueFrente.getEstoque() != null) {
			edEstoque.setText(String.valueOf(estoqueFrente.getEstoque()));
		}

		if (estoqueFrente.getPreco() != null) {
			edPreco.setText(Utils.formatarDouble(estoqueFrente.getPreco(), 2));
		}

		// Runs last, so a survey's precoNosso and quantidade replace the stored preco and estoque
		// in the fields; the item keeps its own values until an edit commits.
		if (estoqueFrente.getPesquisaPreco() != null) {
			edPreco.setText(String.valueOf(estoqueFrente.getPesquisaPreco()
			        .getPrecoNosso()));
			edEstoque.setText(String.valueOf(estoqueFrente.getPesquisaPreco()
			        .getQuantidade()));
		}
		return view;
	}

	/**
	 * Closes the soft keyboard for the window that holds the given field, using that field's
	 * window token.
	 */
	private void esconderTeclado(View campo) {
		InputMethodManager imm = (InputMethodManager) campo.getContext()
		        .getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(campo.getWindowToken(), 0);
	}
}
