/*
 * Parses a route visit (Roteiro) from one load record. It reads the visit date, an optional
 * sequence and completion date, a client reference, a numeric status mapped to StatusRoteiro,
 * observations and a rupture flag. It also reads trailing fields that only longer records carry.
 * Every parse failure surfaces as a single PromoterException, and getIdCarga chooses the
 * identifier field by operation and by the base class's versaoCarga.
 */
package br.com.cylavo.promoter.leitor;

import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.model.Roteiro.StatusRoteiro;
import br.com.cylavo.promoter.model.RoteiroPadrao;
import br.com.cylavo.promoter.utils.Utils;

public class LeitorCargaRoteiro extends LeitorCarga {

    private static final int	ID_CARGA						     = 11;
    private static final int	SEQUENCIA				     = 4;
    private static final int	DATA_VISITA				     = 2;
    private static final int	FREQUENCIA				     = 3;
    private static final int	REALIZADO				     = 5;
    private static final int	CLIENTE					     = 6;
    private static final int	STATUS					     = 7;
    private static final int	OBSERVACAO				     = 8;
    private static final int	RUPTURA					      = 10;
    private static final int 	ROTEIRO_PADRAO	 		= 12;
    private static final int 	DATA_HORA_INICIO_EXECUCAO	= 13;
    private static final int 	ANTECIPADO				   = 14;

    public LeitorCargaRoteiro(String carga) {
        super(carga,"09");
    }

    public Roteiro getRoteiro() throws PromoterException {
        try {
            Roteiro roteiro = new Roteiro();
            roteiro.setId(Integer.parseInt(getValor(1)));
            roteiro.setDataVisita(Utils.parseDate(getValor(DATA_VISITA),"yyyy-MM-dd"));
            // A null sequence is stored as 0 rather than reaching Integer.parseInt and failing.
            String sequencia = getValor(SEQUENCIA);
            if (sequencia != null)
                roteiro.setSequencia(Integer.parseInt(sequencia));
            else
                roteiro.setSequencia(0);
            // The completion date is set only when field 5 is present; otherwise it stays unset.
            if (getValor(REALIZADO) != null)
                roteiro.setRealizado(Utils.parseDate(getValor(REALIZADO),"yyyy-MM-dd"));
            Cliente c = new Cliente();
            c.setId(Integer.parseInt(getValor(CLIENTE)));
            roteiro.setCliente(c);
            // The number is matched against enum ordinals, so the mapping depends on the
            // declaration order of StatusRoteiro: if ABERTO is declared first, "0" maps to ABERTO.
            // A number that matches none of the five constants leaves the status unset without
            // error.
            int status = Integer.parseInt(getValor(STATUS));
            if (status == StatusRoteiro.ABERTO.ordinal())
                roteiro.setStatus(StatusRoteiro.ABERTO);
            else if (status == StatusRoteiro.EXECUCAO.ordinal())
                roteiro.setStatus(StatusRoteiro.EXECUCAO);
            else if (status == StatusRoteiro.FINALIZADO_PROMOTOR.ordinal())
                roteiro.setStatus(StatusRoteiro.FINALIZADO_PROMOTOR);
            else if (status == StatusRoteiro.FINALIZADO_SUPERVISOR.ordinal())
                roteiro.setStatus(StatusRoteiro.FINALIZADO_SUPERVISOR);
            else if (status == StatusRoteiro.FINALIZADO_COM_PENDENCIAS.ordinal())
                roteiro.setStatus(StatusRoteiro.FINALIZADO_COM_PENDENCIAS);
            // Freshly loaded routes always start as not executed; the record does not carry this
            // flag.
            roteiro.setExecutado(Boolean.FALSE);
            roteiro.setObservacoes(getValor(OBSERVACAO));
            // Only "1" counts as rupture; null or any other text gives false.
            roteiro.setRuptura("1".equals(getValor(RUPTURA)));
            // The length check keeps index 12 in range for shorter records. The null and empty
            // checks keep Integer.valueOf from throwing when the template field is blank.
            if(cargaStr.length > ROTEIRO_PADRAO && getValor(ROTEIRO_PADRAO) != null && !getValor(ROTEIRO_PADRAO).isEmpty()){
                roteiro.setRoteiroPadrao(new RoteiroPadrao(Integer.valueOf(getValor(ROTEIRO_PADRAO))));
            }
            // Fields 13 and 14 are each guarded by the array length, so a record that ends before
            // them leaves the start time and the advance flag unset.
            if (cargaStr.length > DATA_HORA_INICIO_EXECUCAO)
                roteiro.setHoraInicioExecucao(Utils.parseDate(getValor(DATA_HORA_INICIO_EXECUCAO), "yyyyMMddHHmmss"));
            if (cargaStr.length > ANTECIPADO)
                roteiro.setAntecipado("1".equals(getValor(ANTECIPADO)));
            return roteiro;
        } catch (Exception e) {
            throw new PromoterException("Erro ao ler carga da Roteiro. " + e);
        }
    }

    @Override
    public String getIdCarga() {
        // For operations "D" and "AT" the visit date field identifies the record.
        if (getOperacao().equals("D") || getOperacao().equals("AT"))
            return getValor(DATA_VISITA);
        else if(versaoCarga < 2.9){
            // A posicao do id de carga depende da versao da carga.
            return getValor(10);
        } else {
            // From version 2.9 on the id is field 11; earlier versions read field 10.
            return getValor(11);
        }
    }

}
