/*
 * Keeps notifications in SQLite: one row per notification in "notificacao", plus link tables tying
 * it to a client, a product, photos and families. salvar writes the main row first and then adds
 * only the link rows that are not already present. Every listing and lookup builds a query and
 * hands each row to criarObjeto, which rebuilds the Notificacao, reads the four link tables and,
 * when carregarDependencias is true, asks the matching DAOs for full objects. All methods share
 * the SQLiteDatabase passed to the constructor, and every failure while reading is rethrown as a
 * DAOException with a localized message.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.Foto;
import br.com.cylavo.promoter.model.Notificacao;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoter.model.TipoNotificacao;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * DAO keyed by Integer ids; the db and tabela fields used throughout come from GenericoDAO.
 */
public class NotificacaoDAO extends GenericoDAO<Integer, Notificacao> {

    /**
     * Passes "notificacao" as the table name, which becomes the tabela used by listar,
     * listarSemFoto and the error messages.
     */
    public NotificacaoDAO(SQLiteDatabase db) {
        super("notificacao", db);
    }

    @Override
    public boolean recriarTabela() throws DAOException {
        // The && chain stops at the first table whose recreation returns false, so the tables
        // after it are left as they were and the method returns false.
        return super.recriarTabela(Notificacao.CREATE_TABLE)
                && super.recriarTabela(Notificacao.NotificacaoCliente.CREATE_TABLE)
                && super.recriarTabela(Notificacao.NotificacaoFamilia.CREATE_TABLE)
                && super.recriarTabela(Notificacao.NotificacaoFoto.CREATE_TABLE)
                && super.recriarTabela(Notificacao.NotificacaoProduto.CREATE_TABLE);
    }

