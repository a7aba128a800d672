/*
 * Runs the screen where a user creates a Notificacao of a chosen TipoNotificacao, fills in the
 * fields that type needs, attaches photos and saves through NotificacaoNovaUIHelper. The type
 * spinner drives the layout: its listener hides every field with esconderTodosCampos and then
 * shows the set for the selected type id, and some types open a checklist activity or start a live
 * clock for time-clock entries. Client, product and family come back from ProcuraUI through
 * onActivityResult. Camera results pass through the tag dialog (chamarModalTagFoto) into
 * retornoChamadaCamera, which appends to the notificacao's photo list. The working fields go into
 * the instance-state Bundle and are read back in onCreate, and the helper's database is closed in
 * onStop and reopened in onRestart and onActivityResult.
 */
package br.com.cylavo.promoter.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.Promoter;
import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.adapter.SpinnerTipoNotificacaoAdapter;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.helper.NotificacaoNovaUIHelper;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.Foto;
import br.com.cylavo.promoter.model.Notificacao;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoter.model.TagFoto;
import br.com.cylavo.promoter.model.TipoNotificacao;
import br.com.cylavo.promoter.utils.DialogTagFotoUtils;
import br.com.cylavo.promoter.utils.FotoUtils;
import br.com.cylavo.promoter.utils.GeraTextoMarcaDagua;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class NotificacaoNovaUI extends AppCompatActivity {
	/**
	 * The record being built; the type listener replaces it with a fresh instance whenever the
	 * selected type differs from the one it holds, which drops its photos, families and product.
	 */
	private Notificacao notificacao = new Notificacao();
	/**
	 * Target file handed to the camera in chamarCamera and read back in retornoChamadaCamera; kept
	 * in the saved state so the path survives a recreate while the camera app is in front.
	 */
	private File fotoCapturada = null;
	/**
	 * Optional timestamp from the "DATA" extra; for type 1002 it replaces the current time in the
	 * text stored as nomeCliente.
	 */
	private Date dataParaNotificacao = null;

	private TipoNotificacao tipoNotificacao = null;
	private List<TipoNotificacao> tiposNotificacao;
	private Cliente cliente = null;
	private Familia familia = null;
	private Produto produto = null;
	private Date dataFoto = null;

	private NotificacaoNovaUIHelper notificacaoNovaUIHelper;

	private Spinner spTipoNotificacao;
	private ImageButton ibProcurarCliente;
	private EditText edCliente;
	private RelativeLayout rlCliente;
	private EditText edProduto;
	private ImageButton ibProcurarProduto;
	private RelativeLayout rlProduto;
	private EditText edFamilia;
	private ImageButton ibProcurarFamilia;
	private TextView tvCliente;
	private TextView tvProduto;
	private TextView tvFamilia;
	private TextView tvFamiliaSelecionada;
	private TextView tvQuantidadeProdutoAumentado;
	private TextView tvValorProdutoAumentado;
	private TextView tvNomeCliente;
	private TextView tvEnderecoCliente;
	private TextView tvComentario;
	private EditText edtQuantidadeProdutoAumentado;
	private EditText edtValorProdutoAumentado;
	private EditText edtNomeCliente;
	private EditText edtEnderecoCliente;
	private EditText edtComentario;
	private Spinner spNumeroCheckouts;
	private Spinner spTipoPonto;


	private RelativeLayout rlFamilia;
	private ImageView ivFoto;
	private ImageView ivFotoDepois;
	private Button btSalvar;
	private Button btRegistrarPonto;

	/**
	 * Photo type used for the last camera call, passed on to the tag dialog; the Foto built after
	 * capture is still always typed NOTIFICACAO.
	 */
	private Foto.TipoFoto tipoFotoCapturada;
    /**
     * Guards executarChecklist so that at most one checklist activity is launched; set when it
     * starts, cleared when its result arrives, and kept in the saved state.
     */
    private Boolean checklistAberto = false;

	private TextView tvRelogio;
	/**
	 * Time of the last clock tick; set by updateTime and read by atualizarRegistroPonto and by the
	 * register-time confirmation, so updateTime must run before either of them.
	 */
	private Calendar calendar;
	/**
	 * Created only when type 1001 is selected; while it exists, the clock re-schedules itself
	 * every second.
	 */
	private TimerHandler timerHandler;
	private TextView tvInicioTrabalho;
	private TextView tvSaidaAlmoco;
	private TextView tvRetornoAlmoco;
	private TextView tvFimTrabalho;

	/**
	 * Request codes 2 to 5 must stay distinct from the camera codes 0 and 1, because
	 * onActivityResult tells the results apart only by these values.
	 */
	private static final int PROCURAR_CLIENTE_REQUEST_CODE = 2;
	private static final int PROCURAR_FAMILIA_REQUEST_CODE = 3;
	private static final int PROCURAR_PRODUTO_REQUEST_CODE = 4;
	private static final int CHECKLIST_ATIVIDADE_REQUEST_CODE = 5;

	private static final String TAG = NotificacaoNovaUI.class.getName();

	/**
	 * The camera request code records which slot the photo belongs to: 0 for the first ("antes")
	 * image, 1 for the second ("depois").
	 */
	private static final int CAPTURE_IMAGE_ANTES = 0;
	private static final int CAPTURE_IMAGE_DEPOIS = 1;

	/**
	 * Set only from the "TELA_INICIAL" intent extra; together with the "sepac" unit preference, it
	 * narrows the type list to the mileage entry in carregaTipoNotificacao.
	 */
	private boolean telaInicial = false;
	private CheckBox checkPassagemZerada;
	private CheckBox checkRetornoCasa;
    /**
     * Read from the "RETORNO_CASA" extra. It and telaInicial are not written by
     * onSaveInstanceState, so after a recreate they keep their default false.
     */
    boolean retornoCasa = false;
	/**
	 * Input type of the comment field as declared in the layout; captured in onCreate so that
	 * esconderTodosCampos can undo the number-only input set by some types.
	 */
	private int inputTypeComentarioPadrao;
	/**
	 * Non-null only while type 1002 is shown; esconderTodosCampos detaches it so that other types
	 * do not keep the currency formatting.
	 */
	private MoneyTextWatcher moneyTextWatcher;


	/**
	 * Shows the current time and posts the next tick one second later through timerHandler. The
	 * handler calls back into this method, so the two form a loop that lasts while the handler
	 * exists.
	 */
	private void updateTime(){
		calendar = Calendar.getInstance();

		if (tvRelogio!=null){
			tvRelogio.setText(Utils.formatarDate(calendar.getTime(),"dd/MM/yyyy HH:mm:ss" ));
        }

		if (timerHandler!=null){
			timerHandler.sleep(1000);
        }

	}

	/**
	 * Uses the number of time entries already stored today to set the button label and the rows
	 * shown. On a weekday, 0, 1, 2 and 3 entries lead to the labels start, lunch-out, lunch-return
	 * and end, and 4 entries disable the button. On Saturday the second entry is already the end,
	 * so 2 entries disable it.
	 */
	private void atualizarRegistroPonto(){

		// On Sunday the button is disabled, but the stored entries are still shown below.
		if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY){
			btRegistrarPonto.setEnabled(false);
        }

        // The list is indexed by position (0 = start, 1 = lunch-out, 2 = lunch-return, 3 = end),
        // so the helper is expected to return it in registration order.
        List<Notificacao> notificacoesDia = notificacaoNovaUIHelper.getListaRegistroPonto(new Date(), (TipoNotificacao) spTipoNotificacao.getSelectedItem());

		// With no entry today, the else branch only labels the button for the start of work.
		if (!notificacoesDia.isEmpty()){

			Notificacao ponto = notificacoesDia.get(0);
			tvInicioTrabalho.setText(getString(R.string.str_inicio_trabalho)+": " + Utils.formatarDate(ponto.getRegistroPonto(), "dd/MM/yyyy HH:mm:ss"));
			tvInicioTrabalho.setVisibility(View.VISIBLE);

			// On Saturday the entry after the start is the end of work; lunch rows are never
			// shown.
			if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY){
				btRegistrarPonto.setText(getString(R.string.str_registrar) + " "+ getString(R.string.str_fim_trabalho));

				// Example: two Saturday entries fill the end row from index 1 and disable the
				// button, so no third entry can be made.
				if (notificacoesDia.size() == 2){
					ponto = notificacoesDia.get(1);
					tvFimTrabalho.setText(getString(R.string.str_fim_trabalho) + ": "+ Utils.formatarDate(ponto.getRegistroPonto(), "dd/MM/yyyy HH:mm:ss"));
					tvFimTrabalho.setVisibility(View.VISIBLE);
					btRegistrarPonto.setEnabled(false);
                }

			}else{
				// The weekday label is first set to lunch-out and then overwritten by each later
				// check that passes, so the last matching size decides the label.
				btRegistrarPonto.setText(getString(R.string.str_registrar) + " " + getString(R.string.str_saida_almoco));
				if (notificacoesDia.size()> 1){
					ponto = notificacoesDia.get(1);
					tvSaidaAlmoco.setText(getString(R.string.str_saida_almoco)+": " + Utils.formatarDate(ponto.getRegistroPonto(), "dd/MM/yyyy HH:mm:ss"));
					tvSaidaAlmoco.setVisibility(View.VISIBLE);
					btRegistrarPonto.setText(getString(R.string.str_registrar) + " " + getString(R.string.str_retorno_almoco));
                }

				if (notificacoesDia.size()>2){
					ponto = notificacoesDia.get(2);
					tvRetornoAlmoco.setText(getString(R.string.str_retorno_almoco)+": " + Utils.formatarDate(ponto.getRegistroPonto(), "dd/MM/yyyy HH:mm:ss"));
					tvRetornoAlmoco.setVisibility(View.VISIBLE);
					btRegistrarPonto.setText(getString(R.string.str_registrar) + " " + getString(R.string.str_fim_trabalho));
                }

				// A full day of four entries shows the end row and disables the button; the label
				// set just above stays, but it can no longer be clicked.
				if (notificacoesDia.size()==4){
					ponto = notificacoesDia.get(3);
					tvFimTrabalho.setText(getString(R.string.str_fim_trabalho)+": "  + Utils.formatarDate(ponto.getRegistroPonto(), "dd/MM/yyyy HH:mm:ss"));
					tvFimTrabalho.setVisibility(View.VISIBLE);
					btRegistrarPonto.setEnabled(false);
                }


            }
		}else{
			// No entry yet, so the first registration is the start of work.
			btRegistrarPonto.setText(getString(R.string.str_registrar)+" " + getString(R.string.str_inicio_trabalho));
        }
	}

    /**
     * Drives the clock: each handled message calls updateTime, which asks for the next message one
     * second later.
     */
    static class TimerHandler extends Handler
    {
        /**
         * The activity is held only weakly, so a message still queued does not keep a destroyed
         * activity reachable; ticks stop once it has been collected.
         */
        WeakReference<NotificacaoNovaUI> weakNotificacaoNovaUI;

        public TimerHandler(NotificacaoNovaUI activity)
        {
            this.weakNotificacaoNovaUI = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            // A cleared reference ends the loop, because no further message is posted.
            if (weakNotificacaoNovaUI.get() != null){
                weakNotificacaoNovaUI.get().updateTime();

            }
        }

        /**
         * Removes any pending tick before posting the new one, so repeated calls leave a single
         * queued message instead of speeding up the clock.
         */
        public void sleep(long delayMillis)
        {
            this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    }


	/**
	 * Restores the working state from the Bundle on a recreate, or otherwise reads it from the
	 * launching intent, and then binds every view and listener. The type spinner gets no adapter
	 * here; carregaTipoNotificacao sets it in onResume, and the resulting selection triggers the
	 * layout listener defined at the end of this method.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState){
        PromoterLog.log(this,getClass().getName(), "onCreate iniciado", false);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.notificacao_nova_ui);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		// The saved Bundle takes priority, so intent extras are read only on the first creation;
		// after a recreate, the restored notificacao and the flags replace anything the intent
		// carried.
		if (savedInstanceState!=null){

			if (savedInstanceState.containsKey("TIPO_NOTIFICACAO")) {
                tipoNotificacao = (TipoNotificacao) savedInstanceState.get("TIPO_NOTIFICACAO");
            }

			if (savedInstanceState.containsKey("NOTIFICACAO")) {
                notificacao = (Notificacao) savedInstanceState.get("NOTIFICACAO");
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

			if (savedInstanceState.containsKey("DATA")) {
                dataParaNotificacao = (Date) savedInstanceState.getSerializable("DATA");
            }

			if (savedInstanceState.containsKey("FAMILIA")) {
                familia = (Familia) savedInstanceState.getSerializable("FAMILIA");
            }

			if (savedInstanceState.containsKey("PRODUTO")) {
                produto = (Produto) savedInstanceState.getSerializable("PRODUTO");
            }

            if (savedInstanceState.containsKey("CHECKLIST_ABERTO")) {
                checklistAberto = savedInstanceState.getBoolean("CHECKLIST_ABERTO");
            }

		}else{

			// First launch: the caller may preset the client, the type, the date and the two
			// flags.
			Intent intent = getIntent();
			if (intent.hasExtra("CLIENTE")){
                cliente = (Cliente) intent.getSerializableExtra("CLIENTE");
            }

			if (intent.hasExtra("TIPO_NOTIFICACAO")){
                tipoNotificacao = (TipoNotificacao) intent.getSerializableExtra("TIPO_NOTIFICACAO");
            }

			if (intent.hasExtra("DATA")){
                dataParaNotificacao = (Date) intent.getSerializableExtra("DATA");
            }

            //veio pela tela inicial
            if (intent.hasExtra("TELA_INICIAL")){
                telaInicial = intent.getBooleanExtra("TELA_INICIAL", false);
            }

            // The flag defaults to false when the extra is absent, so it needs no hasExtra check.
            retornoCasa = intent.getBooleanExtra("RETORNO_CASA" ,false);


		}

		// The helper is created only after the state is restored and before any listener that uses
		// it can fire.
		notificacaoNovaUIHelper = new NotificacaoNovaUIHelper(this);

		btSalvar = (Button) findViewById(R.id.notificacao_nova_ui_bt_salvar);
		btSalvar.setOnClickListener(getOnClickListener());

		tvCliente = (TextView) findViewById(R.id.notificacao_nova_ui_tv_cliente);
		// The label text is chosen from a plural resource, using quantity 1 when Utils.isAgencia()
		// is true and 2 otherwise; the same switch is applied to the other client and family
		// labels below.
		tvCliente.setText(getResources().getQuantityString(R.plurals.descricao_cliente, Utils.isAgencia() ? 1 : 2));
		tvProduto = (TextView) findViewById(R.id.notificacao_nova_ui_tv_produto);
		tvFamilia = (TextView) findViewById(R.id.notificacao_nova_ui_tv_familia);
		tvFamilia.setText(getResources().getQuantityString(R.plurals.descricao_familia, Utils.isAgencia() ? 1 : 2));
		tvFamiliaSelecionada = (TextView) findViewById(R.id.notificacao_nova_ui_tv_familia_selecionada);
		tvFamiliaSelecionada.setText(getResources().getQuantityString(R.plurals.descricao_familia_selecionada, Utils.isAgencia() ? 1 : 2));
		tvQuantidadeProdutoAumentado = (TextView)findViewById(R.id.notificacao_nova_ui_tv_qtd_produto_aumentado);
		tvValorProdutoAumentado = (TextView)findViewById(R.id.notificacao_nova_ui_tv_valor_produto_identificado);
		tvNomeCliente = (TextView)findViewById(R.id.notificacao_nova_ui_tv_nome_cliente);
		tvNomeCliente.setText(getResources().getQuantityString(R.plurals.descricao_nome_cliente, Utils.isAgencia() ? 1 : 2));
		tvEnderecoCliente = (TextView)findViewById(R.id.notificacao_nova_ui_tv_endereco_cliente);
		tvEnderecoCliente.setText(getResources().getQuantityString(R.plurals.descricao_endereco_cliente, Utils.isAgencia() ? 1 : 2));
		tvComentario = (TextView)findViewById(R.id.notificacao_nova_ui_tv_comentario);
		edtQuantidadeProdutoAumentado = (EditText)findViewById(R.id.notificacao_nova_ui_edt_qtd_produto_aumentado);
		edtValorProdutoAumentado = (EditText)findViewById(R.id.notificacao_nova_ui_edt_valor_produto_aumentado);
		edtNomeCliente = (EditText)findViewById(R.id.notificacao_nova_ui_edt_nome_cliente);
		spTipoPonto = findViewById(R.id.notificacao_nova_ui_sp_tipo_ponto);
		edtEnderecoCliente = (EditText)findViewById(R.id.notificacao_nova_ui_edt_endereco_cliente);
		edtComentario = (EditText)findViewById(R.id.notificacao_nova_ui_edt_comentario);
		// Must be read before any type changes the input type, because esconderTodosCampos
		// restores this value.
		inputTypeComentarioPadrao = edtComentario.getInputType();
		spNumeroCheckouts = findViewById(R.id.notificacao_nova_ui_sp_numero_checkouts);


	     tvRelogio = (TextView) findViewById(R.id.notificacao_nova_ui_tv_relogio);
	     tvInicioTrabalho = (TextView) findViewById(R.id.notificacao_nova_ui_tv_inicio_trabalho);
	     tvSaidaAlmoco = (TextView)findViewById(R.id.notificacao_nova_ui_tv_saida_almoco);
	     tvRetornoAlmoco = (TextView)findViewById(R.id.notificacao_nova_ui_tv_retorno_almoco);
	     tvFimTrabalho = (TextView)findViewById(R.id.notificacao_nova_ui_tv_fim_trabalho);
	     btRegistrarPonto = (Button)findViewById(R.id.notificacao_nova_ui_bt_registrar_ponto);
		 btRegistrarPonto.setOnClickListener(getOnClickListener());




		rlCliente = (RelativeLayout) findViewById(R.id.notificacao_nova_ui_rl_cliente);
		ibProcurarCliente = (ImageButton) findViewById(R.id.notificacao_nova_ui_ib_procurar_cliente);
		ibProcurarCliente.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){

				Intent intent = new Intent(NotificacaoNovaUI.this, ProcuraUI.class);
				intent.putExtra("PROCURA", "CLIENTE");
				intent.putExtra("ORIGEM", NotificacaoNovaUI.class.toString());

				startActivityForResult(intent, PROCURAR_CLIENTE_REQUEST_CODE);
			}
		});

		edCliente = (EditText) findViewById(R.id.notificacao_nova_ui_ed_cliente);
		// Removing the key listener blocks typing but keeps clicks, so the field works only as a
		// button that opens the search screen.
		edCliente.setKeyListener(null);

		edCliente.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){

				Intent intent = new Intent(NotificacaoNovaUI.this, ProcuraUI.class);
				intent.putExtra("PROCURA", "CLIENTE");
				intent.putExtra("ORIGEM", NotificacaoNovaUI.class.toString());

				startActivityForResult(intent, PROCURAR_CLIENTE_REQUEST_CODE);
			}
		});

		spTipoNotificacao = (Spinner)findViewById(R.id.notificacao_nova_ui_sp_tipo_notificacao);

		checkRetornoCasa = (CheckBox)findViewById(R.id.notificacao_nova_ui_check_retorno_casa);
		// Ticking "return home" disables the client picker, so no client is chosen for that trip.
		checkRetornoCasa.setOnCheckedChangeListener((button, ischecked) -> {
							edCliente.setEnabled(!ischecked);
					                        ibProcurarCliente.setEnabled(!ischecked);

		});

		// A preset client is shown as "cpfCnpj - razaoSocial".
		if (cliente!=null){
			edCliente.setText(cliente.getCpfCnpj()+" - "+cliente.getRazaoSocial());
			//na passagem de onibus o cliente e o tipo ficam fixos
			if (tipoNotificacao!=null && (tipoNotificacao.getId() == 1002 )){
				edCliente.setEnabled(false);
				spTipoNotificacao.setEnabled(false);
				ibProcurarCliente.setEnabled(false);
			}
		}

		rlProduto = (RelativeLayout) findViewById(R.id.notificacao_nova_ui_rl_produto);
		ibProcurarProduto = (ImageButton) findViewById(R.id.notificacao_nova_ui_ib_procurar_produto);
		ibProcurarProduto.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){

				Intent intent = new Intent(NotificacaoNovaUI.this, ProcuraUI.class);
				intent.putExtra("PROCURA", "PRODUTO");

				startActivityForResult(intent, PROCURAR_PRODUTO_REQUEST_CODE);
			}
		});

		edProduto = (EditText) findViewById(R.id.notificacao_nova_ui_ed_produto);
		edProduto.setKeyListener(null);

		edProduto.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){

				Intent intent = new Intent(NotificacaoNovaUI.this, ProcuraUI.class);
				intent.putExtra("PROCURA", "PRODUTO");

				startActivityForResult(intent, PROCURAR_PRODUTO_REQUEST_CODE);
			}
		});

		if (produto!=null){
			edProduto.setText(produto.getCodigo()+" - "+produto.getDescricao());
		}

		rlFamilia = (RelativeLayout) findViewById(R.id.notificacao_nova_ui_rl_familia);
		ibProcurarFamilia = (ImageButton) findViewById(R.id.notificacao_nova_ui_ib_procurar_familia);
		ibProcurarFamilia.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){

				Intent intent = new Intent(NotificacaoNovaUI.this, ProcuraUI.class);
				intent.putExtra("PROCURA", "FAMILIA");

				startActivityForResult(intent, PROCURAR_FAMILIA_REQUEST_CODE);
			}
		});

		edFamilia = (EditText) findViewById(R.id.notificacao_nova_ui_ed_familia);
		edFamilia.setKeyListener(null);

		edFamilia.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){

				Intent intent = new Intent(NotificacaoNovaUI.this, ProcuraUI.class);
				intent.putExtra("PROCURA", "FAMILIA");

				startActivityForResult(intent, PROCURAR_FAMILIA_REQUEST_CODE);
			}
		});

		if (familia!=null){
			edFamilia.setText(familia.getCodigo()+" - "+familia.getDescricao());
		}

		// A restored notificacao already holds its families, but the row views are gone after a
		// recreate. Setting the list to null first lets adicionarFamilia redraw a row for each of
		// them; otherwise its contains check would skip them all.
		if (notificacao.getFamilias() != null){
			List<Familia> familiasSalvas = notificacao.getFamilias();
			notificacao.setFamilias(null);
			for (Familia familiaSalva : familiasSalvas){
				adicionarFamilia(familiaSalva);
			}
		}

		ivFoto = (ImageView) findViewById(R.id.notificacao_nova_ui_iv_foto);
        ivFoto.setOnClickListener(getOnClickListener());


		ivFotoDepois = (ImageView) findViewById(R.id.notificacao_nova_ui_iv_foto_depois);
        ivFotoDepois.setOnClickListener(getOnClickListener());
        // The second photo slot stays disabled until a first photo exists; onResume and
        // retornoChamadaCamera enable it.
        ivFotoDepois.setEnabled(false);

		checkPassagemZerada = findViewById(R.id.notificacao_nova_ui_check_passagem_zerada);


		spTipoNotificacao.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id){
				// Position 0 is ignored. carregaTipoNotificacao selects list index + 1, so spinner
				// positions are shifted by one relative to tiposNotificacao.
				if (position > 0){
					tipoNotificacao = (TipoNotificacao) arg0.getItemAtPosition(position);

					// Choosing a different type starts a new record. Reselecting the same type, as
					// happens when onResume rebuilds the adapter, keeps the current data and
					// photos.
					if (!tipoNotificacao.equals(notificacao.getTipoNotificacao())) {
                        notificacao = new Notificacao();
                    }

					notificacao.setTipoNotificacao(tipoNotificacao);
					esconderTodosCampos();

					// Fixed photo size from the dimension resources; it is applied only to
					// single-photo types so that ivFoto gets the whole row while ivFotoDepois is
					// hidden.
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.width = (int) getResources().getDimension(R.dimen.foto_width);
					layoutParams.height = (int) getResources().getDimension(R.dimen.foto_height);
					layoutParams.weight = 1;



					// Each case only makes fields visible; all fields were hidden just before, so
					// a field not named in a case stays hidden for that type.
					switch ((int) tipoNotificacao.getId()){

						case 1: // Foto de antes e depois
							tvCliente.setVisibility(View.VISIBLE);
							rlCliente.setVisibility(View.VISIBLE);
							tvProduto.setVisibility(View.VISIBLE);
							rlProduto.setVisibility(View.VISIBLE);
							tvQuantidadeProdutoAumentado.setVisibility(View.VISIBLE);
							edtQuantidadeProdutoAumentado.setVisibility(View.VISIBLE);

							// The placeholder is drawn only when there is no photo, so a photo
							// that onResume already shows is not covered.
							if (notificacao.getFotos() == null || notificacao.getFotos().size() == 0) {
                                ivFoto.setImageResource(R.drawable.ic_antes);
                            }

							ivFoto.setVisibility(View.VISIBLE);

							// The second placeholder is set only when photos exist but not exactly
							// two; with no photo the slot keeps its layout image until the first
							// capture.
							if (notificacao.getFotos() != null && !notificacao.getFotos().isEmpty() && notificacao.getFotos().size()!=2) {
                                ivFotoDepois.setImageResource(R.drawable.ic_depois);
                            }

							ivFotoDepois.setVisibility(View.VISIBLE);
							break;
						case 2:
							tvCliente.setVisibility(View.VISIBLE);
							rlCliente.setVisibility(View.VISIBLE);
							tvProduto.setVisibility(View.VISIBLE);
							rlProduto.setVisibility(View.VISIBLE);

							if (notificacao.getFotos() == null || notificacao.getFotos().size() == 0) {
                                ivFoto.setImageResource(R.drawable.ic_antes);
                            }

							ivFoto.setVisibility(View.VISIBLE);

							if (notificacao.getFotos() != null && !notificacao.getFotos().isEmpty() && notificacao.getFotos().size()!=2) {
                                ivFotoDepois.setImageResource(R.drawable.ic_depois);
                            }

							ivFotoDepois.setVisibility(View.VISIBLE);
							break;
						case 3:
							tvCliente.setVisibility(View.VISIBLE);
							rlCliente.setVisibility(View.VISIBLE);
							tvFamilia.setVisibility(View.VISIBLE);
							rlFamilia.setVisibility(View.VISIBLE);
							tvFamiliaSelecionada.setVisibility(View.VISIBLE);

							if (notificacao.getFotos() == null || notificacao.getFotos().size() == 0) {
                                ivFoto.setImageResource(R.drawable.ic_foto);
                            }

							// Unlike types 1 and 2, single-photo types give ivFoto the fixed size
							// and weight 1 and hide the second slot.
							ivFoto.setLayoutParams(layoutParams);
							ivFoto.setVisibility(View.VISIBLE);
							ivFotoDepois.setVisibility(View.GONE);

							LinearLayout lsFamiliaSelecionada = (LinearLayout)findViewById(R.id.notificacao_nova_ui_familia_selecionada);
							lsFamiliaSelecionada.setVisibility(View.VISIBLE);
							break;
						case 4:
							tvCliente.setVisibility(View.VISIBLE);
							rlCliente.setVisibility(View.VISIBLE);
							tvProduto.setVisibility(View.VISIBLE);
							rlProduto.setVisibility(View.VISIBLE);

							if (notificacao.getFotos() == null || notificacao.getFotos().size() == 0) {
                                ivFoto.setImageResource(R.drawable.ic_foto);
                            }

							ivFoto.setLayoutParams(layoutParams);
							ivFoto.setVisibility(View.VISIBLE);
							ivFotoDepois.setVisibility(View.GONE);
							break;
                        case 5:
                            tvCliente.setVisibility(View.VISIBLE);
                            rlCliente.setVisibility(View.VISIBLE);
                            tvProduto.setVisibility(View.VISIBLE);
                            rlProduto.setVisibility(View.VISIBLE);

							if (notificacao.getFotos() == null || notificacao.getFotos().size() == 0) {
                                ivFoto.setImageResource(R.drawable.ic_foto);
                            }

                            ivFoto.setLayoutParams(layoutParams);
                            ivFoto.setVisibility(View.VISIBLE);
                            ivFotoDepois.setVisibility(View.GONE);
                            break;
                        case 6:
                            tvCliente.setVisibility(View.VISIBLE);
                            rlCliente.setVisibility(View.VISIBLE);
                            tvProduto.setVisibility(View.VISIBLE);
                            rlProduto.setVisibility(View.VISIBLE);

							if (notificacao.getFotos() == null || notificacao.getFotos().size() == 0) {
                                ivFoto.setImageResource(R.drawable.ic_foto);
                            }

                            ivFoto.setLayoutParams(layoutParams);
                            ivFoto.setVisibility(View.VISIBLE);
                            ivFotoDepois.setVisibility(View.GONE);
                            tvValorProdutoAumentado.setVisibility(View.VISIBLE);
                            edtValorProdutoAumentado.setVisibility(View.VISIBLE);
                            break;
                        case 7:
                            tvCliente.setVisibility(View.VISIBLE);
                            rlCliente.setVisibility(View.VISIBLE);
                            tvComentario.setVisibility(View.VISIBLE);
                            edtComentario.setVisibility(View.VISIBLE);

							if (notificacao.getFotos() == null || notificacao.getFotos().size() == 0) {
                                ivFoto.setImageResource(R.drawable.ic_foto);
                            }

                            ivFoto.setLayoutParams(layoutParams);
                            ivFoto.setVisibility(View.VISIBLE);
                            ivFotoDepois.setVisibility(View.GONE);
                            break;
                        case 8:
                            tvNomeCliente.setVisibility(View.VISIBLE);
                            edtNomeCliente.setVisibility(View.VISIBLE);
                            tvEnderecoCliente.setVisibility(View.VISIBLE);
                            edtEnderecoCliente.setVisibility(View.VISIBLE);

							if (notificacao.getFotos() == null || notificacao.getFotos().size() == 0) {
                                ivFoto.setImageResource(R.drawable.ic_foto);
                            }

                            ivFoto.setLayoutParams(layoutParams);
                            ivFoto.setVisibility(View.VISIBLE);
                            ivFotoDepois.setVisibility(View.GONE);
                            break;
                        case 9:
                            tvCliente.setVisibility(View.VISIBLE);
                            rlCliente.setVisibility(View.VISIBLE);
                            tvComentario.setVisibility(View.VISIBLE);
                            edtComentario.setVisibility(View.VISIBLE);

							if (notificacao.getFotos() == null || notificacao.getFotos().size() == 0) {
                                ivFoto.setImageResource(R.drawable.ic_foto);
                            }

                            ivFoto.setLayoutParams(layoutParams);
                            ivFoto.setVisibility(View.VISIBLE);
                            ivFotoDepois.setVisibility(View.GONE);
                            break;
                        case 10:
                            tvCliente.setVisibility(View.VISIBLE);
                            rlCliente.setVisibility(View.VISIBLE);
                            tvComentario.setVisibility(View.VISIBLE);
                            edtComentario.setVisibility(View.VISIBLE);

							if (notificacao.getFotos() == null || notificacao.getFotos().size() == 0) {
                                ivFoto.setImageResource(R.drawable.ic_foto);
                            }

                            ivFoto.setLayoutParams(layoutParams);
                            ivFoto.setVisibility(View.VISIBLE);
                            ivFotoDepois.setVisibility(View.GONE);
                            break;
                        case 11: // CheckListAtividade
							// When Promoter.UND equals "sepac", this type shows the two spinners
							// and the photo and hides the comment. For other units it behaves like
							// the default branch.
							if (Promoter.UND.equals("sepac")){

								tvCliente.setVisibility(View.VISIBLE);
								rlCliente.setVisibility(View.VISIBLE);
								tvComentario.setVisibility(View.VISIBLE);
								edtComentario.setVisibility(View.VISIBLE);

								if (Promoter.UND.equals("sepac")) {
                                    edtComentario.setVisibility(View.GONE);
                                    spNumeroCheckouts.setVisibility(View.VISIBLE);
                                    tvNomeCliente.setText(getString(R.string.tipo_de_ponto));
                                    tvNomeCliente.setVisibility(View.VISIBLE);
                                    spTipoPonto.setVisibility(View.VISIBLE);
                                }


                                if (notificacao.getFotos() == null || notificacao.getFotos().size() == 0) {
                                    ivFoto.setImageResource(R.drawable.ic_foto);
                                }

                                ivFoto.setLayoutParams(layoutParams);
                                ivFoto.setVisibility(View.VISIBLE);
                                ivFotoDepois.setVisibility(View.GONE);


							}else{

								tvCliente.setVisibility(View.VISIBLE);
								rlCliente.setVisibility(View.VISIBLE);

								// When the type has a checklist model, the comment and photo stay
								// hidden and the data is entered in the checklist activity
								// instead.
								if (tipoNotificacao.getModeloChecklist() == null) {
                                    tvComentario.setVisibility(View.VISIBLE);
                                    edtComentario.setVisibility(View.VISIBLE);

                                    if (notificacao.getFotos() == null || notificacao.getFotos().size() == 0) {
                                        ivFoto.setImageResource(R.drawable.ic_foto);
                                    }

                                    ivFoto.setLayoutParams(layoutParams);
                                    ivFoto.setVisibility(View.VISIBLE);
                                    ivFotoDepois.setVisibility(View.GONE);
                                }

								// With a client already known, the checklist opens at once;
								// otherwise it opens after a client is picked in onActivityResult.
								if (cliente!= null){
									executarChecklist(cliente);
                                }
							}

                            break;
						case 1000: //KILOMETRAGEM
							tvComentario.setVisibility(View.VISIBLE);
							tvComentario.setText(R.string.str_kilometragem);
							edtComentario.setVisibility(View.VISIBLE);
							// The mileage reading is typed into the comment field, which validarKM
							// and the save branch for type 1000 read as an integer.
							edtComentario.setInputType(InputType.TYPE_CLASS_NUMBER);

							if (notificacao.getFotos() == null || notificacao.getFotos().size() == 0) {
								ivFoto.setImageResource(R.drawable.ic_foto);
							}

							ivFoto.setLayoutParams(layoutParams);
							ivFoto.setVisibility(View.VISIBLE);
							ivFotoDepois.setVisibility(View.GONE);
							break;

                        case 1001: //PONTO RH
                        	
                            // This type saves through its own button, so the generic save button
                            // is hidden.
                            btSalvar.setVisibility(View.GONE);
                            tvRelogio.setVisibility(View.VISIBLE);
                            btRegistrarPonto.setVisibility(View.VISIBLE);

                            //relogio na tela e pontos ja registrados no dia
                            timerHandler = new TimerHandler(NotificacaoNovaUI.this);
                            // updateTime sets calendar, and atualizarRegistroPonto reads it on its
                            // first line, so this order is required.
                            updateTime();
                            atualizarRegistroPonto();

                            break;

                        case 1002: //PASSAGEM DE ONIBUS
                        	
                            tvCliente.setVisibility(View.VISIBLE);
                            rlCliente.setVisibility(View.VISIBLE);

                            tvComentario.setVisibility(View.VISIBLE);
                            tvComentario.setText(R.string.str_valor_passagem);
                            edtComentario.setVisibility(View.VISIBLE);
                            // The fare is typed into the comment field with a decimal number
                            // keypad and formatted by the money watcher added below.
                            edtComentario.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);

                            // The watcher is added before the initial text is set, so the starting
                            // value "R$ 0,00" already goes through it.
                            moneyTextWatcher = new MoneyTextWatcher(edtComentario);
                            edtComentario.addTextChangedListener(moneyTextWatcher);
                            edtComentario.setText("R$ "+ "0,00");

                            // The "return home" box is offered only when no client was preset.
                            if (cliente == null) {
                                checkRetornoCasa.setVisibility(View.VISIBLE);
                            }

							// A trip marked as return home from the intent locks the box checked
							// and hides the client row entirely.
							if (retornoCasa){
								checkRetornoCasa.setChecked(true);
								checkRetornoCasa.setEnabled(false);
								rlCliente.setVisibility(View.GONE);
								tvCliente.setVisibility(View.GONE);
                            }


							break;

						// Unlisted type ids show the client row, plus comment and photo only when
						// the type has no checklist model; a chosen client then opens the
						// checklist.
						default:
							tvCliente.setVisibility(View.VISIBLE);
							rlCliente.setVisibility(View.VISIBLE);

							if (tipoNotificacao.getModeloChecklist() == null) {
                                tvComentario.setVisibility(View.VISIBLE);
                                edtComentario.setVisibility(View.VISIBLE);

                                if (notificacao.getFotos() == null || notificacao.getFotos().size() == 0) {
                                    ivFoto.setImageResource(R.drawable.ic_foto);
                                }

                                ivFoto.setLayoutParams(layoutParams);
                                ivFoto.setVisibility(View.VISIBLE);
                                ivFotoDepois.setVisibility(View.GONE);
                            }

							if (cliente!= null){
                                executarChecklist(cliente);
                            }

					}

					//Se o tipo tem comentario proprio, ele vira o rotulo do campo de comentario

					if (tvComentario.getVisibility()==View.VISIBLE && tipoNotificacao.getComentario()!=null && tipoNotificacao.getComentario().trim().length()!=0){
						tvComentario.setText(tipoNotificacao.getComentario());
                    }


				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent){
			}
		});

		PromoterLog.log(this,getClass().getName(), "onCreate finalizado", false);
	}

	/**
	 * Resets the form to a neutral state before a type shows its fields: everything is hidden, the
	 * comment label and input type go back to their defaults, the money watcher is removed, the
	 * time button is re-enabled and the save button is shown again. The type listener relies on
	 * this full reset each time it runs.
	 */
	private void esconderTodosCampos(){
		tvCliente.setVisibility(View.GONE);
		tvProduto.setVisibility(View.GONE);
		tvFamilia.setVisibility(View.GONE);
		tvFamiliaSelecionada.setVisibility(View.GONE);
		tvQuantidadeProdutoAumentado.setVisibility(View.GONE);
		tvValorProdutoAumentado.setVisibility(View.GONE);
		tvNomeCliente.setVisibility(View.GONE);
		tvEnderecoCliente.setVisibility(View.GONE);
		tvComentario.setVisibility(View.GONE);
		// Types 1000 and 1002 relabel this field, so the label is reset before the next type,
		// which may set its own label or a type-specific comment.
		tvComentario.setText(getString(R.string.str_comentario));
		edtQuantidadeProdutoAumentado.setVisibility(View.GONE);
		edtValorProdutoAumentado.setVisibility(View.GONE);
		edtNomeCliente.setVisibility(View.GONE);
		edtEnderecoCliente.setVisibility(View.GONE);
		edtComentario.setVisibility(View.GONE);
		edtComentario.setInputType(inputTypeComentarioPadrao);
		// Detaching the watcher matters because it would otherwise keep applying currency
		// formatting to the comment of other types.
		if (moneyTextWatcher != null){
			edtComentario.removeTextChangedListener(moneyTextWatcher);
			moneyTextWatcher = null;
		}
		rlCliente.setVisibility(View.GONE);
		rlProduto.setVisibility(View.GONE);
		rlFamilia.setVisibility(View.GONE);
		ivFoto.setVisibility(View.GONE);
		ivFotoDepois.setVisibility(View.GONE);

		tvRelogio.setVisibility(View.GONE);
		tvInicioTrabalho.setVisibility(View.GONE);
		tvSaidaAlmoco.setVisibility(View.GONE);
		tvRetornoAlmoco.setVisibility(View.GONE);
		tvFimTrabalho.setVisibility(View.GONE);
		btRegistrarPonto.setVisibility(View.GONE);
		// atualizarRegistroPonto may have disabled the button for a complete day; it is re-enabled
		// here, so the next check starts from an enabled button.
		btRegistrarPonto.setEnabled(true);
		spTipoPonto.setVisibility(View.GONE);
		spNumeroCheckouts.setVisibility(View.GONE);

		btSalvar.setVisibility(View.VISIBLE);

		LinearLayout lsFamiliaSelecionada = (LinearLayout)findViewById(R.id.notificacao_nova_ui_familia_selecionada);
		lsFamiliaSelecionada.setVisibility(View.GONE);
	}

	/**
	 * Rebuilds the type list each time the screen returns, which re-selects the current type and
	 * re-runs the layout listener, and then redraws any photos already attached.
	 */
	@Override
	protected void onResume(){
        PromoterLog.log(this,getClass().getName(), "onResume iniciado", false);
		super.onResume();

        // Checked on every resume, so a change to the device clock setting made while away is seen
        // before new records are stamped.
        Utils.validarDataHoraAutomatica(this);
        // The spinner selection made here drives the field layout, so it has to come before the
        // photos are redrawn into ivFoto and ivFotoDepois.
        carregaTipoNotificacao();

        // The photo list is positional: index 0 goes to the first slot and index 1 to the second.
        // With one photo, only the second slot is enabled; with two, both are disabled.
        if (notificacao.getFotos()!=null && !notificacao.getFotos().isEmpty()){
        	//existe foto
			adicionarFotoAntes(notificacao.getFotos().get(0));
			ivFoto.setEnabled(false);
			ivFotoDepois.setEnabled(true);
			if (notificacao.getFotos().size() == 2){
				adicionarFotoDepois(notificacao.getFotos().get(1));
				ivFotoDepois.setEnabled(false);

            }
		}
        PromoterLog.log(this,getClass().getName(), "onResume finalizado", false);
	}

	@Override
	protected void onRestart(){
        PromoterLog.log(this,getClass().getName(), "onRestart iniciado", false);
		super.onRestart();

		// Pairs with the close in onStop, so the helper's database is open again when the screen
		// comes back.
		notificacaoNovaUIHelper.openDB(this);
        PromoterLog.log(this,getClass().getName(), "onRestart finalizado", false);
	}

	@Override
	protected void onStop(){
        PromoterLog.log(this,getClass().getName(), "onStop iniciado", false);
		super.onStop();

		// Closed whenever the screen is no longer visible; any later use must first reopen it, as
		// onRestart and onActivityResult do.
		notificacaoNovaUIHelper.close();
        PromoterLog.log(this,getClass().getName(), "onStop finalizado", false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
        PromoterLog.log(this,getClass().getName(), "onOptionsItemSelected iniciado", false);

		// The action bar up arrow closes the screen without saving.
		if (item.getItemId() == android.R.id.home) {
            finish();
        }

		PromoterLog.log(this,getClass().getName(), "onOptionsItemSelected finalizado", false);
		return super.onOptionsItemSelected(item);
	}

    /**
     * Loads the types from the helper, drops the entry equal to a TipoNotificacao with id 1001 (so
     * the removal relies on TipoNotificacao equality), sets the adapter, and selects the current
     * type. The notificacao's own type takes priority over the tipoNotificacao field.
     */
    public void carregaTipoNotificacao(){
        tiposNotificacao = notificacaoNovaUIHelper.getListaTipoNotificacao();

        //Removendo o tipo de registro de ponto da lista
        tiposNotificacao.remove(new TipoNotificacao(1001));

        // With the "UNIDADE" preference equal to "sepac" and the screen opened from the start
        // screen, only types whose toString equals "QUILOMETRAGEM" (ignoring case) are kept.
        if(Utils.getPreferencia(String.class,this,"UNIDADE").equals("sepac") && telaInicial && !tiposNotificacao.isEmpty()) {
            Iterator<TipoNotificacao> iterator = tiposNotificacao.iterator();

            while (iterator.hasNext()) {
                TipoNotificacao item = iterator.next();

                if (!item.toString().equalsIgnoreCase("QUILOMETRAGEM")) {
                    iterator.remove();
                }
            }
        }

        // A new adapter resets the spinner, which is why a selection is applied again just below.
        SpinnerTipoNotificacaoAdapter adapter = new SpinnerTipoNotificacaoAdapter(this.tiposNotificacao, this);
        spTipoNotificacao.setAdapter(adapter);
        spTipoNotificacao.setPrompt(getString(R.string.selecione_o_tipo));

        // Worked example: if the type sits at index 2 of tiposNotificacao, position 3 is selected.
        // If it is missing, indexOf gives -1 and position 0 is selected, which the listener
        // ignores.
        if (notificacao.getTipoNotificacao()!=null){
            spTipoNotificacao.setSelection(this.tiposNotificacao.indexOf(notificacao.getTipoNotificacao())+1);
        }else if(tipoNotificacao!=null){
            tipoNotificacao = notificacaoNovaUIHelper.getTipoNotificacao(tipoNotificacao.getId());
            spTipoNotificacao.setSelection(this.tiposNotificacao.indexOf(tipoNotificacao)+1);
        }
    }

	/**
	 * Creates one listener shared by the save button, both photo slots and the time button, and
	 * dispatches on the id of the clicked view. Each call returns a new instance.
	 */
	private View.OnClickListener getOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view){
				// Save copies the form into notificacao and then branches on the type id: 1002 and
				// 1000 have their own flows, and every other type is saved directly.
				if (view.getId() == R.id.notificacao_nova_ui_bt_salvar) {
					notificacao.setCliente(cliente);
					// Blank text fields are stored as null rather than as empty strings.
					String endereco = edtEnderecoCliente.getText().toString().trim();
					notificacao.setEnderecoCliente((endereco.length()==0? null: endereco));
					String nome = edtNomeCliente.getText().toString().trim();
					notificacao.setNomeCliente((nome.length()==0? null: nome));

					String qtdAumentada = edtQuantidadeProdutoAumentado.getText().toString().trim();
					// The quantity field is parsed as an Integer and stored as null when left
					// blank.
					notificacao.setQuantidadeProdutoAumentado((qtdAumentada.length()==0? null: Integer.parseInt(qtdAumentada)));
					notificacao.setSincronizado(false);

					String valorProdAumentado = edtValorProdutoAumentado.getText().toString().trim();
					// The value field is parsed as a Double and likewise stored as null when
					// blank.
					notificacao.setValorProdutoIdentificado(valorProdAumentado.length() != 0 ? Double.parseDouble(valorProdAumentado) : null );

					// For type 1002, nomeCliente is overwritten below with a timestamp; the name
					// typed in the field is not kept for this type.
					if (notificacao.getTipoNotificacao()!= null && (notificacao.getTipoNotificacao().getId() == 1002)){
						notificacao.setSincronizado(false);

						// The date from the intent wins; otherwise the current time is used.
						Date dataNotificacao = (dataParaNotificacao!= null ? dataParaNotificacao : new Date());

						// Stored as text in the pattern "yyyy-MM-dd HH:mm:ss".
						notificacao.setNomeCliente(Utils.formatarDate(dataNotificacao, "yyyy-MM-dd HH:mm:ss"));

						// The second argument is true when the zero-fare box is not ticked.
						if (notificacaoNovaUIHelper.salvarPassagemOnibus(notificacao, !checkPassagemZerada.isChecked())){

							String mensagem = getString(R.string.pergunta_confirma_nova_passagem_onibus);

							// After a successful save, "yes" prepares a new record for another
							// fare and "no" returns RESULT_OK to the caller and closes.
							UIUtils.createAlertDialog(NotificacaoNovaUI.this, TipoAlerta.SIM_NAO, mensagem,
									null ,
									(dialogInterface, i) ->{
										//Se escolheu sim, permanece aberto para registrar mais uma passagem
										notificacao = new Notificacao();
										// Only the client and type are carried into the new
										// record; photos and other fields start empty.
										notificacao.setCliente(cliente);
										notificacao.setTipoNotificacao(tipoNotificacao);
										edtComentario.setText("R$ "+ "0,00");

									} ,
									(dialogInterface, i) ->{
										setResult(RESULT_OK);
										finish();

									}).show();


						}


					}else if (notificacao.getTipoNotificacao() != null && (notificacao.getTipoNotificacao().getId() == 1000)){

						// Mileage flow: the stored mileage records are loaded, validated against
						// the new entry, and then confirmed before saving.
						List<Notificacao> lista = notificacaoNovaUIHelper.getListaNotificacaoKM();

						StringBuilder erros = validarKM(notificacao, lista);

						if (erros.length() > 0){
							UIUtils.createAlertDialog(NotificacaoNovaUI.this, TipoAlerta.ERRO, erros.toString(), null, null, null).show();
						}else{

							// The starting reading comes from the first photo's obsPromotor of the
							// single stored record. With no record it stays 0; two records were
							// already rejected by validarKM.
							Integer kilometragemInicial = 0;
							if (lista.isEmpty()) {
								kilometragemInicial = 0;
							}else if  (lista.size() == 1) {

								kilometragemInicial = Integer.parseInt(lista.get(0).getFotos().get(0).getObsPromotor());
							}

							Integer kilometragemFinal = 0;
							// A value that passed validarKM here is the typed final reading.
							kilometragemFinal = Integer.parseInt(edtComentario.getText().toString());

							String mensagem = "";
							// Example: initial 1200 and typed 1350 give a travelled distance of
							// 150 in the final-reading message. With initial 0, the simpler
							// first-reading message is shown instead.
							if (kilometragemInicial > 0){
								Integer kilometragemPercorrida = kilometragemFinal - kilometragemInicial;
        						mensagem = getString(R.string.msg_confirmacao_km_final, String.valueOf(kilometragemPercorrida), String.valueOf(kilometragemInicial),String.valueOf(kilometragemFinal), String.valueOf(kilometragemPercorrida));
        					}else{
        						mensagem = getString(R.string.msg_confirmacao_km_inicial, edtComentario.getText().toString());
        					}
        					
        					// The record is saved only if the user confirms, and the screen closes
        					// only when the save succeeds.
        					UIUtils.createAlertDialog(NotificacaoNovaUI.this, TipoAlerta.PERGUNTA, mensagem, null, new DialogInterface.OnClickListener(){
        						@Override
        						public void onClick(DialogInterface arg0, int p2){
        							if (notificacaoNovaUIHelper.salvarNotificacao(notificacao)){
        								finish();
        							}
        						}
        					}, null).show();

        				}


					}else {
						// Other types are saved at once. A failure shows an error; on success this
						// branch leaves the screen open.
						if (!notificacaoNovaUIHelper.salvarNotificacao(notificacao)){
							UIUtils.createAlertDialog(NotificacaoNovaUI.this, TipoAlerta.ERRO, getString(R.string.erro_salvar_notificacao), null, null, null).show();
						}
					}

				}else if (view.getId() == R.id.notificacao_nova_ui_iv_foto) {
					// The first slot takes the "antes" request code and the second the "depois"
					// one, which tells retornoChamadaCamera which view to fill.
					chamarCamera(Foto.TipoFoto.NOTIFICACAO, true);
				}else if (view.getId() == R.id.notificacao_nova_ui_iv_foto_depois) {
					chamarCamera(Foto.TipoFoto.NOTIFICACAO, false);
				}else if (view.getId() == R.id.notificacao_nova_ui_bt_registrar_ponto){

					// The time entry is saved only after confirmation, with no client and with
					// nomeCliente set to the last clock tick; the screen closes on success.
					UIUtils.createAlertDialog(NotificacaoNovaUI.this, TipoAlerta.PERGUNTA, getString(R.string.pergunta_registrar_ponto), null, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface arg0, int p2){

							notificacao.setSincronizado(false);
							notificacao.setCliente(null);
							notificacao.setNomeCliente(Utils.formatarDate(calendar.getTime(), "yyyy-MM-dd HH:mm:ss"));

							if (notificacaoNovaUIHelper.salvarRegistroPonto(notificacao)){
								finish();
							}
						}
					}, null).show();
				}
			}
		};
	}

	/**
	 * Returns an empty builder when saving may go on. Rules: at least one photo; a third KM record
	 * is refused; a reading is required; the final reading must not be below the initial one.
	 */
	public StringBuilder validarKM(Notificacao notificacao, List<Notificacao> lista){
		// All errors are collected into one message rather than stopping at the first one; any
		// exception thrown while checking is appended as its message.
		StringBuilder erros = new StringBuilder();
		
		try {
			// A mileage entry needs at least one attached photo.
			if (notificacao.getFotos() == null || notificacao.getFotos().isEmpty()) {
				erros.append(getString(R.string.erro_precisa_uma_foto));
				erros.append("\n");
			}

			// The reading is read from the comment field, which type 1000 turned into a
			// number-only input.
			if (edtComentario.getText().toString().equals("")) {
				erros.append(getString(R.string.validacao_informar_comentario));
				erros.append("\n");
			}
			
			// Two stored records mean both readings are already taken.
			if (lista.size() == 2){
				erros.append(getString(R.string.erro_km_finalizado));
				erros.append("\n");
			}else if (!lista.isEmpty() && lista.size() == 1) {
				
				// The stored starting reading is parsed from the text on the first photo of the
				// single existing record.
				Integer kilometragemInicial = Integer.parseInt(lista.get(0).getFotos().get(0).getObsPromotor());
				Integer kilometragemFinal = 0;
				
				// A blank field leaves the final reading at 0.
				if (!edtComentario.getText().toString().equals("")){
					kilometragemFinal = Integer.parseInt(edtComentario.getText().toString());
					
				}
				
				// Example: initial 1500 and typed 1400 add an error naming both values. A blank
				// field with initial 1500 also fails here, on top of the missing-comment error.
				if (kilometragemFinal < kilometragemInicial){
					erros.append(getString(R.string.erro_km_final_menor_inicial, String.valueOf(kilometragemInicial),String.valueOf(kilometragemFinal)));
					erros.append("\n");
				}
				
			}
		}
		catch (Exception e) {
			// A parse failure becomes an error line instead of crashing the click handler.
			erros.append(e.getMessage());
		}
		
		return erros;
	}

	/**
	 * Starts the camera app to write straight into a new file. The request code records whether
	 * the photo fills the first or the second slot, and the file and time are kept in fields for
	 * the result handling.
	 */
	public void chamarCamera(Foto.TipoFoto tipoFoto, boolean fotoAntes) {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// The capture time is taken before the path is built because FotoUtils.getCaminho uses it,
		// and it is later passed to FotoUtils.reduzirFoto.
		dataFoto = new Date();

		fotoCapturada = new File(FotoUtils.getCaminho(notificacao, tipoFoto, dataFoto));
		tipoFotoCapturada = tipoFoto;

		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Utils.getUriFromFile(this, fotoCapturada));
		// The file is handed over as a Uri from Utils.getUriFromFile rather than as a raw path.
		startActivityForResult(takePictureIntent, (fotoAntes? CAPTURE_IMAGE_ANTES: CAPTURE_IMAGE_DEPOIS));
	}

	/**
	 * Routes each returning activity by request code. Search results fill the client, family or
	 * product, a checklist result ends this screen, and a camera result goes to the tag dialog or
	 * to a toast.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
        PromoterLog.log(this,getClass().getName(), "onActivityResult iniciado", false);
		super.onActivityResult(requestCode, resultCode, data);

		// The database may have been closed in onStop while the other activity was in front, and
		// the branches below use it.
		notificacaoNovaUIHelper.openDB(this);

		if (requestCode == PROCURAR_CLIENTE_REQUEST_CODE) {
			if (resultCode == RESULT_OK){
				// A picked client is shown and may immediately open the checklist when the current
				// type has a model.
				cliente = (Cliente) data.getSerializableExtra("CLIENTE");
				if (cliente != null){
					edCliente.setText(cliente.getCpfCnpj()+" - "+cliente.getRazaoSocial());
					executarChecklist(cliente);
				}
            }
		}else if (requestCode == PROCURAR_FAMILIA_REQUEST_CODE) {
			if (resultCode == RESULT_OK){
				familia = (Familia) data.getSerializableExtra("FAMILIA");
				if (familia != null){
					edFamilia.setText(familia.getCodigo()+" - "+familia.getDescricao());
					adicionarFamilia(familia);
				}
            }
		}else if (requestCode == PROCURAR_PRODUTO_REQUEST_CODE){
			if (resultCode == RESULT_OK){
				produto = (Produto) data.getSerializableExtra("PRODUTO");
				if (produto != null){
					// The product is written into notificacao at once; the client, by contrast, is
					// copied into it only at save time.
					notificacao.setProduto(produto);
					edProduto.setText(produto.getCodigo()+" - "+produto.getDescricao());
				}
            }
		}else if (requestCode == CHECKLIST_ATIVIDADE_REQUEST_CODE){
			// Whether the checklist was confirmed or cancelled, its returned record replaces the
			// current one and this screen closes too.
			if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {
				checklistAberto = false;
				
				if (data != null && data.hasExtra("NOTIFICACAO")) {
					notificacao = (Notificacao) data.getSerializableExtra("NOTIFICACAO");
				}
				
				// Finishing here means the checklist fully replaces this screen's own save step
				// for checklist types.
				finish();
			}
		}else if (requestCode == CAPTURE_IMAGE_ANTES || requestCode == CAPTURE_IMAGE_DEPOIS) {
			// -1 and 0 are the Android RESULT_OK and RESULT_CANCELED values; any other code is
			// shown in the failure toast.
			if (resultCode == -1) {
				chamarModalTagFoto(requestCode);
			}else if (resultCode == 0){
				Toast.makeText(this, getString(R.string.msg_foto_nao_capturada_cancelada), Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, getString(R.string.msg_foto_nao_capturada)+" "+resultCode, Toast.LENGTH_SHORT).show();
			}
		}
        PromoterLog.log(this,getClass().getName(), "onActivityResult finalizado", false);
	}

	/**
	 * Offers a tag for the photo just taken and then hands the result to retornoChamadaCamera with
	 * the original request code, so the right slot is filled whichever way the dialog ends.
	 */
	public void chamarModalTagFoto(int requestCode) {
        DialogTagFotoUtils modalTagFoto = new DialogTagFotoUtils (this.notificacaoNovaUIHelper.getDb(),
					                this, tipoFotoCapturada, null,notificacao.getCliente());

		// Confirming passes the selected tag, and the negative button passes no tag and closes the
		// modal.
		if(!modalTagFoto.criarDialogTagFoto(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final TagFoto tagFotoSelecionada = modalTagFoto.getTagfotoSelecionada();
				retornoChamadaCamera(tagFotoSelecionada,requestCode);
				
			}
		}, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				retornoChamadaCamera(null,requestCode);
				modalTagFoto.fecharModal();
			}
		})) {
			// When criarDialogTagFoto returns false, the photo is processed at once with no tag.
			retornoChamadaCamera(null,requestCode);
		}
	}
	
	
	/**
	 * Turns the captured file into a Foto on notificacao, optionally with a watermark, and shows
	 * it in the slot chosen by the request code. Any failure shows an error dialog, and then no
	 * photo is added.
	 */
	private void retornoChamadaCamera(TagFoto tagFotoSelecionada, int requestCode) {
		String textoMarcaDagua = null;
		
		try {
			// The watermark text is built only when the "MARCA_DAGUA_FOTO" preference is true,
			// from the client, the family and the product category.
			final boolean marcaDagua = Utils.getPreferencia(Boolean.class, this, "MARCA_DAGUA_FOTO");

			if (marcaDagua) {
                GeraTextoMarcaDagua geraMarcaDagua = new GeraTextoMarcaDagua(NotificacaoNovaUI.this);

                textoMarcaDagua = geraMarcaDagua.gerar(cliente, familia, (this.notificacao.getProduto()!= null ? this.notificacao.getProduto().getCategoria() : null));
            }

			// The file must exist and reduzirFoto must report success before any Foto is recorded.
			if (fotoCapturada.exists() && FotoUtils.reduzirFoto(fotoCapturada, marcaDagua,dataFoto, textoMarcaDagua, null, false)) {
				Foto foto = new Foto();
				// The photo date is taken from the file's modification time, not from dataFoto.
				foto.setData(new Date(fotoCapturada.lastModified()));
				foto.setPath(fotoCapturada.getPath());
				foto.setNome(fotoCapturada.getName());
				foto.setStatus(Foto.StatusFoto.ABERTA);
				foto.setSincronizado(false);
				foto.setTipo(Foto.TipoFoto.NOTIFICACAO);
				
				if (tagFotoSelecionada != null) {
					foto.setTagFoto(tagFotoSelecionada);				
				}
				
				// The list is created lazily with room for two, matching the first and second
				// slots.
				if (notificacao.getFotos() == null) {
					notificacao.setFotos(new ArrayList<Foto>(2));
				}
				
				notificacao.getFotos().add(foto);
				
				// The photo is appended in capture order, which onResume relies on: index 0 is the
				// first slot. Once the first slot is filled it is disabled, so the next capture
				// can only be the second.
				if (requestCode == CAPTURE_IMAGE_ANTES) {
					ivFoto.setEnabled(false);
					ivFotoDepois.setEnabled(true);
					adicionarFotoAntes(foto);
				}else {
					ivFotoDepois.setEnabled(false);
					adicionarFotoDepois(foto);
				}
			}else {
				UIUtils.createAlertDialog(NotificacaoNovaUI.this, TipoAlerta.ERRO, getString(R.string.erro_salvar_foto), null, null, null).show();
			}
		}
		catch (Exception e) {
			// The exception goes to Main.handleException and its message is also shown to the
			// user.
			Main.handleException(e);
			UIUtils.createAlertDialog(NotificacaoNovaUI.this, TipoAlerta.ERRO, getString(R.string.erro_capturar_foto)+": "+e.getMessage(), null, null, null).show();
		}
	}

	/**
	 * Opens the checklist activity with a copy of the prepared record when a client is known, the
	 * type has a checklist model, and no checklist is already open.
	 */
	private void executarChecklist(Cliente cliente) {
		// The flag stops a second launch when both the type listener and a client result call this
		// method.
		if (!checklistAberto) {
			if (cliente != null && tipoNotificacao != null && tipoNotificacao.getModeloChecklist() != null) {
				notificacao.setCliente(cliente);
				notificacao.setNomeCliente(Utils.formatarDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
				notificacao.setSincronizado(false);
				
				Intent intent = new Intent(this, ChecklistAtividadeUI.class);
				intent.putExtra("NOTIFICACAO", notificacao);
				
				startActivityForResult(intent, CHECKLIST_ATIVIDADE_REQUEST_CODE);
				checklistAberto = true;
			}
		}
	}

	private void adicionarFotoAntes(Foto foto) {
		File imageFile = new File(foto.getPath());

		if (imageFile.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(foto.getPath());
			Bitmap bitmapScaled = Bitmap.createScaledBitmap(bitmap, (int) getResources().getDimension(R.dimen.foto_width), (int) getResources().getDimension(R.dimen.foto_height), false);
			// The full-size decode is freed right after scaling, so only the small bitmap stays in
			// memory.
			bitmap.recycle();
			ivFoto.setImageBitmap(bitmapScaled);
		}

		// The slot is made visible even when the file is missing, in which case it keeps its
		// previous image.
		ivFoto.setVisibility(View.VISIBLE);
	}

	/**
	 * Same as adicionarFotoAntes, but fills the second slot.
	 */
	private void adicionarFotoDepois(Foto foto) {
		File imageFile = new File(foto.getPath());

		if (imageFile.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(foto.getPath());
			Bitmap bitmapScaled = Bitmap.createScaledBitmap(bitmap, (int) getResources().getDimension(R.dimen.foto_width), (int) getResources().getDimension(R.dimen.foto_height), false);
			bitmap.recycle();
			ivFotoDepois.setImageBitmap(bitmapScaled);
		}

		ivFotoDepois.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Adds a family to the record and a text row to the selected-families list, skipping a family
	 * the list already contains (by Familia equality).
	 */
	private void adicionarFamilia(Familia familia) {
		if (notificacao.getFamilias() == null) {
			notificacao.setFamilias(new ArrayList<Familia>());
		}
		
		// Rows are added only for new families, so the visible list and notificacao.getFamilias()
		// stay in step.
		if (!notificacao.getFamilias().contains(familia)) {
			LinearLayout lsFamiliaSelecionada = (LinearLayout) findViewById(R.id.notificacao_nova_ui_familia_selecionada);

			TextView tvFamiliaSelecionada = new TextView(this);
			tvFamiliaSelecionada.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			tvFamiliaSelecionada.setText(familia.getDescricao());
			
			lsFamiliaSelecionada.addView(tvFamiliaSelecionada);
			
			notificacao.getFamilias().add(familia);
		}
	}

	/**
	 * Saves every non-null working field under the same keys onCreate reads, plus the checklist
	 * flag.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
        PromoterLog.log(this,getClass().getName(), "onSaveInstanceState iniciado", false);
		super.onSaveInstanceState(outState);

		if (tipoNotificacao != null){
            outState.putSerializable("TIPO_NOTIFICACAO", tipoNotificacao);
        }

		if (notificacao != null){
			// The spinner's current type is written into the record before saving, so on restore
			// the type listener sees the same type and keeps the record instead of replacing it.
			this.notificacao.setTipoNotificacao((TipoNotificacao) spTipoNotificacao.getSelectedItem());
            outState.putSerializable("NOTIFICACAO", notificacao);
        }

		if (fotoCapturada != null){
            outState.putSerializable("FOTO_CAPTURADA", fotoCapturada);
        }

		if (dataFoto != null){
            outState.putSerializable("DATA_FOTO", dataFoto);
        }

		if (cliente != null){
            outState.putSerializable("CLIENTE", cliente);
        }

		if (dataParaNotificacao != null){
            outState.putSerializable("DATA", dataParaNotificacao);
        }

		if (familia != null){
            outState.putSerializable("FAMILIA", familia);
        }

		if (produto != null){
            outState.putSerializable("PRODUTO", produto);
        }

        // Always saved, so a recreate while the checklist is open does not launch it a second
        // time.
        outState.putBoolean("CHECKLIST_ABERTO", checklistAberto);

        PromoterLog.log(this,getClass().getName(), "onSaveInstanceState finalizado", false);
	}
}
