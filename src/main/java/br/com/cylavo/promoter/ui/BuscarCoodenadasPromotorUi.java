/*
 * Android map screen where the user picks a promoter and a day, then sees that promoter's tracked
 * positions as numbered markers joined by blue segments, plus either route client names or client
 * locations. onCreate restores the promoter linked to this device's IMEI and uses that promoter's
 * supervisor as the default filter for the promoter list. Only when that promoter's type matches
 * GERENTE does it show the supervisor picker and load supervisors. buscarCoordenadas fetches the
 * tracking points, then fetches either routes or the client portfolio, depending on the radio
 * choice. Each request starts inside the previous callback, and montarResultado fills the shared
 * lists before carregarMapa redraws through onMapReady and center. The helper's database is closed
 * in onStop and reopened in onRestart.
 */
package br.com.cylavo.promoter.ui;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.adapter.SpinnerPromotorAdapter;
import br.com.cylavo.promoter.adapter.SpinnerSupervisorAdapter;
import br.com.cylavo.promoter.enuns.SimNao;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.fragment.DatePickerFragment;
import br.com.cylavo.promoter.helper.BuscarCoordenadasPromotorHelper;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Promotor;
import br.com.cylavo.promoter.model.Rastreamento;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.model.Supervisor;
import br.com.cylavo.promoter.model.TipoPromotor;
import br.com.cylavo.promoter.retrofit.RetrofitInicializador;
import br.com.cylavo.promoter.retrofit.services.ClienteService;
import br.com.cylavo.promoter.retrofit.services.PromotorService;
import br.com.cylavo.promoter.retrofit.services.RetrofitCallback;
import br.com.cylavo.promoter.retrofit.services.RoteiroService;
import br.com.cylavo.promoter.retrofit.services.SupervisorService;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

