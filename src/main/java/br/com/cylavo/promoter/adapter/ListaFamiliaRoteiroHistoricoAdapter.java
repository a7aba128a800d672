/*
 * Shows the families of a route being built, each with its code, description and a delete button.
 * Deleting removes the family from the list passed in and refreshes the view, but only while more
 * than one remains. The list therefore cannot be emptied through this button.
 */
package br.com.cylavo.promoter.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.ui.RoteiroCriarUI;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class ListaFamiliaRoteiroHistoricoAdapter extends BaseAdapter {

	private final List<Familia> familias;

	private final RoteiroCriarUI roteiroCriarUI;

	public ListaFamiliaRoteiroHistoricoAdapter(List<Familia> familias,
	        RoteiroCriarUI roteiroCriarUI) {
		this.familias = familias;
		this.roteiroCriarUI = roteiroCriarUI;
	}

	@Override
	public int getCount() {
		return familias.size();
	}

	@Override
	public Object getItem(int position) {
		return familias.get(position);
	}

	@Override
	public long getItemId(int position) {
		return familias.get(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Familia familia = familias.get(position);
		View view = roteiroCriarUI.getLayoutInflater().inflate(
		        R.layout.roteiro_criar_ui_linha, null);

		TextView tvCodigo = (TextView) view
		        .findViewById(R.id.roteiro_criar_ui_linha_tv_codigo);
		tvCodigo.setText(familia.getCodigo());

		TextView tvDescricao = (TextView) view
		        .findViewById(R.id.roteiro_criar_ui_linha_tv_descricao);
		tvDescricao.setText(familia.getDescricao());

		ImageButton ibExcluir = (ImageButton) view
		        .findViewById(R.id.roteiro_criar_ui_linha_ib_excluir);

		ibExcluir.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// With one family left the click does nothing.
				if (familias.size() > 1) {
					// Removes from the caller's own list object, so the RoteiroCriarUI holding
					// that list sees the change.
					familias.remove(position);
					notifyDataSetChanged();
				}
			}
		});

		return view;
	}
}
