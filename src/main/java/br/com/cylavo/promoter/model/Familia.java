/*
 * Holds a product family both as a row of the familia table and as an object that toFamilia builds
 * from server JSON. Equality and hashing use only the id. Beyond the stored columns it keeps state
 * that lives only in memory: the ruptura flag, its reason and photo file, and whether stock and
 * fronts are done. criarAtividadeDeRuptura turns that ruptura state into a new, unsent Atividade
 * linked to this family.
 */
package br.com.cylavo.promoter.model;

import br.com.cylavo.promoter.enuns.StatusEnvio;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Familia implements Persistente<Integer>, Serializable, Ruptura, RelacionamentoLojaPerfeita {

	public static final String TABELA = "familia";

	public static final String COL_ID = "_id";
	public static final String COL_CODIGO = "codigo";
	public static final String COL_DESCRICAO = "descricao";
	public static final String COL_GRUPO = "id_grupo";
	public static final String COL_FOTO_ANTES = "foto_antes";

	public static final String[] COLUNAS = { COL_ID, COL_CODIGO, COL_DESCRICAO, COL_GRUPO, COL_FOTO_ANTES };

	/**
	 * Drops and recreates the table; every family must reference a group and store the foto_antes
	 * flag as a tinyint.
	 */
	public static final String CREATE_TABLE = "DROP TABLE IF EXISTS " + TABELA + "; " +

	" CREATE TABLE IF NOT EXISTS " + TABELA + "(" +

	COL_ID + " INTEGER PRIMARY KEY" + ", " +

	COL_CODIGO + " TEXT NOT NULL" + ", " +

	COL_DESCRICAO + " TEXT NOT NULL" + ", " +

	COL_GRUPO + " INTEGER NOT NULL" + ", " +
	
	COL_FOTO_ANTES + " TINYINT NOT NULL" + ", " +

	" FOREIGN KEY( " + COL_GRUPO + ") REFERENCES " + "grupo" + "(" + COL_ID + ")" + ")";
	
	private static final long serialVersionUID = 1L;

	private Integer id;

	private String codigo;

	private String descricao;

	private Grupo grupo;

	/**
	 * Defaults to true; toFamilia sets it to false only when the JSON field e is exactly "0".
	 */
	private boolean fotoAntes = true;

	public Familia() {

	}

	public Familia(Integer id) {
		this.id = id;
	}

	public Familia(Integer id, String descricao) {
		this.id = id;
		this.descricao = descricao;
	}

	@Override
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	@Override
	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	@Override
	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public Grupo getGrupo() {
		return grupo;
	}

	public void setGrupo(Grupo grupo) {
		this.grupo = grupo;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	/**
	 * Two families are equal when their ids are equal, including when both ids are null. The
	 * instanceof check lets subclasses compare equal as well, which stays consistent with
	 * hashCode, since it also uses only the id.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (!(obj instanceof Familia)) return false;
		Familia other = (Familia) obj;
		if (id == null) {
			if (other.id != null) return false;
		} else if (!id.equals(other.id)) return false;
		return true;
	}

	@Override
	public String toString() {
		return codigo +  " - " + descricao;
	}

	private MotivoRuptura motivoRuptura;
	
	/**
	 * Caminho da foto
	 */
	private File fotoRuptura;

	/**
	 * Indica se a familia está com ruptura
	 */
	private boolean estaComRuptura = false;

	@Override
	public MotivoRuptura getMotivoRuptura() {
		return motivoRuptura;
	}

	@Override
	public void setMotivoRuptura(MotivoRuptura motivoRuptura) {
		this.motivoRuptura = motivoRuptura;
	}

	@Override
	public void setEstaComRuptura(boolean estaComRuptura) {
		this.estaComRuptura = estaComRuptura;
	}

	@Override
	public boolean estaComRuptura() {
		return estaComRuptura;
	}

	/**
	 * Builds a fresh activity that is already marked executed, not stock-related and not yet sent.
	 * It copies the description and turns the reason's id into text, or leaves it null when there
	 * is no reason. The id is the negated creation time in milliseconds, so a time of 1700 ms
	 * gives an id of -1700.
	 */
	@Override
	public Atividade criarAtividadeDeRuptura(RoteiroRotina rotina) {

		Atividade a = new Atividade();
		a.setRoteiroRotina(rotina);
		a.setDescricaoAtividade(getDescricao());
		a.setComentarioRuptura(motivoRuptura != null ? motivoRuptura.getId() + "" : null);
		a.setDataHoraExecucao(new Date());
		a.setEstoque(false);
		a.setExecutado(true);
		a.setFamilia(this);
		a.setStatusEnvio(StatusEnvio.NAO_ENVIADO);
		a.setTipoAtividade(new TipoAtividade(2));
		a.setId(-a.getDataHoraExecucao().getTime());
		return a;
	}
	
	/**
	 * Indica se o estoque e frentes da familia foram concluidos
	 */
	private boolean estoqueEFrentesConcluido = false;

	public boolean isEstoqueEFrentesConcluido() {
		return estoqueEFrentesConcluido;
	}

	public void setEstoqueEFrentesConcluido(boolean estoqueEFrentesConcluido) {
		this.estoqueEFrentesConcluido = estoqueEFrentesConcluido;
	}

	public boolean isFotoAntes() {
		return fotoAntes;
	}

	public void setFotoAntes(boolean fotoAntes) {
		this.fotoAntes = fotoAntes;
	}

	/**
	 * Reads the id from a, the description from b and the code from c; all three are required, so
	 * a missing key throws JSONException. The group in d is optional and is parsed by
	 * Grupo.toGrupo. Field e is also required: "0" sets fotoAntes to false and any other text sets
	 * it to true.
	 */
	public static Familia toFamilia(JSONObject familiaJson) throws JSONException {
		
		Familia familia = new Familia(familiaJson.getInt("a"));
		familia.setDescricao(familiaJson.getString("b"));
		familia.setCodigo(familiaJson.getString("c"));
		
		if(familiaJson.has("d")){
			familia.setGrupo(Grupo.toGrupo(familiaJson.getJSONObject("d")));	
		}
		familia.setFotoAntes(!familiaJson.getString("e").equals("0"));
		return familia;
	}

	@Override
	public File getFotoRuptura() {
		return fotoRuptura;
	}

	@Override
	public void setFotoRuptura(File fotoRuptura) {
		this.fotoRuptura = fotoRuptura;
	}
}
