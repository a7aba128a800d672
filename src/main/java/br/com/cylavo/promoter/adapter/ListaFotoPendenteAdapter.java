/*
 * Builds one row per pending photo, with a thumbnail, the capture date and time, a client or place
 * label and the photo type. The two DAOs share the database handed in and are only used inside
 * getView, to find the notice or expense linked to a photo. The label is chosen by a fixed
 * priority: the activity's route client, then the notice, then the expense, then the photo's own
 * route. If none applies, the label is left as the layout inflated it.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.dao.DespesaDAO;
import br.com.cylavo.promoter.dao.NotificacaoDAO;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Despesa;
import br.com.cylavo.promoter.model.Foto;
import br.com.cylavo.promoter.model.Notificacao;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

public class ListaFotoPendenteAdapter extends BaseAdapter {

	private final List<Foto> fotos;
	private final Activity activity;
	/**
	 * Both DAOs are built once per adapter and queried once per row drawn for a notice or expense
	 * photo.
	 */
	private final NotificacaoDAO notificacaoDAO;
	private final DespesaDAO despesaDAO;

	public ListaFotoPendenteAdapter(List<Foto> fotos, Activity activity, SQLiteDatabase database) {
		this.fotos = fotos;
		this.activity = activity;
		this.notificacaoDAO = new NotificacaoDAO(database);
		this.despesaDAO = new DespesaDAO(database);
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
				R.layout.foto_pendente_ui_linha, null);

		ImageView ivFoto = (ImageView) linha.findViewById(R.id.foto_pendente_ui_linha_iv_foto);
		File imgFile = new File(foto.getPath());
		// When the file is missing, the image view keeps whatever the layout defines.
		if (imgFile.exists()) {
			String fileImage = "file://" + imgFile.getAbsolutePath();
			Glide.with(Main.getAppContext())
					.load(Uri.parse(fileImage))
					.centerCrop()
					.into(ivFoto);
		}

		TextView tvData = (TextView) linha.findViewById(R.id.foto_pendente_ui_linha_tv_data);
		tvData.setText(Utils.formatarDate(foto.getData(), "dd/MM/yyyy HH:mm:ss"));
		
		TextView tvCliente = (TextView) linha.findViewById(R.id.foto_pendente_ui_linha_tv_cliente);
		// The order of these branches matters: a photo with an activity shows that activity's
		// client even if its type is NOTIFICACAO or DESPESA.
		if (foto.getAtividade() != null) {
			tvCliente.setText(foto.getAtividade().getRoteiroRotina().getRoteiro().getCliente().getCpfCnpj() + " - " + foto.getAtividade().getRoteiroRotina().getRoteiro().getCliente().getRazaoSocial());
		} else if (foto.getTipo().equals(Foto.TipoFoto.NOTIFICACAO)) {
			Notificacao notificacao = null;
			
			try {
				notificacao = this.notificacaoDAO.pesquisar(foto, true);
			} catch(DAOException e) {
				// On a DAO failure the error is passed to Main.handleException and notificacao
				// stays null, so the row falls through to the "client not found" text.
				Main.handleException(e);
			}
			
			if (notificacao != null) {
				// A notice with a linked client shows "CPF/CNPJ - company name"; without one it
				// shows the free-text client name stored on the notice.
				String descCliente = notificacao.getCliente() != null ? notificacao.getCliente().getCpfCnpj()
						+ " - "
						+ notificacao.getCliente().getRazaoSocial()
						: notificacao.getNomeCliente();
				
				tvCliente.setText(descCliente);
			} else {
				// The plural quantity only selects the string variant: 1 when Utils.isAgencia() is
				// true, 2 otherwise.
				tvCliente.setText(activity.getResources().getQuantityString(R.plurals.descricao_cliente_nao_encontrado, (Utils.isAgencia() ? 1 : 2)));
			}
		} else if (foto.getTipo().equals(Foto.TipoFoto.DESPESA)) {
			Despesa despesa = null;

			try {
				despesa = despesaDAO.pesquisar(foto, true);
			} catch (DAOException e) {
				Main.handleException(e);
			}

			if (despesa != null) {
				String estabelecimento = despesa.getEstabelecimento();
				tvCliente.setText(estabelecimento);
			} else {
				// The text is set to empty when no expense is found or the lookup failed.
				tvCliente.setText("");
			}
		} else if (foto.getRoteiro() != null) {
			tvCliente.setText(foto.getRoteiro().getCliente().getCpfCnpj() + " - " + foto.getRoteiro().getCliente().getRazaoSocial());
		}
		
		TextView tvTipo = (TextView) linha.findViewById(R.id.foto_pendente_ui_linha_tv_tipo);
		tvTipo.setText(foto.getTipo().getDescricao());
		
		return linha;
	}
	
}
