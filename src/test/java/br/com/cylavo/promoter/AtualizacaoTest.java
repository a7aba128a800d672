/*
 * Drives the app's update flow under Robolectric. After Cenario.preparar, the home screen's start
 * stores the backend's version record in the VERSAO_APK_S3 preference, and both tests wait for it
 * before acting. The first test opens the update screen from the home menu and checks that the
 * download ends in an install request for the same bytes the backend serves. The second makes the
 * version mandatory with a past deadline, so the next home start opens the update screen, and
 * leaving it without updating finishes the home.
 */
package br.com.cylavo.promoter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;

import backend.Backend;
import br.com.cylavo.promoter.ui.AtualizacaoUI;
import br.com.cylavo.promoter.utils.SDCardUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

/** The version check at start and the APK download from S3 (the stand-in, with the company's keys). */
@RunWith(RobolectricTestRunner.class)
public class AtualizacaoTest {

    @Test
    public void verificaAVersaoEBaixaOApk() throws Exception {
        Cenario.preparar();
        Promoter home = Robolectric.buildActivity(Promoter.class).setup().get();
        // The home's start fills this preference in the background, so aguardar runs main-thread
        // tasks until it holds a value; only then is it parsed.
        Cenario.aguardar(() -> !Utils.getPreferencia(String.class, Cenario.app(), "VERSAO_APK_S3").isEmpty());
        // The 6.82 compared below is the version Cenario.vincular sends as the device's own.
        JsonObject versao = JsonParser.parseString(Utils.getPreferencia(String.class, Cenario.app(), "VERSAO_APK_S3")).getAsJsonObject();
        // stubs/server/data/versao_apk.json: a newer version, not yet required
        assertTrue(versao.get("2").getAsDouble() > 6.82);
        assertFalse(versao.get("0").getAsBoolean());

        // Entry 10 of the home menu list starts AtualizacaoUI, which is then built from the intent
        // the home started.
        shadowOf((ListView) home.findViewById(R.id.promoter_ui_lv_menu)).performItemClick(10);
        AtualizacaoUI tela = Robolectric.buildActivity(AtualizacaoUI.class, shadowOf(home).getNextStartedActivity()).setup().get();
        tela.findViewById(R.id.startprogress).performClick();
        // The download runs off the main thread, so aguardar pumps the main looper until the
        // screen starts its next activity, the installer.
        Cenario.aguardar(() -> shadowOf(tela).peekNextStartedActivity() != null);

        assertEquals(Intent.ACTION_INSTALL_PACKAGE, shadowOf(tela).getNextStartedActivity().getAction());
        // The file written under Download/promoter must match, byte for byte, what the backend
        // serves at update/TradePro.apk.
        assertArrayEquals(Backend.s3("promoterpromoters3", "update/TradePro.apk"),
                Files.readAllBytes(SDCardUtils.getSdCardFile("Download/promoter", "TradePro.apk").toPath()));
    }

    @Test
    public void umaVersaoObrigatoriaVencidaAbreAAtualizacaoEQuemSaiSemAtualizarFechaAHome() throws Exception {
        Cenario.preparar();
        // Changing the record the backend serves makes this version obligatory with a deadline
        // already past.
        Backend.versaoApk().addProperty("obrigatorio", true);
        Backend.versaoApk().addProperty("prazo", "01/01/2020");
        // This first start only stores the altered record, and the deadline is checked on the next
        // start.
        Robolectric.buildActivity(Promoter.class).setup();
        Cenario.aguardar(() -> !Utils.getPreferencia(String.class, Cenario.app(), "VERSAO_APK_S3").isEmpty());

        // The next start finds the deadline past.
        Promoter home = Robolectric.buildActivity(Promoter.class).setup().get();
        // The home starts the update screen for a result, so the test hands that result back
        // itself through receiveResult.
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(AtualizacaoUI.class.getName(), intent.getComponent().getClassName());
        AtualizacaoUI tela = Robolectric.buildActivity(AtualizacaoUI.class, intent).setup().get();
        tela.onBackPressed();
        shadowOf(home).receiveResult(intent, shadowOf(tela).getResultCode(), null);

        assertTrue(home.isFinishing());
    }
}
