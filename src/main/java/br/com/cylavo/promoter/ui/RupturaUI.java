/*
 * Records a stock-out (ruptura) for an activity, a category, or a list of products within a route
 * routine, optionally with a photo, a reason picked from a spinner and a free-text note. onCreate
 * reads the launch extras and uses the MOTIVO_RUPTURA and JUSTIFICATIVA_FOTO preferences to decide
 * which labels, spinner and photo widgets show, then wires the photo and save buttons. Tapping the
 * photo launches the camera into a file path; onActivityResult then runs the tag dialog, which
 * calls resultadoChamadaCamera to shrink, watermark and preview the picture. Saving runs validar
 * and then one of several branches that persist through RupturaUIHelper and finish with RESULT_OK.
 * The helper's database is reopened in onActivityResult and onRestart and closed in onStop.
 */
package br.com.cylavo.promoter.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.adapter.SpinnerMotivoRupturaAdapter;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.helper.RupturaUIHelper;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Categoria;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.Foto;
import br.com.cylavo.promoter.model.MotivoRuptura;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoter.model.RoteiroRotina;
import br.com.cylavo.promoter.model.Ruptura;
import br.com.cylavo.promoter.model.SenhaFoto;
import br.com.cylavo.promoter.model.TagFoto;
import br.com.cylavo.promoter.utils.DialogTagFotoUtils;
import br.com.cylavo.promoter.utils.FotoUtils;
import br.com.cylavo.promoter.utils.GeraTextoMarcaDagua;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoter.utils.VerificaSenhaFoto;
import br.com.cylavo.promoterandroid.R;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * Interface para registro de fotos de ruptura.
 */
public class RupturaUI extends AppCompatActivity {

    private ImageView ivFotoRuptura;
    private TextView tvAtividade;
    private TextView tvFotoRuptura;
    private TextView tvDescricaoRuptura;
    private TextView tvMotivoRuptura;
    private EditText etMotivoRuptura;
    private Spinner spMotivoRuptura;
    private Button btSalvar;

    /**
     * Target file handed to the camera, replaced on each photo tap. resultadoChamadaCamera,
     * validar and salvarInformacoesFoto read it, so it is kept across recreation through
     * onSaveInstanceState.
     */
    private File fotoCapturada = null;
    /**
     * Tag chosen in the tag dialog, or null when the dialog is declined or not shown; it is passed
     * to salvarFoto with the photo.
     */
    private TagFoto tagFoto;
    /**
     * Timestamp taken when the camera is launched; it builds the photo path and is handed to
     * FotoUtils.reduzirFoto for the watermark.
     */
    private Date dataFoto = null;

    private Atividade atividade;
    private Categoria categoria;
    /**
     * Items whose stock-out is recorded when the screen is opened from a route routine; on save,
     * each item without an existing stock-out on the route becomes a new activity.
     */
    private List<Ruptura> produtos;
    private RoteiroRotina roteiroRotina;
    /**
     * True when the screen justifies an activity. It changes the title, hides the photo flow,
     * forces the reason widgets visible and filters the reason list.
     */
    private boolean justificativa;

    private List<MotivoRuptura> motivoRupturas;

    /**
     * Request code matched in onActivityResult to recognise the camera's reply.
     */
    private static final int CAPTURE_IMAGE_REQUEST_CODE = 0;

