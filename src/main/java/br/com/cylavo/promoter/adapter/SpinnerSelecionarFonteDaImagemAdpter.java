/*
 * Lists image-source choices in a spinner, each row pairing a text option with a drawable resource
 * at the same index. There is no placeholder row here: position n reads opcoes and imagens at
 * index n, and getItem hands back the option string for that position.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class SpinnerSelecionarFonteDaImagemAdpter extends BaseAdapter {
    private final List<String> opcoes;
    /**
     * Parallel to opcoes: it must hold at least as many resource ids, or getView fails at any
     * position past its end.
     */
    private final List<Integer> imagens;
    private final Activity activity;

    public SpinnerSelecionarFonteDaImagemAdpter(List<String> opcoes, List<Integer> imagens, Activity activity) {
        this.opcoes = opcoes;
        this.imagens = imagens;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // The row count follows opcoes alone; imagens is not consulted.
        return opcoes.size();
    }

    @Override
    public Object getItem(int position) {
        if (position == 0) {
            return opcoes.get(position);
        } else {
            return opcoes.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when one is passed in; otherwise a new one is inflated against
        // the parent without attaching it.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.activity).inflate(R.layout.spinner_selecionar_fonte_imagem_layout, parent, false);
        }
        ImageView itemImage = convertView.findViewById(R.id.item_image);
        TextView itemText = convertView.findViewById(R.id.item_text);

        // Both widgets are set on every call, because a reused row still holds the image and text
        // of the position it showed before.
        itemImage.setImageResource(imagens.get(position));
        itemText.setText(opcoes.get(position));

        return convertView;
    }
}
