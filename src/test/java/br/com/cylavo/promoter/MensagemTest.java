/*
 * Exercises a conversation with an office contact: a text, a photo, a file attachment, a group
 * text that adds a second promoter, and an answer from the office delivered by the backend.
 * posicao finds list rows by their shown name so the test does not depend on row order, and
 * escrever types a text and sends it. After one Cenario.sincronizar the test checks the uploaded
 * message batch, the mensagem table, the S3 keys under mensagens and the open conversation's list.
 */
package br.com.cylavo.promoter;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import backend.Backend;
import br.com.cylavo.promoter.model.Promotor;
import br.com.cylavo.promoter.model.Usuario;
import br.com.cylavo.promoter.ui.ContatoUI;
import br.com.cylavo.promoter.ui.MensagemUI;
import br.com.cylavo.promoter.ui.SelecionaContatoUI;
import br.com.cylavo.promoterandroid.FileChooserUI;
import br.com.cylavo.promoterandroid.R;

@RunWith(RobolectricTestRunner.class)
public class MensagemTest {

    /**
     * Returns the row whose name equals the text; the first match wins.
     */
    private static int posicao(ListView lista, String texto) {
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            Object item = lista.getAdapter().getItem(i);
            // Usuario and Promotor rows are compared by getNome, any other item is compared as
            // itself, which lets the file chooser's rows be matched by the file name string.
            if (texto.equals(item instanceof Usuario ? ((Usuario) item).getNome() : item instanceof Promotor ? ((Promotor) item).getNome() : item)) {
                return i;
            }
        }
        // A missing name fails with the name as the message instead of clicking a wrong row.
        throw new AssertionError(texto);
    }

    /**
     * Types into the message field and taps send, so each call sends exactly one text.
     */
    private static void escrever(MensagemUI tela, String texto) {
        ((EditText) tela.findViewById(R.id.mensagem_ui_edt_mensagem)).setText(texto);
        tela.findViewById(R.id.mensagem_ui_bt_enviar).performClick();
    }

    @Test
    public void textoFotoArquivoEGrupoEnviadosLidosEUmaRespostaDoEscritorio() throws Exception {
        Cenario.preparar();
        ContatoUI contatos = Cenario.abrirDaHome(5, ContatoUI.class);
        ListView lvContatos = contatos.findViewById(R.id.contato_ui_lv_contatos);
        // The contact is found by name, so a change in contact order does not break the test.
        shadowOf(lvContatos).performItemClick(posicao(lvContatos, "Ana Escritório"));
        MensagemUI mensagem = Cenario.abrir(contatos, MensagemUI.class);

        escrever(mensagem, "Bom dia");
        shadowOf(mensagem).clickMenuItem(R.id.mensagem_menu_ui_foto);
        // The photo menu item followed by Cenario.fotografar sends the photo as a message.
        Cenario.fotografar(mensagem);

        // Writes a four-byte file whose bytes begin a PDF header into external storage, so the
        // file chooser has an entry to pick.
        Files.write(new File(Environment.getExternalStorageDirectory(), "relatorio.pdf").toPath(), new byte[] {'%', 'P', 'D', 'F'});
        shadowOf(mensagem).clickMenuItem(R.id.mensagem_menu_ui_anexo);
        // peekNextStartedActivity leaves the intent in the queue for Cenario.abrir and keeps a
        // copy so its result can be delivered later.
        Intent pedidoArquivo = shadowOf(mensagem).peekNextStartedActivity();
        FileChooserUI arquivos = Cenario.abrir(mensagem, FileChooserUI.class);
        ListView lvArquivos = arquivos.findViewById(R.id.file_chooser_ui_lv_arquivos);
        shadowOf(lvArquivos).performItemClick(posicao(lvArquivos, "relatorio.pdf"));
        // The chooser's result intent is handed back to MensagemUI by hand, as if the chooser had
        // returned.
        shadowOf(mensagem).receiveResult(pedidoArquivo, RESULT_OK, shadowOf(arquivos).getResultIntent());

        // Sandra joins the group; the next text goes to both.
        shadowOf(mensagem).clickMenuItem(R.id.mensagem_menu_ui_grupo);
        // Same peek pattern as for the file: the request intent is kept for receiveResult.
        Intent pedidoGrupo = shadowOf(mensagem).peekNextStartedActivity();
        SelecionaContatoUI grupo = Cenario.abrir(mensagem, SelecionaContatoUI.class);
        ListView lvGrupo = grupo.findViewById(R.id.seleciona_contato_ui_lv_contatos);
        // The checkbox is reached through a row built by the adapter's getView instead of a
        // laid-out child of the list.
        lvGrupo.getAdapter().getView(posicao(lvGrupo, "Sandra Promotora"), null, lvGrupo).findViewById(R.id.seleciona_contato_linha_ui_cb_selecao).performClick();
        // Back closes the selector; its result is then passed to MensagemUI by hand.
        grupo.onBackPressed();
        shadowOf(mensagem).receiveResult(pedidoGrupo, RESULT_OK, shadowOf(grupo).getResultIntent());
        escrever(mensagem, "Reunião às 15h");

        JsonObject resposta = new JsonObject();
        resposta.addProperty("a", "Recebido, obrigada");
        resposta.addProperty("b", "20250102103000");
        resposta.addProperty("c", 1);
        // The office's answer is queued for this IMEI before the sync that delivers it.
        Backend.mensagens(Cenario.IMEI).add(resposta);
        Cenario.sincronizar();
        // Draining the main looper lets posted UI updates reach the open conversation.
        shadowOf(Looper.getMainLooper()).idle();

        JSONArray enviadas = new JSONArray(Backend.recebidos("UtilService/enviar/" + Cenario.IMEI + "/68").get(0));
        // Worked count: text, photo, file, and the group text twice (office contact and Sandra)
        // give 1 + 1 + 1 + 2 = 5.
        assertEquals(5, enviadas.length());
        // The group's text to Sandra (promotor 2) names her.
        assertEquals(2, enviadas.getJSONObject(4).getInt("g"));
        // All five outgoing messages are marked LIDA after the sync.
        assertEquals(5, Cenario.contar("SELECT * FROM mensagem WHERE tipo = ? AND status = ?", "SAIDA", "LIDA"));
        // Two rows have attachments: the photo and the PDF.
        assertEquals(2, Cenario.contar("SELECT * FROM mensagem WHERE anexo = 1"));
        // Likewise two uploads landed under the mensagens path.
        assertEquals(2, Backend.s3Chaves().stream().filter(chave -> chave.contains("/mensagens/")).count());
        // The open conversation shows the office's answer and marks it read.
        assertEquals(5, ((ListView) mensagem.findViewById(R.id.mensagem_ui_lista_mensagem)).getAdapter().getCount());
        assertEquals(1, Cenario.contar("SELECT * FROM mensagem WHERE tipo = ? AND status = ? AND mensagem = ?", "ENTRADA", "LIDA", "Recebido, obrigada"));
    }
}
