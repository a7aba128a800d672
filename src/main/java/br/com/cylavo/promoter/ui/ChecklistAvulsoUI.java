/*
 * Lists the standalone checklist executions recorded for one chosen day, starting with the current
 * date. The date field opens a date picker whose choice comes back through onDatePicked, which
 * stores the date, rewrites the field and reloads the list. onResume reloads the list as well, so
 * returning from the screen that starts a new checklist shows fresh data. The helper's database is
 * closed in onStop and reopened in onRestart, which runs before onResume, so each reload after a
 * return reads through a reopened helper.
 */
package br.com.cylavo.promoter.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.Promoter;
import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.adapter.ListaExecucaoChecklistAvulsoAdapter;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.fragment.DatePickerFragment;
import br.com.cylavo.promoter.helper.ChecklistAvulsoUIHelper;
import br.com.cylavo.promoter.model.ExecucaoModeloChecklistAvulso;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ChecklistAvulsoUI extends AppCompatActivity implements OnDatePicked{

    private EditText edData;
    private Button btNovo;
    private ChecklistAvulsoUIHelper checklistAvulsoUIHelper;
    private Date data = new Date();
    private ListView lvExecucoes;
    /**
     * These are the rows for the selected date; they are replaced on each reload and kept as they
     * are when the helper returns null.
     */
    private List<ExecucaoModeloChecklistAvulso> execucoes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PromoterLog.log(this, this.getClass().getName(), "onCreate iniciado", false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checklist_avulso_ui);
        checklistAvulsoUIHelper = new ChecklistAvulsoUIHelper(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only the units malwee and mallory get a custom title; any other unit keeps the title the
        // activity already has.
        if(Promoter.UND.equals("malwee")) {
            setTitle(getString(R.string.str_cadastros));
        } else if(Promoter.UND.equals("mallory")) {
            setTitle(getString(R.string.str_formularios));
        }

        edData = (EditText)findViewById(R.id.checklist_avulso_ui_ed_data);
        // The pattern gives the full weekday name followed by day/month/year, formatted in the app
        // locale.
        edData.setText(new SimpleDateFormat("EEEE dd/MM/yyyy", Utils.getLocale()).format(data));
        edData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePickerDialog(view);
            }
        });

        btNovo = (Button)findViewById(R.id.checklist_avulso_ui_bt_novo);
        // A new checklist is started from the model list screen; this list is refreshed in
        // onResume when the user comes back.
        btNovo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChecklistAvulsoUI.this, ModeloChecklistAvulsoUI.class);
                startActivity(intent);
            }
        });

        lvExecucoes = (ListView)findViewById(R.id.checklist_avulso_ui_lv_execucao);

        PromoterLog.log(this, this.getClass().getName(), "onCreate finalizado", false);
    }

    @Override
    protected void onResume() {
        PromoterLog.log(this, this.getClass().getName(), "onResume iniciado", false);
        super.onResume();
        Utils.validarDataHoraAutomatica(this);
        // Rewritten here so a date picked earlier shows when returning. onDatePicked reloads the
        // list and updates this text as well.
        edData.setText(new SimpleDateFormat("EEEE dd/MM/yyyy", Utils.getLocale()).format(data));
        carregaExecucoes(data);
        PromoterLog.log(this, this.getClass().getName(), "onResume finalizado", false);
    }

    @Override
    protected void onRestart() {
        PromoterLog.log(this, this.getClass().getName(), "onRestart iniciado", false);
        super.onRestart();
        // Reopens the connection closed in onStop. onRestart precedes onResume, where
        // carregaExecucoes reads through the helper.
        checklistAvulsoUIHelper.openDB(this);
        PromoterLog.log(this, this.getClass().getName(), "onRestart finalzado", false);
    }

    @Override
    protected void onStop() {
        PromoterLog.log(this, this.getClass().getName(), "onStop iniciado", false);
        super.onStop();
        checklistAvulsoUIHelper.close();
        PromoterLog.log(this, this.getClass().getName(), "onStop finalizado", false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        PromoterLog.log(this, this.getClass().getName(), "onOptionsItemSelected iniciado", false);
        // The up arrow closes this screen, and the event is still passed on to the superclass.
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        PromoterLog.log(this, this.getClass().getName(), "onOptionsItemSelected finalizado", false);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDatePicked(Date data) {
        PromoterLog.log(this, this.getClass().getName(), "onDatePicked iniciado", false);
        this.data = data;
        edData.setText(new SimpleDateFormat("EEEE dd/MM/yyyy", Utils.getLocale()).format(data));
        carregaExecucoes(data);
        PromoterLog.log(this, this.getClass().getName(), "onDatePicked finalizado", false);
    }
    public void showDatePickerDialog(View v) {
        // Passes this activity as the OnDatePicked target, so the chosen date reaches
        // onDatePicked.
        DatePickerFragment newFragment = new DatePickerFragment(this, getString(R.string.str_selecione_data));
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    private void carregaExecucoes(Date data){
        try{
            execucoes = checklistAvulsoUIHelper.getListaExecucaoChecklistAvulso(data);
            // A null result leaves the previous adapter and rows on screen. Any exception is
            // handled by Main and reported in an error dialog, which also keeps the old list.
            if(execucoes != null){
                ListaExecucaoChecklistAvulsoAdapter adapter = new ListaExecucaoChecklistAvulsoAdapter(execucoes, this);
                lvExecucoes.setAdapter(adapter);
            }
        } catch (Exception ex){
            Main.handleException(ex);
            UIUtils.createAlertDialog(this, TipoAlerta.ERRO, getString(R.string.erro_listar_execucoes_checklist), null, null, null).show();
        }
    }
}
