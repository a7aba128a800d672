/*
 * Checks that opening the app's database creates a table for every model class that declares a
 * CREATE_TABLE string. It collects the table names SQLite lists in sqlite_master, then scans the
 * compiled model classes, reads each one's static CREATE_TABLE by reflection and pulls out the
 * table name. The existing names are then removed, so whatever is left names a table the helper
 * never created.
 */
package br.com.cylavo.promoter;

import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import br.com.cylavo.promoter.db.PromoterDatabaseHelper;
import br.com.cylavo.promoter.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class BancoDeDadosTest {

    /**
     * Captures the first word after CREATE TABLE, skipping an optional IF NOT EXISTS and an
     * opening bracket: CREATE TABLE IF NOT EXISTS [cliente] ( yields cliente.
     */
    private static final Pattern TABELA = Pattern.compile("CREATE TABLE (?:IF NOT EXISTS )?\\[?(\\w+)", Pattern.CASE_INSENSITIVE);

    @Test
    public void oBancoAbreComTodasAsTabelasDosModelos() throws Exception {
        Utils.putPreferencia(String.class, Main.getAppContext(), "UNIDADE", "teste");
        SQLiteDatabase db = PromoterDatabaseHelper.getInstance(Main.getAppContext()).getWritableDatabase();

        Set<String> existentes = new HashSet<>();
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[] {"table"})) {
            while (c.moveToNext()) {
                // Names are lowercased here and on the expected side, so case differences between
                // the SQL and SQLite do not count.
                existentes.add(c.getString(0).toLowerCase());
            }
        }
        Set<String> esperadas = new HashSet<>();
        // This path is relative to the working directory, so it needs the compiled classes under
        // target/classes, or listFiles returns null and the loop throws.
        File pasta = new File("target/classes/br/com/cylavo/promoter/model");
        for (File arquivo : pasta.listFiles()) {
            String nome = arquivo.getName();
            // FotoResposta: modelo que nenhuma classe do app usa, sem tabela no onCreate
            if (!nome.endsWith(".class") || nome.equals("FotoResposta.class")) continue;
            // Drops the six characters of .class to get the simple class name.
            Class<?> classe = Class.forName("br.com.cylavo.promoter.model." + nome.substring(0, nome.length() - 6));
            try {
                Field campo = classe.getDeclaredField("CREATE_TABLE");
                campo.setAccessible(true);
                Matcher m = TABELA.matcher((String) campo.get(null));
                // A CREATE_TABLE the pattern cannot match fails with the class name as its
                // message.
                assertTrue(classe.getName(), m.find());
                esperadas.add(m.group(1).toLowerCase());
            } catch (NoSuchFieldException semTabela) {
                // classe sem tabela própria
            }
        }
        esperadas.removeAll(existentes);
        assertTrue("Tabelas não criadas: " + esperadas, esperadas.isEmpty());
    }
}
