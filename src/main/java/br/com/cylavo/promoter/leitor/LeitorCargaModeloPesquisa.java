package br.com.cylavo.promoter.leitor;

import org.json.JSONObject;

import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.ModeloPesquisa;

/**
 * Survey models: field 2 holds the whole model, with its routines and activities, in the JSON
 * form that ModeloPesquisa.toModeloPesquisa reads.
 */
public class LeitorCargaModeloPesquisa extends LeitorCarga {

    private static final int	MODELO	= 2;
    private static final int	ID_CARGA	= 3;

    public LeitorCargaModeloPesquisa(String carga) {
        super(carga,"20");
    }

    public ModeloPesquisa getModeloPesquisa() throws PromoterException {
        try {
            return ModeloPesquisa.toModeloPesquisa(new JSONObject(getValor(MODELO)));
        } catch (Exception e) {
            throw new PromoterException("Erro ao ler carga do Modelo de Pesquisa. " + e);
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
