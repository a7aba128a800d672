/*
 * Stores validity-survey models in an Android SQLite database, along with their links to families
 * and products kept in two join tables. salvar writes the model row, then adds any link rows that
 * are missing. criarObjeto rebuilds a model from a cursor row and loads its families and products
 * through FamiliaDAO and ProdutoDAO. listar and pesquisarModeloPesquisaValidade both pass cursor
 * rows to criarObjeto; the second reaches the model through the join table for activities.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.enuns.TipoModeloPesquisa;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.ModeloPesquisaValidade;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

public class ModeloPesquisaValidadeDAO extends GenericoDAO<Integer, ModeloPesquisaValidade> {

    public ModeloPesquisaValidadeDAO(SQLiteDatabase db) {
        super("modelo_pesquisa_validade", db);
    }

    @Override
    public boolean salvar(ModeloPesquisaValidade object) throws DAOException {
        ContentValues cv = new ContentValues();
        cv.put("_id", object.getId());
        cv.put("descricao", object.getDescricao());
        cv.put("ativo", object.getAtivo());
        cv.put("usar_historico", object.getUsarHistorico());
        // The enum is stored by its ordinal and read back by position in criarObjeto, so
        // reordering or inserting TipoModeloPesquisa constants changes the meaning of rows already
        // saved.
        cv.put("usar_data_validade", object.getTipoModeloPesquisa().ordinal());
        cv.put("quantidade_minima_execucao", object.getQuantidadeMinimaExecucao());

        // The second argument tells the inherited salvar whether pesquisar already found a row
        // with this id, looked up without loading references. If the main save fails, no link rows
        // are written.
        boolean resultado = salvar(cv, pesquisar(object.getId(), ModeloPesquisaValidade.COLUNAS, false) != null);
        if (!resultado) return false;

        // For each family, the join table is queried for the exact (model, family) pair, and a row
        // is inserted only when none exists, so saving the same model twice adds no duplicate
        // links. The first failed insert ends the method with false.
        if (object.getFamilias() != null && !object.getFamilias().isEmpty()) {
            for (Familia familia : object.getFamilias()) {

                String[] args = {String.valueOf(object.getId()), String.valueOf(familia.getId())};

                StringBuilder selection = new StringBuilder();
                selection.append("id_modelo_pesquisa_validade").append(" = ? AND ");
                selection.append("id_familia").append(" = ? ");

                Cursor c = null;
                try {

                    c = db.query("modelo_pesquisa_validade_has_familia",
                            ModeloPesquisaValidade.ModeloPesquisaValidadeFamilia.COLUNAS,
                            selection.toString(),
                            args,
                            null,
                            null,
                            null);
                    if (c.getCount() == 0) {

                        ContentValues insertValues = new ContentValues();
                        insertValues.put("id_modelo_pesquisa_validade", object.getId());
                        insertValues.put("id_familia", familia.getId());

                        resultado = db.insert("modelo_pesquisa_validade_has_familia",
                                null,
                                insertValues) != -1;
                        if (!resultado) {
                            return false;
                        }
                    }
                } finally {
                    // Closing in finally also releases the cursor when a failed insert makes the
                    // method return early.
                    if (c != null)
                        c.close();
                }
            }
        }

        // Products follow the same check-then-insert steps as families, against the product join
        // table.
        if (object.getProdutos() != null && !object.getProdutos().isEmpty()) {
            for (Produto produto : object.getProdutos()) {

                String[] args = {String.valueOf(object.getId()), String.valueOf(produto.getId())};

                StringBuilder selection = new StringBuilder();
                selection.append("id_modelo_pesquisa_validade").append(" = ? AND ");
                selection.append("id_produto").append(" = ? ");

                Cursor c = null;
                try {

                    c = db.query("modelo_pesquisa_validade_has_produto",
                            ModeloPesquisaValidade.ModeloPesquisaValidadeProduto.COLUNAS,
                            selection.toString(),
                            args,
                            null,
                            null,
                            null);
                    if (c.getCount() == 0) {

                        ContentValues insertValues = new ContentValues();
                        insertValues.put("id_modelo_pesquisa_validade", object.getId());
                        insertValues.put("id_produto", produto.getId());

                        resultado = db.insert("modelo_pesquisa_validade_has_produto",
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

        // True when the main save and every insert attempted succeeded; with null or empty lists
        // this is the main save result alone.
        return resultado;
    }

    @Override
    public boolean apagar(ModeloPesquisaValidade object) throws DAOException {
        // Only the row in the main table is removed, through the inherited apagar; the join tables
        // are not touched here.
        return apagar(String.valueOf(object.getId()), "modelo_pesquisa_validade");
    }

    @Override
    public List<ModeloPesquisaValidade> listar(boolean carregarReferencias, String... columns) throws DAOException {
        Cursor c = null;
        try {
            List<ModeloPesquisaValidade> result = new ArrayList<>();
            // Each row becomes a model through criarObjeto, so with carregarReferencias the linked
            // families and products load per row. Any failure, including one from criarObjeto, is
            // rethrown as a DAOException with the listing message.
            c = db.query(tabela,
                    ModeloPesquisaValidade.COLUNAS,
                    null,
                    null,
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

    @Override
    public boolean recriarTabela() throws DAOException {
        // The && chain stops at the first table that fails, so later tables are not recreated; the
        // result is true only if all three succeed.
        return recriarTabela(ModeloPesquisaValidade.CREATE_TABLE) &&
                recriarTabela(ModeloPesquisaValidade.ModeloPesquisaValidadeFamilia.CREATE_TABLE) &&
                recriarTabela(ModeloPesquisaValidade.ModeloPesquisaValidadeProduto.CREATE_TABLE);
    }

    @Override
    protected ModeloPesquisaValidade criarObjeto(Cursor c, boolean carregarReferencias) throws DAOException {
        ModeloPesquisaValidade object = new ModeloPesquisaValidade();

        // _id is read without an index check, so every cursor passed here must include it; the
        // other columns are optional and skipped when getColumnIndex returns -1.
        object.setId(c.getInt(c.getColumnIndex("_id")));

        int i = c.getColumnIndex("descricao");
        if (i != -1) object.setDescricao(c.getString(i));

        i = c.getColumnIndex("ativo");
        if (i != -1) {
            // Any nonzero integer maps to true: 0 gives false, and 1 or 2 gives true.
            int vatual = c.getInt(i);

            Boolean ativo;
            if (vatual == 0) {
                ativo = Boolean.FALSE;
            } else {
                ativo = Boolean.TRUE;
            }
            object.setAtivo(ativo);
        }

        i = c.getColumnIndex("usar_historico");
        if (i != -1) {
            int vatual = c.getInt(i);

            Boolean usarHistorico;
            if (vatual == 0) {
                usarHistorico = Boolean.FALSE;
            } else {
                usarHistorico = Boolean.TRUE;
            }
            object.setUsarHistorico(usarHistorico);
        }

        i = c.getColumnIndex("usar_data_validade");
        if (i != -1) {
            int vatual = c.getInt(i);
            // values()[vatual] picks the constant by position, so 0 gives the first declared
            // constant. A stored value outside the enum's range throws
            // ArrayIndexOutOfBoundsException, and since this happens before the try it is not
            // wrapped in DAOException.
            TipoModeloPesquisa t = TipoModeloPesquisa.values()[vatual];
            object.setTipoModeloPesquisa(t);
        }

        i = c.getColumnIndex("quantidade_minima_execucao");
        if (i != -1) {
            object.setQuantidadeMinimaExecucao(c.getInt(i));
        }

        Cursor cursor = null;
        try {

            String[] argsFamilia = {String.valueOf(object.getId())};

            StringBuilder familiaSQL = new StringBuilder();
            familiaSQL.append("SELECT ").append("id_modelo_pesquisa_validade");
            familiaSQL.append(", ").append("id_familia");
            familiaSQL.append(" FROM ").append("modelo_pesquisa_validade_has_familia");
            familiaSQL.append(" WHERE ").append("id_modelo_pesquisa_validade").append(" = ? ");

            cursor = db.rawQuery(familiaSQL.toString(), argsFamilia);

            while (cursor.moveToNext()) {
                // Each link row triggers one FamiliaDAO lookup by id_familia, which is column 1.
                // carregarReferencias is passed on so that nested references load to the same
                // depth.
                Familia f = new FamiliaDAO(db).pesquisar(cursor.getInt(1), Familia.COLUNAS, carregarReferencias);
                object.getFamilias().add(f);
            }
            // The first cursor is closed before the variable is reused for the product query,
            // because the finally block only closes whichever cursor the variable holds at the
            // end.
            cursor.close();

            String[] argsProduto = {String.valueOf(object.getId())};

            StringBuilder produtoSQL = new StringBuilder();
            produtoSQL.append("SELECT ").append("id_modelo_pesquisa_validade");
            produtoSQL.append(", ").append("id_produto");
            produtoSQL.append(" FROM ").append("modelo_pesquisa_validade_has_produto");
            produtoSQL.append(" WHERE ").append("id_modelo_pesquisa_validade").append(" = ? ");
            cursor = db.rawQuery(produtoSQL.toString(), argsProduto);
            while (cursor.moveToNext()) {
                // Products are resolved the same way, with one ProdutoDAO lookup per link row.
                Produto p = new ProdutoDAO(db).pesquisar(cursor.getInt(1), Produto.COLUNAS, carregarReferencias);
                object.getProdutos().add(p);
            }


        } catch (Exception e) {
            // Errors from either link query or from the nested lookups are reported with the
            // id-search message for this table and the model's id.
            throw new DAOException(Main.getAppContext().getString(R.string.erro_pesquisar_id, tabela, String.valueOf(object.getId())), e);
        } finally {
            if (cursor != null)
                cursor.close();
        }


        return object;
    }

    public ModeloPesquisaValidade pesquisarModeloPesquisaValidade(Atividade atividade, boolean carregarReferencias) throws DAOException {
        Cursor cursor = null;
        try {

            // The model is found through the join table that ties activities to validity-survey
            // models. SELECT * returns the columns of both tables, and criarObjeto reads only the
            // ones it looks up by name.
            StringBuilder sql = new StringBuilder(" SELECT * FROM ");
            sql.append("modelo_pesquisa_validade").append(" mpv ")
                    .append(" INNER JOIN ").append("atividade_has_modelo_pesquisa_validade").append(" ahmpv ")
                    .append(" ON mpv.").append("_id").append(" = ahmpv.").append("id_modelo_pesquisa_validade")
                    .append(" WHERE ahmpv.").append("id_atividade").append(" = ? ");

            cursor = db.rawQuery(sql.toString(), new String[]{String.valueOf(atividade.getId())});
            // Only the first matching row is used, so an activity linked to several models yields
            // just one of them; null is returned when no link exists.
            if (cursor.moveToNext()) {
                return criarObjeto(cursor, carregarReferencias);
            }

        } catch (Exception e) {
            throw new DAOException("Erro ao verificar se existem pesquisas de validade executadas " + atividade.getId(), e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }
}
