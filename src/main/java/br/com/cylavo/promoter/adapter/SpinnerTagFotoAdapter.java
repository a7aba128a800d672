/*
 * Fills a spinner with photo tags behind a leading row at position 0, which reads as a back action
 * when a DialogTagFotoUtils is given and as a select prompt otherwise. Rows 1..n show list entries
 * 0..n-1; inside RelatorioFotoUI a tag that has a parent is labelled with its full ancestor path,
 * and elsewhere with its id and description. When the dialog helper is present, the row whose tag
 * equals the helper's selected tag is highlighted.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cylavo.promoter.model.TagFoto;
import br.com.cylavo.promoter.ui.RelatorioFotoUI;
import br.com.cylavo.promoter.utils.DialogTagFotoUtils;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class SpinnerTagFotoAdapter extends BaseAdapter {
    private final List<TagFoto> tagFotos;
    private final Activity activity;
    /**
     * Optional: it stays null when the two-argument constructor is used, and each use in getView
     * checks for null first.
     */
    private DialogTagFotoUtils dialogTagFotoUtils;

    public SpinnerTagFotoAdapter(List<TagFoto> tagFotos, Activity activity, DialogTagFotoUtils dialogTagFotoUtils) {
        this.tagFotos = tagFotos;
        this.activity = activity;
        this.dialogTagFotoUtils = dialogTagFotoUtils;
    }

    /**
     * Without the helper, row 0 shows the select prompt and no row is highlighted.
     */
    public SpinnerTagFotoAdapter(List<TagFoto> tagFotos, Activity activity) {
        this.tagFotos = tagFotos;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return tagFotos.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        if (position == 0) {
            return null;
        } else {
            return tagFotos.get(position - 1);
        }
    }

    @Override
    public long getItemId(int position) {
        // -1 marks the leading row, matching the null that getItem returns for position 0.
        if (position == 0) {
            return -1;
        } else {
            return tagFotos.get(position - 1).getId();
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View view1 = activity.getLayoutInflater().inflate(R.layout.spinner_layout, null);
        TextView txtDescricao = (TextView)view1.findViewById(R.id.spinner_layout_text);

        // This test must come before the plain position-0 case, or the back label would never be
        // shown.
        if(position == 0 && dialogTagFotoUtils != null) {
            txtDescricao.setText(activity.getString(R.string.voltar));
        } else if (position == 0) {
            txtDescricao.setText(activity.getString(R.string.selecione));
        }
        else {
            TagFoto tagFoto = tagFotos.get(position - 1);

            // The path label is used only when the tag has a parent and the host is
            // RelatorioFotoUI; every other case falls through to id and description.
            if(tagFoto.getTagFotoPai() != null && activity instanceof  RelatorioFotoUI) {
                StringBuilder sb = new StringBuilder();

                sb.append(tagFoto.getDescricao());
                // Walks up the parent links and prepends each ancestor, so a tag C under B under A
                // reads "A - B - C"; the walk stops at the first tag with no parent.
                while (tagFoto.getTagFotoPai() != null) {
                    tagFoto = tagFoto.getTagFotoPai();
                    sb.insert(0, tagFoto.getDescricao() + " - ");
                }
                txtDescricao.setText(sb.toString());
            } else {
                // Top-level tags, or any tag outside RelatorioFotoUI, show id and description,
                // e.g. id 9 and "Shelf" give "9 - Shelf".
                txtDescricao.setText(tagFoto.getId() + " - " + tagFoto.getDescricao());
            }

            // For rows built by the loop above, tagFoto now holds the topmost ancestor, so the
            // row's own tag is read from the list to compare with the selection.
            if(dialogTagFotoUtils != null && tagFotos.get(position - 1).equals(dialogTagFotoUtils.getTagfotoSelecionada())) {
                // The selected row gets white text on a fixed background color; other rows keep
                // the layout's defaults.
                txtDescricao.setTextColor(Color.parseColor("#ffffff"));
                view1.setBackgroundColor(Color.parseColor("#669900"));
            }
        }
        return view1;
    }
}
