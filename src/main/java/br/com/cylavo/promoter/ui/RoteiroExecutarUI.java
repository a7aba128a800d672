/*
 * Lets the user pick a visit date and a promoter, then fetches that promoter's routes for the
 * date, lists them and saves the route the user picks, handing it back to the calling screen. A
 * manager device first picks a supervisor, which loads that supervisor's promoters; any other
 * device goes straight to the promoters of its own supervisor. Spinner selection and date picking
 * both end in buscarRoteiros, which passes the search to the helper together with the handler. The
 * handler later brings back either a list to display or a single route to save. The chosen date
 * and promoter survive recreation through the saved-instance bundle.
 */
package br.com.cylavo.promoter.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.adapter.ListaRoteiroWSAdapter;
import br.com.cylavo.promoter.adapter.SpinnerPromotorAdapter;
import br.com.cylavo.promoter.adapter.SpinnerSupervisorAdapter;
import br.com.cylavo.promoter.asynctask.RoteiroAsyncTask;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.fragment.DatePickerFragment;
import br.com.cylavo.promoter.helper.RoteiroExecutarUIHelper;
import br.com.cylavo.promoter.model.Promotor;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.model.Supervisor;
import br.com.cylavo.promoter.model.TipoPromotor;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RoteiroExecutarUI extends AppCompatActivity implements OnDatePicked {

    /**
     * Visit date, defaulting to the moment the activity is built and replaced by the "DATA" bundle
     * entry or by the date picker; a search runs only when both this and promotor are set.
     */
    private Date data = new Date();
    /**
     * Promoter whose routes are searched; saved under "PROMOTOR" so carregaPromotores can select
     * it again in the spinner after recreation.
     */
    private Promotor promotor = null;

    private EditText edDataVisita;
    private Spinner spPromotor;
    private Spinner spSupervisor;
    private TextView tvPromotor;
    private TextView tvSupervisor;
    private ListView lvRoteiros;
    private final RoteiroAsyncTask roteiroAsyncTask = null;
    private RoteiroExecutarUIHelper roteiroExecutarUIHelper;
    private RoteiroExecutarUIHandler roteiroExecutarUIHandler;
    private List<Promotor> promotores;
    private Supervisor supervisor;
    /**
     * Promoter registered to this device, looked up by the IMEI preference; its type decides
     * whether the supervisor step is shown.
     */
    Promotor promotorApp = null;
    private List<Supervisor> supervisores;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PromoterLog.log(this, this.getClass().getName(), "onCreate iniciado", false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.roteiro_executar_ui);
        roteiroExecutarUIHelper = new RoteiroExecutarUIHelper(this);
        roteiroExecutarUIHandler = new RoteiroExecutarUIHandler(this);

        // Restored before the views are filled, so the date field shows the saved date and the
        // promoter spinner can reselect the saved promoter.
        if (savedInstanceState != null){
            if (savedInstanceState.containsKey("DATA")){
                data = (Date) savedInstanceState.getSerializable("DATA");
            }
            if (savedInstanceState.containsKey("PROMOTOR")){
                promotor = (Promotor) savedInstanceState.getSerializable("PROMOTOR");
            }
        }

        // A DAO failure is rethrown unchecked and ends creation, because promotorApp is
        // dereferenced unconditionally further down.
        try {
            promotorApp = roteiroExecutarUIHelper.restaurarPromotorAparelho(Utils.getPreferencia(String.class, this, "IMEI"));
        } catch (DAOException e) {
            throw new RuntimeException(e);
        }
        tvPromotor = findViewById(R.id.tv_promotor);
        tvSupervisor = findViewById(R.id.tv_supervisor);

        edDataVisita = findViewById(R.id.roteiro_executar_ui_ed_data_visita);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE dd/MM/yyyy", Utils.getLocale());
        edDataVisita.setText(simpleDateFormat.format(data));
        edDataVisita.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDatePickerDialog(v);
            }
        });
        spPromotor = findViewById(R.id.roteiro_executar_ui_sp_promotor);
        spPromotor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is skipped because spinner entries are offset by one from the
                // promoter list, as the indexOf + 1 in carregaPromotores shows.
                if (position > 0) {
                    promotor = (Promotor) parent.getItemAtPosition(position);
                    buscarRoteiros();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spSupervisor = findViewById(R.id.roteiro_executar_ui_sp_supervisor);
        spSupervisor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a supervisor loads that supervisor's promoters and reveals the promoter
                // spinner and label that are hidden for managers.
                if (position > 0) {
                    supervisor = (Supervisor) parent.getItemAtPosition(position);
                    if(supervisor != null){
                        carregaPromotores();
                        spPromotor.setVisibility(View.VISIBLE);
                        tvPromotor.setVisibility(View.VISIBLE);
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Manager detection compares the trimmed type description text with the GERENTE
        // description, not the enum itself; managers start with only the supervisor spinner
        // visible.
        if(promotorApp.getTipoPromotor().getDescricao().trim().equals(TipoPromotor.GERENTE.getDescricao())){
            spPromotor.setVisibility(View.GONE);
            tvPromotor.setVisibility(View.GONE);
            spSupervisor.setVisibility(View.VISIBLE);
            carregaSupervisores();
        } else {
            spPromotor.setVisibility(View.VISIBLE);
            spSupervisor.setVisibility(View.GONE);
            tvSupervisor.setVisibility(View.GONE);
        }

        lvRoteiros = findViewById(R.id.roteiro_executar_ui_lv_roteiros);


        PromoterLog.log(this, this.getClass().getName(), "onCreate finaliado", false);
    }

    @Override
    protected void onResume() {
        PromoterLog.log(this, this.getClass().getName(), "onResume iniciado", false);
        super.onResume();
        Utils.validarDataHoraAutomatica(this);
        // Rebuilds the promoter spinner on every resume; for a manager with no supervisor chosen
        // yet it returns without touching the spinner.
        carregaPromotores();
        PromoterLog.log(this, this.getClass().getName(), "onResume finalizado", false);
    }

    @Override
    protected void onRestart() {
        PromoterLog.log(this, this.getClass().getName(), "onRestart iniciado", false);
        super.onRestart();
        // Reopens the helper's database, which onStop closes.
        roteiroExecutarUIHelper.openDB(this);
        PromoterLog.log(this, this.getClass().getName(), "onRestart finalizado", false);
    }

    @Override
    protected void onStop() {
        PromoterLog.log(this, this.getClass().getName(), "onStop iniciado", false);
        super.onStop();
        // Closing the database and cancelling any running search on stop keeps results from
        // arriving for a screen that is no longer visible.
        roteiroExecutarUIHelper.close();
        roteiroExecutarUIHelper.cancelarBuscaRoteiros();
        PromoterLog.log(this, this.getClass().getName(), "onStop finalizado", false);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        PromoterLog.log(this, this.getClass().getName(), "onSaveInstanceState iniciado", false);
        super.onSaveInstanceState(savedInstanceState);
        // Only non-null values are stored, which is why onCreate checks containsKey before reading
        // each one.
        if (data != null){
            savedInstanceState.putSerializable("DATA", data);
        }
        if (promotor != null){
            savedInstanceState.putSerializable("PROMOTOR", promotor);
        }
        PromoterLog.log(this, this.getClass().getName(), "onSaveInstanceState finalizado", false);
    }

    /**
     * Called by DatePickerFragment; shows the new date and searches again straight away if a
     * promoter is already chosen.
     */
    public void onDatePicked(Date date) {
        PromoterLog.log(this, this.getClass().getName(), "onDatePicked iniciado", false);
        data = date;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE dd/MM/yyyy", Utils.getLocale());
        edDataVisita.setText(simpleDateFormat.format(data));
        buscarRoteiros();
        PromoterLog.log(this, this.getClass().getName(), "onDatePicked finalizado", false);
    }

    public void showDatePickerDialog(View v) {
        DatePickerFragment datePickerFragment = new DatePickerFragment(this,
                getString(R.string.str_selecione_data));

        datePickerFragment.show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * Fills the supervisor spinner from the helper; on a DAO error it shows an error dialog with
     * the exception message, and the spinner keeps whatever adapter it had.
     */
    public void carregaSupervisores() {
        try {
            supervisores = roteiroExecutarUIHelper.getListaSupervisores();
            SpinnerSupervisorAdapter spinnerSupervisorAdapter = new SpinnerSupervisorAdapter(supervisores,
                    this);
            spSupervisor.setAdapter(spinnerSupervisorAdapter);
            spSupervisor.setPrompt(getString(R.string.selecione_o_supervisor));

        } catch (DAOException e) {
            Dialog dialog = UIUtils.createAlertDialog(this,
                    TipoAlerta.ERRO, getString(R.string.erro_listar_supervisores) + ": " + e.getMessage(), null,
                    null, null);

            dialog.show();
        }
    }

    /**
     * Managers use the selected supervisor and others use their own supervisor. A saved promoter
     * found at list index 2 selects spinner position 3. One not found gives indexOf -1 and so
     * position 0, which the listener ignores.
     */
    public void carregaPromotores() {
        try {
            if(promotorApp.getTipoPromotor().getDescricao().trim().equals(TipoPromotor.GERENTE.getDescricao())){
                if(supervisor == null){
                    return;
                } else {
                    promotores = roteiroExecutarUIHelper.getListaPromotor(supervisor);
                }
            } else {
                promotores = roteiroExecutarUIHelper.getListaPromotor(promotorApp.getSupervisor());
            }
            SpinnerPromotorAdapter spinnerPromotorAdapter = new SpinnerPromotorAdapter(promotores,
                    this);
            spPromotor.setAdapter(spinnerPromotorAdapter);
            spPromotor.setPrompt(getString(R.string.selecione_o_promotor));
            if (promotor != null) {
                spPromotor.setSelection(promotores.indexOf(promotor) + 1);
            }
        } catch (DAOException e) {
            Dialog dialog = UIUtils.createAlertDialog(this,
                    TipoAlerta.ERRO, getString(R.string.erro_listar_promotores) + ": " + e.getMessage(), null,
                    null, null);

            dialog.show();
        }
    }

    /**
     * Runs the search only when both date and promoter are known; results come back asynchronously
     * through roteiroExecutarUIHandler.
     */
    public void buscarRoteiros() {
        if (data != null && promotor != null) {
            roteiroExecutarUIHelper.buscarRoteiros(roteiroExecutarUIHandler, promotor, data);
        }
    }

    /**
     * A null result is shown as an empty list, so the previous routes are cleared either way.
     */
    public void exibirRoteiros(List<Roteiro> roteiros) {
        if (roteiros == null) {
            roteiros = new ArrayList<>();
        }
        ListaRoteiroWSAdapter listaRoteiroWSAdapter = new ListaRoteiroWSAdapter(roteiros,
                this);
        lvRoteiros.setAdapter(listaRoteiroWSAdapter);
    }

    /**
     * The helper receives the handler as well, and the handler routes any Roteiro message to
     * executarRoteiro.
     */
    public void baixarRoteiro(Roteiro roteiro) {
        roteiroExecutarUIHelper.baixarRoteiro(roteiroExecutarUIHandler, roteiro);
    }

    /**
     * Saves the route through the helper and, only when salvar returns true, returns it under
     * "ROTEIRO" with RESULT_OK and closes; false keeps the screen open without a message.
     */
    public void executarRoteiro(Roteiro roteiro) {
        try {
            if (roteiroExecutarUIHelper.salvar(roteiro, null)) {
                Intent intent = new Intent();
                intent.putExtra("ROTEIRO", roteiro);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        } catch (DAOException e) {
            Dialog dialog = UIUtils.createAlertDialog(this,
                    TipoAlerta.ERRO, getString(R.string.erro_salvar_roteiro) + ": " + e.getMessage(), null,
                    null, null);

            dialog.show();
        }
    }

    /**
     * Static handler that holds the activity only weakly, so queued messages do not keep a
     * destroyed activity alive; messages arriving after it is collected are dropped.
     */
    public static class RoteiroExecutarUIHandler extends Handler {
        WeakReference<RoteiroExecutarUI> weakRoteiroExecutarUI;

        public RoteiroExecutarUIHandler(RoteiroExecutarUI roteiroExecutarUI) {
            weakRoteiroExecutarUI = new WeakReference<>(roteiroExecutarUI);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
           RoteiroExecutarUI roteiroExecutarUI = weakRoteiroExecutarUI.get();
           if (roteiroExecutarUI == null) {
               return;
           }
           // Dispatches on the message payload type: a List is displayed as routes, a Roteiro is
           // saved, and any other object is ignored.
           if (msg.obj instanceof List) {
                roteiroExecutarUI.exibirRoteiros((List<Roteiro>) msg.obj);
            } else if (msg.obj instanceof Roteiro){
                roteiroExecutarUI.executarRoteiro((Roteiro) msg.obj);
            }
        }
    }
}
