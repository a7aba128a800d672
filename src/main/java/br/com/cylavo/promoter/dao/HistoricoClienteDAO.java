/*
 * Stores and reads a customer's last-purchase record per product in the SQLite table
 * "historico_cliente", turning rows into HistoricoCliente objects and back. Every read path runs a
 * query, moves through the Cursor and hands each row to criarObjeto, which can also load the full
 * Cliente and Produto through their own DAOs on the same database handle. The filtered queries
 * share the column list from criarQueryJoin and join produto, familia, grupo or categoria as
 * needed to filter by family, group, supplier, barcode or category. Each method closes its cursor
 * in a finally block and wraps any failure in a DAOException with a localized message.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Categoria;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.Fornecedor;
import br.com.cylavo.promoter.model.Grupo;
import br.com.cylavo.promoter.model.HistoricoCliente;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

public class HistoricoClienteDAO extends GenericoDAO<Integer, HistoricoCliente> {

    public HistoricoClienteDAO(SQLiteDatabase db) {
        // The table name given here becomes the inherited tabela field, used by the plain queries
        // and by every error message below.
        super("historico_cliente", db);
    }

    @Override
    public boolean recriarTabela() throws DAOException {
        // Delegates to the inherited recriarTabela with the table's CREATE statement from
        // HistoricoCliente.
        return recriarTabela(HistoricoCliente.CREATE_TABLE);
    }

    @Override
    public boolean salvar(HistoricoCliente historico) throws DAOException {
        // Keys must match the column names that criarObjeto reads back, or saved values will not
        // be found on load.
        ContentValues valores = new ContentValues();
        valores.put("_id", historico.getId());
        valores.put("id_cliente", historico.getCliente().getId());
        // The date is stored as text in yyyy-MM-dd, the same pattern criarObjeto parses; this
        // zero-padded form also makes the text order chronological, which the ORDER BY on
        // data_ultima_compra relies on.
        valores.put("data_ultima_compra", Utils.formatarDate(historico.getDataUltimaCompra(), "yyyy-MM-dd"));
        valores.put("id_produto", historico.getProduto().getId());
        valores.put("qtd_ultima_compra", historico.getQtdUltimaCompra());
        valores.put("valor_ult_compra", historico.getValorUltimaCompra());

        // The parameter is reused to hold the lookup result, so every value must already be copied
        // into valores above; after this line it is null when no row with that id exists.
        historico = this.pesquisar(historico.getId(), HistoricoCliente.COLUNAS, false);

        // The flag tells the inherited salvar whether a row with this id is already present, so
        // one call covers both the new-record and the existing-record case.
        return this.salvar(valores, historico != null);
    }

    @Override
    public boolean apagar(HistoricoCliente historico) throws DAOException {
        // Deletes by the record's _id, passed as a string together with the table name.
        return apagar(String.valueOf(historico.getId()), "historico_cliente");
    }

    @Override
    public List<HistoricoCliente> listar(boolean completo, String... orderBy) throws DAOException {
        List<HistoricoCliente> lHistoricos = null;
        HistoricoCliente historico;
        Cursor c = null;

        try {
            lHistoricos = new ArrayList<HistoricoCliente>();

            // No selection or arguments, so every row of the table is read, ordered by whatever
            // criarOrderBy builds from the given names.
            c = db.query(tabela, HistoricoCliente.COLUNAS, null, null, null, null, criarOrderBy(orderBy));

            while (c.moveToNext()) {
                historico = criarObjeto(c, completo);

                lHistoricos.add(historico);
            }
        } catch (Exception e) {
            // Any error, including one from criarObjeto's nested lookups, surfaces as a
            // DAOException carrying the table name.
            throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, tabela), e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return lHistoricos;
    }

    @Override
    protected HistoricoCliente criarObjeto(Cursor c, boolean completo) throws DAOException {
        HistoricoCliente historico = new HistoricoCliente();
        int idx;

        // _id is read without the column check used below, so every query feeding this method must
        // select _id.
        historico.setId(c.getInt(c.getColumnIndex("_id")));

        idx = c.getColumnIndex("id_cliente");
        // Each optional column is read only when present, so cursors that select fewer columns
        // still map, leaving those fields unset.
        if (idx != -1) {
            if (completo) {
                // With completo set, the full Cliente is loaded through its own DAO on the same
                // db, one extra query per row; otherwise only an id-only Cliente is attached.
                historico.setCliente(new ClienteDAO(db).pesquisar(c.getInt(idx), Cliente.COLUNAS, completo));
            } else {
                historico.setCliente(new Cliente(c.getInt(idx)));
            }
        }

        idx = c.getColumnIndex("data_ultima_compra");
        if (idx != -1) {
            historico.setDataUltimaCompra(Utils.parseDate(c.getString(idx), "yyyy-MM-dd"));
        }

        idx = c.getColumnIndex("id_produto");
        if (idx != -1) {
            if (completo) {
                // Same choice for the product: a full ProdutoDAO lookup when completo is true, or
                // a Produto carrying only its id.
                historico.setProduto(new ProdutoDAO(db).pesquisar(c.getInt(idx), Produto.COLUNAS, completo));
            } else {
                historico.setProduto(new Produto(c.getInt(idx)));
            }
        }

        idx = c.getColumnIndex("qtd_ultima_compra");
        if (idx != -1) {
            historico.setQtdUltimaCompra(c.getInt(idx));
        }

        idx = c.getColumnIndex("valor_ult_compra");
        if (idx != -1) {
            historico.setValorUltimaCompra(c.getDouble(idx));
        }

        return historico;
    }

    /**
     * Returns the client's records whose product belongs to the given family; produto is joined
     * only to reach p.id_familia.
     */
    public List<HistoricoCliente> listar(Cliente cliente, Familia familia, boolean completo, String... orderBy) throws DAOException {
        List<HistoricoCliente> lHistoricos = null;
        HistoricoCliente historico;
        Cursor c = null;
        StringBuilder sbQuery, sbWhere;

        try {
            lHistoricos = new ArrayList<HistoricoCliente>();

            sbQuery = new StringBuilder(criarQueryJoin());
            sbQuery.append(" FROM ")
                    .append("historico_cliente").append(" ").append("h").append(" ")
                    .append(" INNER JOIN ")
                    .append("produto").append(" ").append("p").append(" ")
                    .append(" ON ").append("h").append(".").append("id_produto")
                    .append(" = ").append("p").append(".").append("_id")
                    .append(" WHERE ").append("h").append(".").append("id_cliente").append(" = ? ")
                    .append(" AND ").append("p").append(".").append("id_familia").append(" = ? ")
                    .append(" ORDER BY ").append(criarOrderBy(orderBy));

            sbWhere = new StringBuilder();
            // Builds the bind arguments by joining the two ids with a comma and splitting again,
            // e.g. client 12 and family 3 give "12,3", then {"12", "3"}, matching the two ?
            // placeholders in order.
            sbWhere.append(cliente.getId()).append(",").append(familia.getId());

            c = db.rawQuery(sbQuery.toString(), sbWhere.toString().split(","));

            while (c.moveToNext()) {
                historico = criarObjeto(c, completo);

                lHistoricos.add(historico);
            }
        } catch (Exception e) {
            // The error message names only the client id, not the family.
            throw new DAOException(Main.getAppContext().getString(R.string.erro_listar_id, tabela, String.valueOf(cliente.getId())), e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return lHistoricos;
    }

    /**
     * Returns at most one record, the first row of the result; null when the client never bought
     * the product.
     */
    public HistoricoCliente listar(Cliente cliente, Produto produto, boolean completo, String... orderBy) throws DAOException {
        HistoricoCliente historico;
        Cursor c = null;
        StringBuilder sbQuery, sbWhere;

        try {
            sbQuery = new StringBuilder(criarQueryJoin());
            // No join is needed here because both filters are columns of historico_cliente itself.
            sbQuery.append(" FROM ")
                    .append("historico_cliente").append(" ").append("h").append(" ")
                    .append(" WHERE ").append("h").append(".").append("id_cliente").append(" = ? ")
                    .append(" AND ").append("h").append(".").append("id_produto").append(" = ? ")
                    .append(" ORDER BY ").append(criarOrderBy(orderBy));

            sbWhere = new StringBuilder();
            sbWhere.append(cliente.getId()).append(",").append(produto.getId());

            c = db.rawQuery(sbQuery.toString(), sbWhere.toString().split(","));

            // Later matching rows, if any, are ignored.
            if (c.moveToNext()) {
                historico = criarObjeto(c, completo);
            } else {
                historico = null;
            }

        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_listar_id, tabela, String.valueOf(cliente.getId())), e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return historico;
    }

    /**
     * Builds the same join and filter as the Familia overload of listar: records of this client
     * whose product has the given id_familia.
     */
    public List<HistoricoCliente> listarPorFamilia(Cliente cliente, Familia familia, boolean completo, String... orderBy) throws DAOException {
        List<HistoricoCliente> lHistoricos = null;
        HistoricoCliente historico;
        Cursor c = null;
        StringBuilder sbQuery, sbWhere;

        try {
            lHistoricos = new ArrayList<HistoricoCliente>();

            sbQuery = new StringBuilder(criarQueryJoin());
            sbQuery.append(" FROM ")
                    .append("historico_cliente").append(" ").append("h").append(" ")
                    .append(" INNER JOIN ")
                    .append("produto").append(" ").append("p").append(" ")
                    .append(" ON ").append("h").append(".").append("id_produto")
                    .append(" = ").append("p").append(".").append("_id")
                    .append(" WHERE ").append("h").append(".").append("id_cliente").append(" = ? ")
                    .append(" AND ").append("p").append(".").append("id_familia").append(" = ? ")
                    .append(" ORDER BY ").append(criarOrderBy(orderBy));

            sbWhere = new StringBuilder();
            sbWhere.append(cliente.getId()).append(",").append(familia.getId());

            c = db.rawQuery(sbQuery.toString(), sbWhere.toString().split(","));

            while (c.moveToNext()) {
                historico = criarObjeto(c, completo);

                lHistoricos.add(historico);
            }

        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_listar_id, tabela, String.valueOf(cliente.getId())), e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return lHistoricos;
    }

    /**
     * Filters by group, which is two steps away from the history row: history to product, product
     * to family, then f.id_grupo is compared.
     */
    public List<HistoricoCliente> listarPorGrupo(Cliente cliente, Grupo grupo, boolean completo, String... orderBy) throws DAOException {
        List<HistoricoCliente> lHistoricos = null;
        HistoricoCliente historico;
        Cursor c = null;
        StringBuilder sbQuery, sbWhere;

        try {
            lHistoricos = new ArrayList<HistoricoCliente>();

            sbQuery = new StringBuilder(criarQueryJoin());
            sbQuery.append(" FROM ")
                    .append("historico_cliente").append(" ").append("h").append(" ")
                    .append(" INNER JOIN ")
                    .append("produto").append(" ").append("p").append(" ")
                    .append(" ON ").append("h").append(".").append("id_produto")
                    .append(" = ").append("p").append(".").append("_id")
                    .append(" INNER JOIN ")
                    .append("familia").append(" ").append("f").append(" ")
                    .append(" ON ").append("p").append(".").append("id_familia")
                    .append(" = ").append("f").append(".").append("_id")
                    .append(" WHERE ").append("h").append(".").append("id_cliente").append(" = ? ")
                    .append(" AND ").append("f").append(".").append("id_grupo").append(" = ? ")
                    .append(" ORDER BY ").append(criarOrderBy(orderBy));

            // Client id first, group id second, matching the order of the placeholders in the
            // WHERE clause.
            sbWhere = new StringBuilder();
            sbWhere.append(cliente.getId()).append(",").append(grupo.getId());

            c = db.rawQuery(sbQuery.toString(), sbWhere.toString().split(","));

            while (c.moveToNext()) {
                historico = criarObjeto(c, completo);

                lHistoricos.add(historico);
            }
        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_listar_id, tabela, String.valueOf(cliente.getId())), e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return lHistoricos;
    }

    /**
     * Filters by supplier through the longest chain in this class: history to product, product to
     * family, family to group, then g.id_fornecedor is compared.
     */
    public List<HistoricoCliente> listarPorFornecedor(Cliente cliente, Fornecedor fornecedor, boolean completo, String... orderBy) throws DAOException {
        List<HistoricoCliente> lHistoricos = null;
        HistoricoCliente historico;
        Cursor c = null;
        StringBuilder sbQuery, sbWhere;

        try {
            lHistoricos = new ArrayList<HistoricoCliente>();

            sbQuery = new StringBuilder(criarQueryJoin());
            sbQuery.append(" FROM ")
                    .append("historico_cliente").append(" ").append("h").append(" ")
                    .append(" INNER JOIN ")
                    .append("produto").append(" ").append("p").append(" ")
                    .append(" ON ").append("h").append(".").append("id_produto")
                    .append(" = ").append("p").append(".").append("_id")
                    .append(" INNER JOIN ")
                    .append("familia").append(" ").append("f").append(" ")
                    .append(" ON ").append("p").append(".").append("id_familia")
                    .append(" = ").append("f").append(".").append("_id")
                    .append(" INNER JOIN ")
                    .append("grupo").append(" ").append("g").append(" ")
                    .append(" ON ").append("f").append(".").append("id_grupo")
                    .append(" = ").append("g").append(".").append("_id")
                    .append(" WHERE ").append("h").append(".").append("id_cliente").append(" = ? ")
                    .append(" AND ").append("g").append(".").append("id_fornecedor").append(" = ? ")
                    .append(" ORDER BY ").append(criarOrderBy(orderBy));

            sbWhere = new StringBuilder();
            sbWhere.append(cliente.getId()).append(",").append(fornecedor.getId());

            c = db.rawQuery(sbQuery.toString(), sbWhere.toString().split(","));

            while (c.moveToNext()) {
                historico = criarObjeto(c, completo);

                lHistoricos.add(historico);
            }

        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_listar_id, tabela, String.valueOf(cliente.getId())), e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return lHistoricos;
    }

    /**
     * Pages through all records of one client; start is the number of rows skipped and limit the
     * maximum returned, using SQLite's LIMIT offset,count form.
     */
    public List<HistoricoCliente> listar(Cliente cliente, boolean completo, int start, int limit) throws DAOException {
        List<HistoricoCliente> lHistoricos = null;
        HistoricoCliente historico;
        Cursor c = null;
        StringBuilder sbQuery, sbWhere;

        try {
            lHistoricos = new ArrayList<HistoricoCliente>();

            sbQuery = new StringBuilder(criarQueryJoin());
            // Produto is joined only so that p.descricao can be used in the sort order.
            sbQuery.append(" FROM ")
                    .append("historico_cliente").append(" ").append("h").append(" ")
                    .append(" INNER JOIN ")
                    .append("produto").append(" ").append("p").append(" ")
                    .append(" ON ").append("h").append(".").append("id_produto")
                    .append(" = ").append("p").append(".").append("_id")
                    .append(" WHERE ").append("h").append(".").append("id_cliente").append(" = ? ")
                    .append(" ORDER BY ").append("h").append(".").append("data_ultima_compra").append(", ")
                    .append("p").append(".").append("descricao").append(" DESC")
                    .append(" LIMIT ").append(start).append(",").append(limit);

            sbWhere = new StringBuilder();
            // With a single id the split yields a one-element array, matching the single
            // placeholder.
            sbWhere.append(cliente.getId());

            c = db.rawQuery(sbQuery.toString(), sbWhere.toString().split(","));

            while (c.moveToNext()) {
                historico = criarObjeto(c, completo);

                lHistoricos.add(historico);
            }
        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_listar_id, tabela, String.valueOf(cliente.getId())), e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return lHistoricos;
    }

    /**
     * Tells whether any history row links this client to this product, without building an object.
     */
    public boolean existe(Cliente cliente, Produto produto) throws DAOException {
        Cursor c = null;
        String where;
        StringBuilder sbWhere;

        try {
            where = "id_cliente = ? AND id_produto = ? ";

            sbWhere = new StringBuilder();
            sbWhere.append(cliente.getId()).append(",").append(produto.getId());

            c = db.query(tabela, HistoricoCliente.COLUNAS, where, sbWhere.toString().split(","), null, null, null);

            // The boolean is returned from inside try, yet the finally block still closes the
            // cursor first.
            return c.moveToNext();
        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_pesquisar_id, tabela, cliente.getId() + " " + produto.getId()), e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Same filter as existe, but maps the first matching row into an object, or returns null when
     * none matches.
     */
    public HistoricoCliente pesquisar(Cliente cliente, Produto produto, boolean completo) throws DAOException {
        HistoricoCliente historico;
        Cursor c = null;
        String where;
        StringBuilder sbWhere;

        try {
            where = "id_cliente = ? AND id_produto = ? ";

            sbWhere = new StringBuilder();
            sbWhere.append(cliente.getId()).append(",").append(produto.getId());

            c = db.query(tabela, HistoricoCliente.COLUNAS, where, sbWhere.toString().split(","), null, null, null);

            if (c.moveToNext()) {
                historico = criarObjeto(c, completo);
            } else {
                historico = null;
            }
        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_pesquisar_id, tabela, cliente.getId() + " " + produto.getId()), e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return historico;
    }

    /**
     * Finds the client's record for the product with this barcode; the barcode is bound as a ?
     * argument rather than placed in the SQL text.
     */
    public HistoricoCliente pesquisar(Cliente cliente, String codigoBarras, boolean completo) throws DAOException {
        HistoricoCliente historico;
        Cursor c = null;
        StringBuilder sbQuery;

        try {
            sbQuery = new StringBuilder(criarQueryJoin());
            sbQuery.append(" FROM ")
                    .append("historico_cliente").append(" ").append("h").append(" ")
                    .append(" INNER JOIN ")
                    .append("produto").append(" ").append("p").append(" ")
                    .append(" ON ").append("h").append(".").append("id_produto")
                    .append(" = ").append("p").append(".").append("_id")
                    .append(" WHERE ").append("h").append(".").append("id_cliente").append(" = ? ")
                    .append(" AND ").append("p").append(".").append("codigo_barras").append(" = ? ");

            // The arguments are built directly as an array here instead of by splitting, so commas
            // inside a barcode cannot break them apart.
            String[] argumentos = {String.valueOf(cliente.getId()), codigoBarras};

            c = db.rawQuery(sbQuery.toString(), argumentos);

            if (c.moveToNext()) {
                // Only the first match is mapped; if several products share the barcode, the rest
                // are ignored.
                historico = criarObjeto(c, completo);
            } else {
                historico = null;
            }

        } catch (Exception e) {
            // The barcode is appended after the localized message so the failing lookup can be
            // told apart.
            throw new DAOException(Main.getAppContext().getString(R.string.erro_pesquisar_id, tabela, String.valueOf(cliente.getId())) + " - " + codigoBarras, e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return historico;
    }

    /**
     * Lists the client's records whose product's category has this description; the match is on
     * the category's text, not on its id, and no ORDER BY is added.
     */
    public List<HistoricoCliente> listAll(Categoria categoria, Cliente cliente, boolean completo) throws DAOException {
        List<HistoricoCliente> lHistoricos = null;
        HistoricoCliente historico;
        Cursor c = null;
        StringBuilder sbQuery;

        try {
            lHistoricos = new ArrayList<HistoricoCliente>();

            sbQuery = new StringBuilder(criarQueryJoin());
            sbQuery.append(" FROM ");
            sbQuery.append("historico_cliente").append(" ").append("h").append(" ");
            sbQuery.append(" INNER JOIN ");
            sbQuery.append("produto").append(" ").append("p").append(" ");
            sbQuery.append(" ON ").append("h").append(".").append("id_produto");
            sbQuery.append(" = ").append("p").append(".").append("_id");
            sbQuery.append(" INNER JOIN ");
            // The alias c names the categoria table in the SQL only; it is unrelated to the Cursor
            // variable c in Java.
            sbQuery.append("categoria").append(" ").append("c").append(" ");
            sbQuery.append(" ON ").append("p").append(".").append("id_categoria");
            sbQuery.append(" = ").append("c").append(".").append("_id");
            sbQuery.append(" WHERE ").append("h").append(".").append("id_cliente").append(" = ? ");
            sbQuery.append(" AND ").append("c").append(".").append("descricao").append(" = ? ");

            // Client id as text first and category description second, matching the two
            // placeholders.
            String[] argumentos = {String.valueOf(cliente.getId()), categoria.getDescricao()};

            c = db.rawQuery(sbQuery.toString(), argumentos);

            while (c.moveToNext()) {
                historico = criarObjeto(c, completo);

                lHistoricos.add(historico);
            }
        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_pesquisar_id, tabela, String.valueOf(cliente.getId())) + " - " + categoria.getDescricao(), e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return lHistoricos;
    }

    /**
     * Builds the shared SELECT list: the six history columns, each prefixed with the alias h, so
     * every query using it must name historico_cliente as h in its FROM clause.
     */
    protected String criarQueryJoin() {
        StringBuilder sb = new StringBuilder();

        // Only history columns are selected even when other tables are joined, so criarObjeto
        // finds the names it looks up, such as _id and id_cliente, with no clash from the joined
        // tables' own _id columns.
        sb.append("SELECT ")
                .append("h").append(".").append("_id").append(", ")
                .append(" ").append("h").append(".").append("id_cliente").append(", ")
                .append(" ").append("h").append(".").append("data_ultima_compra").append(", ")
                .append(" ").append("h").append(".").append("id_produto").append(", ")
                .append(" ").append("h").append(".").append("qtd_ultima_compra").append(", ")
                .append(" ").append("h").append(".").append("valor_ult_compra");

        return sb.toString();
    }
}
