/*
 * Shows products as "code - description" rows and, for products that have a photo, loads an image
 * into each row with Glide. The URL comes from Utils.generatePresignedUrlRequest applied to the
 * product path. The list is fixed at construction, and getCount treats a null list as empty.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import com.bumptech.glide.Glide;

import java.util.List;

public class ListaProdutoFotoAdapter extends BaseAdapter {

	private final List<Produto> produtos;

	private final Activity activity;

	public ListaProdutoFotoAdapter(List<Produto> produtos, Activity activity) {
		this.produtos = produtos;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return produtos != null ? produtos.size() : 0;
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

		Produto produto = produtos.get(position);

		LayoutInflater inflater = activity.getLayoutInflater();

		// Each call inflates a new row without reusing convertView or attaching a parent, so only
		// the row layout's own settings apply.
		View view = inflater.inflate(R.layout.produto_ui_linha, null);

		TextView descricaoProduto = view.findViewById(R.id.produto_ui_tv_descricao);

		descricaoProduto.setText(produto.getCodigo() + " - " + produto.getDescricao());

		ImageView fotoProduto = view.findViewById(R.id.produto_ui_foto_produto);

		// The check uses getFoto but the URL is built from getPath; without a photo the image view
		// keeps whatever the layout sets.
		if(produto.getFoto() != null) {
			Glide.with(activity.getBaseContext())
				.load(Utils.generatePresignedUrlRequest(produto.getPath()))
				.centerCrop()
				.into(fotoProduto);
		}

		return view;
	}
}
