package br.com.cylavo.promoter.leitor;

import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.Planograma;

/**
 * Reads a planogram that carries only its id, and a non-numeric id fails the record. getIdCarga
 * always returns null.
 */
public class LeitorCargaPlanograma extends LeitorCarga {

    public LeitorCargaPlanograma(String cargaStr) {
        super(cargaStr, "46");
    }

    public Planograma getPlanograma() throws PromoterException {
        try {
            Planograma planograma = new Planograma();
            planograma.setId(Integer.parseInt(getValor(1)));
            return planograma;
        } catch (Exception e) {
            throw new PromoterException("Erro ao ler carga de Planograma. " + e);
        }
    }

    @Override
    public String getIdCarga() {
        return null;
    }
}
