package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import br.com.cylavo.promoter.model.Foto;
import br.com.cylavo.promoter.ui.FotoViewUI;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Lists the route's photos for review. Each row lets the supervisor approve or reject the photo
 * and write a note; both are set on the Foto objects of the given list, which the caller then
 * sends. Choosing "Reprovada" asks for the note at once; tapping the note edits it.
 */
public class AprovacaoFotosAdapter extends BaseAdapter {

    private final List<Foto> fotos;
    private final Activity activity;

    public AprovacaoFotosAdapter(List<Foto> fotos, Activity activity) {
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
        return fotos.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Foto foto = fotos.get(position);
        View linha = activity.getLayoutInflater().inflate(R.layout.aprovacao_fotos_ui_linha, null);

        ImageView ivFoto = (ImageView) linha.findViewById(R.id.aprovacao_fotos_ui_linha_iv_foto);
        Glide
                .with(activity)
                .load(Utils.generatePresignedUrlRequest(foto.getPath()))
                .fitCenter()
                .into(ivFoto);
        ivFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, FotoViewUI.class);
                intent.putExtra("FOTO_S3", foto.getPath());
                intent.putExtra("NOME_FOTO", foto.getNome());
                activity.startActivity(intent);
            }
        });

        TextView tvData = (TextView) linha.findViewById(R.id.aprovacao_fotos_ui_linha_tv_data);
        if (foto.getData() != null) {
            tvData.setVisibility(View.VISIBLE);
            tvData.setText(Utils.formatarDate(foto.getData(), "dd/MM/yyyy HH:mm"));
        } else tvData.setVisibility(View.GONE);

        TextView tvTipoFoto = (TextView) linha.findViewById(R.id.aprovacao_fotos_ui_linha_tv_tipo_foto);
        if (foto.getTipo() != null) {
            tvTipoFoto.setVisibility(View.VISIBLE);
            tvTipoFoto.setText("Tipo Foto: " + foto.getTipo().getDescricao());
        } else tvTipoFoto.setVisibility(View.GONE);

        TextView tvTagFoto = (TextView) linha.findViewById(R.id.aprovacao_fotos_ui_linha_tv_tag_foto);
        if (foto.getTagFoto() != null) {
            tvTagFoto.setVisibility(View.VISIBLE);
            tvTagFoto.setText("Tag Foto: " + foto.getTagFoto().getDescricao());
        } else tvTagFoto.setVisibility(View.GONE);

        TextView tvComentario = (TextView) linha.findViewById(R.id.aprovacao_fotos_ui_linha_tv_comentario);
        if (foto.getComentario() != null) {
            tvComentario.setVisibility(View.VISIBLE);
            tvComentario.setText("Observação: " + foto.getComentario());
        } else tvComentario.setVisibility(View.GONE);

        final TextView tvObsSupervisor = (TextView) linha.findViewById(R.id.aprovacao_fotos_ui_linha_tv_obs_supervisor);
        exibirObsSupervisor(foto, tvObsSupervisor);
        tvObsSupervisor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editarObsSupervisor(foto, tvObsSupervisor);
            }
        });

        RadioButton rbAprovada = (RadioButton) linha.findViewById(R.id.aprovacao_fotos_ui_linha_rb_aprovada);
        rbAprovada.setText(Foto.StatusFoto.APROVADA.getDescricao());
        RadioButton rbReprovada = (RadioButton) linha.findViewById(R.id.aprovacao_fotos_ui_linha_rb_reprovada);
        rbReprovada.setText(Foto.StatusFoto.REPROVADA.getDescricao());

        // The saved status is checked before the listener is set, so drawing the row changes
        // nothing. Any other status leaves both options unchecked.
        RadioGroup rgStatus = (RadioGroup) linha.findViewById(R.id.aprovacao_fotos_ui_linha_rg_status);
        if (foto.getStatus() == Foto.StatusFoto.APROVADA) {
            rgStatus.check(R.id.aprovacao_fotos_ui_linha_rb_aprovada);
        } else if (foto.getStatus() == Foto.StatusFoto.REPROVADA) {
            rgStatus.check(R.id.aprovacao_fotos_ui_linha_rb_reprovada);
        }
        rgStatus.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.aprovacao_fotos_ui_linha_rb_aprovada) {
                    foto.setStatus(Foto.StatusFoto.APROVADA);
                } else if (checkedId == R.id.aprovacao_fotos_ui_linha_rb_reprovada) {
                    foto.setStatus(Foto.StatusFoto.REPROVADA);
                    editarObsSupervisor(foto, tvObsSupervisor);
                }
            }
        });

        return linha;
    }

    /**
     * An empty note shows the "Motivo" label alone, so there is still something to tap.
     */
    private void exibirObsSupervisor(Foto foto, TextView tvObsSupervisor) {
        String obs = foto.getObsSupervisor() != null ? foto.getObsSupervisor() : "";
        tvObsSupervisor.setText(activity.getString(R.string.str_motivo) + ": " + obs);
    }

    private void editarObsSupervisor(final Foto foto, final TextView tvObsSupervisor) {
        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        if (foto.getObsSupervisor() != null) {
            input.setText(foto.getObsSupervisor());
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setMessage(R.string.str_motivo);
        alert.setView(input);
        alert.setNegativeButton(R.string.bt_cancelar, null);
        alert.setPositiveButton(R.string.bt_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                foto.setObsSupervisor(input.getText().toString().trim());
                exibirObsSupervisor(foto, tvObsSupervisor);
            }
        });
        alert.show();
    }
}
