/*
 * Base for the screen helpers: it opens a writable SQLite connection from the
 * `PromoterDatabaseHelper` instance when constructed. It registers each use with `AcessandoBanco`
 * by class name. `close` frees that registration and shuts the connection and helper only when
 * `emUso` reports false.
 */
package br.com.cylavo.promoter.helper;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.db.AcessandoBanco;
import br.com.cylavo.promoter.db.PromoterDatabaseHelper;

public class BaseUIHelper extends Activity
{
    protected PromoterDatabaseHelper databaseHelper;
    protected SQLiteDatabase db;

    public BaseUIHelper(Context context)
    {
        openDB(context);
    }

    public void closeDb()
    {
        if(db != null)
        {
            db.close();
            db = null;
        }
    }

    /**
     * Releases this class's registration first, so the following check sees its own use already
     * removed. A helper still marked in use keeps the database open.
     */
    public void close()
    {
        AcessandoBanco.getInstance().liberar(getClass().toString());
        if(!AcessandoBanco.getInstance().emUso())
        {
            closeDb();
            databaseHelper.close();
            databaseHelper = null;
        }
    }

    public boolean isOpen()
    {
        return (db != null) ? db.isOpen() : false;
    }

    /**
     * The use is registered before the connection is taken. The helper is fetched only if this
     * object has none.
     */
    public void openDB(Context context)
    {
        AcessandoBanco.getInstance().usar(getClass().toString());
        if(databaseHelper == null)
            databaseHelper = PromoterDatabaseHelper.getInstance(context);
        db = databaseHelper.getWritableDatabase();
    }

    public SQLiteDatabase getDb()
    {
        return db;
    }

}
