/*
 * Reads a TipoAtividade from one load record: an id, a description and two integer-coded flags,
 * mandatory and photo.
 */
package br.com.cylavo.promoter.leitor;

import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.TipoAtividade;

public class LeitorCargaTipoAtividade extends LeitorCarga {

    private static final int	ID_CARGA		   = 5;
    private static final int	DESCRICAO      = 2;
    private static final int	OBRIGATORIO    = 3;
    private static final int   FOTO		      = 4;


    public LeitorCargaTipoAtividade(String carga) {
        super(carga,"13");
    }

    public TipoAtividade getTipoAtividade() throws PromoterException {
        try {
            TipoAtividade tipo = new TipoAtividade();
            tipo.setId(Integer.parseInt(getValor(1)));
            tipo.setDescricao(getValor(DESCRICAO));
            // Both flags go through Integer.parseInt, so "1" or "01" give true and "0" or "2" give
            // false. A missing or non-numeric value throws and fails the whole record as
            // PromoterException.
            tipo.setObrigatorio(Integer.parseInt(getValor(OBRIGATORIO)) == 1 ? true : false);
            tipo.setFoto(Integer.parseInt(getValor(FOTO)) == 1 ? true : false);
            return tipo;
        } catch (Exception e) {
            throw new PromoterException("Erro ao ler carga da TipoAtividade. " + e);

        }
    }

    @Override
    public String getIdCarga() {
        // Operations "D" and "AT" use the description field as the identifier; all others use
        // field 5.
        if (getOperacao().equals("D") || getOperacao().equals("AT"))
            return getValor(DESCRICAO);
        else
            return getValor(ID_CARGA);
    }

}
