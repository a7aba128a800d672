/*
 * Builds the rows of the roteiro list shown by RoteiroUI, which supplies the inflater, strings and
 * colors and also receives row actions. getView reads client, status and schedule data from each
 * Roteiro. It shows the optional lines (anticipated, standard route, start time, points,
 * justification) only when they apply, and colors the row by status, switching texts to white on
 * some backgrounds. Rows whose roteiro id is negative get a remove button that deletes the entry
 * through RoteiroUI and then asks it to reload the list with the current time, so the adapter
 * depends on RoteiroUI to refresh what it displays.
 */
package br.com.cylavo.promoter.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.cylavo.promoter.model.JustificativaNaoVisita;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.model.Roteiro.StatusRoteiro;
import br.com.cylavo.promoter.ui.RoteiroUI;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.Date;
import java.util.List;

public class ListaRoteiroAdapter extends BaseAdapter {
	
	private final List<Roteiro> roteiros;
	/**
	 * Host screen used both as an Activity (inflater, getString, getResources) and for data
	 * callbacks: apagarRetornoRoteiro, carregaRoteiros and getJustificativaNaoVisita.
	 */
	private final RoteiroUI roteiroUI;

	public ListaRoteiroAdapter( List<Roteiro> roteiros,              
				              RoteiroUI roteiroUI )
	{
		this.roteiros = roteiros;
	    this.roteiroUI = roteiroUI;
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
		
		// Declared final so the remove-button listener created below can capture it.
		final Roteiro roteiro = roteiros.get(position);
	    
		LayoutInflater layoutInflater = roteiroUI.getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.roteiro_ui_linha, null );
		
		TextView tv_razao = (TextView) view.findViewById( R.id.roteiro_ui_tv_razao );		
		// Every roteiro in the list must have a non-null client, as it is read here without a
		// check.
		tv_razao.setText( roteiro.getCliente().getCpfCnpj() + " - " + roteiro.getCliente().getRazaoSocial() );

		//exibir roteiro antecipado
		TextView tv_antecipado = (TextView) view.findViewById( R.id.roteiro_ui_tv_antecipado );

		// Anticipated rows show their label; only while the status is ABERTO does the label also
		// get a fixed grey background.
		if (roteiro.getAntecipado()) {
			tv_antecipado.setText(R.string.str_roteiro_antecipado);
			tv_antecipado.setVisibility(View.VISIBLE);

			if (roteiro.getStatus().equals(StatusRoteiro.ABERTO))
				tv_antecipado.setBackgroundColor(Color.parseColor("#9A9E9A"));
		}

		//exibir total de pontos
		TextView tv_totalPontos = (TextView) view.findViewById(R.id.roteiro_ui_tv_total_pontos);
		// Stays null when there is no described standard route, which is why every color branch
		// checks it before setting the text color.
		TextView tv_roteiroPadrao = null;

		if( roteiro.getRoteiroPadrao() != null && roteiro.getRoteiroPadrao().getDescricao() != null) {
			tv_roteiroPadrao = (TextView) view.findViewById(R.id.roteiro_ui_tv_roteiro_padrao );
			tv_roteiroPadrao.setVisibility(View.VISIBLE);

			// The locale-aware format yields "<label>: <id> - <description>", e.g. an id of 12
			// gives "<label>: 12 - <description>".
			tv_roteiroPadrao.setText(String.format(Utils.getLocale(), "%s: %d - %s", roteiroUI.getString( R.string.str_roteiro_padrao ), roteiro.getRoteiroPadrao().getId(), roteiro.getRoteiroPadrao().getDescricao()));
		}

		TextView tv_fantasia = (TextView) view.findViewById(
			R.id.roteiro_ui_tv_fantasia );
		// A missing trade name leaves just the label followed by ": ".
		tv_fantasia.setText( roteiroUI.getString(R.string.str_fantasia) + ": " +
							 (roteiro.getCliente().getFantasia() != null ? roteiro.getCliente().getFantasia() : "") );
		
		TextView tv_endereco = (TextView) view.findViewById(
				R.id.roteiro_ui_tv_endereco );
		tv_endereco.setText( roteiroUI.getString(R.string.str_endereco) + ": " +
				 			roteiro.getCliente().getEnderecoCompleto() );
		
		TextView tv_horario_inicio = (TextView) view.findViewById(
				R.id.roteiro_ui_tv_horario_inicio );
		// The start time is shown only once the status has left ABERTO, with full date and
		// seconds.
		if( roteiro.getHoraInicioExecucao() != null && !StatusRoteiro.ABERTO.equals( roteiro.getStatus() ) ) {

			tv_horario_inicio.setText( roteiroUI.getString( R.string.hora_inicio ) + ": " +
					Utils.formatarDate( roteiro.getHoraInicioExecucao(), "dd/MM/yyyy HH:mm:ss" ) );
			tv_horario_inicio.setVisibility( View.VISIBLE );
		}
		
		// Only rows with a negative id get the visible remove button.
		if( roteiro.getId().intValue() < 0 ) {
			ImageView remover = (ImageView) view.findViewById( R.id.roteiro_ui_linha_iv_remover );
			remover.setVisibility( View.VISIBLE );
			remover.setOnClickListener( new View.OnClickListener() {				
				@Override
				public void onClick( View v ) {
					// After removal the host reloads its roteiros, passing the current date and
					// time.
					roteiroUI.apagarRetornoRoteiro( roteiro );
					roteiroUI.carregaRoteiros( new Date() );
				}
			} );
		}
		
