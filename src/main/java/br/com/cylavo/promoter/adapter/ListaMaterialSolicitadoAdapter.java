/*
 * Shows MovimentacaoMaterial records as rows. Each row has the material's photo and description,
 * an optional client, and the request date and quantity. Extra blocks appear for send, display and
 * cancellation data. The background color is set stage by stage in the order send, display,
 * cancellation, so a later stage's color overrides an earlier one; a record with both a send date
 * and a cancellation date ends with material_reprovado. Each call inflates a new row, so colors
 * and visibility never leak between records.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.model.MovimentacaoMaterial;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

public class ListaMaterialSolicitadoAdapter extends BaseAdapter {

	// --------------------------------------------------------------------------------------------
	// Atributos
	// --------------------------------------------------------------------------------------------
	private final Activity activity;
	private final List<MovimentacaoMaterial> materiaisSolicitados;

	// --------------------------------------------------------------------------------------------
	// Construtor
	// --------------------------------------------------------------------------------------------
	public ListaMaterialSolicitadoAdapter(List<MovimentacaoMaterial> materiaisSolicitados, Activity activity)
	{
		this.materiaisSolicitados = materiaisSolicitados;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return materiaisSolicitados.size();
	}

	@Override
	public Object getItem(int i)
	{
		return materiaisSolicitados.get(i);
	}

	@Override
	public long getItemId(int i)
	{
		// The id is narrowed with intValue before being widened to long, so ids outside the int
		// range wrap.
		return materiaisSolicitados.get(i).getId().intValue();
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		MovimentacaoMaterial materialSolicitado = materiaisSolicitados.get(i);

		LayoutInflater inflater = activity.getLayoutInflater();
		view = inflater.inflate(R.layout.material_solicitado_ui_linha, null);

		ImageView iv = view.findViewById(R.id.material_solicitado_ui_linha_iv_foto);

		// getMaterialMerchandising must be non-null for every record. The photo is loaded only
		// when a path is set and the file exists on disk.
		if(materialSolicitado.getMaterialMerchandising().getFoto() != null) {
			File imagem = new File(materialSolicitado.getMaterialMerchandising().getFoto());

			if(imagem.exists()) {
				String fotoUri = "file://" + imagem.getAbsolutePath();

				Glide.with(Main.getAppContext())
						.load(Uri.parse(fotoUri))
						.centerCrop()
						.into(iv);
			}
		}

		TextView tvDescricao = view.findViewById(R.id.material_solicitado_ui_linha_tv_material);
		tvDescricao.setText(materialSolicitado.getMaterialMerchandising().getDescricao() );

		TextView tvCliente = view.findViewById(R.id.material_solicitado_ui_linha_tv_cliente);
		// With a client the line reads "cpfCnpj razaoSocial"; without one the line is removed from
		// the layout with GONE.
		if(materialSolicitado.getCliente() != null)
			tvCliente.setText(materialSolicitado.getCliente().getCpfCnpj() + " " + materialSolicitado.getCliente().getRazaoSocial() );
		else
			tvCliente.setVisibility(View.GONE);
		
		TextView tvDataSolicitacao = view.findViewById(R.id.material_solicitado_ui_linha_tv_data_solicitacao);
		tvDataSolicitacao.setText( Utils.formatarDate(materialSolicitado.getDataMovimentacao(), "dd/MM/yyyy HH:mm" ) );

		TextView tvQuantidadeSolicitada = view.findViewById(R.id.material_solicitado_ui_linha_tv_quantidade_solicitada);
		// The quantity is shown as a bare number with no label.
		tvQuantidadeSolicitada.setText( String.valueOf( materialSolicitado.getQuantidadeMovimentada() ) );

		// The send block, the available-stock line and the material_enviado background appear only
		// once a send date exists.
		if ( materialSolicitado.getDataEnvio() != null )
		{
			TextView tvDataEnvio = view.findViewById(R.id.material_solicitado_ui_linha_tv_data_envio);
			TextView tvQuantidadeEnviada = view.findViewById(R.id.material_solicitado_ui_linha_tv_quantidade_enviada);

			tvDataEnvio.setText( Utils.formatarDate( materialSolicitado.getDataEnvio(), "dd/MM/yyyy HH:mm" ) );
			tvQuantidadeEnviada.setText( String.valueOf( materialSolicitado.getQuantidadeEnviada() ) );

			LinearLayout ll = view.findViewById( R.id.material_solicitado_ui_linha_ll_envio );
			ll.setVisibility( View.VISIBLE );
			view.setBackgroundColor( activity.getResources().getColor(R.color.material_enviado) );

			TextView quantidadeEstoqueTextView;
			quantidadeEstoqueTextView = view.findViewById( R.id.tv_quantidade_estoque_promotor );
			quantidadeEstoqueTextView.setVisibility( View.VISIBLE );

			// A null promoter stock is shown as "0". The label text is written directly here
			// rather than taken from resources.
			quantidadeEstoqueTextView.setText( "Quantidade dispovível: " + (materialSolicitado.getQuantidadeEstoquePromotor() != null ? materialSolicitado.getQuantidadeEstoquePromotor() : "0") );


			// The stock line is made visible above and hidden again here when the record has a
			// client, so it shows only for records with no client.
			if ( materialSolicitado.getCliente() != null )
			{
				quantidadeEstoqueTextView.setVisibility( View.GONE );
			}
		}

		// A display date shows the display line and switches the background to material_exposto,
		// overriding the send color.
		if ( materialSolicitado.getDataExposicao() != null )
		{
			TextView tvDataExposicao = view.findViewById( R.id.material_solicitado_ui_linha_tv_data_exposicao );

			tvDataExposicao.setText( activity.getResources().getString( R.string.str_exposicao ) + Utils.formatarDate( materialSolicitado.getDataExposicao(), "dd/MM/yyyy HH:mm"));

			tvDataExposicao.setVisibility( View.VISIBLE );
			view.setBackgroundColor( activity.getResources().getColor(R.color.material_exposto) );
		}

		// A cancellation date reveals the cancellation block with date and reason, and its
		// background color is applied last, so it always wins.
		if ( materialSolicitado.getDataCancelamento() != null )
		{
			TextView tvDataCancelamento = view.findViewById( R.id.material_solicitado_ui_linha_tv_data_reprovacao );
			TextView tvMotivoCancelamento = view.findViewById( R.id.material_solicitado_ui_linha_tv_motivo_reprovacao );

			tvDataCancelamento.setText( activity.getResources().getString( R.string.str_cancelado ) + ": " + Utils.formatarDate( materialSolicitado.getDataCancelamento(), "dd/MM/yyyy HH:mm" ) );
			tvMotivoCancelamento.setText( activity.getResources().getString( R.string.str_motivo ) + ": " + materialSolicitado.getMotivoCancelamento() );

			LinearLayout ll = (LinearLayout) view.findViewById(R.id.material_solicitado_ui_linha_ll_reprovacao );
			ll.setVisibility( View.VISIBLE );
			view.setBackgroundColor( activity.getResources().getColor( R.color.material_reprovado ) );
		}

		return view;
	}
}
