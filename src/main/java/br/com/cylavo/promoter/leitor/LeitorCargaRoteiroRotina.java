/*
 * Reads a link between a route (or route template) and a routine from one load record, building
 * bare references that carry only ids. The result is marked not executed and gets an optional
 * completion timestamp in yyyyMMddHHmmss. For operations "D" and "AT", getIdCarga returns the
 * route field instead of field 5.
 */
package br.com.cylavo.promoter.leitor;

import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.model.RoteiroPadrao;
import br.com.cylavo.promoter.model.RoteiroRotina;
import br.com.cylavo.promoter.model.Rotina;
import br.com.cylavo.promoter.utils.Utils;

public class LeitorCargaRoteiroRotina extends LeitorCarga {

    private static final int	ID_CARGA	= 5;
    private static final int	ROTEIRO	= 2;
    private static final int	ROTINA	= 3;
    private static final int	REALIZADO= 4;
    private static final int	ROTEIRO_PADRAO = 6;

    public LeitorCargaRoteiroRotina(String carga) {
        super(carga,"10");
    }

    /**
     * Links a route, or a route template (optional field 6, with the route "null"), to a routine by
     * id only, so both are bare references.
     */
    public RoteiroRotina getRoteiroRotina() throws PromoterException {
        try {
            RoteiroRotina rotina = new RoteiroRotina();
            rotina.setId(Integer.parseInt(getValor(1)));
            // Skipping a null route keeps Integer.parseInt from failing, so template-only links
            // still load.
            if (getValor(ROTEIRO) != null) {
                Roteiro roteiro = new Roteiro();
                roteiro.setId(Integer.parseInt(getValor(ROTEIRO)));
                rotina.setRoteiro(roteiro);
            }
            // The template field needs the array to reach index 6 and a non-null value. An empty
            // string still reaches Integer.parseInt and fails as PromoterException.
            if (cargaStr.length > ROTEIRO_PADRAO && getValor(ROTEIRO_PADRAO) != null) {
                rotina.setRoteiroPadrao(new RoteiroPadrao(Integer.parseInt(getValor(ROTEIRO_PADRAO))));
            }
            Rotina rotinaRef = new Rotina();
            rotinaRef.setId(Integer.parseInt(getValor(ROTINA)));
            rotina.setRotina(rotinaRef);
            // A null completion time leaves realizado unset instead of being parsed.
            String realizado = getValor(REALIZADO);
            if(realizado != null){
                rotina.setRealizado(Utils.parseDate(realizado, "yyyyMMddHHmmss"));
            }
            rotina.setExecutado(Boolean.FALSE);
            return rotina;
        } catch (Exception e) {
            throw new PromoterException("Erro ao ler carga do Roteiro Rotina. " + e);
        }
    }

    @Override
    public String getIdCarga() {
        if (getOperacao().equals("D") || getOperacao().equals("AT"))
            return getValor(ROTEIRO);
        else
            return getValor(ID_CARGA);
    }

}
