/*
 * Shows one material-merchandising movement and lets the promoter attach photos to it, optionally
 * moving part of their own stock to a chosen client. onCreate reads the movement from the launch
 * intent or the saved state and switches between the quantity sections. exibirDados then fills the
 * labels and builds the photo grid through carregarFotos, criarImageView and adicionarImageView.
 * Tapping an empty slot calls chamarCamera, whose result passes through onActivityResult to
 * chamarModalTagFoto and resultadoChamadaFoto, which shrinks the picture, saves it through the
 * helper and updates the movement. The helper's database is closed in onStop and reopened in
 * onRestart and onActivityResult, so it is open before the photo-save path runs.
 */
package br.com.cylavo.promoter.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.helper.MaterialMovimentoUIHelper;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Foto;
import br.com.cylavo.promoter.model.MovimentacaoMaterial;
import br.com.cylavo.promoter.model.TagFoto;
import br.com.cylavo.promoter.utils.DialogTagFotoUtils;
import br.com.cylavo.promoter.utils.FotoUtils;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MaterialMovimentoUI extends AppCompatActivity {

    /**
     * Request code for the camera; onActivityResult treats every request code other than the
     * client search as a camera result.
     */
    private static final int CAPTURE_IMAGE = 0;
    /**
     * Request code for the client search screen; a successful result fills cliente.
     */
    private static final int PROCURAR_CLIENTE_REQUEST_CODE = 1;

    //DADOS DA TELA
    private TextView tvCodigo, tvDescricao, tvCliente, tvDataSolicitacao, tvQuantidadeSolicitada,
                     tvQuantidadeEnviada, tvDataEnvio, tvStrDataCancelamento, tvDataCancelamento,
                     tvStrMotivoCancelamento, tvMotivoCancelamento, tvLabelCliente, tvDataExposicao,
                     tvStrDataExposicao, tvQuantidadeEstoque;
    private EditText etQuantidadeSolicitada;
    private TableLayout tlFotos;
    private LinearLayout llEnvio, llMaterialTituloQuantidade, llMaterialConteudoQuantidade,
            llQuantidadeMaterialAExecutar, llQuantidadeMaterialLabelAExecutar;
    private ImageButton imgBtnPesquisar;

    //VARIAVEIS INICIALIZACAO
    private Integer quantidade;
    /**
     * Timestamp taken when the camera is launched; it names the file and is passed to the photo
     * reduction as the watermark date, so it is kept across recreation.
     */
    private Date dataFoto = null;
    /**
     * Target file handed to the camera; it must survive the activity being recreated while the
     * camera runs, so onSaveInstanceState stores it.
     */
    private File fotoCapturada = null;
    /**
     * Client chosen through the search screen; when set, the photo save creates a new movement for
     * that client instead of only updating the current one.
     */
    private Cliente cliente;
    private MovimentacaoMaterial movimentacaoMaterial = null;
    /**
     * Image views in creation order; each view's tag is its index here, which matches the index of
     * the photo it shows.
     */
    private final List<ImageView> ivFotos = new ArrayList<>();
    /**
     * Holds the database access used to save photos and movements; its database is closed in
     * onStop and reopened on return.
     */
    private MaterialMovimentoUIHelper materialMovimentoUIHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PromoterLog.log(this, this.getClass().getName(), "onCreate iniciado", false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.material_movimento_ui);

        // cliente starts empty and is refilled only from the saved state below or from the search
        // result.
        cliente = null;
        materialMovimentoUIHelper = new MaterialMovimentoUIHelper(this);

        // On recreation every value comes from the bundle, and a key is present only if its value
        // was non-null when saved; on first launch only the movement is read, from the intent.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("MATERIAL_MOVIMENTO")) {
                movimentacaoMaterial = (MovimentacaoMaterial) savedInstanceState.getSerializable("MATERIAL_MOVIMENTO");
            }
            if (savedInstanceState.containsKey("FOTO_CAPTURADA")) {
                fotoCapturada = (File) savedInstanceState.get("FOTO_CAPTURADA");
            }
            if (savedInstanceState.containsKey("DATA_FOTO")) {
                dataFoto = (Date) savedInstanceState.get("DATA_FOTO");
            }
            if (savedInstanceState.containsKey("CLIENTE")) {
                cliente = (Cliente) savedInstanceState.getSerializable("CLIENTE");
            }
            if (savedInstanceState.containsKey("QUANTIDADE")) {
                quantidade = savedInstanceState.getInt("QUANTIDADE");
            }
        } else {
            movimentacaoMaterial = (MovimentacaoMaterial) getIntent().getSerializableExtra("MATERIAL_MOVIMENTO");
        }

        // Guarantees a list, so carregarFotos and the click handlers can index and append photos
        // without a null check.
        if (movimentacaoMaterial.getFotos() == null) {
            movimentacaoMaterial.setFotos(new ArrayList<>());
        }

        tvCodigo = (TextView) findViewById(R.id.material_movimento_ui_tv_codigo);
        tvDescricao = (TextView) findViewById(R.id.material_movimento_ui_tv_descricao);
        tvCliente = (TextView) findViewById(R.id.material_movimento_ui_tv_cliente);
        tvLabelCliente = (TextView) findViewById(R.id.tv_label_cliente);
        // Count 1 or 2 selects the singular or plural form of the client label.
        tvLabelCliente.setText(getResources().getQuantityString(R.plurals.descricao_cliente, Utils.isAgencia() ? 1 : 2));
        tvDataSolicitacao = (TextView) findViewById(R.id.material_movimento_ui_tv_data_solicitacao);
        tvQuantidadeSolicitada = (TextView) findViewById(R.id.material_movimento_ui_tv_quantidade_solicitada);
        llQuantidadeMaterialLabelAExecutar = (LinearLayout) findViewById(R.id.linear_material_label_quantidade_executar);
        llQuantidadeMaterialAExecutar = (LinearLayout) findViewById(R.id.linear_material_execucao_quantidade_executar);
        llMaterialTituloQuantidade = (LinearLayout) findViewById(R.id.linear_material_movimento_titulo_quantidade);
        llMaterialConteudoQuantidade = (LinearLayout) findViewById(R.id.linear_material_movimento_conteudo_quantidade);
        etQuantidadeSolicitada = (EditText) findViewById(R.id.material_movimento_ui_et_quantidade_solicitada);
        tvQuantidadeEstoque = (TextView) findViewById(R.id.material_movimento_ui_tv_quantidade_estoque);

        // The condition holds only when the movement has no client and the promoter's stock is
        // above zero, e.g. no client and stock 5; then the stock and quantity-to-execute fields
        // show and the requested-quantity block is hidden, otherwise the reverse.
        if (movimentacaoMaterial.getCliente() == null && (movimentacaoMaterial.getCliente() != null || movimentacaoMaterial.getQuantidadeEstoquePromotor() > 0)) {
            llQuantidadeMaterialLabelAExecutar.setVisibility(LinearLayout.VISIBLE);
            llQuantidadeMaterialAExecutar.setVisibility(LinearLayout.VISIBLE);

            tvQuantidadeEstoque.setText(movimentacaoMaterial.getQuantidadeEstoquePromotor().toString());

            llMaterialTituloQuantidade.setVisibility(LinearLayout.GONE);
            llMaterialConteudoQuantidade.setVisibility(LinearLayout.GONE);
        } else {
            llQuantidadeMaterialAExecutar.setVisibility(LinearLayout.GONE);
            llQuantidadeMaterialLabelAExecutar.setVisibility(LinearLayout.GONE);

            llMaterialTituloQuantidade.setVisibility(LinearLayout.VISIBLE);
            llMaterialConteudoQuantidade.setVisibility(LinearLayout.VISIBLE);
        }

        llEnvio = (LinearLayout) findViewById(R.id.material_movimento_ui_ll_envio);
        tvDataEnvio = (TextView) findViewById(R.id.material_movimento_ui_tv_data_envio);
        tvQuantidadeEnviada = (TextView) findViewById(R.id.material_movimento_ui_tv_quantidade_enviada);
        tlFotos = (TableLayout) findViewById(R.id.material_movimento_ui_tl_fotos);
        tvStrDataExposicao = (TextView) findViewById(R.id.material_movimento_ui_tv_str_data_exposicao);
        tvDataExposicao = (TextView) findViewById(R.id.material_movimento_ui_tv_data_exposicao);
        tvStrDataCancelamento = (TextView) findViewById(R.id.material_movimento_ui_tv_str_data_reprovacao);
        tvDataCancelamento = (TextView) findViewById(R.id.material_movimento_ui_tv_data_reprovacao);
        tvStrMotivoCancelamento = (TextView) findViewById(R.id.material_movimento_ui_tv_str_motivo_reprovacao);
        tvMotivoCancelamento = (TextView) findViewById(R.id.material_movimento_ui_tv_motivo_reprovacao);

        imgBtnPesquisar = (ImageButton) findViewById(R.id.material_movimento_ui_ib_procurar);
        // Client search is offered only for a movement without a client; a movement that already
        // has one keeps it.
        imgBtnPesquisar.setEnabled(movimentacaoMaterial.getCliente() != null ? false : true);

        imgBtnPesquisar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MaterialMovimentoUI.this, ProcuraUI.class);
                intent.putExtra("PROCURA", "CLIENTE");
                MaterialMovimentoUI.this.startActivityForResult(intent, PROCURAR_CLIENTE_REQUEST_CODE);
            }
        });

        // A restored cliente is written after exibirDados, so it replaces the client label only
        // when a selection exists.
        exibirDados(movimentacaoMaterial);
        if (cliente != null) {
            tvCliente.setText(cliente.getCpfCnpj() + " - " + cliente.getRazaoSocial());
        }

        PromoterLog.log(this, this.getClass().getName(), "onCreate finalizado", false);
    }

    @Override
    protected void onResume() {
        PromoterLog.log(MaterialMovimentoUI.this, this.getClass().getName(), "onResume iniciado", false);
        super.onResume();
        // Runs on every return to the screen, including after the camera or the search screen
        // closes.
        Utils.validarDataHoraAutomatica(this);
        PromoterLog.log(MaterialMovimentoUI.this, this.getClass().getName(), "onResume finalizado", false);
    }

    @Override
    protected void onRestart() {
        PromoterLog.log(this, this.getClass().getName(), "onRestart iniciado", false);
        super.onRestart();
        // Reopens the database that the helper closed in onStop.
        materialMovimentoUIHelper.openDB(this);
        PromoterLog.log(this, this.getClass().getName(), "onRestart finalizado", false);
    }

    @Override
    protected void onStop() {
        PromoterLog.log(this, this.getClass().getName(), "onStop iniciado", false);
        super.onStop();
        // Closes the helper's database whenever the screen is hidden, including while the camera
        // runs.
        materialMovimentoUIHelper.close();
        PromoterLog.log(this, this.getClass().getName(), "onStop finalizado", false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        PromoterLog.log(this, this.getClass().getName(), "onSaveInstanceState iniciado", false);
        super.onSaveInstanceState(outState);
        // Only non-null values are written, matching the containsKey checks in onCreate.
        if (movimentacaoMaterial != null) {
            outState.putSerializable("MATERIAL_MOVIMENTO", movimentacaoMaterial);
        }
        if (fotoCapturada != null) {
            outState.putSerializable("FOTO_CAPTURADA", fotoCapturada);
        }
        if (dataFoto != null) {
            outState.putSerializable("DATA_FOTO", dataFoto);
        }
        if (cliente != null) {
            outState.putSerializable("CLIENTE", cliente);
        }
        if (quantidade != null) {
            outState.putInt("QUANTIDADE", quantidade);
        }
        PromoterLog.log(this, this.getClass().getName(), "onSaveInstanceState finalizado", false);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        PromoterLog.log(this, this.getClass().getName(), "onActivityResult iniciado", false);
        super.onActivityResult(requestCode, resultCode, data);
        // Reopens the database before any result is handled, because the camera or search screen
        // stopped this activity and chamarModalTagFoto needs getDb().
        materialMovimentoUIHelper.openDB(this);

        if (requestCode == PROCURAR_CLIENTE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                cliente = (Cliente) data.getSerializableExtra("CLIENTE");
                if (cliente != null) {
                    tvCliente.setText(cliente.getCpfCnpj() + " - " + cliente.getRazaoSocial());
                }
            }
        } else if (resultCode == RESULT_OK) {
            chamarModalTagFoto();
        } else if (resultCode == RESULT_CANCELED) {
            Toast.makeText(MaterialMovimentoUI.this, getString(R.string.msg_foto_nao_capturada_cancelada), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(MaterialMovimentoUI.this, getString(R.string.msg_foto_nao_capturada) + " " + resultCode, Toast.LENGTH_SHORT).show();
        }
        PromoterLog.log(this, this.getClass().getName(), "onActivityResult finalizado", false);
    }

    /**
     * Opens the tag-selection dialog for a merchandising photo. Both buttons end in
     * resultadoChamadaFoto: the confirm button passes the selected tag and the other passes none
     * and then closes the dialog. When criarDialogTagFoto returns false, the photo is saved at
     * once without a tag.
     */
    public void chamarModalTagFoto(){
        final DialogTagFotoUtils modalTagFoto = new DialogTagFotoUtils(materialMovimentoUIHelper.getDb(), this, Foto.TipoFoto.MATERIAL_MERCHANDISING, null, cliente);
        if (!modalTagFoto.criarDialogTagFoto(
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TagFoto tagfotoSelecionada = modalTagFoto.getTagfotoSelecionada();
                        resultadoChamadaFoto(tagfotoSelecionada);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resultadoChamadaFoto(null);
                        modalTagFoto.fecharModal();
                    }
                }
        )) {
            resultadoChamadaFoto(null);
        }
    }

    private void resultadoChamadaFoto(TagFoto tagFoto) {

        try {
            // Watermark flags come from preferences; the client text is taken from the movement's
            // own client first, then from the chosen cliente, and otherwise stays null.
            Boolean marcaDAgua = Utils.getPreferencia(Boolean.class, this, "MARCA_DAGUA_FOTO");
            Boolean marcarClienteMarcaDagua = Utils.getPreferencia(Boolean.class, this, "MARCA_DAGUA_CLIENTE");

            String clienteMarcaDagua = null;
            if (marcarClienteMarcaDagua) {
                if (movimentacaoMaterial.getCliente() != null) {
                    clienteMarcaDagua = movimentacaoMaterial.getCliente().getCpfCnpjComFantasiaOuRazaoSocial();
                } else if (cliente != null) {
                    clienteMarcaDagua = cliente.getCpfCnpjComFantasiaOuRazaoSocial();
                }
            }

            // The photo is recorded only if the file exists and the reduction reports success;
            // otherwise an error dialog appears and nothing is saved.
            if (fotoCapturada.exists() && FotoUtils.reduzirFoto(fotoCapturada, marcaDAgua, dataFoto, clienteMarcaDagua, null, false)) {
                Foto foto = new Foto();
                foto.setData(new Date(fotoCapturada.lastModified()));
                foto.setPath(fotoCapturada.getPath());
                foto.setNome(fotoCapturada.getName());
                foto.setStatus(Foto.StatusFoto.ABERTA);
                foto.setTipo(Foto.TipoFoto.MATERIAL_MERCHANDISING);
                foto.setSincronizado(false);
                if (tagFoto != null) {
                    foto.setTagFoto(tagFoto);
                }
                // Movements change only after the photo row has been saved.
                if (materialMovimentoUIHelper.salvar(foto)) {
                    // With a chosen client, part of the stock is moved: a new movement for that
                    // client copies dates, material and quantities from the current one and holds
                    // this single photo.
                    if (cliente != null) {
                        MovimentacaoMaterial movimentacaoNovoCliente = new MovimentacaoMaterial();
                        movimentacaoNovoCliente.setCliente(cliente);
                        movimentacaoNovoCliente.setQuantidadeEstoquePromotor(0);
                        movimentacaoNovoCliente.setDataEnvio(movimentacaoMaterial.getDataEnvio());
                        movimentacaoNovoCliente.setMaterialMerchandising(movimentacaoMaterial.getMaterialMerchandising());
                        movimentacaoNovoCliente.setDataMovimentacao(new Date());
                        movimentacaoNovoCliente.setQuantidadeEnviada(movimentacaoMaterial.getQuantidadeEnviada());
                        movimentacaoNovoCliente.setQuantidadeMinimaFoto(movimentacaoMaterial.getQuantidadeMinimaFoto());
                        movimentacaoNovoCliente.setQuantidadeMovimentada(movimentacaoMaterial.getQuantidadeMovimentada());
                        movimentacaoNovoCliente.setFotos(new ArrayList<Foto>());
                        movimentacaoNovoCliente.getFotos().add(foto);

                        // Exposure is dated at once when this one photo meets the minimum, e.g. a
                        // minimum of 1 sets the date and a minimum of 2 leaves it null.
                        if (movimentacaoNovoCliente.getFotos().size() >= movimentacaoNovoCliente.getQuantidadeMinimaFoto()) {
                            movimentacaoNovoCliente.setDataExposicao(new Date(fotoCapturada.lastModified()));
                        }

                        movimentacaoNovoCliente.setSincronizado(false);

                        // The current movement is reloaded by material and movement date before
                        // the stock is reduced, e.g. stock 10 minus quantidade 3 leaves 7; both
                        // movements are then saved and the screen closes.
                        movimentacaoMaterial = materialMovimentoUIHelper.pesquisar(movimentacaoMaterial.getMaterialMerchandising(), movimentacaoMaterial.getDataMovimentacao());
                        movimentacaoMaterial.setQuantidadeEstoquePromotor(movimentacaoMaterial.getQuantidadeEstoquePromotor() - quantidade);
                        movimentacaoMaterial.setSincronizado(false);
                        materialMovimentoUIHelper.salvar(movimentacaoMaterial);
                        materialMovimentoUIHelper.salvar(movimentacaoNovoCliente);
                        carregarFotos();
                        finish();
                    } else {
                        // Without a chosen client, the photo joins the current movement and its
                        // stock is zeroed; exposure is dated once the photo count reaches the
                        // minimum, e.g. the second photo when the minimum is 2.
                        movimentacaoMaterial.setQuantidadeEstoquePromotor(0);
                        movimentacaoMaterial.getFotos().add(foto);
                        if (movimentacaoMaterial.getFotos().size() >= movimentacaoMaterial.getQuantidadeMinimaFoto()) {
                            movimentacaoMaterial.setDataExposicao(new Date(fotoCapturada.lastModified()));
                        }
                        movimentacaoMaterial.setSincronizado(false);
                        materialMovimentoUIHelper.salvar(movimentacaoMaterial);
                        carregarFotos();
                    }
                }
            } else {
                UIUtils.createAlertDialog(MaterialMovimentoUI.this, TipoAlerta.ERRO, getString(R.string.erro_salvar_foto), null, null, null).show();
            }
        }catch (Exception e){
            Main.handleException(e);
            UIUtils.createAlertDialog(this, TipoAlerta.ERRO, getString(R.string.erro_capturar_foto)+": "+e.getMessage(), null, null, null).show();
        }
    }

    /**
     * Rebuilds the grid from scratch with one slot per required photo: slot i shows photo i if it
     * exists, else an empty camera slot when the movement has a client or promoter stock above
     * zero. A minimum of 3 with 1 photo gives one thumbnail and two empty slots; the same with no
     * client and stock 0 gives only the thumbnail.
     */
    public void carregarFotos() {
        tlFotos.removeAllViews();
        // Clearing ivFotos as well keeps each new view's tag equal to its slot index.
        ivFotos.clear();
        for (int i = 0; i < movimentacaoMaterial.getQuantidadeMinimaFoto(); i++) {
            if (movimentacaoMaterial.getFotos() != null && movimentacaoMaterial.getFotos().size() > i) {
                ImageView imageView = criarImageView(new File(movimentacaoMaterial.getFotos().get(i).getPath()));
                adicionarImageView(imageView);
            } else if (movimentacaoMaterial.getCliente() != null || (movimentacaoMaterial.getCliente() == null && movimentacaoMaterial.getQuantidadeEstoquePromotor() > 0)) {
                ImageView imageView = criarImageView(null);
                adicionarImageView(imageView);
            }
        }
    }

    /**
     * For a movement without a client, checks the typed quantity against the chosen client and the
     * promoter's stock before copying it into the requested and sent quantities, e.g. stock 5 with
     * 7 typed is rejected. Blank input counts as 0 and is also rejected.
     */
    public void chamarCamera() {
        if (movimentacaoMaterial.getCliente() == null){
            quantidade = Integer.parseInt(!etQuantidadeSolicitada.getText().toString().trim().equals("") ? etQuantidadeSolicitada.getText().toString() : "0");
            if (cliente == null) {
                Toast.makeText(this, "Selecione um cliente", Toast.LENGTH_SHORT).show();
                return;
            }
            if (quantidade <= 0) {
                Toast.makeText(this, "Digite uma quantidade", Toast.LENGTH_SHORT).show();
                return;
            }
            if (quantidade > movimentacaoMaterial.getQuantidadeEstoquePromotor()) {
                Toast.makeText(this, "Quantidade não pode ser maior que seu estoque", Toast.LENGTH_SHORT).show();
                return;
            }
            movimentacaoMaterial.setQuantidadeMovimentada(quantidade);
            movimentacaoMaterial.setQuantidadeEnviada(quantidade);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The date and file are kept in fields so that resultadoChamadaFoto can find the picture
        // the camera writes.
        dataFoto = new Date();
        fotoCapturada = new File(FotoUtils.getCaminho(movimentacaoMaterial, Foto.TipoFoto.MATERIAL_MERCHANDISING, dataFoto));

        Uri uri = Utils.getUriFromFile(this, fotoCapturada);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        // The result comes back through onActivityResult with CAPTURE_IMAGE.
        startActivityForResult(intent, CAPTURE_IMAGE);
    }


    /**
     * Builds one grid slot whose tag is its position in ivFotos, read before the view is added, so
     * the first slot gets tag 0. An existing file is loaded with Glide at height 600; otherwise
     * the camera icon is shown at height 800.
     */
    public ImageView criarImageView(final File file) {
        final ImageView imageView = new ImageView(this);
        final TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1.0f;
        layoutParams.topMargin = 5;
        layoutParams.height = 800;
        layoutParams.gravity = Gravity.CENTER;
        imageView.setLayoutParams(layoutParams);

        imageView.setTag(ivFotos.size());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View imageView) {
                // A tag past the last photo index marks an empty slot, e.g. with 2 photos tags 0
                // and 1 open the viewer and tag 2 starts the camera.
                int id = (int) imageView.getTag();
                if (id > movimentacaoMaterial.getFotos().size() - 1) {
                    chamarCamera();
                } else {
                    Intent intent = new Intent(MaterialMovimentoUI.this, FotoViewUI.class);
                    Foto foto = movimentacaoMaterial.getFotos().get(id);
                    intent.putExtra("FOTO_SELECIONADA", foto.getPath());
                    startActivity(intent);
                }
            }
        });

        if (file != null && file.exists()) {
            String uriFoto = "file://" + file.getAbsolutePath();
            layoutParams.height = 600;
            imageView.setLayoutParams(layoutParams);
            Glide.with(Main.getAppContext())
                    .load(Uri.parse(uriFoto))
                    .centerCrop()
                    .into(imageView);
        } else {
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_foto));
        }
        ivFotos.add(imageView);
        return imageView;
    }

    /**
     * Places views two per row in creation order. The first view starts row one and a full row
     * starts a new one; otherwise the view goes second in the last row, which is then removed and
     * added back at the end. Three views give rows [a, b] and [c].
     */
    private void adicionarImageView(ImageView imageView) {
        TableRow tableRow;
        if (tlFotos.getChildCount() == 0) {
            tableRow = new TableRow(this);
            tableRow.setOrientation(LinearLayout.HORIZONTAL);
            tableRow.addView(imageView, 0);
            tlFotos.addView(tableRow, 0);
        } else {
            tableRow = (TableRow) tlFotos.getChildAt(tlFotos.getChildCount() - 1);
            if (tableRow.getChildCount() == 2) {
                tableRow = new TableRow(this);
                tableRow.setOrientation(LinearLayout.HORIZONTAL);
                tableRow.addView(imageView, 0);
                tlFotos.addView(tableRow);
            } else {
                tableRow.addView(imageView, 1);
                tlFotos.removeView(tableRow);
                tlFotos.addView(tableRow);
            }
        }
    }

    /**
     * Fills the labels from the given movement, which shadows the field of the same name. Send
     * data and photos show only when a send date exists and the sent quantity is above zero. A
     * cancellation with date and reason shows its fields and hides the grid. An exposure date
     * shows its fields and the grid again, so an exposed movement keeps its photos visible even
     * when cancelled.
     */
    public void exibirDados(MovimentacaoMaterial movimentacaoMaterial) {
        tvCodigo.setText(movimentacaoMaterial.getMaterialMerchandising().getCodigo());
        tvDescricao.setText(movimentacaoMaterial.getMaterialMerchandising().getDescricao());
        if (movimentacaoMaterial.getCliente() != null) {
            tvCliente.setText(movimentacaoMaterial.getCliente().getCpfCnpj() + " - " + movimentacaoMaterial.getCliente().getRazaoSocial());
        }
        tvDataSolicitacao.setText(Utils.formatarDate(movimentacaoMaterial.getDataMovimentacao(), "dd/MM/yyyy HH:mm"));
        tvQuantidadeSolicitada.setText(String.valueOf(movimentacaoMaterial.getQuantidadeMovimentada()));
        if (movimentacaoMaterial.getDataEnvio() != null && movimentacaoMaterial.getQuantidadeEnviada() > 0) {
            tvDataEnvio.setText(Utils.formatarDate(movimentacaoMaterial.getDataEnvio(), "dd/MM/yyyy HH:mm"));
            tvQuantidadeEnviada.setText(String.valueOf(movimentacaoMaterial.getQuantidadeEnviada()));
            carregarFotos();
            // The send block is shown only for a movement that has a client and remaining promoter
            // stock.
            if (movimentacaoMaterial.getCliente() != null && movimentacaoMaterial.getQuantidadeEstoquePromotor() > 0) {
                llEnvio.setVisibility(LinearLayout.VISIBLE);
            }
            tlFotos.setVisibility(TableLayout.VISIBLE);
        }
        if (movimentacaoMaterial.getDataCancelamento() != null && movimentacaoMaterial.getMotivoCancelamento() != null) {
            tvDataCancelamento.setText(Utils.formatarDate(movimentacaoMaterial.getDataCancelamento(), "dd/MM/yyyy HH:mm"));
            tvMotivoCancelamento.setText(movimentacaoMaterial.getMotivoCancelamento());
            tvStrDataCancelamento.setVisibility(TextView.VISIBLE);
            tvDataCancelamento.setVisibility(TextView.VISIBLE);
            tvStrMotivoCancelamento.setVisibility(TextView.VISIBLE);
            tvMotivoCancelamento.setVisibility(TextView.VISIBLE);
            tlFotos.setVisibility(TableLayout.GONE);
        }

        if (movimentacaoMaterial.getDataExposicao() != null) {
            tvDataExposicao.setText(Utils.formatarDate(movimentacaoMaterial.getDataExposicao(), "dd/MM/yyyy HH:mm"));
            tvStrDataExposicao.setVisibility(TextView.VISIBLE);
            tvDataExposicao.setVisibility(TextView.VISIBLE);
            // carregarFotos can run twice when both send and exposure data exist; each run clears
            // the grid first, so slots are not duplicated.
            carregarFotos();
            tlFotos.setVisibility(TableLayout.VISIBLE);
        }
    }

}
