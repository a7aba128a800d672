/*
 * Models a lunch break for one day: when the user left, when they returned, and the date the break
 * belongs to, together with the column names and DDL for its pausa_almoco table. toJSON sends only
 * the two times, formatted as compact digit strings, and leaves out the id and the date.
 */
package br.com.cylavo.promoter.model;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PausaAlmoco extends Sincronizavel implements Persistente<Integer>, Serializable {

	private static final long serialVersionUID = 1L;

	public static final String TABELA = "pausa_almoco";

	public static final String COL_ID = "_id";

	public static final String COL_SAIDA_ALMOCO = "saida_almoco";

	public static final String COL_RETORNO_ALMOCO = "retorno_almoco";

	public static final String COL_DATA = "data";

	public static final String[] COLUNAS = new String[]{COL_ID, COL_SAIDA_ALMOCO, COL_RETORNO_ALMOCO, "sincronizado", COL_DATA};

	/**
	 * The DROP statement comes first, so running the string discards existing breaks; data is
	 * UNIQUE, so a second row for the same date is rejected.
	 */
	public static final String CREATE_TABLE = new StringBuilder()
			.append( " DROP TABLE IF EXISTS " ).append( PausaAlmoco.TABELA ).append( "; " )
			.append( " CREATE TABLE IF NOT EXISTS " ).append( PausaAlmoco.TABELA ).append( "(" )
			.append( COL_ID ).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
			.append( COL_SAIDA_ALMOCO ).append( " TEXT, " )
			.append( COL_RETORNO_ALMOCO ).append( " TEXT, " )
			.append( "sincronizado" ).append( " TINYINT NOT NULL, " )
			.append( COL_DATA ).append( " DATE UNIQUE) " ).toString();

	private Integer id;
	
	private Date saidaAlmoco;

	private Date retornoAlmoco;

	private Date data;
	
	@Override
	public Integer getId() {
		return id;
	}

	public void setId( Integer id ) {
		this.id = id;
	}

	public Date getSaidaAlmoco() {
		return saidaAlmoco;
	}

	public void setSaidaAlmoco( Date saidaAlmoco ) {
		this.saidaAlmoco = saidaAlmoco;
	}

	public Date getRetornoAlmoco() {
		return retornoAlmoco;
	}

	public void setRetornoAlmoco( Date retornoAlmoco ) {
		this.retornoAlmoco = retornoAlmoco;
	}

	public Date getData() {
		return data;
	}

	public void setData( Date data ) {
		this.data = data;
	}

	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		// A new formatter is built on each call and uses the default time zone; a time of 12:05:09
		// yields a string ending in "120509".
		DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		// org.json's put removes the key when the value is null, so a break with no exit or return
		// time produces JSON without that key.
		json.put("saidaAlmoco", getSaidaAlmoco() != null ? (dateFormat.format(getSaidaAlmoco())) : null );
		json.put("retornoAlmoco", getRetornoAlmoco() != null ? (dateFormat.format(getRetornoAlmoco())) : null );
		return json;
	}

	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer("PausaAlmoco{");
		sb.append("id=").append(id);
		sb.append(", saidaAlmoco=").append(saidaAlmoco);
		sb.append(", retornoAlmoco=").append(retornoAlmoco);
		// sincronizado is read through the getter inherited from Sincronizavel, as this class
		// keeps no such field of its own.
		sb.append(", sincronizado=").append( getSincronizado( ) );
		sb.append(", data=").append(data);
		sb.append('}');
		return sb.toString();
	}

	@Override
	public String criarCargaJSON() {
		return null;
	}
}
