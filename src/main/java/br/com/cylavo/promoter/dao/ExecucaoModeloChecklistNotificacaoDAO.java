/*
 * Stores and loads checklist answers that belong to a notification, one row per answer, together
 * with the links between each answer and its photos in a separate join table. Saving cascades: a
 * notification that has no id yet is saved first so its id can be stored, then the answer row is
 * written, then each photo is saved through FotoDAO and linked. Reading always goes through
 * criarObjeto, which either fills related objects with id-only stubs or, in detailed mode, loads
 * each of them and the linked photos through their own DAOs. All these DAOs share the
 * SQLiteDatabase handed to the constructor.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.ExecucaoModeloChecklistNotificacao;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.Fornecedor;
import br.com.cylavo.promoter.model.Foto;
import br.com.cylavo.promoter.model.Grupo;
import br.com.cylavo.promoter.model.ModeloChecklistPergunta;
import br.com.cylavo.promoter.model.Notificacao;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExecucaoModeloChecklistNotificacaoDAO extends GenericoDAO<Integer, ExecucaoModeloChecklistNotificacao> {

    /**
     * Passes the table name used by the inherited helpers (recriarTabela, salvar, apagar and the
     * tabela field used in the queries below).
     */
    public ExecucaoModeloChecklistNotificacaoDAO(SQLiteDatabase db) {
        super("execucao_modelo_check_list_notificacao", db);
    }

    @Override
    public boolean recriarTabela() throws DAOException {
        return recriarTabela(ExecucaoModeloChecklistNotificacao.CREATE_TABLE);
    }

    @Override
    public boolean salvar(ExecucaoModeloChecklistNotificacao execucaoModeloChecklistNotificacao) throws DAOException {

        NotificacaoDAO notificacaoDAO = new NotificacaoDAO(db);
        // Only a notification without an id is saved here; one that already has an id is left as
        // it is. If that save fails, the method returns before the answer row is written.
        if (execucaoModeloChecklistNotificacao.getNotificacao() != null && execucaoModeloChecklistNotificacao.getNotificacao().getId() == null) {
            if (!notificacaoDAO.salvar(execucaoModeloChecklistNotificacao.getNotificacao()))
                return false;
        }

        ContentValues cv = new ContentValues();
        cv.put("_id", execucaoModeloChecklistNotificacao.getId());
        cv.put("valor", execucaoModeloChecklistNotificacao.getValor());
        // Without a notification, id_notificacao is not put in the values at all, so this save
        // does not write that column.
        if (execucaoModeloChecklistNotificacao.getNotificacao() != null) {
            cv.put("id_notificacao", execucaoModeloChecklistNotificacao.getNotificacao().getId());
        }
        // The question link is required: a null getModeloChecklistPergunta throws a
        // NullPointerException here.
        cv.put("id_modelo_check_list_has_pergunta", execucaoModeloChecklistNotificacao.getModeloChecklistPergunta().getId());
        // Stored as 1 or 0; criarObjeto reads any non-zero value as true and listarNaoEnviado
        // selects the rows holding 0.
        cv.put("sincronizado", execucaoModeloChecklistNotificacao.getSincronizado() ? 1 : 0);
        // The identificador is set once, from the current time in milliseconds, only when the
        // object has none; an existing value is not put in the values, so this save does not write
        // that column.
        if (execucaoModeloChecklistNotificacao.getIdentificador() == null) {
            execucaoModeloChecklistNotificacao.setIdentificador(new Date().getTime());
            cv.put("identificador", execucaoModeloChecklistNotificacao.getIdentificador());
        }

        // A missing product, family, group or supplier is stored as 0, and criarObjeto treats 0 as
        // absent, so a null reference comes back as null rather than as a stub with id 0.
        cv.put("id_produto", execucaoModeloChecklistNotificacao.getProduto() != null ? execucaoModeloChecklistNotificacao.getProduto().getId() : 0);
        cv.put("id_familia", execucaoModeloChecklistNotificacao.getFamilia() != null ? execucaoModeloChecklistNotificacao.getFamilia().getId() : 0);
        cv.put("id_grupo", execucaoModeloChecklistNotificacao.getGrupo() != null ? execucaoModeloChecklistNotificacao.getGrupo().getId() : 0);
        cv.put("id_fornecedor", execucaoModeloChecklistNotificacao.getFornecedor() != null ? execucaoModeloChecklistNotificacao.getFornecedor().getId() : 0);

        // Looks up the row by id without details and hands the inherited salvar a flag telling
        // whether that row already exists.
        boolean result = salvar(cv, pesquisar(execucaoModeloChecklistNotificacao.getId(), ExecucaoModeloChecklistNotificacao.COLUNAS, false) != null);
        // The _id left in the values after saving is copied back to the object, so the photo links
        // below use the stored id.
        if (cv.containsKey("_id"))
            execucaoModeloChecklistNotificacao.setId(cv.getAsLong("_id").intValue());

        // Stays true when there are no photos, so the result then depends only on the row save.
        boolean photoResult = true;
        if (execucaoModeloChecklistNotificacao.getFotos() != null && !execucaoModeloChecklistNotificacao.getFotos().isEmpty()) {
            photoResult = true;

            // Null entries are skipped; a photo that fails to save marks the result false, but the
            // remaining photos are still processed.
            for (Foto foto : execucaoModeloChecklistNotificacao.getFotos()) {
                if (foto == null) {
                    continue;
                }

                FotoDAO fotoDAO = new FotoDAO(db);
                if (!fotoDAO.salvar(foto)) {
                    photoResult = false;
                    continue;
                }

                // Checks whether this answer and this photo are already linked, so saving the same
                // object twice does not add a second link row.
                String[] parametrosFotoEncontrada = new String[2];
                parametrosFotoEncontrada[0] = String.valueOf(execucaoModeloChecklistNotificacao.getId());
                parametrosFotoEncontrada[1] = String.valueOf(foto.getId());
                StringBuilder queryFotoEncontrada = new StringBuilder();
                queryFotoEncontrada.append("id_execucao").append(" = ? AND ").append("id_foto").append(" = ? ");

                Cursor c = null;
                try {
                    c = db.query("execucao_notificacao_has_foto", ExecucaoModeloChecklistNotificacao.ExecucaoFoto.COLUNAS, queryFotoEncontrada.toString(), parametrosFotoEncontrada, null, null, null);
                    if (c.getCount() == 0) {
                        ContentValues cvFoto = new ContentValues();
                        cvFoto.put("id_execucao", execucaoModeloChecklistNotificacao.getId());
                        cvFoto.put("id_foto", foto.getId());
                        // SQLiteDatabase.insert returns -1 on failure, which is counted as a photo
                        // failure.
                        if (db.insert("execucao_notificacao_has_foto", null, cvFoto) == -1)
                            photoResult = false;
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
        } else {
            // With a null or empty photo list, every link row of this answer is deleted; the photo
            // rows themselves are not touched. A non-empty list only adds links and never removes
            // any.
            StringBuilder whereDelete = new StringBuilder();
            whereDelete.append("id_execucao").append(" = ? ");
            db.delete("execucao_notificacao_has_foto", whereDelete.toString(), new String[]{String.valueOf(execucaoModeloChecklistNotificacao.getId())});
        }

        // True only when the answer row and every non-null photo with its link were saved.
        return result && photoResult;

    }

    @Override
    public boolean apagar(ExecucaoModeloChecklistNotificacao execucaoModeloChecklistNotificacao) throws DAOException {
        // Deletes the answer row by its id through the inherited apagar; the photo links and the
        // notification are not deleted here.
        return apagar(String.valueOf(execucaoModeloChecklistNotificacao.getId()), "execucao_modelo_check_list_notificacao");
    }

    @Override
    public List<ExecucaoModeloChecklistNotificacao> listar(boolean isDetailed, String... order) throws DAOException {
        List<ExecucaoModeloChecklistNotificacao> result = null;
        Cursor c = null;
        try {
            result = new ArrayList<>();
            // Reads every row with no filter; the order comes from the varargs through
            // criarOrderBy.
            c = db.query(tabela, ExecucaoModeloChecklistNotificacao.COLUNAS, null, null, null, null, criarOrderBy(order));
            while (c.moveToNext()) {
                result.add(criarObjeto(c, isDetailed));
            }
        } catch (Exception e) {
            // Any failure, including a DAOException raised in criarObjeto, is wrapped in a new
            // DAOException with a localized message naming the table.
            String msg = Main.getAppContext().getString(R.string.erro_listar, tabela);
            throw new DAOException(msg, e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    @Override
    protected ExecucaoModeloChecklistNotificacao criarObjeto(Cursor c, boolean isDetailed) throws DAOException {
        ExecucaoModeloChecklistNotificacao result = new ExecucaoModeloChecklistNotificacao();

        // _id is read without a check; every other column is checked for -1 because callers may
        // select fewer columns, as pesquisarPorFoto does.
        result.setId(c.getInt(c.getColumnIndex("_id")));

        int columnIndex = c.getColumnIndex("valor");
        if (columnIndex != -1) {
            result.setValor(c.getString(columnIndex));
        }

        columnIndex = c.getColumnIndex("id_notificacao");
        if (columnIndex != -1) {
            // In detailed mode the full notification is loaded with details as well, so one answer
            // can trigger several further queries; otherwise only a stub carrying the id is set.
            if (isDetailed) {
                result.setNotificacao(new NotificacaoDAO(db).pesquisar(c.getInt(columnIndex), Notificacao.COLUNAS, isDetailed));
            } else {
                result.setNotificacao(new Notificacao(c.getInt(columnIndex)));
            }
        }

        columnIndex = c.getColumnIndex("id_modelo_check_list_has_pergunta");
        if (columnIndex != -1) {
            if (isDetailed) {
                result.setModeloChecklistPergunta(new ModeloChecklistPerguntaDAO(db).pesquisar(c.getInt(columnIndex), ModeloChecklistPergunta.COLUNAS, isDetailed));
            } else {
                result.setModeloChecklistPergunta(new ModeloChecklistPergunta(c.getInt(columnIndex)));
            }
        }

        columnIndex = c.getColumnIndex("sincronizado");
        if (columnIndex != -1) {
            result.setSincronizado(c.getInt(columnIndex) != 0);
        }

        columnIndex = c.getColumnIndex("identificador");
        if (columnIndex != -1) {
            result.setIdentificador(c.getLong(columnIndex));
        }

        columnIndex = c.getColumnIndex("id_produto");
        // A stored 0 means no product, matching the 0 written by salvar; the same rule holds for
        // family, group and supplier below.
        if (columnIndex != -1 && c.getInt(columnIndex) != 0) {
            if (isDetailed) {
                result.setProduto(new ProdutoDAO(db).pesquisar(c.getInt(columnIndex), Produto.COLUNAS, isDetailed));
            } else {
                result.setProduto(new Produto(c.getInt(columnIndex)));
            }
        }

        columnIndex = c.getColumnIndex("id_familia");
        if (columnIndex != -1 && c.getInt(columnIndex) != 0) {
            if (isDetailed) {
                result.setFamilia(new FamiliaDAO(db).pesquisar(c.getInt(columnIndex), Familia.COLUNAS, isDetailed));
            } else {
                result.setFamilia(new Familia(c.getInt(columnIndex)));
            }
        }

        columnIndex = c.getColumnIndex("id_grupo");
        if (columnIndex != -1 && c.getInt(columnIndex) != 0) {
            if (isDetailed) {
                result.setGrupo(new GrupoDAO(db).pesquisar(c.getInt(columnIndex), Grupo.COLUNAS, isDetailed));
            } else {
                result.setGrupo(new Grupo(c.getInt(columnIndex)));
            }
        }

        columnIndex = c.getColumnIndex("id_fornecedor");
        if (columnIndex != -1 && c.getInt(columnIndex) != 0) {
            if (isDetailed) {
                result.setFornecedor(new FornecedorDAO(db).pesquisar(c.getInt(columnIndex), Fornecedor.COLUNAS, isDetailed));
            } else {
                result.setFornecedor(new Fornecedor(c.getInt(columnIndex)));
            }
        }

        // Photos are loaded only in detailed mode; otherwise fotos is never set here and keeps
        // whatever the model starts with.
        if (isDetailed) {
            Cursor cursor = null;
            try {
                StringBuilder query = new StringBuilder();
                query.append("SELECT ").append("id_execucao").append(", ").append("id_foto").append(" FROM ").append("execucao_notificacao_has_foto").append(" WHERE ").append("id_execucao").append(" = ? ");
                String[] parametros = new String[1];
                parametros[0] = String.valueOf(result.getId());
                cursor = db.rawQuery(query.toString(), parametros);
                result.setFotos(new ArrayList<Foto>());
                while (cursor.moveToNext()) {
                    // Column 1 of this query is id_foto; each photo is loaded in full through
                    // FotoDAO.
                    result.getFotos().add(new FotoDAO(db).pesquisar(cursor.getInt(1), Foto.COLUNAS, isDetailed));
                }

                // The finally block closes the cursor again, which also covers the case where an
                // exception is thrown before this line.
                cursor.close();

            } catch (Exception e) {
                String msg = Main.getAppContext().getString(R.string.erro_pesquisar, tabela);
                throw new DAOException(msg, e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return result;
    }

    public List<ExecucaoModeloChecklistNotificacao> listarNaoEnviado(boolean isDetailed) throws DAOException {
        List<ExecucaoModeloChecklistNotificacao> result = null;
        Cursor c = null;
        try {
            result = new ArrayList<>();
            // Selects the rows whose sincronizado flag was saved as 0, in no particular order.
            c = db.query(tabela, ExecucaoModeloChecklistNotificacao.COLUNAS, "sincronizado = ? ", new String[]{String.valueOf(0)}, null, null, null);
            while (c.moveToNext()) {
                result.add(criarObjeto(c, isDetailed));
            }
        } catch (Exception e) {
            String msg = Main.getAppContext().getString(R.string.erro_listar, tabela);
            throw new DAOException(msg, e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Returns the first answer for this notification and question, or null if there is none; both
     * arguments must be non-null, since their ids are read before the query.
     */
    public ExecucaoModeloChecklistNotificacao pesquisar(Notificacao notificacao, ModeloChecklistPergunta modeloChecklistPergunta, boolean withDetails) throws DAOException {
        Cursor c = null;
        try {
            StringBuilder where = new StringBuilder();
            where.append("id_notificacao").append(" = ? ").append(" AND ").append("id_modelo_check_list_has_pergunta").append(" = ? ");
            String[] parametros = new String[2];
            parametros[0] = String.valueOf(notificacao.getId());
            parametros[1] = String.valueOf(modeloChecklistPergunta.getId());
            c = db.query(tabela, ExecucaoModeloChecklistNotificacao.COLUNAS, where.toString(), parametros, null, null, null);
            // The loop runs at most once: the first row is returned and any further rows are
            // ignored.
            while (c.moveToNext()) {
                return criarObjeto(c, withDetails);
            }
        } catch (Exception e) {
            String msg = Main.getAppContext().getString(R.string.erro_pesquisar_id, tabela, String.valueOf(notificacao.getId()));
            throw new DAOException(msg, e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    public ExecucaoModeloChecklistNotificacao pesquisarPorFoto(Foto foto, boolean withDetails) throws DAOException {
        Cursor c = null;
        try {
            StringBuilder query = new StringBuilder();
            // Joins the answers with their photo links and keeps the answer linked to the given
            // photo. The select has no identificador, id_produto, id_familia, id_grupo or
            // id_fornecedor column, so criarObjeto leaves those fields unset; the extra
            // id_execucao column is ignored.
            query.append("SELECT ").append("_id").append(", ").append("valor").append(", ").append("id_modelo_check_list_has_pergunta").append(", ").append("id_execucao").append(", ").append("id_notificacao").append(", ").append("sincronizado").append(" FROM ").append("execucao_modelo_check_list_notificacao").append(" e ").append(" INNER JOIN ").append("execucao_notificacao_has_foto").append(" ef ").append(" ON e.").append("_id").append(" = ").append(" ef.").append("id_execucao").append(" WHERE ").append("id_foto").append(" = ? ");
            String[] parametros = new String[1];
            parametros[0] = String.valueOf(foto.getId());
            c = db.rawQuery(query.toString(), parametros);
            // Returns the first matching answer; if the photo is not linked to any answer, the
            // method falls through and returns null.
            while (c.moveToNext()) {
                return criarObjeto(c, withDetails);
            }
        } catch (Exception e) {
            String msg = Main.getAppContext().getString(R.string.erro_pesquisar_id, tabela, String.valueOf(foto.getId()));
            throw new DAOException(msg, e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }
}
