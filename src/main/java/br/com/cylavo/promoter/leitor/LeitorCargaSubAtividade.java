/*
 * Reads a SubAtividade from one load record and links it to its Atividade by id only.
 */
package br.com.cylavo.promoter.leitor;

import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.SubAtividade;

public class LeitorCargaSubAtividade extends LeitorCarga {

    private static final int	ID_CARGA	= 4;
    private static final int	ATIVIDADE	= 2;
    private static final int	DESCRICAO	= 3;

    public LeitorCargaSubAtividade(String carga) {
        super(carga, "16");
    }

    public SubAtividade getSubAtividade() throws PromoterException {
        try {
            SubAtividade s = new SubAtividade();
            s.setId(Integer.parseInt(getValor(1)));
            Atividade a = new Atividade();
            // The activity id is parsed as a long while the subactivity's own id is an int, so a
            // value such as 3000000000 fails in field 1 but not in field 2.
            a.setId(Long.parseLong(getValor(ATIVIDADE)));
            s.setAtividade(a);
            s.setDescricao(getValor(DESCRICAO));
            return s;
        } catch (Exception e) {
            throw new PromoterException("Erro ao ler carga da SubAtividade. " + e);

        }
    }

    @Override
    public String getIdCarga() {
        // For "D" and "AT" the activity field is the identifier, rather than field 4.
        if (getOperacao().equals("D") || getOperacao().equals("AT"))
            return getValor(ATIVIDADE);
        else
            return getValor(ID_CARGA);
    }

}
