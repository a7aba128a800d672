/*
 * The single method carregaPasta changes the current folder, and each call updates the title, the
 * sorted file list and the list adapter. arquivos and the adapter's rows are kept in the same
 * order, so a tapped position maps straight to its File. The current folder survives recreation
 * through the "PASTA" key, written in onSaveInstanceState and read back in onCreate.
 */
package br.com.cylavo.promoterandroid;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Browses external storage from its root: a folder is entered on tap and Back goes up one level.
 * A tapped file ends the screen with RESULT_OK and its absolute path in the "ARQUIVO" extra.
 */
public class FileChooserUI extends AppCompatActivity {

	/**
	 * Serves both as the starting folder and as the point where Back stops climbing.
	 */
	private final File raiz = Environment.getExternalStorageDirectory();
	private File pasta;
	/**
	 * Kept in the same order as the adapter's rows, so a row position indexes it directly.
	 */
	private final List<File> arquivos = new ArrayList<>();

	private ListView lvArquivos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PromoterLog.log(this, this.getClass().getName(), "onCreate iniciado", false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_chooser_ui);

		lvArquivos = (ListView) findViewById(R.id.file_chooser_ui_lv_arquivos);
		lvArquivos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File arquivo = arquivos.get(position);
				if (arquivo.isDirectory()) {
					carregaPasta(arquivo);
				} else {
					Intent intent = new Intent();
					intent.putExtra("ARQUIVO", arquivo.getAbsolutePath());
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});

		// Restores the folder saved before recreation; a fresh start opens the root.
		if (savedInstanceState != null && savedInstanceState.containsKey("PASTA")) {
			carregaPasta((File) savedInstanceState.getSerializable("PASTA"));
		} else {
			carregaPasta(raiz);
		}

		PromoterLog.log(this, this.getClass().getName(), "onCreate finalizado", false);
	}

	@Override
	protected void onResume() {
		PromoterLog.log(this, this.getClass().getName(), "onResume iniciado", false);
		super.onResume();
		Utils.validarDataHoraAutomatica(this);
		PromoterLog.log(this, this.getClass().getName(), "onResume finalizado", false);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("PASTA", pasta);
	}

	@Override
	public void onBackPressed() {
		// Climbing also stops when there is no parent, such as a restored folder at the top of the
		// filesystem.
		if (!pasta.equals(raiz) && pasta.getParentFile() != null) {
			carregaPasta(pasta.getParentFile());
		} else {
			super.onBackPressed();
		}
	}

	private void carregaPasta(File novaPasta) {
		pasta = novaPasta;
		setTitle(pasta.getAbsolutePath());

		arquivos.clear();
		// listFiles returns null for a folder that cannot be read, so that folder shows as empty
		// instead of failing.
		File[] conteudo = pasta.listFiles();
		if (conteudo != null) {
			arquivos.addAll(Arrays.asList(conteudo));
		}
		// Folders first, each group by name.
		Collections.sort(arquivos, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				if (a.isDirectory() != b.isDirectory()) {
					// Folders come before files whatever their names; within a group, "a.txt" and
					// "B.txt" compare without regard to case.
					return a.isDirectory() ? -1 : 1;
				}
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});

		List<String> nomes = new ArrayList<>();
		for (File arquivo : arquivos) {
			// The separator marks folders, for example "DCIM/".
			nomes.add(arquivo.isDirectory() ? arquivo.getName() + File.separator : arquivo.getName());
		}
		// A new adapter is set on each load, so the rows always match the freshly sorted arquivos.
		lvArquivos.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, nomes));
	}
}
