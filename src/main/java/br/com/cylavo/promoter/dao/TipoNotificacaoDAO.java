/*
 * Maps TipoNotificacao records to the tipo_notificacao table and keeps their link to a
 * ModeloChecklist in the join table tipo_notificacao_has_modelo_checklist. salvar first brings the
 * join table in line with the object: when a modelo is set and that exact pair is not yet stored,
 * every link for this id is removed and the new pair is inserted; when no modelo is set, every
 * link for this id is removed. Only after that is the main row looked up and written through
 * GenericoDAO. Reading a row runs a second query on the join table and loads the first linked
 * ModeloChecklist through ModeloChecklistDAO, so each listed row costs extra queries. listarAtivos
 * filters on ativo equal to 1.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.ModeloChecklist;
import br.com.cylavo.promoter.model.TipoNotificacao;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

public class TipoNotificacaoDAO extends GenericoDAO<Integer, TipoNotificacao> {

    public TipoNotificacaoDAO(SQLiteDatabase db) {
        super("tipo_notificacao", db);
    }

    @Override
    public boolean recriarTabela() throws DAOException {
        return recriarTabela(TipoNotificacao.CREATE_TABLE);
    }

    @Override
    public boolean salvar(TipoNotificacao tipoNotificacao) throws DAOException {
        ContentValues values = new ContentValues();
        values.put("_id", tipoNotificacao.getId());
        values.put("descricao", tipoNotificacao.getDescricao());
        values.put("ativo", tipoNotificacao.getAtivo());
        values.put("comentario", tipoNotificacao.getComentario());

        // The join table is changed before the main row is looked up and written, so the link rows
        // are already updated even if the later save fails.
        if (tipoNotificacao.getModeloChecklist() != null) {
            StringBuilder where = new StringBuilder();
            where.append("id_tipo_notificacao").append(" = ? AND ").append("id_modelo_checklist").append(" = ? ");
            String[] args = new String[] { String.valueOf(tipoNotificacao.getId()), String.valueOf(tipoNotificacao.getModeloChecklist().getId()) };

            Cursor cursor = null;
            try {
                cursor = this.db.query("tipo_notificacao_has_modelo_checklist", TipoNotificacao.TipoNotificacaoModeloChecklist.COLUNAS, where.toString(), args, null, null, null);
                // A count of 0 means this exact pair is absent. For example, if type 5 is linked
                // to checklist 3 and is now set to checklist 7, the query for (5, 7) finds
                // nothing, so (5, 3) is deleted and (5, 7) is inserted; if (5, 7) already exists,
                // nothing changes.
                if (cursor.getCount() == 0) {
                    StringBuilder clausulaDelete = new StringBuilder();
                    String[] argDelete = null;
                    clausulaDelete.append("id_tipo_notificacao").append(" = ?");
                    argDelete = new String[] { String.valueOf(tipoNotificacao.getId()) };
                    // Deleting every link for this id before inserting keeps at most one join row
                    // per notification type written by this method.
                    this.db.delete("tipo_notificacao_has_modelo_checklist", clausulaDelete.toString(), argDelete);

                    ContentValues tipoNotificacaoModeloChecklistValues = new ContentValues();
                    tipoNotificacaoModeloChecklistValues.put("id_tipo_notificacao", tipoNotificacao.getId());
                    tipoNotificacaoModeloChecklistValues.put("id_modelo_checklist", tipoNotificacao.getModeloChecklist().getId());
                    // The result of insert is not checked here.
                    this.db.insert("tipo_notificacao_has_modelo_checklist", null, tipoNotificacaoModeloChecklistValues);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            // With no modelo set, every link for this id is removed, so the type reads back with
            // no ModeloChecklist.
            StringBuilder clausulaDelete = new StringBuilder();
            String[] argDelete = null;
            clausulaDelete.append("id_tipo_notificacao").append(" = ?");
            argDelete = new String[] { String.valueOf(tipoNotificacao.getId()) };
            this.db.delete("tipo_notificacao_has_modelo_checklist", clausulaDelete.toString(), argDelete);
        }

        TipoNotificacao obj = pesquisar(tipoNotificacao.getId(), TipoNotificacao.COLUNAS, false);

        boolean novo = true;
        if (obj != null) {
            novo = false;
        }
        // The negated flag is passed, so the inherited salvar receives true when a row with this
        // id already exists.
        return salvar(values, !novo);
    }

    @Override
    public boolean apagar(TipoNotificacao tipo) throws DAOException {
        return apagar(String.valueOf(tipo.getId()), "tipo_notificacao");
    }

    @Override
    public List<TipoNotificacao> listar(boolean carregarObjetos, String... colunaOrdenadora) throws DAOException {
        List<TipoNotificacao> lista = null;
        Cursor cursor = null;
        try {
            lista = new ArrayList<TipoNotificacao>();
            cursor = db.query(tabela, TipoNotificacao.COLUNAS, null, null, null, null, criarOrderBy(colunaOrdenadora));
            while (cursor.moveToNext()) {
                lista.add(criarObjeto(cursor, carregarObjetos));
            }
        } catch (Exception e) {
            String erro = Main.getAppContext().getString(R.string.erro_listar, tabela);
            throw new DAOException(erro, e);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return lista;
    }

    /**
     * Same as listar but restricted to rows whose ativo equals 1, bound as the string "1".
     */
    public List<TipoNotificacao> listarAtivos(boolean carregarObjetos, String... colunaOrdenadora) throws DAOException {
        List<TipoNotificacao> lista = null;
        Cursor cursor = null;
        String[] args = null;
        StringBuilder where = new StringBuilder();
        try {
            lista = new ArrayList<TipoNotificacao>();

            where.append("ativo").append(" = ? ");
            args = new String[] { String.valueOf(1) };

            cursor = db.query(tabela, TipoNotificacao.COLUNAS, where.toString(), args, null, null, criarOrderBy(colunaOrdenadora));
            while (cursor.moveToNext()) {
                lista.add(criarObjeto(cursor, carregarObjetos));
            }
        } catch (Exception e) {
            String erro = Main.getAppContext().getString(R.string.erro_listar, tabela);
            throw new DAOException(erro, e);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return lista;
    }

    @Override
    protected TipoNotificacao criarObjeto(Cursor cursor, boolean carregarObjetos) throws DAOException {
        TipoNotificacao object = new TipoNotificacao();

        // _id has no -1 check and must be in the projection; the join lookup below also relies on
        // this id.
        object.setId(cursor.getInt(cursor.getColumnIndex("_id")));

        int idx = cursor.getColumnIndex("descricao");
        if (idx != -1) {
            object.setDescricao((cursor.getString(idx)));
        }

        idx = cursor.getColumnIndex("ativo");
        if (idx != -1) {
            object.setAtivo(cursor.getInt(idx) == 0 ? Boolean.FALSE : Boolean.TRUE);
        }

        idx = cursor.getColumnIndex("comentario");
        if (idx != -1) {
            object.setComentario(cursor.getString(idx));
        }

        Cursor cursorModeloChecklist = null;
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT ").append("id_modelo_checklist").append(" FROM ").append("tipo_notificacao_has_modelo_checklist").append(" WHERE ").append(
                    "id_tipo_notificacao").append(" = ? ");
            String[] args = new String[] { String.valueOf(object.getId()) };
            // A separate raw query on the join table runs for every row built, whatever columns
            // the main projection had.
            cursorModeloChecklist = this.db.rawQuery(sql.toString(), args);

            // Only the first link found is used; if the join table holds more than one row for
            // this id, the others are ignored.
            if (cursorModeloChecklist.moveToNext()) {
                // carregarObjetos is passed through, so the caller decides whether the checklist
                // loads its own related objects.
                object.setModeloChecklist(new ModeloChecklistDAO(db).pesquisar(cursorModeloChecklist.getInt(0), ModeloChecklist.COLUNAS, carregarObjetos));
            }

        } catch (Exception e) {
            String erro = Main.getAppContext().getString(R.string.erro_pesquisar_id, tabela, String.valueOf(object.getId()));
            // Failures are reported with the erro_pesquisar_id resource, formatted with the table
            // name and this row's id, and the finally block still closes the join cursor.
            throw new DAOException(erro, e);
        } finally {
            if (cursorModeloChecklist != null) {
                cursorModeloChecklist.close();
            }
        }
        return object;
    }
}
