/*
 * Lists the routines of a route in a spinner, with a "select the routine" prompt at position 0 and
 * list entries from position 1 on. Each method subtracts one from the position to reach the list,
 * and the label of a real row comes from the routine linked to the entry rather than from the
 * entry itself.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cylavo.promoter.model.RoteiroRotina;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class SpinnerRoteiroRotinaAdapter extends BaseAdapter {
    private final List<RoteiroRotina> roteiroRotinas;
    private final Activity activity;

    public SpinnerRoteiroRotinaAdapter(List<RoteiroRotina> roteiroRotinas, Activity activity) {
        this.roteiroRotinas = roteiroRotinas;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // The count includes the prompt row, so an empty list still shows one row.
        return roteiroRotinas.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        if (position == 0) {
            return null;
        } else {
            return roteiroRotinas.get(position - 1);
        }
    }

    @Override
    public long getItemId(int position) {
        // -1 is the prompt's id; other rows use the entry's own id.
        if (position == 0) {
            return -1;
        } else {
            return roteiroRotinas.get(position - 1).getId();
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View view1 = activity.getLayoutInflater().inflate(R.layout.spinner_layout, null);
        TextView txtDescricao = (TextView)view1.findViewById(R.id.spinner_layout_text);

        if(position == 0) {
            txtDescricao.setText(activity.getString(R.string.selecione_a_rotina));
        }
        else {
            RoteiroRotina roteiroRotina = roteiroRotinas.get(position - 1);
            // The text is read through getRotina, so every entry must have a linked routine or
            // this call fails for that row.
            txtDescricao.setText(roteiroRotina.getRotina().getDescricaoSemAtividadeExtra());
        }
        return view1;
    }
}
