package br.com.cylavo.promoter.leitor;

import org.json.JSONObject;

import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.EstoqueIdeal;

/**
 * A client's ideal stock of a product: field 2 holds it in the JSON form that
 * EstoqueIdeal.toEstoqueIdeal reads.
 */
public class LeitorCargaEstoqueIdeal extends LeitorCarga {

    private static final int	ESTOQUE_IDEAL	= 2;
    private static final int	ID_CARGA	= 3;

    public LeitorCargaEstoqueIdeal(String carga) {
        super(carga,"26");
    }

    public EstoqueIdeal getEstoqueIdeal() throws PromoterException {
        try {
            return EstoqueIdeal.toEstoqueIdeal(new JSONObject(getValor(ESTOQUE_IDEAL)));
        } catch (Exception e) {
            throw new PromoterException("Erro ao ler carga do Estoque Ideal. " + e);
        }
    }

    @Override
    public String getIdCarga() {
        if (getOperacao().equals("D") || getOperacao().equals("AT"))
            return getValor(ID_CARGA_DELETE);
        else
            return getValor(ID_CARGA);
    }

}
