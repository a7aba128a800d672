/*
 * Lists a client's purchase history, one row per product, with the date and quantity of the last
 * purchase. When a validity survey exists for the product, the row also shows the stock and expiry
 * and is highlighted. When the host activity is HistoricoClienteUi, the rows are also coloured
 * from the activity list, and the last row can ask that screen for the next 100 entries. Tapping a
 * product's image opens FotoViewUI with that product's path.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.HistoricoCliente;
import br.com.cylavo.promoter.model.PesquisaValidade;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoter.ui.FotoViewUI;
import br.com.cylavo.promoter.ui.HistoricoClienteUi;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ListaHistoricoClienteAdapter extends BaseAdapter {

	/**
	 * Only read by verificaSeTemRupturaOuExecucaoParaProduto, and so only when the host is
	 * HistoricoClienteUi.
	 */
	private List<Atividade> atividades;
	private final List<HistoricoCliente> historicosCliente;
	private final Activity activity;
	/**
	 * Looked up by the row's Produto, so a match depends on Produto's equals and hashCode.
	 */
	private final HashMap<Produto, PesquisaValidade> pesquisasValidade;
	

	public ListaHistoricoClienteAdapter(List<HistoricoCliente> historicosCliente, Activity activity, HashMap<Produto, PesquisaValidade> pesquisasValidade, List<Atividade> atividades) {
		new ArrayList<Atividade>();
		this.historicosCliente = historicosCliente;
		this.activity = activity;
		this.pesquisasValidade = pesquisasValidade;
		this.atividades = atividades; 
	}

	@Override
	public int getCount() {
		return this.historicosCliente.size();
	}

	@Override
	public Object getItem(int position) {
		return this.historicosCliente.get(position);
	}

	@Override
	public long getItemId(int position) {
		return this.historicosCliente.get(position).getId().intValue();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HistoricoCliente historicoCliente = historicosCliente.get(position);
		
		convertView = this.activity.getLayoutInflater().inflate(R.layout.levantamento_estoque_ui_linha, null);
		
		TextView tvProduto = (TextView) convertView.findViewById(R.id.levantamento_estoque_ui_tv_produto);
		tvProduto.setText(historicoCliente.getProduto().getDescricao());
		
		TextView tvFamilia = (TextView) convertView.findViewById(R.id.levantamento_estoque_ui_tv_familia);
		tvFamilia.setText(historicoCliente.getProduto().getFamilia().getDescricao());
		// The family line is set for every row but is only visible in agency mode.
		tvFamilia.setVisibility(Utils.isAgencia() ? View.VISIBLE : View.GONE);
		
		TextView tvDtUltCompra = (TextView) convertView.findViewById(R.id.levantamento_estoque_ui_tv_dt_ult_compra);
		tvDtUltCompra.setText(this.activity.getResources().getString(R.string.data_ultima_compra) + ": " + Utils.formatarDate(historicoCliente.getDataUltimaCompra(), "dd/MM/yyyy"));
		
		TextView tvQtdUltCompra = (TextView) convertView.findViewById(R.id.levantamento_estoque_ui_tv_qtd_ult_compra);
		tvQtdUltCompra.setText(this.activity.getResources().getString(R.string.quantidade) + ": " + historicoCliente.getQtdUltimaCompra());
		
		PesquisaValidade pesquisaValidade = null;
		// A null or empty map skips the lookup, leaving pesquisaValidade null and the row
		// unhighlighted.
		if (this.pesquisasValidade != null && !this.pesquisasValidade.isEmpty()) {
			pesquisaValidade = this.pesquisasValidade.get(historicoCliente.getProduto());	
		}
		
		if (pesquisaValidade != null) {
			TextView tvEstoque = (TextView) convertView.findViewById(R.id.levantamento_estoque_ui_tv_estoque);
			tvEstoque.setVisibility(View.VISIBLE);
			tvEstoque.setText(this.activity.getResources().getString(R.string.estoque) + ": " + pesquisaValidade.getQuantidade());
			
			TextView tvVencimento = (TextView) convertView.findViewById(R.id.levantamento_estoque_ui_tv_vencimento);
			tvVencimento.setVisibility(View.VISIBLE);
			tvVencimento.setText(this.activity.getResources().getString(R.string.vencimento) + ": " + Utils.formatarDate(pesquisaValidade.getValidade(), "dd/MM/yyyy"));
			
			tvProduto.setTextColor(Color.WHITE);
			tvDtUltCompra.setTextColor(Color.WHITE);
			tvQtdUltCompra.setTextColor(Color.WHITE);
			tvEstoque.setTextColor(Color.WHITE);
			tvVencimento.setTextColor(Color.WHITE);
			
			// This background can still be replaced by the activity-based colouring below, which
			// runs afterwards.
			convertView.setBackgroundColor(activity.getResources().getColor(R.color.em_execucao));
		}
		
		if(this.activity instanceof HistoricoClienteUi){
			verificaSeTemRupturaOuExecucaoParaProduto(convertView, historicoCliente);
			
			Button btnCarregarMais = (Button) convertView.findViewById(R.id.levantamento_estoque_ui_btn_carregar_mais);
			
			// Shows the "load more" button on the last row once at least 100 rows are listed
			int numLinha = position+1;
			// Example: with exactly 100 rows, position 99 gives numLinha 100, which equals the
			// size, so the button shows; with 150 rows it shows only at position 149, and with 99
			// rows never.
			if(numLinha >= 100 && numLinha == this.historicosCliente.size()){
				btnCarregarMais.setVisibility(View.VISIBLE);
				
				// Asks the activity for the 100 entries after the listed ones: 100 rows pass 100.
				btnCarregarMais.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						((HistoricoClienteUi) activity).carregarListaHistoricoCliente(historicosCliente.size(), 100);
					}
				});
			}
			
		}
		
		ImageView ivFoto = (ImageView) convertView.findViewById(R.id.produto_ui_foto_produto);
		// The extras carry the product path under "FOTO_S3" and a flag under "APENAS EXIBICAO";
		// the keys must match what FotoViewUI reads.
		ivFoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(activity, FotoViewUI.class);
				intent.putExtra("FOTO_S3", historicoCliente.getProduto().getPath());
				intent.putExtra("APENAS EXIBICAO", true);
				activity.startActivity(intent);
			}
		});

		// The null check is on getFoto(), but the image is loaded from getPath() through a
		// presigned URL.
		if (historicoCliente.getProduto().getFoto() != null) {
			Glide.with(activity.getBaseContext())
					.load(Utils.generatePresignedUrlRequest(historicoCliente.getProduto().getPath()))
					.centerCrop()
					.into(ivFoto);
		}
		
		return convertView;
	}
	
	/**
	 * Walks every activity and recolours the row for each one whose product equals the row's
	 * product. Later matches therefore overwrite earlier ones, so the last matching activity in
	 * the list decides the colour. Within a single activity, getEstoque() false (ruptura) wins
	 * over getExecutado() (finalizado_enviado), which wins over getExecucao() (em_execucao),
	 * because each branch continues to the next activity.
	 */
	private void verificaSeTemRupturaOuExecucaoParaProduto(View convertView, HistoricoCliente historicoCliente){
		
		for(Atividade atividade : atividades){
			
			if (!atividade.getEstoque()) {
				if (historicoCliente.getProduto().equals(atividade.getProduto())) {
				convertView.setBackgroundColor(activity.getResources().getColor(R.color.ruptura));	
				}
				continue;
			  } 
			 if( atividade.getExecutado()){
				 if(historicoCliente.getProduto().equals(atividade.getProduto())){
					 convertView.setBackgroundColor(activity.getResources().getColor(R.color.finalizado_enviado));		 
				 }
				 continue;
			 }
			 
			if(atividade.getExecucao()){
				if(historicoCliente.getProduto().equals(atividade.getProduto())){
					convertView.setBackgroundColor(activity.getResources().getColor(R.color.em_execucao));
				}
			}
		}
	}
}
