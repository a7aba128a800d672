/*
 * Reads a country record into a Pais, taking the name from position 2 and the abbreviation from
 * position 3, and wraps any failure in a PromoterException.
 */
package br.com.cylavo.promoter.leitor;

import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.Pais;

public class LeitorCargaPais extends LeitorCarga {

    private static final int DESCRICAO = 2;
    private static final int SIGLA = 3;

    private static final int ID_CARGA = 4;

    public LeitorCargaPais(String cargaStr) {
        super(cargaStr, "25");
    }

    public Pais getPais() throws PromoterException {
        try {
            Pais pais = new Pais();
            pais.setId(Integer.parseInt(getValor(1)));
            pais.setNome(getValor(DESCRICAO));
            pais.setSigla(getValor(SIGLA));
            return pais;
        } catch (Exception e) {
            throw new PromoterException("Erro ao ler carga do Pais. " + e);
        }
    }

    @Override
    public String getIdCarga() {
        // Operations "D" and "AT" key by the name field; any other operation by position 4.
        if (getOperacao().equals("D") || getOperacao().equals("AT")) {
            return getValor(DESCRICAO);
        } else {
            return getValor(ID_CARGA);
        }
    }

}
