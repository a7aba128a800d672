package br.com.cylavo.promoter.leitor;

import org.json.JSONObject;

import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.ModeloPesquisaPreco;

/**
 * Price survey models: field 2 holds the model, with its families and products, in the JSON form
 * that ModeloPesquisaPreco.toModeloPesquisaPreco reads.
 */
public class LeitorCargaModeloPesquisaPreco extends LeitorCarga {

    private static final int	MODELO	= 2;
    private static final int	ID_CARGA	= 3;

    public LeitorCargaModeloPesquisaPreco(String carga) {
        super(carga,"21");
    }

    public ModeloPesquisaPreco getModeloPesquisaPreco() throws PromoterException {
        try {
            return ModeloPesquisaPreco.toModeloPesquisaPreco(new JSONObject(getValor(MODELO)));
        } catch (Exception e) {
            throw new PromoterException("Erro ao ler carga do Modelo de Pesquisa de Preço. " + e);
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
