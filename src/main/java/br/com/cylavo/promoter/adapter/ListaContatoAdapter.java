/*
 * Supplies list rows for a mixed list of contacts, where the concrete type of each item decides
 * what the row shows. getView checks the item against Promotor, then Usuario, then Supervisor,
 * fills the name, phone and email fields to match, and labels the row with the matching type
 * string. Promotor and Usuario rows with a pending message get a highlight background and white
 * text. Supervisor rows get their own background color instead.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.cylavo.promoter.model.Persistente;
import br.com.cylavo.promoter.model.Promotor;
import br.com.cylavo.promoter.model.Supervisor;
import br.com.cylavo.promoter.model.Usuario;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class ListaContatoAdapter extends BaseAdapter {

	/**
	 * Items may be any Persistente subtype with a numeric id; getItemId widens that id through
	 * Number.longValue, so Integer and Long ids both give a long.
	 */
	private final List<Persistente<? extends Number>> contatos;

	private final Activity activity;

	private final SQLiteDatabase db;

	public ListaContatoAdapter(List<Persistente<? extends Number>> contatos,
	        Activity activity, SQLiteDatabase db) {
		super();
		this.contatos = contatos;
		this.activity = activity;
		this.db = db;
	}

	@Override
	public int getCount() {
		return contatos.size();
	}

	@Override
	public Object getItem(int position) {
		return contatos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return contatos.get(position).getId().longValue();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Persistente<? extends Number> contato = contatos.get(position);
		LayoutInflater inflater = activity.getLayoutInflater();
		View view = inflater.inflate(R.layout.contato_linha_ui, null);
		ImageView ivFoto = (ImageView) view
		        .findViewById(R.id.contato_linha_ui_iv_foto_contato);

		TextView tvNome = (TextView) view
		        .findViewById(R.id.contato_linha_ui_tv_nome);
		TextView tvTelefone = (TextView) view
		        .findViewById(R.id.contato_linha_ui_tv_telefone);
		TextView tvEmail = (TextView) view
		        .findViewById(R.id.contato_linha_ui_tv_email);
		TextView tvTipoUsuario = (TextView) view
		        .findViewById(R.id.contato_linha_ui_tv_tipo_usuario);

		// Stays false for Supervisor and for any unmatched type, so only Promotor and Usuario rows
		// can get the unread highlight.
		boolean mensagemNaoLida = false;
		// The first matching branch wins, so a class that extends more than one checked type is
		// shown as the earlier one.
		if (contato instanceof Promotor) {
			Promotor promotor = (Promotor) contato;

			tvNome.setText(promotor.getNome());
			tvTelefone.setText(promotor.getTelefone());
			tvEmail.setText(promotor.getEmail());
			tvTipoUsuario.setText(R.string.label_promotor);
			// A null flag counts as no pending message, so a null Boolean is never unboxed.
			mensagemNaoLida = promotor.getMensagemPendente() == null ? false
			        : promotor.getMensagemPendente();

		} else if (contato instanceof Usuario) {
			Usuario usuario = (Usuario) contato;
			tvNome.setText(usuario.getNome());
			tvEmail.setText(usuario.getEmail());
			// A Usuario has no phone here, so the field is removed from the layout instead of
			// being left blank.
			tvTelefone.setVisibility(View.GONE);
			tvTipoUsuario.setText(R.string.label_usuario);
			mensagemNaoLida = usuario.getMensagemPendente() == null ? false
			        : usuario.getMensagemPendente();

		} else if (contato instanceof Supervisor) {
			Supervisor supervisor = (Supervisor) contato;
			tvNome.setText(supervisor.getNome());
			tvEmail.setText(supervisor.getEmail());
			tvTelefone.setText(supervisor.getTelefone());
			tvTipoUsuario.setText(R.string.label_supervisor);
			view.setBackgroundColor(this.activity.getResources().getColor(
			        R.color.contato_supervisor));

		}

		// Runs after the type branch: the unread background replaces the layout default, and all
		// four labels turn white to go with it.
		if (mensagemNaoLida) {

			view.setBackgroundColor(this.activity.getResources().getColor(
			        R.color.mensagem_nao_lida));
			tvNome.setTextColor(Color.WHITE);
			tvTelefone.setTextColor(Color.WHITE);
			tvEmail.setTextColor(Color.WHITE);
			tvTipoUsuario.setTextColor(Color.WHITE);
		}

		return view;
	}

}
