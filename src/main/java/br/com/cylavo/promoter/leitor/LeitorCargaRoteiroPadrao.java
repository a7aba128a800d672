/*
 * Builds a RoteiroPadrao of type "14" from three fields: the id at position 1, the description at
 * position 2 and an active flag at position 3. Parse failures are rethrown as a PromoterException.
 */
package br.com.cylavo.promoter.leitor;

import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.RoteiroPadrao;

/**
 * A route template; its routines come as roteiro_rotina records (type 10) that name it, and their
 * activities as atividade records (type 00).
 */
public class LeitorCargaRoteiroPadrao extends LeitorCarga {

    private static final int DESCRICAO = 2;
    private static final int ATIVO = 3;
    private static final int ID_CARGA = 4;

    public LeitorCargaRoteiroPadrao(String carga) {
        super(carga, "14");
    }

    public RoteiroPadrao getRoteiroPadrao() throws PromoterException {
        try {
            // Position 1 holds the template id. A null or non-numeric value there fails the read.
            RoteiroPadrao roteiroPadrao = new RoteiroPadrao(Integer.parseInt(getValor(1)));
            roteiroPadrao.setDescricao(getValor(DESCRICAO));
            // Only the exact text "1" means active. Values such as "0", "true", an empty string or
            // null all give false.
            roteiroPadrao.setStatusAtivo("1".equals(getValor(ATIVO)));
            return roteiroPadrao;
        } catch (Exception e) {
            throw new PromoterException("Erro ao ler carga do Roteiro Padrão. " + e);
        }
    }

    @Override
    public String getIdCarga() {
        // For the D and AT operations the carga id is read from ID_CARGA_DELETE instead of
        // position 4.
        if (getOperacao().equals("D") || getOperacao().equals("AT")) {
            return getValor(ID_CARGA_DELETE);
        }
        return getValor(ID_CARGA);
    }
}
