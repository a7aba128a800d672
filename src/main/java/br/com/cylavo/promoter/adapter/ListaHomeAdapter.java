/*
 * Draws the main menu: each row pairs the label at that position in the list passed in with an
 * icon chosen by position. The SOMENTE_MATERIAL preference switches between two position-to-icon
 * tables, so the icons line up only if the caller builds the label list in the order each table
 * expects. Positions beyond a table get no icon, and the row keeps the layout's default image.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class ListaHomeAdapter extends BaseAdapter {

	private final List<String> menu;
	private final Activity activity;

	public ListaHomeAdapter(List<String> menu, Activity activity) {
		this.menu = menu;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return this.menu.size();
	}

	@Override
	public Object getItem(int position) {
		return this.menu.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the label's hash, so two entries with the same text share an id.
		return this.menu.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, which keeps the icon choice free of state from a
		// recycled view.
		convertView = this.activity.getLayoutInflater().inflate(R.layout.principal_ui_linha, null);

		ImageView ivIcone = (ImageView) convertView.findViewById(R.id.principal_ui_linha_iv_icone);

		// The preference is read again for every row drawn, so a change takes effect the next time
		// the list redraws.
		if (Utils.getPreferencia(Boolean.class, this.activity, "SOMENTE_MATERIAL").booleanValue()) {
			// Material-only table with positions 0 to 5. For example, position 2 shows ic_mensagem
			// here but ic_notificacao in the full table.
			switch (position) {
				case 0:
					ivIcone.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_material_merchandising));
					break;
				case 1:
					ivIcone.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_pesquisa));
					break;
				case 2:
					ivIcone.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_mensagem));
					break;
				case 3:
					ivIcone.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_foto_pendente));
					break;
				case 4:
					ivIcone.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_atualizar));
					break;
				case 5:
					ivIcone.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_receber_carga));
					break;
			}
		} else {
			// Full table with positions 0 to 11; icons shared with the material-only table appear
			// here at other positions, such as ic_mensagem at 5 instead of 2.
			switch (position) {
				case 0:
					ivIcone.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_roteiro));
					break;
				case 1:
					ivIcone.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_pesquisa));
					break;
				case 2:
					ivIcone.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_notificacao));
					break;
				case 3:
					ivIcone.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_despesa));
					break;
				case 4:
					ivIcone.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_cliente));
					break;
				case 5:
					ivIcone.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_mensagem));
					break;
				case 6:
					ivIcone.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_foto_pendente));
					break;
				case 7:
					ivIcone.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_foto_reprovada));
					break;
				case 8:
					ivIcone.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_material_merchandising));
					break;
				case 9:
					ivIcone.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_estoque));
					break;
				case 10:
					ivIcone.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_atualizar));
					break;
				case 11:
					ivIcone.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_receber_carga));
					break;
			}
		}

		TextView tvDescricao = (TextView) convertView.findViewById(R.id.principal_ui_linha_tv_descricao);
		// The label always comes from the list, whichever icon table was used.
		tvDescricao.setText(this.menu.get(position));

		return convertView;
	}

}
