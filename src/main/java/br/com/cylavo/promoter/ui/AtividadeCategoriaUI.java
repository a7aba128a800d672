/*
 * Activity form of the category picker: it reads an activity id from the launching intent, loads
 * that activity's categories into a list filtered as the user types, and returns the tapped
 * category's id to the caller with RESULT_OK under "CATEGORIA". The list is rebuilt on every
 * onResume, so coming back from a rupture screen refreshes it. A long press stores the pressed
 * category for the context menu, which offers rupture actions. onSaveInstanceState stores only the
 * activity id.
 */
package br.com.cylavo.promoter.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.adapter.ListaCategoriaAdapter;
import br.com.cylavo.promoter.enuns.TipoRuptura;
import br.com.cylavo.promoter.helper.AtividadeCategoriaUIHelper;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Categoria;
import br.com.cylavo.promoterandroid.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AtividadeCategoriaUI extends AppCompatActivity {

    private AtividadeCategoriaUIHelper atividadeCategoriaUIHelper;
    private Atividade atividade;
    private TextView tvAtividade;
    private ListView lvCategoria;
    private EditText etListCategoria;
    private List<Categoria> categorias;
    private ListaCategoriaAdapter adapter;
    private Categoria categoria;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        PromoterLog.log(this, getClass().getName(), "onCreate iniciado", false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atividade_categoria_ui);

        // Assumes the theme provides an action bar; the up arrow enabled here is handled by
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        atividadeCategoriaUIHelper = new AtividadeCategoriaUIHelper(this);

        // When state is restored, the activity is rebuilt from the Long id stored by
        // onSaveInstanceState.
        if (savedInstanceState != null) {

            if (savedInstanceState.containsKey("ATIVIDADE")) {
                Long idAtividade = (Long) savedInstanceState.getSerializable("ATIVIDADE");
                atividade = atividadeCategoriaUIHelper.restaurarAtividadePorId(idAtividade);
            }
        }

        // The intent extra is read and assigned after the saved-state branch, so the activity
        // built from the intent is the one kept from here on.
        Long idAtividade = (Long) getIntent().getSerializableExtra("ATIVIDADE");
        atividade = atividadeCategoriaUIHelper.restaurarAtividadePorId(idAtividade);

        if (atividade != null) {
            tvAtividade = findViewById(R.id.atividade_categoria_ui_tv_atividade);
            tvAtividade.setText(atividade.getDescricao());
        }

        lvCategoria = findViewById(R.id.atividade_categoria_ui_lv_categoria);

        etListCategoria = findViewById(R.id.atividade_categoria_ui_et_list_categoria);
        etListCategoria.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The adapter is created in onResume, so changes to the text before the first load
                // are ignored.
                if (adapter != null) {
                    adapter.getFilter().filter(s);
                }
            }
        });

        lvCategoria.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read from the adapter for this position rather than from the
                // categorias field.
                Categoria categoriaSelecionada = (Categoria) adapter.getItem(position);

                Intent data = new Intent();
                data.putExtra("CATEGORIA", categoriaSelecionada.getId());

                // Enviando a resposta OK para a tela que chamou essa UI
                setResult(RESULT_OK, data);

                // Finalizando a UI de Categoria
                finish();

                // finish only schedules the close, so this log still runs after it.
                PromoterLog.log(AtividadeCategoriaUI.this, getClass().getName(), "Selecionou a categoria " + categoriaSelecionada.getDescricao(), false);
            }
        });

        lvCategoria.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Returning false leaves the long press unconsumed so the registered context menu
                // opens; the category stored here is the one the menu acts on.
                categoria = (Categoria) adapter.getItem(i);
                PromoterLog.log(AtividadeCategoriaUI.this, getClass().getName(), "Selecionou a categoria " + categoria.getDescricao(), false);
                return false;
            }
        });

        registerForContextMenu(lvCategoria);
        PromoterLog.log(this, getClass().getName(), "onCreate finalizado", false);
    }

    /**
     * Needs the activity's route, its routine and its client to be present; a new adapter replaces
     * the old one on each call.
     */
    private void carregarCategorias() {
        categorias = atividadeCategoriaUIHelper.listAllCategoriasPorFamilia(atividade.getFamilia(),
                atividade.getRoteiroRotina().getRoteiro().getCliente());
        adapter = new ListaCategoriaAdapter(categorias, this, atividadeCategoriaUIHelper, atividade);
        lvCategoria.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        PromoterLog.log(this, getClass().getName(), "onResume iniciado", false);
        super.onResume();

        // Running on every resume rebuilds the list after returning from RupturaUI or
        // RupturaAtividadeUI, so rupture changes made there show up.
        carregarCategorias();

        PromoterLog.log(this, getClass().getName(), "onResume finalizado", false);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        PromoterLog.log(this, getClass().getName(), "onCreateContextMenu iniciado", false);
        // The category rupture is offered only when the activity has not been run for this
        // category and has no rupture; this screen offers no option to delete one.
        if (!atividadeCategoriaUIHelper.jaFoiExecutada(atividade, categoria)
                && !atividadeCategoriaUIHelper.temRuptura(atividade, categoria)) {

            MenuItem menuItem = menu.add(R.string.ruptura_para_esta_categoria);

            menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Intent intent = new Intent(AtividadeCategoriaUI.this, RupturaUI.class);
                    intent.putExtra("ATIVIDADE", atividade);
                    intent.putExtra("CATEGORIA", categoria);

                    startActivity(intent);
                    return false;
                }
            });

        }

        // The product-level rupture is offered whenever the family and category have any product,
        // independent of the check above.
        if (!atividadeCategoriaUIHelper.getListaProdutos(atividade.getFamilia(), categoria).isEmpty()) {
            MenuItem menuItem = menu.add(R.string.ruptura_para_um_produto);

            menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    Map<String, Object> entrada = new HashMap<>();

                    Map<String, Object> saida = new HashMap<>();
                    saida.put("ATIVIDADE", atividade);
                    saida.put("CATEGORIA", categoria);
                    saida.put("tipo_ruptura", TipoRuptura.CATEGORIA);

                    Intent intent = new Intent(AtividadeCategoriaUI.this, RupturaAtividadeUI.class);
                    // Each value is cast to Serializable, so the activity, the category and the
                    // enum must all be Serializable or the cast throws.
                    for (Map.Entry<String, Object> entry : saida.entrySet()) {
                        intent.putExtra(entry.getKey(), (Serializable) entry.getValue());
                    }

                    startActivity(intent);

                    return false;
                }
            });
        }
        PromoterLog.log(this, getClass().getName(), "onCreateContextMenu iniciado", false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        PromoterLog.log(this, getClass().getName(), "onOptionsItemSelected iniciado", false);
        // Botão voltar da barra de título finaliza a UI de categoria
        if (item.getItemId() == android.R.id.home) {
            // Finishing here does not call setResult, so the caller receives the default canceled
            // result and no category.
            finish();
        }
        PromoterLog.log(this, getClass().getName(), "onOptionsItemSelected finalizado", false);
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        PromoterLog.log(this, getClass().getName(), "onSaveInstanceState iniciado", false);
        super.onSaveInstanceState(outState);

        // Only the id is saved, matching the Long read back under "ATIVIDADE" in onCreate; nothing
        // is saved when no activity was loaded.
        if (atividade != null) {
            outState.putSerializable("ATIVIDADE", atividade.getId());
        }
        PromoterLog.log(this, getClass().getName(), "onSaveInstanceState iniciado", false);
    }
}
