/*
 * Reads a Supervisor (id, name, email, phone and an optional active flag) from one load record.
 */
package br.com.cylavo.promoter.leitor;

import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.Supervisor;

public class LeitorCargaSupervisor extends LeitorCarga {

    private static final int	ID_CARGA		= 6;
    private static final int	NOME			= 2;
    private static final int	EMAIL			= 3;
    private static final int	TELEFONE		= 4;
    private static final int	ATIVO			= 5;

    public LeitorCargaSupervisor(String carga) {
        super(carga,"32");
    }

    public Supervisor getSupervisor() throws PromoterException {
        try {
            Supervisor supervisor = new Supervisor();
            supervisor.setId(Integer.parseInt(getValor(1)));
            supervisor.setEmail(getValor(EMAIL));
            supervisor.setNome(getValor(NOME));
            supervisor.setTelefone(getValor(TELEFONE));
            // The literal 5 is the ATIVO index, so a record of at least six fields sets the flag.
            // "1" means true and anything else, including null, means false; shorter records leave
            // the flag unset.
            if(cargaStr.length > 5)
                supervisor.setAtivo("1".equals(getValor(ATIVO)) ? true : false );
            return supervisor;
        } catch (Exception e) {
            throw new PromoterException("Erro ao ler carga do Supervisor. " + e);

        }
    }

    @Override
    public String getIdCarga() {
        // Operations "D" and "AT" identify the record by the name field; all others use field 6.
        if (getOperacao().equals("D") || getOperacao().equals("AT"))
            return getValor(NOME);
        else
            return getValor(ID_CARGA);
    }
}
