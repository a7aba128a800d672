package br.com.cylavo.promoter.leitor;

import org.json.JSONObject;

import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.PercentualIdealGondola;

/**
 * A client's ideal shelf share of a family: field 2 holds it in the JSON form that
 * PercentualIdealGondola.toPercentualIdealGondola reads.
 */
public class LeitorCargaPercentualIdealGondola extends LeitorCarga {

    private static final int	PERCENTUAL	= 2;
    private static final int	ID_CARGA	= 3;

    public LeitorCargaPercentualIdealGondola(String carga) {
        super(carga,"27");
    }

    public PercentualIdealGondola getPercentualIdealGondola() throws PromoterException {
        try {
            return PercentualIdealGondola.toPercentualIdealGondola(new JSONObject(getValor(PERCENTUAL)));
        } catch (Exception e) {
            throw new PromoterException("Erro ao ler carga do Percentual Ideal de Gôndola. " + e);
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
