package br.com.cylavo.promoter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Date;

import javax.imageio.ImageIO;

import backend.Backend;
import br.com.cylavo.promoter.db.PromoterDatabaseHelper;
import br.com.cylavo.promoter.model.Promotor;
import br.com.cylavo.promoter.retrofit.RetrofitInicializador;
import br.com.cylavo.promoter.retrofit.services.JustificativaNaoVisitaService;
import br.com.cylavo.promoter.ui.AtividadeVersao2UI;
import br.com.cylavo.promoter.ui.ChecklistAtividadeUI;
import br.com.cylavo.promoter.ui.JustificativaNaoVisitaAnexoUI;
import br.com.cylavo.promoter.ui.JustificativaNaoVisitaUI;
import br.com.cylavo.promoter.ui.RoteiroDetalheUI;
import br.com.cylavo.promoter.ui.RoteiroExecutarUI;
import br.com.cylavo.promoter.ui.RoteiroUI;
import br.com.cylavo.promoter.ui.RotinaUI;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

@RunWith(RobolectricTestRunner.class)
public class RoteiroTest {

    /** A supervisor's device, which reviews justifications on the server. */
    private static final String IMEI_REVISOR = "000011999990000";


    @Test
    public void j13AberturaComFotoDeFachadaVoltaParaAbertoECoordenadaNaoCapturada() throws Exception {
        Cenario.iniciarBackend();
        Backend.configuracao().addProperty("USAR_REGISTRO_PONTO", false);
        Cenario.vincular(Cenario.TELEFONE);
        Cenario.receberCarga();
        RoteiroUI tela = abrirRoteiros();

        abrir(tela, 0);
        fotografar(tela);
        Intent rotina = shadowOf(tela).getNextStartedActivity();
        assertEquals(RotinaUI.class.getName(), rotina.getComponent().getClassName());
        assertTrue(rotina.getBooleanExtra("FOTO_CAPTURADA", false));
        assertEquals(1, Cenario.contar("SELECT _id FROM foto JOIN foto_has_atividade ON id_foto = _id WHERE id_atividade = 1 AND tipo_foto = ?", "FACHADA"));
        assertEquals(1, Cenario.contar("SELECT _id FROM roteiro WHERE _id = 1 AND status = ?", "EXECUCAO"));

        menuDeContexto(tela, R.id.roteiro_ui_lv_roteiros, 0, R.string.roteiro_ui_voltar_para_aberto);
        clicar(ultimoAlerta(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, Cenario.contar("SELECT _id FROM roteiro WHERE _id = 1 AND status = ? AND data_hora_inicio IS NULL", "ABERTO"));

        // A route that cannot open without its coordinate: the GPS gives none in time.
        Backend.configuracao().addProperty("BLOQUEAR_ROTEIRO_SEM_COORDENADA", true);
        Cenario.sincronizar();
        abrir(tela, 0);
        Cenario.aguardar(() -> tela.getString(R.string.roteiro_ui_aviso_coordenada_nao_capturada_abertura).equals(shadowOf(ultimoAlerta()).getMessage()));
        assertNull(shadowOf(tela).getNextStartedActivity());
    }


    @Test
    public void j15DetalheDoRoteiro() throws Exception {
        Cenario.preparar();
        RoteiroUI tela = abrirRoteiros();
        menuDeContexto(tela, R.id.roteiro_ui_lv_roteiros, 1, R.string.roteiro_ui_detalhes);
        RoteiroDetalheUI detalhe = proxima(tela, RoteiroDetalheUI.class);

        assertEquals("Mercado Bom Preço Ltda", texto(detalhe, R.id.roteiro_detalhe_ui_edt_cliente));
        assertEquals(Utils.formatarDate(new Date(), "dd/MM/yyyy"), texto(detalhe, R.id.roteiro_detalhe_ui_edt_data_visita));
        assertEquals("Aberto", texto(detalhe, R.id.roteiro_detalhe_ui_edt_status));
        assertEquals("Conferir a ponta de gôndola", texto(detalhe, R.id.roteiro_detalhe_ui_edt_observacao));
        assertEquals("", texto(detalhe, R.id.roteiro_detalhe_ui_edt_hora_inicio));
    }


    /** A long press on a routine, its justification with the client's first rupture motive. */
    private static void justificar(RotinaUI tela, int posicao) {
        menuDeContexto(tela, R.id.rotina_ui_lv_rotinas, posicao, R.string.justificar_nao_execucao_atividade);
        shadowOf(ultimoAlerta()).clickOnItem(0);
        clicar(ultimoAlerta(), DialogInterface.BUTTON_POSITIVE);
    }

    private static void clicarTexto(View view, String texto) {
        if (view instanceof TextView && texto.equals(((TextView) view).getText().toString())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clicarTexto(((ViewGroup) view).getChildAt(i), texto);
            }
        }
    }

