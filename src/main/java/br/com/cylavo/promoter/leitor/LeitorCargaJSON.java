package br.com.cylavo.promoter.leitor;

import org.json.JSONException;
import org.json.JSONObject;

import br.com.cylavo.promoter.exception.PromoterException;

/**
 * Record types that the carga sends whole, as JSON: field 2 holds the object in the form that its
 * model's own parser (toX) reads.
 */
public class LeitorCargaJSON extends LeitorCarga {

    private static final int	OBJETO	= 2;
    private static final int	ID_CARGA	= 3;

    public interface Conversor<T> {
        T converter(JSONObject json) throws JSONException;
    }

    public LeitorCargaJSON(String carga, String tipoCarga) {
        super(carga, tipoCarga);
    }

    public <T> T ler(Conversor<T> conversor) throws PromoterException {
        try {
            return conversor.converter(new JSONObject(getValor(OBJETO)));
        } catch (Exception e) {
            throw new PromoterException("Erro ao ler carga do tipo " + tipoCarga + ". " + e);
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
