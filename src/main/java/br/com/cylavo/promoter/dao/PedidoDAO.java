/*
 * Persists orders to the pedido table and rebuilds them from cursors, with GenericoDAO helpers
 * doing the final insert or update. Saving an order first saves each of its items through
 * ItemPedidoDAO on the same database, then writes the order row, which keeps the client only as
 * id_cliente. Reading maps each column present in the cursor back onto a Pedido, and loads the
 * full Cliente through ClienteDAO only when carregarRelacionados is true. Timestamps are written
 * as fixed-width text so the day query can compare them as strings.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.ItemPedido;
import br.com.cylavo.promoter.model.Pedido;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PedidoDAO extends GenericoDAO<Long, Pedido> {

    public PedidoDAO(SQLiteDatabase db) {
        super("pedido", db);
    }

    @Override
    public boolean recriarTabela() throws DAOException {
        return recriarTabela(Pedido.CREATE_TABLE);
    }

    @Override
    public boolean salvar(Pedido pedido) throws DAOException {

        // pedido.getCliente() and getItensPedido() are dereferenced without checks, so both must
        // be non-null before saving.
        ContentValues cv = new ContentValues();
        cv.put("_id", pedido.getId());
        cv.put("codigo", pedido.getCodigo());
        cv.put("data_entrega", Utils.formatarDate(pedido.getDataEntrega(), "yyyy-MM-dd"));
        cv.put("hora_inicio", Utils.formatarDate(pedido.getHoraInicio(), "yyyy-MM-dd HH:mm:ss"));
        cv.put("hora_fim", Utils.formatarDate(pedido.getHoraFim(), "yyyy-MM-dd HH:mm:ss"));
        cv.put("total_desconto", pedido.getTotalDesconto());
        cv.put("total_troca", pedido.getTotalTroca());
        cv.put("total_perda", pedido.getTotalPerda());
        cv.put("total_pedido", pedido.getTotalPedido());
        cv.put("observacoes", pedido.getObservacoes());
        cv.put("sincronizado", pedido.getSincronizado());
        cv.put("id_cliente", pedido.getCliente().getId());

        // Items are written before the order row, each through a fresh ItemPedidoDAO. If one item
        // throws, the items before it stay saved while the later items and the order row are not
        // written.
        for (ItemPedido item : pedido.getItensPedido()) {
            ItemPedidoDAO itemPedidoDao = new ItemPedidoDAO(db);
            itemPedidoDao.salvar(item);
        }

        // A non-null lookup by id means the row already exists, and that flag is passed to the
        // generic salvar.
        return salvar(cv, this.pesquisar(pedido.getId(), Pedido.COLUNAS, false) != null);
    }

    @Override
    public boolean apagar(Pedido pedido) throws DAOException {
        return apagar(String.valueOf(pedido.getId()), "pedido");
    }

    @Override
    public List<Pedido> listar(boolean carregarRelacionados, String... orderBy) throws DAOException {
        Cursor cursor = null;
        try {
            List<Pedido> pedidos = new ArrayList<Pedido>();
            String orderByString = criarOrderBy(orderBy);
            cursor = db.query(tabela, Pedido.COLUNAS, null, null, null, null, orderByString);
            while (cursor.moveToNext()) {
                pedidos.add(criarObjeto(cursor, carregarRelacionados));
            }
            return pedidos;
        } catch (Exception ex) {
            // Failures are wrapped in DAOException with the localized erro_listar message naming
            // the table, and the finally block closes the cursor on success and failure alike.
            throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, tabela), ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Matches hora_fim against bounds taken from Utils.getInicio(hoje) and Utils.getFinal(hoje),
     * formatted with the hora_fim pattern. Its fixed-width fields make text order follow time
     * order, and rows with NULL hora_fim never satisfy BETWEEN.
     */
    public List<Pedido> listar(Date hoje, boolean carregarRelacionados) throws DAOException {
        Cursor cursor = null;
        try {
            List<Pedido> pedidos = new ArrayList<Pedido>();
            String whereCondition = "hora_fim BETWEEN ? AND ? ";
            String[] whereConditionArgs = {Utils.formatarDate(Utils.getInicio(hoje), "yyyy-MM-dd HH:mm:ss"),
                Utils.formatarDate(Utils.getFinal(hoje), "yyyy-MM-dd HH:mm:ss")};
            cursor = db.query(tabela, Pedido.COLUNAS, whereCondition, whereConditionArgs, null, null, null);
            while (cursor.moveToNext()) {
                pedidos.add(criarObjeto(cursor, carregarRelacionados));
            }
            return pedidos;
        } catch (Exception ex) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, tabela), ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns every order whose stored flag is 0, with no limit and no ordering; criarObjeto reads
     * that 0 back as false.
     */
    public List<Pedido> listarNaoSincronizado(boolean carregarRelacionados) throws DAOException {
        Cursor cursor = null;
        try {
            List<Pedido> pedidos = new ArrayList<Pedido>();
            String whereCondition = "sincronizado = ? ";
            String[] whereArgs = {String.valueOf(0)};
            cursor = db.query(tabela, Pedido.COLUNAS, whereCondition, whereArgs, null, null, null);
            while (cursor.moveToNext()) {
                pedidos.add(criarObjeto(cursor, carregarRelacionados));
            }
            return pedidos;
        } catch (Exception ex) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, tabela), ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected Pedido criarObjeto(Cursor c, boolean carregarRelacionados) throws DAOException {

        // _id is read without a presence check, so every projection must include it; the other
        // columns are mapped only when getColumnIndex returns something other than -1.
        Pedido pedido = new Pedido(c.getLong(c.getColumnIndex("_id")));
        int indiceCodigo = c.getColumnIndex("codigo");
        if (indiceCodigo != -1) {
            pedido.setCodigo(c.getLong(indiceCodigo));
        }

        int indiceDataEntrega = c.getColumnIndex("data_entrega");
        if (indiceDataEntrega != -1) {
            pedido.setDataEntrega(Utils.parseDate(c.getString(indiceDataEntrega), "yyyy-MM-dd"));
        }

        int indiceHoraInicio = c.getColumnIndex("hora_inicio");
        if (indiceHoraInicio != -1) {
            pedido.setHoraInicio(Utils.parseDate(c.getString(indiceHoraInicio), "yyyy-MM-dd HH:mm:ss"));
        }

        int indiceHoraFim = c.getColumnIndex("hora_fim");
        if (indiceHoraFim != -1) {
            pedido.setHoraFim(Utils.parseDate(c.getString(indiceHoraFim), "yyyy-MM-dd HH:mm:ss"));
        }

        int indiceTotalDesconto = c.getColumnIndex("total_desconto");
        if (indiceTotalDesconto != -1) {
            pedido.setTotalDesconto(c.getDouble(indiceTotalDesconto));
        }

        int indiceTotalTroca = c.getColumnIndex("total_troca");
        if (indiceTotalTroca != -1) {
            pedido.setTotalTroca(c.getDouble(indiceTotalTroca));
        }

        int indiceTotalPerda = c.getColumnIndex("total_perda");
        if (indiceTotalPerda != -1) {
            pedido.setTotalPerda(c.getDouble(indiceTotalPerda));
        }

        int indiceTotalPedido = c.getColumnIndex("total_pedido");
        if (indiceTotalPedido != -1) {
            pedido.setTotalPedido(c.getDouble(indiceTotalPedido));
        }

        int indiceObservacoes = c.getColumnIndex("observacoes");
        if (indiceObservacoes != -1) {
            pedido.setObservacoes(c.getString(indiceObservacoes));
        }

        // With carregarRelacionados, the client is fetched through ClienteDAO.pesquisar with the
        // same flag passed on; otherwise a Cliente holding only the id is attached.
        int indiceIdCliente = c.getColumnIndex("id_cliente");
        if (indiceIdCliente != -1) {
            Cliente cliente;
            if (carregarRelacionados) {
                ClienteDAO clienteDao = new ClienteDAO(db);
                cliente = clienteDao.pesquisar(c.getInt(indiceIdCliente), Cliente.COLUNAS, carregarRelacionados);
            } else {
                cliente = new Cliente(c.getInt(indiceIdCliente));
            }
            pedido.setCliente(cliente);
        }

        int indiceSincronizado = c.getColumnIndex("sincronizado");
        if (indiceSincronizado != -1) {
            // Only a stored 0 maps to false; any other value maps to true.
            pedido.setSincronizado(c.getInt(indiceSincronizado) == 0 ? false : true);
        }

        return pedido;
    }
}
