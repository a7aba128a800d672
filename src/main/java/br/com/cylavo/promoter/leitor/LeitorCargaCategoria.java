package br.com.cylavo.promoter.leitor;

import org.json.JSONObject;

import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.Categoria;

/**
 * Product categories: field 2 holds the category, with its family, in the JSON form that
 * Categoria.toCategoria reads.
 */
public class LeitorCargaCategoria extends LeitorCarga {

    private static final int	CATEGORIA	= 2;
    private static final int	ID_CARGA	= 3;

    public LeitorCargaCategoria(String carga) {
        super(carga,"43");
    }

    public Categoria getCategoria() throws PromoterException {
        try {
            return Categoria.toCategoria(new JSONObject(getValor(CATEGORIA)));
        } catch (Exception e) {
            throw new PromoterException("Erro ao ler carga da Categoria. " + e);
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
