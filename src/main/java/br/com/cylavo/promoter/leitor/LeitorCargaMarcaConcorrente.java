/*
 * Turns one split competitor-brand record into a MarcaConcorrente, with the id at position 1 and
 * the description at position 2, and reports the record key through getIdCarga. Any parse failure
 * becomes a PromoterException carrying the original exception's text.
 */
package br.com.cylavo.promoter.leitor;

import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.MarcaConcorrente;

public class LeitorCargaMarcaConcorrente extends LeitorCarga {

    private static final int DESCRICAO = 2;
    private static final int ID_CARGA = 3;

    public LeitorCargaMarcaConcorrente(String cargaStr) {
        super(cargaStr, "18");
    }

    public MarcaConcorrente getMarcaConcorrente() throws PromoterException {
        try {
            MarcaConcorrente marcaConcorrente = new MarcaConcorrente();
            marcaConcorrente.setId(Integer.parseInt(getValor(1)));
            marcaConcorrente.setDescricao(getValor(DESCRICAO));
            return marcaConcorrente;
        } catch (Exception e) {
            throw new PromoterException("Erro ao ler carga de Marca de Concorrente. " + e);
        }
    }

    @Override
    public String getIdCarga() {
        // Operations "D" and "AT" key the record by field 2; any other operation uses field 3.
        if (getOperacao().equals("D") || getOperacao().equals("AT")) {
            return getValor(DESCRICAO);
        } else {
            return getValor(ID_CARGA);
        }
    }
}
