/*
 * Shows the clients kept on the device in a list and opens the search screen to look for more. A
 * helper holds the database access: it is created in onCreate, closed in onStop and reopened in
 * onRestart. onResume reloads the list through it each time the screen returns to the front, so
 * changes made elsewhere show up on return. A load failure goes to the global handler and to an
 * error dialog.
 */
package br.com.cylavo.promoter.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.adapter.ListaClienteAdapter;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.helper.ClienteUIHelper;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

/**
 * Lists the clients stored on the device. New clients are found online through ProcuraUI, which
 * only offers to save them when started from here.
 */
public class ClienteUI extends AppCompatActivity {

	private ClienteUIHelper clienteUIHelper;

	private ListView lvCliente;
	private Button btBuscarOnline;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PromoterLog.log(this, this.getClass().getName(), "onCreate iniciado", false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cliente_ui);
		if (getSupportActionBar() != null) {
			// Quantity 1 picks the singular wording when Utils.isAgencia() is true; otherwise 2
			// picks the plural.
			getSupportActionBar().setTitle(getResources().getQuantityString(R.plurals.descricao_cliente, Utils.isAgencia() ? 1 : 2));
		}

		clienteUIHelper = new ClienteUIHelper(this);

		lvCliente = (ListView) findViewById(R.id.cliente_ui_lv_cliente);

		btBuscarOnline = (Button) findViewById(R.id.cliente_ui_bt_buscar_online);
		btBuscarOnline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ClienteUI.this, ProcuraUI.class);
				// These extras tell ProcuraUI to search clients and that it was opened from this
				// screen.
				intent.putExtra("PROCURA", "CLIENTE");
				intent.putExtra("TELA_CLIENTE", true);
				startActivity(intent);
			}
		});

		PromoterLog.log(this, this.getClass().getName(), "onCreate finalizado", false);
	}

	@Override
	protected void onResume() {
		PromoterLog.log(this, this.getClass().getName(), "onResume iniciado", false);
		super.onResume();
		Utils.validarDataHoraAutomatica(this);
		// Runs on every resume, not only the first, so the list is rebuilt after the search screen
		// closes.
		carregaClientes();
		PromoterLog.log(this, this.getClass().getName(), "onResume finalizado", false);
	}

	@Override
	protected void onRestart() {
		PromoterLog.log(this, this.getClass().getName(), "onRestart iniciado", false);
		super.onRestart();
		// onStop closed the helper, and onRestart runs before onResume, so reopening here lets
		// carregaClientes query an open database.
		clienteUIHelper.openDB(this);
		PromoterLog.log(this, this.getClass().getName(), "onRestart finalizado", false);
	}

	@Override
	protected void onStop() {
		PromoterLog.log(this, this.getClass().getName(), "onStop iniciado", false);
		super.onStop();
		clienteUIHelper.close();
		PromoterLog.log(this, this.getClass().getName(), "onStop finalizado", false);
	}

	public void carregaClientes() {
		// Clearing first means a failed load leaves an empty list rather than stale rows.
		lvCliente.setAdapter(null);
		try {
			List<Cliente> clientes = clienteUIHelper.getListaCliente();
			lvCliente.setAdapter(new ListaClienteAdapter(clientes, this));
		} catch (DAOException e) {
			Main.handleException(e);
			// The exception message is formatted into the plural error text.
			UIUtils.createAlertDialog(this, TipoAlerta.ERRO,
					getResources().getQuantityString(R.plurals.descricao_erro_listar_clientes, Utils.isAgencia() ? 1 : 2, e.getMessage()),
					null, null, null).show();
		}
	}
}
