package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.ItemPedido;
import br.com.cylavo.promoter.model.Pedido;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for item_pedido rows keyed by Long. Each item references its pedido, produto and cliente by
 * id only.
 */
public class ItemPedidoDAO extends GenericoDAO<Long, ItemPedido> {
	
	public ItemPedidoDAO(SQLiteDatabase db) {
		super("item_pedido", db);
	}
	
	/**
	 * Salva a entidade na base de dados
	 * @param itemPedido Entidade que é persistida na base de dados
	 * @return True caso operação de salvar seja efetuada com sucesso
	 * @throws DAOException Exceção gerada caso ocorra algum erro na operação
	 */
	@Override
	public boolean salvar(ItemPedido itemPedido) throws DAOException {
		ContentValues values = new ContentValues();
		values.put("_id", itemPedido.getId());
		values.put("quantidade", itemPedido.getQuantidade());
		values.put("troca", itemPedido.getTroca());
		values.put("perda", itemPedido.getPerda());
		values.put("preco", itemPedido.getPreco());
		values.put("preco_com_desconto", itemPedido.getPrecoComDesconto());
		values.put("percentual_desconto", itemPedido.getPercentualDesconto());
		values.put("valor_desconto", itemPedido.getValorDesconto());
		values.put("estoque", itemPedido.getEstoque());
		values.put("total", itemPedido.getTotal());
		// The item must carry non-null pedido, produto and cliente, since their ids are read here.
		values.put("id_pedido", itemPedido.getPedido().getId());
		values.put("id_produto", itemPedido.getProduto().getId());
		values.put("id_cliente", itemPedido.getCliente().getId());
		// Existence of a row with this id chooses update versus insert. The boolean from the save
		// is returned as is, and no id is copied back to the item.
		boolean atualizar = pesquisar(itemPedido.getId(), ItemPedido.COLUNAS, false) != null;
		return salvar(values, atualizar);
	}
	
	/**
	 * Lista todos os ItemPedido da base de dados dado um Pedido.
	 * @param pedido Pedido para o qual se deseja recuperar todos os ItemPedido
	 * @param carregarRelacionados True caso as entidades relacionadas devem ser carregadas ou False caso contrário
	 * @param orderBy Colunas utilizadas para ordenar o resultado da consulta
	 * @return Lista de entidades persistidas na base de dados
	 * @throws DAOException Exceção gerada caso ocorra algum erro na operação
	 */
	public List<ItemPedido> listarItensPedidoPorPedido(Pedido pedido, boolean carregarRelacionados, String... orderBy) throws DAOException {
		List<ItemPedido> list;
		Cursor cursor = null;
		try {
			list = new ArrayList<ItemPedido>();
			// pedido and its id must be non-null, because the id is turned into the query
			// argument.
			cursor = db.query(tabela, ItemPedido.COLUNAS, "id_pedido" +" = ?", new String[] { pedido.getId().toString() }, null, null, criarOrderBy(orderBy));
			while (cursor.moveToNext()) {
				ItemPedido itemPedido = criarObjeto(cursor, carregarRelacionados);
				if(itemPedido != null) {
					list.add(itemPedido);
				}
			}
		} catch(Exception e) {
			// Any failure, including one while building an item, is rethrown as DAOException. The
			// cursor is still closed in finally.
			String msg = Main.getAppContext().getString(R.string.erro_listar, tabela);
            throw new DAOException(msg, e); 
		} finally {
			if(cursor != null)
				cursor.close();
		}
		
		return list;
	}
	
	/**
	 * Remove a entidade da base de dados
	 * @param itemPedido Entidade que é removida da base de dados
	 * @return True caso operação de apagar seja efetuada com sucesso
	 * @throws DAOException Exceção gerada caso ocorra algum erro na operação
	 */
	@Override
	public boolean apagar(ItemPedido itemPedido) throws DAOException {
		return apagar(String.valueOf(itemPedido.getId()), "item_pedido");
	}
	
	/**
	 * Lista todos as entidades persistidas na base de dados
	 * @param carregarRelacionados True caso as entidades relacionadas devem ser carregadas ou False caso contrário
	 * @param orderBy Colunas utilizadas para ordenar o resultado da consulta
	 * @return Lista de entidades persistidas na base de dados
	 * @throws DAOException Exceção gerada caso ocorra algum erro na operação
	 */
	@Override
	public List<ItemPedido> listar(boolean carregarRelacionados, String... orderBy) throws DAOException {
	 	List<ItemPedido> list;
	 	Cursor cursor = null;
	 	try {
		 	list = new ArrayList<ItemPedido>();
		 	cursor = db.query(tabela, ItemPedido.COLUNAS, null, null, null, null, criarOrderBy(orderBy));
			while (cursor.moveToNext()) {
				list.add(criarObjeto(cursor, carregarRelacionados));
			}	
		} catch(Exception e) {
			String msg = Main.getAppContext().getString(R.string.erro_listar, tabela);
            throw new DAOException(msg, e); 
		} finally {
			if(cursor != null)
				cursor.close();
		}
		
		return list;
	}
	
