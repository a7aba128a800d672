package br.com.cylavo.promoter.leitor;

import org.json.JSONObject;

import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.ModeloPesquisaValidade;

/**
 * Validity survey models: field 2 holds the model, with its products and families, in the JSON
 * form that ModeloPesquisaValidade.toModeloPesquisaValidade reads.
 */
public class LeitorCargaModeloPesquisaValidade extends LeitorCarga {

    private static final int	MODELO	= 2;
    private static final int	ID_CARGA	= 3;

    public LeitorCargaModeloPesquisaValidade(String carga) {
        super(carga,"24");
    }

    public ModeloPesquisaValidade getModeloPesquisaValidade() throws PromoterException {
        try {
            return ModeloPesquisaValidade.toModeloPesquisaValidade(new JSONObject(getValor(MODELO)));
        } catch (Exception e) {
            throw new PromoterException("Erro ao ler carga do Modelo de Pesquisa de Validade. " + e);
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
