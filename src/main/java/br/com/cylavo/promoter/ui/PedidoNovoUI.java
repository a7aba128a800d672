/*
 * Screen for creating an order. It builds a new Pedido, or restores one saved across recreation,
 * shows its header fields and product lists in a ViewPager, and saves it through
 * PedidoNovoUIHelper after the user confirms. Choosing a customer goes through ProcuraUI and comes
 * back in onActivityResult, which sets the customer, reloads the family spinner and redraws the
 * fields through exibirDados. Picking a family loads its products. The pedido, familia and produto
 * fields are the shared state the loaders read. The helper's database is closed in onStop and
 * reopened in onRestart and onActivityResult, so helper calls depend on that pairing.
 */
package br.com.cylavo.promoter.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.adapter.ListaItemPedidoAdapter;
import br.com.cylavo.promoter.adapter.ListaProdutoPedidoAdapter;
import br.com.cylavo.promoter.adapter.PedidoNovoUIPagerAdapter;
import br.com.cylavo.promoter.adapter.SpinnerFamiliaAdapter;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.fragment.DatePickerFragment;
import br.com.cylavo.promoter.helper.PedidoNovoUIHelper;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.Pedido;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements OnDatePicked so DatePickerFragment, which is handed this activity, can pass the
 * chosen date back to onDatePicked.
 */
public class PedidoNovoUI extends AppCompatActivity implements OnDatePicked
{
	private ViewPager pedidoUIPager = null;

	private PedidoNovoUIHelper pedidoUIHelper = null;
	private ActionBar actionBar;

	private EditText edCliente;
	private EditText edNumeroPedido;
	private EditText edDataEntrega;

	private EditText edTotalDesconto;
	private EditText edTotalTroca;
	private EditText edTotalPerda;
	private EditText edTotalPedido;
	private EditText edObservacoes;

	private Spinner spFamilia;
	private ImageButton ibProcurarCliente;

	private List<Familia> familias;
	private List<Produto> produtos;

	/**
	 * Current family, product and order being edited. They are written to the saved-state bundle
	 * and read back in onCreate, so a recreated screen keeps the same order and selections.
	 */
	private Familia familia = null;
	private Produto produto = null;
	private Pedido pedido = null;

	private ListView lvProdutos;
	private ListView lvItensPedido;

	private TextView tvCliente;
	private TextView tvDescricaoFamilia;

	/**
	 * Matched in onActivityResult to recognise the reply from the customer search.
	 */
	private static final int PROCURAR_CLIENTE_REQUEST_CODE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		PromoterLog.log(this, this.getClass().getName(), "onCreate iniciado", false);
		super.onCreate(savedInstanceState);

		// Informa o arquivo de Layout
		this.setContentView(R.layout.pedido_novo_ui);

		this.pedidoUIHelper = new PedidoNovoUIHelper(this);

		// A key is only present if its field was non-null when saved, so a missing key leaves that
		// field null.
		if (savedInstanceState != null)
		{
			if (savedInstanceState.containsKey("PEDIDO"))
				this.pedido = (Pedido) savedInstanceState.getSerializable("PEDIDO");

			if (savedInstanceState.containsKey("FAMILIA"))
				this.familia = (Familia) savedInstanceState.getSerializable("FAMILIA");

			if (savedInstanceState.containsKey("PRODUTO"))
				this.produto = (Produto) savedInstanceState.getSerializable("PRODUTO");
		}

		// Must run after the restore and before exibirDados and the observations watcher, which
		// both read pedido. It only creates a fresh order when nothing was restored.
		this.inicializar();

		this.actionBar = this.getSupportActionBar();
		this.actionBar.setDisplayHomeAsUpEnabled(true);

		// Obtém a ViewPager
		pedidoUIPager = (ViewPager) findViewById(R.id.pedido_novo_ui_pager);

		// Constrói o Adapter
		PedidoNovoUIPagerAdapter adapter = new PedidoNovoUIPagerAdapter();

		// Define o Adapter da ViewPager.
		pedidoUIPager.setAdapter(adapter);

