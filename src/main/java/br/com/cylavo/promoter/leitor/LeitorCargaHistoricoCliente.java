/*
 * Builds a client purchase history entry from each record chosen by existeCarga(). It reads the
 * client, the product, and the date, quantity and value of the last purchase. getIdCarga() returns
 * the product column for D and AT, and column 6 otherwise.
 */
package br.com.cylavo.promoter.leitor;

import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.HistoricoCliente;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoter.utils.Utils;

public class LeitorCargaHistoricoCliente extends LeitorCarga {
	
	/**
	 * This layout has no separate id: position 1 holds the client id, so the inherited getId()
	 * returns the client.
	 */
	private static final int CLIENTE = 1;
	private static final int PRODUTO = 2;
	private static final int DATA_ULTIMA_COMPRA = 3;
	private static final int QTD_ULTIMA_COMPRA = 4;
	private static final int VALOR_ULTIMA_COMPRA = 5;
	
	private static final int ID_CARGA = 6;

	public LeitorCargaHistoricoCliente(String carga){
		super(carga, "05");
	}
	
	public HistoricoCliente getHistoricoCliente() throws PromoterException {
		try {
			HistoricoCliente histo = new HistoricoCliente();
			Cliente cliente = new Cliente();
			cliente.setId(Integer.parseInt(getValor(CLIENTE)));
			histo.setCliente(cliente);
			
			Produto produto = new Produto();
			produto.setId(Integer.parseInt(getValor(PRODUTO)));
			histo.setProduto(produto);
			
			// The date is parsed with the pattern "yyyy-MM-dd".
			histo.setDataUltimaCompra(Utils.parseDate(getValor(DATA_ULTIMA_COMPRA), "yyyy-MM-dd"));
			
			int qtdUltimaCompra = Integer.parseInt(getValor(QTD_ULTIMA_COMPRA));
			histo.setQtdUltimaCompra(qtdUltimaCompra);
			
			// The value is optional. A "null", non-numeric or missing column falls back to 0.0
			// instead of rejecting the record. For example, a record that ends after the quantity
			// has no position 5, so the index error is caught here and the value becomes 0.0.
			try {
				double vlrUltimaCompra = Double.parseDouble(getValor(VALOR_ULTIMA_COMPRA));
				histo.setValorUltimaCompra(vlrUltimaCompra);
			}catch (Exception e) {
				histo.setValorUltimaCompra(0.0);
			}
			
			return histo;
		} catch (Exception e) {
			throw new PromoterException("Erro ao ler carga do Historico Cliente. " + e);
		}
	}

	@Override
	public String getIdCarga() {
		if( getOperacao().equals("D") || getOperacao().equals("AT")){
			// For D and AT, the product column at position 2 is the key.
			return getValor(PRODUTO); 
		}
		return getValor(ID_CARGA);
	}
}
