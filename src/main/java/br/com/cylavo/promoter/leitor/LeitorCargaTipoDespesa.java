/*
 * Reads a type "12" carga record into a TipoDespesa made of an id, a description, a numeric quota
 * and three flags stored as "1". Failures are wrapped in a PromoterException.
 */
package br.com.cylavo.promoter.leitor;

import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.TipoDespesa;

public class LeitorCargaTipoDespesa extends LeitorCarga {

    private static final int DESCRICAO = 2;
    private static final int COTA = 3;
    private static final int ATIVO = 4;
    private static final int OBSERVACAO = 5;
    private static final int JUSTIFICATIVA = 6;
    private static final int ID_CARGA = 7;

    public LeitorCargaTipoDespesa(String carga) {
        super(carga, "12");
    }

    public TipoDespesa getTipoDespesa() throws PromoterException {
        try {
            TipoDespesa tipoDespesa = new TipoDespesa(Integer.parseInt(getValor(1)));
            tipoDespesa.setDescricao(getValor(DESCRICAO));
            // Double.parseDouble expects a dot as the decimal separator. For example, "150.50"
            // gives 150.5, while "150,50" or null throws and fails the record.
            tipoDespesa.setCota(Double.parseDouble(getValor(COTA)));
            // Each flag is true only for the exact text "1"; any other value, including null,
            // gives false.
            tipoDespesa.setAtivo("1".equals(getValor(ATIVO)));
            tipoDespesa.setObservacao("1".equals(getValor(OBSERVACAO)));
            tipoDespesa.setJustificativa("1".equals(getValor(JUSTIFICATIVA)));
            return tipoDespesa;
        } catch (Exception e) {
            throw new PromoterException("Erro ao ler carga do Tipo de Despesa. " + e);
        }
    }

    @Override
    public String getIdCarga() {
        // For the D and AT operations the carga id comes from ID_CARGA_DELETE instead of position
        // 7.
        if (getOperacao().equals("D") || getOperacao().equals("AT")) {
            return getValor(ID_CARGA_DELETE);
        }
        return getValor(ID_CARGA);
    }
}
