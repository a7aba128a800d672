/*
 * Persists Usuario records (id, email, nome, ativo) in the "usuario" table. Saving goes through
 * the inherited save, told whether the id already exists. Reading maps cursor rows to objects in
 * criarObjeto, either for all users or only for those whose ativo column is 1. Query failures are
 * wrapped in a DAOException with a localized message naming the table, and cursors are closed in
 * finally.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Usuario;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

public class UsuarioDAO extends GenericoDAO<Integer, Usuario> {

    public UsuarioDAO(SQLiteDatabase db) {
        super("usuario", db);
    }

    @Override
    public boolean recriarTabela() throws DAOException {
        return recriarTabela(Usuario.CREATE_TABLE);
    }

    @Override
    public boolean salvar(Usuario usuario) throws DAOException {
        ContentValues dados = new ContentValues();
        dados.put("_id", usuario.getId());
        dados.put("email", usuario.getEmail());
        dados.put("nome", usuario.getNome());
        dados.put("ativo", usuario.getAtivo());

        // Unlike the traffic DAOs, the id is not copied back onto the object after saving. The
        // lookup only supplies whether a row with this id exists.
        Usuario base = pesquisar(usuario.getId(), Usuario.COLUNAS, false);
        return salvar(dados, base != null);
    }

    @Override
    public boolean apagar(Usuario usuario) throws DAOException {
        // Deletes the row whose id matches, passed as text along with the table name.
        return apagar(String.valueOf(usuario.getId()), "usuario");
    }

    @Override
    public List<Usuario> listar(boolean resumido, String... orderBy) throws DAOException {
        Cursor c = null;
        List<Usuario> lista;
        try {
            lista = new ArrayList<Usuario>();
            c = this.db.query(this.tabela, Usuario.COLUNAS, null, null, null, null, criarOrderBy(orderBy));
            while (c.moveToNext()){
                lista.add(criarObjeto(c, resumido));
            }
        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, this.tabela), e);
        }finally {
            if(c != null)
                c.close();
        }
        return lista;
    }

    public List<Usuario> listarAtivos(boolean resumido, String... orderBy) throws DAOException {
        Cursor c = null;
        List<Usuario> lista;
        try {
            lista = new ArrayList<Usuario>();
            StringBuilder where = new StringBuilder().append("ativo").append(" = ? ");
            // Matches only rows whose ativo equals 1, bound as a string argument. Ordering comes
            // from criarOrderBy, the same as in listar.
            c = this.db.query(this.tabela, Usuario.COLUNAS, where.toString(), new String[] {String.valueOf(1)}, null, null, criarOrderBy(orderBy));
            while (c.moveToNext()){
                lista.add(criarObjeto(c, resumido));
            }
        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, this.tabela), e);
        }finally {
            if(c != null)
                c.close();
        }
        return lista;
    }

    @Override
    protected Usuario criarObjeto(Cursor c, boolean completo) {
        Usuario usuario = new Usuario();
        // _id is required in the cursor. email, nome and ativo are filled only when their columns
        // are present.
        usuario.setId(c.getInt(c.getColumnIndex("_id")));

        int index = c.getColumnIndex("email");
        if(index != -1)
            usuario.setEmail(c.getString(index));

        index = c.getColumnIndex("nome");
        if(index != -1)
            usuario.setNome(c.getString(index));

        index = c.getColumnIndex("ativo");
        // Any nonzero value reads as TRUE, so a stored 2 counts as active here even though
        // listarAtivos would not select it.
        if(index != -1)
            usuario.setAtivo(c.getInt(index) == 0 ? Boolean.FALSE : Boolean.TRUE);

        return usuario;

    }
}
