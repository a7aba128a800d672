/*
 * Links one price-survey template to one product and to the competitor brands surveyed for that
 * product, mirroring the family link class. toModeloPesquisaPrecoProduto parses the link from
 * JSON, and ModeloPesquisaPreco's parser then sets the back-reference and adds the link to the
 * template. The nested class defines the table that joins this link's _id to competitor brands.
 */
package br.com.cylavo.promoter.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.provider.BaseColumns;

public class ModeloPesquisaPrecoProduto implements Persistente<Integer>, Serializable {

	private static final long serialVersionUID = 1L;

	public static final String TABELA = "modelo_pesquisa_preco_has_produto";
	
	public static final String COL_ID = BaseColumns._ID;
	public static final String COL_MODELO_PESQUISA_PRECO = "id_modelo_pesquisa_preco";
	public static final String COL_PRODUTO = "id_produto";
	public static final String COL_MODELO_PESQUISA_PRECO_PRODUTO = "id_modelo_pesquisa_preco_produto";
	
	/**
	 * The table's own columns; COL_MODELO_PESQUISA_PRECO_PRODUTO is not among them and only serves
	 * as the foreign key name in the nested brand table.
	 */
	public static final String[] COLUNAS = {
		COL_ID, 
		COL_PRODUTO,
		COL_MODELO_PESQUISA_PRECO
	};
	
	/**
	 * Drops the table, then recreates it. The template foreign key uses this class's COL_ID, whose
	 * BaseColumns._ID value is also the key column of the template table.
	 */
	public static final String CREATE_TABLE = 
			"DROP TABLE IF EXISTS " + TABELA + "; "
			+ " CREATE TABLE IF NOT EXISTS " + TABELA + "("
			+ COL_ID + " INTEGER PRIMARY KEY, "
			+ COL_MODELO_PESQUISA_PRECO + " INTEGER NOT NULL, "
			+ COL_PRODUTO + " INTEGER NOT NULL, "
			+ " FOREIGN KEY( " + COL_PRODUTO + ") REFERENCES " + "produto" + "(" + "_id" + "), "
			+ " FOREIGN KEY( " + COL_MODELO_PESQUISA_PRECO + ") REFERENCES " + ModeloPesquisaPreco.TABELA + "(" + COL_ID + "))";
	
	private Integer id;
	
	private Produto produto;
	private ModeloPesquisaPreco modeloPesquisaPreco;
	/**
	 * Starts empty so the parser can add brands straight through the getter without a null check.
	 */
	private List<MarcaConcorrente> marcasConcorrentes = new ArrayList<MarcaConcorrente>();
	
	public ModeloPesquisaPrecoProduto() {
		super();
	}
	
	public ModeloPesquisaPrecoProduto(Integer id) {
		super();
		this.id = id;
	}
	
	/**
	 * Requires key a for the id and key b for the product object; either one missing throws
	 * JSONException. Brands come from the optional array c, in array order, and the template
	 * reference stays null until the caller sets it.
	 */
	public static ModeloPesquisaPrecoProduto toModeloPesquisaPrecoProduto(JSONObject jsonObject) throws JSONException {
		ModeloPesquisaPrecoProduto modeloPesquisaPrecoProduto = new ModeloPesquisaPrecoProduto();
		
		modeloPesquisaPrecoProduto.setId(jsonObject.getInt("a"));
		modeloPesquisaPrecoProduto.setProduto(Produto.toProduto(jsonObject.getJSONObject("b")));
		
		if (jsonObject.has("c")){
			JSONArray marcasConcorrentes = jsonObject.getJSONArray("c");
			for (int j=0; j<marcasConcorrentes.length(); j++){
				MarcaConcorrente marcaConcorrente = MarcaConcorrente.toMarcaConcorrente(marcasConcorrentes.getJSONObject(j));
				modeloPesquisaPrecoProduto.getMarcasConcorrentes().add(marcaConcorrente);
			}
		}
		
		return modeloPesquisaPrecoProduto;
	}
	
	@Override
	public Integer getId() {
		return id;
	}
	
	public void setId(Integer id) {
		this.id = id;
	}
	
	public Produto getProduto() {
		return produto;
	}
	
	public void setProduto(Produto produto) {
		this.produto = produto;
	}
	
	public ModeloPesquisaPreco getModeloPesquisaPreco() {
		return modeloPesquisaPreco;
	}
	
	public void setModeloPesquisaPreco(ModeloPesquisaPreco modeloPesquisaPreco) {
		this.modeloPesquisaPreco = modeloPesquisaPreco;
	}

	public List<MarcaConcorrente> getMarcasConcorrentes() {
		return marcasConcorrentes;
	}

	public void setMarcasConcorrentes(List<MarcaConcorrente> marcasConcorrentes) {
		this.marcasConcorrentes = marcasConcorrentes;
	}

	/**
	 * Hash from the id only: id 12 gives 31*1+12 = 43, and a null id gives 31, consistent with
	 * equals.
	 */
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
		if (!(obj instanceof ModeloPesquisaPrecoProduto))
			return false;
		ModeloPesquisaPrecoProduto other = (ModeloPesquisaPrecoProduto) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
	
	
	
	/**
	 * Each (product link id, brand id) pair can be stored once, enforced by the composite primary
	 * key. Its foreign key targets ModeloPesquisaPrecoProduto.TABELA through the enclosing class's
	 * COL_ID.
	 */
	public static final class ModeloPesquisaPrecoProdutoMarcaConcorrente{
		public static final String TABELA = "modelo_pesquisa_preco_has_produto_has_marcaconcorrrente";
		
		public static final String COL_MARCACONCORRENTE = "id_marcaconcorrente";

		public static final String[] COLUNAS = {
			COL_MODELO_PESQUISA_PRECO_PRODUTO, 
			COL_MARCACONCORRENTE
		};
		
		public static final String CREATE_TABLE = 
				"DROP TABLE IF EXISTS " + TABELA + "; "
				+ " CREATE TABLE IF NOT EXISTS " + TABELA + " ("
				+ COL_MODELO_PESQUISA_PRECO_PRODUTO + " INTEGER NOT NULL, "
				+ COL_MARCACONCORRENTE + " INTEGER NOT NULL, "
				+ " PRIMARY KEY( " + COL_MODELO_PESQUISA_PRECO_PRODUTO + "," + COL_MARCACONCORRENTE + "), "
				+ " FOREIGN KEY( " + COL_MODELO_PESQUISA_PRECO_PRODUTO + ") REFERENCES " + ModeloPesquisaPrecoProduto.TABELA + "(" + COL_ID + "),"
				+ " FOREIGN KEY( " + COL_MARCACONCORRENTE + ") REFERENCES " + "marca_concorrente" + "(" + "_id" + "));";
	}
}
