/*
 * Drives the material screens end to end: a stock request, the photo of an exposure, a move from
 * the promoter's stock to a client, and the pending and rejected photo flow with its
 * justification. Each test starts with Cenario.preparar and opens screens from the home.
 * Assertions check the local tables through SQL counts and the bodies Backend recorded after
 * Cenario.sincronizar. abrirMovimento opens a movement by its id from a list tab,
 * fotografarExposicao taps the first photo cell and completes the capture, and selecionar lets the
 * main looper run a spinner's selection.
 */
package br.com.cylavo.promoter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import backend.Backend;
import br.com.cylavo.promoter.model.MovimentacaoMaterial;
import br.com.cylavo.promoter.ui.FotoPendenteUI;
import br.com.cylavo.promoter.ui.FotoReprovadaJustificativaUI;
import br.com.cylavo.promoter.ui.FotoReprovadaUI;
import br.com.cylavo.promoter.ui.MaterialMovimentoUI;
import br.com.cylavo.promoter.ui.MaterialSolicitarUI;
import br.com.cylavo.promoter.ui.MaterialUI;
import br.com.cylavo.promoterandroid.R;

@RunWith(RobolectricTestRunner.class)
public class MaterialTest {

    /** The movement that the office sent with this id, from a MaterialUI tab. */
    private static MaterialMovimentoUI abrirMovimento(MaterialUI material, int lista, int id) {
        // Reads the list the caller names, which can be any tab of MaterialUI, so the same lookup
        // serves the requested movements and the stock movements.
        ListView lv = material.findViewById(lista);
        // Matches on the movement id instead of a fixed position, so a change in row order does
        // not break the test; a row whose id matches is clicked, and a list with no match gets no
        // click.
        for (int i = 0; i < lv.getCount(); i++) {
            // Every item is cast to MovimentacaoMaterial, so the list must hold only those or the
            // cast throws.
            if (((MovimentacaoMaterial) lv.getItemAtPosition(i)).getId() == id) {
                shadowOf(lv).performItemClick(i);
            }
        }
        // Opens the MaterialMovimentoUI that the row click started from material.
        return Cenario.abrir(material, MaterialMovimentoUI.class);
    }

    /**
     * Only the first cell of the first row of the photo table is tapped, so each call takes
     * exactly one exposure photo.
     */
    private static void fotografarExposicao(MaterialMovimentoUI tela) throws Exception {
        ((TableRow) ((TableLayout) tela.findViewById(R.id.material_movimento_ui_tl_fotos)).getChildAt(0)).getChildAt(0).performClick();
        Cenario.fotografar(tela);
    }

