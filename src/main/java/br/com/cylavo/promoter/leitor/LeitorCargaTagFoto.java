package br.com.cylavo.promoter.leitor;

import org.json.JSONObject;

import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.TagFoto;

/**
 * Photo tags: field 2 holds the tag, with its links, in the JSON form that TagFoto.toTagFoto reads.
 */
public class LeitorCargaTagFoto extends LeitorCarga {

    private static final int	TAG_FOTO	= 2;
    private static final int	ID_CARGA	= 3;

    public LeitorCargaTagFoto(String carga) {
        super(carga,"42");
    }

    public TagFoto getTagFoto() throws PromoterException {
        try {
            return TagFoto.toTagFoto(new JSONObject(getValor(TAG_FOTO)));
        } catch (Exception e) {
            throw new PromoterException("Erro ao ler carga da Tag de Foto. " + e);
        }
    }

    @Override
    public String getIdCarga() {
        if (getOperacao().equals("D") || getOperacao().equals("AT"))
            return getValor(ID_CARGA_DELETE);
        else
            return getValor(ID_CARGA);
    }

}