	/**
	 * Returns every row with sincronizado equal to 0, in no defined order and with no limit.
	 */
	public List<ItemPedido> listarNaoSincronizado(boolean carregarRelacionados) throws DAOException {
		List<ItemPedido> list;
		Cursor cursor = null;
		try {
			StringBuilder where = new StringBuilder();
			String[] whereArgs = null;
			where.append("sincronizado").append(" = ? ");
			whereArgs = new String[] {
				String.valueOf(0)
			};
			list = new ArrayList<ItemPedido>();
			cursor = db.query(tabela, ItemPedido.COLUNAS, where.toString(), whereArgs, null, null, null);
			while (cursor.moveToNext()) {
				list.add(criarObjeto(cursor, carregarRelacionados));
			}
		} catch (Exception e) {
			String msg = Main.getAppContext().getString(R.string.erro_listar, tabela);
			throw new DAOException(msg, e);
		} finally {
			if(cursor != null)
				cursor.close();
		}
		
		return list;
	 }
	
	/**
	 * Recria tabela do banco de dados
	 * @return Retorna true caso recriação seja efetuada com sucesso
	 * @throws DAOException Exceção gerada caso ocorra algum erro na operação
	 */
	@Override
	public boolean recriarTabela() throws DAOException {
		return recriarTabela(ItemPedido.CREATE_TABLE);
	}
	
	/**
	 * Builds an item from the current cursor row. _id is read unconditionally and must be in the
	 * projection. Every other column is applied only when present.
	 */
	@Override
	protected ItemPedido criarObjeto(Cursor cursor, boolean carregarRelacionados) throws DAOException {
		ItemPedido itemPedido = new ItemPedido(cursor.getLong(cursor.getColumnIndex("_id")));
		Integer colunaIndex;
		// QUANTIDADE
		colunaIndex = cursor.getColumnIndex("quantidade");
		if (colunaIndex != -1) {
			itemPedido.setQuantidade(cursor.getInt(colunaIndex));
		}
		// TROCA
		colunaIndex = cursor.getColumnIndex("troca");
		if (colunaIndex != -1) {
			itemPedido.setTroca(cursor.getDouble(colunaIndex));
		}
		// PERDA
		colunaIndex = cursor.getColumnIndex("perda");
		if (colunaIndex != -1) {
			itemPedido.setPerda(cursor.getDouble(colunaIndex));
		}
		// PRECO
		colunaIndex = cursor.getColumnIndex("preco");
		if (colunaIndex != -1) {
			itemPedido.setPreco(cursor.getDouble(colunaIndex));
		}
		// PRECO_COM_DESCONTO
		colunaIndex = cursor.getColumnIndex("preco_com_desconto");
		if (colunaIndex != -1) {
			itemPedido.setPrecoComDesconto(cursor.getDouble(colunaIndex));
		}
		// PERCENTUAL_DESCONTO
		colunaIndex = cursor.getColumnIndex("percentual_desconto");
		if (colunaIndex != -1) {
			itemPedido.setPercentualDesconto(cursor.getDouble(colunaIndex));
		}
		// VALOR_DESCONTO
		colunaIndex = cursor.getColumnIndex("valor_desconto");
		if (colunaIndex != -1) {
			itemPedido.setValorDesconto(cursor.getDouble(colunaIndex));
		}
		// ESTOQUE
		colunaIndex = cursor.getColumnIndex("estoque");
		if (colunaIndex != -1) {
			itemPedido.setEstoque(cursor.getInt(colunaIndex));
		}
		// TOTAL
		colunaIndex = cursor.getColumnIndex("total");
		if (colunaIndex != -1) {
			itemPedido.setTotal(cursor.getDouble(colunaIndex));
		}
		// ID_PEDIDO
		colunaIndex = cursor.getColumnIndex("id_pedido");
		if (colunaIndex != -1) {
			// With carregarRelacionados, each row costs one extra query per related entity, and
			// the flag is passed on so related entities load their own relations too. Without it,
			// a stub holding only the id is set.
			if(carregarRelacionados) {
				PedidoDAO pedidoDAO = new PedidoDAO(db);
				itemPedido.setPedido(pedidoDAO.pesquisar(cursor.getLong(colunaIndex), Pedido.COLUNAS, carregarRelacionados));
			} else {
				itemPedido.setPedido(new Pedido(cursor.getLong(colunaIndex)));
			}
		}
		// ID_PRODUTO
		colunaIndex = cursor.getColumnIndex("id_produto");
		if (colunaIndex != -1) {
			if(carregarRelacionados) {
				ProdutoDAO produtoDAO = new ProdutoDAO(db);
				itemPedido.setProduto(produtoDAO.pesquisar(cursor.getInt(colunaIndex), Produto.COLUNAS, carregarRelacionados));
			} else {
				itemPedido.setProduto(new Produto(cursor.getInt(colunaIndex)));
			}
		}
		// ID_CLIENTE
		colunaIndex = cursor.getColumnIndex("id_cliente");
		if (colunaIndex != -1) {
			if(carregarRelacionados) {
				ClienteDAO clienteDAO = new ClienteDAO(db);
				itemPedido.setCliente(clienteDAO.pesquisar(cursor.getInt(colunaIndex), Cliente.COLUNAS, carregarRelacionados));
			} else {
				itemPedido.setCliente(new Cliente(cursor.getInt(colunaIndex)));
			}
		}
		// SINCRONIZADO
		colunaIndex = cursor.getColumnIndex("sincronizado");
		if (colunaIndex != -1) {
			// Any nonzero value is read as synchronised.
			itemPedido.setSincronizado(!(cursor.getInt(colunaIndex) == 0));
		}
		
		return itemPedido;	 	
	 }
}
