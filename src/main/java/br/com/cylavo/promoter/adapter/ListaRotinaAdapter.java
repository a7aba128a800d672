/*
 * Lists the RoteiroRotina entries of a roteiro, one row each, with the routine description taken
 * from getDescricaoSemAtividadeExtra. Executed entries get the finalizado_enviado background, and
 * the others keep the layout's background.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cylavo.promoter.model.RoteiroRotina;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class ListaRotinaAdapter extends BaseAdapter {

	private final List<RoteiroRotina> rotinas;
	private final Activity activity;
	
	public ListaRotinaAdapter( List<RoteiroRotina> rotinas, 
								   	 Activity activity ) {
		this.rotinas = rotinas;
		this.activity = activity;
	}
	
	@Override
	public int getCount() {
		return rotinas.size();
	}

	@Override
	public Object getItem( int position ) {
		return rotinas.get( position );
	}

	@Override
	public long getItemId( int position ) {
		// The row id is the entry id through intValue() widened to long; a null id throws
		// NullPointerException.
		return rotinas.get( position ).getId().intValue();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		RoteiroRotina rotina = rotinas.get( position );
		// A new row is inflated on each call, so the background set below for executed entries
		// never carries over to other rows.
		View view = activity.getLayoutInflater().inflate( 
				R.layout.rotina_ui_linha, null );
		TextView view_roteiro = (TextView) view.findViewById( R.id.rotina_ui_tv_descricao );
		
		view_roteiro.setText( rotina.getRotina().getDescricaoSemAtividadeExtra() );
		
		// Only executed entries are recolored; an entry that is not executed keeps the layout's
		// default background.
		if( rotina.getExecutado() ) {
			view.setBackgroundColor( activity.getResources().getColor( R.color.finalizado_enviado ) );
		}
				
		return view;
	}

}
