/*
 * Shows a list of ruptures as checkable rows whose checked state and highlighting come from
 * rupturaAtividadeUI, which holds the added ruptures. getView asks rupturaAtividadeUI whether each
 * rupture was added, and toggling a box calls adicionaRuptura or removeRuptura on it. Each toggle
 * then calls refresh, so every row is rebuilt from that shared state.
 */
package br.com.cylavo.promoter.adapter;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import br.com.cylavo.promoter.model.MotivoRuptura;
import br.com.cylavo.promoter.model.Ruptura;
import br.com.cylavo.promoter.ui.RupturaAtividadeUI;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class ListaRupturaAdapter extends BaseAdapter {

    private final List<Ruptura> rupturas;
    private final List<MotivoRuptura> motivosRuptura;
    /**
     * Supplies the layout inflater, strings and colours, and owns the list of added ruptures that
     * every row reads and every checkbox writes.
     */
    private final RupturaAtividadeUI rupturaAtividadeUI;
    private Ruptura rupturaSelecionada;
    private final AlertDialog alerta = null;

    public ListaRupturaAdapter(List<Ruptura> rupturas, List<MotivoRuptura> motivosRuptura, RupturaAtividadeUI rupturaAtividadeUI) {
        this.rupturas = rupturas;
        this.motivosRuptura = motivosRuptura;
        this.rupturaAtividadeUI = rupturaAtividadeUI;
    }

    @Override
    public int getCount() {
        return rupturas.size();
    }

    @Override
    public Object getItem(int position) {
        return rupturas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return rupturas.get(position).getId().intValue();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final Ruptura ruptura = rupturas.get(position);

        // One lookup decides both the initial checked state and whether the row gets the highlight
        // colours and the reason line further down.
        boolean foiAdicionadoRuptura = this.rupturaAtividadeUI.foiAdicionadoRuptura(ruptura);

        LayoutInflater inflater = rupturaAtividadeUI.getLayoutInflater();
        // A new row is inflated on every call and the recycled view is ignored, so a row's look
        // depends only on the current state of rupturaAtividadeUI.
        View inflate = inflater.inflate(R.layout.ruptura_produto_ui_linha, null);

        final CheckBox cbSelecao = (CheckBox) inflate.findViewById(R.id.ruptura_produto_ui_linha_cb_selecao);

        // The box is checked before the listener is attached, so restoring the saved state does
        // not call adicionaRuptura again.
        if (foiAdicionadoRuptura) {
            cbSelecao.setChecked(true);
        }
        // Rows are numbered from one: position 0 with description "X" shows "1 - X".
        cbSelecao.setText((position + 1) + " - " + ruptura.getDescricao());
        cbSelecao.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ListaRupturaAdapter.this.rupturaAtividadeUI.adicionaRuptura(rupturas.get(position));
                    // Rebuilding the rows applies or removes the highlight to match the new added
                    // or removed state.
                    refresh();
                } else {
                    ListaRupturaAdapter.this.rupturaAtividadeUI.removeRuptura(rupturas.get(position));
                    refresh();
                }

            }
        });

        if (foiAdicionadoRuptura) {
            // Finds the added copy of this rupture that is equal to it, since only that copy
            // carries the chosen reason. The reason line is shown only when that copy has a
            // non-null MotivoRuptura.
            for (Ruptura rupturaAdicionada : this.rupturaAtividadeUI.getRupturasAdicionadas()) {
                if (rupturaAdicionada.equals(ruptura) && rupturaAdicionada.getMotivoRuptura() != null) {
                    TextView tvMotivo = (TextView) inflate.findViewById(R.id.ruptura_produto_ui_linha_tv_motivo);
                    tvMotivo.setVisibility(View.VISIBLE);
                    tvMotivo.setText(this.rupturaAtividadeUI.getString(R.string.str_motivo) + ": " + rupturaAdicionada.getMotivoRuptura().getDescricao());
                    int white = rupturaAtividadeUI.getResources().getColor(R.color.white);
                    tvMotivo.setTextColor(white);
                }
            }
            // Every added rupture gets white text on the rupture background, whether or not a
            // reason was found.
            int white = rupturaAtividadeUI.getResources().getColor(R.color.white);
            cbSelecao.setTextColor(white);
            int colo = rupturaAtividadeUI.getResources().getColor(R.color.ruptura);
            inflate.setBackgroundColor(colo);
        }

        return inflate;
    }

    public void refresh() {
        this.notifyDataSetChanged();
    }
}
