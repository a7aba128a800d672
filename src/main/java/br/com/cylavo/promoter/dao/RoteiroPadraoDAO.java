/*
 * Persists RoteiroPadrao records in the roteiro_padrao table and manages their active flag and
 * dependent rows. salvar writes the header row and then passes each attached RoteiroRotina to
 * RoteiroRotinaDAO. The listing methods query RoteiroPadrao.COLUNAS and build objects through
 * criarObjeto. apagarRoteiroPadraoERelacionamentos walks rotinas, atividades and sub-atividades to
 * delete the whole tree, and inativarTodos clears the active flag on every row. All DAOs created
 * here share the same SQLiteDatabase handle.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.RoteiroPadrao;
import br.com.cylavo.promoter.model.RoteiroRotina;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

public class RoteiroPadraoDAO extends GenericoDAO<Integer, RoteiroPadrao> {
    public RoteiroPadraoDAO(SQLiteDatabase db) {
        super("roteiro_padrao", db);
    }

    @Override
    public boolean recriarTabela() throws DAOException {
        return recriarTabela(RoteiroPadrao.CREATE_TABLE);
    }

    @Override
    public boolean salvar(RoteiroPadrao objeto) throws DAOException {
        ContentValues values = new ContentValues();

        values.put("_id", objeto.getId());
        values.put("descricao", objeto.getDescricao());
        values.put("status_ativo", objeto.getStatusAtivo());

        // As in the other DAOs, the existence check on the id tells the parent salvar whether this
        // record is already stored.
        boolean salvou = salvar(values, pesquisar(objeto.getId(), RoteiroPadrao.COLUNAS, false) != null);

        if(!salvou){
            return false;
        }

        // Rotinas are saved only after the header succeeds, and a null or empty list saves only
        // the header. The loop stops at the first failed save and returns false; the header and
        // any rotinas saved before it stay written, since this method undoes nothing.
        if (objeto.getRoteirosRotina() != null && !objeto.getRoteirosRotina().isEmpty()) {
            RoteiroRotinaDAO roteiroRotinaDAO = new RoteiroRotinaDAO(db);

            for (RoteiroRotina roteiroRotina : objeto.getRoteirosRotina()) {
                if(!roteiroRotinaDAO.salvar(roteiroRotina)){
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public boolean apagar(RoteiroPadrao objeto) throws DAOException {
        return apagar(String.valueOf(objeto.getId()), "roteiro_padrao");
    }

    @Override
    public List<RoteiroPadrao> listar(boolean completo, String... colunas) throws DAOException {
        Cursor cursor = null;

        try {
            final List<RoteiroPadrao> objetos = new ArrayList<>();
            cursor = db.query(tabela, RoteiroPadrao.COLUNAS, null, null, null, null, criarOrderBy(colunas));

            while (cursor.moveToNext()) {
                // criarObjeto here never returns null, so each cursor row becomes exactly one list
                // entry.
                objetos.add(criarObjeto(cursor, completo));
            }

            return objetos;
        } catch (Exception ex) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, tabela), ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public List<RoteiroPadrao> listarAtivos(boolean completo, String... colunas) throws DAOException {
        Cursor cursor = null;

        try {
            final List<RoteiroPadrao> objetos = new ArrayList<>();
            StringBuilder selection = new StringBuilder();
            selection.append("status_ativo").append(" = ? ");
            // Active means status_ativo equals 1, the flag that inativarTodos clears.
            String[] selectionArgs = {String.valueOf(1)};

            cursor = db.query(tabela, RoteiroPadrao.COLUNAS, selection.toString(), selectionArgs, null, null, criarOrderBy(colunas));

            while (cursor.moveToNext()) {
                objetos.add(criarObjeto(cursor, completo));
            }

            return objetos;
        } catch (Exception ex) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, tabela), ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected RoteiroPadrao criarObjeto(Cursor cursor, boolean completo) throws DAOException {
        RoteiroPadrao objeto = new RoteiroPadrao();

        objeto.setId(cursor.getInt(cursor.getColumnIndex("_id")));

        int indiceColuna = cursor.getColumnIndex("descricao");

        if (indiceColuna != -1) {
            objeto.setDescricao(cursor.getString(indiceColuna));
        }


        indiceColuna = cursor.getColumnIndex("status_ativo");

        if (indiceColuna != -1) {
            // Any non-zero stored value counts as active: 1 gives TRUE and 0 gives FALSE.
            objeto.setStatusAtivo(cursor.getInt(indiceColuna) == 0 ? Boolean.FALSE : Boolean.TRUE);
        }


        return objeto;
    }

    /**
     * Deletes bottom-up: for each rotina, its atividades and their sub-atividades, then the
     * rotina, and finally the padrão. A null argument does nothing. Exceptions go to
     * Main.handleException and are not rethrown, so the caller gets no signal, and rows deleted
     * before the failure stay deleted.
     */
    public void apagarRoteiroPadraoERelacionamentos(RoteiroPadrao roteiroPadrao){
        try {
            if(roteiroPadrao != null) {
                RoteiroRotinaDAO roteiroRotinaDAO = new RoteiroRotinaDAO(db);
                AtividadeDAO atividadeDAO = new AtividadeDAO(db);
                SubAtividadeDAO subAtividadeDAO = new SubAtividadeDAO(db);
                RoteiroPadraoDAO roteiroPadraoDAO = new RoteiroPadraoDAO(db);

                // Each level is listed before its parent is deleted, because the lookups are made
                // through the parent object.
                List<RoteiroRotina> listaRoteiroRotina = roteiroRotinaDAO.listar(roteiroPadrao, false);

                for (RoteiroRotina roteiroRotina : listaRoteiroRotina) {

                    List<Atividade> listaAtividades = atividadeDAO.listar(roteiroRotina, false);

                    for (Atividade atividade : listaAtividades) {

                        atividadeDAO.apagar(atividade);
                        // SubAtividadeDAO.apagar is given the atividade itself rather than
                        // individual sub-atividades.
                        subAtividadeDAO.apagar(atividade);

                    }

                    roteiroRotinaDAO.apagar(roteiroRotina);

                }

                roteiroPadraoDAO.apagar(roteiroPadrao);
            }
        }catch (Exception ex){
            Main.handleException(ex);
        }
    }

    public boolean inativarTodos () throws DAOException {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("status_ativo", false);
            // A null where clause updates every row, and Android binds the boolean as 0, which
            // listarAtivos excludes. update returns the affected-row count, so an empty table (0
            // rows) still yields true.
            if (db.update(tabela, contentValues, null, null) != -1) {
                return true;
            }
            return false;
        } catch (Exception ex) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_inativar, tabela), ex);
        }
    }

}
