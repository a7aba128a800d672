/*
 * Opens the mural page for the promoter found by the stored IMEI in a WebView, sending the app's
 * authentication value as an "authorization" header. The page address is chosen from the
 * configured server or, failing that, from the "UNIDADE" preference, and ends with the promoter's
 * id. After loading starts, the mural is marked as viewed for that IMEI.
 */
package br.com.cylavo.promoter.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.helper.MuralUiHelper;
import br.com.cylavo.promoter.helper.NovidadeUIHelper;
import br.com.cylavo.promoter.model.Promotor;
import br.com.cylavo.promoter.utils.HTTPUtilsAtualizada;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.HashMap;
import java.util.Map;

public class MuralUi extends AppCompatActivity {

    private Promotor promotor;
    private MuralUiHelper muralUiHelper;
    private ListView listaNovidades;
    private NovidadeUIHelper novidadeUIHelper;

    /**
     * True only for the exact lower-case unit value "tcalog".
     */
    private static boolean isLog360(String unidade) {
        return unidade.equals("tcalog");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PromoterLog.log(this, getClass().getName(), "onCreate iniciado", false);
        super.onCreate(savedInstanceState);
        muralUiHelper = new MuralUiHelper(this);
        setContentView(R.layout.mural_ui);

        WebView myWebView = findViewById(R.id.webView);
        Map<String, String> extraHeaders = new HashMap<>();
        try {
            // If the authentication value can't be obtained, the stack trace is printed and the
            // page still loads, without the header.
            extraHeaders.put("authorization", Utils.getAutenticacao(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        myWebView.loadUrl(url(), extraHeaders);
        marcarNotificacaoDoPromotor();
        PromoterLog.log(this, getClass().getName(), "onCreate finalizado", false);
    }

    public String url() {
        // url() also fills the promotor field, whose id is appended to the address below.
        promotor = muralUiHelper.restaurarPromotorPorImei(Utils.getPreferencia(String.class, this, "IMEI"));
        String unidade = Utils.getPreferencia(String.class, Main.getAppContext(), "UNIDADE");
        // Lower-cased copy taken before the rename below; only the partner branch uses it.
        String unidadeMinusculo = unidade.toLowerCase(Utils.getLocale());
        String valorURL;
        if (unidade.equals("uniquemerchandising"))
            unidade = "unique";

        // A server returned by HTTPUtilsAtualizada takes precedence over every unit-based address.
        if (HTTPUtilsAtualizada.servidor() != null) {
            valorURL = HTTPUtilsAtualizada.servidor() + "/mural.jsf";
        } else if (unidade.equals("tradepro-web")) {
            valorURL = "http://192.168.3.248:8080/tradepro-web/mural.jsf";
        } else if (unidade.equals("pro") || unidade.equals("")) {
            valorURL = "https://pro.vendor.example/pro/mural.jsf";
        } else if (isLog360(unidade)) {
            // The text before "log" in the lower-cased unit becomes the host prefix, e.g. "tcalog"
            // gives "tca".
            valorURL = "http://" + unidadeMinusculo.substring(0, unidadeMinusculo.indexOf("log")) + ".partner.example/mural.jsf";
        } else {
            valorURL = "https://" + unidade.toLowerCase(Utils.getLocale()) + ".vendor.example/mural.jsf";
        }

        // The promoter's id is added as the idPromotor query parameter.
        return valorURL + "?idPromotor=" + promotor.getId();
    }

    public void marcarNotificacaoDoPromotor() {
        String imei = Utils.getPreferencia(String.class, Main.getAppContext(), "IMEI");
        // Records the mural view for the promoter with the stored IMEI, using a new helper built
        // on the application context.
        new MuralUiHelper(Main.getAppContext()).alterarVizualizacaoMuralPromotor(imei);
    }
}
