/*
 * Builds a MotivoNaoVisita from a split record. Id, description and the active flag are required,
 * while the mandatory-comment flag and the list of RamoAtividade ids are read only when the record
 * reaches positions 4 and 5. No load key is produced, since getIdCarga returns null.
 */
package br.com.cylavo.promoter.leitor;

import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.MotivoNaoVisita;
import br.com.cylavo.promoter.model.RamoAtividade;

public class LeitorCargaMotivoNaoVisita extends LeitorCarga {

    private static final int DESCRICAO = 2;
    private static final int ATIVO = 3;
    private static final int COMENTARIO_OBRIGATORIO = 4;
    private static final int MOTIVO_NAO_VISITA  = 5;


    public LeitorCargaMotivoNaoVisita(String cargaStr) {
        super(cargaStr, "45");
    }

    public MotivoNaoVisita getMotivoNaoVisita() throws PromoterException {
        try {
            MotivoNaoVisita motivoNaoVisita = new MotivoNaoVisita();
            motivoNaoVisita.setId(Integer.parseInt(getValor(1)));
            motivoNaoVisita.setDescricao(getValor(DESCRICAO));
            // Only "1" counts as active.
            motivoNaoVisita.setAtivo("1".equals(getValor(ATIVO)) ? true : false);
            if (cargaStr.length > 4) {
                motivoNaoVisita.setComentarioObrigatorio("1".equals(getValor(COMENTARIO_OBRIGATORIO)) ? true : false);
            }
            if (cargaStr.length > 5) {
                // Ids are separated by semicolons, so "2;5" adds RamoAtividade 2 and 5. Blank
                // pieces are not skipped here, so an empty field fails the record.
                String[] ids = getValor(MOTIVO_NAO_VISITA) .split("[;]");
                for (String id : ids) {
                    motivoNaoVisita.getRamoAtividades().add(new RamoAtividade(Integer.parseInt(id)));
                }
            }
            return motivoNaoVisita;
        } catch (Exception e) {
            throw new PromoterException("Erro ao ler carga de Motivo de Nao Visita. " + e);
        }
    }

    @Override
    public String getIdCarga() {
        return null;
    }
}
