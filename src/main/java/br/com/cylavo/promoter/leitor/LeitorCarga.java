package br.com.cylavo.promoter.leitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base reader for a carga: records are separated by "<>" and fields by "|". Subclasses fix the
 * field indexes and read one record at a time after existeCarga() returns true.
 */
public abstract class LeitorCarga {
	protected static final int OPERACAO = 0;
	protected static final int ID = 1;
	/**
	 * Every subclass's getIdCarga() reads this index for operations "D" and "AT", whatever that
	 * index holds in the normal layout.
	 */
	protected static final int ID_CARGA_DELETE = 2;
	
	private final List<String> cargas;
	protected String[] cargaStr;
	protected double versaoCarga;
	
	protected String tipoCarga;

	public LeitorCarga(String carga, String tipoCarga) {
		this.cargas = new ArrayList<>(Arrays.asList(carga.split("<>")));
		this.tipoCarga = tipoCarga;
	}
	
	/** 
	 * Trata o caso especial "null" vindo como string ao invés de null.
	 */
	protected String getValor(int indice){
		// Fails if called before existeCarga() has loaded a record, or if the index is past the
		// end of the record.
		if(cargaStr[indice].equals("null")){
			return null;
		}
		return cargaStr[indice];
	}
	
	public boolean existeCarga(){
		if(!cargas.isEmpty()){
			// Consumes the head record, so each call moves to the next one. Trailing empty fields
			// are dropped by split, which is why subclasses check cargaStr.length before reading
			// optional columns.
			String c = cargas.remove(0);
			cargaStr = c.split("[|]");
			return true;
		}
		return false;
	}
	
	/**
	 * Pega a Operacao da carga da string
	 */
	public String getOperacao(){
		return getValor(OPERACAO);
	}
	
	/**
	 * Pega o Id da carga da string
	 */
	public Number getId(){
		return Long.parseLong(getValor(ID));
	}
	
	/**
	 * Pega o Id da carga da string
	 */
	public abstract String getIdCarga();

}
