/*
 * Describes a survey-model row along with the DDL for its table and for two join tables that link
 * a model to products and to families. toModeloPesquisaValidade builds instances from a compact
 * JSON object with single-letter keys. Keys a to e are required, while the lists and the minimum
 * count keep their field defaults when their keys are absent. Hashing and equality rest on id
 * alone, so two instances with the same id match even if every other field differs. Both nested
 * classes take COL_MODELO_PESQUISA_VALIDADE from the outer class as the model side of their
 * composite keys.
 */
package br.com.cylavo.promoter.model;

import br.com.cylavo.promoter.enuns.TipoModeloPesquisa;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModeloPesquisaValidade implements Persistente<Integer>, Serializable{

	private static final long serialVersionUID = 1L;

	public static final String TABELA = "modelo_pesquisa_validade";
	
	public static final String COL_ID = "_id";
	public static final String COL_DESCRICAO = "descricao";
	public static final String COL_ATIVO = "ativo";
	public static final String COL_USAR_DATA_VALIDADE = "usar_data_validade";
	public static final String COL_USAR_HISTORICO = "usar_historico";
    /**
     * This is not part of COLUNAS or of this table. It names the model column in both nested join
     * tables, so changing it renames that column in both.
     */
    public static final String COL_MODELO_PESQUISA_VALIDADE = "id_modelo_pesquisa_validade";
    public static final String COL_QUANTIDADE_MINIMA_EXECUCAO = "quantidade_minima_execucao";

    /**
     * The column order follows the order of the CREATE TABLE declaration below.
     */
    public static final String[] COLUNAS = new String[]{
	    COL_ID,
	    COL_DESCRICAO,
	    COL_ATIVO,
	    COL_USAR_DATA_VALIDADE,
	    COL_USAR_HISTORICO,
        COL_QUANTIDADE_MINIMA_EXECUCAO
    };

	/**
	 * Holds two statements separated by "; ": a drop of any existing table, then the create. If
	 * both run, the table is rebuilt empty. Boolean flags are stored as TINYINT.
	 */
	public static final String CREATE_TABLE = new StringBuilder()
    	.append("DROP TABLE IF EXISTS ").append(TABELA).append("; ")
    	.append(" CREATE TABLE IF NOT EXISTS ")
    	.append(TABELA)
    	.append("(").append(COL_ID).append(" INTEGER PRIMARY KEY, ")
        .append(COL_DESCRICAO).append(" TEXT NOT NULL, ")
        .append(COL_ATIVO).append(" TINYINT NOT NULL, ")
    	.append(COL_USAR_DATA_VALIDADE).append(" TINYINT NOT NULL, ")
    	.append(COL_USAR_HISTORICO).append(" TINYINT NOT NULL, ")
        .append(COL_QUANTIDADE_MINIMA_EXECUCAO).append(" INTEGER NOT NULL, ")
        .append(" FOREIGN KEY( ").append(COL_USAR_DATA_VALIDADE).append(") REFERENCES ").append("tipo_atividade").append("(").append("_id").append("))")
        .toString();

	private Integer id;
	private String descricao;
	/**
	 * The JSON parser always overwrites ativo, usarHistorico and tipoModeloPesquisa. The two lists
	 * and quantidadeMinimaExecucao keep these defaults when keys f, g or h are missing.
	 */
	private Boolean ativo = true;
	private Boolean usarHistorico = false;
	private TipoModeloPesquisa tipoModeloPesquisa = TipoModeloPesquisa.ESTOQUE; 
	private List<Familia> familias = new ArrayList<Familia>();
	private List<Produto> produtos = new ArrayList<Produto>();
    private Integer quantidadeMinimaExecucao = 0;

	public ModeloPesquisaValidade() {
	}

	public ModeloPesquisaValidade(Integer id) {
		super();
		this.id = id;
	}

	/**
	 * org.json getInt and getString throw JSONException when a key from a to e is missing or holds
	 * the wrong type. Keys f, g and h are checked with has() first.
	 */
	public static ModeloPesquisaValidade toModeloPesquisaValidade(JSONObject json) throws JSONException{
		ModeloPesquisaValidade modPesquisa = new ModeloPesquisaValidade();
        modPesquisa.setId(json.getInt("a"));
        modPesquisa.setDescricao(json.getString("b"));
        // Only the exact value 1 yields true; 0, 2 or -1 all yield false.
        modPesquisa.setAtivo(json.getInt("c") == 1 ? true : false);
		modPesquisa.setUsarHistorico(json.getInt("d") == 1 ? true : false);
        // Key e is an ordinal into TipoModeloPesquisa.values(), so 0 picks the first constant and
        // reordering the enum changes the meaning of stored values. A negative or too-large number
        // throws ArrayIndexOutOfBoundsException, not JSONException.
        modPesquisa.setTipoModeloPesquisa(TipoModeloPesquisa.values()[json.getInt("e")]);

        // Each element goes through Produto.toProduto in array order. The new list replaces the
        // default, so an empty array still yields an empty list.
        if(json.has("f")){
			JSONArray produtos = json.getJSONArray("f");
			List<Produto> listProdutos = new ArrayList<Produto>();
			for (int j = 0; j < produtos.length(); j++) {
				listProdutos.add(Produto.toProduto(produtos.getJSONObject(j)));
			}
			modPesquisa.setProdutos(listProdutos);
		}

		JSONArray familias = new JSONArray();
        // Families follow the same pattern through Familia.toFamilia. An exception from any
        // element propagates out of this method, and no partial object is returned.
        if(json.has("g")){
			JSONArray array = json.getJSONArray("g");
			List<Familia> listFamilias = new ArrayList<Familia>();
			for (int j = 0; j < array.length(); j++) {
				listFamilias.add(Familia.toFamilia(array.getJSONObject(j)));
			}
			modPesquisa.setFamilias(listFamilias);
		}

        // Without key h, the minimum stays 0.
        if(json.has("h")){
            modPesquisa.setQuantidadeMinimaExecucao(json.getInt("h"));
        }

		return modPesquisa;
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
	public Boolean getAtivo() {
		return ativo;
	}
	public void setAtivo(Boolean ativo) {
		this.ativo = ativo;
	}
	public Boolean getUsarHistorico() {
		return usarHistorico;
	}

	public void setUsarHistorico(Boolean usarHistorico) {
		this.usarHistorico = usarHistorico;
	}

	public TipoModeloPesquisa getTipoModeloPesquisa() {
		return tipoModeloPesquisa;
	}

	public void setTipoModeloPesquisa(TipoModeloPesquisa tipoModeloPesquisa) {
		this.tipoModeloPesquisa = tipoModeloPesquisa;
	}

	public List<Familia> getFamilias() {
		return familias;
	}

	public void setFamilias(List<Familia> familias) {
		this.familias = familias;
	}

	public List<Produto> getProdutos() {
		return produtos;
	}

	public void setProdutos(List<Produto> produtos) {
		this.produtos = produtos;
	}

    public Integer getQuantidadeMinimaExecucao() {
        return quantidadeMinimaExecucao;
    }

    public void setQuantidadeMinimaExecucao(Integer quantidadeMinimaExecucao) {
        this.quantidadeMinimaExecucao = quantidadeMinimaExecucao;
    }

    @Override
	public String toString() {
		final StringBuilder buffer = new StringBuilder().append("ModeloPesquisaValidade{").append("id=").append(
				this.id).append(", descricao='").append(this.descricao).append("'}");
		return buffer.toString();
	}

	/**
	 * Only id is hashed, which keeps this consistent with equals. For example, id 5 gives 31*1+5 =
	 * 36, and a null id gives 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	/**
	 * Compares id only. Two instances that both have a null id count as equal, and instanceof lets
	 * subclasses match.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof ModeloPesquisaValidade)) {
			return false;
		}
		final ModeloPesquisaValidade other = (ModeloPesquisaValidade) obj;
		if (id == null) {
			if (other.id != null) {
				return false;
			}
		} else if (!id.equals(other.id)) {
			return false;
		}
		return true;
	}

	/**
	 * Join table pairing a model with products. The composite primary key stops the same pair from
	 * being stored twice. The referenced table names are literals here, so renaming those tables
	 * needs an edit in this string.
	 */
	public static final class ModeloPesquisaValidadeProduto{
		public static final String TABELA = "modelo_pesquisa_validade_has_produto";
		public static final String COL_PRODUTO = "id_produto";

	    public static final String[] COLUNAS = new String[]{
	    	COL_MODELO_PESQUISA_VALIDADE,
	    	COL_PRODUTO
	    };
	    
		public static final String CREATE_TABLE = new StringBuilder()
	    	.append("DROP TABLE IF EXISTS ").append(TABELA).append("; ")
	    	.append(" CREATE TABLE IF NOT EXISTS ")
	    	.append(TABELA).append(" (")
	    	.append(COL_MODELO_PESQUISA_VALIDADE).append(" INTEGER NOT NULL, ")
	    	.append(COL_PRODUTO).append(" INTEGER NOT NULL, ")
	    	.append(" PRIMARY KEY( ").append(COL_MODELO_PESQUISA_VALIDADE).append(",").append(COL_PRODUTO)
	    	.append("), ").append(" FOREIGN KEY( ").append(COL_MODELO_PESQUISA_VALIDADE).append(") REFERENCES ")
	    	.append("modelo_pesquisa_preco").append("(").append("_id").append("),")
	    	.append(" FOREIGN KEY( ").append(COL_PRODUTO).append(") REFERENCES ").append("produto")
	    	.append("(").append("_id").append("))")
	    	.toString();
	}
	
	/**
	 * Same layout as the product join table, with family ids in place of product ids.
	 */
	public static final class ModeloPesquisaValidadeFamilia{
		public static final String TABELA = "modelo_pesquisa_validade_has_familia";
		public static final String COL_FAMILIA = "id_familia";

	    public static final String[] COLUNAS = new String[]{
	    	COL_MODELO_PESQUISA_VALIDADE,
	    	COL_FAMILIA
	    };
	    
		public static final String CREATE_TABLE = new StringBuilder()
	    	.append("DROP TABLE IF EXISTS ").append(TABELA).append("; ")
	    	.append(" CREATE TABLE IF NOT EXISTS ")
	    	.append(TABELA).append(" (")
	    	.append(COL_MODELO_PESQUISA_VALIDADE).append(" INTEGER NOT NULL, ")
	    	.append(COL_FAMILIA).append(" INTEGER NOT NULL, ")
	    	.append(" PRIMARY KEY( ").append(COL_MODELO_PESQUISA_VALIDADE).append(",").append(COL_FAMILIA)
	    	.append("), ").append(" FOREIGN KEY( ").append(COL_MODELO_PESQUISA_VALIDADE).append(") REFERENCES ")
	    	.append("modelo_pesquisa_preco").append("(").append("_id").append("),")
	    	.append(" FOREIGN KEY( ").append(COL_FAMILIA).append(") REFERENCES ").append("familia")
	    	.append("(").append("_id").append("))")
	    	.toString();
	}
}
