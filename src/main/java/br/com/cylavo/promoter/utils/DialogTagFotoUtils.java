/*
 * Builds and shows a modal dialog in which the user picks a photo tag from a tree loaded from
 * SQLite through TagFotoDAO. criarDialogTagFoto loads the top-level tags for the photo type and
 * activity, fills in every tag's children recursively, and drops tags whose business branches
 * exclude the client. The tags are shown in a GridView that moves down into a clicked tag's
 * children, or back up to the parent level when position 0 is clicked. OK stays disabled until a
 * tag without children is chosen; the choice is kept in tagfotoSelecionada for the OK listener to
 * read through getTagfotoSelecionada.
 */
package br.com.cylavo.promoter.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import br.com.cylavo.promoter.adapter.SpinnerTagFotoAdapter;
import br.com.cylavo.promoter.dao.TagFotoDAO;
import br.com.cylavo.promoter.enuns.SimNao;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Foto;
import br.com.cylavo.promoter.model.RoteiroRotina;
import br.com.cylavo.promoter.model.TagFoto;
import br.com.cylavo.promoterandroid.R;

import java.util.Iterator;
import java.util.List;

public class DialogTagFotoUtils {

	private final SQLiteDatabase db;
	private final Activity activity;
	private final Foto.TipoFoto tipoFoto;
	private TagFoto tagfotoSelecionada;
	private SpinnerTagFotoAdapter spinnerTagFotoAdapter = null;
	private List<TagFoto> listaTagsFoto;
	private RoteiroRotina roteiroRotina;
	private GridView gridView;
	private final Cliente cliente;

	final AlertDialog.Builder builder;
	private AlertDialog alerta;
	private Atividade atividade;

	/**
	 * If objeto is neither an Atividade nor a RoteiroRotina, both fields stay null, and the DAO
	 * queries then receive a null atividade.
	 */
	public DialogTagFotoUtils(SQLiteDatabase db, Activity activity, Foto.TipoFoto tipoFoto, Object objeto,
			Cliente cliente) {
		super();
		this.db = db;
		this.activity = activity;
		this.builder = new AlertDialog.Builder(this.activity);
		this.tipoFoto = tipoFoto;
		this.cliente = cliente;
		if (objeto instanceof Atividade) {
			this.atividade = (Atividade) objeto;
		} else if (objeto instanceof RoteiroRotina) {
			this.roteiroRotina = (RoteiroRotina) objeto;
		}
	}

	/**
	 * Filters by the photo type's enum name and orders by "descricao"; the overload below skips
	 * the type filter.
	 */
	public List<TagFoto> listarTagsFotoPai(Foto.TipoFoto tipoFoto, Atividade atividade) throws DAOException {
		TagFotoDAO tagFotoDAO = new TagFotoDAO(db);
		return removerTagSemPermissao(
				tagFotoDAO.listarTagsFotoPai(tipoFoto.name(), atividade, "descricao"));
	}

	/**
	 * Removes entries in place and returns the same list. A tag restricted to branches [A, B] is
	 * dropped for a client in branch C, while a tag with an empty branch list is always kept. With
	 * no client, nothing is filtered.
	 */
	public List<TagFoto> removerTagSemPermissao(List<TagFoto> lista) {
		if (cliente == null) {
			return lista;
		}
		Iterator<TagFoto> iterator = lista.iterator();
		while (iterator.hasNext()) {
			TagFoto tag = iterator.next();
			if (!tag.getRamoAtividades().isEmpty() && !tag.getRamoAtividades().contains(cliente.getRamoAtividade()))
				iterator.remove();
		}
		return lista;
	}

	public List<TagFoto> listarTagsFotoPai(Atividade atividade) throws DAOException {
		TagFotoDAO tagFotoDAO = new TagFotoDAO(db);
		return removerTagSemPermissao(tagFotoDAO.listarTagsFotoPai("descricao", atividade));
	}

	public List<TagFoto> listarTagsFotoPorIdPai(int idPai, Atividade atividade) throws DAOException {
		TagFotoDAO tagFotoDAO = new TagFotoDAO(db);
		return removerTagSemPermissao(
				tagFotoDAO.listarTagsFotoPorIdPai(idPai, atividade, "descricao"));
	}

