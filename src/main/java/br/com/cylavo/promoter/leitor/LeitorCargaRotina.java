/*
 * Reads a Rotina (id, description and integer sequence) from one load record and wraps any parse
 * failure in PromoterException.
 */
package br.com.cylavo.promoter.leitor;

import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.Rotina;

public class LeitorCargaRotina extends LeitorCarga {

    private static final int	ID_CARGA		= 4;
    private static final int	DESCRICAO		= 2;
    private static final int	SEQUENCIA	= 3;

    public LeitorCargaRotina(String carga) {
        super(carga,"11");
    }

    public Rotina getRotina() throws PromoterException {
        try {
            Rotina rotina = new Rotina();
            rotina.setId(Integer.parseInt(getValor(1)));
            rotina.setDescricao(getValor(DESCRICAO));
            // The sequence is required: unlike in the route reader, a null or non-numeric value
            // throws here and fails the whole record.
            rotina.setSequencia(Integer.parseInt(getValor(SEQUENCIA)));
            return rotina;
        } catch (Exception e) {
            throw new PromoterException("Erro ao ler carga da Rotina. " + e);
        }
    }

    @Override
    public String getIdCarga() {
        // For operations "D" and "AT" the identifier comes from field 2 rather than field 4.
        if (getOperacao().equals("D") || getOperacao().equals("AT"))
            return getValor(DESCRICAO);
        else
            return getValor(ID_CARGA);
    }

}