    private static void selecionar(Spinner spinner, int posicao) {
        // Spinner.setSelection does not call the selection listener at once; the listener runs
        // later, from the main looper.
        spinner.setSelection(posicao);
        // Advancing the looper 100 ms lets the screen react to the new type before the next step
        // reads or changes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Opens the screen again from the home entry and returns its row count, so the test can see a
     * photo leave a list after a sync or a justification.
     */
    private static int listadas(int entrada, Class<? extends android.app.Activity> tela, int lista) {
        return ((ListView) Cenario.abrirDaHome(entrada, tela).findViewById(lista)).getCount();
    }

    @Test
    public void solicitarFotografarExposicaoEMoverEstoqueParaCliente() throws Exception {
        // Each test starts from the scenario's data; later ids such as 1001 and 1002 come from it.
        Cenario.preparar();
        MaterialUI material = Cenario.abrirDaHome(8, MaterialUI.class);

        // A stock request: the client picked under "Execução Cliente" is not kept.
        shadowOf((ListView) material.findViewById(R.id.material_ui_materiais_lv_novos_materiais)).performItemClick(0);
        // The first new-material row opens the request screen.
        MaterialSolicitarUI solicitar = Cenario.abrir(material, MaterialSolicitarUI.class);
        Spinner tipo = solicitar.findViewById(R.id.material_solicitar_tipo_solicitacao);
        // Type position 1 is the one under which a client is picked; switching to position 2
        // afterwards is the case in which the chosen client must be dropped.
        selecionar(tipo, 1);
        Cenario.escolherCliente(solicitar, R.id.material_solicitar_ui_ib_procurar, 2);
        selecionar(tipo, 2);
        ((EditText) solicitar.findViewById(R.id.material_solicitar_ui_edt_quantidade_solicitada)).setText("3");
        solicitar.findViewById(R.id.material_solicitar_ui_bt_solicitar).performClick();
        // The screen finishes only when the request is accepted, so this proves the save went
        // through.
        assertTrue(solicitar.isFinishing());
        Cenario.sincronizar();
        // Takes the first body recorded for this IMEI on that endpoint; the body is a JSON array
        // and its first element is the request.
        JSONObject pedido = new JSONArray(Backend.recebidos("UtilService/enviar/" + Cenario.IMEI + "/72").get(0)).getJSONObject(0);
        // The 3 typed in the quantity field arrives under key "e".
        assertEquals(3, pedido.getInt("e"));
        // No "c" key confirms that the client picked under type 1 never reached the payload.
        assertFalse(pedido.has("c"));

        // Movement 1001 is opened from the requested tab and gets one exposure photo.
        fotografarExposicao(abrirMovimento(material, R.id.material_ui_materiais_lv_solicitados, 1001));
        // The join requires both the photo link row and the exposure date, so a photo saved
        // without the date, or a date without the photo, counts 0.
        assertEquals(1, Cenario.contar("SELECT * FROM movimentacao_material m JOIN movimentacao_material_has_foto f"
                + " ON f.id_movimentacao_material = m._id WHERE m._id = 1001 AND m.data_exposicao IS NOT NULL"));

        // Two of the five in the promoter's stock go to client 2.
        MaterialMovimentoUI estoque = abrirMovimento(material, R.id.material_ui_materiais_estoque_solicitados, 1002);
        // The target client is chosen in the movement screen before the quantity and the photo.
        Cenario.escolherCliente(estoque, R.id.material_movimento_ui_ib_procurar, 2);
        ((EditText) estoque.findViewById(R.id.material_movimento_ui_et_quantidade_solicitada)).setText("2");
        // Taking the photo here also saves the move, which is why the screen is finishing right
        // after.
        fotografarExposicao(estoque);
        assertTrue(estoque.isFinishing());
        // Worked number: movement 1002 held 5 units in the promoter's stock, 2 left for the
        // client, so 5 − 2 = 3 remain.
        assertEquals(1, Cenario.contar("SELECT * FROM movimentacao_material WHERE _id = 1002 AND quantidade_estoque_promotor = 3"));
        // The move itself is stored as a separate movement row for client 2, with quantity 2 and
        // its exposure date filled.
        assertEquals(1, Cenario.contar("SELECT * FROM movimentacao_material WHERE id_cliente = 2 AND quantidade_movimentada = 2"
                + " AND data_exposicao IS NOT NULL"));
    }

    @Test
    public void fotoPendenteListadaEFotoReprovadaJustificada() throws Exception {
        Cenario.preparar();
        // Same exposure photo as the first test, so a single pending photo exists before the sync.
        fotografarExposicao(abrirMovimento(Cenario.abrirDaHome(8, MaterialUI.class), R.id.material_ui_materiais_lv_solicitados, 1001));
        // Before the sync the photo is pending and listed once.
        assertEquals(1, listadas(6, FotoPendenteUI.class, R.id.foto_pendente_ui_lv_foto));
        Cenario.sincronizar();
        // After the sync the upload removes it from the pending list.
        assertEquals(0, listadas(6, FotoPendenteUI.class, R.id.foto_pendente_ui_lv_foto));

        // The photo's name is taken from the uploaded body so the supervisor review can point at
        // that exact photo.
        String nome = new JSONObject(Backend.recebidos("FotoService/enviar/" + Cenario.IMEI + "/74").get(0)).getString("nomeFoto");
        JsonObject revisao = new JsonObject();
        revisao.addProperty("nome", nome);
        revisao.addProperty("status", "REPROVADA");
        revisao.addProperty("obsSupervisor", "Display fora da área");
        // The REPROVADA review is queued on the backend before the next sync, which is what brings
        // it to the device.
        Backend.fotosRevisadas().add(revisao);
        Cenario.sincronizar();

        FotoReprovadaUI reprovadas = Cenario.abrirDaHome(7, FotoReprovadaUI.class);
        shadowOf((ListView) reprovadas.findViewById(R.id.foto_reprovada_ui_lv_foto)).performItemClick(0);
        FotoReprovadaJustificativaUI justificativa = Cenario.abrir(reprovadas, FotoReprovadaJustificativaUI.class);
        // The reason is checked with endsWith because the text view shows it after a label.
        assertTrue(((TextView) justificativa.findViewById(R.id.foto_reprovada_justificativa_ui_tv_motivo)).getText().toString().endsWith("Display fora da área"));
        ((EditText) justificativa.findViewById(R.id.foto_reprovada_justificativa_ui_ed_justificativa)).setText("Loja mudou o layout");
        justificativa.findViewById(R.id.foto_reprovada_justificativa_ui_bt_salvar).performClick();
        assertTrue(justificativa.isFinishing());
        // Once justified, the photo leaves the rejected list, which drops from one row to none.
        assertEquals(0, listadas(7, FotoReprovadaUI.class, R.id.foto_reprovada_ui_lv_foto));

        Cenario.sincronizar();
        // The justification is sent on another endpoint, again as the first element of a JSON
        // array.
        JSONObject enviada = new JSONArray(Backend.recebidos("FotoService/enviar/" + Cenario.IMEI + "/75").get(0)).getJSONObject(0);
        // The same nomeFoto ties the promoter's answer to the rejected photo.
        assertEquals(nome, enviada.getString("nomeFoto"));
        assertEquals("Loja mudou o layout", enviada.getString("obsPromotor"));
    }
}
