/*
 * Reads a TipoPromotor from one load record. Its supervision-module flag is derived as SimNao from
 * optional field 3, with a fixed override for id 2.
 */
package br.com.cylavo.promoter.leitor;

import br.com.cylavo.promoter.enuns.SimNao;
import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.TipoPromotor;

public class LeitorCargaTipoPromotor extends LeitorCarga {

    private static final int 	DESCRICAO 			= 2;
    private static final int 	MODULO_SUPERVISOR 	= 3;
    private static final int 	ID_CARGA 			= 4;

    public LeitorCargaTipoPromotor(String carga) {
        super(carga,"47");
    }

    public TipoPromotor getTipoPromotor() throws PromoterException {
        try {
            TipoPromotor tipo = new TipoPromotor(Long.parseLong(getValor(1)));
            tipo.setDescricao(getValor(DESCRICAO));
            if(cargaStr.length > MODULO_SUPERVISOR){
                // "0" maps to NAO; any other value, including null or "1", maps to SIM.
                tipo.setModuloSupervisao("0".equals(getValor(MODULO_SUPERVISOR)) ? SimNao.NAO : SimNao.SIM);                
            }
            // This runs after the field check, so id 2 ends with SIM even when field 3 is "0" or
            // absent.
            if(tipo.getId() == 2){
                tipo.setModuloSupervisao(SimNao.SIM);
            }
            return tipo;
        } catch (Exception e) {
            throw new PromoterException("Erro ao ler carga da TipoPromotor. " + e);

        }
    }

    @Override
    public String getIdCarga() {
        // Operations "D" and "AT" use the description as the identifier; all others use field 4.
        if (getOperacao().equals("D") || getOperacao().equals("AT"))
            return getValor(DESCRICAO);
        else
            return getValor(ID_CARGA);
    }

}
