/*
 * Maps a row of ruptura_produto that links a roteiro, a motivo_ruptura and a produto to a date,
 * with a sincronizado flag column beside them. Identity rests on the id alone, so instances
 * compare and hash by id.
 */
package br.com.cylavo.promoter.model;

import android.provider.BaseColumns;

import java.io.Serializable;
import java.util.Date;

public class RupturaProduto extends Sincronizavel implements Persistente<Integer>, Serializable {

	private static final long serialVersionUID = 1L;

	public static final String TABELA = "ruptura_produto";
	
	public static final String COL_ID = BaseColumns._ID;
	public static final String COL_ROTEIRO = "id_roteiro";
	public static final String COL_MOTIVO_RUPTURA = "id_motivo_ruptura";
	public static final String COL_PRODUTO = "id_produto";
	public static final String COL_DATA = "data";

	/**
	 * Listed in CREATE_TABLE order. "sincronizado" is the only column here with neither a constant
	 * nor a field in this class.
	 */
	public static final String[] COLUNAS = new String[] {
		COL_ID,
		COL_ROTEIRO,
		COL_MOTIVO_RUPTURA,
		COL_PRODUTO,
		COL_DATA,
		"sincronizado"
	};

	/**
	 * Unlike the other tables shown, the id is AUTOINCREMENT, so SQLite assigns it on insert when
	 * none is given. All four link and date columns are NOT NULL.
	 */
	public static final String CREATE_TABLE = "DROP TABLE IF EXISTS " + TABELA + "; " +

			" CREATE TABLE IF NOT EXISTS " + TABELA + "(" +

				COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
				COL_ROTEIRO + " INTEGER NOT NULL, " +
				COL_MOTIVO_RUPTURA + " INTEGER NOT NULL, " +
				COL_PRODUTO + " INTEGER NOT NULL, " +
				COL_DATA + " TEXT NOT NULL, " +
				"sincronizado" + " TINYINT NOT NULL, " +
				
				" FOREIGN KEY( " + COL_ROTEIRO + ") REFERENCES " + "roteiro" + "(" + "_id" + "), " +
				" FOREIGN KEY( " + COL_MOTIVO_RUPTURA + ") REFERENCES " + "motivo_ruptura" + "(" + "_id" + "), " +
				" FOREIGN KEY( " + COL_PRODUTO + ") REFERENCES " + "produto" + "(" + "_id" + "))";

	private Integer id;

	private Roteiro roteiro;
	private MotivoRuptura motivoRuptura;
	private Produto produto;
	/**
	 * Kept as a Date while the data column is TEXT NOT NULL, so a stored row needs a non-null
	 * value written as text.
	 */
	private Date data;
	
	public RupturaProduto() {
	}

	public RupturaProduto(Integer id) {
		this.id = id;
	}

	public String criarCargaJSON() {

		return null;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Roteiro getRoteiro() {
		return roteiro;
	}

	public void setRoteiro(Roteiro roteiro) {
		this.roteiro = roteiro;
	}

	public MotivoRuptura getMotivoRuptura() {
		return motivoRuptura;
	}

	public void setMotivoRuptura(MotivoRuptura motivoRuptura) {
		this.motivoRuptura = motivoRuptura;
	}

	public Produto getProduto() {
		return produto;
	}

	public void setProduto(Produto produto) {
		this.produto = produto;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With id 9 the hash is 31 + 9 = 40. A null id gives 31, and equals treats two null ids as
		// equal, so two unsaved instances count as the same.
		result = prime * result
				+ ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof RupturaProduto)) {
			return false;
		}
		RupturaProduto other = (RupturaProduto) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
	
}
