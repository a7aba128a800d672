/*
 * Opens the release notes from the home's options menu and checks that the entries received in
 * setup list only the latest version and that the second row's type label reads as a correction.
 */
package br.com.cylavo.promoter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.cylavo.promoter.ui.NovidadeUI;
import br.com.cylavo.promoterandroid.R;

@RunWith(RobolectricTestRunner.class)
public class NovidadeTest {

    @Test
    public void asNovidadesDaUltimaVersaoChegamPeloSincronismo() throws Exception {
        Cenario.preparar();
        // The home is built fully so its options menu exists before the menu action runs.
        Promoter home = Robolectric.buildActivity(Promoter.class).setup().get();
        shadowOf(home).getOptionsMenu().performIdentifierAction(R.id.promoter_ui_menu_novidades, 0);
        ListView lista = Cenario.abrir(home, NovidadeUI.class).findViewById(R.id.novidade_ui_lv_novidades);

        // versao_apk.json: two entries of 6.83 and one of 6.82.
        assertEquals(2, lista.getAdapter().getCount());
        // Position 1 is the second row, built by the adapter's getView.
        TextView tipo = lista.getAdapter().getView(1, null, lista).findViewById(R.id.novidade_ui_linha_tv_tipo);
        assertEquals("Tipo: Correção", tipo.getText().toString());
    }
}