		// getStatus must be non-null here; EXECUCAO, EXECUCAO_ENVIADO, FINALIZADO_COM_PENDENCIAS
		// and JUSTIFICADO_SEM_EXECUCAO also turn all row texts white, while the other listed
		// statuses change only the background.
		if ( roteiro.getStatus().equals( StatusRoteiro.ABERTO ) ) {
			view.setBackgroundColor( roteiroUI.getResources().getColor( R.color.aberto ) );
		} else if( roteiro.getStatus().equals( StatusRoteiro.EXECUCAO ) || roteiro.getStatus().equals( StatusRoteiro.EXECUCAO_ENVIADO ) ) {
			view.setBackgroundColor( roteiroUI.getResources().getColor( R.color.em_execucao ) );
			tv_razao.setTextColor( Color.WHITE );
			tv_fantasia.setTextColor( Color.WHITE );
			tv_endereco.setTextColor( Color.WHITE );
			tv_horario_inicio.setTextColor( Color.WHITE );
			tv_totalPontos.setTextColor( Color.WHITE );
			tv_antecipado.setTextColor( Color.WHITE );
			if( tv_roteiroPadrao != null)
				tv_roteiroPadrao.setTextColor( Color.WHITE );
		} else if( roteiro.getStatus().equals( Roteiro.StatusRoteiro.FINALIZADO_COM_PENDENCIAS ) ) {
			view.setBackgroundColor( roteiroUI.getResources().getColor( R.color.finalizado_com_pendencia ) );
			tv_razao.setTextColor( Color.WHITE );
			tv_fantasia.setTextColor( Color.WHITE );
			tv_endereco.setTextColor( Color.WHITE );
			tv_horario_inicio.setTextColor( Color.WHITE );
			tv_totalPontos.setTextColor( Color.WHITE );
			tv_antecipado.setTextColor( Color.WHITE );
			if(tv_roteiroPadrao != null) tv_roteiroPadrao.setTextColor( Color.WHITE );
		} else if( roteiro.getStatus().equals( StatusRoteiro.FINALIZADO_PROMOTOR ) ) {
			view.setBackgroundColor( roteiroUI.getResources().getColor( R.color.finalizado_promotor ) );
		} else if( roteiro.getStatus().equals( StatusRoteiro.FINALIZADO_ENVIADO ) ) {
			view.setBackgroundColor( roteiroUI.getResources().getColor( R.color.finalizado_enviado ) );
		} else if( roteiro.getStatus().equals( StatusRoteiro.JUSTIFICADO_SEM_EXECUCAO ) ) {
			view.setBackgroundColor( roteiroUI.getResources().getColor( R.color.vermelho ) );
			tv_razao.setTextColor( Color.WHITE );
			tv_fantasia.setTextColor( Color.WHITE );
			tv_endereco.setTextColor( Color.WHITE );
			tv_horario_inicio.setTextColor( Color.WHITE );
			tv_totalPontos.setTextColor( Color.WHITE );
			tv_antecipado.setTextColor( Color.WHITE );
			if(tv_roteiroPadrao != null) tv_roteiroPadrao.setTextColor( Color.WHITE );
			
			// The justification is fetched from the host rather than from the roteiro; when found,
			// the reason line reads "<label>: motive" and a comment line appears only for a
			// non-blank comment.
			JustificativaNaoVisita justificativaNaoVisita = roteiroUI.getJustificativaNaoVisita( roteiro );
			if( justificativaNaoVisita != null ) {
								
				TextView tv_justificativa_nao_visita = (TextView) view.findViewById( R.id.roteiro_ui_tv_justificativa_nao_visita );
				
				tv_justificativa_nao_visita.setVisibility( TextView.VISIBLE );
				tv_justificativa_nao_visita.setText( roteiroUI.getString( R.string.str_justificativa ) + ": " + justificativaNaoVisita.getMotivoNaoVisita().getDescricao() );
				tv_justificativa_nao_visita.setTextColor( Color.WHITE );
				
				String comentario = justificativaNaoVisita.getComentario();
				if( comentario != null && comentario.trim().length() > 0 ) {
					TextView tv_justificativa_nao_visita_comentario = (TextView) view.findViewById( R.id.roteiro_ui_tv_justificativa_nao_visita_comentario );
					tv_justificativa_nao_visita_comentario.setVisibility( TextView.VISIBLE );
					tv_justificativa_nao_visita_comentario.setText( roteiroUI.getString( R.string.str_comentario ) + ": " + comentario );
					tv_justificativa_nao_visita_comentario.setTextColor( Color.WHITE );
				}
				
			}
		}
		
		// The points line appears only for a positive total; its label is a fixed literal rather
		// than a string resource.
		if( roteiro.getTotalPontos() != null && roteiro.getTotalPontos() > 0 ) {
			tv_totalPontos.setVisibility( View.VISIBLE );
			tv_totalPontos.setText( "Total de Pontos: " + roteiro.getTotalPontosString() );
		}			
						
		return view;
	}
}
