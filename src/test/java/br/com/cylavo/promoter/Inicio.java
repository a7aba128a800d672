package br.com.cylavo.promoter;

import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.cylavo.promoterandroid.R;

/**
 * Starts the app as its host does (the application Main, then the launcher activity) and prints
 * the home screen's entries and menu. Not part of the suite: mvn -B -q test -Dtest=Inicio
 */
@RunWith(RobolectricTestRunner.class)
public class Inicio {

    @Test
    public void inicio() {
        Promoter promoter = Robolectric.buildActivity(Promoter.class).setup().get();

        ListView lista = promoter.findViewById(R.id.promoter_ui_lv_menu);
        System.out.println("Entradas:");
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            TextView descricao = lista.getAdapter().getView(i, null, lista).findViewById(R.id.principal_ui_linha_tv_descricao);
            System.out.println("  " + descricao.getText());
        }

        Menu menu = shadowOf(promoter).getOptionsMenu();
        System.out.println("Menu:");
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                System.out.println("  " + item.getTitle());
            }
        }
    }
}
