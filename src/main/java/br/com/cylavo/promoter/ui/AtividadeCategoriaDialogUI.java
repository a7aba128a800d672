/*
 * Shows a dialog listing the categories of the activity's family for the client of its route,
 * filtered as the user types, and on a tap hands the chosen category to the host screen and runs
 * the activity there before closing. The host, a helper and the activity come only through the
 * argument constructor; when the fragment is rebuilt through the no-argument one the host is null
 * and onViewCreated dismisses at once. onViewCreated creates the category helper and finds the
 * list, which onResume then fills. A long press stores the pressed category, which the context
 * menu reads to offer rupture actions, and closing the dialog makes the host reload its
 * activities.
 */
package br.com.cylavo.promoter.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.adapter.ListaCategoriaAdapter;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.enuns.TipoRuptura;
import br.com.cylavo.promoter.helper.AtividadeCategoriaUIHelper;
import br.com.cylavo.promoter.helper.AtividadeUIHelper;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Categoria;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoterandroid.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AtividadeCategoriaDialogUI extends DialogFragment {

    /**
     * Created in onViewCreated from the host, so it is null until then and onResume relies on that
     * method having run first.
     */
    private AtividadeCategoriaUIHelper atividadeCategoriaUIHelper;
    /**
     * Set only by the argument constructor; used to look up the tapped category and to delete a
     * category rupture.
     */
    private AtividadeUIHelper atividadeUIHelper;
    private Atividade atividade;
    private TextView tvAtividade;
    private ListView lvCategoria;
    private EditText etListCategoria;
    private List<Categoria> categorias;
    private ListaCategoriaAdapter adapter;
    /**
     * Category from the last long press; the long-click listener sets it just before the context
     * menu opens, and every menu item built there reads it.
     */
    private Categoria categoria;
    private AtividadeVersao2UI atividadeVersao2UI;
    /**
     * True from onResume until onDismiss, and read through isVisivel.
     */
    private boolean visivel = false;

    /**
     * Leaves the host, both helpers and the activity null, so onViewCreated dismisses the dialog
     * without building the list.
     */
    public AtividadeCategoriaDialogUI() {
        PromoterLog.log(Main.getAppContext(), getClass().getName(), "Construtor padrão", false);
    }

    public AtividadeCategoriaDialogUI(AtividadeVersao2UI atividadeVersao2UI, AtividadeUIHelper atividadeUIHelper, Atividade atividade) {
        PromoterLog.log(atividadeVersao2UI, getClass().getName(), "Construtor com argumentos", false);
        this.atividadeVersao2UI = atividadeVersao2UI;
        this.atividadeUIHelper = atividadeUIHelper;
        this.atividade = atividade;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        PromoterLog.log(atividadeVersao2UI, getClass().getName(), "onCreate iniciado", false);
        super.onCreate(savedInstanceState);
        // Tema não exibe os controles de janela
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_App_Base);
        PromoterLog.log(atividadeVersao2UI, getClass().getName(), "onCreate finalizado", false);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.atividade_categoria_ui, container);
    }

    @Override
    public void onStart() {
        PromoterLog.log(atividadeVersao2UI, getClass().getName(), "onStart iniciado", false);
        super.onStart();
        PromoterLog.log(atividadeVersao2UI, getClass().getName(), "onStart finalizado", false);
    }

    @Override
    public void onResume() {
        PromoterLog.log(atividadeVersao2UI, getClass().getName(), "onResume iniciado", false);

        super.onResume();

        // lvCategoria stays null when onViewCreated dismissed early, so nothing is loaded then; a
        // null activity also skips loading, since carregarCategorias reads its family and route.
        if (atividade != null && lvCategoria != null) {
            carregarCategorias();
        }

        visivel = true;

        PromoterLog.log(atividadeVersao2UI, getClass().getName(), "onResume finalizado", false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        PromoterLog.log(atividadeVersao2UI, getClass().getName(), "onViewCreated iniciado", false);

        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.atividade_categoria_ui_toolbar);
        // The title string and the helper both need the host, so with no host the dialog closes
        // here before anything uses it.
        if (atividadeVersao2UI == null) {
            dismiss();
            return;
        }
        toolbar.setTitle(atividadeVersao2UI.getString(R.string.categoria));

        atividadeCategoriaUIHelper = new AtividadeCategoriaUIHelper(atividadeVersao2UI);

        // When state is restored, the activity is rebuilt from the Long id stored under
        // "ATIVIDADE", replacing any activity already held.
        if (savedInstanceState != null) {

            if (savedInstanceState.containsKey("ATIVIDADE")) {
                Long idAtividade = (Long) savedInstanceState.getSerializable("ATIVIDADE");
                atividade = atividadeCategoriaUIHelper.restaurarAtividadePorId(idAtividade);
            }
        }

        if (atividade != null) {
            tvAtividade = view.findViewById(R.id.atividade_categoria_ui_tv_atividade);
            tvAtividade.setText(atividade.getDescricao());
        }

        lvCategoria = view.findViewById(R.id.atividade_categoria_ui_lv_categoria);

        etListCategoria = view.findViewById(R.id.atividade_categoria_ui_et_list_categoria);
        etListCategoria.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The adapter does not exist until onResume loads the list, so text typed earlier
                // is ignored here; carregarCategorias applies the box's current text when it
                // builds the adapter.
                if(adapter != null) {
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

                // The category is fetched again by id through the activity helper, and that
                // object, not the list item, is what the host receives.
                Categoria categoria = atividadeUIHelper.pesquisarCategoria(categoriaSelecionada.getId());
                PromoterLog.log(atividadeVersao2UI, getClass().getName(), "Selecionou a categoria " + categoria.getDescricao(), false);

                // The category must be set on the host before executarAtividade runs; dismissing
                // afterwards triggers onDismiss, which reloads the host's activities.
                atividadeVersao2UI.setCategoria(categoria);
                atividadeVersao2UI.executarAtividade(atividade);

                dismiss();
            }

        });

        lvCategoria.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Returning false leaves the long press unconsumed, so the list shows the context
                // menu registered below, which then works on this category.
                categoria = (Categoria) adapter.getItem(i);
                PromoterLog.log(atividadeVersao2UI, getClass().getName(), "Selecionou a categoria " + categoria.getDescricao(), false);
                return false;
            }
        });

        registerForContextMenu(lvCategoria);

        PromoterLog.log(atividadeVersao2UI, getClass().getName(), "onViewCreated finalizado", false);
    }

    /**
     * Needs the activity's route, its routine and its client to be present. A new adapter is built
     * on every call and the search box's current text is applied to it, so a reload after resuming
     * or after deleting a rupture keeps the user's filter.
     */
    private void carregarCategorias() {
        categorias = atividadeCategoriaUIHelper.listAllCategoriasPorFamilia(atividade.getFamilia(),
                atividade.getRoteiroRotina().getRoteiro().getCliente());
        adapter = new ListaCategoriaAdapter(categorias, atividadeVersao2UI, atividadeCategoriaUIHelper, atividade);
        lvCategoria.setAdapter(adapter);
        adapter.getFilter().filter(etListCategoria.getText());
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        PromoterLog.log(atividadeVersao2UI, getClass().getName(), "onCreateContextMenu iniciado", false);

        // Computed once and used by two menu items that exclude each other: "rupture for this
        // category" needs no rupture, and "delete rupture" needs one.
        boolean temRuptura = atividadeCategoriaUIHelper.temRuptura(atividade, categoria);

        if (!atividadeCategoriaUIHelper.jaFoiExecutada(atividade, categoria)
                && !temRuptura) {

            // Offered only when the activity has not yet been run for this category and the
            // category has no rupture yet.
            MenuItem menuItem = menu.add(R.string.ruptura_para_esta_categoria);

            menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Intent intent = new Intent(atividadeVersao2UI, RupturaUI.class);
                    intent.putExtra("ATIVIDADE", atividade);
                    intent.putExtra("CATEGORIA", categoria);

                    startActivity(intent);
                    return false;
                }
            });

        }

        // Deleting is offered only when the category already has a rupture.
        if (temRuptura) {
            MenuItem menuItem1 = menu.add(R.string.excluir_ruptura);

            menuItem1.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {

                    DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // After the rupture is deleted the list is rebuilt so the adapter
                            // shows the new state.
                            atividadeUIHelper.apagarAtividadeRuptura(atividade, categoria);
                            carregarCategorias();
                        }
                    };

                    // Yes/no confirmation; only the yes listener deletes, and no listener is set
                    // for the other answer.
                    UIUtils.createAlertDialog(atividadeVersao2UI, TipoAlerta.SIM_NAO,
                            getString(R.string.pergunta_excluir_ruptura_categoria), null, okListener, null).show();
                    return false;
                }
            });
        }

        // The product-level rupture is offered whenever the family and category have any product,
        // whatever the category's execution or rupture state.
        if (!atividadeCategoriaUIHelper.getListaProdutos(atividade.getFamilia(), categoria).isEmpty()) {
            MenuItem menuItem = menu.add(R.string.ruptura_para_um_produto);

            menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    Map<String, Object> entrada = new HashMap<>();

                    Map<String, Object> saida = new HashMap<>();
                    saida.put("ATIVIDADE", atividade);
                    saida.put("CATEGORIA", categoria);
                    // Marks the rupture type as CATEGORIA for the product rupture screen.
                    saida.put("tipo_ruptura", TipoRuptura.CATEGORIA);

                    Intent intent = new Intent(atividadeVersao2UI, RupturaAtividadeUI.class);
                    // Each value is cast to Serializable before it is put on the intent, so the
                    // activity, the category and the enum must all be Serializable or the cast
                    // throws.
                    for (Map.Entry<String, Object> entry : saida.entrySet()) {
                        intent.putExtra(entry.getKey(), (Serializable) entry.getValue());
                    }

                    startActivity(intent);

                    return false;
                }
            });
        }
        PromoterLog.log(atividadeVersao2UI, getClass().getName(), "onCreateContextMenu finalizado", false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        PromoterLog.log(atividadeVersao2UI, getClass().getName(), "onOptionsItemSelected iniciado", false);

        // Botão voltar da barra de título fecha o diálogo
        if (item.getItemId() == android.R.id.home) {
            dismiss();
        }
        PromoterLog.log(atividadeVersao2UI, getClass().getName(), "onOptionsItemSelected finalizado", false);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        PromoterLog.log(atividadeVersao2UI, getClass().getName(), "onDismiss iniciado", false);
        super.onDismiss(dialog);
        visivel = false;
        // Reloads the host's activities for the same route routine, passing null as the second
        // argument; skipped when the host or the activity is missing.
        if (atividadeVersao2UI != null && atividade != null) {
            atividadeVersao2UI.carregaAtividades(atividade.getRoteiroRotina(), null);
        }
        PromoterLog.log(atividadeVersao2UI, getClass().getName(), "onDismiss finalizado", false);
    }

    public boolean isVisivel() {
        return visivel;
    }
}
