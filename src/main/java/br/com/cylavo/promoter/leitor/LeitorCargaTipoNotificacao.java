/*
 * Reads a TipoNotificacao from one load record. Beyond the id and description, every field is
 * optional and is read only when the split array is long enough, so shorter records still load.
 */
package br.com.cylavo.promoter.leitor;

import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.ModeloChecklist;
import br.com.cylavo.promoter.model.TipoNotificacao;

public class LeitorCargaTipoNotificacao extends LeitorCarga {

    private static final int ID_CARGA = 6;
    private static final int DESCRICAO = 2;
    private static final int ATIVO = 3;
    private static final int COMENTARIO = 4;
	private static final int MODELO_CHECKLIST = 5;

    public LeitorCargaTipoNotificacao(String carga) {
        super(carga,"17");
    }

    public TipoNotificacao getTipoNotificacao() throws PromoterException {
        try {
            TipoNotificacao obj = new TipoNotificacao();
            obj.setId(Integer.parseInt(getValor(1)));
            obj.setDescricao(getValor(DESCRICAO));
            // Active is true only for "1"; any other value gives false.
            if (cargaStr.length > ATIVO)
                obj.setAtivo("1".equals(getValor(ATIVO)) ? true : false);
            if (cargaStr.length > COMENTARIO)
                obj.setComentario(getValor(COMENTARIO));
			if (cargaStr.length > MODELO_CHECKLIST){
				String idModeloChecklist = getValor(MODELO_CHECKLIST);
				// The value "-1" leaves the checklist unset. Any other value must parse as an
				// integer, so a null or empty field throws NumberFormatException, which is
				// reported as PromoterException.
				if(!"-1".equals(idModeloChecklist)){
					// Only the id is set on the ModeloChecklist; no other checklist data is read
					// from this record.
					ModeloChecklist modeloChecklist = new ModeloChecklist(Integer.valueOf(idModeloChecklist));
					obj.setModeloChecklist(modeloChecklist);					
				}
			}
            return obj;
        } catch (Exception e) {
            throw new PromoterException("Erro ao ler carga de TipoNotificação. " + e);

        }
    }

    @Override
    public String getIdCarga() {
        // For "D" and "AT" the description field is the identifier; otherwise field 6 is.
        if (getOperacao().equals("D") || getOperacao().equals("AT"))
            return getValor(DESCRICAO);
        else
            return getValor(ID_CARGA);
    }

}
