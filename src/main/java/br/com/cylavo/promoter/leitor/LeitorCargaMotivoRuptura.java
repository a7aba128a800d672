/*
 * Builds a MotivoRuptura from a split record and requires only id and description. The active,
 * rupture and mandatory-comment flags and a semicolon-separated list of RamoAtividade ids are each
 * read only when the record reaches their position. getIdCarga returns null, so this record type
 * has no load key.
 */
package br.com.cylavo.promoter.leitor;

import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.MotivoRuptura;
import br.com.cylavo.promoter.model.RamoAtividade;

public class LeitorCargaMotivoRuptura extends LeitorCarga {

    private static final int DESCRICAO = 2;
    private static final int ATIVO = 3;
    private static final int RUPTURA = 4;
    private static final int RAMO_ATIVIDADE = 5;
    private static final int COMENTARIO = 6;

    public LeitorCargaMotivoRuptura(String cargaStr) {
        super(cargaStr, "28");
    }

    public MotivoRuptura getMotivoRuptura() throws PromoterException {
        try {
            MotivoRuptura motivoRuptura = new MotivoRuptura();
            motivoRuptura.setId(Integer.parseInt(getValor(1)));
            motivoRuptura.setDescricao(getValor(DESCRICAO));
            // Flag fields here are true only for the exact text "1".
            if (cargaStr.length > 3) {
                motivoRuptura.setAtivo("1".equals(getValor(ATIVO)) ? true : false);
            }
            if (cargaStr.length > 4) {
                motivoRuptura.setRuptura("1".equals(getValor(RUPTURA)) ? true : false);
            }
            if (cargaStr.length > 5) {
                String[] ids = getValor(RAMO_ATIVIDADE).split("[;]");
                for (String id : ids) {
                    // Blank pieces are skipped, so "3;;4" adds RamoAtividade 3 and 4, and an empty
                    // field adds nothing.
                    if (id.trim().length() != 0) {
                        motivoRuptura.getRamoAtividades().add(new RamoAtividade(Integer.parseInt(id)));
                    }
                }
            }
            if (cargaStr.length > 6) {
                // Position 6, named COMENTARIO, sets the mandatory-comment flag.
                motivoRuptura.setComentarioObrigatorio("1".equals(getValor(COMENTARIO)) ? true : false);
            }
            return motivoRuptura;
        } catch (Exception e) {
            throw new PromoterException("Erro ao ler carga de Motivo de Ruptura. " + e);
        }
    }

    @Override
    public String getIdCarga() {
        return null;
    }
}
