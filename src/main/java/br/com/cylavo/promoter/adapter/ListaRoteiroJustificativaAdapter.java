/*
 * Builds the rows of the list on JustificativaNaoVisitaUI, one per roteiro. Each row shows the
 * client document and company name, trade name, full address and visit date. Labels come from the
 * host's string resources, and a missing trade name or visit date leaves only the label followed
 * by ": ". getCount, getItem and getItemId read straight from the backing list.
 */
package br.com.cylavo.promoter.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.ui.JustificativaNaoVisitaUI;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class ListaRoteiroJustificativaAdapter extends BaseAdapter {
	
	private final List<Roteiro> roteiros;
	private final JustificativaNaoVisitaUI justificativaNaoVisitaUI;

	public ListaRoteiroJustificativaAdapter( List<Roteiro> roteiros,              
				              JustificativaNaoVisitaUI justificativaNaoVisitaUI )
	{
		this.roteiros = roteiros;
	    this.justificativaNaoVisitaUI = justificativaNaoVisitaUI;
	    
	  
	}


	public int getCount() {
		    return roteiros.size();
	}

	public Object getItem(int position) {
		    return roteiros.get(position);
	}

	public long getItemId(int position) {
		    // The row id is the roteiro id through intValue() widened to long; a null id throws
		    // NullPointerException.
		    return  roteiros.get(position).getId().intValue();
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Roteiro roteiro = roteiros.get(position);
	    
		// A new row is inflated on each call, so no text from a previous row carries over.
		LayoutInflater layoutInflater = justificativaNaoVisitaUI.getLayoutInflater();
		View view = layoutInflater.inflate(
				R.layout.roteiro_justificativa_ui_linha, null );
		
		TextView tv_razao = (TextView) view.findViewById(
			R.id.roteiro_justificativa_ui_tv_razao );		
		// Every roteiro must have a non-null client, since it is dereferenced here without a
		// check.
		tv_razao.setText( roteiro.getCliente().getCpfCnpj() + " - " + roteiro.getCliente().getRazaoSocial() );
		
		TextView tv_fantasia = (TextView) view.findViewById(
			R.id.roteiro_justificativa_ui_tv_fantasia );
		tv_fantasia.setText( justificativaNaoVisitaUI.getString(R.string.str_fantasia) + ": " +
							 (roteiro.getCliente().getFantasia() != null ? roteiro.getCliente().getFantasia() : "") );
		
		TextView tv_endereco = (TextView) view.findViewById(
				R.id.roteiro_justificativa_ui_tv_endereco );
			tv_endereco.setText( justificativaNaoVisitaUI.getString(R.string.str_endereco) + ": " +
								 roteiro.getCliente().getEnderecoCompleto() );			
		
		TextView tv_data_visita = (TextView) view.findViewById(
				R.id.roteiro_justificativa_ui_tv_data_visita );
			// The visit date is shown as dd/MM/yyyy through Utils.formatarDate.
			tv_data_visita.setText( justificativaNaoVisitaUI.getString(R.string.str_data_visita) + ": " +
								    ( roteiro.getDataVisita() != null ? Utils.formatarDate( roteiro.getDataVisita(), "dd/MM/yyyy") : "") );
						
		return view;
	}
}
