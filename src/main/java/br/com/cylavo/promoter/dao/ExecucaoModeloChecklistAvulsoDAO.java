/*
 * Stores standalone checklist executions (a value, a timestamp and a sync flag for one
 * checklist-model question) in SQLite and reads them back, with their photos. salvar first tells
 * the inherited save whether a row with the item's id already exists. It then saves each attached
 * photo through FotoDAO and adds any missing link row in execucao_avulso_has_foto, or clears every
 * link when the item has no photos. The three list queries all build objects through criarObjeto.
 * With comRelacionamento set, criarObjeto loads the full question through
 * ModeloChecklistPerguntaDAO; otherwise it sets only an id-holding stub.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.ExecucaoModeloChecklistAvulso;
import br.com.cylavo.promoter.model.Foto;
import br.com.cylavo.promoter.model.ModeloChecklistPergunta;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExecucaoModeloChecklistAvulsoDAO extends GenericoDAO<Integer, ExecucaoModeloChecklistAvulso> {
    public ExecucaoModeloChecklistAvulsoDAO(SQLiteDatabase db) {
        super("execucao_modelo_check_list_avulso", db);
    }

    @Override
    public boolean recriarTabela() throws DAOException {
        return recriarTabela(ExecucaoModeloChecklistAvulso.CREATE_TABLE);
    }

    @Override
    public boolean salvar(ExecucaoModeloChecklistAvulso item) throws DAOException {
        boolean salvar = false;

        ContentValues value = new ContentValues();
        value.put("_id", item.getId());
        value.put("valor", item.getValor());
        // A null date is stored as SQL null; otherwise the fixed-width "yyyy-MM-dd HH:mm:ss" text
        // lets listar(Date) compare stored values as plain strings.
        value.put("data_hora", item.getDataHoraExecucao() == null ? null : Utils.formatarDate(item.getDataHoraExecucao(), "yyyy-MM-dd HH:mm:ss"));
        value.put("id_modelo_check_list_has_pergunta", item.getModeloChecklistPergunta().getId());
        value.put("sincronizado", item.getSincronizado() ? 1 : 0);

        // The lookup skips relationships because it only decides whether the row already exists,
        // and that flag is what the inherited salvar receives.
        ExecucaoModeloChecklistAvulso execucao = pesquisar(item.getId(), ExecucaoModeloChecklistAvulso.COLUNAS, false);

        salvar = salvar(value, execucao != null);

        // Whatever the inherited save leaves under _id becomes the item's id before the photo link
        // rows below use it.
        if (value.containsKey("_id"))
            item.setId(value.getAsLong("_id").intValue());


        // This flag starts true and turns false on any failed photo save or link insert, but the
        // loop still goes on to the remaining photos.
        boolean foto = true;

        if (item.getFotos() != null && !item.getFotos().isEmpty()) {

            // salva os relacionamentos de execucao x foto
            for (Foto f : item.getFotos()) {
                // Null entries in the photo list are skipped and do not change the result.
                if (f == null)
                    continue;

                // salva a foto
                FotoDAO fDao = new FotoDAO(db);
                // The photo is saved first so that its id is set before the link row refers to it.
                // A photo that fails to save gets no link and the save reports false.
                if (!fDao.salvar(f)) {
                    foto = false;
                    continue;
                }

                // The query matches the exact execution/photo pair, so saving the same item twice
                // does not duplicate link rows.
                String execuFotoWhere = "id_execucao" + " = ? AND "
                        + "id_foto" + " = ? ";
                Cursor query = null;
                try {
                    query = db.query(
                            "execucao_avulso_has_foto",
                            ExecucaoModeloChecklistAvulso.ExecucaoFoto.COLUNAS, execuFotoWhere,
                            new String[]{String.valueOf(item.getId()),
                                    String.valueOf(f.getId())}, null, null,
                            null);

                    if (query.getCount() == 0) {
                        // salva o relacionamento se ele nao existir ainda

                        ContentValues v = new ContentValues();
                        v.put("id_execucao", item.getId());
                        v.put("id_foto", f.getId());

                        // insert returns -1 on failure, and the && keeps a false left by an
                        // earlier photo.
                        foto = (db.insert(
                                        "execucao_avulso_has_foto", null, v) != -1) && foto;
                    }

                } finally {
                    // The cursor is closed on every pass, even when the query or insert throws.
                    if (query != null)
                        query.close();
                }

            }

        } else {
            // deleta todos os relacionamentos de execucao x foto

            String whereDelete = "id_execucao" + " = ? ";
            // A null or empty photo list removes every link row for this execution, but the photo
            // rows themselves stay in their own table.
            db.delete("execucao_avulso_has_foto", whereDelete,
                    new String[]{String.valueOf(item.getId())});
        }

        // The result is true only when both the execution row and every non-null photo were
        // stored.
        return salvar && foto;
    }

    @Override
    public boolean apagar(ExecucaoModeloChecklistAvulso item)
            throws DAOException {
        // Only the execution row is deleted by id; the link rows and photos are not touched here.
        return apagar(String.valueOf(item.getId()),
                "execucao_modelo_check_list_avulso");
    }

    @Override
    public List<ExecucaoModeloChecklistAvulso> listar(boolean comRelacionamento,
                                               String... campoOrdenacao) throws DAOException {
        List<ExecucaoModeloChecklistAvulso> lista;
        Cursor cursor = null;

        try {
            lista = new ArrayList<ExecucaoModeloChecklistAvulso>();

            // No filter is applied; the ORDER BY clause comes from the inherited criarOrderBy with
            // the given fields.
            cursor = db.query(tabela, ExecucaoModeloChecklistAvulso.COLUNAS, null, null,
                    null, null, criarOrderBy(campoOrdenacao));

            while (cursor.moveToNext()) {
                ExecucaoModeloChecklistAvulso obj = criarObjeto(cursor, comRelacionamento);
                lista.add(obj);
            }
        } catch (Exception e) {
            String mensagem = Main.getAppContext().getString(
                    R.string.erro_listar, tabela);
            throw new DAOException(mensagem, e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return lista;
    }

    @Override
    protected ExecucaoModeloChecklistAvulso criarObjeto(Cursor cursor, boolean comRelacionamento)
            throws DAOException {
        ExecucaoModeloChecklistAvulso item = new ExecucaoModeloChecklistAvulso();

        // _id is read without a check, while every other column is checked for -1, so a narrower
        // projection just leaves those fields unset.
        item.setId(cursor.getInt(cursor.getColumnIndex("_id")));

        int index = cursor.getColumnIndex("valor");

        if (index != -1)
            item.setValor(cursor.getString(index));

        index = cursor.getColumnIndex("data_hora");

        if (index != -1) {
            // This reverses the formatting used in salvar, with the same pattern.
            item.setDataHoraExecucao(Utils.parseDate(cursor.getString(index), "yyyy-MM-dd HH:mm:ss"));
        }

        index = cursor
                .getColumnIndex("id_modelo_check_list_has_pergunta");

        if (index != -1) {
            // comRelacionamento is passed on, so the question DAO can load its own relations too.
            if (comRelacionamento) {
                // pega a pergunta
                ModeloChecklistPerguntaDAO dao = new ModeloChecklistPerguntaDAO(db);
                ModeloChecklistPergunta pergunta = dao
                        .pesquisar(cursor.getInt(index),
                                ModeloChecklistPergunta.COLUNAS,
                                comRelacionamento);
                item.setModeloChecklistPergunta(pergunta);
            } else {
                // This stub carries only the foreign key, which avoids a second query per row.
                item.setModeloChecklistPergunta(new ModeloChecklistPergunta(Integer.valueOf(cursor.getInt(index))));
            }
        }

        index = cursor.getColumnIndex("sincronizado");

        if (index != -1) {
            // Any non-zero value counts as synchronized, matching the 1/0 written by salvar.
            item.setSincronizado(cursor.getInt(index) == 0 ? false : true);
        }

        return item;
    }

    public List<ExecucaoModeloChecklistAvulso> listarNaoEnviado(boolean comRelacionamento)
            throws DAOException {
        List<ExecucaoModeloChecklistAvulso> lista;
        Cursor cursor = null;

        try {
            lista = new ArrayList<ExecucaoModeloChecklistAvulso>();

            // Only rows still marked 0, as salvar writes for unsynchronized items, are returned.
            cursor = db.query(tabela, ExecucaoModeloChecklistAvulso.COLUNAS,
                    "sincronizado" + " = ? ",
                    new String[] { String.valueOf(0) }, null, null, null);

            while (cursor.moveToNext()) {
                ExecucaoModeloChecklistAvulso obj = criarObjeto(cursor, comRelacionamento);
                lista.add(obj);
            }
        } catch (Exception e) {
            String mensagem = Main.getAppContext().getString(
                    R.string.erro_listar, tabela);
            throw new DAOException(mensagem, e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return lista;
    }

    public List<ExecucaoModeloChecklistAvulso> listar(Date date, boolean comRelacionamento,
                                                      String... campoOrdenacao) throws DAOException {
        List<ExecucaoModeloChecklistAvulso> lista;
        Cursor cursor = null;

        try {
            lista = new ArrayList<ExecucaoModeloChecklistAvulso>();

            // The day bounds come from Utils.getInicio and Utils.getFinal and use the same
            // 19-character pattern as stored data_hora, so a character-by-character text BETWEEN
            // follows time order.
            StringBuilder where = new StringBuilder();
            where.append("data_hora").append(" BETWEEN ? AND ? ");
            String[] whereValues = { Utils.formatarDate(Utils.getInicio(date),
                    "yyyy-MM-dd HH:mm:ss"),
                    Utils.formatarDate(Utils.getFinal(date),
                            "yyyy-MM-dd HH:mm:ss") };

            // Grouping by data_hora returns one row per distinct timestamp, so executions saved
            // within the same second come back as a single result.
            cursor = db.query(tabela, ExecucaoModeloChecklistAvulso.COLUNAS,
                    where.toString(), whereValues, "data_hora", null,
                    criarOrderBy(campoOrdenacao));

            while (cursor.moveToNext()) {
                ExecucaoModeloChecklistAvulso obj = criarObjeto(cursor, comRelacionamento);
                lista.add(obj);
            }
        } catch (Exception e) {
            String mensagem = Main.getAppContext().getString(
                    R.string.erro_listar, tabela);
            throw new DAOException(mensagem, e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return lista;
    }

}
