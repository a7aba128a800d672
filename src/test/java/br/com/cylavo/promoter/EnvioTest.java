/*
 * Opens a route from RoteiroUI, supplies the camera photo, and syncs. The test checks that the
 * route and the photo each reach the Backend once and that the photo lands in S3. Locally the
 * photo must end up marked as synced and route 1 must end up as EXECUCAO_ENVIADO.
 */
package br.com.cylavo.promoter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import backend.Backend;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.ui.RoteiroUI;
import br.com.cylavo.promoterandroid.R;

/** What was recorded on the device (a route opened with its facade photo) reaches the stand-in and S3. */
@RunWith(RobolectricTestRunner.class)
public class EnvioTest {

    @Test
    public void roteiroAbertoEFotoDaFachadaChegamEFicamSincronizados() throws Exception {
        Cenario.iniciarBackend();
        // The flag is set before linking the device and loading its carga.
        Backend.configuracao().addProperty("USAR_REGISTRO_PONTO", false);
        Cenario.vincular(Cenario.TELEFONE);
        Cenario.receberCarga();
        Promoter home = Robolectric.buildActivity(Promoter.class).setup().get();
        shadowOf((ListView) home.findViewById(R.id.promoter_ui_lv_menu)).performItemClick(0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        RoteiroUI roteiros = Robolectric.buildActivity(RoteiroUI.class, intent).setup().get();

        // Clicking the first route must start the camera, as the next assertion shows.
        shadowOf((ListView) roteiros.findViewById(R.id.roteiro_ui_lv_roteiros)).performItemClick(0);
        Intent camera = shadowOf(roteiros).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A 64x48 JPEG at quality 90 is written to the file the app named in EXTRA_OUTPUT.
        try (OutputStream foto = new FileOutputStream(arquivo(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)))) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, foto);
        }
        shadowOf(roteiros).receiveResult(camera, Activity.RESULT_OK, null);
        // Right after the photo result, its row exists and is still unsynced.
        assertEquals(1, Cenario.contar("SELECT _id FROM foto WHERE sincronizado = 0"));

        Cenario.sincronizar();
        assertEquals(1, Backend.recebidos("RoteiroService/enviar/" + Cenario.IMEI + "/09").size());
        assertEquals(1, Backend.recebidos("FotoService/enviar/" + Cenario.IMEI + "/74").size());
        // pathRemoto is used as the photo's key in the promoterdemo bucket.
        String caminho = new JSONObject(Backend.recebidos("FotoService/enviar/" + Cenario.IMEI + "/74").get(0)).getString("pathRemoto");
        assertNotNull(Backend.s3("promoterdemo", caminho));
        assertEquals(0, Cenario.contar("SELECT _id FROM foto WHERE sincronizado = 0"));
        assertEquals(1, Cenario.contar("SELECT _id FROM roteiro WHERE _id = 1 AND status = ?", Roteiro.StatusRoteiro.EXECUCAO_ENVIADO.name()));
    }

    /** The file behind a FileProvider address (res/xml/provider_paths.xml), as the camera app finds it. */
    private static File arquivo(Uri uri) {
        String raiz = uri.getPathSegments().get(0);
        // Unlike the DespesaTest mapping, "external" maps to external storage and any unmatched
        // root maps to the app's external files dir.
        File base = raiz.equals("external") ? Environment.getExternalStorageDirectory()
                : raiz.equals("files") ? Cenario.app().getFilesDir() : Cenario.app().getExternalFilesDir(null);
        // Cutting the root and its two slashes leaves the relative path: for /files/a.jpg,
        // substring(7) gives a.jpg.
        return new File(base, uri.getPath().substring(raiz.length() + 2));
    }
}
