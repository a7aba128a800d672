/*
 * Reads a carga record of type "06" into a MaterialMerchandising by taking each field from a fixed
 * position through getValor. Supplier and family become objects that carry only an id. Any parse
 * failure is rethrown as a PromoterException whose message includes the cause.
 */
package br.com.cylavo.promoter.leitor;

import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.Fornecedor;
import br.com.cylavo.promoter.model.MaterialMerchandising;
import br.com.cylavo.promoter.utils.Utils;

public class LeitorCargaMaterialMerchandising extends LeitorCarga {

	/**
	 * These are the positions of the record fields passed to getValor. ID_CARGA is used except for
	 * the D and AT operations.
	 */
	private static final int CODIGO = 2;
	private static final int DESCRICAO = 3;
	private static final int DATA_CADASTRO = 4;
	private static final int QUANTIDADE = 5;
	private static final int MEDIDAS = 6;
	private static final int CAPACIDADE = 7;
	private static final int VOLUME_VENDA_MINIMO = 8;
	private static final int FORNECEDOR = 9;
	private static final int FAMILIA = 10;
	private static final int ID_CARGA = 11;

	public LeitorCargaMaterialMerchandising(String carga) {
		super(carga, "06");
	}

	/**
	 * The registration date is yyyyMMddHHmmss; supplier and family may be "null".
	 */
	public MaterialMerchandising getMaterialMerchandising() throws PromoterException {
		try {
			// A missing or non-numeric id or quantidade makes Integer.parseInt throw. The catch
			// below turns that into a PromoterException.
			MaterialMerchandising material = new MaterialMerchandising(Integer.parseInt(getValor(ID)));
			material.setCodigo(getValor(CODIGO));
			material.setDescricao(getValor(DESCRICAO));
			material.setDataCadastro(Utils.parseDate(getValor(DATA_CADASTRO), "yyyyMMddHHmmss"));
			material.setQuantidade(Integer.parseInt(getValor(QUANTIDADE)));
			material.setMedidas(getValor(MEDIDAS));
			material.setCapacidade(getValor(CAPACIDADE));
			material.setVolumeVendaMinimo(getValor(VOLUME_VENDA_MINIMO));
			// The supplier is set only when getValor returns non-null for its position. Otherwise
			// it stays unset.
			if (getValor(FORNECEDOR) != null) {
				material.setFornecedor(new Fornecedor(Integer.parseInt(getValor(FORNECEDOR))));
			}
			if (getValor(FAMILIA) != null) {
				material.setFamilia(new Familia(Integer.parseInt(getValor(FAMILIA))));
			}
			return material;
		} catch (Exception e) {
			throw new PromoterException("Erro ao ler carga do Material de Merchandising. " + e);
		}
	}

	@Override
	public String getIdCarga() {
		// For the D and AT operations the carga id is read from ID_CARGA_DELETE instead of
		// position 11.
		if (getOperacao().equals("D") || getOperacao().equals("AT")) {
			return getValor(ID_CARGA_DELETE);
		}
		return getValor(ID_CARGA);
	}
}
