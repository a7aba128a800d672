/*
 * Builds an OpcaoPergunta, one answer option of a Pergunta, from a split record. Id, description,
 * question id and sequence are required. They are followed by an optional comma-separated list of
 * ModeloChecklistPergunta ids that this option makes conditional, and an optional points value.
 * Any parse failure is rethrown as a PromoterException.
 */
package br.com.cylavo.promoter.leitor;

import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.ModeloChecklistPergunta;
import br.com.cylavo.promoter.model.OpcaoPergunta;
import br.com.cylavo.promoter.model.Pergunta;

public class LeitorCargaOpcaoPergunta extends LeitorCarga {

    private static final int DESCRICAO = 2;
    private static final int PERGUNTA = 3;
    private static final int SEQUENCIA = 4;
    private static final int PERGUNTAS_CONDICIONADAS = 5;
    private static final int PONTOS = 6;

    private static final int ID_CARGA = 7;

    public LeitorCargaOpcaoPergunta(String cargaStr) {
        super(cargaStr, "30");
    }

    public OpcaoPergunta getOpcaoPergunta() throws PromoterException {
        try {
            OpcaoPergunta opcaoPergunta = new OpcaoPergunta();
            opcaoPergunta.setId(Integer.parseInt(getValor(1)));
            opcaoPergunta.setDescricao(getValor(DESCRICAO));
            opcaoPergunta.setPergunta(new Pergunta(Integer.parseInt(getValor(PERGUNTA))));
            opcaoPergunta.setSequencia(Integer.parseInt(getValor(SEQUENCIA)));
            if (cargaStr.length > 5) {
                String[] perguntasCondicionadas = getValor(PERGUNTAS_CONDICIONADAS).split("[,]");
                for (String idPergunta : perguntasCondicionadas) {
                    // The value "-1" ends the list: "-1" alone leaves it empty, and "5,-1,7" adds
                    // only 5, ignoring everything after the marker.
                    if ("-1".equals(idPergunta)) {
                        break;
                    }
                    opcaoPergunta.getPerguntasCondicionadas().add(new ModeloChecklistPergunta(Integer.parseInt(idPergunta)));
                }
            }
            if (cargaStr.length > 6) {
                // Points are parsed as a double, so "2.5" is accepted; the decimal separator must
                // be a dot.
                opcaoPergunta.setPontos(Double.parseDouble(getValor(PONTOS)));
            }
            return opcaoPergunta;
        } catch (Exception e) {
            throw new PromoterException("Erro ao ler carga de Opção de Pergunta. " + e);
        }
    }

    @Override
    public String getIdCarga() {
        // Operations "D" and "AT" key by description; others by position 7.
        if (getOperacao().equals("D") || getOperacao().equals("AT")) {
            return getValor(DESCRICAO);
        } else {
            return getValor(ID_CARGA);
        }
    }

}
