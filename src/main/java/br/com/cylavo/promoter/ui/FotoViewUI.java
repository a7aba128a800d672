package br.com.cylavo.promoter.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.helper.FotoViewHelper;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Shows one photo: a local file ("FOTO_SELECIONADA") or an S3 key ("FOTO_S3"). The comment of a
 * local photo can be edited and saved, unless "APENAS EXIBICAO" is set.
 */
public class FotoViewUI extends AppCompatActivity {

    private FotoViewHelper fotoViewHelper;
    private ImageView ivFoto;
    private EditText edObservacao;
    private Button btSalvar;

    private String fotoSelecionada;
    private Integer fotoId;
    private String fotoS3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PromoterLog.log(this, getClass().getName(), "onCreate iniciado", false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foto_view_ui);

        fotoViewHelper = new FotoViewHelper(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        fotoSelecionada = intent.getStringExtra("FOTO_SELECIONADA");
        fotoS3 = intent.getStringExtra("FOTO_S3");
        if (intent.hasExtra("FOTO_ID")) {
            fotoId = (Integer) intent.getSerializableExtra("FOTO_ID");
        }
        boolean apenasExibicao = intent.getBooleanExtra("APENAS EXIBICAO", false);
        if (intent.hasExtra("NOME_FOTO")) {
            getSupportActionBar().setTitle(intent.getStringExtra("NOME_FOTO"));
        }

        ivFoto = findViewById(R.id.foto_view_ui_iv_foto);
        edObservacao = findViewById(R.id.foto_view_ui_ed_observacao);
        btSalvar = findViewById(R.id.foto_view_ui_bt_salvar);

        if (fotoS3 != null) {
            Glide.with(this)
                    .load(Utils.generatePresignedUrlRequest(fotoS3))
                    .fitCenter()
                    .into(ivFoto);
        } else if (fotoSelecionada != null) {
            Glide.with(this)
                    .load(new File(fotoSelecionada))
                    .fitCenter()
                    .into(ivFoto);
        }

        // Only a photo of this device has a row whose comment can be saved.
        if (apenasExibicao || fotoS3 != null || fotoSelecionada == null) {
            edObservacao.setVisibility(View.GONE);
            btSalvar.setVisibility(View.GONE);
        } else {
            if (savedInstanceState == null) {
                edObservacao.setText(intent.getStringExtra("FOTO_OBSERVACAO"));
            }
            btSalvar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a row for the id, the helper looks the photo up by its nome, which
                    // is the file name.
                    fotoViewHelper.salvarObservacao(fotoId, edObservacao.getText().toString().trim(), new File(fotoSelecionada).getName());
                    finish();
                }
            });
        }
        PromoterLog.log(this, getClass().getName(), "onCreate finalizado", false);
    }

    @Override
    protected void onResume() {
        PromoterLog.log(this, getClass().getName(), "onResume iniciado", false);
        super.onResume();
        Utils.validarDataHoraAutomatica(this);
        PromoterLog.log(this, getClass().getName(), "onResume finalizado", false);
    }

    @Override
    protected void onRestart() {
        PromoterLog.log(this, getClass().getName(), "onRestart iniciado", false);
        super.onRestart();
        fotoViewHelper.openDB(this);
        PromoterLog.log(this, getClass().getName(), "onRestart finalizado", false);
    }

    @Override
    protected void onStop() {
        PromoterLog.log(this, getClass().getName(), "onStop iniciado", false);
        super.onStop();
        fotoViewHelper.close();
        PromoterLog.log(this, getClass().getName(), "onStop finalizado", false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
