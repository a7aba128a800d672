package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cylavo.promoter.model.Checklist;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

/**
 * Lists the route's checklists from the server in list order: model description, when known, and
 * whether it is the entry or the exit checklist.
 */
public class ChecklistAdaper extends BaseAdapter {

    private final List<Checklist> checklists;
    private final Activity activity;

    public ChecklistAdaper(List<Checklist> checklists, Activity activity) {
        this.checklists = checklists;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return checklists.size();
    }

    @Override
    public Object getItem(int position) {
        return checklists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return checklists.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Checklist checklist = checklists.get(position);

        View linha = activity.getLayoutInflater().inflate(R.layout.checklist_ui_linha, null);

        // The server sends only the model's id, so without a description the row reads
        // "Checklist".
        TextView tvModelo = (TextView) linha.findViewById(R.id.checklist_ui_linha_tv_modelo);
        if (checklist.getModeloChecklist() != null && checklist.getModeloChecklist().getDescricao() != null) {
            tvModelo.setText(checklist.getModeloChecklist().getDescricao());
        } else {
            tvModelo.setText(activity.getString(R.string.checklist));
        }

        TextView tvInicio = (TextView) linha.findViewById(R.id.checklist_ui_linha_tv_inicio);
        tvInicio.setText(Boolean.TRUE.equals(checklist.getInicio()) ? "Entrada" : "Saída");

        return linha;
    }
}
