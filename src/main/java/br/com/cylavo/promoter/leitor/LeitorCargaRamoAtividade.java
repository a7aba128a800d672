/*
 * Reads a line-of-business record into a RamoAtividade with the id at position 1, description at 2
 * and code at 3, and wraps any failure in a PromoterException.
 */
package br.com.cylavo.promoter.leitor;

import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.RamoAtividade;

public class LeitorCargaRamoAtividade extends LeitorCarga {

    private static final int DESCRICAO = 2;
    private static final int CODIGO = 3;

    public LeitorCargaRamoAtividade(String cargaStr) {
        super(cargaStr, "49");
    }

    public RamoAtividade getRamoAtividade() throws PromoterException {
        try {
            RamoAtividade ramoAtividade = new RamoAtividade();
            // The id must be an integer; text such as "x" fails the record.
            ramoAtividade.setId(Integer.parseInt(getValor(1)));
            ramoAtividade.setDescricao(getValor(DESCRICAO));
            ramoAtividade.setCodigo(getValor(CODIGO));
            return ramoAtividade;
        } catch (Exception e) {
            throw new PromoterException("Erro ao ler carga de Ramo de Atividade. " + e);
        }
    }

    /**
     * No load key is produced; callers get null.
     */
    @Override
    public String getIdCarga() {
        return null;
    }
}
