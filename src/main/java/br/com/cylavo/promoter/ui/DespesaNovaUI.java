/*
 * Android screen for recording a new expense with its city, payment form, expense type,
 * establishment, value, notes and a receipt photo taken with the camera or picked from the
 * gallery. onCreate wires the views, restores saved state and applies any city or expense type
 * fixed by the caller. onResume fills the two spinners from DespesaNovaUIHelper. Photo requests
 * come back through onActivityResult, which writes the file and calls resultadoChamadaCamera to
 * shrink and preview it. Saving goes through the tag dialog in chamarModalTagFoto, then salvarFoto
 * validates and hands the file, expense and tag to the helper. The helper's database is closed in
 * onStop and reopened in onRestart and onActivityResult.
 */
package br.com.cylavo.promoter.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.adapter.SpinnerFormaPagamentoAdapter;
import br.com.cylavo.promoter.adapter.SpinnerSelecionarFonteDaImagemAdpter;
import br.com.cylavo.promoter.adapter.SpinnerTipoDespesaAdapter;
import br.com.cylavo.promoter.enuns.FormaPagamento;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.fragment.DatePickerFragment;
import br.com.cylavo.promoter.helper.DespesaNovaUIHelper;
import br.com.cylavo.promoter.model.Cidade;
import br.com.cylavo.promoter.model.Despesa;
import br.com.cylavo.promoter.model.Foto;
import br.com.cylavo.promoter.model.TagFoto;
import br.com.cylavo.promoter.model.TipoDespesa;
import br.com.cylavo.promoter.utils.DialogTagFotoUtils;
import br.com.cylavo.promoter.utils.FotoUtils;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class DespesaNovaUI extends AppCompatActivity implements OnDatePicked {

    private static final String TAG = DespesaNovaUI.class.getName();

    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to pick the
     * camera, city search or gallery branch.
     */
    private static final int CAPTURE_IMAGE_REQUEST_CODE = 0;
    private static final int PROCURAR_CIDADE_REQUEST_CODE = 1;
    private static final int SELECT_IMAGEM_GALERIA = 2;

    /**
     * Set once when the activity is built and used only for the initial text of the date field.
     */
    private final Date data = new Date();
    /**
     * The date the user chose. It starts at construction time and is replaced in onDatePicked,
     * then used for the quota total, stored on the expense and returned to the caller as DATA.
     */
    private Date dataEditar = new Date();

    private DespesaNovaUIHelper despesaNovaUIHelper;

    private EditText edData;
    private EditText edCidade;
    private EditText edJustificativa;
    private TextView tvJustificativa;
    private EditText edtNomeEstabelecimento;
    private EditText edtValor;
    private EditText edObservacao;
    private ImageView ivFotoComprovante;

    private ImageButton ibProcurarCidade;

    private Spinner spFormaPagamento;
    private Spinner spTipoDespesa;

    private List<FormaPagamento> formasPagamento;
    private List<TipoDespesa> tiposDespesa;

    private Button btSalvar;

    /**
     * City chosen through ProcuraUI or passed in by the caller, kept so it can be shown again
     * after recreation.
     */
    private Cidade cidade = null;
    /**
     * The expense built up field by field from the form and finally passed to the helper to be
     * saved.
     */
    private Despesa despesa = new Despesa();
    /**
     * Timestamp of the current photo, used both to build the file path and as an argument to
     * FotoUtils.reduzirFoto.
     */
    private Date dataFoto = null;
    /**
     * File on disk that holds the current receipt photo, or null when there is none; salvarFoto
     * refuses to save while it is null.
     */
    private File fotoCapturada = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PromoterLog.log(this, getClass().getName(), "onCreate iniciado", false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.despesa_nova_ui);

        // Set on the fresh object before the restore below; if a saved Despesa is restored, that
        // object replaces this one entirely.
        despesa.setAdiantamento(false);

        // Restores the keys written by onSaveInstanceState, so the form survives rotation or
        // process recreation.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("CIDADE"))
                cidade = (Cidade) savedInstanceState.getSerializable("CIDADE");
            if (savedInstanceState.containsKey("DESPESA"))
                despesa = (Despesa) savedInstanceState.get("DESPESA");
            if (savedInstanceState.containsKey("FOTO_CAPTURADA"))
                fotoCapturada = (File) savedInstanceState.getSerializable("FOTO_CAPTURADA");
            if (savedInstanceState.containsKey("DATA_FOTO"))
                dataFoto = (Date) savedInstanceState.getSerializable("DATA_FOTO");
        }

        edData = findViewById(R.id.despesa_nova_ui_ed_data);
        // Formats as the full weekday name followed by day/month/year, in the locale from
        // Utils.getLocale.
        edData.setText(new SimpleDateFormat("EEEE dd/MM/yyyy", Utils.getLocale()).format(data));
        edData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog(v);
            }
        });

        // Created before the listeners and before onResume, both of which depend on the helper.
        despesaNovaUIHelper = new DespesaNovaUIHelper(this);

        ibProcurarCidade = findViewById(R.id.despesa_nova_ui_ib_procurar_cidade);
        // The button and the city field both open ProcuraUI in city mode, and the choice comes
        // back under PROCURAR_CIDADE_REQUEST_CODE.
        ibProcurarCidade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent procurar = new Intent(DespesaNovaUI.this, ProcuraUI.class);
                procurar.putExtra("PROCURA", "CIDADE");
                startActivityForResult(procurar, PROCURAR_CIDADE_REQUEST_CODE);
            }
        });

        edCidade = findViewById(R.id.despesa_nova_ui_ed_cidade);
        // With no key listener the field can't be typed into, so a city can only be set through
        // the search screen.
        edCidade.setKeyListener(null);
        edCidade.setOnClickListener(v -> {
            Intent procurar = new Intent(DespesaNovaUI.this, ProcuraUI.class);
            procurar.putExtra("PROCURA", "CIDADE");
            startActivityForResult(procurar, PROCURAR_CIDADE_REQUEST_CODE);
        });

        // Shows a restored city as "name - state", the same format the search result uses.
        if (cidade != null)
            edCidade.setText(cidade.getNome() + " - " + cidade.getEstado().getNome());

        tvJustificativa = findViewById(R.id.despesa_nova_ui_tv_justificativa);
        edJustificativa = findViewById(R.id.despesa_nova_ui_ed_justiticativa);
        // A justification restored from saved state makes the field visible again so the text
        // isn't hidden.
        if (despesa.getExplicacao() != null) {
            edJustificativa.setVisibility(View.VISIBLE);
            edJustificativa.setText(despesa.getExplicacao());
        }

        spFormaPagamento = findViewById(R.id.despesa_nova_ui_sp_forma_pagamento);
        spFormaPagamento.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is treated as "no choice": carregaFormaPagamento selects list index +
                // 1, so adapter positions are shifted by one relative to the list.
                if (i > 0) {
                    despesa.setFormaPagamento((FormaPagamento) adapterView.getItemAtPosition(i));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spTipoDespesa = findViewById(R.id.despesa_nova_ui_sp_tipo_despesa);
        spTipoDespesa.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i > 0) {
                    TipoDespesa tipoDespesa = (TipoDespesa) adapterView.getItemAtPosition(i);
                    // Re-selecting the stored type returns early. carregaTipoDespesa sets the
                    // stored type on every onResume, and without this check a typed justification
                    // would be wiped.
                    if (Objects.equals(tipoDespesa, despesa.getTipoDespesa()))
                        return;
                    despesa.setTipoDespesa(tipoDespesa);
                    // A new type can have a different quota, so any earlier justification is
                    // dropped and the field hidden until salvarFoto asks for one again.
                    edJustificativa.setVisibility(View.GONE);
                    edJustificativa.setText("");
                    despesa.setExplicacao(null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        edtNomeEstabelecimento = findViewById(R.id.despesa_nova_ui_edt_nome_estabelescimento);
        edtValor = findViewById(R.id.despesa_nova_ui_edt_valor);

        ivFotoComprovante = findViewById(R.id.despesa_nova_ui_iv_foto_comprovante);
        ivFotoComprovante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two rows map to the dialog's "which" values: 0 opens the camera, 1 opens the
                // gallery chooser.
                List<String> spinnerArray = Arrays.asList(getString(R.string.bt_camera), getString(R.string.bt_galeria));
                List<Integer> spinnerArrayImg = Arrays.asList(R.drawable.ic_camera, R.drawable.ic_foto_pendente);
                AlertDialog.Builder builder = new AlertDialog.Builder(DespesaNovaUI.this);
                builder.setTitle(R.string.selecionar_origem_da_imagem);
                builder.setAdapter(new SpinnerSelecionarFonteDaImagemAdpter(spinnerArray, spinnerArrayImg, DespesaNovaUI.this), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0)
                            chamarCamera(Foto.TipoFoto.DESPESA);
                        else if (which == 1) {
                            imageChooser();
                        }
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        edObservacao = findViewById(R.id.despesa_nova_ui_edt_observacao);

        // Saving first goes through the photo-tag dialog; the real validation and save happen in
        // salvarFoto.
        btSalvar = findViewById(R.id.despesa_nova_ui_bt_salvar);
        btSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chamarModalTagFoto(Foto.TipoFoto.DESPESA);
            }
        });

        // The caller can fix the city and the expense type. A fixed city locks both city controls
        // and shows only the city name, with no state.
        Intent it = getIntent();
        if (it != null) {
            if (it.hasExtra("CIDADE")) {
                cidade = (Cidade) it.getSerializableExtra("CIDADE");
                if (cidade != null) {
                    despesa.setCidade(cidade);
                    edCidade.setEnabled(false);
                    ibProcurarCidade.setEnabled(false);
                    edCidade.setText(cidade.getNome());
                }
            }
            if (it.hasExtra("TIPO_DESPESA")) {
                // A fixed type disables the spinner; onResume's carregaTipoDespesa then selects
                // it.
                despesa.setTipoDespesa((TipoDespesa) it.getSerializableExtra("TIPO_DESPESA"));
                if (despesa.getTipoDespesa() != null) {
                    spTipoDespesa.setEnabled(false);
                }
            }
        }

        PromoterLog.log(this, getClass().getName(), "onCreate finalizado", false);
    }

    public void imageChooser() {
        // create an instance of the
        // intent of the type image
        Intent i = new Intent();
        i.setType("image/*");
        i.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/jpg"});
        i.setAction(Intent.ACTION_GET_CONTENT);

        // pass the constant to compare it
        // with the returned requestCode
        startActivityForResult(Intent.createChooser(i, "SELECIONAR A IMAGEM"), SELECT_IMAGEM_GALERIA);
    }

    @Override
    protected void onResume() {
        PromoterLog.log(this, getClass().getName(), "onResume iniciado", false);
        super.onResume();
        Utils.validarDataHoraAutomatica(this);
        // Both spinners are rebuilt on every resume, including after returning from the camera,
        // gallery or search screen, and they re-select the values already stored on despesa.
        carregaFormaPagamento();
        carregaTipoDespesa();
        PromoterLog.log(this, getClass().getName(), "onResume finalizado", false);
    }

    @Override
    protected void onRestart() {
        PromoterLog.log(this, getClass().getName(), "onRestart iniciado", false);
        super.onRestart();
        // Reopens the helper database that onStop closed.
        despesaNovaUIHelper.openDB(this);
        PromoterLog.log(this, getClass().getName(), "onRestart finalizado", false);
    }

    @Override
    protected void onStop() {
        PromoterLog.log(this, getClass().getName(), "onStop iniciado", false);
        super.onStop();
        // Closes the helper database whenever the screen is hidden. onRestart and onActivityResult
        // reopen it before it is used again.
        despesaNovaUIHelper.close();
        PromoterLog.log(this, getClass().getName(), "onStop finalizado", false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        PromoterLog.log(this, getClass().getName(), "onSaveInstanceState iniciado", false);
        // Only non-null values are stored, and onCreate checks containsKey for each one. Despesa,
        // Cidade, File and Date all travel as Serializable.
        super.onSaveInstanceState(outState);
        if (cidade != null)
            outState.putSerializable("CIDADE", cidade);
        if (despesa != null)
            outState.putSerializable("DESPESA", despesa);
        if (fotoCapturada != null)
            outState.putSerializable("FOTO_CAPTURADA", fotoCapturada);
        if (dataFoto != null)
            outState.putSerializable("DATA_FOTO", dataFoto);
        PromoterLog.log(this, getClass().getName(), "onSaveInstanceState finalizado", false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        PromoterLog.log(this, getClass().getName(), "onActivityResult iniciado", false);
        super.onActivityResult(requestCode, resultCode, data);
        // The camera, gallery or search screen covered this one, so onStop has closed the
        // database; it is reopened here first.
        despesaNovaUIHelper.openDB(this);
        if (requestCode == CAPTURE_IMAGE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // The camera was given fotoCapturada as EXTRA_OUTPUT in chamarCamera, so the image
                // is already in that file.
                resultadoChamadaCamera();
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, getString(R.string.msg_foto_nao_capturada_cancelada), Toast.LENGTH_SHORT).show();
            } else {
                // Any result code other than OK or CANCELED is added to the message, e.g. "… 1".
                Toast.makeText(this, getString(R.string.msg_foto_nao_capturada) + " " + resultCode, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == PROCURAR_CIDADE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // The search screen returns the chosen city under the same "CIDADE" key the caller
                // uses.
                cidade = (Cidade) data.getSerializableExtra("CIDADE");
                if (cidade != null) {
                    despesa.setCidade(cidade);
                    edCidade.setText(cidade.getNome() + " - " + cidade.getEstado().getNome());
                }
            }
        } else if (requestCode == SELECT_IMAGEM_GALERIA) {
            // check if the request code is same
            // as what is passed here it is 2
            Uri selectedImageUri = data != null ? data.getData() : null;
            if (selectedImageUri != null) {

                //verificar existe foto capturada, se existir excluir
                if (fotoCapturada != null && fotoCapturada.exists()) {
                    fotoCapturada.delete();
                    ivFotoComprovante.setImageResource(R.drawable.ic_foto);
                    fotoCapturada = null;
                }

                //criar nome da foto
                dataFoto = new Date();
                // The path is built from the expense, the DESPESA photo type and the new
                // timestamp, so each pick gets its own file name.
                fotoCapturada = new File(FotoUtils.getCaminho(despesa, Foto.TipoFoto.DESPESA, dataFoto));

                // Copies the picked content into the local file in 1024-byte chunks. A null stream
                // is turned into an IOException so the catch below still runs.
                try (InputStream in = getContentResolver().openInputStream(selectedImageUri);
                     OutputStream out = new FileOutputStream(fotoCapturada)) {
                    if (in == null)
                        throw new IOException("InputStream null");
                    int len;
                    byte[] buffer = new byte[1024];
                    while ((len = in.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                    }
                    out.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed copy removes the partial file and forgets it, so salvarFoto will
                    // ask for a photo again.
                    fotoCapturada.delete();
                    fotoCapturada = null;
                    Toast.makeText(this, getString(R.string.erro_salvar_foto), Toast.LENGTH_SHORT).show();
                }

                //foto salva, testar e carregar
                if (fotoCapturada != null)
                    resultadoChamadaCamera();
            }
        }
        PromoterLog.log(this, getClass().getName(), "onActivityResult finalizado", false);
    }

    /**
     * Checks run in a fixed order: city, payment form, type, establishment, value, quota
     * justification, photo, observation. The first failure shows an error dialog and returns, and
     * despesa keeps whatever fields were already set.
     */
    public void salvarFoto(TagFoto tagFoto) {

        //VALIDAR
        if (despesa.getCidade() == null) {
            UIUtils.createAlertDialog(this, TipoAlerta.ERRO, getString(R.string.erro_selecione, getString(R.string.cidade)), null, null, null).show();
            return;
        }

        if (despesa.getFormaPagamento() == null) {
            UIUtils.createAlertDialog(this, TipoAlerta.ERRO, getString(R.string.erro_selecione, getString(R.string.forma_pagamento)), null, null, null).show();
            return;
        }

        if (despesa.getTipoDespesa() == null) {
            UIUtils.createAlertDialog(this, TipoAlerta.ERRO, getString(R.string.erro_selecione, getString(R.string.tipo_despesa)), null, null, null).show();
            return;
        }

        // Sum of existing expenses of this type on the chosen date, computed before the entered
        // value is added. It is used only by the quota check below.
        double totalDesp = despesaNovaUIHelper.getTotalDespesa(despesa.getTipoDespesa(), dataEditar);

        if (edtNomeEstabelecimento.getText().toString().equals("")) {
            UIUtils.createAlertDialog(this, TipoAlerta.ERRO, getString(R.string.erro_insira_nome_estabelecimento), null, null, null).show();
            return;
        } else
            despesa.setEstabelecimento(edtNomeEstabelecimento.getText().toString());

        if (edtValor.getText().toString().equals("")) {
            UIUtils.createAlertDialog(this, TipoAlerta.ERRO, getString(R.string.erro_insira_valor_despesa), null, null, null).show();
            return;
        } else
            despesa.setValor(Double.parseDouble(edtValor.getText().toString()));

        // An empty field leaves despesa's explanation unchanged, so a restored explanation is
        // kept.
        if (!edJustificativa.getText().toString().equals(""))
            despesa.setExplicacao(edJustificativa.getText().toString());

        // Only types flagged for justification are checked. Example: quota 100, earlier total 70,
        // new value 50 gives 120 > 100 with no explanation, so the field is shown and the message
        // reports an excess of 20.
        if (despesa.getTipoDespesa() != null && despesa.getTipoDespesa().getJustificativa()) {
            if (despesa.getValor() + totalDesp > despesa.getTipoDespesa().getCota() && despesa.getExplicacao() == null) {
                tvJustificativa.setVisibility(View.VISIBLE);
                edJustificativa.setVisibility(View.VISIBLE);
                edJustificativa.requestFocus();
                double excedente = totalDesp + despesa.getValor() - despesa.getTipoDespesa().getCota();
                UIUtils.createAlertDialog(this, TipoAlerta.ERRO, getString(R.string.erro_cota_despesa, despesa.getTipoDespesa().getDescricao(), Utils.formatarDouble(despesa.getTipoDespesa().getCota(), 2), Utils.formatarDouble(excedente, 2)), null, null, null).show();
                return;
            }
        }

        // The photo check comes after the quota check, so a missing justification is reported
        // first.
        if (fotoCapturada == null) {
            UIUtils.createAlertDialog(this, TipoAlerta.ERRO, getString(R.string.erro_tire_foto_comprovante), null, null, null).show();
            return;
        }

        // Types flagged for observation need a non-empty note; otherwise the text, possibly empty,
        // is stored as it is.
        if (despesa.getTipoDespesa() != null && despesa.getTipoDespesa().getObservacao() && edObservacao.getText().toString().equals("")) {
            UIUtils.createAlertDialog(this, TipoAlerta.ERRO, getString(R.string.erro_observacao_obrigatoria), null, null, null).show();
            return;
        } else
            despesa.setObservacao(edObservacao.getText().toString());

        if (edData != null) {
            // The saved date comes from dataEditar, not from the text of the date field.
            despesa.setData(dataEditar);
        }
        // New records are marked as not yet synchronized.
        despesa.setSincronizado(false);
        boolean sucesso = despesaNovaUIHelper.salvar(fotoCapturada, despesa, tagFoto);
        if (sucesso) {
            Toast.makeText(this, R.string.msg_despesa_salva, Toast.LENGTH_SHORT).show();
            Intent returnIntent = new Intent();
            // The chosen date is returned to the caller together with RESULT_OK.
            returnIntent.putExtra("DATA", dataEditar);
            setResult(RESULT_OK, returnIntent);
            finish();
        } else {
            // A failed save removes the receipt file from disk and forgets it, so a new photo is
            // asked for.
            if (fotoCapturada != null && fotoCapturada.exists())
                fotoCapturada.delete();
            fotoCapturada = null;
            ivFotoComprovante.setImageResource(R.drawable.ic_foto);
            UIUtils.createAlertDialog(this, TipoAlerta.ERRO, getString(R.string.erro_salvar, getString(R.string.str_despesa)), null, null, null).show();
        }
    }

    /**
     * Builds the tag dialog on the helper's database. The first listener saves with the selected
     * tag, and the second saves with no tag and closes the modal. If criarDialogTagFoto returns
     * false, the empty if-branch does nothing and the else saves without a tag.
     */
    public void chamarModalTagFoto(Foto.TipoFoto tipoFoto) {
        DialogTagFotoUtils modalTagFoto = new DialogTagFotoUtils(despesaNovaUIHelper.getDb(), this, tipoFoto, null, null);
        if (modalTagFoto.criarDialogTagFoto(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TagFoto tagFoto = modalTagFoto.getTagfotoSelecionada();
                salvarFoto(tagFoto);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                salvarFoto(null);
                modalTagFoto.fecharModal();
            }
        })) ;
        else {
            salvarFoto(null);
        }
    }

    /**
     * FOTO
     **/
    private void resultadoChamadaCamera() {
        // reduzirFoto rewrites the file in place, with watermarking taken from the
        // MARCA_DAGUA_FOTO preference. On success the file is decoded, scaled to the foto_width by
        // foto_height dimensions for the preview, and the full-size bitmap is released.
        try {
            if (FotoUtils.reduzirFoto(fotoCapturada, Utils.getPreferencia(Boolean.class, this, "MARCA_DAGUA_FOTO"), dataFoto, null, null, false)) {
                if (fotoCapturada.exists()) {
                    Bitmap tempBitmap = BitmapFactory.decodeFile(fotoCapturada.getPath());
                    Bitmap finalBitmapimg = Bitmap.createScaledBitmap(tempBitmap, (int) getResources().getDimension(R.dimen.foto_width), (int) getResources().getDimension(R.dimen.foto_height), false);
                    tempBitmap.recycle();
                    ivFotoComprovante.setImageBitmap(finalBitmapimg);
                }
            } else {
                UIUtils.createAlertDialog(this, TipoAlerta.ERRO, getString(R.string.erro_salvar_foto), null, null, null).show();
            }
        } catch (Exception e) {
            // Any failure while shrinking or decoding goes to Main.handleException and also shows
            // a toast with the exception message.
            Main.handleException(new PromoterException(getString(R.string.erro_salvar_foto), e));
            Toast.makeText(this, getString(R.string.erro_salvar_foto) + ": " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes any earlier photo file, then creates a fresh timestamped path and passes its URI as
     * EXTRA_OUTPUT so the camera writes straight into fotoCapturada. The result returns under
     * CAPTURE_IMAGE_REQUEST_CODE.
     */
    public void chamarCamera(Foto.TipoFoto tipoFoto) {

        //verificar existe foto capturada, se existir excluir
        if (fotoCapturada != null && fotoCapturada.exists()) {
            fotoCapturada.delete();
            ivFotoComprovante.setImageResource(R.drawable.ic_foto);
            fotoCapturada = null;
        }
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

        //criar nome da foto
        dataFoto = new Date();
        fotoCapturada = new File(FotoUtils.getCaminho(despesa, tipoFoto, dataFoto));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Utils.getUriFromFile(this, fotoCapturada));
        startActivityForResult(intent, CAPTURE_IMAGE_REQUEST_CODE);
    }

    /**
     * SPINNER
     **/
    public void carregaFormaPagamento() {
        // A null list leaves the spinner untouched. A stored value missing from the list gives
        // indexOf -1, so the selection falls to position 0, the "no choice" row.
        formasPagamento = despesaNovaUIHelper.getListaFormaPagamento();
        if (formasPagamento != null) {
            SpinnerFormaPagamentoAdapter spinnerAdapter = new SpinnerFormaPagamentoAdapter(formasPagamento, this);
            spFormaPagamento.setAdapter(spinnerAdapter);
            spFormaPagamento.setPrompt(getString(R.string.selecione_a_forma_pagamento));
            if (despesa.getFormaPagamento() != null)
                spFormaPagamento.setSelection(formasPagamento.indexOf(despesa.getFormaPagamento()) + 1);
        }
    }

    public void carregaTipoDespesa() {
        // Same pattern as carregaFormaPagamento; the selection fires the type listener, which
        // returns early on the stored type.
        tiposDespesa = despesaNovaUIHelper.getListaTipoDespesa();
        if (tiposDespesa != null) {
            SpinnerTipoDespesaAdapter spinnerAdapter = new SpinnerTipoDespesaAdapter(tiposDespesa, this);
            spTipoDespesa.setAdapter(spinnerAdapter);
            spTipoDespesa.setPrompt(getString(R.string.selecione_o_tipo_despesa));
            if (despesa.getTipoDespesa() != null)
                spTipoDespesa.setSelection(tiposDespesa.indexOf(despesa.getTipoDespesa()) + 1);
        }
    }

    /**
     * DATA
     **/
    public void showDatePickerDialog(View v) {
        // Calendar is lenient: day 0 is the last day of the previous month, so day -45 is 45 days
        // before that, which is 46 days before the 1st of the current month whatever today's day
        // is.
        Calendar hoje = Calendar.getInstance();
        Calendar inicio = Calendar.getInstance();
        inicio.set(Calendar.DAY_OF_MONTH, -45);
        // The picker is limited to the range from that earlier day up to now.
        DatePickerFragment datePickerFragment = new DatePickerFragment(this, getString(R.string.str_selecione_data), inicio.getTime(), hoje.getTime());
        datePickerFragment.show(getSupportFragmentManager(), "datePicker");
    }

    @Override
    public void onDatePicked(Date pickedDate) {
        PromoterLog.log(this, getClass().getName(), "onDatePicked iniciado", false);
        edData.setText(new SimpleDateFormat("EEEE dd/MM/yyyy", Utils.getLocale()).format(pickedDate));
        dataEditar = pickedDate;
        PromoterLog.log(this, getClass().getName(), "onDatePicked finalizado", false);
    }
}