    /**
     * Holds the database used for lookups and saves; it is created before any branch below queries
     * it.
     */
    private RupturaUIHelper rupturaUIHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PromoterLog.log(this, getClass().getName(), "onCreate iniciado", false);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ruptura_ui);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rupturaUIHelper = new RupturaUIHelper(this);

        // Restores the photo flow state, because the activity can be destroyed while the camera
        // app is in front and the reply must still find its file, timestamp and tag.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("FOTO_CAPTURADA")) {
                this.fotoCapturada = (File) savedInstanceState.getSerializable("FOTO_CAPTURADA");
            }
            if (savedInstanceState.containsKey("DATA_FOTO")) {
                this.dataFoto = (Date) savedInstanceState.getSerializable("DATA_FOTO");
            }
            if (savedInstanceState.containsKey("ATIVIDADE")) {
                this.atividade = (Atividade) savedInstanceState.getSerializable("ATIVIDADE");
            }
            if (savedInstanceState.containsKey("TAG_FOTO")) {
                this.tagFoto = (TagFoto) savedInstanceState.getSerializable("TAG_FOTO");
            }
            if (savedInstanceState.containsKey("CATEGORIA")) {
                this.categoria = (Categoria) savedInstanceState.getSerializable("CATEGORIA");
            }
        }

        // Launch extras are read on every creation, after the bundle restore above.
        Intent intent = getIntent();
        this.atividade = (Atividade) intent.getSerializableExtra("ATIVIDADE");
        this.roteiroRotina = (RoteiroRotina) intent.getSerializableExtra("ROTEIRO_ROTINA");
        this.justificativa = intent.getBooleanExtra("JUSTIFICATIVA_ATIVIDADE", false);
        this.categoria = (Categoria) intent.getSerializableExtra("CATEGORIA");
        // PRODUTO carries a list of Ruptura items; the cast is unchecked.
        this.produtos = (List<Ruptura>) intent.getSerializableExtra("PRODUTO");

        if (justificativa) {
            getSupportActionBar().setTitle(R.string.str_justificativa);
        }

        // The header depends on what the screen was opened for: a category takes precedence, then
        // route-routine items, then a bare activity. With none of these, the header and its label
        // are hidden.
        this.tvAtividade = findViewById(R.id.ruptura_ui_tv_atividade);
        if (this.categoria != null) {
            tvAtividade.setText(atividade.getDescricao() + " - " + categoria.getDescricao());
        } else if (roteiroRotina != null) {
            // A single item shows its own description and clears atividade. Later branches then
            // treat the save as route-routine based and create a new activity from that item.
            if (produtos != null && produtos.size() == 1) {
                tvAtividade.setText(produtos.get(0).getDescricao());
                atividade = null;
            } else if (produtos != null && produtos.size() > 1) {
                // Several items are joined with a blank line between them, leaving out Produto
                // items that already have a stock-out on the route. For example, products A, B and
                // C with B already recorded show "A", a blank line, then "C".
                StringBuilder sb = new StringBuilder();
                for (Ruptura r : produtos) {
                    if (r instanceof Produto) {
                        if (atividade != null) {
                            if (rupturaUIHelper.temRuptura(atividade.getRoteiroRotina().getRoteiro(), r)) {
                                continue;
                            }
                        } else if (roteiroRotina != null) {
                            if (rupturaUIHelper.temRuptura(roteiroRotina.getRoteiro(), r)) {
                                continue;
                            }
                        }
                    }

                    // The separator goes only between entries, so the text never starts with blank
                    // lines.
                    if (sb.length() > 0) {
                        sb.append("\n\n");
                    }
                    sb.append(r.getDescricao());
                }
                tvAtividade.setText(sb.toString());
            }
        } else if (atividade != null) {
            tvAtividade.setText(atividade.getDescricao());
        } else {
            tvAtividade.setVisibility(View.GONE);
            this.findViewById(R.id.ruptura_ui_tv_label_atividade).setVisibility(View.GONE);
        }

        this.tvFotoRuptura = findViewById(R.id.ruptura_ui_tv_label_foto_ruptura);
        this.ivFotoRuptura = findViewById(R.id.ruptura_ui_iv_foto_ruptura);
        this.tvDescricaoRuptura = findViewById(R.id.ruptura_ui_tv_label_descricao_ruptura);
        this.spMotivoRuptura = findViewById(R.id.ruptura_ui_sp_motivo_ruptura);
        this.spMotivoRuptura.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 never changes the hint. For the other positions, the note hint says
                // whether the chosen reason demands a comment.
                if (position > 0) {
                    MotivoRuptura motivoRuptura = (MotivoRuptura) parent.getItemAtPosition(position);
                    if (motivoRuptura.getComentarioObrigatorio()) {
                        etMotivoRuptura.setHint(getString(R.string.label_obrigatorio));
                    } else {
                        etMotivoRuptura.setHint(getString(R.string.label_opcional));
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        this.tvMotivoRuptura = findViewById(R.id.ruptura_ui_tv_label_motivo);
        this.etMotivoRuptura = findViewById(R.id.ruptura_ui_et_motivo);

        // With MOTIVO_RUPTURA on, the spinner, its label and the note field show; with it off,
        // only the spinner is hidden here and the check further down hides the description label
        // too.
        if (Utils.getPreferencia(Boolean.class,  this,"MOTIVO_RUPTURA")) {
            spMotivoRuptura.setVisibility(View.VISIBLE);
            tvMotivoRuptura.setVisibility(View.VISIBLE);
            etMotivoRuptura.setVisibility(View.VISIBLE);
        } else {
            spMotivoRuptura.setVisibility(View.GONE);
        }

        // A photo is required only when JUSTIFICATIVA_FOTO is on and the screen is not a
        // justification; the photo label and image then replace the description label.
        if (Utils.getPreferencia(Boolean.class,  this,"JUSTIFICATIVA_FOTO") && !this.justificativa) {
            this.tvDescricaoRuptura.setVisibility(View.GONE);
            this.tvFotoRuptura.setVisibility(View.VISIBLE);
            this.ivFotoRuptura.setVisibility(View.VISIBLE);

            this.ivFotoRuptura.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap takes a fresh timestamp and builds a new file from it. The path
                    // comes from the activity when present, otherwise from the route routine.
                    Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    dataFoto = new Date();
                    if (atividade != null) {
                        fotoCapturada = new File(FotoUtils.getCaminho(atividade, Foto.TipoFoto.RUPTURA, dataFoto));
                    } else {
                        fotoCapturada = new File(FotoUtils.getCaminho(roteiroRotina, Foto.TipoFoto.RUPTURA, dataFoto));
                    }
                    // With EXTRA_OUTPUT the camera writes the full-size image to this URI, which
                    // is why later steps read fotoCapturada instead of the result intent.
                    i.putExtra(MediaStore.EXTRA_OUTPUT, Utils.getUriFromFile(RupturaUI.this, fotoCapturada));
                    startActivityForResult(i, CAPTURE_IMAGE_REQUEST_CODE);
                }
            });
        } else {
            this.tvDescricaoRuptura.setVisibility(View.VISIBLE);
            this.tvFotoRuptura.setVisibility(View.GONE);
            this.ivFotoRuptura.setVisibility(View.GONE);
        }

        // Repeats the MOTIVO_RUPTURA check after the photo block, so the description label that
        // block may have shown is hidden when reasons are off.
        if (!Utils.getPreferencia(Boolean.class, this, "MOTIVO_RUPTURA")) {
            tvDescricaoRuptura.setVisibility(View.GONE);
            spMotivoRuptura.setVisibility(View.GONE);
        }
        
        this.btSalvar = findViewById(R.id.ruptura_ui_bt_salvar);
        this.btSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validar returns an empty builder when nothing is missing; any text is shown as a
                // single error dialog.
                StringBuilder sb = validar();
                if (sb.length() > 0) {
                    UIUtils.createAlertDialog(RupturaUI.this, TipoAlerta.ERRO,
                        sb.toString(), null, null, null).show();
                } else {
                    // getSelectedItem is null when the spinner has no items. A reason that
                    // requires a comment is rejected when the trimmed note is empty.
                    MotivoRuptura motivoRuptura = ((MotivoRuptura) spMotivoRuptura.getSelectedItem());
                    String
                        observacao = etMotivoRuptura.getText().toString().trim();
                    if (motivoRuptura != null && motivoRuptura.getComentarioObrigatorio() &&
                        (observacao == null || observacao.length() == 0)) {
                        UIUtils.createAlertDialog(
                            RupturaUI.this,
                            TipoAlerta.ERRO,
                            getString(R.string.validacao_informar_comentario),
                            null,
                            null,
                            null
                        ).show();
                    } else if (Utils.getPreferencia(Boolean.class, RupturaUI.this,"JUSTIFICATIVA_FOTO") &&
                            !justificativa) {
                        // Photo mode saves the photo, reason and note together in
                        // salvarInformacoesFoto, which also finishes the screen when the photo is
                        // stored.
                        if (atividade != null) {
                            salvarInformacoesFoto(atividade, motivoRuptura, observacao);
                        } else if (roteiroRotina != null) {
                            salvarInformacoesFoto(roteiroRotina, motivoRuptura, observacao);
                        }
                    } else if (categoria != null) {
                        // Category mode without a photo stores the reason on the category, records
                        // the stock-out for the route's activities that have products of that
                        // category, and returns the category to the caller.
                        categoria.setMotivoRuptura(motivoRuptura);
                        List<Atividade> atividades = rupturaUIHelper.getListaAtividadesComProdutosDaCategoria(
                            atividade.getRoteiroRotina().getRoteiro(), categoria);
                        rupturaUIHelper.salvarAtividadeRupturaCategoria(atividade, categoria,
                            motivoRuptura, observacao, atividades);
                        Intent intent = new Intent();
                        intent.putExtra("CATEGORIA", categoria);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // Product or plain activity mode, with no photo and no category.
                        Intent intent = new Intent();
                        if (produtos != null) {
                            Atividade a;
                            // Each item not yet recorded becomes a new activity carrying the note.
                            // Existing stock-outs are checked against the activity's route when
                            // there is one, otherwise against the route routine.
                            for (Ruptura r : produtos) {
                                if (atividade != null
                                        ? rupturaUIHelper.temRuptura(atividade.getRoteiroRotina().
                                            getRoteiro(), r)
                                        : roteiroRotina != null
                                            && rupturaUIHelper.temRuptura(roteiroRotina.getRoteiro(), r)) {
                                    continue;
                                }
                                a = r.criarAtividadeDeRuptura(roteiroRotina);
                                a.setObservacaoRuptura(observacao);
                                rupturaUIHelper.salvarAtividade(a);
                                if (a.getProduto() != null) {
                                    // putExtra replaces the previous value, so the caller receives
                                    // the product of the last activity saved.
                                    intent.putExtra("PRODUTO", a.getProduto());
                                }
                            }
                        } else {
                            // With no item list, the given activity itself receives the note and
                            // is saved.
                            atividade.setObservacaoRuptura(observacao);
                            if (atividade.getProduto() != null) {
                                intent.putExtra("PRODUTO", atividade.getProduto());
                            }
                            rupturaUIHelper.salvarAtividade(atividade);
                        }
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });

        // Justification mode forces every reason widget visible, overriding the preference-based
        // hiding above; it runs after those checks so nothing hides them again.
        if (this.justificativa) {
            spMotivoRuptura.setVisibility(View.VISIBLE);
            tvDescricaoRuptura.setVisibility(View.VISIBLE);
            tvMotivoRuptura.setVisibility(View.VISIBLE);
            etMotivoRuptura.setVisibility(View.VISIBLE);
        }

        // Fills the spinner after its listener is attached.
        carregaMotivoRuptura();

        PromoterLog.log(this, getClass().getName(), "onCreate finalizado", false);
    }

    /**
     * Saves the captured photo against an activity or a route routine. For a route routine, the
     * first item becomes a new activity with the note, and the photo is attached to that activity
     * instead; for an activity, only the note is set here. The category stock-out, result extras
     * and finish happen only when salvarFoto reports success; otherwise the screen stays open.
     */
    private void salvarInformacoesFoto(
        Object atividadeOuRoteiroRotina, MotivoRuptura motivoRuptura, String observacao
    ) {
        if (atividadeOuRoteiroRotina instanceof RoteiroRotina) {
            if (produtos != null && produtos.size() > 0) {
                Atividade at = produtos.get(0).criarAtividadeDeRuptura(roteiroRotina);
                at.setObservacaoRuptura(observacao);
                rupturaUIHelper.salvarAtividade(at);
                atividadeOuRoteiroRotina = at;
            }
        } else if (atividadeOuRoteiroRotina instanceof Atividade) {
            ((Atividade) atividadeOuRoteiroRotina).setObservacaoRuptura(observacao);
        }
        if (rupturaUIHelper.salvarFoto(fotoCapturada, atividadeOuRoteiroRotina, tagFoto, this.categoria)) {
            if (this.categoria != null) {
                this.categoria.setMotivoRuptura(motivoRuptura);
                List<Atividade> atividades = rupturaUIHelper.getListaAtividadesComProdutosDaCategoria(
                    atividade.getRoteiroRotina().getRoteiro(), this.categoria);
                rupturaUIHelper.salvarAtividadeRupturaCategoria(atividade, this.categoria,
                    motivoRuptura, observacao, atividades);
            }

            // PRODUTO takes precedence over CATEGORIA. A route routine with no items stays a
            // RoteiroRotina, so only MOTIVO and RUPTURA_OBSERVACAO are returned.
            Intent intent = new Intent();
            if (atividadeOuRoteiroRotina instanceof Atividade) {
                if (((Atividade) atividadeOuRoteiroRotina).getProduto() != null) {
                    intent.putExtra("PRODUTO", ((Atividade) atividadeOuRoteiroRotina).getProduto());
                } else if (this.categoria != null) {
                    intent.putExtra("CATEGORIA", this.categoria);
                }
            }
            intent.putExtra("MOTIVO", motivoRuptura);
            intent.putExtra("RUPTURA_OBSERVACAO", observacao);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        PromoterLog.log(this, getClass().getName(), "onOptionsItemSelected iniciado", false);
        // The action bar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        PromoterLog.log(this, getClass().getName(), "onOptionsItemSelected finalizado", false);
        
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        PromoterLog.log(this, getClass().getName(), "onActivityResult iniciado", false);
        super.onActivityResult(requestCode, resultCode, data);

        // Reopens the database, which onStop closed while the camera app was in front, before the
        // tag dialog and photo processing use it.
        rupturaUIHelper.openDB(this);

        // Only the camera reply is handled. OK continues to tagging, while cancel or any other
        // code only shows a toast; fotoCapturada keeps its path, and validar rejects it if the
        // file was not written.
        if (requestCode == CAPTURE_IMAGE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                chamarModalTagFoto();
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, getString(R.string.msg_foto_nao_capturada_cancelada),
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getString(R.string.msg_foto_nao_capturada) + " " +
                    String.valueOf(resultCode), Toast.LENGTH_SHORT).show();
            }
        }
        PromoterLog.log(this, getClass().getName(), "onActivityResult finalizado", false);
    }
    /**
     * Shows the tag dialog for the photo, built from the activity or else from the route routine,
     * with its client. Confirming stores the selected tag, the other button clears it and closes
     * the dialog, and a false return from criarDialogTagFoto clears it at once. Every path then
     * processes the photo through resultadoChamadaCamera.
     */
    public void chamarModalTagFoto() {
        final DialogTagFotoUtils finalModalTagFoto;

        if (atividade != null) {
            finalModalTagFoto = new DialogTagFotoUtils(
                    rupturaUIHelper.getDb(), this, Foto.TipoFoto.RUPTURA, atividade,
                    atividade.getRoteiroRotina().getRoteiro().getCliente()
            );
        } else if (roteiroRotina != null) {
            finalModalTagFoto = new DialogTagFotoUtils(
                rupturaUIHelper.getDb(), this, Foto.TipoFoto.RUPTURA,
                    roteiroRotina, roteiroRotina.getRoteiro().getCliente()
            );
        } else {
            finalModalTagFoto = null;
        }

        if (!finalModalTagFoto.criarDialogTagFoto(
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    tagFoto = finalModalTagFoto.getTagfotoSelecionada();

                    resultadoChamadaCamera();
                }
            },
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    tagFoto = null;

                    resultadoChamadaCamera();

                    finalModalTagFoto.fecharModal();
                }
            })) {
                tagFoto = null;
                resultadoChamadaCamera();
            }
    }

    /**
     * Builds the watermark text when MARCA_DAGUA_FOTO is on, looks up the photo password for the
     * activity or route routine, and has FotoUtils.reduzirFoto rewrite the file. On success it
     * shows a preview; a false result or any exception shows an error dialog, and the exception is
     * also passed to Main.handleException.
     */
    private void resultadoChamadaCamera() {
        try {
            boolean marcarDagua = Utils.getPreferencia(Boolean.class, this,"MARCA_DAGUA_FOTO");
            String textoMarcaDagua = null;
            if (marcarDagua) {
                GeraTextoMarcaDagua geraTextoMarcaDagua = new GeraTextoMarcaDagua(this);
                Cliente cliente = null;
                Familia familia = null;
                // The family is read only from an activity; for a route routine it stays null in
                // the watermark text.
                if (atividade != null) {
                    cliente = atividade.getRoteiroRotina().getRoteiro().getCliente();
                    familia = atividade.getFamilia();
                } else if (roteiroRotina != null) {
                    cliente = roteiroRotina.getRoteiro().getCliente();
                }
                textoMarcaDagua = geraTextoMarcaDagua.gerar(cliente, familia, this.categoria);
            }
    
            SenhaFoto senha = null;
            if (this.atividade != null) {
                senha =
                    new VerificaSenhaFoto(rupturaUIHelper.getDb(), this.atividade).verificar(true);
            } else if (roteiroRotina != null) {
                senha =
                    new VerificaSenhaFoto(rupturaUIHelper.getDb(), this.roteiroRotina).verificar(true);
            }
    
            if (
                FotoUtils.reduzirFoto(
                    fotoCapturada, marcarDagua, dataFoto, textoMarcaDagua,
                    senha.getSenhaOuPathImagem(), false
                )
            ) {
                if (fotoCapturada.exists()) {
                    // The full-size image is decoded and then scaled without filtering to the
                    // foto_width by foto_height dimensions, truncated to whole pixels; it is
                    // recycled at once, so only the small preview stays in memory.
                    Bitmap b = BitmapFactory.decodeFile(fotoCapturada.getPath());
                    Bitmap reduzida = Bitmap.createScaledBitmap(
                        b, (int) getResources().getDimension(R.dimen.foto_width),
                        (int) getResources().getDimension(R.dimen.foto_height),
                        false
                    );
                    b.recycle();
    
                    ivFotoRuptura.setImageBitmap(reduzida);
                }
            } else {
                UIUtils.createAlertDialog(
                    this, TipoAlerta.ERRO,
                    getString(R.string.erro_salvar_foto)
                , null, null, null).show();
            }
        } catch (Exception e) {
            Main.handleException(e);
    
            UIUtils.createAlertDialog(
                this, TipoAlerta.ERRO,
                getString(R.string.erro_capturar_foto) + ": " + e.getMessage()
            , null, null, null).show();
        }
    }
    
    

    /**
     * Stores only non-null values, under the keys that onCreate restores; produtos, roteiroRotina
     * and justificativa are not stored here and are read again from the intent.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        PromoterLog.log(this, getClass().getName(), "onSaveInstanceState iniciado", false);
        super.onSaveInstanceState(outState);

        if (this.atividade != null) {
            outState.putSerializable("ATIVIDADE", this.atividade);
        }
        if (this.fotoCapturada != null) {
            outState.putSerializable("FOTO_CAPTURADA", this.fotoCapturada);
        }
        if (this.dataFoto != null) {
            outState.putSerializable("DATA_FOTO", this.dataFoto);
        }
        if (this.tagFoto != null) {
            outState.putSerializable("TAG_FOTO", this.tagFoto);
        }
        if (this.categoria != null) {
            outState.putSerializable("CATEGORIA", this.categoria);
        }
        PromoterLog.log(this, getClass().getName(), "onSaveInstanceState finalizado", false);
    }

    @Override
    protected void onResume() {
        PromoterLog.log(this, getClass().getName(), "onResume iniciado", false);
        super.onResume();

        // Checked on every resume, including the return from the camera.
        Utils.validarDataHoraAutomatica(this);
        PromoterLog.log(this, getClass().getName(), "onResume finlizado", false);
    }

    @Override
    protected void onRestart() {
        PromoterLog.log(this, getClass().getName(), "onRestart iniciado", false);
        super.onRestart();

        // Pairs with the close in onStop, so the database is open again when the screen returns.
        rupturaUIHelper.openDB(this);
        PromoterLog.log(this, getClass().getName(), "onRestart finalizado", false);
    }

    @Override
    protected void onStop() {
        PromoterLog.log(this, getClass().getName(), "onStop iniciado", false);
        super.onStop();

        // Closes the database each time the screen leaves the foreground; onRestart and
        // onActivityResult reopen it.
        rupturaUIHelper.close();
        PromoterLog.log(this, getClass().getName(), "onStop finalizado", false);
    }

    /**
     * Loads the reasons for the client of the activity's route, or of the route routine when there
     * is no activity, filtered by the justification flag. It binds them to the spinner with a
     * selection prompt.
     */
    public void carregaMotivoRuptura() {
        if (atividade != null) {
            this.motivoRupturas = rupturaUIHelper.getListaMotivoRuptura(this.justificativa,
                    this.atividade.getRoteiroRotina().getRoteiro().getCliente());
        } else {
            this.motivoRupturas = rupturaUIHelper.getListaMotivoRuptura(this.justificativa,
                    this.roteiroRotina.getRoteiro().getCliente());
        }

        SpinnerMotivoRupturaAdapter dataAdapter = new SpinnerMotivoRupturaAdapter(
                this.motivoRupturas, this);

        this.spMotivoRuptura.setAdapter(dataAdapter);

        this.spMotivoRuptura.setPrompt(getString(R.string.selecione_o_tipo));
    }

    /**
     * Collects one line per missing input: the photo, when photo mode applies and the file is
     * unset or absent on disk, and the reason, when MOTIVO_RUPTURA is on and nothing is selected.
     * An empty result lets the save proceed.
     */
    private StringBuilder validar() {
        boolean motivoRuptura = Utils.getPreferencia(Boolean.class, this, "MOTIVO_RUPTURA");
        StringBuilder sb = new StringBuilder();

        // Validação para a foto de ruptura
        if (Utils.getPreferencia(Boolean.class, this, "JUSTIFICATIVA_FOTO") &&
                !justificativa) {
            if (this.fotoCapturada == null) {
                sb.append(getString(R.string.validacao_tirar_foto_ruptura)).append("\n");
            } else if (this.fotoCapturada != null && !this.fotoCapturada.exists()) {
                sb.append(getString(R.string.validacao_tirar_foto_ruptura)).append("\n");
            }
        }

        // Validação para o motivo de ruptura
        if (spMotivoRuptura.getSelectedItem() == null && motivoRuptura) {
            sb.append(getString(R.string.validacao_motivo_ruptura)).append("\n");
        }

        return sb;
    }
}