public class BuscarCoodenadasPromotorUi extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Used only for the initial text of etData; the date picker callback formats with its own
     * pattern and Utils.getLocale().
     */
    private final SimpleDateFormat formatoVisualizacao = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * Every date sent to the services goes through this pattern, so data is serialized as
     * year-month-day.
     */
    private final SimpleDateFormat formatoJson = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Assigned only in onMapReady; it stays null until getMapAsync delivers the map.
     */
    private GoogleMap mMap;
    /**
     * Search day: starts as the current day in onCreate and is replaced by the date picker.
     */
    private Date data;
    private RadioGroup radioCarteiraClientes;
    /**
     * Supervisor id of the device's linked promoter, as a string; it stays empty when no promoter
     * is linked, and carregarPromotores falls back to it when no supervisor is selected.
     */
    private String idSupervisorVinculado;
    private List<Supervisor> supervisores;
    private List<Roteiro> roteiros;
    private List<Cliente> clientes;
    private List<Promotor> promotores;
    /**
     * promotor is the spinner choice and is reset to null on every carregarPromotores;
     * promotorVinculado is the promoter restored for this device's IMEI.
     */
    private Promotor promotor, promotorVinculado;
    private Supervisor supervisor;
    /**
     * Tracking points of the last search in server order; the first and last become the start and
     * end markers.
     */
    private List<Rastreamento> rastreamentos;
    private String imei;
    private EditText etData;
    private Button btnBuscarCoordenada;
    private TextView tvSupervisor;
    private Spinner spPromotor;
    private Spinner spSupervisor;
    /**
     * NAO selects route mode and anything else selects client portfolio mode; it is null until the
     * radio changes or buscarCoordenadas reads it.
     */
    private SimNao carteiraClientes;
    private Location location;
    /**
     * Last segment added by drawPath; once it is non-null, a later drawPath clears the map first.
     */
    private Polyline line;
    /**
     * First point of the last search, used as the camera target; null means the camera centers on
     * the device location.
     */
    private Rastreamento rastreamento;
    private String autenticacao;
    private BuscarCoordenadasPromotorHelper buscarCoordenadasPromotorHelper;
    /**
     * Built in center for the first and last points and added to the map by drawPath.
     */
    private MarkerOptions start = null;
    private MarkerOptions end = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PromoterLog.log(this, getClass().getName(), "onCreate iniciado", false);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.buscar_coodenadas_promotor_ui);
        // Any exception while wiring the screen is reported in an error dialog with its message
        // instead of ending the activity.
        try {
            tvSupervisor = findViewById(R.id.buscar_coordenadas_promotor_ui_tv_supervisor);

            spSupervisor = findViewById(R.id.buscar_coordenadas_promotor_ui__sp_supervisor);
            spSupervisor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Position 0 is ignored, so choosing it keeps the previous supervisor and does
                    // not reload promoters.
                    if (i > 0) {
                        supervisor = (Supervisor) adapterView.getItemAtPosition(i);
                        // Reloading promoters also clears the current promoter choice, so a
                        // promoter from another supervisor cannot stay selected.
                        carregarPromotores();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            spPromotor = findViewById(R.id.sp_promotor);
            spPromotor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // As with supervisors, position 0 leaves promotor unchanged.
                    if (i > 0) {
                        promotor = (Promotor) adapterView.getItemAtPosition(i);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            etData = findViewById(R.id.et_data);
            btnBuscarCoordenada = findViewById(R.id.btn_buscar_coordenadas);
            buscarCoordenadasPromotorHelper = new BuscarCoordenadasPromotorHelper(this);

            //Data
            data = new Date();


            etData.setText(formatoVisualizacao.format(data));
            etData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDatePickerDialog(view);
                }
            });
            //IMEI
            imei = Utils.getPreferencia(String.class, this, "IMEI");
            //Autenticação
            try {
                // Failure here, or while reading the linked promoter, lands in the catch below,
                // which leaves promotorVinculado null and the supervisor picker hidden.
                autenticacao = Utils.getAutenticacao(this);
                idSupervisorVinculado = "";
                promotorVinculado = buscarCoordenadasPromotorHelper.restaurarPromotorAparelho(imei);
                if (promotorVinculado != null) {
                    // The linked supervisor becomes the default filter for the promoter list.
                    idSupervisorVinculado = String.valueOf(promotorVinculado.getSupervisor().getId());

                    // The type description is trimmed and compared case-insensitively with
                    // GERENTE's description; only a match reveals the supervisor label and spinner
                    // and loads supervisors.
                    if (promotorVinculado != null && promotorVinculado.getTipoPromotor().getDescricao().trim().equalsIgnoreCase(TipoPromotor.GERENTE.getDescricao())) {
                        tvSupervisor.setVisibility(View.VISIBLE);
                        spSupervisor.setVisibility(View.VISIBLE);
                        carregarSupervisores();
                    }
                }
            } catch (Exception e) {
                Main.handleException(e);
                promotorVinculado = null;
            }


            radioCarteiraClientes = findViewById(R.id.radio_carteira_clientes);
            // Keeps carteiraClientes in step with the radio: only the "nao" button gives NAO, and
            // every other checked id gives SIM.
            radioCarteiraClientes.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    if (R.id.buscar_coordenadas_promotor_ui_radio_nao == checkedId) {
                        carteiraClientes = SimNao.NAO;
                    } else {
                        carteiraClientes = SimNao.SIM;
                    }
                }
            });

            // At this point supervisor is still null, so the list is requested with
            // idSupervisorVinculado; for a GERENTE, carregarSupervisores requests it again after
            // its own response.
            carregarPromotores();
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            // onMapReady runs later on the map's callback, so mMap is null while onCreate
            // finishes.
            mapFragment.getMapAsync(this);
        } catch (Exception e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(this, TipoAlerta.ERRO, getString(R.string.erro_tela_buscar_coordenada) + ": " + e.getMessage(), null, null, null).show();
        }
        PromoterLog.log(this, getClass().getName(), "onCreate finalizado", false);
    }

    /**
     * The picked date replaces data and is shown as day/month/year in the Utils locale; data is
     * what buscarCoordenadas sends.
     */
    public void showDatePickerDialog(View v) {
        OnDatePicked mListener = new OnDatePicked() {
            @Override
            public void onDatePicked(Date date) {
                data = date;
                etData.setText(new SimpleDateFormat("dd/MM/yyyy", Utils.getLocale()).format(date));
            }
        };

        DatePickerFragment datePickerFragment = new DatePickerFragment(mListener, getString(R.string.str_selecione_data));
        datePickerFragment.show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * Resets all results and the camera point before searching, so nothing from an earlier search
     * remains if a request fails or returns nothing.
     */
    public void buscarCoordenadas(View view) {
        rastreamentos = new ArrayList<>();
        roteiros = new ArrayList<>();
        clientes = new ArrayList<>();
        rastreamento = null;

        // The radio is read again here because its listener fires only on change; this sets
        // carteiraClientes even when the user never touched it.
        radioCarteiraClientes = findViewById(R.id.radio_carteira_clientes);
        if (radioCarteiraClientes.getCheckedRadioButtonId() == R.id.buscar_coordenadas_promotor_ui_radio_nao) {
            carteiraClientes = SimNao.NAO;
        } else carteiraClientes = SimNao.SIM;

        // Without a chosen promoter no request is made; a toast asks for one.
        if (promotor == null) {
            Toast.makeText(this, R.string.selecione_o_promotor, Toast.LENGTH_SHORT).show();
            return;
        }

        PromotorService service = new RetrofitInicializador(null).getRetrofit().create(PromotorService.class);
        // Tracking is requested by device IMEI, the day formatted with formatoJson, the promoter
        // id and the stored authentication.
        service.retornarCoordenadasPromotor(imei,
                formatoJson.format(data),
                promotor.getId(),
                autenticacao)
                .enqueue(new RetrofitCallback<List<Rastreamento>>(this, R.string.str_buscando_coordenadas, R.string.str_erro_buscar_coordenadas) {
                    @Override
                    public void onResponse(Call<List<Rastreamento>> call, Response<List<Rastreamento>> response) {
                        if (response.code() == 200) {
                            rastreamentos = response.body();
                            // An empty 200 body shows "no result" and returns after the base
                            // callback, so no second request runs and the map is not redrawn.
                            if (rastreamentos.isEmpty()) {
                                Toast.makeText(BuscarCoodenadasPromotorUi.this, getString(R.string.str_nenhum_resultado_encontrado), Toast.LENGTH_SHORT).show();
                                super.onResponse(call, response);
                                return;
                            }

                            // The second request is started only after tracking points exist,
                            // which carregarMapa depends on when it reads the first point.
                            if (carteiraClientes.equals(SimNao.NAO)) {
                                carregarInformacoesRoteiros();
                            } else carregarCarteiraDeClientes();

                        }

                        // A 204 is also reported as no result, and nothing further is loaded.
                        if (response.code()== 204){
                            Toast.makeText(BuscarCoodenadasPromotorUi.this, getString(R.string.str_nenhum_resultado_encontrado), Toast.LENGTH_SHORT).show();
                        }

                        super.onResponse(call, response);
                    }

                    @Override
                    public void onFailure(Call<List<Rastreamento>> call, Throwable t) {
                        super.onFailure(call, t);
                    }
                });
    }

    public void carregarMapa() {
        // Requires a non-empty rastreamentos; the search callback makes sure of that before
        // chaining to the request that calls this.
        rastreamento = rastreamentos.get(0);
        if (mMap != null) {
            mMap.clear();
        }
        // onMapReady is reused to redraw, which repeats the permission check and then runs center
        // with the new results.
        onMapReady(mMap);
    }

    public void carregarInformacoesRoteiros() {

        // The filter body is {"colaborador":{"id":<promoter id>}}, so only routes of the chosen
        // promoter come back.
        JsonObject jsonEnvio = new JsonObject();
        JsonObject colaborador = new JsonObject();
        colaborador.addProperty("id", promotor.getId());
        jsonEnvio.add("colaborador", colaborador);

        RequestBody jsonFiltro = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonEnvio.toString());
        RoteiroService roteiroService = new RetrofitInicializador(null).getRetrofit().create(RoteiroService.class);
        // The same day is passed as both range bounds, so routes for just that day are listed.
        roteiroService.listarRoteiros(formatoJson.format(data), formatoJson.format(data), imei, jsonFiltro, autenticacao).enqueue(new RetrofitCallback<JsonArray>(this, R.string.str_buscando_roteiros, R.string.str_erro_buscar_roteiros) {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                if (response.code() == 200) {
                    JsonArray roteirosJson = response.body();
                    // carteiraClientes is NAO on this path, so montarResultado fills roteiros,
                    // which center uses to title markers with client names.
                    montarResultado(roteirosJson);
                    carregarMapa();
                }
                super.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                super.onFailure(call, t);
            }
        });

    }

    public void carregarCarteiraDeClientes() {
        ClienteService clienteService = new RetrofitInicializador(null).getRetrofit().create(ClienteService.class);
        // The portfolio is keyed by the chosen promoter's own IMEI, not by the device IMEI used
        // elsewhere.
        clienteService.listarCarteiraClientes(promotor.getImei(), autenticacao).enqueue(new RetrofitCallback<JsonArray>(this, R.string.str_buscando_roteiros, R.string.str_erro_buscar_roteiros) {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                if (response.code() == 200) {
                    JsonArray roteirosJson = response.body();
                    // carteiraClientes is SIM on this path, so montarResultado appends to
                    // clientes, which center draws as separate markers.
                    montarResultado(roteirosJson);
                    carregarMapa();
                }
                super.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                super.onFailure(call, t);
            }
        });
    }

    /**
     * Clears the selection and binds an empty list before the request, so the spinner shows no
     * stale entries while loading.
     */
    public void carregarSupervisores() {
        supervisor = null;
        supervisores = new ArrayList<>();
        carregarSpinnerSupervisor();

        SupervisorService supervisorService = new RetrofitInicializador(null).getRetrofit().create(SupervisorService.class);
        supervisorService.listarSupervisoresAtivos(autenticacao).enqueue(new RetrofitCallback<List<Supervisor>>(this, R.string.str_buscando_supervisores, R.string.str_erro_buscar_supervisores) {
            @Override
            public void onResponse(Call<List<Supervisor>> call, Response<List<Supervisor>> response) {
                if (response.code() == 200) {
                    supervisores = response.body();
                    carregarSpinnerSupervisor();
                    // supervisor was set to null above, so unless the user picked one in the
                    // meantime, this reload uses the linked supervisor's id.
                    carregarPromotores();
                }
                super.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<List<Supervisor>> call, Throwable t) {
                super.onFailure(call, t);
            }
        });
    }

    public void carregarPromotores() {
        promotor = null;
        promotores = new ArrayList<>();
        carregarSpinnerPromotor();
        // Chooses the filter: the selected supervisor's id, otherwise the linked one, which is
        // empty when no promoter is linked to the device.
        String idSelecionado = supervisor != null ? String.valueOf(supervisor.getId()) : idSupervisorVinculado;
        PromotorService promotorService = new RetrofitInicializador(null).getRetrofit().create(PromotorService.class);
        promotorService.listarPromotoresPorSupervisor(imei, idSelecionado, autenticacao).enqueue(new RetrofitCallback<List<Promotor>>(this, R.string.str_buscando_promotores, R.string.str_erro_buscar_promotores) {
            @Override
            public void onResponse(Call<List<Promotor>> call, Response<List<Promotor>> response) {
                if (response.code() == 200) {
                    promotores = response.body();
                    carregarSpinnerPromotor();
                }
                super.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<List<Promotor>> call, Throwable t) {
                super.onFailure(call, t);
            }
        });
    }

    @Override
    protected void onStop() {
        PromoterLog.log(this, getClass().getName(), "onStop iniciado", false);
        super.onStop();

        // Closes the helper's database while the screen is stopped; onRestart reopens it, so the
        // two must stay paired.
        buscarCoordenadasPromotorHelper.close();
        PromoterLog.log(this, getClass().getName(), "onStop finalizado", false);
    }

    @Override
    protected void onRestart() {
        PromoterLog.log(this, getClass().getName(), "onRestart iniciado", false);
        super.onRestart();

        buscarCoordenadasPromotorHelper.openDB(this);
        PromoterLog.log(this, getClass().getName(), "onRestart finalzado", false);
    }

    /**
     * Each call builds a new adapter over the current list; this is how the empty list and then
     * the loaded list reach the spinner.
     */
    public void carregarSpinnerSupervisor() {
        SpinnerSupervisorAdapter adapter = new SpinnerSupervisorAdapter(supervisores, this);
        spSupervisor.setAdapter(adapter);
        spSupervisor.setPrompt(getString(R.string.selecione));
    }

    public void carregarSpinnerPromotor() {
        SpinnerPromotorAdapter adapter = new SpinnerPromotorAdapter(promotores, this);
        spPromotor.setAdapter(adapter);
        spPromotor.setPrompt(getString(R.string.selecione));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // On API 23 and above, if neither fine nor coarse location is granted, the method returns
        // before enabling the location layer and drawing; markers and paths then never appear.
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        mMap.setMyLocationEnabled(true);
        center();
    }

    public void center() {
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        Criteria criteria = new Criteria();

        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // getBestProvider with true considers only enabled providers; if none is enabled, location
        // becomes null below.
        String provider = locationManager.getBestProvider(criteria, true);
        location = provider != null ? locationManager.getLastKnownLocation(provider) : null;

        // With no device fix but a tracking point, an empty Location lets the drawing block run;
        // its coordinates are not used, because the camera target comes from rastreamento.
        if (location == null && rastreamento != null) location = new Location("teste");
        if (location != null) {

            LatLng coordinate = rastreamento == null ? new LatLng(location.getLatitude(), location.getLongitude()) : new LatLng(rastreamento.getLatitude(), rastreamento.getLongitude());

            // Zoom 16 is a street-level view around the chosen target.
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(coordinate)
                    .zoom(16)
                    .build();

            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            // Tapping a marker toggles its info window; returning true consumes the tap, so the
            // map's default marker handling does not also run.
            mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    if (marker.isInfoWindowShown()) {
                        marker.hideInfoWindow();
                    } else {
                        marker.showInfoWindow();
                    }
                    return true;
                }
            });


            try {
                // A path is drawn only for two or more points; a single point only moves the
                // camera.
                if (rastreamentos != null && rastreamentos.size() > 1) {
                    int index = 1;
                    boolean primeiro = true;
                    List<MarkerOptions> path = new ArrayList<>();
                    Rastreamento primeiroRastreamento = rastreamentos.get(0), ultimoRastreamento = rastreamentos.get(rastreamentos.size() - 1);

                    // start is labelled "1" and end is labelled with the point count (for example
                    // 12 points gives "12"); both get the green icon because inicialFinal is
                    // non-zero.
                    start = adicionarCanvas(primeiroRastreamento, "1", 1, false);
                    end = adicionarCanvas(ultimoRastreamento, Integer.toString(rastreamentos.size()), 2, false);

                    for (Rastreamento rast : rastreamentos) {
                        // Points are numbered from 1 in list order; only the first one (primeiro
                        // true) gets the green icon, and the rest are red.
                        MarkerOptions mOption = adicionarCanvas(rast, Integer.toString(index++), 0, primeiro);

                        if (roteiros != null && !roteiros.isEmpty()) {
                            Roteiro roteiroPesquisa = new Roteiro();
                            roteiroPesquisa.setId(rast.getIdRoteiro());

                            // The lookup finds a route only if Roteiro.equals treats this probe,
                            // which carries just the point's route id, as equal to the stored
                            // route.
                            int i = roteiros.indexOf(roteiroPesquisa);

                            Roteiro roteiro = roteiroPesquisa;
                            if (i > -1) {
                                roteiro = roteiros.get(i);
                            }

                            // When a client is found, its trade name replaces the time title that
                            // adicionarCanvas set.
                            if (roteiro.getCliente() != null) {
                                mOption.title(roteiro.getCliente().getFantasia());
                            }
                        }
                        primeiro = false;
                        path.add(mOption);
                    }
                    drawPath(path);
                }


                // Client markers are added directly to the map after drawPath, so its clearing
                // does not remove them.
                if (clientes != null && !clientes.isEmpty()) {
                    int index = 1;
                    for (Cliente cliente : clientes) {
                        Rastreamento rast = new Rastreamento();

                        rast.setLatitude(cliente.getLatitude());
                        rast.setLongitude(cliente.getLongitude());
                        // The current time is set only because adicionarCanvas formats a time
                        // title; the next title call overwrites it with the client name.
                        rast.setDataHora(new Date());

                        MarkerOptions mOption = adicionarCanvas(rast, Integer.toString(index++), 0, false);
                        mOption.title(cliente.getFantasia());
                        mMap.addMarker(mOption);
                    }
                }
            } catch (Exception ex) {
                Main.handleException(ex);
            }
        }
    }

    /**
     * Builds a 160x220 marker image with a pin and the index text, anchored at its centre and
     * titled with the point's time as HH:mm:ss. inicialFinal 0 with primeiroAmarelo false gives
     * white text on the red pin; any other combination gives black text on the green pin.
     */
    private MarkerOptions adicionarCanvas(Rastreamento rast, String indice, int inicialFinal, boolean primeiroAmarelo) {
        //CRIA UM BITMAP COM O CANVAS
        Bitmap bitmap = Bitmap.createBitmap(160, 220, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();

        //propriedades do texto número
        paint.setTextSize(35);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);

        if (inicialFinal == 0 && !primeiroAmarelo) {
            paint.setColor(Color.WHITE);

            float bordaX = 5.0f;
            float bordaY = -10.0f;

            // The pin is drawn 5 px right and 10 px up, so its top is cut off inside the bitmap.
            canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mk_red), bordaX, bordaY, paint);
        } else {
            canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_green), 5.0f, -10.0f, paint);
        }


        // Text is centred at x = 160/2 - 11 = 69 and its baseline sits at y = 220/4 - 10 = 45,
        // which places it over the pin's head.
        canvas.drawText(indice, canvas.getWidth() / 2 - 11, canvas.getHeight() / 4 - 10, paint);

        MarkerOptions mOptions = new MarkerOptions()
                .position(new LatLng(rast.getLatitude(), rast.getLongitude()))
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                .anchor(0.5f, 0.5f);

        mOptions.title(new SimpleDateFormat("HH:mm:ss",
                Utils.getLocale()).format(rast.getDataHora()));

        return mOptions;
    }

    /**
     * Adds end and start first, then, for each consecutive pair, marker i and one geodesic blue
     * segment 5 px wide. The last marker in the list is never added by the loop; the end marker
     * covers that position. With 4 points this gives markers 0 to 2 plus three segments.
     */
    public void drawPath(List<MarkerOptions> locais) {

        // A non-null line means a previous path exists, so the map is cleared before drawing the
        // new one.
        if (line != null) {
            mMap.clear();
        }

        mMap.addMarker(end);
        mMap.addMarker(start);

        try {
            for (int i = 0; i < locais.size() - 1; i++) {
                LatLng position = locais.get(i).getPosition();
                LatLng position2 = locais.get(i + 1).getPosition();

                mMap.addMarker(locais.get(i));
                PolylineOptions options = new PolylineOptions()
                        .add(new LatLng(position.latitude, position.longitude))
                        .add(new LatLng(position2.latitude, position2.longitude))
                        .width(5)
                        .color(Color.BLUE).geodesic(true);
                line = mMap.addPolyline(options);
            }
        } catch (Exception ex) {
            Main.handleException(ex);
        }
    }

    public void montarResultado(JsonArray roteirosJson) {
        // roteiros is rebuilt here, but clientes is only appended to; buscarCoordenadas empties
        // clientes before each search.
        roteiros = new ArrayList<>();
        try {
            if (roteirosJson.size() > 0) {

                for (int i = 0; i < roteirosJson.size(); i++) {
                    // Each element is parsed as a Roteiro in route mode or as a Cliente in
                    // portfolio mode, based on the mode read at search time.
                    if (carteiraClientes.equals(SimNao.NAO)) {

                        JsonObject roteiro = roteirosJson.get(i).getAsJsonObject();
                        roteiros.add(Roteiro.toRoteiroGSon(roteiro));
                    } else {
                        JsonObject cliente = roteirosJson.get(i).getAsJsonObject();
                        clientes.add(Cliente.toClienteGson(cliente));
                    }
                }
            } else {
                // An empty array shows a long "no result" toast; carregarMapa still runs
                // afterwards and draws just the tracking path.
                Toast.makeText(this, R.string.str_nenhum_resultado_encontrado, Toast.LENGTH_LONG).show();
            }

        } catch (Exception ex) {
            // A parse failure stops the loop, so items parsed before the failure stay in the lists
            // and are still drawn.
            Main.handleException(ex);
            Log.e("Montar Resultado", "montarResultado: ", ex);
        }
    }
}
