/*
 * Turns a type "07" carga record into a MovimentacaoMaterial by reading fixed positions 2 through
 * 12 through getValor. The material and the client become objects that carry only an id. Any
 * failure while parsing numbers or dates is rethrown as a PromoterException carrying the cause's
 * text. getIdCarga picks the carga id field according to the operation.
 */
package br.com.cylavo.promoter.leitor;

import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.MaterialMerchandising;
import br.com.cylavo.promoter.model.MovimentacaoMaterial;
import br.com.cylavo.promoter.utils.Utils;

/**
 * A movement as the office keeps it: material sent to the promoter, for a client (exposure
 * photos due) or to the promoter's stock (no client). Dates are yyyyMMddHHmmss.
 */
public class LeitorCargaMovimentacaoMaterial extends LeitorCarga {

	/**
	 * These are the positions of the record fields. The order must match the record layout, and
	 * ID_CARGA is position 12.
	 */
	private static final int MATERIAL = 2;
	private static final int CLIENTE = 3;
	private static final int DATA_MOVIMENTACAO = 4;
	private static final int QUANTIDADE_MOVIMENTADA = 5;
	private static final int DATA_ENVIO = 6;
	private static final int QUANTIDADE_ENVIADA = 7;
	private static final int QUANTIDADE_MINIMA_FOTO = 8;
	private static final int QUANTIDADE_ESTOQUE_PROMOTOR = 9;
	private static final int DATA_CANCELAMENTO = 10;
	private static final int MOTIVO_CANCELAMENTO = 11;
	private static final int ID_CARGA = 12;

	public LeitorCargaMovimentacaoMaterial(String carga) {
		super(carga, "07");
	}

	public MovimentacaoMaterial getMovimentacaoMaterial() throws PromoterException {
		try {
			MovimentacaoMaterial movimentacao = new MovimentacaoMaterial(Integer.parseInt(getValor(ID)));
			// The material is required: a null or non-numeric value makes Integer.parseInt throw,
			// and the whole record then fails.
			movimentacao.setMaterialMerchandising(new MaterialMerchandising(Integer.parseInt(getValor(MATERIAL))));
			// The client is optional. When getValor returns null the cliente stays unset, which is
			// the promoter-stock case.
			if (getValor(CLIENTE) != null) {
				movimentacao.setCliente(new Cliente(Integer.parseInt(getValor(CLIENTE))));
			}
			movimentacao.setDataMovimentacao(Utils.parseDate(getValor(DATA_MOVIMENTACAO), "yyyyMMddHHmmss"));
			// All four quantities must be integer text. For example, "5" parses, while "5.0" or a
			// null value throws and fails the record.
			movimentacao.setQuantidadeMovimentada(Integer.parseInt(getValor(QUANTIDADE_MOVIMENTADA)));
			movimentacao.setDataEnvio(Utils.parseDate(getValor(DATA_ENVIO), "yyyyMMddHHmmss"));
			movimentacao.setQuantidadeEnviada(Integer.parseInt(getValor(QUANTIDADE_ENVIADA)));
			movimentacao.setQuantidadeMinimaFoto(Integer.parseInt(getValor(QUANTIDADE_MINIMA_FOTO)));
			movimentacao.setQuantidadeEstoquePromotor(Integer.parseInt(getValor(QUANTIDADE_ESTOQUE_PROMOTOR)));
			movimentacao.setDataCancelamento(Utils.parseDate(getValor(DATA_CANCELAMENTO), "yyyyMMddHHmmss"));
			movimentacao.setMotivoCancelamento(getValor(MOTIVO_CANCELAMENTO));
			// Every movement built from a carga record is flagged as sincronizado, whatever the
			// record contains.
			movimentacao.setSincronizado(Boolean.TRUE);
			return movimentacao;
		} catch (Exception e) {
			throw new PromoterException("Erro ao ler carga da Movimentação de Material. " + e);
		}
	}

	@Override
	public String getIdCarga() {
		// For the D and AT operations the carga id comes from ID_CARGA_DELETE instead of position
		// 12.
		if (getOperacao().equals("D") || getOperacao().equals("AT")) {
			return getValor(ID_CARGA_DELETE);
		}
		return getValor(ID_CARGA);
	}
}
