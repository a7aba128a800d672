package br.com.cylavo.promoter.leitor;

import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.Planograma;

import org.json.JSONObject;

/**
 * Reads a planogram record "I|id|json", whose JSON is the planogram as Planograma.toPlanograma
 * reads it (description, file, date, size, type, supplier, family, clients). getIdCarga always
 * returns null.
 */
public class LeitorCargaPlanograma extends LeitorCarga {

    public LeitorCargaPlanograma(String cargaStr) {
        super(cargaStr, "46");
    }

    public Planograma getPlanograma() throws PromoterException {
        try {
            return Planograma.toPlanograma(new JSONObject(getValor(2)));
        } catch (Exception e) {
            throw new PromoterException("Erro ao ler carga de Planograma. " + e);
        }
    }

    @Override
    public String getIdCarga() {
        return null;
    }
}
