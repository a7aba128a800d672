/*
 * Persists AtividadeExtra records in the "atividade_extra" SQLite table, with their many-to-many
 * links to Atividade kept in "atividade_extra_has_atividade", using GenericoDAO's shared
 * insert-or-update, delete and lookup helpers. salvar rewrites the link rows and saves each linked
 * Atividade through AtividadeDAO before writing the main row. criarObjeto reverses this, reading
 * the row's columns and then loading each linked Atividade by id. listar returns only rows with
 * status 1, and inativarTodos sets status to false on every row.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.AtividadeExtra;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

public class AtividadeExtraDAO extends GenericoDAO<Integer, AtividadeExtra> {

    public AtividadeExtraDAO(SQLiteDatabase db) {
        super("atividade_extra", db);
    }

    @Override
    public boolean recriarTabela() throws DAOException {
        return recriarTabela(AtividadeExtra.CREATE_TABLE);
    }

    /**
     * Link rows are rebuilt first and the main row written last. None of these steps opens its own
     * transaction, so callers wanting all-or-nothing behaviour must open one around this call.
     */
    @Override
    public boolean salvar(AtividadeExtra objeto) throws DAOException {
        ContentValues values = new ContentValues();
        values.put("_id", objeto.getId());
        values.put("descricao", objeto.getDescricao());
        values.put("status", objeto.getAtivo());
        values.put("dias_semana", objeto.getDiasSemana());
        values.put("clientes", objeto.getClientes());
        values.put("ramo_atividades", objeto.getRamoAtividades());

        if (objeto.getAtividades() != null && !objeto.getAtividades().isEmpty()) {
            StringBuilder sql = new StringBuilder();
            sql.append("id_atividade_extra").append(" = ?");
            // Every existing link for this id is deleted first, so the stored set ends up matching
            // getAtividades(); for example links {1,2,3} saved with activities {2,4} become {2,4}.
            db.delete("atividade_extra_has_atividade", sql.toString(), new String[]{String.valueOf(objeto.getId())});

            AtividadeDAO atividadeDAO = new AtividadeDAO(db);
            for (Atividade atividade : objeto.getAtividades()) {
                // Each linked Atividade is passed to AtividadeDAO.salvar before its link row is
                // checked.
                atividadeDAO.salvar(atividade);

                String[] valores = {String.valueOf(objeto.getId()), String.valueOf(atividade.getId())};
                Cursor cursor = null;
                try {
                    StringBuilder selection = new StringBuilder();
                    selection.append("id_atividade_extra").append(" = ? AND ");
                    selection.append("id_atividade").append(" = ? ");

                    cursor = db.query("atividade_extra_has_atividade", AtividadeExtra.AtividadeExtraAtividade.COLUNAS, selection.toString(), valores, null, null, null);

                    // Since the links were just cleared, this check only stops a repeated activity
                    // in the list from producing a second link row.
                    if (cursor.getCount() == 0) {
                        ContentValues valuesAtividadeExtra = new ContentValues();
                        valuesAtividadeExtra.put("id_atividade_extra", objeto.getId());
                        valuesAtividadeExtra.put("id_atividade", atividade.getId());

                        db.insert("atividade_extra_has_atividade", null, valuesAtividadeExtra);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } else {
            // A null or empty activity list still clears every link for this id.
            StringBuilder sql = new StringBuilder();
            sql.append("id_atividade_extra").append(" = ?");
            db.delete("atividade_extra_has_atividade", sql.toString(), new String[]{String.valueOf(objeto.getId())});
        }

        // The flag tells GenericoDAO.salvar whether a row with this id already exists, found by
        // pesquisar without loading dependencies.
        return super.salvar(values, pesquisar(objeto.getId(), AtividadeExtra.COLUNAS, false) != null);
    }

    @Override
    public boolean apagar(AtividadeExtra objeto) throws DAOException {
        return super.apagar(String.valueOf(objeto.getId()), "atividade_extra");
    }

    @Override
    public List<AtividadeExtra> listar(boolean carregarDependencias, String... ordenacao) throws DAOException {
        List<AtividadeExtra> objetos;
        Cursor cursor = null;

        try {
            objetos = new ArrayList<>();
            // Only rows with status = 1 are returned, so rows switched off by inativarTodos drop
            // out until salvar writes them back as active; criarOrderBy builds the order from
            // ordenacao.
            cursor = db.query(tabela, AtividadeExtra.COLUNAS, "status = ?", new String[]{"1"}, null, null, criarOrderBy(ordenacao));

            while (cursor.moveToNext()) {
                objetos.add(criarObjeto(cursor, carregarDependencias));
            }
        } catch (Exception e) {
            String msg = Main.getAppContext().getString(R.string.erro_apagar, tabela);
            throw new DAOException(msg, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return objetos;
    }

    @Override
    protected AtividadeExtra criarObjeto(Cursor cursor, boolean carregarDependencias) throws DAOException {
        AtividadeExtra objeto = new AtividadeExtra();

        // _id is read with no index check, so every query feeding this method must select it; the
        // other columns are optional and set only when the cursor has them.
        objeto.setId(cursor.getInt(cursor.getColumnIndex("_id")));

        int atributoegorTipoLocal = cursor.getColumnIndex("descricao");
        if (atributoegorTipoLocal != -1) {
            objeto.setDescricao(cursor.getString(atributoegorTipoLocal));
        }
        int atributoegorTipoAtivo = cursor.getColumnIndex("status");
        if (atributoegorTipoAtivo != -1) {
            // Any non-zero status becomes true and 0 becomes false.
            objeto.setAtivo(cursor.getInt(atributoegorTipoAtivo) == 0 ? false : true);
        }

        int atributoegorTipoIntervaloDias = cursor.getColumnIndex("dias_semana");
        if (atributoegorTipoIntervaloDias != -1) {
            objeto.setDiasSemana(cursor.getString(atributoegorTipoIntervaloDias));
        }

        int atributoegorTipoClientes = cursor.getColumnIndex("clientes");
        if (atributoegorTipoClientes != -1) {
            objeto.setClientes(cursor.getString(atributoegorTipoClientes));
        }

        int atributoegorTipoRamoAtividade = cursor.getColumnIndex("ramo_atividades");
        if (atributoegorTipoRamoAtividade != -1) {
            objeto.setRamoAtividades(cursor.getString(atributoegorTipoRamoAtividade));
        }

        // Links come from a second query on the same db. Each id_atividade (column 1) becomes a
        // full Atividade through a new AtividadeDAO's pesquisar, with carregarDependencias passed
        // along and the result added to getAtividades().
        Cursor cursorAtividade = null;
        try {
            String SQL = "SELECT " + "id_atividade_extra" + ", " + "id_atividade" +
                    " FROM " + "atividade_extra_has_atividade" + " WHERE " + "id_atividade_extra" + " = ? ";
            String[] selectArgs = {String.valueOf(objeto.getId())};

            cursorAtividade = this.db.rawQuery(SQL, selectArgs);
            while (cursorAtividade.moveToNext()) {
                objeto.getAtividades().add(new AtividadeDAO(db).pesquisar(cursorAtividade.getLong(1), Atividade.COLUNAS, carregarDependencias));
            }
            cursorAtividade.close();
        } catch (Exception ex) {
            // Any failure while loading links becomes a DAOException naming the table and this
            // record's id.
            String msg = Main.getAppContext().getString(R.string.erro_pesquisar_id, tabela, String.valueOf(objeto.getId()));
            throw new DAOException(msg, ex);
        } finally {
            if (cursorAtividade != null) {
                cursorAtividade.close();
            }
        }

        return objeto;
    }

    /**
     * One update with no WHERE clause marks every row inactive, whatever its current status.
     */
    public boolean inativarTodos() throws DAOException {

        try {
            ContentValues values = new ContentValues();
            values.put("status", false);

            return db.update(tabela, values, null, null) == -1 ? false : true;
        } catch (Exception e) {
            String msg = Main.getAppContext().getString(R.string.erro_inativar, tabela);
            throw new DAOException(msg, e);
        }
    }
}
