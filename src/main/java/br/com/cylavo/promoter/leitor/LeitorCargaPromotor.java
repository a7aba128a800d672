/*
 * Builds a Promotor from a split record. The id (as a long), name, email, phone and supervisor id
 * are required. The active flag, promoter type, IMEI, coordinates and mural notification flag are
 * each read only when the record reaches their position. Any parse failure rejects the whole
 * record as a PromoterException.
 */
package br.com.cylavo.promoter.leitor;

import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.Promotor;
import br.com.cylavo.promoter.model.Supervisor;
import br.com.cylavo.promoter.model.TipoPromotor;

public class LeitorCargaPromotor extends LeitorCarga {

    private static final int NOME = 2;
    private static final int EMAIL = 3;
    private static final int TELEFONE = 4;
    private static final int SUPERVISOR = 5;
    private static final int ATIVO = 6;
    private static final int TIPO_PROMOTOR = 7;
    private static final int IMEI = 8;
    private static final int LATITUDE = 9;
    private static final int LONGITUDE = 10;
    private static final int NOTIFICACAO_MURAL = 11;

    private static final int ID_CARGA = 9;

    public LeitorCargaPromotor(String cargaStr) {
        super(cargaStr, "33");
    }

    public Promotor getPromotor() throws PromoterException {
        try {
            Promotor promotor = new Promotor();
            // The id is parsed as a long, so values beyond the int range still load.
            promotor.setId(Long.parseLong(getValor(1)));
            promotor.setNome(getValor(NOME));
            promotor.setEmail(getValor(EMAIL));
            promotor.setTelefone(getValor(TELEFONE));
            promotor.setSupervisor(new Supervisor(Integer.parseInt(getValor(SUPERVISOR))));
            if (cargaStr.length > 6) {
                // Only "1" marks the promoter active.
                promotor.setAtivo("1".equals(getValor(ATIVO)) ? true : false);
            }
            if (cargaStr.length > 7) {
                // The promoter type is linked by a long id only.
                promotor.setTipoPromotor(new TipoPromotor(Long.valueOf(getValor(TIPO_PROMOTOR))));
            }
            if (cargaStr.length > 8) {
                promotor.setImei(getValor(IMEI));
            }
            if (cargaStr.length > 9) {
                String latitude = getValor(LATITUDE);
                // A null coordinate is skipped; a non-numeric one fails the record.
                if (latitude != null) {
                    promotor.setLatitude(Double.valueOf(latitude));
                }
            }
            if (cargaStr.length > 10) {
                String longitude = getValor(LONGITUDE);
                if (longitude != null) {
                    promotor.setLongitude(Double.valueOf(longitude));
                }
            }
            if (cargaStr.length > 11) {
                String notificaMural = getValor(NOTIFICACAO_MURAL);
                if (notificaMural != null) {
                    // Any value other than "0" enables mural notification, so "1" and "S" both
                    // turn it on.
                    promotor.setNotificaMural(!"0".equals(notificaMural));
                }
            }
            return promotor;
        } catch (Exception e) {
            throw new PromoterException("Erro ao ler carga da Promotor. " + e);
        }
    }

    @Override
    public String getIdCarga() {
        // Operations "D" and "AT" key by the name field; others by the ID_CARGA position.
        if (getOperacao().equals("D") || getOperacao().equals("AT")) {
            return getValor(NOME);
        } else {
            return getValor(ID_CARGA);
        }
    }
}
