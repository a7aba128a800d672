/*
 * Adapts a list of Roteiro objects into report rows for an Android list, each row a newly inflated
 * relatorio_roteiros_ui_linha layout. The framework sizes and identifies rows through getCount,
 * getItem and getItemId, and builds each row in getView. getView fills optional fields only when
 * the matching model values are non-null and leaves the rest at the layout's defaults. Two
 * formatters shared by all rows render dates and times. The row background is then picked from the
 * roteiro status.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class ListaRelatorioRoteirosAdapter extends BaseAdapter {
	
	/**
	 * Positions passed to getItem, getItemId and getView index straight into this list, which the
	 * constructor keeps by reference rather than copying.
	 */
	private final List<Roteiro> roteiros;
	/**
	 * Source of the layout inflater for rows and of the resources used for plural labels and
	 * background colors.
	 */
	private final Activity activity;
	
	/**
	 * Shared by every row: 'data' gives day/month/year and is used for the visit and execution
	 * dates; 'dataHora' gives only hours and minutes and is used for the start and end times.
	 */
	SimpleDateFormat data = new SimpleDateFormat( "dd/MM/yyyy", Utils.getLocale() );
	SimpleDateFormat dataHora = new SimpleDateFormat( "HH:mm", Utils.getLocale() );


	public ListaRelatorioRoteirosAdapter( List<Roteiro> roteiros,              
				              Activity activity )
	{
		this.roteiros = roteiros;
	    this.activity = activity;
	    
	  
	}


	public int getCount() {
		    return roteiros.size();
	}

	public Object getItem(int position) {
		    return roteiros.get(position);
	}

	public long getItemId(int position) {
		    // The row id is the roteiro id taken through intValue() and widened to long, so a
		    // roteiro with a null id throws NullPointerException here.
		    return  roteiros.get(position).getId().intValue();
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Roteiro roteiro = roteiros.get(position);	    
		// Each call inflates a new row without a parent, so every field not set below keeps the
		// text and visibility defined in the layout.
		View view = activity.getLayoutInflater().inflate(
				R.layout.relatorio_roteiros_ui_linha, null );
		
		TextView lb_cliente = (TextView) view.findViewById( R.id.lb_cliente );	
		// The client label uses the quantity-1 plural form when Utils.isAgencia() is true and the
		// quantity-2 form otherwise.
		lb_cliente.setText(activity.getResources().getQuantityString( R.plurals.descricao_cliente, Utils.isAgencia() ? 1 : 2)) ;
					
		// The promoter line reads "id - name"; the supervisor line is filled only when the
		// promoter has a supervisor.
		if( roteiro.getPromotor() != null )
		{
			TextView nomePromotor = (TextView) view.findViewById( R.id.tv_nome_promotor );
			nomePromotor.setText( roteiro.getPromotor().getId() + " - " + roteiro.getPromotor().getNome() );
			if( roteiro.getPromotor().getSupervisor() != null ) {
				TextView supervisor = (TextView) view.findViewById( R.id.tv_supervisor );
				supervisor.setText( roteiro.getPromotor().getSupervisor().getId() + " - " + roteiro.getPromotor().getSupervisor().getNome() );
			}
		}
		
		if( roteiro.getCliente() != null )
		{
			TextView tv_nome_cliente = (TextView) view.findViewById(
					R.id.tv_nome_cliente );
			// The client text starts from getColCpfCnpjComRazaoSocial and adds the trade name on a
			// second line only when that name is non-blank after trimming.
			StringBuilder builder = new StringBuilder( roteiro.getCliente().getColCpfCnpjComRazaoSocial() );
			if( roteiro.getCliente().getFantasia() != null && !roteiro.getCliente().getFantasia().trim().isEmpty() ) {
				builder.append( "\n" );
				builder.append( roteiro.getCliente().getFantasia() );
			}
			tv_nome_cliente.setText( builder.toString() );
			
			if( roteiro.getCliente().getCidade() != null )
			{
				TextView tv_cidade = (TextView) view.findViewById(
						R.id.tv_nome_cidade );
				tv_cidade.setText( roteiro.getCliente().getCidade().getNome() );
				
				// The state abbreviation is appended to the city name that was already set, giving
				// "city - UF".
				if( roteiro.getCliente().getCidade().getEstado() != null )
				{
					tv_cidade.setText( tv_cidade.getText() + " - " +
							roteiro.getCliente().getCidade().getEstado().getSigla() );
				}
			}
			
			TextView tv_endereco = (TextView) view.findViewById(
					R.id.tv_endereco );
			// Address and neighbourhood are checked independently: with both present the text is
			// "endereco - bairro", and with only bairro it becomes the layout's default text
			// followed by " - bairro".
			if( roteiro.getCliente().getEndereco() != null )
			{
				tv_endereco.setText( roteiro.getCliente().getEndereco() );
			}
			if( roteiro.getCliente().getBairro() != null )
			{
				tv_endereco.setText( tv_endereco.getText() + " - " +
						roteiro.getCliente().getBairro() );
			}
		
		}
		
		TextView tv_roteiroPadrao = (TextView) view.findViewById( R.id.tv_roteiro_padrao );
		// Without a standard route, both its label and its value are set to GONE so they take no
		// space in the row.
		if( roteiro.getRoteiroPadrao() != null ) {
			tv_roteiroPadrao.setText( roteiro.getRoteiroPadrao().getDescricao() );
		} else {
			view.findViewById( R.id.lb_roteiro_padrao ).setVisibility( View.GONE );
			tv_roteiroPadrao.setVisibility( View.GONE );
		}
		
		if ( roteiro.getDataVisita() != null )
		{
			TextView tv_data_visita = (TextView) view.findViewById(
					R.id.tv_data_visita );
			tv_data_visita.setText( data.format( roteiro.getDataVisita() ) );
		}
		
		// The execution date comes from the final execution time, formatted as date only, so a
		// roteiro that has started but not finished shows no execution date.
		if ( roteiro.getHoraFinalExecucao() != null )
		{
			TextView tv_data_exec
			= (TextView) view.findViewById(
					R.id.tv_data_execucao );
			tv_data_exec.setText( data.format( roteiro.getHoraFinalExecucao() ) );
		}
		
		// Start and end times use the HH:mm formatter, so only the time of day is shown next to
		// the separate date fields.
		if ( roteiro.getHoraInicioExecucao() != null )
		{
			TextView tv_data_inicial
			= (TextView) view.findViewById(
					R.id.tv_data_inicial );
			tv_data_inicial.setText( dataHora.format( roteiro.getHoraInicioExecucao() ) );
		}
		
		if ( roteiro.getHoraFinalExecucao() != null )
		{
			TextView tv_data_final
			= (TextView) view.findViewById(
					R.id.tv_data_final );
			tv_data_final.setText( dataHora.format( roteiro.getHoraFinalExecucao() ) );
		}
		
		if ( roteiro.getStatus() != null )
		{
			TextView tv_status_roteiro
			= (TextView) view.findViewById(
					R.id.tv_status_roteiro );
			// Statuses are matched by description; for the justified-without-visit status the text
			// becomes "status - reason", plus " - comment" when the comment is non-blank.
			if( roteiro.getStatus().getDescricao().equals( Roteiro.StatusRoteiro.JUSTIFICADO_SEM_EXECUCAO.getDescricao() ) ) {
				StringBuilder builder = new StringBuilder( roteiro.getStatus().getDescricao() );
				if( roteiro.getJustificativaNaoVisita() != null ) {
					builder.append( " - " );
					builder.append( roteiro.getJustificativaNaoVisita().getMotivoNaoVisita().getDescricao() );
					
					if( roteiro.getJustificativaNaoVisita().getComentario() != null && !roteiro.getJustificativaNaoVisita().getComentario().trim().isEmpty() ) {
						builder.append( " - " );
						builder.append( roteiro.getJustificativaNaoVisita().getComentario() );	
					}
				}
				tv_status_roteiro.setText(builder);
			} else {
				tv_status_roteiro.setText( roteiro.getStatus().getDescricao() );
			}
		}
		
		// getAparelho must not be null; an empty device name leaves the field at its layout
		// default.
		if ( !roteiro.getAparelho().isEmpty() )
		{
			TextView tv_criado_aparelho
			= (TextView) view.findViewById(
					R.id.tv_criado_aparelho );
			tv_criado_aparelho.setText( roteiro.getAparelho() );
		}
		
		// FINALIZADO_PROMOTOR and FINALIZADO_SUPERVISOR share one color, and any other status,
		// including null, keeps the layout's background.
		if ( Roteiro.StatusRoteiro.ABERTO.equals( roteiro.getStatus() ) )
		{
			view.setBackgroundColor( activity.getResources().getColor( R.color.aberto ) );
		} else if( Roteiro.StatusRoteiro.EXECUCAO.equals( roteiro.getStatus() )) {
			view.setBackgroundColor( activity.getResources().getColor( R.color.em_execucao ) );
		} else if( Roteiro.StatusRoteiro.FINALIZADO_COM_PENDENCIAS.equals( roteiro.getStatus() )) {
			view.setBackgroundColor( activity.getResources().getColor( R.color.finalizado_com_pendencia ) );
		} else if( Roteiro.StatusRoteiro.FINALIZADO_PROMOTOR.equals( roteiro.getStatus()) 
				|| Roteiro.StatusRoteiro.FINALIZADO_SUPERVISOR.equals( roteiro.getStatus() ) ) {
			view.setBackgroundColor( activity.getResources().getColor( R.color.finalizado_enviado ) );
		} else if( Roteiro.StatusRoteiro.JUSTIFICADO_SEM_EXECUCAO.equals( roteiro.getStatus() ) ) {
			view.setBackgroundColor( activity.getResources().getColor( R.color.vermelho ) );	
		} else if( Roteiro.StatusRoteiro.FINALIZADA_PELO_CORTE.equals( roteiro.getStatus() ) ) {
			view.setBackgroundColor( activity.getResources().getColor( R.color.amarelo_claro ) );
		}
								
		return view;
	}
}
