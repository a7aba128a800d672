/*
 * Builds one editable row per product of an order, where the user sets quantity, exchange, loss,
 * stock and discount. Every +/- tap and every DONE action on a row ends in movimentarProduto. That
 * method creates, updates or removes the product's ItemPedido in the shared Pedido, recalculates
 * the item and then the order, asks PedidoNovoUI to refresh, and redraws the row with exibirDados.
 * The Pedido is the only state shared by the rows, and each row reads its values back from it
 * instead of keeping its own.
 */
package br.com.cylavo.promoter.adapter;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.cylavo.promoter.Promoter;
import br.com.cylavo.promoter.model.ItemPedido;
import br.com.cylavo.promoter.model.Pedido;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoter.ui.PedidoNovoUI;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class ListaProdutoPedidoAdapter extends BaseAdapter {

	/**
	 * Order shared with the screen; rows find their item in it by product, so one product maps to
	 * at most the item getItemPedidoByProduto returns.
	 */
	private final Pedido pedido;
	private final List<Produto> produtos;
	private final LayoutInflater inflater;
	private final PedidoNovoUI pedidoNovoUI;

	public ListaProdutoPedidoAdapter(PedidoNovoUI pedidoNovoUI, Pedido pedido, List<Produto> produtos) {
		this.pedidoNovoUI = pedidoNovoUI;
		this.pedido = pedido;
		this.produtos = produtos;
		// Inflater taken from the screen's context and reused for every row.
		inflater = (LayoutInflater) pedidoNovoUI.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return produtos.size();
	}

	@Override
	public Object getItem(int position) {
		return produtos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return produtos.get(position).getId().intValue();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.produto_pedido_ui_linha, null);
		final Produto produto;

		// Whatever field holds focus on the screen loses it each time a row is built.
		final View currentFocus = pedidoNovoUI.getCurrentFocus();

		if(currentFocus != null) {
			currentFocus.clearFocus();
		}

		produto = produtos.get(position);

		TextView descricaoProduto = view.findViewById(R.id.produto_pedido_ui_linha_tv_descricao);

		descricaoProduto.setText(
			produto.getColCodigoComDescricao() + " (" + Utils.formatarDouble(produto.getPrecoSugeridoVenda(),
				2
			) + ")");

		Button incrementaQuantidade = view.findViewById(R.id.produto_pedido_ui_linha_bt_incrementa_quantidade);
		Button decrementaQuantidade = view.findViewById(R.id.produto_pedido_ui_linha_bt_decrementa_quantidade);
		final EditText edQuantidade = view.findViewById(R.id.produto_pedido_ui_linha_ed_quantidade);
		final EditText edTroca = view.findViewById(R.id.produto_pedido_ui_linha_ed_troca);
		final EditText edPerda = view.findViewById(R.id.produto_pedido_ui_linha_ed_perda);
		final EditText edEstoque = view.findViewById(R.id.produto_pedido_ui_linha_ed_estoque);
		final EditText edDesconto = view.findViewById(R.id.produto_pedido_ui_linha_ed_desconto);
		final TextView tvTotal = view.findViewById(R.id.produto_pedido_ui_linha_tv_total);

		// When Promoter.UND equals "gmpromorh", the row keeps only the quantity field, widened
		// with layout weight 10. The +/- buttons, exchange, loss, stock, discount and total are
		// hidden.
		if ("gmpromorh".equals(Promoter.UND)) {
			incrementaQuantidade.setVisibility(View.GONE);
			decrementaQuantidade.setVisibility(View.GONE);

			edQuantidade.setLayoutParams(
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT,
					10.0f));
			edTroca.setVisibility(View.GONE);
			edPerda.setVisibility(View.GONE);
			edEstoque.setVisibility(View.GONE);
			edDesconto.setVisibility(View.GONE);
			tvTotal.setVisibility(View.GONE);
		}

		incrementaQuantidade.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty field counts as 0, so the first tap gives quantity 1, which makes
				// movimentarProduto create the item.
				Integer quantidade = Integer.parseInt("0");

				if (!edQuantidade.getText().toString().equals("")) {
					quantidade = Integer.parseInt(edQuantidade.getText().toString());
				}

				quantidade = quantidade + 1;

				movimentarProduto(quantidade,
					produto,
					edQuantidade,
					edDesconto,
					edTroca,
					edPerda,
					edEstoque,
					tvTotal
				);
			}
		});

		decrementaQuantidade.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// An empty field makes the tap do nothing. From 1 the tap gives 0 and removes the
				// item; from 0 it gives -1, which movimentarProduto neither stores nor removes.
				if (!edQuantidade.getText().toString().equals("")) {

					Integer quantidade = Integer.parseInt(edQuantidade.getText().toString());
					quantidade = quantidade - 1;

					movimentarProduto(quantidade,
						produto,
						edQuantidade,
						edDesconto,
						edTroca,
						edPerda,
						edEstoque,
						tvTotal
					);
				}
			}
		});

		edQuantidade.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Integer quantidade;

				// Only DONE triggers an update and closes the keyboard; returning true consumes
				// every editor action, DONE or not.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					String quantidadeString = v.getText().toString();

					if (!quantidadeString.equals("")) {
						quantidade = Integer.parseInt(quantidadeString);
						movimentarProduto(quantidade,
							produto,
							edQuantidade,
							edDesconto,
							edTroca,
							edPerda,
							edEstoque,
							tvTotal
						);
					}

					esconderTeclado(edQuantidade);
				}

				return true;
			}
		});

		edTroca.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if (!v.getText().toString().equals("")) {
						// Passing null makes movimentarProduto take the quantity from
						// edQuantidade. On a row with an empty quantity no item exists, so the row
						// is simply redrawn blank.
						movimentarProduto(null,
							produto,
							edQuantidade,
							edDesconto,
							edTroca,
							edPerda,
							edEstoque,
							tvTotal
						);
					}

					esconderTeclado(edTroca);
				}

				return true;
			}
		});

		edPerda.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if (!v.getText().toString().equals("")) {
						movimentarProduto(null,
							produto,
							edQuantidade,
							edDesconto,
							edTroca,
							edPerda,
							edEstoque,
							tvTotal
						);
					}

					esconderTeclado(edPerda);
				}

				return true;
			}
		});

		edEstoque.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if (!v.getText().toString().equals("")) {
						movimentarProduto(null,
							produto,
							edQuantidade,
							edDesconto,
							edTroca,
							edPerda,
							edEstoque,
							tvTotal
						);
					}

					esconderTeclado(edEstoque);
				}

				return true;
			}
		});

		edDesconto.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if (!v.getText().toString().equals("")) {
						movimentarProduto(null,
							produto,
							edQuantidade,
							edDesconto,
							edTroca,
							edPerda,
							edEstoque,
							tvTotal
						);
					}

					esconderTeclado(edDesconto);
				}

				return true;
			}
		});

		exibirDados(produto, edQuantidade, edDesconto, edTroca, edPerda, edEstoque, tvTotal);

		return view;
	}

	/**
	 * Applies a row's fields to the order; quantidade is the new quantity, or null to read it from
	 * edQuantidade.
	 */
	private void movimentarProduto(final Integer quantidade, final Produto produto, final EditText edQuantidade,
		final EditText edDesconto, final EditText edTroca, final EditText edPerda,
		final EditText edEstoque, final TextView tvTotal) {
		Integer quantidadeNova = quantidade;
		ItemPedido itemPedido = pedido.getItemPedidoByProduto(produto);

		pedidoNovoUI.setProduto(produto);

		if (quantidade == null) {
			if (!edQuantidade.getText().toString().isEmpty()) {
				quantidadeNova = Integer.parseInt(edQuantidade.getText().toString());
			}
		}

		if (quantidadeNova != null) {
			// Zero removes an existing item. A positive value creates the item if missing
			// (starting at 1) and then sets the real quantity. A negative value leaves the order
			// unchanged.
			if (quantidadeNova == 0) {
				if (itemPedido != null) {
					pedido.removerItemPedido(itemPedido);
				}
			} else if (quantidadeNova > 0) {
				if (itemPedido == null) {
					itemPedido = criarItemPedido(produto);
					pedido.adicionarItemPedido(itemPedido);
				}

				itemPedido.setQuantidade(quantidadeNova);
			}
		}

		// Without an item for this product there is nothing to update, so the row is redrawn.
		if (itemPedido == null) {
			exibirDados(produto, edQuantidade, edDesconto, edTroca, edPerda, edEstoque, tvTotal);
			return;
		}

		if (!edDesconto.getText().toString().isEmpty()) {
			Double perDesconto = Double.parseDouble(edDesconto.getText().toString());

			// The discount is applied only strictly between 0 and 100: 10 sets 10%, while 0 or 100
			// leaves the item's previous percentage.
			if (perDesconto > 0.0 && perDesconto < 100.0) {
				itemPedido.setPercentualDesconto(perDesconto);
			}
		}

		// Each non-empty field overwrites the item's value; an empty field keeps what the item
		// already had.
		if (!edTroca.getText().toString().isEmpty()) {
			itemPedido.setTroca(Double.parseDouble(edTroca.getText().toString()));
		}

		if (!edPerda.getText().toString().isEmpty()) {
			itemPedido.setPerda(Double.parseDouble(edPerda.getText().toString()));
		}

		if (!edEstoque.getText().toString().isEmpty()) {
			itemPedido.setEstoque(Integer.parseInt(edEstoque.getText().toString()));
		}

		// The item is recalculated before the order so the order's totals see the item's new
		// values.
		itemPedido.recalcular();

		pedido.recalcular();

		// The screen's summary and item list are refreshed before this row is rewritten from the
		// updated item.
		pedidoNovoUI.exibirDados();

		pedidoNovoUI.carregarItemPedido();

		exibirDados(produto, edQuantidade, edDesconto, edTroca, edPerda, edEstoque, tvTotal);

		// Makes the list rebuild its rows, each reading its values back from pedido.
		ListaProdutoPedidoAdapter.this.notifyDataSetChanged();
	}

	/**
	 * A new item starts at quantity 1 at the suggested sale price, with no discount, exchange,
	 * loss or stock. Its total is one unit's price, e.g. price 12.50 gives total 12.50;
	 * movimentarProduto then sets the real quantity.
	 */
	public ItemPedido criarItemPedido(final Produto produto) {
		ItemPedido novoItem = new ItemPedido(pedido);
		novoItem.setQuantidade(1);
		novoItem.setTroca(0.0);
		novoItem.setPerda(0.0);
		novoItem.setPreco(produto.getPrecoSugeridoVenda());
		novoItem.setPrecoComDesconto(produto.getPrecoSugeridoVenda());
		novoItem.setPercentualDesconto(0.0);
		novoItem.setValorDesconto(0.0);
		novoItem.setEstoque(0);
		novoItem.setTotal(produto.getPrecoSugeridoVenda());
		novoItem.setProduto(produto);
		novoItem.setCliente(pedido.getCliente());
		return novoItem;
	}

	/**
	 * Writes the row from the product's item, with discount and total at 2 decimals and exchange
	 * and loss at 0. Without an item, all fields are cleared and the total shows "0". It then
	 * hides the keyboard for whatever view has focus.
	 */
	public void exibirDados(final Produto produto, final EditText edQuantidade, final EditText edDesconto,
		final EditText edTroca, final EditText edPerda, final EditText edEstoque, final TextView tvTotal) {

		ItemPedido itemPedido = pedido.getItemPedidoByProduto(produto);

		if (itemPedido != null) {
			edQuantidade.setText(String.valueOf(itemPedido.getQuantidade()));
			edDesconto.setText(Utils.formatarDouble(itemPedido.getPercentualDesconto(), 2));
			edTroca.setText(Utils.formatarDouble(itemPedido.getTroca(), 0));
			edPerda.setText(Utils.formatarDouble(itemPedido.getPerda(), 0));
			edEstoque.setText(String.valueOf(itemPedido.getEstoque()));
			tvTotal.setText(Utils.formatarDouble(itemPedido.getTotal(), 2));
		} else {
			edQuantidade.setText("");
			edDesconto.setText("");
			edTroca.setText("");
			edPerda.setText("");
			edEstoque.setText("");
			tvTotal.setText(String.valueOf(0));
		}

		esconderTeclado(pedidoNovoUI.getCurrentFocus());
	}

	/**
	 * Does nothing when no view is given, as when the screen has no focused view.
	 */
	private void esconderTeclado(final View view) {
		if (view != null) {
			InputMethodManager inm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
			inm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
