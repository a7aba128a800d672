package br.com.cylavo.promoter;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.cylavo.promoter.receiver.StorageReceiver;

/** An update of the app is logged as such, and only once the unit (hence the database) is known. */
@RunWith(RobolectricTestRunner.class)
public class StorageReceiverTest {

    @Test
    public void atualizacaoDoAplicativo() throws Exception {
        Intent atualizado = new Intent(Intent.ACTION_MY_PACKAGE_REPLACED);
        new StorageReceiver().onReceive(Cenario.app(), atualizado);

        Cenario.preparar();
        new StorageReceiver().onReceive(Cenario.app(), atualizado);
        assertEquals(1, Cenario.contar("SELECT _id FROM historico_promotor WHERE acao = ?", "APLICACAO_ATUALIZADA"));
        assertEquals(0, Cenario.contar("SELECT _id FROM historico_promotor WHERE acao = ?", "CARTAO_SD_MONTADO"));
    }
}
