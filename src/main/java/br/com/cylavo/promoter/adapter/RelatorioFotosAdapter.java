/*
 * Binds a list of photo records to list-view rows, inflating one new row per position. getView
 * loads each image through Glide from the value returned by Utils.generatePresignedUrlRequest for
 * the photo's path. Tapping the image opens FotoViewUI with the photo's path and name as extras.
 * It then fills the client, date, tag, type, comment and status lines, hiding most of them when
 * their source value is null. The adapter keeps the caller's list object itself, so after that
 * list changes refresh must be called to redraw.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.cylavo.promoter.model.Foto;
import br.com.cylavo.promoter.ui.FotoViewUI;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import com.bumptech.glide.Glide;

import java.util.List;

public class RelatorioFotosAdapter extends BaseAdapter {

    private final List<Foto> fotos;
    private final Activity activity;

    public RelatorioFotosAdapter(List<Foto> fotos, Activity activity) {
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
        // Row ids come from each photo's own id, so two photos sharing an id report the same item
        // id.
        return fotos.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      final Foto foto = fotos.get(position);
      // A new row is inflated on each call, so every row starts from the layout defaults and no
      // text or visibility set for another position can carry over.
      View linha = activity.getLayoutInflater().inflate(R.layout.relatorio_fotos_ui_linha, null);

      final ImageView imageFoto = (ImageView) linha.findViewById(R.id.image_foto);
        // Glide loads the image asynchronously and ties the request to the activity's lifecycle.
        // fitCenter scales the image to fit inside the view while keeping its aspect ratio.
        Glide
              .with(activity)
              .load(Utils.generatePresignedUrlRequest(foto.getPath()))
              .fitCenter()
              .into(imageFoto);
        // The listener captures this position's final foto, so a tap opens the viewer for the
        // photo shown in that same row.
        imageFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, FotoViewUI.class);
                // FotoViewUI has to read these extras under the same keys: "FOTO_S3" carries the
                // stored path and "NOME_FOTO" the display name.
                intent.putExtra("FOTO_S3", foto.getPath());
                intent.putExtra("NOME_FOTO", foto.getNome());
                activity.startActivity(intent);
            }
        });

      TextView tvNomeCliente = (TextView) linha.findViewById(R.id.tv_nome_cliente);
      if(foto.getCliente() != null) {
          tvNomeCliente.setVisibility(View.VISIBLE);
          tvNomeCliente.setText(foto.getCliente().getCpfCnpj() + " - " + foto.getCliente().getRazaoSocial());
      }else tvNomeCliente.setVisibility(View.GONE);

      TextView tvData = (TextView) linha.findViewById(R.id.tv_data);
      // The date is formatted with day, month, four-digit year and 24-hour time down to the
      // second.
      if (foto.getData() != null) {
          tvData.setVisibility(View.VISIBLE);
          // Utils.formatarDate receives the pattern here, so changing the shown format only means
          // changing this string.
          tvData.setText(Utils.formatarDate(foto.getData(), "dd/MM/yyyy HH:mm:ss"));
      }

      TextView tvTagFoto = (TextView) linha.findViewById(R.id.tv_tag_foto);
      if (foto.getTagFoto() != null) {
          tvTagFoto.setVisibility(View.VISIBLE);
          // Tag, type and status lines each prefix a fixed label to the referenced object's
          // description.
          tvTagFoto.setText("Tag Foto: " + foto.getTagFoto().getDescricao());
      }else tvTagFoto.setVisibility(View.GONE);

      TextView tvTipoFoto = (TextView) linha.findViewById(R.id.tv_tipo_foto);
      if (foto.getTipo() != null){
          tvTipoFoto.setVisibility(View.VISIBLE);
          tvTipoFoto.setText("Tipo Foto: " + foto.getTipo().getDescricao());
      }else tvTipoFoto.setVisibility(View.GONE);

      TextView tvObervacaoFoto = (TextView) linha.findViewById(R.id.tv_obervacao_foto);
      if (foto.getComentario() != null){
          tvObervacaoFoto.setVisibility(View.VISIBLE);
          tvObervacaoFoto.setText("Obervação: "+foto.getComentario());
      } else tvObervacaoFoto.setVisibility(View.GONE);

        TextView tvStatusFoto = (TextView) linha.findViewById(R.id.tv_status_foto);
        if (foto.getStatus() != null){
            tvStatusFoto.setVisibility(View.VISIBLE);
            tvStatusFoto.setText("Status: "+ foto.getStatus().getDescricao());
        } else tvStatusFoto.setVisibility(View.GONE);

      return linha;
    }
    /**
     * Call this after changing the list given to the constructor, because the adapter reads that
     * same list and only redraws when notified.
     */
    public void refresh() {
        notifyDataSetChanged();
    }
}
