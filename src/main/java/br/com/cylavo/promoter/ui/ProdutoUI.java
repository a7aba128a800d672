package br.com.cylavo.promoter.ui;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoterandroid.R;

/**
 * Shows the produto_ui layout. The product ListView is looked up, but no adapter or listener is
 * attached here.
 */
public class ProdutoUI extends AppCompatActivity {

	ListView lvProduto;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PromoterLog.log(this, getClass().getName(), "onCreate iniciado", false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.produto_ui);

		lvProduto = (ListView) findViewById(R.id.produto_ui_lv_produtos);
		
		PromoterLog.log(this, getClass().getName(), "onCreate finalizado", false);
	}



}