    @Override
    public boolean salvar(Notificacao objeto) throws DAOException {
        // Builds the column values for the main row; the link tables are written only after this
        // row has been saved.
        ContentValues dados = new ContentValues();
        dados.put("_id", objeto.getId());
        dados.put("endereco_cliente", objeto.getEnderecoCliente());
        dados.put("nome_cliente", objeto.getNomeCliente());
        dados.put("qtd_produto_aumentado", objeto.getQuantidadeProdutoAumentado());
        // Only the id of the type is stored, so getTipoNotificacao() must not be null here or the
        // call throws before anything is written.
        dados.put("id_tipoa_notificacao", objeto.getTipoNotificacao().getId());
        dados.put("valor_produto_aumentado", objeto.getValorProdutoIdentificado());
        dados.put("sincronizado", objeto.getSincronizado());

        // A fresh identificador comes from the current time in milliseconds and is set on the
        // object, so the caller sees it; when one already exists the column is not put at all,
        // which leaves the stored value untouched on update.
        if (objeto.getIdentificador() == null) {
            objeto.setIdentificador(new Date().getTime());
            dados.put("identificador", objeto.getIdentificador());
        }

        // The second argument tells GenericoDAO whether a row with this id already exists, looked
        // up without loading dependencies, so the same call serves both a first save and a later
        // update.
        boolean result = super.salvar(dados, pesquisar(objeto.getId(), Notificacao.COLUNAS, false) != null);

        //Se não conseguiu salvar a notificação, não tem porque continuar
        if (!result) {
            return false;
        }

        //Atualizando id da notificação cadastrada, caso seja uma nova
        if (dados.containsKey("_id")) {
            // The id read back from dados is copied into the object so that the link rows below
            // use the saved notification's id.
            objeto.setId(dados.getAsLong("_id").intValue());
        }

        //Relacionando cliente
        if (objeto.getCliente() != null) {
            // The link is looked up by the pair (notification id, client id), so saving the same
            // notification again does not insert a duplicate pair.
            String[] argumentos = {String.valueOf(objeto.getId()), String.valueOf(objeto.getCliente().getId())};

            StringBuilder selecao = new StringBuilder();
            selecao.append("id_notificacao")
                    .append(" = ? AND ")
                    .append("id_cliente")
                    .append(" = ? ");

            Cursor cursor = null;
            try {
                // Verifica se o relacionamento já existe no banco de dados
                cursor = db.query("notificacao_has_cliente", Notificacao.NotificacaoCliente.COLUNAS, selecao.toString(), argumentos, null, null, null);

                //Somente para NotificacaoCliente que ainda não estão salvas
                if (cursor.getCount() == 0) {
                    ContentValues valores = new ContentValues();
                    valores.put("id_notificacao", objeto.getId());
                    valores.put("id_cliente", objeto.getCliente().getId());

                    // insert returns -1 on failure; that is turned into false and stops the
                    // method, and nothing here rolls back the main row or links written earlier in
                    // this call.
                    result = db.insert("notificacao_has_cliente", null, valores) != -1;

                    if (!result) {
                        return false;
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }

        //Relacionando produto
        if (objeto.getProduto() != null) {
            // Same existence check as for the client, keyed by (notification id, product id) in
            // notificacao_has_produto.
            String[] argumentos = {String.valueOf(objeto.getId()), String.valueOf(objeto.getProduto().getId())};

            StringBuilder selecao = new StringBuilder();
            selecao.append("id_notificacao")
                    .append(" = ? AND ")
                    .append("id_produto")
                    .append(" = ? ");

            Cursor cursor = null;
            try {
                // Verifica se o relacionamento já existe no banco de dados
                cursor = db.query("notificacao_has_produto", Notificacao.NotificacaoProduto.COLUNAS, selecao.toString(), argumentos, null, null, null);

                //Somente para NotificacaoProduto que ainda não estão salvas
                if (cursor.getCount() == 0) {
                    ContentValues valores = new ContentValues();
                    valores.put("id_notificacao", objeto.getId());
                    valores.put("id_produto", objeto.getProduto().getId());

                    result = db.insert("notificacao_has_produto", null, valores) != -1;

                    if (!result) {
                        return false;
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        //Relacionando fotos
        if (objeto.getFotos() != null && !objeto.getFotos().isEmpty()) {
            // Each photo gets its own check and insert; a failure on one photo returns false, and
            // photos earlier in the list stay linked.
            for (Foto foto : objeto.getFotos()) {
                String[] argumentos = {String.valueOf(objeto.getId()), String.valueOf(foto.getId())};

                StringBuilder selecao = new StringBuilder();
                selecao.append("id_notificacao")
                        .append(" = ? AND ")
                        .append("id_foto")
                        .append(" = ? ");

                Cursor cursor = null;
                try {
                    // Verifica se o relacionamento já existe no banco de dados
                    cursor = db.query("notificacao_has_foto", Notificacao.NotificacaoFoto.COLUNAS, selecao.toString(), argumentos, null, null, null);

                    //Somente para NotificacaoFoto que ainda não estão salvas
                    if (cursor.getCount() == 0) {
                        ContentValues valores = new ContentValues();
                        valores.put("id_notificacao", objeto.getId());
                        valores.put("id_foto", foto.getId());

                        result = db.insert("notificacao_has_foto", null, valores) != -1;

                        if (!result) {
                            return false;
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }

        //Relacionando familias
        if (objeto.getFamilias() != null && !objeto.getFamilias().isEmpty()) {
            // Families follow the same per-item pattern as photos, using notificacao_has_familia
            // and the pair (notification id, family id).
            for (Familia familia : objeto.getFamilias()) {
                String[] argumentos = {String.valueOf(objeto.getId()), String.valueOf(familia.getId())};

                StringBuilder selecao = new StringBuilder();
                selecao.append("id_notificacao")
                        .append(" = ? AND ")
                        .append("id_familia")
                        .append(" = ? ");

                Cursor cursor = null;
                try {
                    // Verifica se o relacionamento já existe no banco de dados
                    cursor = db.query("notificacao_has_familia", Notificacao.NotificacaoFamilia.COLUNAS, selecao.toString(), argumentos, null, null, null);

                    //Somente para NotificacaoFamilia que ainda não estão salvas
                    if (cursor.getCount() == 0) {
                        ContentValues valores = new ContentValues();
                        valores.put("id_notificacao", objeto.getId());
                        valores.put("id_familia", familia.getId());

                        result = db.insert("notificacao_has_familia", null, valores) != -1;

                        if (!result) {
                            return false;
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }

        // Reaching this point means the main save and every insert that was attempted succeeded,
        // so result is true here.
        return result;
    }

    @Override
    public boolean apagar(Notificacao objeto) throws DAOException {
        String nomeTabela = "notificacao";

        // Only the row in "notificacao" is removed, by its id; this method does not touch the rows
        // in the link tables.
        return super.apagar(String.valueOf(objeto.getId()), nomeTabela);
    }

    @Override
    public List<Notificacao> listar(boolean carregarDependencias, String... colunasOrdenacao) throws DAOException {
        List<Notificacao> notificacoes = null;
        Cursor cursor = null;

        try {
            notificacoes = new ArrayList<>();

            //Realizando consulta
            cursor = db.query(tabela, Notificacao.COLUNAS, null, null, null, null, criarOrderBy(colunasOrdenacao));

            //Convertendo cursor em Notificacao
            while (cursor.moveToNext()) {
                Notificacao contato = criarObjeto(cursor, carregarDependencias);

                notificacoes.add(contato);
            }
        } catch (Exception e) {
            // Any failure, including one inside criarObjeto, is wrapped in a DAOException whose
            // message names the table.
            String menssagemErro = Main.getAppContext().getString(R.string.erro_listar, tabela);
            throw new DAOException(menssagemErro, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return notificacoes;
    }


    /**
     * Filters with nome_cliente BETWEEN the two formatted bounds and with the type id equal to
     * tipoNotificacao's id; tipoNotificacao must not be null.
     */
    public List<Notificacao> listarSemFoto(Date data, TipoNotificacao tipoNotificacao, boolean carregarDependencias, String... colunasOrdenacao) throws DAOException {
        List<Notificacao> notificacoes = null;
        Cursor cursor = null;

        try {
            notificacoes = new ArrayList<>();

            StringBuilder selecao = new StringBuilder();
            selecao.append("nome_cliente")
                    .append(" BETWEEN ? AND ? AND ")
                    .append("id_tipoa_notificacao")
                    .append(" = ?");

            // Both bounds come from Utils.getInicio and Utils.getFinal of the given date,
            // formatted with the same fixed-width pattern, so the comparison is done on text.
            String[] argumentos = {
                    Utils.formatarDate(Utils.getInicio(data), "yyyy-MM-dd HH:mm:ss"),
                    Utils.formatarDate(Utils.getFinal(data), "yyyy-MM-dd HH:mm:ss"),
                    String.valueOf(tipoNotificacao.getId())
            };

            //Realizando consulta
            cursor = db.query(tabela, Notificacao.COLUNAS, selecao.toString(), argumentos, null, null, criarOrderBy(colunasOrdenacao));

            //Convertendo cursor em Notificacao
            while (cursor.moveToNext()) {
                Notificacao contato = criarObjeto(cursor, carregarDependencias);

                notificacoes.add(contato);
            }
        } catch (Exception e) {
            String menssagemErro = Main.getAppContext().getString(R.string.erro_listar, tabela);
            throw new DAOException(menssagemErro, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return notificacoes;
    }

    /**
     * Same query as the overload above, but without the type filter, so every type matches.
     */
    public List<Notificacao> listarSemFoto(Date data, boolean carregarDependencias, String... colunasOrdenacao) throws DAOException {
        List<Notificacao> notificacoes = null;
        Cursor cursor = null;

        try {
            notificacoes = new ArrayList<>();

            StringBuilder selecao = new StringBuilder();
            selecao.append("nome_cliente")
                    .append(" BETWEEN ? AND ? ");

            String[] argumentos = {
                    Utils.formatarDate(Utils.getInicio(data), "yyyy-MM-dd HH:mm:ss"),
                    Utils.formatarDate(Utils.getFinal(data), "yyyy-MM-dd HH:mm:ss")
            };

            //Realizando consulta
            cursor = db.query(tabela, Notificacao.COLUNAS, selecao.toString(), argumentos, null, null, criarOrderBy(colunasOrdenacao));

            //Convertendo cursor em Notificacao
            while (cursor.moveToNext()) {
                Notificacao contato = criarObjeto(cursor, carregarDependencias);

                notificacoes.add(contato);
            }
        } catch (Exception e) {
            String menssagemErro = Main.getAppContext().getString(R.string.erro_listar, tabela);
            throw new DAOException(menssagemErro, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return notificacoes;
    }

    @Override
    protected Notificacao criarObjeto(Cursor cursor, boolean carregarDependencias) throws DAOException {
        Notificacao notificacao = new Notificacao();

        //Atributo _id
        notificacao.setId(cursor.getInt(cursor.getColumnIndex("_id")));

        //atributo endereco_cliente
        int indexCampo = cursor.getColumnIndex("endereco_cliente");

        if (indexCampo != -1) {
            notificacao.setEnderecoCliente(cursor.getString(indexCampo));
        }

        //atributo nome_cliente
        indexCampo = cursor.getColumnIndex("nome_cliente");

        if (indexCampo != -1) {
            notificacao.setNomeCliente(cursor.getString(indexCampo));
        }

        //atributo qtd_produto_aumentado
        indexCampo = cursor.getColumnIndex("qtd_produto_aumentado");

        if (indexCampo != -1) {
            // A stored 0 is turned into null, so a quantity of zero and a missing quantity read
            // back the same way.
            notificacao.setQuantidadeProdutoAumentado(cursor.getInt(indexCampo) == 0? null : cursor.getInt(indexCampo));
        }

        //Atributo id_tipoa_notificacao e tipo_notificacao
        indexCampo = cursor.getColumnIndex("id_tipoa_notificacao");

        if (indexCampo != -1) {
            // With dependencies the full TipoNotificacao is loaded through its DAO; without them
            // only a stub carrying the id is set, which avoids an extra query per row.
            if (carregarDependencias) {
                TipoNotificacaoDAO dao = new TipoNotificacaoDAO(db);
                notificacao.setTipoNotificacao(dao.pesquisar(cursor.getInt(indexCampo), TipoNotificacao.COLUNAS, carregarDependencias));
            } else {
                notificacao.setTipoNotificacao(new TipoNotificacao(cursor.getInt(indexCampo)));
            }
        }

        //Atributo valor_produto_aumentado
        indexCampo = cursor.getColumnIndex("valor_produto_aumentado");

        if (indexCampo != -1) {
            // As with the quantity, a value of 0.0 is read back as null.
            notificacao.setValorProdutoIdentificado(cursor.getDouble(indexCampo) == 0.0? null : cursor.getDouble(indexCampo));
        }

        //atributo sincronizado
        indexCampo = cursor.getColumnIndex("sincronizado");

        if (indexCampo != -1) {
            // Any non-zero integer counts as synchronized; this matches listar(boolean), which
            // stores and compares "1" and "0".
            notificacao.setSincronizado(cursor.getInt(indexCampo) == 0 ? false : true);
        }

        //atributo identificador
        indexCampo = cursor.getColumnIndex("identificador");

        if (indexCampo != -1) {
            notificacao.setIdentificador(cursor.getLong(indexCampo));
        }

        Cursor cursorDependencia = null;
        try {
            //Obtendo dados de produto
            StringBuilder querySql = new StringBuilder();
            querySql.append("SELECT ")
                    .append("id_notificacao").append(", ")
                    .append("id_produto")
                    .append(" FROM ").append("notificacao_has_produto")
                    .append(" WHERE ")
                    .append("id_notificacao")
                    .append(" = ? ");

            // The same single argument, the notification id, is reused for all four link-table
            // queries below.
            String[] argumentos = {String.valueOf(notificacao.getId())};

            cursorDependencia = db.rawQuery(querySql.toString(), argumentos);

            // Only the first linked product is used; if there are more, the rest are ignored
            // because Notificacao holds a single product.
            if (cursorDependencia.moveToNext()) {
                ProdutoDAO dao = new ProdutoDAO(db);
                notificacao.setProduto(dao.pesquisar(cursorDependencia.getInt(1), Produto.COLUNAS, carregarDependencias));
            }
            // Each cursor is closed before the variable is reassigned, since the finally block can
            // only close the last one.
            cursorDependencia.close();

            //Obtendo dados de cliente
            querySql = new StringBuilder();
            querySql.append("SELECT ")
                    .append("id_notificacao").append(", ")
                    .append("id_cliente")
                    .append(" FROM ").append("notificacao_has_cliente")
                    .append(" WHERE ")
                    .append("id_notificacao")
                    .append(" = ? ");

            cursorDependencia = db.rawQuery(querySql.toString(), argumentos);

            if (cursorDependencia.moveToNext()) {
                ClienteDAO dao = new ClienteDAO(db);

                //Buscando cliente cadastrado
                Cliente cliente = dao.pesquisar(cursorDependencia.getInt(1), Cliente.COLUNAS, carregarDependencias);

                // If the linked client is not found in its table, a Cliente holding only the id is
                // still set, so the link is not lost on the next save.
                if (cliente != null) {
                    notificacao.setCliente(cliente);
                } else {
                    cliente = new Cliente();
                    cliente.setId(cursorDependencia.getInt(1));
                    notificacao.setCliente(cliente);
                }
            }
            cursorDependencia.close();

            //Obtendo dados de fotos
            querySql = new StringBuilder();
            querySql.append("SELECT ")
                    .append("id_notificacao").append(", ")
                    .append("id_foto")
                    .append(" FROM ").append("notificacao_has_foto")
                    .append(" WHERE ")
                    .append("id_notificacao")
                    .append(" = ? ");

            cursorDependencia = db.rawQuery(querySql.toString(), argumentos);

            // The list is always set, even when no photos are linked, so callers get an empty list
            // rather than null.
            notificacao.setFotos(new ArrayList<Foto>());

            while (cursorDependencia.moveToNext()) {
                FotoDAO dao = new FotoDAO(db);
                final Foto foto = dao.pesquisar(cursorDependencia.getInt(1), Foto.COLUNAS, carregarDependencias);

                // Photo ids whose FotoDAO lookup returns null are skipped, so the list can be
                // shorter than the number of link rows.
                if (foto != null) {
                    notificacao.getFotos().add(foto);
                }
            }
            cursorDependencia.close();

            //Obtendo dados de famílias
            querySql = new StringBuilder();
            querySql.append("SELECT ")
                    .append("id_notificacao").append(", ")
                    .append("id_familia")
                    .append(" FROM ").append("notificacao_has_familia")
                    .append(" WHERE ")
                    .append("id_notificacao")
                    .append(" = ? ");

            cursorDependencia = db.rawQuery(querySql.toString(), argumentos);

            notificacao.setFamilias(new ArrayList<Familia>());

            while (cursorDependencia.moveToNext()) {
                // Unlike photos, each family lookup result is added as returned, with no null
                // check.
                notificacao.getFamilias().add(new FamiliaDAO(db).pesquisar(cursorDependencia.getInt(1), Familia.COLUNAS, carregarDependencias));
            }
            cursorDependencia.close();

        } catch (Exception e) {
            // The message names the table and the notification id being rebuilt; the original
            // exception is kept as the cause.
            String menssagemErro = Main.getAppContext().getString(R.string.erro_pesquisar_id, tabela, String.valueOf(notificacao.getId()));
            throw new DAOException(menssagemErro, e);
        } finally {
            if (cursorDependencia != null) {
                cursorDependencia.close();
            }
        }

        return notificacao;
    }

    /**
     * Filters on the stored flag: true is compared with "1" and false with "0", with no ordering
     * applied.
     */
    public List<Notificacao> listar(boolean sincronizado, boolean carregarDependencias) throws DAOException {
        List<Notificacao> notificacoes = null;
        Cursor cursor = null;

        try {
            notificacoes = new ArrayList<>();

            StringBuilder selecao = new StringBuilder();
            selecao.append("sincronizado").append(" = ? ");

            // Example: listar(false, true) returns the unsynchronized rows, each fully loaded with
            // its dependencies.
            String[] argumentos = {sincronizado ? "1" : "0"};

            //Realizando consulta
            cursor = db.query(tabela, Notificacao.COLUNAS, selecao.toString(), argumentos, null, null, null);

            //Convertendo cursor em Notificacao
            while (cursor.moveToNext()) {
                Notificacao notificacao = criarObjeto(cursor, carregarDependencias);

                notificacoes.add(notificacao);
            }
        } catch (Exception e) {
            String menssagemErro = Main.getAppContext().getString(R.string.erro_listar_id, tabela, String.valueOf(sincronizado));
            throw new DAOException(menssagemErro, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return notificacoes;
    }

    public List<Notificacao> listar(Date dataEntrada, boolean carregarDependencias) throws DAOException {
        List<Notificacao> notificacoes = null;
        Cursor cursor = null;

        try {
            notificacoes = new ArrayList<>();

            StringBuilder querySql = new StringBuilder();
            // Selects notifications through their linked photos; DISTINCT keeps one row per
            // notification when several of its photos fall in the range.
            querySql.append("SELECT DISTINCT ")
                    .append("n.").append("_id").append(", ")
                    .append("n.").append("endereco_cliente").append(", ")
                    .append("n.").append("nome_cliente").append(", ")
                    .append("n.").append("qtd_produto_aumentado").append(", ")
                    .append("n.").append("id_tipoa_notificacao").append(", ")
                    .append("n.").append("valor_produto_aumentado").append(", ")
                    .append("n.").append("sincronizado").append(", ")
                    .append("n.").append("identificador")
                    .append(" FROM ").append("notificacao").append(" n ")
                    .append(" INNER JOIN ").append("notificacao_has_foto").append(" nf ")
                    .append(" ON n.").append("_id").append(" = ")
                    .append(" nf.").append("id_notificacao")
                    .append(" INNER JOIN ").append("foto").append(" f ")
                    .append(" ON nf.").append("id_foto").append(" = ")
                    .append(" f.").append("_id")
                    .append(" WHERE ")
                    .append(" f.").append("data").append(" BETWEEN ? AND ? ");

            // The bounds are text in "yyyy-MM-dd HH:mm:ss"; because the format is fixed-width and
            // zero-padded, comparing text follows time order (for example "09:05:00" sorts before
            // "14:30:00" on the same day).
            String[] argumentos = {
                    Utils.formatarDate(Utils.getInicio(dataEntrada), "yyyy-MM-dd HH:mm:ss"),
                    Utils.formatarDate(Utils.getFinal(dataEntrada), "yyyy-MM-dd HH:mm:ss")
            };

            // The selected column names match the ones criarObjeto looks up, so the same mapping
            // works for this raw join.
            cursor = db.rawQuery(querySql.toString(), argumentos);

            while (cursor.moveToNext()) {
                Notificacao notificacao = criarObjeto(cursor, carregarDependencias);

                notificacoes.add(notificacao);
            }
        } catch (Exception e) {
            // The error message shows the date as dd/MM/yyyy instead of the query's timestamp
            // format.
            String menssagemErro = Main.getAppContext().getString(R.string.erro_listar_id, tabela, Utils.formatarDate(dataEntrada, "dd/MM/yyyy"));
            throw new DAOException(menssagemErro, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return notificacoes;
    }

    /**
     * Same photo-date join as listar(Date, boolean), with the added condition that the
     * notification's type id equals tipoNotificacao's id.
     */
    public List<Notificacao> listar(Date dataEntrada, TipoNotificacao tipoNotificacao, boolean carregarDependencias) throws DAOException {
        List<Notificacao> notificacoes = null;
        Cursor cursor = null;

        try {
            notificacoes = new ArrayList<>();

            StringBuilder querySql = new StringBuilder();
            querySql.append("SELECT DISTINCT ")
                    .append("n.").append("_id").append(", ")
                    .append("n.").append("endereco_cliente").append(", ")
                    .append("n.").append("nome_cliente").append(", ")
                    .append("n.").append("qtd_produto_aumentado").append(", ")
                    .append("n.").append("id_tipoa_notificacao").append(", ")
                    .append("n.").append("valor_produto_aumentado").append(", ")
                    .append("n.").append("sincronizado").append(", ")
                    .append("n.").append("identificador")
                    .append(" FROM ").append("notificacao").append(" n ")
                    .append(" INNER JOIN ").append("notificacao_has_foto").append(" nf ")
                    .append(" ON n.").append("_id").append(" = ")
                    .append(" nf.").append("id_notificacao")
                    .append(" INNER JOIN ").append("foto").append(" f ")
                    .append(" ON nf.").append("id_foto").append(" = ")
                    .append(" f.").append("_id")
                    .append(" WHERE ")
                    .append(" f.").append("data").append(" BETWEEN ? AND ? ")
                    .append(" AND n.").append("id_tipoa_notificacao").append(" = ?");

            String[] argumentos = {
                    Utils.formatarDate(Utils.getInicio(dataEntrada), "yyyy-MM-dd HH:mm:ss"),
                    Utils.formatarDate(Utils.getFinal(dataEntrada), "yyyy-MM-dd HH:mm:ss"),
                    String.valueOf(tipoNotificacao.getId())
            };

            cursor = db.rawQuery(querySql.toString(), argumentos);

            while (cursor.moveToNext()) {
                Notificacao notificacao = criarObjeto(cursor, carregarDependencias);

                notificacoes.add(notificacao);
            }
        } catch (Exception e) {
            String menssagemErro = Main.getAppContext().getString(R.string.erro_listar_id, tabela, Utils.formatarDate(dataEntrada, "dd/MM/yyyy"));
            throw new DAOException(menssagemErro, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return notificacoes;
    }

    /**
     * Returns the notifications that have at least one linked photo whose data is strictly before
     * the start bound of the given date, so photos on that date itself do not count.
     */
    public List<Notificacao> listarAnteriores(Date dataEntrada, boolean carregarDependencias) throws DAOException {
        List<Notificacao> notificacoes = null;
        Cursor cursor = null;

        try {
            notificacoes = new ArrayList<>();

            StringBuilder querySql = new StringBuilder();
            querySql.append("SELECT DISTINCT ")
                    .append("n.").append("_id").append(", ")
                    .append("n.").append("endereco_cliente").append(", ")
                    .append("n.").append("nome_cliente").append(", ")
                    .append("n.").append("qtd_produto_aumentado").append(", ")
                    .append("n.").append("id_tipoa_notificacao").append(", ")
                    .append("n.").append("valor_produto_aumentado").append(", ")
                    .append("n.").append("sincronizado").append(", ")
                    .append("n.").append("identificador")
                    .append(" FROM ").append("notificacao").append(" n ")
                    .append(" INNER JOIN ").append("notificacao_has_foto").append(" nf ")
                    .append(" ON n.").append("_id").append(" = ")
                    .append(" nf.").append("id_notificacao")
                    .append(" INNER JOIN ").append("foto").append(" f ")
                    .append(" ON nf.").append("id_foto").append(" = ")
                    .append(" f.").append("_id")
                    .append(" WHERE ")
                    .append(" f.").append("data").append(" < ? ");

            // Only the start bound is needed, because the condition is a single "<".
            String[] argumentos = {
                    Utils.formatarDate(Utils.getInicio(dataEntrada), "yyyy-MM-dd HH:mm:ss")
            };

            cursor = db.rawQuery(querySql.toString(), argumentos);

            while (cursor.moveToNext()) {
                Notificacao notificacao = criarObjeto(cursor, carregarDependencias);

                notificacoes.add(notificacao);
            }
        } catch (Exception e) {
            String menssagemErro = Main.getAppContext().getString(R.string.erro_listar_id, tabela, Utils.formatarDate(dataEntrada, "dd/MM/yyyy"));
            throw new DAOException(menssagemErro, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return notificacoes;
    }

    /**
     * Finds the notification linked to a photo: first through notificacao_has_foto, and if nothing
     * is found there, through the checklist execution tables.
     */
    public Notificacao pesquisar(Foto foto, boolean carregarDependencias) throws DAOException {
        Notificacao notificacao = null;
        Cursor cursor = null;

        try {
            //Realizando consulta
            StringBuilder querySql = new StringBuilder();
            querySql.append("SELECT ")
                    .append("_id").append(", ")
                    .append("endereco_cliente").append(", ")
                    .append("nome_cliente").append(", ")
                    .append("qtd_produto_aumentado").append(", ")
                    .append("id_tipoa_notificacao").append(", ")
                    .append("valor_produto_aumentado").append(", ")
                    .append("sincronizado").append(", ")
                    .append("n.").append("identificador")
                    .append(" FROM ").append("notificacao").append(" n ")
                    .append(" INNER JOIN ").append("notificacao_has_foto").append(" nf ")
                    .append(" ON n.").append("_id").append(" = ")
                    .append(" nf.").append("id_notificacao")
                    .append(" WHERE ")
                    .append("id_foto")
                    .append(" = ? ");

            // Only the photo's id is used, so foto must not be null.
            String[] argumentos = {String.valueOf(foto.getId())};

            cursor = db.rawQuery(querySql.toString(), argumentos);

            //Convertendo cursor em Notificacao
            if (cursor.moveToNext()) {
                notificacao = criarObjeto(cursor, carregarDependencias);
            } else {
                // Closed here because the variable is reassigned to the second query's cursor; the
                // finally block closes only that one.
                cursor.close();

                // Sem vínculo direto: busca pela execução de checklist ligada à foto
                querySql = new StringBuilder();
                // Follows foto, then execucao_notificacao_has_foto, then
                // execucao_modelo_check_list_notificacao (via id_execucao), then notificacao (via
                // id_notificacao), for photos tied to a checklist run rather than linked directly.
                querySql.append("SELECT ")
                        .append("n.").append("_id").append(", ")
                        .append("n.").append("endereco_cliente").append(", ")
                        .append("n.").append("nome_cliente").append(", ")
                        .append("n.").append("qtd_produto_aumentado").append(", ")
                        .append("n.").append("id_tipoa_notificacao").append(", ")
                        .append("n.").append("valor_produto_aumentado").append(", ")
                        .append("n.").append("sincronizado").append(", ")
                        .append("n.").append("identificador")
                        .append(" FROM ").append("foto").append(" f ")
                        .append(" INNER JOIN ").append("execucao_notificacao_has_foto").append(" ef ")
                        .append(" ON f.").append("_id").append(" = ")
                        .append(" ef.").append("id_foto")
                        .append(" INNER JOIN ").append("execucao_modelo_check_list_notificacao").append(" en ")
                        .append(" ON ef.").append("id_execucao")
                        .append(" = ")
                        .append(" en.").append("_id")
                        .append(" INNER JOIN ").append("notificacao").append(" n ")
                        .append(" ON en.").append("id_notificacao")
                        .append(" = n.").append("_id")
                        .append(" WHERE ")
                        .append(" f.").append("_id").append(" = ? ");

                String[] argumentosAlternativo = {String.valueOf(foto.getId())};

                cursor = db.rawQuery(querySql.toString(), argumentosAlternativo);

                if (cursor.moveToNext()) {
                    notificacao = criarObjeto(cursor, carregarDependencias);
                }
            }
        } catch (Exception e) {
            String menssagemErro = Main.getAppContext().getString(R.string.erro_pesquisar_id, tabela, String.valueOf(foto.getId()));
            throw new DAOException(menssagemErro, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Null when neither path finds a notification for the photo.
        return notificacao;
    }
}
