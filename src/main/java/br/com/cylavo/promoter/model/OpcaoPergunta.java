/*
 * Models one answer option of a question: its text, its position within the question, optional
 * points, and the checklist questions that depend on it. Options are read from two JSON shapes:
 * toOpcaoPergunta reads the short-key org.json form ("a" to "d"), while toOpcaoPerguntaGson reads
 * the Gson form with named keys and builds the dependent questions by handing each array element
 * to ModeloChecklistPergunta. Sorting uses sequencia, while equality and hashing use only the id.
 * The nested class defines the join table that records which checklist question entries an option
 * is linked to.
 */
package br.com.cylavo.promoter.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OpcaoPergunta implements Persistente<Integer>, Serializable, Comparable<OpcaoPergunta> {

	private static final long serialVersionUID = 1L;

	public static final String TABELA = "opcao_pergunta";
	
	public static final String COL_ID = "_id";
	
	/**
	 * Not a column of opcao_pergunta itself; it names the option column in the nested join table.
	 */
	public static final String COL_OPCAO_PERGUNTA = "id_opcao_pergunta";
	
	public static final String COL_DESCRICAO = "descricao";
	
	public static final String COL_PERGUNTA = "id_pergunta";
	
	public static final String COL_SEQUENCIA = "sequencia";
	
	public static final String COL_PONTOS = "pontos";

	/**
	 * Order matches CREATE_TABLE; perguntasCondicionadas has no column here and is kept in the
	 * join table.
	 */
	public static final String[] COLUNAS = new String[] {COL_ID, COL_DESCRICAO, COL_PERGUNTA, COL_SEQUENCIA, COL_PONTOS};
	
	public static final String CREATE_TABLE = new StringBuilder()
		.append( "DROP TABLE IF EXISTS " ).append( OpcaoPergunta.TABELA ).append( "; " )
		.append( " CREATE TABLE IF NOT EXISTS " ).append( OpcaoPergunta.TABELA ).append( "(" )
		.append( COL_ID ).append( " INTEGER PRIMARY KEY, " )
		.append( COL_DESCRICAO ).append( " TEXT NOT NULL, " )
		.append( COL_PERGUNTA ).append( " INTEGER NOT NULL, " )
		.append( COL_SEQUENCIA ).append( " INTEGER, " )
		.append( COL_PONTOS ).append( " DECIMAL(15,2), " )
		.append( " FOREIGN KEY( ").append( COL_PERGUNTA ).append( ") REFERENCES " ).append( "pergunta" ).append( "(" ).append( "_id" ).append( ")" )
		.append( ")" ).toString();
	
	private Integer id;
	
	private String descricao;
	
	private Pergunta pergunta;
	
	private Integer sequencia;
	
	private Double pontos;
	
	/**
	 * Starts empty rather than null, so callers can iterate it on an option built by either
	 * constructor.
	 */
	private List<ModeloChecklistPergunta> perguntasCondicionadas = new ArrayList<>( );

	public OpcaoPergunta() {
	}

	public OpcaoPergunta( Integer id ) {
		this.id = id;
	}

	@Override
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public Pergunta getPergunta() {
		return pergunta;
	}

	public void setPergunta(Pergunta pergunta) {
		this.pergunta = pergunta;
	}

	public Integer getSequencia() {
		return sequencia;
	}

	public void setSequencia(Integer sequencia) {
		this.sequencia = sequencia;
	}

	public Double getPontos() {
		return pontos;
	}

	public void setPontos(Double pontos) {
		this.pontos = pontos;
	}

	public List<ModeloChecklistPergunta> getPerguntasCondicionadas() {
		return perguntasCondicionadas;
	}

	public void setPerguntasCondicionadas(List<ModeloChecklistPergunta> perguntasCondicionadas) {
		this.perguntasCondicionadas = perguntasCondicionadas;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof OpcaoPergunta))
			return false;
		OpcaoPergunta other = (OpcaoPergunta) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Prints only the question's id, not the whole question object.
		return "OpcaoPergunta [id=" + id + ", descricao=" + descricao + ", pergunta=" + (pergunta != null ? pergunta.getId() : null) + ", sequencia=" + sequencia + ", pontos=" + pontos + "]";
	}

	public static OpcaoPergunta toOpcaoPergunta( JSONObject json ) throws JSONException {
		// "a", "b" and "c" are required: getInt and getString throw JSONException when the key is
		// missing, so only pontos may be absent.
		OpcaoPergunta opcaoPergunta = new OpcaoPergunta( json.getInt( "a" ) );
		opcaoPergunta.setDescricao( json.getString( "b" ) );
		opcaoPergunta.setSequencia( json.getInt( "c" ) );
		// Handles three cases for "d": when absent, pontos stays unchanged (null on a new object);
		// an explicit JSON null sets null; and a number sets it, so 2.5 gives pontos 2.5.
		if( json.has( "d" ) )
			opcaoPergunta.setPontos( json.isNull( "d" ) ? null : json.getDouble( "d" ) );
		return opcaoPergunta;
	}

	public static OpcaoPergunta toOpcaoPerguntaGson( JsonObject object ) {
		OpcaoPergunta opcaoPergunta = new OpcaoPergunta( );

		// JsonObject.get returns null only for a missing key, so each field is set only when its
		// key appears; sequencia and pontos are not read from this form.
		if( object.get( "id" ) != null )
			opcaoPergunta.setId( object.get( "id" ).getAsInt( ) );

		if( object.get( "descricao" ) != null )
			opcaoPergunta.setDescricao( object.get( "descricao" ).getAsString( ) );

		if( object.get( "perguntasCondicionadas" ) != null ) {
			JsonArray array = object.getAsJsonArray( "perguntasCondicionadas" );
			if( array != null ) {
				// Replaces the default list with a fresh one and keeps the array's order; each
				// element must be a JSON object because getAsJsonObject is applied to it.
				opcaoPergunta.setPerguntasCondicionadas( new ArrayList<ModeloChecklistPergunta>( ) );
				for( int i = 0; i < array.size( ); i++ ) {
					ModeloChecklistPergunta checklistPergunta = ModeloChecklistPergunta.toModeloChecklistPerguntaGson( array.get(i).getAsJsonObject( ) );
					opcaoPergunta.getPerguntasCondicionadas( ).add( checklistPergunta );
				}
			}
		}

		return opcaoPergunta;
	}

	@Override
	public int compareTo(OpcaoPergunta another) {
		// Orders by sequencia ascending, so 2 against 5 gives a negative result; when either
		// sequencia is null the method returns 0, treating the pair as tied.
		if(this.getSequencia() != null && another.getSequencia() != null)
			return this.getSequencia().compareTo(another.getSequencia());
		else
			return 0;
	}

	/**
	 * Classe de associação entre Opções de Pergunta e Perguntas de Modelo de Checklist
	 */
	public static final class OpcaoPerguntaModeloChecklistPergunta {
		/**
		 * The composite primary key stops the same option from being linked twice to one checklist
		 * question entry, and both columns must reference existing rows.
		 */
		public static final String TABELA = "opcao_pergunta_has_modelo_check_list_has_pergunta";
		public static final String COL_MODELO_CHECKLIST_PERGUNTA = "id_modelo_check_list_has_pergunta";
		public static final String[] COLUNAS = new String[]{COL_OPCAO_PERGUNTA, COL_MODELO_CHECKLIST_PERGUNTA };
		public static final String CREATE_TABLE = new StringBuilder()
				.append("DROP TABLE IF EXISTS ").append(OpcaoPerguntaModeloChecklistPergunta.TABELA).append("; ")
				.append(" CREATE TABLE IF NOT EXISTS ").append(OpcaoPerguntaModeloChecklistPergunta.TABELA).append(" (")
				.append(COL_OPCAO_PERGUNTA).append(" INTEGER NOT NULL, ").append(COL_MODELO_CHECKLIST_PERGUNTA).append(" INTEGER NOT NULL, ")
				.append(" PRIMARY KEY( ").append(COL_OPCAO_PERGUNTA).append(",").append(COL_MODELO_CHECKLIST_PERGUNTA).append("), ")
				.append(" FOREIGN KEY( ").append(COL_OPCAO_PERGUNTA).append(") REFERENCES ").append(OpcaoPergunta.TABELA).append("(").append(OpcaoPergunta.COL_ID).append("),")
				.append(" FOREIGN KEY( ").append(COL_MODELO_CHECKLIST_PERGUNTA).append(") REFERENCES ").append("modelo_check_list_has_pergunta").append("(").append("_id").append(")")
				.append(")").toString();
	}

}
