/*
 * Builds a Cliente from each record of the client load. Columns 1 to 16 are read by fixed
 * position, and the central client id and ramo de atividade are read only when the record reaches
 * positions 17 and 18. Failures are wrapped in a PromoterException, and getIdCarga() picks the
 * razao social column or column 19.
 */
package br.com.cylavo.promoter.leitor;

import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.Cidade;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.RamoAtividade;
import br.com.cylavo.promoter.utils.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LeitorCargaCliente extends LeitorCarga {
	
	private static final int RAZAO_SOCIAL = 2;
	private static final int FANTASIA = 3;
	private static final int ENDERECO = 4;
	private static final int CIDADE = 5;
	private static final int BAIRRO = 6;
	private static final int UF = 7;
	private static final int CEP = 8;
	private static final int CONTATO = 9;
	private static final int TELEFONE = 10;
	private static final int EMAIL = 11;
	private static final int ANIVERSARIO = 12;
	private static final int LATITUDE = 13;
	private static final int LONGITUDE = 14;
	private static final int OBS = 15;
	private static final int CPF_CNPJ = 16;
	private static final int ID_CLIENTE_CENTRAL = 17;
	private static final int ID_RAMO_ATIVIDADE = 18;
	private static final int ID_CARGA = 19;
	
	public LeitorCargaCliente(String carga) {
		super(carga, "01");
	}
	
	/**
	 * The cidade, latitude and longitude columns are required. A "null" or non-numeric value there
	 * rejects the whole record.
	 */
	public Cliente getCliente() throws PromoterException {
		try {
			Cliente cliente= new Cliente();
			cliente.setId(Integer.parseInt(getValor(ID)));
			cliente.setRazaoSocial(getValor(RAZAO_SOCIAL));
			cliente.setFantasia(getValor(FANTASIA));
			cliente.setEndereco(getValor(ENDERECO));
			cliente.setCidade(new Cidade(Integer.parseInt(getValor(CIDADE))));
			cliente.setBairro(getValor(BAIRRO));
			cliente.setCep(getValor(CEP));
			cliente.setContato(getValor(CONTATO));
			cliente.setTelefone(getValor(TELEFONE));
			cliente.setEmail(getValor(EMAIL));
			// The birthday uses the pattern "yyyyMMdd" with the project locale, for example
			// "19900215". It is set only when the column is not "null", and a text that does not
			// match makes the read fail.
			DateFormat sdf = new SimpleDateFormat("yyyyMMdd", Utils.getLocale());
			String dt = getValor(ANIVERSARIO);
			if(dt != null){
				Date date = sdf.parse(dt);
				cliente.setAniversario(date);
			}
			cliente.setLatitude(Double.parseDouble(getValor(LATITUDE)));
			cliente.setLongitude(Double.parseDouble(getValor(LONGITUDE)));
			cliente.setObservacoes(getValor(OBS));
			cliente.setCpfCnpj(getValor(CPF_CNPJ));
			
			// These are optional trailing columns. String.split drops trailing empty fields, so an
			// older or shorter record simply leaves the values unset.
			if(cargaStr.length > ID_CLIENTE_CENTRAL){
				String idCliCentral = getValor(ID_CLIENTE_CENTRAL);
				if(idCliCentral != null){
					cliente.setIdClienteCentral(Integer.parseInt(idCliCentral));
				}
			}
			
			if(cargaStr.length > ID_RAMO_ATIVIDADE){
				String idRamoAtividade = getValor(ID_RAMO_ATIVIDADE);
				if(idRamoAtividade != null){
					cliente.setRamoAtividade(new RamoAtividade(Integer.parseInt(idRamoAtividade)));
				}
				
			}
			
			return cliente;
		} catch (Exception e) {
			throw new PromoterException("Erro ao ler carga do Cliente. " + e);
		}
	}

	@Override
	public String getIdCarga() {
		// For D and AT, the razao social column at position 2 serves as the key.
		if( getOperacao().equals("D") || getOperacao().equals("AT")){
			return getValor(RAZAO_SOCIAL); 
		}
		return getValor(ID_CARGA);
	}

}
