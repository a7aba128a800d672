/*
 * Shows the products stored in the local database. The list is loaded anew on each onResume
 * through a ProdutoDAO built on the helper's database. onStop closes that database and onRestart
 * reopens it before onResume queries again. A DAOException while listing is passed to the central
 * handler and shown in an error alert, and the list keeps whatever adapter it had.
 */
package br.com.cylavo.promoter.ui;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.adapter.ListaProdutoAdapter;
import br.com.cylavo.promoter.dao.ProdutoDAO;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.helper.BaseUIHelper;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

/**
 * Lists the products of the carga by description.
 */
public class ProdutoUI extends AppCompatActivity {

	ListView lvProduto;
	private BaseUIHelper baseUIHelper;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PromoterLog.log(this, getClass().getName(), "onCreate iniciado", false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.produto_ui);

		lvProduto = (ListView) findViewById(R.id.produto_ui_lv_produtos);
		baseUIHelper = new BaseUIHelper(this);
		
		PromoterLog.log(this, getClass().getName(), "onCreate finalizado", false);
	}

	@Override
	protected void onResume() {
		PromoterLog.log(this, getClass().getName(), "onResume iniciado", false);
		super.onResume();
		Utils.validarDataHoraAutomatica(this);
		try {
			// Every resume builds a new DAO and adapter, replacing the previous adapter, so
			// changes made while the screen was hidden show up.
			lvProduto.setAdapter(new ListaProdutoAdapter(new ProdutoDAO(baseUIHelper.getDb()).listar(false, "descricao"), this));
		} catch (DAOException e) {
			Main.handleException(e);
			// The alert text is the localized "error listing" message with the product name filled
			// in, followed by the exception's own message.
			UIUtils.createAlertDialog(this, TipoAlerta.ERRO, getString(R.string.erro_listar, getString(R.string.produto)) + ": " + e.getMessage(), null, null, null).show();
		}
		PromoterLog.log(this, getClass().getName(), "onResume finalizado", false);
	}

	@Override
	protected void onRestart() {
		PromoterLog.log(this, getClass().getName(), "onRestart iniciado", false);
		super.onRestart();
		// Reopens the connection closed in onStop, so the DAO created in the following onResume
		// works on a reopened database.
		baseUIHelper.openDB(this);
		PromoterLog.log(this, getClass().getName(), "onRestart finalizado", false);
	}

	@Override
	protected void onStop() {
		PromoterLog.log(this, getClass().getName(), "onStop iniciado", false);
		super.onStop();
		baseUIHelper.close();
		PromoterLog.log(this, getClass().getName(), "onStop finalizado", false);
	}



}
