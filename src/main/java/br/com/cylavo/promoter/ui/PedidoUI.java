/*
 * Lists the orders for a single chosen date and opens PedidoNovoUI to create a new one. The date
 * starts as the current moment, is shown in a text field, and changes when DatePickerFragment
 * calls back onDatePicked, which reloads the list. onResume also reloads, so orders saved in
 * PedidoNovoUI show up on return even though that screen is started without asking for a result.
 * The helper's database is closed in onStop and reopened in onRestart.
 */
package br.com.cylavo.promoter.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.adapter.ListaPedidoAdapter;
import br.com.cylavo.promoter.fragment.DatePickerFragment;
import br.com.cylavo.promoter.helper.PedidoUIHelper;
import br.com.cylavo.promoter.model.Pedido;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PedidoUI extends AppCompatActivity implements OnDatePicked
{
	private Button btNovo;
	private EditText edData;
	private ListView lvPedido;

	private PedidoUIHelper pedidoUIHelper;
	private List<Pedido> pedidos;

	/**
	 * Date whose orders are listed. It starts at the moment the screen is built, and onResume and
	 * onDatePicked both load from it.
	 */
	private Date data = new Date();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		PromoterLog.log(this, this.getClass().getName(), "onCreate iniciado", false);
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.pedido_ui);

		this.pedidoUIHelper = new PedidoUIHelper(this);

		this.edData = (EditText) findViewById(R.id.pedido_ui_ed_data);
		SimpleDateFormat formatoData = new SimpleDateFormat("EEEE dd/MM/yyyy", Utils.getLocale());
		this.edData.setText(formatoData.format(this.data));
		this.edData.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showDatePickerDialog(v);
			}
		});

		this.lvPedido = (ListView) findViewById(R.id.pedido_ui_lv_pedido);

		this.btNovo = (Button) findViewById(R.id.pedido_ui_bt_novo);
		this.btNovo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent i = new Intent(PedidoUI.this, PedidoNovoUI.class);
				// Started without a request code; the refresh on return comes from onResume.
				PedidoUI.this.startActivity(i);
			}
		});

		PromoterLog.log(this, this.getClass().getName(), "onCreate finalizado", false);
	}

	@Override
	protected void onResume()
	{
		PromoterLog.log(this, this.getClass().getName(), "onResume iniciado", false);
		super.onResume();
		// The automatic date and time check runs before the list is loaded on every resume.
		Utils.validarDataHoraAutomatica(this);
		this.carregaPedido(data);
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
		this.pedidoUIHelper.close();
		PromoterLog.log(this, this.getClass().getName(), "onStop finalizado", false);
	}

	public void showDatePickerDialog(View v)
	{
		DatePickerFragment newFragment = new DatePickerFragment(this, this.getString(R.string.str_selecione_data));
		newFragment.show(this.getSupportFragmentManager(), "datePicker");
	}

	@Override
	public void onDatePicked(Date data)
	{
		PromoterLog.log(this, this.getClass().getName(), "onDatePicked iniciado", false);

		// Stored so later resumes keep listing the chosen date instead of the starting one.
		this.data = data;
		SimpleDateFormat formatoData = new SimpleDateFormat("EEEE dd/MM/yyyy", Utils.getLocale());
		this.edData.setText(formatoData.format(this.data));
		this.carregaPedido(data);

		PromoterLog.log(this, this.getClass().getName(), "onDatePicked finalizado", false);
	}

	public void carregaPedido(Date data)
	{
		// Cleared first so a null result from the helper leaves the list empty instead of showing
		// the previous date's orders.
		this.lvPedido.setAdapter(null);

		pedidos = this.pedidoUIHelper.getListaPedido(data);

		if (pedidos != null)
		{
			ListaPedidoAdapter listaPedidoAdapter = new ListaPedidoAdapter(pedidos, this);
			this.lvPedido.setAdapter(listaPedidoAdapter);
		}
	}
}