	/**
	 * Returns true only when tags exist and the dialog was shown; it returns false for an empty
	 * result or after logging any exception. The dialog cannot be dismissed from outside, and
	 * Cancel is left out when a top-level tag is mandatory.
	 */
	public boolean criarDialogTagFoto(final DialogInterface.OnClickListener onClickListenerOk,
			final DialogInterface.OnClickListener onClickListenerCancel) {
		try {
			tagfotoSelecionada = null;
			listaTagsFoto = listarTagsFotoPai(tipoFoto, atividade);
			listaTagsFoto = carregarListaTagFotosFilho(listaTagsFoto, atividade);
			if (listaTagsFoto != null && !listaTagsFoto.isEmpty()) {
				boolean existeTagObrigatoria = existeTagObrigatoria(listaTagsFoto);
				builder.setTitle(activity.getString(R.string.str_selecionar_tag_foto));
				builder.setView(criarLayoutExecucao(listaTagsFoto));
				builder.setCancelable(false);
				builder.setPositiveButton(activity.getString(R.string.str_ok), onClickListenerOk);
				if (!existeTagObrigatoria)
					builder.setNegativeButton(activity.getString(R.string.cancelar), onClickListenerCancel);
				alerta = builder.create();
				alerta.show();
				// getButton works only after show(), so the buttons are greyed out at this point
				// rather than on the builder.
				alerta.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
				alerta.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.LTGRAY);
				// The window's current attributes are copied first, so only the width changes to
				// full screen width.
				WindowManager.LayoutParams params = new WindowManager.LayoutParams();
				params.copyFrom(alerta.getWindow().getAttributes());
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				alerta.getWindow().setAttributes(params);
				return true;
			}
		} catch (Exception e) {
			Log.e("DialogTagFotoUtils", "Erro ao criar dialog de tags de foto", e);
			return false;
		}
		return false;
	}

	/**
	 * Only the list passed in is checked, so a mandatory child tag does not remove Cancel.
	 */
	private boolean existeTagObrigatoria(List<TagFoto> listaTagsFoto) {
		if (listaTagsFoto != null && !listaTagsFoto.isEmpty()) {
			for (TagFoto tagfoto : listaTagsFoto) {
				if (SimNao.SIM.equals(tagfoto.getObrigatorio()))
					return true;
			}
		}
		return false;
	}

	public View criarLayoutExecucao(List<TagFoto> listaTags) {
		LinearLayout linearLayout = new LinearLayout(activity);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		linearLayout.setLayoutParams(params);
		gridView = new GridView(activity);
		spinnerTagFotoAdapter = new SpinnerTagFotoAdapter(listaTags, activity, this);
		gridView.setAdapter(spinnerTagFotoAdapter);
		linearLayout.addView(gridView);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Positions above 0 are tags. A tag with children replaces the grid contents with
				// those children.
				if (i > 0) {
					tagfotoSelecionada = (TagFoto) adapterView.getItemAtPosition(i);
					if (tagfotoSelecionada.getTagsFilhos() != null && !tagfotoSelecionada.getTagsFilhos().isEmpty()) {
						spinnerTagFotoAdapter = new SpinnerTagFotoAdapter(tagfotoSelecionada.getTagsFilhos(), activity,
								DialogTagFotoUtils.this);
						gridView.setAdapter(spinnerTagFotoAdapter);
					}

					// Only a leaf tag enables OK. Picking a tag that has children opens the next
					// level and keeps OK disabled.
					if (tagfotoSelecionada != null && tagfotoSelecionada.getTagsFilhos().isEmpty()) {
						alerta.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
						alerta.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
					} else {
						alerta.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
						alerta.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.LTGRAY);
					}
				} else {
					// Position 0 holds no tag to use, so the item at position 1 identifies the
					// current level. Its parent is then looked up in the full tree, and the list
					// holding that parent is shown. At the top level, where there is no parent
					// with a positive id, the grid is left as it is.
					TagFoto tag = (TagFoto) adapterView.getItemAtPosition(1);
					tagfotoSelecionada = null;
					if(tag.getTagFotoPai() != null && tag.getTagFotoPai().getId() > 0) {
						TagFoto tagPai = tag.getTagFotoPai();
						List<TagFoto> lista = retornarListaParaAdapter(listaTagsFoto, tagPai);
						spinnerTagFotoAdapter = new SpinnerTagFotoAdapter(lista, activity, DialogTagFotoUtils.this);
						gridView.setAdapter(spinnerTagFotoAdapter);
					}
					alerta.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
					alerta.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.LTGRAY);
				}
				if (spinnerTagFotoAdapter != null)
					spinnerTagFotoAdapter.notifyDataSetChanged();
			}
		});
		return linearLayout;
	}

	/**
	 * Depth-first search through the tree for the list that directly contains t, using TagFoto
	 * equality; it returns null if t is absent. Example: for root [A], A's children [B] and a
	 * search for B, the root misses, A's children match, and [B] is returned.
	 */
	public List<TagFoto> retornarListaParaAdapter(List<TagFoto> lista, TagFoto t) {
		if (lista.contains(t)) { return lista; }
		for (TagFoto tag : lista) {
			if (tag.getTagsFilhos().contains(t)) { return tag.getTagsFilhos(); }
			List<TagFoto> encontrada = retornarListaParaAdapter(tag.getTagsFilhos(), t);
			if (encontrada != null) { return encontrada; }
		}
		return null;
	}

	/**
	 * Runs one DAO query per tag at every depth. The children are attached to each tag through
	 * setTagsFilhos before the list itself is filtered by branch.
	 */
	public List<TagFoto> carregarListaTagFotosFilho(List<TagFoto> listaTags, Atividade atividade) throws DAOException {
		if (listaTags != null && !listaTags.isEmpty()) {
			for (TagFoto tagfoto : listaTags) {
				List<TagFoto> listaTagsFilhos = listarTagsFotoPorIdPai(tagfoto.getId(), atividade);
				listaTagsFilhos = carregarListaTagFotosFilho(listaTagsFilhos, atividade);
				tagfoto.setTagsFilhos(listaTagsFilhos);
			}
		}
		return removerTagSemPermissao(listaTags);
	}

	/**
	 * alerta is set only when criarDialogTagFoto has shown a dialog, so this must come after a
	 * call that returned true.
	 */
	public void fecharModal() {
		alerta.dismiss();
	}

	public TagFoto getTagfotoSelecionada() {
		return tagfotoSelecionada;
	}

	public void setTagfotoSelecionada(TagFoto tagfotoSelecionada) {
		this.tagfotoSelecionada = tagfotoSelecionada;
	}

	public Activity getActivity() {
		return activity;
	}
}
