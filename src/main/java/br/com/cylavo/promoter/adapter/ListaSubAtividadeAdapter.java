/*
 * Shows a list of sub-activities with one inflated row per item that displays only its
 * description.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cylavo.promoter.model.SubAtividade;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class ListaSubAtividadeAdapter extends BaseAdapter {

    private final List<SubAtividade> subAtividades;
    private final Activity activity;

    public ListaSubAtividadeAdapter(List<SubAtividade> subAtividades, Activity activity) {
        this.subAtividades = subAtividades;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return subAtividades.size();
    }

    @Override
    public Object getItem(int position) {
        return subAtividades.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is narrowed with intValue before it is returned as a long.
        return subAtividades.get(position).getId().intValue();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final SubAtividade subAtividade = subAtividades.get(position);

        LayoutInflater inflater = activity.getLayoutInflater();
        // A new row is inflated on every call and the recycled view is ignored.
        View v = inflater.inflate(R.layout.sub_atividade_ui_linha, null);

        TextView descricao = (TextView) v.findViewById(R.id.sub_atividade_ui_tv_descricao);
        descricao.setText(subAtividade.getDescricao());

        return v;
    }

}
