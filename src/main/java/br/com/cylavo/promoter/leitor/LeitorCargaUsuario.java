/*
 * Reads a Usuario (id, name, email and an optional active flag) from one load record.
 */
package br.com.cylavo.promoter.leitor;

import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.Usuario;

public class LeitorCargaUsuario extends LeitorCarga {

    private static final int ID_CARGA   = 5;
    private static final int NOME       = 2;
    private static final int EMAIL      = 3;
    private static final int ATIVO      = 4;

    public LeitorCargaUsuario(String carga) {
        super(carga,"34");
    }

    public Usuario getUsuario() throws PromoterException {
        try {
            Usuario usuario = new Usuario();
            usuario.setId(Integer.parseInt(getValor(1)));
            usuario.setEmail(getValor(EMAIL));
            usuario.setNome(getValor(NOME));
            // Field 4 is read only if the array has at least five entries. Unlike the "1".equals
            // checks in the other readers, Integer.parseInt makes "01" true and makes a null or
            // non-numeric value throw, which fails the record as PromoterException.
            if(cargaStr.length > ATIVO)
                usuario.setAtivo(Integer.parseInt(getValor(ATIVO)) == 1 ? true : false );
            return usuario;
        } catch (Exception e) {
            throw new PromoterException("Erro ao ler carga do Usuario. " + e);

        }
    }

    @Override
    public String getIdCarga() {
        // For "D" and "AT" the name field identifies the record; otherwise field 5 does.
        if (getOperacao().equals("D") || getOperacao().equals("AT"))
            return getValor(NOME);
        else
            return getValor(ID_CARGA);
    }
}
