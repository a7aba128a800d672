/*
 * Logs an exception through Main.handleException, then opens EnviarLogUI from the home menu and
 * waits for it to finish. It then checks that exactly one gzip object sits under the device's
 * error prefix in S3 and holds the message.
 */
package br.com.cylavo.promoter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;

import backend.Backend;
import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.ui.EnviarLogUI;
import br.com.cylavo.promoterandroid.R;

/** The error log that Main.handleException writes reaches S3, sent from the home's menu. */
@RunWith(RobolectricTestRunner.class)
public class EnviarLogTest {

    @Test
    public void oLogDeErrosChegaAoS3() throws Exception {
        Cenario.preparar();
        Main.handleException(new PromoterException("Falha anotada para o suporte"));
        Promoter home = Robolectric.buildActivity(Promoter.class).setup().get();

        shadowOf(home).getOptionsMenu().performIdentifierAction(R.id.promoter_ui_menu_enviar_log, 0);
        EnviarLogUI tela = Robolectric.buildActivity(EnviarLogUI.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The screen finishing is the only signal that the upload has ended.
        Cenario.aguardar(tela::isFinishing);

        List<String> logs = Backend.s3Chaves().stream().filter(c -> c.startsWith("promoterdemo/error/" + Cenario.IMEI + "/")).collect(Collectors.toList());
        assertEquals(1, logs.size());
        // Backend.s3 takes the bucket and the key without the bucket prefix, so "promoterdemo/" is
        // cut off the listed key.
        byte[] gzip = Backend.s3("promoterdemo", logs.get(0).substring("promoterdemo/".length()));
        assertTrue(IOUtils.toString(new GZIPInputStream(new ByteArrayInputStream(gzip)), StandardCharsets.UTF_8).contains("Falha anotada para o suporte"));
    }
}
