/*
 * Maps one split record to a ModeloChecklistPergunta that links a checklist model and a question
 * by id at a given sequence. Positions 1 to 4 are required integers. The conditioned flag at
 * position 5 is read only when present, and any parse failure becomes a PromoterException.
 */
package br.com.cylavo.promoter.leitor;

import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.ModeloChecklist;
import br.com.cylavo.promoter.model.ModeloChecklistPergunta;
import br.com.cylavo.promoter.model.Pergunta;

public class LeitorCargaModeloChecklistPergunta extends LeitorCarga {

    private static final int MODELO_CHECKLIST = 2;
    private static final int PERGUNTA = 3;
    private static final int SEQUENCIA = 4;
    private static final int CONDICIONADA = 5;

    private static final int ID_CARGA = 6;

    public LeitorCargaModeloChecklistPergunta(String cargaStr) {
        super(cargaStr, "41");
    }

    public ModeloChecklistPergunta getModeloChecklistPergunta() throws PromoterException {
        try {
            ModeloChecklistPergunta modeloChecklistPergunta = new ModeloChecklistPergunta();
            modeloChecklistPergunta.setId(Integer.parseInt(getValor(1)));
            // The linked model and question are built from their ids alone.
            modeloChecklistPergunta.setModeloChecklist(new ModeloChecklist(Integer.parseInt(getValor(MODELO_CHECKLIST))));
            modeloChecklistPergunta.setPergunta(new Pergunta(Integer.parseInt(getValor(PERGUNTA))));
            modeloChecklistPergunta.setSequencia(Integer.parseInt(getValor(SEQUENCIA)));
            if (cargaStr.length > 5) {
                // Only "1" marks the question as conditioned; a missing field leaves the default.
                modeloChecklistPergunta.setCondicionada("1".equals(getValor(CONDICIONADA)) ? true : false);
            }
            return modeloChecklistPergunta;
        } catch (Exception e) {
            throw new PromoterException("Erro ao ler carga de Modelo de Checklist Pergunta. " + e);
        }
    }

    @Override
    public String getIdCarga() {
        // For "D" and "AT" the key is the model id at position 2, not a description.
        if (getOperacao().equals("D") || getOperacao().equals("AT")) {
            return getValor(MODELO_CHECKLIST);
        } else {
            return getValor(ID_CARGA);
        }
    }
}
