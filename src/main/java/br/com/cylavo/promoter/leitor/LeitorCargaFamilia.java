/*
 * Builds a Familia from each record chosen by existeCarga(), reading the id, code, description and
 * group id. It also reads an optional "foto antes" flag at position 5, and getIdCarga() returns
 * the code for D and AT, or column 6 otherwise.
 */
package br.com.cylavo.promoter.leitor;

import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.Grupo;

import com.amazonaws.util.StringUtils;

public class LeitorCargaFamilia extends LeitorCarga {
	
	private static final int CODIGO = 2;
	private static final int DESCRICAO = 3;
	private static final int GRUPO = 4;
	private static final int FOTO_ANTES = 5;
	
	private static final int ID_CARGA = 6;

	public LeitorCargaFamilia(String carga){
		super(carga, "02");
	}
	
	public Familia getFamilia() throws PromoterException {
		try {
			Familia familia = new Familia();
			familia.setId(Integer.parseInt(getValor(ID)));
			familia.setCodigo(getValor(CODIGO));
			familia.setDescricao(getValor(DESCRICAO));
			
			Grupo g = new Grupo();
			g.setId(Integer.parseInt(getValor(GRUPO)));
			familia.setGrupo(g);
			// When the flag column is missing or blank, fotoAntes is left unset. When it is
			// present, only "1" gives TRUE and any other text gives FALSE.
			if (cargaStr.length > FOTO_ANTES && !StringUtils.isBlank(getValor(FOTO_ANTES))) {
				familia.setFotoAntes("1".equals(getValor(FOTO_ANTES)) ? Boolean.TRUE : Boolean.FALSE);
			}
			return familia;
		} catch (Exception e) {
			throw new PromoterException("Erro ao ler carga da Familia. " + e);
		}
	}

	@Override
	public String getIdCarga() {
		// For D and AT, the code column at position 2 is the key.
		if( getOperacao().equals("D") || getOperacao().equals("AT")){
			return getValor(CODIGO); 
		}
		return getValor(ID_CARGA);
	}

	
}
