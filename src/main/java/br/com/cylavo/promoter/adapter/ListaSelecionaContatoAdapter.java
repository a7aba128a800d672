/*
 * Shows a checkable list of contacts, each of which may be a Promotor or a Usuario, and reports
 * every check or uncheck to the SelecionaContatoUI activity. The selecionados list is read only to
 * set each box's initial state. The activity's adicionaContato and removeContato record the
 * changes, and this adapter never calls notifyDataSetChanged itself.
 */
package br.com.cylavo.promoter.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.cylavo.promoter.model.Persistente;
import br.com.cylavo.promoter.model.Promotor;
import br.com.cylavo.promoter.model.Usuario;
import br.com.cylavo.promoter.ui.SelecionaContatoUI;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class ListaSelecionaContatoAdapter extends BaseAdapter {

    private final List<Persistente<? extends Number>> contatos;
    /**
     * Used with contains, so the initial check mark depends on how the contact type implements
     * equals.
     */
    private final List<Persistente<? extends Number>> selecionados;
    private final SelecionaContatoUI activity;

    public ListaSelecionaContatoAdapter(List<Persistente<? extends Number>> contatos, List<Persistente<? extends Number>> selecionados, SelecionaContatoUI activity) {
        this.contatos = contatos;
        this.selecionados = selecionados;
        this.activity = activity;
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
        // Unlike most of the other list adapters here, the id is widened with longValue.
        return contatos.get(position).getId().longValue();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final Persistente contato = contatos.get(position);

        LayoutInflater inflater = activity.getLayoutInflater();
        // A new row is inflated on every call and the recycled view is ignored.
        View v = inflater.inflate(R.layout.seleciona_contato_linha_ui, null);

        ImageView imagem = (ImageView) v.findViewById(R.id.seleciona_contato_linha_ui_iv_foto_contato);
        TextView nome = (TextView) v.findViewById(R.id.seleciona_contato_linha_ui_tv_nome);

        TextView telefone = (TextView) v.findViewById(R.id.seleciona_contato_linha_ui_tv_telefone);
        TextView email = (TextView) v.findViewById(R.id.seleciona_contato_linha_ui_tv_email);

        // A Promotor fills name, phone and email. A Usuario fills only name and email, leaving the
        // phone field as the layout defines it. Any other type leaves all three fields as the
        // layout defines them.
        if (contato instanceof Promotor) {
            Promotor promotor = (Promotor) contato;
            nome.setText(promotor.getNome());
            telefone.setText(promotor.getTelefone());
            email.setText(promotor.getEmail());


        } else if (contato instanceof Usuario) {
            Usuario usuario = (Usuario) contato;
            nome.setText(usuario.getNome());
            email.setText(usuario.getEmail());
        }


        CheckBox selecao = (CheckBox) v.findViewById(R.id.seleciona_contato_linha_ui_cb_selecao);

        // The box is checked before the listener is attached, so restoring the selection does not
        // call adicionaContato.
        if (selecionados.contains(contato)) {
            selecao.setChecked(true);
        }

        selecao.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The contato captured here is the row's own item, so the change goes to that
                    // contact no matter when the box is toggled.
                    activity.adicionaContato(contato);
                } else {
                    activity.removeContato(contato);
                }
            }
        });
        return v;
    }
}
