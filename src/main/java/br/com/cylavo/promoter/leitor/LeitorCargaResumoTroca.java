/*
 * Builds a ResumoTroca summary from one load record: an id, a yyyy-MM-dd date, a client reference,
 * three decimal figures and two name strings. getIdCarga reads field 9 without checking the
 * operation.
 */
package br.com.cylavo.promoter.leitor;

import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.ResumoTroca;
import br.com.cylavo.promoter.utils.Utils;

public class LeitorCargaResumoTroca extends LeitorCarga {

    private static final int ID_CARGA = 9;
    private static final int DATA = 2;
    private static final int CLIENTE = 3;
    private static final int MEDIA_VENDA = 4;
    private static final int MEDIA_TROCA = 5;
    private static final int PERCENTUAL = 6;
    private static final int RAZAO_SOCIAL = 7;
    private static final int FANTASIA = 8;

    public LeitorCargaResumoTroca(String carga) {
        super(carga, "48");
    }

    public ResumoTroca getResumoTroca() throws PromoterException {
        try {
            ResumoTroca resumoTroca = new ResumoTroca();
            resumoTroca.setId(Integer.parseInt(getValor(1)));
            resumoTroca.setData(Utils.parseDate(getValor(DATA), "yyyy-MM-dd"));
            // The Cliente is a bare reference with only its id set; no other client data is read
            // here.
            Cliente cliente = new Cliente();
            cliente.setId(Integer.parseInt(getValor(CLIENTE)));
            resumoTroca.setCliente(cliente);
            // Double.parseDouble expects a dot as the decimal separator, so "12.5" parses. A
            // comma, as in "12,5", throws NumberFormatException, which the catch rewraps as
            // PromoterException.
            resumoTroca.setMediaVenda(Double.parseDouble(getValor(MEDIA_VENDA)));
            resumoTroca.setMediaTroca(Double.parseDouble(getValor(MEDIA_TROCA)));
            resumoTroca.setPercentual(Double.parseDouble(getValor(PERCENTUAL)));
            resumoTroca.setRazaoSociial(getValor(RAZAO_SOCIAL));
            resumoTroca.setFantasia(getValor(FANTASIA));
            return resumoTroca;
        } catch (Exception e) {
            throw new PromoterException("Erro ao ler carga de Resumo troca. " + e);
        }
    }

    @Override
    public String getIdCarga() {
        return getValor(ID_CARGA);
    }
}
