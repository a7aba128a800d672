/*
 * Builds one row per rejected photo, with a thumbnail, the date, a client label and the photo
 * type. The image comes from the local file when it still exists, and otherwise from the remote
 * copy through a presigned URL. The client label is taken from the activity, then the route, then
 * a notice looked up through the FotoReprovadaUIHelper passed in.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.cylavo.promoter.helper.FotoReprovadaUIHelper;
import br.com.cylavo.promoter.model.Foto;
import br.com.cylavo.promoter.model.Notificacao;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

public class ListaFotoReprovadaAdapter extends BaseAdapter {

	private final List<Foto> fotos;
	private final Activity activity;
	private final FotoReprovadaUIHelper fotoReprovadaUIHelper;

	public ListaFotoReprovadaAdapter(List<Foto> fotos, Activity activity, FotoReprovadaUIHelper fotoReprovadaUIHelper) {
		this.fotos = fotos;
		this.activity = activity;
		this.fotoReprovadaUIHelper = fotoReprovadaUIHelper;
	}

	@Override
	public int getCount() {
		return fotos.size();
	}

	@Override
	public Object getItem(int position) {
		return fotos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return fotos.get(position).getId().intValue();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Foto foto = fotos.get(position);
		View linha = activity.getLayoutInflater().inflate(
				R.layout.foto_reprovada_ui_linha, null);

		ImageView ivFoto = (ImageView) linha.findViewById(R.id.foto_reprovada_ui_linha_iv_foto);
		File imgFile = new File(foto.getPath());
		// A local file is decoded in full on the UI thread and scaled to a fixed 60x60 without
		// filtering, whatever its aspect ratio.
		if (imgFile.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(foto.getPath());
			Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, 60, 60, false);

			ivFoto.setImageBitmap(resizedBitmap);
		} else {
			// With no local file, the image is fetched from the remote path that
			// foto.gerarPathRemoto() gives, through a URL from Utils.generatePresignedUrlRequest.
			Glide.with(activity.getBaseContext())
					.load(Utils.generatePresignedUrlRequest(foto.gerarPathRemoto()))
					.fitCenter()
					.into(ivFoto);
		}

		TextView tvData = (TextView) linha.findViewById(R.id.foto_reprovada_ui_linha_tv_data);
		// Unlike the pending list, only the day is shown, without the time.
		tvData.setText(Utils.formatarDate(foto.getData(), "dd/MM/yyyy"));
		
		TextView tvCliente = (TextView) linha.findViewById(R.id.foto_reprovada_ui_linha_tv_cliente);
		if (foto.getAtividade() != null) {
			tvCliente.setText(foto.getAtividade().getRoteiroRotina().getRoteiro().getCliente().getColCpfCnpjComRazaoSocial());
		} else if (foto.getRoteiro() != null) {
			tvCliente.setText(foto.getRoteiro().getCliente().getColCpfCnpjComRazaoSocial());
		} else {
			// The helper is reached only when the photo has neither an activity nor a route; if it
			// returns null, the client text is left as inflated.
			Notificacao notificacao = fotoReprovadaUIHelper.pesquisarNotificacao(foto);
			
			if (notificacao != null) {
				tvCliente.setText(notificacao.getCliente().getColCpfCnpjComRazaoSocial());	
			}
		}
		
		TextView tvTipo = (TextView) linha.findViewById(R.id.foto_reprovada_ui_linha_tv_tipo);
		tvTipo.setText(foto.getTipo().getDescricao());
		
		return linha;
	}
	
}