		// Obtém a barra de indicação de Tab.
		PagerTabStrip tabStrip = (PagerTabStrip) this.findViewById(R.id.pedido_novo_ui_pager_tab_strip);

		// Define a cor da tab.
		tabStrip.setTabIndicatorColor(Color.DKGRAY);

		this.ibProcurarCliente = (ImageButton) pedidoUIPager.findViewById(R.id.pedido_novo_ui_ib_procurar_cliente);
		// The search button and the customer field both open the same customer search with the
		// same request code.
		this.ibProcurarCliente.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				Intent intent = new Intent(PedidoNovoUI.this, ProcuraUI.class);
				intent.putExtra("PROCURA", "CLIENTE");
				intent.putExtra("ORIGEM", NotificacaoNovaUI.class.toString());
				startActivityForResult(intent, PROCURAR_CLIENTE_REQUEST_CODE);
			}
		});

		this.edCliente = (EditText) pedidoUIPager.findViewById(R.id.pedido_novo_ui_capa_ed_cliente);
		// With no key listener the field cannot be typed into, so it only works as a tap target
		// that opens the search.
		this.edCliente.setKeyListener(null);
		this.edCliente.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				Intent intent = new Intent(PedidoNovoUI.this, ProcuraUI.class);
				intent.putExtra("PROCURA", "CLIENTE");
				intent.putExtra("ORIGEM", NotificacaoNovaUI.class.toString());
				startActivityForResult(intent, PROCURAR_CLIENTE_REQUEST_CODE);
			}
		});

		this.edNumeroPedido = (EditText) pedidoUIPager.findViewById(R.id.pedido_novo_ui_capa_ed_numero_pedido);

		this.edDataEntrega = (EditText) pedidoUIPager.findViewById(R.id.pedido_novo_ui_capa_ed_data_entrega);
		this.edDataEntrega.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showDatePickerDialog(PedidoNovoUI.this.edDataEntrega);
			}
		});

		this.edTotalDesconto = (EditText) pedidoUIPager.findViewById(R.id.pedido_novo_ui_capa_ed_total_desconto);
		this.edTotalTroca = (EditText) pedidoUIPager.findViewById(R.id.pedido_novo_ui_capa_ed_total_troca);
		this.edTotalPerda = (EditText) pedidoUIPager.findViewById(R.id.pedido_novo_ui_capa_ed_total_perda);
		this.edTotalPedido = (EditText) pedidoUIPager.findViewById(R.id.pedido_novo_ui_capa_ed_total_pedido);
		this.edObservacoes = (EditText) pedidoUIPager.findViewById(R.id.pedido_novo_ui_capa_ed_observacao);
		// Kept in the order as typed: exibirDados() writes the order's text back into the field.
		this.edObservacoes.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				pedido.setObservacoes(s.toString());
			}
		});

		this.tvCliente = (TextView) findViewById(R.id.pedido_novo_ui_capa_tv_cliente);
		// Quantity 1 for an agency and 2 otherwise, which picks the singular or plural form of the
		// label.
		this.tvCliente.setText(this.getResources().getQuantityString(R.plurals.descricao_cliente, Utils.isAgencia() ? 1 : 2));

		this.tvDescricaoFamilia = (TextView) findViewById(R.id.pedido_novo_ui_produtos_tv_familia);
		// Same choice as the customer label, written with the condition negated: agency gives 1,
		// otherwise 2.
		this.tvDescricaoFamilia.setText(this.getResources().getQuantityString(R.plurals.descricao_familia, !Utils.isAgencia() ? 2 : 1));

		this.spFamilia = (Spinner) pedidoUIPager.findViewById(R.id.pedido_novo_ui_produtos_sp_familia);
		this.spFamilia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// Position 0 is ignored. carregarFamilia selects indexOf(familia) + 1, so list
				// index i sits at spinner position i + 1, and a null or unknown family (index -1)
				// lands on 0.
				if (position > 0)
				{
					familia = (Familia) parent.getItemAtPosition(position);
					carregarProduto(familia);
				}
			}

			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});

		this.lvProdutos = (ListView) pedidoUIPager.findViewById(R.id.pedido_novo_ui_produtos_lv_produtos);
		this.lvProdutos.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Remembered so carregarProduto can scroll back to this product when the list is
				// rebuilt.
				produto = (Produto) parent.getItemAtPosition(position);
			}
		});

		this.lvItensPedido = (ListView) pedidoUIPager.findViewById(R.id.pedido_novo_ui_produtos_lv_itens_pedido);

		// Runs after every view has been looked up, because it writes into all of them.
		this.exibirDados();

		PromoterLog.log(this, this.getClass().getName(), "onCreate finalizado", false);
	}

	@Override
	protected void onResume()
	{
		PromoterLog.log(this, this.getClass().getName(), "onResume iniciado", false);
		super.onResume();

		// Reloads the family spinner when the order already has a customer, for example after the
		// order was restored from saved state.
		if (this.pedido.getCliente() != null)
			this.carregarFamilia(this.pedido.getCliente());

		PromoterLog.log(this, this.getClass().getName(), "onResume finalizado", false);
	}

	@Override
	protected void onRestart()
	{
		PromoterLog.log(this, this.getClass().getName(), "onRestart iniciado", false);
		super.onRestart();
		this.pedidoUIHelper.openDB(this);
		PromoterLog.log(this, this.getClass().getName(), "onRestart finalizado", false);
	}

	@Override
	protected void onStop()
	{
		PromoterLog.log(this, this.getClass().getName(), "onStop iniciado", false);
		super.onStop();
		// Paired with openDB in onRestart and onActivityResult; helper calls made between onStop
		// and a reopen would hit a closed database.
		this.pedidoUIHelper.close();
		PromoterLog.log(this, this.getClass().getName(), "onStop finalizado", false);
	}

	@Override
	public void onBackPressed()
	{
		PromoterLog.log(this, this.getClass().getName(), "onBackPressed iniciado", false);
		// super is not called, so back only leaves the screen when the user answers yes and the
		// handler calls finish.
		UIUtils.createAlertDialog(this, TipoAlerta.SIM_NAO,
				this.getString(R.string.pergunta_cancelar_pedido), null,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						finish();
					}
				},
				null).show();
		PromoterLog.log(this, this.getClass().getName(), "onBackPressed finalizado", false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		PromoterLog.log(this, this.getClass().getName(), "onOptionsItemSelected iniciado", false);
		// Handle presses on the action bar items
		switch (item.getItemId())
		{
			case android.R.id.home:
				// The home arrow goes through the same leave-confirmation as the back key.
				this.onBackPressed();
				break;
			case R.id.pedido_novo_menu_salvar:
				UIUtils.createAlertDialog(this, TipoAlerta.SIM_NAO,
						this.getString(R.string.pergunta_salvar_pedido), null,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// validar returns an empty builder when there is nothing to
								// report.
								StringBuilder msgCritica = validar();

								if (msgCritica.length() == 0)
								{
									// The end time is stamped just before saving. If salvar
									// returns false, the screen stays open with that time already
									// set.
									pedido.setHoraFim(new Date());
									if (pedidoUIHelper.salvar(pedido))
									{
										// Tells a caller that started this screen for a result
										// that an order was saved.
										setResult(Activity.RESULT_OK, new Intent());
										PedidoNovoUI.this.finish();
									}
								}
								else
									UIUtils.createAlertDialog(PedidoNovoUI.this, TipoAlerta.ERRO, msgCritica.toString(), null, null, null).show();
							}
						},
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
							}
						}).show();
				break;
		}
		PromoterLog.log(this, this.getClass().getName(), "onOptionsItemSelected finalizado", false);
		// Every item, handled here or not, is also passed on to the superclass.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		PromoterLog.log(this, this.getClass().getName(), "onSaveInstanceState iniciado", false);
		super.onSaveInstanceState(outState);

		// Null fields are skipped; the containsKey checks in onCreate mirror this.
		if (this.pedido != null)
			outState.putSerializable("PEDIDO", this.pedido);

		if (this.familia != null)
			outState.putSerializable("FAMILIA", this.familia);

		if (this.produto != null)
			outState.putSerializable("PRODUTO", this.produto);

		PromoterLog.log(this, this.getClass().getName(), "onSaveInstanceState finalizado", false);
	}

	public void showDatePickerDialog(View v)
	{
		// The fragment receives this activity, which is how onDatePicked gets called.
		DatePickerFragment newFragment = new DatePickerFragment(this, this.getString(R.string.str_selecione_data));
		newFragment.show(this.getSupportFragmentManager(), "datePicker");
	}

	@Override
	public void onDatePicked(Date date)
	{
		PromoterLog.log(this, this.getClass().getName(), "onDatePicked iniciado", false);

		Calendar hoje = Calendar.getInstance();
		hoje.set(Calendar.HOUR_OF_DAY, 0);
		hoje.set(Calendar.MINUTE, 0);
		hoje.set(Calendar.SECOND, 0);
		hoje.set(Calendar.MILLISECOND, 0);
		Calendar dataEscolhida = Calendar.getInstance();
		dataEscolhida.setTime(date);

		// Today is taken from midnight, so any time on today's date passes and only earlier
		// dates are rejected.
		if (dataEscolhida.before(hoje))
		{
			UIUtils.createAlertDialog(this, TipoAlerta.ERRO, this.getString(R.string.erro_data_anterior_dia_atual), null, null, null).show();
		}
		else
		{
			// The date is only stored when accepted, so a rejected pick leaves the previous date
			// in both the order and the field.
			this.pedido.setDataEntrega(date);
			// SimpleDateFormat prints the full weekday name for four or more E letters, so this
			// five-letter pattern gives the same output as PedidoUI's four-letter one.
			SimpleDateFormat formatoData = new SimpleDateFormat("EEEEE dd/MM/yyyy", Utils.getLocale());
			this.edDataEntrega.setText(formatoData.format(this.pedido.getDataEntrega()));
		}

		PromoterLog.log(this, this.getClass().getName(), "onDatePicked finalizado", false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		PromoterLog.log(this, this.getClass().getName(), "onActivityResult iniciado", false);
		super.onActivityResult(requestCode, resultCode, data);
		// Reopens the database before carregarFamilia queries it. This callback arrives just
		// before onResume when the activity restarts.
		this.pedidoUIHelper.openDB(this);

		switch (requestCode)
		{
			case PROCURAR_CLIENTE_REQUEST_CODE:
				if (resultCode == Activity.RESULT_OK)
				{
					// A cancelled search, or a reply with no customer, leaves the order unchanged.
					Cliente cliente = (Cliente) data.getSerializableExtra("CLIENTE");

					if (cliente != null)
					{
						this.pedido.setCliente(cliente);
						this.carregarFamilia(this.pedido.getCliente());
						this.exibirDados();
					}
				}
				break;
		}
		PromoterLog.log(this, this.getClass().getName(), "onActivityResult finalizado", false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		PromoterLog.log(this, this.getClass().getName(), "onCreateOptionsMenu iniciado", false);
		MenuInflater menuInflater = this.getMenuInflater();
		menuInflater.inflate(R.menu.pedido_novo_ui, menu);
		PromoterLog.log(this, this.getClass().getName(), "onCreateOptionsMenu finalizado", false);
		return super.onCreateOptionsMenu(menu);
	}

	public void inicializar()
	{
		if (this.pedido == null)
		{
			// The id comes from getMaiorId, and the code copies that id. Totals start at zero,
			// observations start empty and the order is marked not synchronised.
			this.pedido = new Pedido(this.pedidoUIHelper.getMaiorId());
			this.pedido.setCodigo(pedido.getId());
			this.pedido.setDataEntrega(new Date());
			this.pedido.setHoraInicio(new Date());
			this.pedido.setTotalDesconto(0.0);
			this.pedido.setTotalTroca(0.0);
			this.pedido.setTotalPerda(0.0);
			this.pedido.setTotalPedido(0.0);
			this.pedido.setObservacoes("");
			this.pedido.setSincronizado(false);
		}
	}

	public void exibirDados()
	{
		// Without a customer, the field keeps whatever text it already has.
		if (this.pedido.getCliente() != null)
			this.edCliente.setText(this.pedido.getCliente().getCpfCnpj() + " - " + this.pedido.getCliente().getRazaoSocial());

		this.edNumeroPedido.setText(String.valueOf(this.pedido.getId()));
		SimpleDateFormat formatoData = new SimpleDateFormat("EEEEE dd/MM/yyyy", Utils.getLocale());
		this.edDataEntrega.setText(formatoData.format(this.pedido.getDataEntrega()));

		// Each total is shown with two decimal places.
		this.edTotalDesconto.setText(Utils.formatarDouble(this.pedido.getTotalDesconto(), 2));
		this.edTotalTroca.setText(Utils.formatarDouble(this.pedido.getTotalTroca(), 2));
		this.edTotalPerda.setText(Utils.formatarDouble(this.pedido.getTotalPerda(), 2));
		this.edTotalPedido.setText(Utils.formatarDouble(this.pedido.getTotalPedido(), 2));
		this.edObservacoes.setText(this.pedido.getObservacoes());

		// Reloads products for the remembered family, where a null family clears the list, and
		// then reloads the item list.
		this.carregarProduto(familia);
		this.carregarItemPedido();
	}

	private void carregarFamilia(Cliente cliente)
	{
		// If the customer has no families, the full family list is used instead.
		this.familias = this.pedidoUIHelper.getListaFamilias(cliente);

		if (this.familias.isEmpty())
			this.familias = this.pedidoUIHelper.getListaFamilias();

		if (this.familias != null && !this.familias.isEmpty())
		{
			SpinnerFamiliaAdapter familiaAdapter = new SpinnerFamiliaAdapter(this.familias, this);
			this.spFamilia.setAdapter(familiaAdapter);
			this.spFamilia.setPrompt(this.getString(R.string.selecione_o_tipo));
			// Example: a remembered family at list index 2 is selected at position 3, and a null
			// family gives indexOf -1, so position 0 is selected. The true argument animates the
			// change.
			this.spFamilia.setSelection(this.familias.indexOf(this.familia) + 1, true);
		}
	}

	private void carregarProduto(Familia familia)
	{
		// Cleared first so that a null family or a null product list leaves the list empty rather
		// than showing the previous family's products.
		this.lvProdutos.setAdapter(null);

		if (familia != null)
		{
			this.produtos = this.pedidoUIHelper.getListaProdutos(familia);

			if (this.produtos != null)
			{
				// The adapter also receives the order along with the products.
				ListaProdutoPedidoAdapter listaProdutoAdapter = new ListaProdutoPedidoAdapter(this, this.pedido, this.produtos);
				lvProdutos.setAdapter(listaProdutoAdapter);

				if (this.produto != null)
					this.lvProdutos.setSelection(this.produtos.indexOf(this.produto));
			}
		}
	}

	public void carregarItemPedido()
	{
		// When the order has no items, the list is left as it was.
		if (!this.pedido.getItensPedido().isEmpty())
		{
			this.lvItensPedido.setAdapter(null);

			ListaItemPedidoAdapter adapter = new ListaItemPedidoAdapter(this.pedido, this);
			this.lvItensPedido.setAdapter(adapter);
		}
	}

	private StringBuilder validar()
	{
		// One newline-terminated line per problem. Example: no customer and no items gives two
		// lines, while a valid order gives length 0.
		StringBuilder msg = new StringBuilder();

		if (this.pedido.getCliente() == null)
			msg.append(this.getResources().getQuantityString(R.plurals.descricao_selecione_o_cliente, Utils.isAgencia() ? 1 : 2)).append("\n");

		if(this.pedido.getItensPedido().isEmpty())
			msg.append(this.getString(R.string.erro_pedido_sem_itens)).append("\n");

		return msg;
	}

	/**
	 * Lets other code change the remembered product that carregarProduto scrolls back to.
	 */
	public void setProduto(Produto produto)
	{
		this.produto = produto;
	}
}
