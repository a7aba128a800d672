/*
 * Turns one split load record into a RegistroPonto time-clock entry: field 2 is a day in ddMMyyyy,
 * and fields 3 to 6 are timestamps with seconds. Optional field 7 is the signed flag. The parent
 * LeitorCarga supplies the fields through getValor, the cargaStr array and getOperacao, and
 * getIdCarga picks which field identifies the record.
 */
package br.com.cylavo.promoter.leitor;

import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.RegistroPonto;
import br.com.cylavo.promoter.utils.Utils;

public class LeitorCargaRegistroPonto extends LeitorCarga {

    private static final int	DATA					= 2;
    private static final int	INICIO_TRABALHO	= 3;
    private static final int	SAIDA_ALMOCO		= 4;
    private static final int	RETORNO_ALMOCO		= 5;
    private static final int	FIM_ALMOCO			= 6;
    private static final int	ASSINADO				= 7;
    private static final int	ID_CARGA				= 8;

    public LeitorCargaRegistroPonto(String carga) {
        super(carga,"44");

    }

    public RegistroPonto getRegistroPonto() throws PromoterException {
        try {
            RegistroPonto ponto = new RegistroPonto();
            ponto.setData(Utils.parseDate(getValor(DATA),"ddMMyyyy"));
            ponto.setInicioTrabalho(Utils.parseDate(getValor(INICIO_TRABALHO),"ddMMyyyyHHmmss"));
            ponto.setSaidaAlmoco(Utils.parseDate(getValor(SAIDA_ALMOCO),"ddMMyyyyHHmmss"));
            ponto.setRetornoAlmoco(Utils.parseDate(getValor(RETORNO_ALMOCO),"ddMMyyyyHHmmss"));
            ponto.setFimTrabalho(Utils.parseDate(getValor(FIM_ALMOCO),"ddMMyyyyHHmmss"));
            // New entries always start unsynchronized; the record does not carry this flag.
            ponto.setSincronizado(Boolean.FALSE);
            // Field 7 is read only when the array has at least eight entries, so shorter records
            // leave the signed flag unset. "1" gives true; any other value, or null, gives false.
            if (cargaStr.length > ASSINADO)
                ponto.setAssinado("1".equals(getValor(ASSINADO)));
            return ponto;
        } catch (Exception e) {
            // Any exception in the block, including a date that does not match its pattern, is
            // rethrown as PromoterException, with the original present only as text in the
            // message.
            throw new PromoterException("Erro ao ler carga de RegistroPonto. " + e);
        }
    }

    @Override
    public String getIdCarga() {
        // For operations "D" and "AT" the date field identifies the record; otherwise field 8
        // does.
        if (getOperacao().equals("D") || getOperacao().equals("AT"))
            return getValor(DATA);
        else
            return getValor(ID_CARGA);
    }

}