    /** The home's Roteiro entry, on a device that lets the app use its location. */
    private static RoteiroUI abrirRoteiros() {
        shadowOf(Main.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Promoter home = Robolectric.buildActivity(Promoter.class).setup().get();
        shadowOf((ListView) home.findViewById(R.id.promoter_ui_lv_menu)).performItemClick(0);
        return proxima(home, RoteiroUI.class);
    }

    private static void abrir(RoteiroUI tela, int posicao) {
        shadowOf((ListView) tela.findViewById(R.id.roteiro_ui_lv_roteiros)).performItemClick(posicao);
    }

    /** A long press on a row, then the item of its context menu. */
    private static void menuDeContexto(Activity tela, int idLista, int posicao, int item) {
        ListView lista = tela.findViewById(idLista);
        System.out.println("CTX " + lista.getChildCount() + " " + lista.showContextMenuForChild(lista.getChildAt(posicao)));
        ShadowLooper.idleMainLooper();
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) System.out.println("DIALOG " + d + " " + d.isShowing() + " " + (d instanceof AlertDialog ? shadowOf((AlertDialog) d).getMessage() + " " + shadowOf((AlertDialog) d).getTitle() + " " + ((AlertDialog) d).getListView(): ""));
        if (tela instanceof RotinaUI) { br.com.cylavo.promoter.model.Roteiro r = org.robolectric.util.ReflectionHelpers.getField(tela, "roteiro"); System.out.println("RR " + org.robolectric.util.ReflectionHelpers.getField(tela, "roteiroRotina") + " " + r.getCliente().getRamoAtividade() + " " + new br.com.cylavo.promoter.helper.RotinaUIHelper(tela, null).getListaMotivoRuptura(r.getCliente())); }
        System.out.println("MR " + Cenario.contar("SELECT _id FROM motivo_ruptura") + " " + Cenario.contar("SELECT * FROM motivo_ruptura_has_ramo_atividade"));
        AlertDialog menu = ultimoAlerta();
        for (int i = 0; i < menu.getListView().getCount(); i++) {
            if (tela.getString(item).equals(menu.getListView().getItemAtPosition(i).toString())) {
                shadowOf(menu).clickOnItem(i);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private static <T extends Activity> T proxima(Activity de, Class<T> tela) {
        Intent intent = shadowOf(de).getNextStartedActivity();
        assertEquals(tela.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(tela, intent).setup().get();
    }

    /** The result a finished screen set, handed to the screen that started it. */
    private static void devolver(Activity tela, Activity chamador) {
        assertTrue(tela.isFinishing());
        shadowOf(chamador).receiveResult(tela.getIntent(), shadowOf(tela).getResultCode(), shadowOf(tela).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** The camera: a JPEG written to the file the app asked for, then RESULT_OK. */
    private static void fotografar(Activity tela) throws Exception {
        Intent camera = shadowOf(tela).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri uri = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File arquivo = new File(tela.getExternalFilesDir(null), uri.getPath().replaceFirst("^/external_files/", ""));
        arquivo.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", arquivo);
        shadowOf(tela).receiveResult(camera, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
    }

    private static String texto(Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    private static AlertDialog ultimoAlerta() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void clicar(AlertDialog alerta, int botao) {
        alerta.getButton(botao).performClick();
        ShadowLooper.idleMainLooper();
    }
}
