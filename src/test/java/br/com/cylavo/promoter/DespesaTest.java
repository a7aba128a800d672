/*
 * Checks the expense flow under Robolectric, from the home list to DespesaUI and then
 * DespesaNovaUI, which nova fills and fotografar gives a receipt photo. A 60 expense today must
 * first be refused with the cota alert and then saved once it has a justification and a photo. A
 * 30 expense dated yesterday must save with no justification. Each screen is built from the intent
 * the one before it started.
 */
package br.com.cylavo.promoter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;

import javax.imageio.ImageIO;

import br.com.cylavo.promoter.ui.DespesaNovaUI;
import br.com.cylavo.promoter.ui.DespesaUI;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

@RunWith(RobolectricTestRunner.class)
public class DespesaTest {

    @Test
    public void despesaComComprovanteACotaEALista() throws Exception {
        Cenario.preparar();
        Promoter home = Robolectric.buildActivity(Promoter.class).setup().get();
        // The click on the home list entry at position 3 queues the intent that the next line
        // turns into DespesaUI.
        shadowOf((ListView) home.findViewById(R.id.promoter_ui_lv_menu)).performItemClick(3);
        ActivityController<DespesaUI> despesas = Robolectric.buildActivity(DespesaUI.class, shadowOf(home).getNextStartedActivity()).setup();

        // Alimentação (cota 50.00): 60.00 today needs an explanation.
        DespesaNovaUI nova = nova(despesas.get(), "60");
        nova.findViewById(R.id.despesa_nova_ui_bt_salvar).performClick();
        // The alert's arguments are the type, the cota and the excess: 60 entered minus the cota
        // of 50 gives 10.
        assertEquals(nova.getString(R.string.erro_cota_despesa, "Alimentação", Utils.formatarDouble(50.0, 2), Utils.formatarDouble(10.0, 2)),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((EditText) nova.findViewById(R.id.despesa_nova_ui_ed_justiticativa)).setText("Almoço com o cliente");
        // The query below expects the saved row to point at a foto of type DESPESA, so the photo
        // is taken before saving again.
        fotografar(nova);
        nova.findViewById(R.id.despesa_nova_ui_bt_salvar).performClick();
        assertTrue(nova.isFinishing());
        // Robolectric does not link activities that were built separately, so the result from
        // DespesaNovaUI is handed to DespesaUI by hand.
        shadowOf(despesas.get()).receiveResult(nova.getIntent(), shadowOf(nova).getResultCode(), shadowOf(nova).getResultIntent());
        // Pausing and then resuming DespesaUI runs its resume work before the list's count is
        // read.
        despesas.pause().resume();
        assertEquals(1, ((ListView) despesas.get().findViewById(R.id.despesa_ui_lv_despesa)).getAdapter().getCount());
        assertEquals(1, Cenario.contar("SELECT d._id FROM despesa d JOIN foto f ON f._id = d.id_foto WHERE d.valor = 60 AND d.explicacao = ?"
                + " AND f.tipo_foto = ?", "Almoço com o cliente", "DESPESA"));

        // 30.00 yesterday is within that day's cota, whatever today's total.
        nova = nova(despesas.get(), "30");
        nova.findViewById(R.id.despesa_nova_ui_ed_data).performClick();
        // escolherData moves the date one day back, and the LIKE prefix built from that date in
        // yyyy-MM-dd form matches any time part.
        String ontem = new SimpleDateFormat("yyyy-MM-dd").format(Cenario.escolherData(nova, -1).getTime());
        fotografar(nova);
        nova.findViewById(R.id.despesa_nova_ui_bt_salvar).performClick();
        assertTrue(nova.isFinishing());
        // explicacao IS NULL shows that no justification was required, even though today's total
        // is already 60.
        assertEquals(1, Cenario.contar("SELECT _id FROM despesa WHERE valor = 30 AND explicacao IS NULL AND data LIKE ?", ontem + "%"));
    }

    /** DespesaNovaUI from the list: city, payment, Alimentação, place and value. */
    private static DespesaNovaUI nova(DespesaUI despesas, String valor) {
        despesas.findViewById(R.id.despesa_ui_bt_nova).performClick();
        DespesaNovaUI nova = Robolectric.buildActivity(DespesaNovaUI.class, shadowOf(despesas).getNextStartedActivity()).setup().get();
        // The search button opens the city choice, where Cenario.escolher picks São Paulo.
        nova.findViewById(R.id.despesa_nova_ui_ib_procurar_cidade).performClick();
        Cenario.escolher(nova, "São Paulo");
        ((Spinner) nova.findViewById(R.id.despesa_nova_ui_sp_forma_pagamento)).setSelection(1);
        ((Spinner) nova.findViewById(R.id.despesa_nova_ui_sp_tipo_despesa)).setSelection(1);
        // Draining the main looper runs the posted spinner-selection callbacks before the text
        // fields are filled.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) nova.findViewById(R.id.despesa_nova_ui_edt_nome_estabelescimento)).setText("Restaurante Central");
        ((EditText) nova.findViewById(R.id.despesa_nova_ui_edt_valor)).setText(valor);
        return nova;
    }

    /** The camera: a JPEG written to the EXTRA_OUTPUT file (a root of res/xml/provider_paths.xml), RESULT_OK. */
    private static void fotografar(Activity tela) throws Exception {
        tela.findViewById(R.id.despesa_nova_ui_iv_foto_comprovante).performClick();
        // The code reads the next started activity as the camera intent, so item 0 of the dialog
        // is the one that starts it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(tela).getNextStartedActivity();
        Uri uri = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The first path segment names the FileProvider root: external_files maps to the external
        // files dir, files maps to the internal files dir, and anything else maps to external
        // storage.
        String raiz = uri.getPathSegments().get(0);
        // Skipping the root and its two slashes leaves the relative path: for /files/a.jpg the
        // root has 5 chars, so substring(7) gives a.jpg.
        File arquivo = new File(raiz.equals("external_files") ? tela.getExternalFilesDir(null)
                : raiz.equals("files") ? tela.getFilesDir() : Environment.getExternalStorageDirectory(), uri.getPath().substring(raiz.length() + 2));
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", arquivo);
        // The result carries RESULT_OK and null data, so the app must find the photo in the file
        // it named.
        shadowOf(tela).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
