/*
 * Shows the items of the order being edited in PedidoNovoUI, one row per ItemPedido with quantity,
 * discount, exchange, loss, stock and total. The adapter does not keep its own copy: every call
 * reads pedido.getItensPedido(), so it follows changes to the order once notified. Each row's
 * delete button asks for confirmation, then removes the item, recalculates the order, refreshes
 * the screen and the list.
 */
package br.com.cylavo.promoter.adapter;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.cylavo.promoter.Promoter;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.model.ItemPedido;
import br.com.cylavo.promoter.model.Pedido;
import br.com.cylavo.promoter.ui.PedidoNovoUI;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

public class ListaItemPedidoAdapter extends BaseAdapter {
	
	private final Pedido pedido;
	private final PedidoNovoUI pedidoNovoUI;
	
	public ListaItemPedidoAdapter(Pedido pedido, PedidoNovoUI pedidoNovoUI) {
		this.pedido = pedido;
		this.pedidoNovoUI = pedidoNovoUI;
	}
	
	@Override
	public int getCount() {
		return this.pedido.getItensPedido().size();
	}
	
	@Override
	public Object getItem(int position) {
		return this.pedido.getItensPedido().get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The id is the product's id, not the item's, so it identifies the row by product.
		return this.pedido.getItensPedido().get(position).getProduto().getId().intValue();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ItemPedido itemPedido = pedido.getItensPedido().get(position);
		
		convertView = this.pedidoNovoUI.getLayoutInflater().inflate(R.layout.item_pedido_ui_linha, null);
		
		TextView tvDescricao 		= (TextView) convertView.findViewById(R.id.item_pedido_ui_linha_tv_descricao);
		TextView tvQuantidade 		= (TextView) convertView.findViewById(R.id.item_pedido_ui_linha_tv_quantidade);
		TextView tvDesconto 		= (TextView) convertView.findViewById(R.id.item_pedido_ui_linha_tv_desconto);
		TextView tvTroca 			= (TextView) convertView.findViewById(R.id.item_pedido_ui_linha_tv_troca);
		TextView tvPerda 			= (TextView) convertView.findViewById(R.id.item_pedido_ui_linha_tv_perda);
		TextView tvEstoque 			= (TextView) convertView.findViewById(R.id.item_pedido_ui_linha_tv_estoque);
		TextView tvTotal 			= (TextView) convertView.findViewById(R.id.item_pedido_ui_linha_tv_total);
		ImageButton ibApagar 	= (ImageButton) convertView.findViewById(R.id.item_pedido_ui_linha_ib_apagar);

		// Only for that exact Promoter.UND value, five columns are hidden; they still get their
		// text below, only their visibility changes.
		if ("gmpromorh".equals(Promoter.UND)) {
			tvDesconto.setVisibility(View.GONE);
			tvTroca.setVisibility(View.GONE);
			tvPerda.setVisibility(View.GONE);
			tvEstoque.setVisibility(View.GONE);
			tvTotal.setVisibility(View.GONE);
		}
		
		tvDescricao.setText(itemPedido.getProduto().getColCodigoComDescricao());
		tvQuantidade.setText(String.valueOf(itemPedido.getQuantidade()));
		// Money and percentage values are shown with two decimal places through
		// Utils.formatarDouble.
		tvDesconto.setText(Utils.formatarDouble(itemPedido.getPercentualDesconto(), 2));
		tvTroca.setText(Utils.formatarDouble(itemPedido.getTroca(), 2));
		tvPerda.setText(Utils.formatarDouble(itemPedido.getPerda(), 2));
		tvEstoque.setText(String.valueOf(itemPedido.getEstoque()));
		tvTotal.setText(Utils.formatarDouble(itemPedido.getTotal(), 2));
		
		ibApagar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the positive button has a listener; the negative one closes the dialog
				// without changing the order.
				UIUtils.createAlertDialog(pedidoNovoUI, TipoAlerta.SIM_NAO, pedidoNovoUI.getString(R.string.pergunta_remover_item_pedido), null, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						pedido.removerItemPedido(itemPedido);
						// Recalculation runs after the removal and before exibirDados, so the
						// totals on screen exclude the removed item; notifyDataSetChanged then
						// makes getCount see the shorter list.
						pedido.recalcular();
						
						pedidoNovoUI.exibirDados();
						notifyDataSetChanged();
					}
				}, null).show();
			}
		});
		
		return convertView;
	}
	
}
