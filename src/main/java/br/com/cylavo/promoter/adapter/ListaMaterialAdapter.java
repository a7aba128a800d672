/*
 * Shows MaterialMerchandising items as list rows. Each row has an optional photo loaded by Glide
 * from a local file, either a supplier line or a family line, and lines for description, quantity,
 * measurements and registration date. Capacity and minimum sales volume lines are added when
 * present. Each getView call inflates a new material_ui_linha row and fills it from the item at
 * that position. The list is kept by reference and must not be null.
 */
package br.com.cylavo.promoter.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.model.MaterialMerchandising;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

public class ListaMaterialAdapter extends BaseAdapter {

	// --------------------------------------------------------------------------------------------
	// Atributos
	// --------------------------------------------------------------------------------------------
	private final Activity activity;
	private final List<MaterialMerchandising> materiais;

	// --------------------------------------------------------------------------------------------
	// Construtor
	// --------------------------------------------------------------------------------------------
	public ListaMaterialAdapter(List<MaterialMerchandising> materiais, Activity activity)
	{
		this.materiais = materiais;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return materiais.size();
	}

	@Override
	public Object getItem(int i)
	{
		return materiais.get(i);
	}

	@Override
	public long getItemId(int i)
	{
		// The id is narrowed with intValue before being widened to long, so ids outside the int
		// range wrap.
		return materiais.get(i).getId().intValue();
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		MaterialMerchandising material = materiais.get(i);

		LayoutInflater inflater = activity.getLayoutInflater();
		view = inflater.inflate(R.layout.material_ui_linha, null);

		ImageView iv = view.findViewById(R.id.material_ui_iv_foto);

		if(material.getFoto() != null) {
			File imagem = new File(material.getFoto());

			if(imagem.exists()) {
				String fotoUri = "file://" + imagem.getAbsolutePath();

				Glide.with(Main.getAppContext())
						.load(Uri.parse(fotoUri))
						.centerCrop()
						.into(iv);
			}
		}

		TextView tvFornecedor = view.findViewById(R.id.material_ui_tv_fornecedor);
		TextView tvFamilia = view.findViewById(R.id.material_ui_tv_familia);

		// This check and the family check below each hide the other line. The family check runs
		// second, so when both supplier and family are set, the family line wins and the supplier
		// line is hidden.
		if(material.getFornecedor() != null) {
			tvFornecedor.setText(activity.getString(R.string.str_fornecedor) + ": " + material.getFornecedor().getDescricao());
			tvFornecedor.setVisibility(View.VISIBLE);
			tvFamilia.setVisibility(View.GONE);
		}

		if(material.getFamilia() != null) {
			// The family line is labelled with the R.string.cliente text, not a family label.
			tvFamilia.setText(activity.getString(R.string.cliente) + ": " + material.getFamilia().getDescricao());
			tvFamilia.setVisibility(View.VISIBLE);
			tvFornecedor.setVisibility(View.GONE);
		}
		TextView tvDescricao = view.findViewById(R.id.material_ui_tv_descricao);
		tvDescricao.setText(material.getDescricao() );

		TextView tvQuantidade = view.findViewById(R.id.material_ui_tv_quantidade);
		tvQuantidade.setText(activity.getString(R.string.str_quantidade) + ": " + material.getQuantidade() );

		TextView tvMedidas = view.findViewById(R.id.material_ui_tv_medidas);
		tvMedidas.setText(activity.getString(R.string.str_medidas) + ": " + material.getMedidas() );

		TextView tvDataCadastro = view.findViewById(R.id.material_ui_tv_data_cadastro);
		// The date is shown as day/month/year with 24-hour time and seconds, for example
		// 05/03/2021 14:07:09.
		tvDataCadastro.setText(activity.getString(R.string.str_data_cadastro) + ": " + Utils.formatarDate(material.getDataCadastro(), "dd/MM/yyyy HH:mm:ss") );

		// The capacity line is filled only when capacity is non-null; otherwise its view keeps the
		// layout's own text.
		if(material.getCapacidade() != null) {
			TextView tvCapacidade = view.findViewById(R.id.material_ui_tv_capacidade);
			tvCapacidade.setText(activity.getString(R.string.str_capacidade) + ": " + material.getCapacidade() );
		}

		// The same rule applies to the minimum sales volume: it is set only when non-null.
		if(material.getVolumeVendaMinimo() != null) {
			TextView tvVolumeVendaMinimo = view.findViewById(R.id.material_ui_tv_volume_venda_minimo);
			tvVolumeVendaMinimo.setText(activity.getString(R.string.str_volume_venda_minimo) + ": " + material.getVolumeVendaMinimo() );
		}

		return view;
	}
}
