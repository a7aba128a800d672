/*
 * Lists the reasons for not making a visit in a spinner, preceded by a prompt row at position 0.
 * Every method shifts the position by one to reach the list, so position 3 reads entry 2. getItem
 * and getItemId report null and -1 for the prompt row, and the Activity is used only to inflate
 * rows.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cylavo.promoter.model.MotivoNaoVisita;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class SpinnerJustificativaNaoVisitaAnexoAdapter extends BaseAdapter {
    private final List<MotivoNaoVisita> motivoNaoVisitaList;
    private final Activity activity;

    public SpinnerJustificativaNaoVisitaAnexoAdapter(List<MotivoNaoVisita> motivoNaoVisitaList, Activity activity) {
        this.motivoNaoVisitaList = motivoNaoVisitaList;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // The list size plus the prompt row; with an empty list only the prompt is shown.
        return motivoNaoVisitaList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        if (position == 0) {
            return null;
        } else {
            return motivoNaoVisitaList.get(position - 1);
        }
    }

    @Override
    public long getItemId(int position) {
        // -1 identifies the prompt; real entries use their own id.
        if (position == 0) {
            return -1;
        } else {
            return motivoNaoVisitaList.get(position - 1).getId();
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View view1 = activity.getLayoutInflater().inflate(R.layout.spinner_layout, null);
        TextView txtDescricao = (TextView) view1.findViewById(R.id.spinner_layout_text);

        if(position == 0) {
            // The prompt here is a fixed literal rather than a string resource.
            txtDescricao.setText("Selecione");
        }
        else {
            MotivoNaoVisita status = motivoNaoVisitaList.get(position - 1);
            txtDescricao.setText(status.getDescricao());
        }
        return view1;
    }
}
