/*
 * Fills the rows of a photo list from a shared list of Foto objects. Each row gets a thumbnail
 * loaded from the photo's local file, its date, the client it belongs to, and a set of optional
 * labels. Each label is hidden when the photo lacks that data. Rows are built fresh on every
 * getView call, so no hidden state carries between rows.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.model.Foto;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

public class ListaAtividadeFotoAdapter extends BaseAdapter {

    private final List<Foto> fotos;
    private final Activity activity;

    public ListaAtividadeFotoAdapter(List<Foto> fotos, Activity activity) {
        this.fotos = fotos;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return fotos.size();
    }

    @Override
    public Object getItem(int position) {
        return fotos.get(position);
    }

    @Override
    public long getItemId(int position) {
        Foto foto = fotos.get(position);
        return foto.getId().intValue();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        Foto foto = fotos.get(position);

        LayoutInflater inflater = this.activity.getLayoutInflater();
        View linha = inflater.inflate(R.layout.atividade_foto_ui_linha, null);

        ImageView imageView = linha.findViewById(R.id.atividade_foto_ui_linha_iv_foto);
        imageView.setAdjustViewBounds(true);
        File file = new File(foto.getPath());
        // The thumbnail is requested only while the file still exists on disk. Otherwise the
        // ImageView keeps the layout's default content.
        if (file.exists()) {
            String url = "file://" + file.getAbsolutePath();
            Glide.with(Main.getAppContext())
                    .load(Uri.parse(url))
                    .centerCrop()
                    .into(imageView);
        }

        TextView data = linha.findViewById(R.id.atividade_foto_ui_linha_tv_data);
        data.setText(Utils.formatarDate(foto.getData(), "dd/MM/yyyy HH:mm:ss"));

        TextView cliente = linha.findViewById(R.id.atividade_foto_ui_linha_tv_cliente);
        // The client is taken first from the photo's activity, through its routine link and route.
        // Only when that chain is incomplete is the photo's own route used. With neither, the
        // client text stays as the layout left it. Both branches assume the route's client is
        // non-null.
        if (foto.getAtividade() != null && foto.getAtividade().getRoteiroRotina() != null && foto.getAtividade().getRoteiroRotina().getRoteiro() != null) {
            cliente.setText(foto.getAtividade().getRoteiroRotina().getRoteiro().getCliente().getCpfCnpj() + " - " + foto.getAtividade().getRoteiroRotina().getRoteiro().getCliente().getRazaoSocial());
        } else if (foto.getRoteiro() != null) {
            cliente.setText(foto.getRoteiro().getCliente().getCpfCnpj() + " - " + foto.getRoteiro().getCliente().getRazaoSocial());
        }

        TextView tipo = linha.findViewById(R.id.atividade_foto_ui_linha_tv_tipo);
        if (foto.getTipo() != null) {
            tipo.setText(foto.getTipo().getDescricao());
        } else {
            tipo.setVisibility(View.GONE);
        }

        TextView tituloReconhecimento = linha.findViewById(R.id.atividade_foto_ui_linha_tv_reconhecimento);
        // Photos flagged for analysis show a fixed recognition title; all others hide that line.
        if (foto.getAnaliseFoto()) {
            tituloReconhecimento.setText("Foto de Reconhecimento");
        } else {
            tituloReconhecimento.setVisibility(View.GONE);
        }

        TextView cxAbertas = linha.findViewById(R.id.atividade_foto_ui_linha_tv_cxAbertas);
        // Zero open boxes still shows the line, as "Caixas Abertas: 0". The line is hidden only
        // for a missing activity, a null count or a negative count.
        if (foto.getAtividade() != null && foto.getAtividade().getCaixasAbertas() != null && foto.getAtividade().getCaixasAbertas() >= 0) {
            cxAbertas.setText("Caixas Abertas: " + foto.getAtividade().getCaixasAbertas());
        } else {
            cxAbertas.setVisibility(View.GONE);
        }
        TextView senhaFoto = linha.findViewById(R.id.atividade_foto_ui_linha_tv_senhaFoto);
        if (foto.getSenhaFoto() != null) {
            senhaFoto.setText("Senha Foto: " + foto.getSenhaFoto().getSenha());
        } else {
            senhaFoto.setVisibility(View.GONE);
        }

        TextView tagFoto = linha.findViewById(R.id.atividade_foto_ui_linha_tv_tagFoto);
        if (foto.getTagFoto() != null) {
            tagFoto.setText("Tag Foto: " + foto.getTagFoto().getDescricao());
        } else {
            tagFoto.setVisibility(View.GONE);
        }

        TextView comentario = linha.findViewById(R.id.atividade_foto_ui_linha_tv_observacao);
        // Unlike the other optional fields, a null comment does not hide the view; it just keeps
        // the layout's text.
        if (foto.getComentario() != null) {
            comentario.setText(foto.getComentario());
        }

        return linha;
    }

}
