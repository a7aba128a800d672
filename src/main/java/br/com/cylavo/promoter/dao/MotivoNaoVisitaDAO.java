/*
 * Stores reasons for not visiting in an Android SQLite database, with their RamoAtividade links
 * kept in a join table. salvar writes the reason row and adds missing link rows. criarObjeto
 * rebuilds a reason and loads its RamoAtividade entries through RamoAtividadeDAO. listar and
 * listarAtivos turn query rows into objects through criarObjeto, and apagar clears the link rows
 * before removing the reason itself.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.MotivoNaoVisita;
import br.com.cylavo.promoter.model.RamoAtividade;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

public class MotivoNaoVisitaDAO extends GenericoDAO<Integer, MotivoNaoVisita> {


    public MotivoNaoVisitaDAO(SQLiteDatabase db) {
        super("motivo_nao_visita", db);
    }


    @Override
    public boolean recriarTabela() throws DAOException {
        // Both tables must be recreated for true; if the first fails, the join table is not
        // attempted.
        return recriarTabela(MotivoNaoVisita.CREATE_TABLE) &&
                recriarTabela(MotivoNaoVisita.MotivoNaoVisitaRamoAtividade.CREATE_TABLE);
    }


    @Override
    public boolean salvar(MotivoNaoVisita object) throws DAOException {
        ContentValues cv = new ContentValues();
        cv.put("_id", object.getId());
        cv.put("descricao", object.getDescricao());
        cv.put("ativo", object.getAtivo());
        // The column named comentario holds the mandatory-comment flag, and criarObjeto reads it
        // back into that same flag.
        cv.put("comentario", object.getComentarioObrigatorio());


        // The second argument tells the inherited salvar whether pesquisar already found a row
        // with this id. If the main save fails, no link rows are written.
        boolean resultado = salvar(cv, pesquisar(object.getId(), MotivoNaoVisita.COLUNAS, false) != null);
        if (!resultado) return false;

        if (object.getRamoAtividades() != null && !object.getRamoAtividades().isEmpty()) {

            // Each (reason, RamoAtividade) pair is inserted only when the join table has no row
            // for it, so repeated saves add no duplicates. The first failed insert returns false.
            for (RamoAtividade t : object.getRamoAtividades()) {

                String[] args = {String.valueOf(object.getId()), String.valueOf(t.getId())};

                StringBuilder selection = new StringBuilder();
                selection.append("id_motivo_nao_visita").append(" = ? AND ");
                selection.append("id_ramo_atividade").append(" = ? ");

                Cursor c = null;
                try {

                    c = db.query("motivo_nao_visita_has_ramo_atividade",
                            MotivoNaoVisita.MotivoNaoVisitaRamoAtividade.COLUNAS,
                            selection.toString(),
                            args,
                            null,
                            null,
                            null);

                    if (c.getCount() == 0) {

                        ContentValues insertValues = new ContentValues();
                        insertValues.put("id_motivo_nao_visita", object.getId());
                        insertValues.put("id_ramo_atividade", t.getId());

                        resultado = db.insert("motivo_nao_visita_has_ramo_atividade",
                                null,
                                insertValues) != -1;

                        if (!resultado) {
                            return false;
                        }
                    }
                } finally {
                    if (c != null)
                        c.close();
                }
            }
        }

        // True if the main save and every attempted insert succeeded; with a null or empty list it
        // is the main save result alone.
        return resultado;
    }

    @Override
    protected MotivoNaoVisita criarObjeto(Cursor c, boolean carregarReferencias) throws DAOException {
        MotivoNaoVisita object = new MotivoNaoVisita();

        // _id must be in the cursor; other columns are optional and skipped when getColumnIndex
        // returns -1.
        object.setId(c.getInt(c.getColumnIndex("_id")));

        int i = c.getColumnIndex("descricao");
        if (i != -1) object.setDescricao(c.getString(i));

        i = c.getColumnIndex("ativo");
        if (i != -1) {
            int vatual = c.getInt(i);
            Boolean ativo;
            if (vatual == 0) {
                ativo = Boolean.FALSE;
            } else {
                ativo = Boolean.TRUE;
            }
            object.setAtivo(ativo);
        }

        i = c.getColumnIndex("comentario");
        if (i != -1) {
            // Stored as an integer where 0 is false and any other value, such as 1, is true.
            int vatual = c.getInt(i);
            Boolean comentario;
            if (vatual == 0) {
                comentario = Boolean.FALSE;
            } else {
                comentario = Boolean.TRUE;
            }
            object.setComentarioObrigatorio(comentario);
        }

        Cursor cursor = null;
        try {

            String[] argsRamoAtividade = {String.valueOf(object.getId())};

            StringBuilder sql = new StringBuilder();
            sql.append("SELECT ").append("id_motivo_nao_visita");
            sql.append(", ").append("id_ramo_atividade");
            sql.append(" FROM ").append("motivo_nao_visita_has_ramo_atividade");
            sql.append(" WHERE ").append("id_motivo_nao_visita").append(" = ? ");

            cursor = db.rawQuery(sql.toString(), argsRamoAtividade);

            // Each link row triggers one RamoAtividadeDAO lookup by id_ramo_atividade, which is
            // column 1. carregarReferencias is passed on so nested data loads to the same depth.
            while (cursor.moveToNext()) {
                RamoAtividade t = new RamoAtividadeDAO(db).pesquisar(cursor.getInt(1), RamoAtividade.COLUNAS, carregarReferencias);
                object.getRamoAtividades().add(t);
            }

        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_pesquisar_id, tabela, String.valueOf(object.getId())), e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return object;
    }


    @Override
    public boolean apagar(MotivoNaoVisita object) throws DAOException {
        String[] argsRamoAtividades = {String.valueOf(object.getId())};
        // Link rows are deleted first so that none is left pointing to the removed reason. The
        // number of rows deleted is not checked, and the result reflects only the main delete.
        db.delete("motivo_nao_visita_has_ramo_atividade",
                "id_motivo_nao_visita = ? ",
                argsRamoAtividades);

        return apagar(String.valueOf(object.getId()), "motivo_nao_visita");
    }

    @Override
    public List<MotivoNaoVisita> listar(boolean carregarReferencias, String... columns) throws DAOException {
        Cursor c = null;
        try {
            List<MotivoNaoVisita> result = new ArrayList<>();
            c = db.query(tabela,
                    MotivoNaoVisita.COLUNAS,
                    null,
                    null,
                    null,
                    null,
                    criarOrderBy(columns));

            // Any exception while building objects, including a DAOException from criarObjeto, is
            // rethrown as a DAOException with the listing message.
            while (c.moveToNext()) {
                result.add(criarObjeto(c, carregarReferencias));
            }
            return result;
        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, tabela), e);
        } finally {
            if (c != null)
                c.close();
        }
    }

    public List<MotivoNaoVisita> listarAtivos(boolean carregarReferencias, String... columns) throws DAOException {
        Cursor c = null;
        try {
            List<MotivoNaoVisita> result = new ArrayList<>();
            StringBuilder selection = new StringBuilder();
            selection.append("ativo").append(" = ? ");
            // The filter keeps only rows whose ativo equals 1. A row storing 2 would be read as
            // active by criarObjeto but is not listed here.
            c = db.query(tabela,
                    MotivoNaoVisita.COLUNAS,
                    selection.toString(),
                    new String[]{String.valueOf(1)},
                    null,
                    null,
                    criarOrderBy(columns));

            while (c.moveToNext()) {
                result.add(criarObjeto(c, carregarReferencias));
            }
            return result;
        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, tabela), e);
        } finally {
            if (c != null)
                c.close();
        }
    }


}
