/*
 * Reads and writes checklist answers in the SQLite table execucao_modelo_check_list_atividade, and
 * keeps their photo links in execucao_has_foto. Each answer row points to an activity and a
 * question, and optionally to a product, family, group or supplier; an id of 0 in those columns
 * means the link is absent. salvar writes the row, stores each attached photo through FotoDAO and
 * adds any missing link rows. criarObjeto turns a cursor row back into an object, either with bare
 * id references or, when completo is true, by asking the other DAOs for full objects and loading
 * the linked photos. The query methods filter by activity, route (roteiro), question type, photo
 * or sync state, and all of them share the same database handle.
 */
package br.com.cylavo.promoter.dao;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Checklist;
import br.com.cylavo.promoter.model.ExecucaoModeloChecklistAtividade;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.Fornecedor;
import br.com.cylavo.promoter.model.Foto;
import br.com.cylavo.promoter.model.Grupo;
import br.com.cylavo.promoter.model.Pergunta;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoter.model.RelacionamentoLojaPerfeita;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExecucaoModeloChecklistAtividadeDAO extends GenericoDAO<Integer, ExecucaoModeloChecklistAtividade> {

    public ExecucaoModeloChecklistAtividadeDAO(SQLiteDatabase db) {
        // The table name goes to the base class, which exposes it as the tabela field used by most
        // queries below.
        super("execucao_modelo_check_list_atividade", db);
    }

    @Override
    public boolean recriarTabela() throws DAOException {
        return recriarTabela(ExecucaoModeloChecklistAtividade.CREATE_TABLE);
    }

    @Override
    public boolean salvar(ExecucaoModeloChecklistAtividade executarModelo) throws DAOException {
        boolean retorno = false;

        ContentValues values = new ContentValues();
        values.put("_id", executarModelo.getId());
        values.put("valor", executarModelo.getValor());
        values.put("id_atividade", executarModelo.getAtividade().getId());
        values.put("id_pergunta", executarModelo.getPergunta().getId());
        values.put("sincronizado", executarModelo.getSincronizado() ? 1 : 0);
        // Each optional relation is stored as 0 when absent, and criarObjeto reads 0 back as "no
        // relation". For example, an answer tied only to a Produto with id 12 is stored with
        // id_produto 12 and id_familia, id_grupo and id_fornecedor all 0.
        values.put("id_produto", executarModelo.getProduto() != null ? executarModelo.getProduto().getId() : 0);
        values.put("id_familia", executarModelo.getFamilia() != null ? executarModelo.getFamilia().getId() : 0);
        values.put("id_grupo", executarModelo.getGrupo() != null ? executarModelo.getGrupo().getId() : 0);
        values.put("id_fornecedor", executarModelo.getFornecedor() != null ? executarModelo.getFornecedor().getId() : 0);

        // VERIFICA SE EXISTE O REGISTRO
        boolean salvou = salvar(values, pesquisar(executarModelo.getId(), ExecucaoModeloChecklistAtividade.COLUNAS, false) != null);

        // The call just above looks the row up by id (without loading relations) and passes
        // whether it was found, so the shared save updates an existing row or inserts a new one.
        // The _id in values is then copied back onto the object, because the link rows below are
        // keyed on that id.
        if (values.containsKey("_id"))
            executarModelo.setId(values.getAsLong("_id").intValue());

        //SALVA AS FOTOS
        if (executarModelo.getFotos() != null && !executarModelo.getFotos().isEmpty()) {
            // Starts true and is cleared by any failed photo save or failed link insert, while the
            // loop still goes on to handle the remaining photos.
            boolean salvouFoto = true;
            for (Foto f : executarModelo.getFotos()) {
                if (f == null)
                    continue;

                // The photo DAO works on the same database handle, so photo rows and link rows are
                // written through one connection.
                FotoDAO fDAO = new FotoDAO(db);
                // The photo is saved first so that f.getId() holds its id when the link row is
                // built below. A photo that fails to save gets no link and the save reports false.
                if (!fDAO.salvar(f)) {
                    salvouFoto = false;
                    continue;
                }

                // The link table is looked up by the pair (execution id, photo id), which only
                // works because both ids are set by this point.
                String[] args = new String[]{String.valueOf(executarModelo.getId()), String.valueOf(f.getId())};
                StringBuilder where = new StringBuilder().append("id_execucao").append(" = ? AND ").append("id_foto").append(" = ? ");

                Cursor cursor = null;
                try {
                    cursor = db.query("execucao_has_foto", ExecucaoModeloChecklistAtividade.ExecucaoFoto.COLUNAS, where.toString(), args, null, null, null);

                    // A link is inserted only when the pair is not there yet, so saving the same
                    // answer again with the same photos adds no duplicate link rows. Links to
                    // photos that are no longer in the list are not removed in this branch.
                    if (cursor.getCount() == 0) {
                        // O RELACIONAMENTO NÃO EXISTE SERÁ CRIADO
                        ContentValues valuesE = new ContentValues();
                        valuesE.put("id_execucao", executarModelo.getId());
                        valuesE.put("id_foto", f.getId());

                        // SQLiteDatabase.insert returns -1 on failure, and that clears salvouFoto.
                        salvouFoto &= db.insert("execucao_has_foto", null, valuesE) != -1;
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            // For example, if the row saved but one of three photos failed, the result is false
            // even though the row and the other two links were written.
            retorno = salvou && salvouFoto;
        } else {
            //APAGA REGISTROS
            StringBuilder where = new StringBuilder().append("id_execucao").append(" = ? ");
            // A null or empty photo list removes every link row for this execution. Only
            // execucao_has_foto is touched here; the photo rows themselves stay in place.
            db.delete("execucao_has_foto", where.toString(), new String[]{String.valueOf(executarModelo.getId())});

            retorno = salvou;
        }

        return retorno;
    }

    @Override
    public boolean apagar(ExecucaoModeloChecklistAtividade obj) throws DAOException {
        // Deletes by primary key through the base helper. Link rows in execucao_has_foto are not
        // deleted here.
        return apagar(String.valueOf(obj.getId()), "execucao_modelo_check_list_atividade");
    }

    @Override
    public List<ExecucaoModeloChecklistAtividade> listar(boolean completo, String... campoOrdem) throws DAOException {
        Cursor cursor = null;
        try {
            List<ExecucaoModeloChecklistAtividade> retorno = new ArrayList<ExecucaoModeloChecklistAtividade>();
            cursor = db.query(tabela, ExecucaoModeloChecklistAtividade.COLUNAS, null, null, null, null, criarOrderBy(campoOrdem));
            while (cursor.moveToNext()) {
                retorno.add(criarObjeto(cursor, completo));
            }
            return retorno;
        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, tabela), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Filters on id_atividade using the checklist's id, so the Checklist passed in must carry the
     * id of the activity whose answers are wanted.
     */
    public List<ExecucaoModeloChecklistAtividade> listar(Checklist checklist, boolean completo, String... campoOrdem) throws DAOException {
        Cursor cursor = null;
        try {
            List<ExecucaoModeloChecklistAtividade> retorno = new ArrayList<ExecucaoModeloChecklistAtividade>();

            StringBuilder where = new StringBuilder().append("id_atividade").append(" = ? ");
            String[] args = {String.valueOf(checklist.getId())};
            cursor = db.query(tabela, ExecucaoModeloChecklistAtividade.COLUNAS, where.toString(), args, null, null, criarOrderBy(campoOrdem));
            while (cursor.moveToNext()) {
                retorno.add(criarObjeto(cursor, completo));
            }
            return retorno;
        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_listar_id, tabela, String.valueOf(checklist.getId())), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    /**
     * Returns the answers for every activity under one route, reaching the route through activity
     * → roteiro_rotina, and keeps only answers to questions whose answer field is a checkbox or a
     * radio button. Objects are built shallow: relations hold only ids and photos are not loaded.
     */
    public List<ExecucaoModeloChecklistAtividade> listarExecucaoDeModeloChecklistAtividadePorRoteiro(Roteiro roteiro) throws DAOException {
        Cursor cursor = null;
        try {
            List<ExecucaoModeloChecklistAtividade> retorno = new ArrayList<ExecucaoModeloChecklistAtividade>();

            StringBuilder sql = new StringBuilder();
            sql.append("SELECT ")
                    .append("emca.").append("_id").append(",")
                    .append("emca.").append("valor").append(",")
                    .append("emca.").append("id_atividade").append(",")
                    .append("emca.").append("id_pergunta").append(",")
                    .append("emca.").append("id_produto").append(",")
                    .append("emca.").append("id_familia").append(",")
                    .append("emca.").append("id_grupo").append(",")
                    .append("emca.").append("id_fornecedor").append(",")
                    .append("emca.").append("sincronizado")
                    .append(" FROM ").append("execucao_modelo_check_list_atividade").append(" emca ")
                    .append(" INNER JOIN ").append("atividade").append(" a ").append(" ON emca.").append("id_atividade").append(" = a.").append("_id")
                    .append(" INNER JOIN ").append("roteiro_rotina").append(" rr ").append(" ON a.").append("id_roteirorotina").append(" = rr.").append("_id")
                    .append(" INNER JOIN ").append("pergunta").append(" p ").append(" ON emca.").append("id_pergunta").append(" = p.").append("_id")
                    .append(" WHERE ").append(" rr.").append("id_roteiro").append(" = ? ")
                    .append(" AND (p.").append("tipo_campo_resposta").append(" = ? ")
                    .append(" OR p.").append("tipo_campo_resposta").append(" = ? )");

            // The question types are compared by their enum name() text, so the
            // tipo_campo_resposta column must hold those exact names. The order of the arguments
            // matches the three placeholders: route id, CHECKBOX, RADIOBUTTON.
            String[] args = {String.valueOf(roteiro.getId()), Pergunta.TipoCampoResposta.CHECKBOX.name(), Pergunta.TipoCampoResposta.RADIOBUTTON.name()};
            cursor = db.rawQuery(sql.toString(), args);
            while (cursor.moveToNext()) {
                retorno.add(criarObjeto(cursor, false));
            }
            return retorno;
        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_listar_id, tabela, String.valueOf(roteiro.getId())), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    @SuppressLint("Range")
    protected ExecucaoModeloChecklistAtividade criarObjeto(Cursor cursor, boolean completo) throws DAOException {
        ExecucaoModeloChecklistAtividade retorno = new ExecucaoModeloChecklistAtividade();

        // _id is read without the -1 check, so every projection passed here must include it.
        retorno.setId(cursor.getInt(cursor.getColumnIndex("_id")));

        int indiceColuna;
        //VALOR RESPOSTA
        indiceColuna = cursor.getColumnIndex("valor");
        if (indiceColuna != -1) {
            retorno.setValor(cursor.getString(indiceColuna));
        }
        //ATIVIDADE
        indiceColuna = cursor.getColumnIndex("id_atividade");
        if (indiceColuna != -1) {
            if (completo) {
                // The activity is always loaded with completo false, even in complete mode.
                // Question, product, family, group and supplier instead pass completo on to their
                // own DAOs.
                retorno.setAtividade(new AtividadeDAO(db).pesquisar(cursor.getLong(indiceColuna), Atividade.COLUNAS, false));
            } else {
                // In shallow mode each relation is just an instance built from its id, with no
                // database access.
                retorno.setAtividade(new Atividade(cursor.getLong(indiceColuna)));
            }
        }
        //PERGUNTA
        indiceColuna = cursor.getColumnIndex("id_pergunta");
        if (indiceColuna != -1) {
            if (completo) {
                retorno.setPergunta(new PerguntaDAO(db).pesquisar(cursor.getInt(indiceColuna), Pergunta.COLUNAS, completo));
            } else {
                retorno.setPergunta(new Pergunta(cursor.getInt(indiceColuna)));
            }
        }
        //SINCRONIZADO
        indiceColuna = cursor.getColumnIndex("sincronizado");
        if (indiceColuna != -1) {
            // Any nonzero value counts as synchronized, which matches the 1/0 written by salvar.
            retorno.setSincronizado(!(cursor.getInt(indiceColuna) == 0));
        }
        //PRODUTO
        indiceColuna = cursor.getColumnIndex("id_produto");
        // The 0 written by salvar for an absent relation is filtered out here, so for example
        // id_produto 0 leaves getProduto() null instead of an empty Produto.
        if (indiceColuna != -1 && cursor.getInt(indiceColuna) != 0) {
            if (completo) {
                retorno.setProduto(new ProdutoDAO(db).pesquisar(cursor.getInt(indiceColuna), Produto.COLUNAS, completo));
            } else {
                retorno.setProduto(new Produto(cursor.getInt(indiceColuna)));
            }
        }
        //FAMILIA
        indiceColuna = cursor.getColumnIndex("id_familia");
        if (indiceColuna != -1 && cursor.getInt(indiceColuna) != 0) {
            if (completo) {
                retorno.setFamilia(new FamiliaDAO(db).pesquisar(cursor.getInt(indiceColuna), Familia.COLUNAS, completo));
            } else {
                retorno.setFamilia(new Familia(cursor.getInt(indiceColuna)));
            }
        }
        //GRUPO
        indiceColuna = cursor.getColumnIndex("id_grupo");
        if (indiceColuna != -1 && cursor.getInt(indiceColuna) != 0) {
            if (completo) {
                retorno.setGrupo(new GrupoDAO(db).pesquisar(cursor.getInt(indiceColuna), Grupo.COLUNAS, completo));
            } else {
                retorno.setGrupo(new Grupo(cursor.getInt(indiceColuna)));
            }
        }
        //FORNECEDOR
        indiceColuna = cursor.getColumnIndex("id_fornecedor");
        if (indiceColuna != -1 && cursor.getInt(indiceColuna) != 0) {
            if (completo) {
                retorno.setFornecedor(new FornecedorDAO(db).pesquisar(cursor.getInt(indiceColuna), Fornecedor.COLUNAS, completo));
            } else {
                retorno.setFornecedor(new Fornecedor(cursor.getInt(indiceColuna)));
            }
        }

        //FOTOS EXECUÇÃO
        if (completo) {
            // Photos are loaded only in complete mode. In shallow mode getFotos() keeps whatever
            // the model's default is.
            Cursor c = null;
            try {
                StringBuilder sql = new StringBuilder()
                        .append("SELECT ").append("id_execucao").append(", ").append("id_foto")
                        .append(" FROM ").append("execucao_has_foto")
                        .append(" WHERE ").append("id_execucao").append(" = ? ");

                String[] args = {String.valueOf(retorno.getId())};
                c = db.rawQuery(sql.toString(), args);
                // The list is replaced with a fresh one before filling, so a complete object with
                // no links ends up with an empty list, not null.
                retorno.setFotos(new ArrayList<Foto>());
                while (c.moveToNext()) {
                    // Column 1 is id_foto in the SELECT above. Each linked photo is fetched by id
                    // through FotoDAO with the same completo flag.
                    retorno.getFotos().add(new FotoDAO(db).pesquisar(c.getInt(1), Foto.COLUNAS, completo));
                }

                c.close();
            } catch (Exception e) {
                throw new DAOException(Main.getAppContext().getString(R.string.erro_pesquisar_id, tabela, String.valueOf(retorno.getId())), e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        return retorno;
    }

    /**
     * Finds the answer linked to the given photo through execucao_has_foto and returns the first
     * match, or null when no link exists. The projection also includes id_execucao, which
     * criarObjeto ignores because it never asks for that column.
     */
    public ExecucaoModeloChecklistAtividade pesquisarPorFoto(Foto foto, boolean completo) throws DAOException {
        Cursor cursor = null;
        try {
            StringBuilder sql = new StringBuilder().append("SELECT ")
                    .append("_id").append(", ")
                    .append("valor").append(", ")
                    .append("id_atividade").append(", ")
                    .append("id_execucao").append(", ")
                    .append("id_pergunta").append(", ")
                    .append("id_produto").append(",")
                    .append("id_familia").append(",")
                    .append("id_grupo").append(",")
                    .append("id_fornecedor").append(",")
                    .append("sincronizado")
                    .append(" FROM ").append("execucao_modelo_check_list_atividade").append(" e ")
                    .append(" INNER JOIN ").append("execucao_has_foto").append(" ef ")
                    .append(" ON ").append("e.").append("_id").append(" = ").append(" ef.").append("id_execucao")
                    .append(" WHERE ").append("id_foto").append(" = ? ");

            cursor = db.rawQuery(sql.toString(), new String[]{String.valueOf(foto.getId())});
            if (cursor.moveToNext()) {
                return criarObjeto(cursor, completo);
            }
            return null;
        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_pesquisar_id, tabela, String.valueOf(foto.getId())), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Deletes every answer of one activity. It returns true whenever the delete call completes,
     * including when no rows matched (count 0); errors are rethrown as DAOException.
     */
    public boolean apagar(Atividade atividade) throws DAOException {
        boolean retorno = false;
        try {
            StringBuilder where = new StringBuilder().append("id_atividade").append(" = ? ");
            int total = db.delete(tabela, where.toString(), new String[]{String.valueOf(atividade.getId())});
            if (total != -1) {
                retorno = true;
            }
        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_apagar_id, tabela, String.valueOf(atividade.getId())), e);
        }
        return retorno;
    }

    /**
     * Returns the first answer matching both activity and question, or null if there is none.
     * Relations are not part of the filter, so with several related rows the one returned depends
     * on the order SQLite gives.
     */
    public ExecucaoModeloChecklistAtividade pesquisar(Atividade atividade, Pergunta pergunta, boolean completo) throws DAOException {
        Cursor cursor = null;
        try {
            StringBuilder where = new StringBuilder().append("id_atividade").append(" = ? ").append(" AND ").append("id_pergunta").append(" = ? ");
            String[] args = {String.valueOf(atividade.getId()), String.valueOf(pergunta.getId())};
            cursor = db.query(tabela, ExecucaoModeloChecklistAtividade.COLUNAS, where.toString(), args, null, null, null);
            if (cursor.moveToNext()) {
                return criarObjeto(cursor, completo);
            }
            return null;
        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_pesquisar_id, tabela, String.valueOf(atividade.getId())), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same as the activity/question lookup but also narrowed by one relation. The column is chosen
     * by the runtime type of relacionamento.
     */
    public ExecucaoModeloChecklistAtividade pesquisar(Atividade atividade, Pergunta pergunta, RelacionamentoLojaPerfeita relacionamento, boolean completo) throws DAOException {
        Cursor cursor = null;
        try {
            StringBuilder where = new StringBuilder();
            where.append("id_atividade").append(" = ? ");
            where.append(" AND ").append("id_pergunta").append(" = ? ");

            // For example, a Produto with id 7 gives "id_atividade = ? AND id_pergunta = ? AND
            // id_produto = ?" with arguments activity id, question id, "7".
            if (relacionamento instanceof Produto) {
                where.append(" AND ").append("id_produto");
            } else if (relacionamento instanceof Familia) {
                where.append(" AND ").append("id_familia");
            } else if (relacionamento instanceof Grupo) {
                where.append(" AND ").append("id_grupo");
            } else if (relacionamento instanceof Fornecedor) {
                where.append(" AND ").append("id_fornecedor");
            }

            where.append(" = ? ");

            // The argument order must follow the placeholder order built above: activity,
            // question, then relation id.
            String[] args = {String.valueOf(atividade.getId()), String.valueOf(pergunta.getId()), String.valueOf(relacionamento.getId())};
            cursor = db.query(tabela, ExecucaoModeloChecklistAtividade.COLUNAS, where.toString(), args, null, null, null);
            if (cursor.moveToNext()) {
                return criarObjeto(cursor, completo);
            }
            return null;
        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_pesquisar_id, tabela, String.valueOf(atividade.getId())), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public ExecucaoModeloChecklistAtividade pesquisar(Atividade atividade, boolean completo) throws DAOException {
        Cursor cursor = null;
        try {
            StringBuilder where = new StringBuilder().append("id_atividade").append(" = ? ");
            String[] args = {String.valueOf(atividade.getId())};
            cursor = db.query(tabela, ExecucaoModeloChecklistAtividade.COLUNAS, where.toString(), args, null, null, null);
            if (cursor.moveToNext()) {
                return criarObjeto(cursor, completo);
            }
            return null;
        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_pesquisar_id, tabela, String.valueOf(atividade.getId())), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Tells whether the activity has any answer tied to the given relation, regardless of
     * question. It picks the column by runtime type in the same way as the four-argument
     * pesquisar.
     */
    public boolean existe(Atividade atividade, RelacionamentoLojaPerfeita relacionamento) throws DAOException {
        Cursor cursor = null;
        try {
            StringBuilder where = new StringBuilder();
            where.append("id_atividade").append(" = ? ");
            // The two arguments match the activity placeholder and the relation placeholder that
            // is added below.
            String[] args = {String.valueOf(atividade.getId()), String.valueOf(relacionamento.getId())};

            if (relacionamento instanceof Produto) {
                where.append(" AND ").append("id_produto");
            } else if (relacionamento instanceof Familia) {
                where.append(" AND ").append("id_familia");
            } else if (relacionamento instanceof Grupo) {
                where.append(" AND ").append("id_grupo");
            } else if (relacionamento instanceof Fornecedor) {
                where.append(" AND ").append("id_fornecedor");
            }

            where.append(" = ? ");

            cursor = db.query(tabela, ExecucaoModeloChecklistAtividade.COLUNAS, where.toString(), args, null, null, null);
            // Only whether a first row exists matters, so no object is built.
            return cursor.moveToNext();
        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_pesquisar_id, tabela, String.valueOf(atividade.getId())), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Lists answers not yet synchronized (sincronizado 0) whose activity is marked executed
     * (executado 1). emca.* brings every answer column, so criarObjeto can fill all fields.
     */
    public List<ExecucaoModeloChecklistAtividade> listarNaoEnviado(boolean completo) throws DAOException {
        Cursor cursor = null;
        try {
            StringBuilder sql = new StringBuilder()
                    .append("SELECT ").append("emca.* ")
                    .append(" FROM ").append("execucao_modelo_check_list_atividade").append(" emca ")
                    .append(" INNER JOIN ").append("atividade").append(" a ")
                    .append(" ON ").append("emca.").append("id_atividade").append(" = a.").append("_id")
                    .append(" WHERE ").append(" emca.").append("sincronizado").append(" = ? ")
                    .append(" AND a.").append("executado").append(" = ? ");

            // The flags are bound as the strings "0" and "1", in the order of the sincronizado and
            // executado placeholders.
            String[] args = {String.valueOf(0), String.valueOf(1)};
            cursor = db.rawQuery(sql.toString(), args);

            List<ExecucaoModeloChecklistAtividade> retorno = new ArrayList<ExecucaoModeloChecklistAtividade>();
            while (cursor.moveToNext()) {
                retorno.add(criarObjeto(cursor, completo));
            }

            return retorno;
        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, tabela), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same unsent test as listarNaoEnviado, narrowed to one route through activity →
     * roteiro_rotina. It returns true as soon as one matching row exists.
     */
    public boolean existeNaoEnviado(Roteiro roteiro) throws DAOException {
        Cursor cursor = null;
        try {
            StringBuilder sql = new StringBuilder()
                    .append("SELECT ").append("emca.").append("_id")
                    .append(" FROM ").append("execucao_modelo_check_list_atividade").append(" emca ")
                    .append(" INNER JOIN ").append("atividade").append(" a ")
                    .append(" ON ").append("emca.").append("id_atividade").append(" = a.").append("_id")
                    .append(" INNER JOIN ").append("roteiro_rotina").append(" rr ")
                    .append(" ON ").append("a.").append("id_roteirorotina").append(" = rr.").append("_id")
                    .append(" WHERE ").append(" rr.").append("id_roteiro").append(" = ? ")
                    .append(" AND emca.").append("sincronizado").append(" = ? ")
                    .append(" AND a.").append("executado").append(" = ? ");

            // The arguments follow the placeholder order: route id, then sincronizado 0, then
            // executado 1.
            String[] args = {String.valueOf(roteiro.getId()), String.valueOf(0), String.valueOf(1)};
            cursor = db.rawQuery(sql.toString(), args);
            return cursor.moveToNext();
        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_pesquisar, tabela), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Unsent as in listarNaoEnviado. Rows are returned in order of execution time, oldest first.
     */
    public List<ExecucaoModeloChecklistAtividade> listarNaoEnviadoMes(Date data, boolean completo) throws DAOException {
        Cursor cursor = null;
        try {
            List<ExecucaoModeloChecklistAtividade> retorno = new ArrayList<ExecucaoModeloChecklistAtividade>();

            // The cutoff is written into the SQL as quoted text and compared as text. With this
            // fixed-width year-first format, text order matches time order, so for example
            // "2023-05-01 08:00:00" sorts before "2023-05-01 09:30:00". The comparison is strict,
            // so an execution exactly at the cutoff is left out.
            String dataMenor = Utils.formatarDate(data, "yyyy-MM-dd HH:mm:ss");

            // Only _id, valor, id_atividade, id_pergunta and sincronizado are selected. Objects
            // built from these rows therefore never get product, family, group or supplier, even
            // when completo is true, because criarObjeto skips the missing columns.
            StringBuilder sql = new StringBuilder().append("SELECT emca.").append("_id").append(", emca.").append("valor")
                    .append(", emca.").append("id_atividade")
                    .append(", emca.").append("id_pergunta")
                    .append(", emca.").append("sincronizado")
                    .append(" FROM ").append("execucao_modelo_check_list_atividade").append(" emca ")
                    .append(" INNER JOIN ").append("atividade").append(" a ")
                    .append(" ON ").append("emca.").append("id_atividade").append(" = a.").append("_id")
                    .append(" WHERE ").append(" a.").append("data_hora_execucao").append(" > '").append(dataMenor).append("'")
                    .append(" AND emca.").append("sincronizado").append(" = ? ")
                    .append(" AND a.").append("executado").append(" = ? ")
                    .append(" ORDER BY a.").append("data_hora_execucao");

            // The two bound values fill the sincronizado and executado placeholders in that order;
            // the date is not bound because it is already part of the SQL text.
            cursor = db.rawQuery(sql.toString(), new String[] {String.valueOf(0), String.valueOf(1)});
            while (cursor.moveToNext()) {
                retorno.add(criarObjeto(cursor, completo));
            }

            return retorno;
        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_pesquisar, tabela), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
