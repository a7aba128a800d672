/*
 * Describes a price-survey template both as an SQLite table definition and as an in-memory object
 * built from JSON. toModeloPesquisaPreco reads a compact JSON object with single-letter keys and
 * hands nested objects to the parsers of TipoAtividade, Familia and the two link classes. It then
 * points each parsed link back at the new template. The table and column constants are plain
 * strings for SQL run elsewhere, and the nested class defines a separate family link table with a
 * composite key. Equality and hashing rest on the id alone.
 */
package br.com.cylavo.promoter.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.provider.BaseColumns;

public class ModeloPesquisaPreco implements Persistente<Integer>, Serializable {

	private static final long serialVersionUID = 1L;

	public static final String TABELA = "modelo_pesquisa_preco";
	
	public static final String COL_ID = BaseColumns._ID;
	public static final String COL_DESCRICAO = "descricao";
	public static final String COL_ATIVO = "ativo";
	public static final String COL_TIPO_ATIVIDADE = "id_tipo_atividade";
	public static final String COL_USAR_HISTORICO = "usar_historico";
	public static final String COL_QUANTIDADE_MINIMA_EXECUCAO = "quantidade_minima_execucao";
	public static final String COL_INFORMAR_QUANTIDADE_FRENTES = "informar_quantidade_frentes";
	public static final String COL_CONCORRENTE_OBRIGATORIO = "concorrente_obrigatorio";
	public static final String COL_TIRAR_FOTO = "tirar_foto";
	public static final String COL_MODELO_PESQUISA_PRECO = "id_modelo_pesquisa_preco";
	
	/**
	 * Columns of this table in CREATE_TABLE order; COL_MODELO_PESQUISA_PRECO is not one of them
	 * but names the foreign key used by the nested link table below.
	 */
	public static final String[] COLUNAS = {
		COL_ID, 
		COL_DESCRICAO,
		COL_ATIVO,
		COL_TIPO_ATIVIDADE,
		COL_USAR_HISTORICO,
		COL_QUANTIDADE_MINIMA_EXECUCAO,
		COL_INFORMAR_QUANTIDADE_FRENTES,
		COL_CONCORRENTE_OBRIGATORIO,
		COL_TIRAR_FOTO
	};
	
	/**
	 * As written, the text drops the table before creating it, so running it discards stored rows.
	 * The three flag columns get SQL defaults that match the Java field defaults (frentes 0,
	 * concorrente 1, foto 0), and booleans are kept as TINYINT 0/1.
	 */
	public static final String CREATE_TABLE = 
			"DROP TABLE IF EXISTS " + TABELA + "; "
			+ " CREATE TABLE IF NOT EXISTS " + TABELA + "("
			+ COL_ID + " INTEGER PRIMARY KEY, "
			+ COL_DESCRICAO + " TEXT NOT NULL, "
			+ COL_ATIVO + " TINYINT NOT NULL, "
			+ COL_TIPO_ATIVIDADE + " INTEGER NOT NULL, "
			+ COL_USAR_HISTORICO + " TINYINT NOT NULL, "
			+ COL_QUANTIDADE_MINIMA_EXECUCAO + " INTEGER NOT NULL, "
			+ COL_INFORMAR_QUANTIDADE_FRENTES + " TINYINT NOT NULL DEFAULT '0', "
			+ COL_CONCORRENTE_OBRIGATORIO + " TINYINT NOT NULL DEFAULT '1', "
			+ COL_TIRAR_FOTO + " TINYINT NOT NULL DEFAULT '0', "
			+ " FOREIGN KEY( " + COL_TIPO_ATIVIDADE + ") REFERENCES " + "tipo_atividade" + "(" + "_id" + "))";
	
	private Integer id;
	
	private String descricao;
	
	/**
	 * These defaults survive parsing whenever the matching optional JSON key is absent, because
	 * the parser only calls a setter for keys that are present.
	 */
	private Boolean ativo = true;
	
	private TipoAtividade tipoAtividade;
	
	private Boolean usarHistorico = false;
	
	private List<Familia> familias = new ArrayList<Familia>();
	
	private List<Produto> produtos = new ArrayList<Produto>();
	
	/**
	 * Fully qualified so the element type is the top-level link class; inside this class the
	 * simple name would resolve to the nested ModeloPesquisaPrecoFamilia, which only holds table
	 * constants.
	 */
	private List<br.com.cylavo.promoter.model.ModeloPesquisaPrecoFamilia> modeloPesquisaPrecoFamilias = new ArrayList<br.com.cylavo.promoter.model.ModeloPesquisaPrecoFamilia>();

	private List<ModeloPesquisaPrecoProduto> modeloPesquisaPrecoProdutos = new ArrayList<ModeloPesquisaPrecoProduto>();
	
	private Integer quantidadeMinimaExecucao = 0;
	
	private Boolean informarFrentes = false;
	
	private Boolean concorrenteObrigatorio = true;
	
	private Boolean tirarFoto = false;
	
	public ModeloPesquisaPreco() {
		super();
	}
	
	public ModeloPesquisaPreco(Integer id) {
		super();
		this.id = id;
	}
	
	/**
	 * Keys a to d are required: getInt, getString and getJSONObject throw JSONException when one
	 * is missing or of the wrong type, and the whole parse fails. ativo is true only for the value
	 * 1, so 0 and 2 both give false.
	 */
	public static ModeloPesquisaPreco toModeloPesquisaPreco(JSONObject jsonObject) throws JSONException {
		ModeloPesquisaPreco modeloPesquisaPreco = new ModeloPesquisaPreco();
		
		modeloPesquisaPreco.setId(jsonObject.getInt("a"));
		modeloPesquisaPreco.setDescricao(jsonObject.getString("b"));
		modeloPesquisaPreco.setAtivo(jsonObject.getInt("c") == 1);
		modeloPesquisaPreco.setTipoAtividade(TipoAtividade.toTipoAtividade(jsonObject.getJSONObject("d")));
		
		// When e is present, the family list is replaced by a fresh list; when it is absent, the
		// default empty list stays.
		if (jsonObject.has("e")){
			JSONArray familias = jsonObject.getJSONArray("e");
			List<Familia> listFamilias = new ArrayList<Familia>();
			for (int i=0; i<familias.length(); i++){
				Familia familia = Familia.toFamilia(familias.getJSONObject(i));
				listFamilias.add(familia);
			}
			modeloPesquisaPreco.setFamilias(listFamilias);
		}
		
		// Links are appended to the template's own lists, and each gets a back-reference to this
		// template before it is added. The link parsers leave that reference null.
		if (jsonObject.has("f")){
			JSONArray modeloPesquisaPrecoFamilia = jsonObject.getJSONArray("f");
			for (int i=0; i<modeloPesquisaPrecoFamilia.length(); i++){
				br.com.cylavo.promoter.model.ModeloPesquisaPrecoFamilia mppf = br.com.cylavo.promoter.model.ModeloPesquisaPrecoFamilia.toModeloPesquisaPrecoFamilia(modeloPesquisaPrecoFamilia.getJSONObject(i));
				mppf.setModeloPesquisaPreco(modeloPesquisaPreco);
				modeloPesquisaPreco.getModeloPesquisaPrecoFamilias().add(mppf);
			}
		}
		if (jsonObject.has("g")){
			JSONArray modeloPesquisaPrecoProduto = jsonObject.getJSONArray("g");
			for (int i=0; i<modeloPesquisaPrecoProduto.length(); i++){
				ModeloPesquisaPrecoProduto mppp = ModeloPesquisaPrecoProduto.toModeloPesquisaPrecoProduto(modeloPesquisaPrecoProduto.getJSONObject(i));
				mppp.setModeloPesquisaPreco(modeloPesquisaPreco);
				modeloPesquisaPreco.getModeloPesquisaPrecoProdutos().add(mppp);
			}
		}
		
		// From here on, a missing key keeps the field default; for example, an object without j
		// leaves informarFrentes false.
		if (jsonObject.has("h")){
			modeloPesquisaPreco.setUsarHistorico(jsonObject.getInt("h") == 1);
		}
		
		if (jsonObject.has("i")){
			modeloPesquisaPreco.setQuantidadeMinimaExecucao(jsonObject.getInt("i"));
		}
		
		if (jsonObject.has("j")){
			modeloPesquisaPreco.setInformarFrentes(jsonObject.getInt("j") == 1);
		}
		
		if (jsonObject.has("k")){
			// Read as a JSON boolean, unlike the 0/1 flags around it, so a numeric 1 here makes
			// getBoolean throw JSONException.
			modeloPesquisaPreco.setConcorrenteObrigatorio(jsonObject.getBoolean("k"));
		}
		
		// Read under a full-word key; any number other than 1 gives false.
		if (jsonObject.has("tirarFoto")){
			modeloPesquisaPreco.setTirarFoto(jsonObject.getInt("tirarFoto") == 1 ? true : false);
		}
		
		return modeloPesquisaPreco;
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

	public TipoAtividade getTipoAtividade() {
		return tipoAtividade;
	}

	public void setTipoAtividade(TipoAtividade tipoAtividade) {
		this.tipoAtividade = tipoAtividade;
	}

	public List<br.com.cylavo.promoter.model.ModeloPesquisaPrecoFamilia> getModeloPesquisaPrecoFamilias() {
		return modeloPesquisaPrecoFamilias;
	}

	public void setModeloPesquisaPrecoFamilias(
			List<br.com.cylavo.promoter.model.ModeloPesquisaPrecoFamilia> modeloPesquisaPrecoFamilias) {
		this.modeloPesquisaPrecoFamilias = modeloPesquisaPrecoFamilias;
	}

	public List<ModeloPesquisaPrecoProduto> getModeloPesquisaPrecoProdutos() {
		return modeloPesquisaPrecoProdutos;
	}

	public void setModeloPesquisaPrecoProdutos(
			List<ModeloPesquisaPrecoProduto> modeloPesquisaPrecoProdutos) {
		this.modeloPesquisaPrecoProdutos = modeloPesquisaPrecoProdutos;
	}

	public Boolean getUsarHistorico() {
		return usarHistorico;
	}

	public void setUsarHistorico(Boolean usarHistorico) {
		this.usarHistorico = usarHistorico;
	}

	public Integer getQuantidadeMinimaExecucao() {
		return quantidadeMinimaExecucao;
	}

	public void setQuantidadeMinimaExecucao(Integer quantidadeMinimaExecucao) {
		this.quantidadeMinimaExecucao = quantidadeMinimaExecucao;
	}

	public Boolean getInformarFrentes() {
		return informarFrentes;
	}

	public void setInformarFrentes(Boolean informarFrentes) {
		this.informarFrentes = informarFrentes;
	}
	
	public Boolean getConcorrenteObrigatorio() {
		return concorrenteObrigatorio;
	}
	
	public void setConcorrenteObrigatorio(Boolean concorrenteObrigatorio) {
		this.concorrenteObrigatorio = concorrenteObrigatorio;
	}
	
	public Boolean getTirarFoto() {
		return tirarFoto;
	}
	
	public void setTirarFoto(Boolean tirarFoto) {
		this.tirarFoto = tirarFoto;
	}

	/**
	 * Uses only the id, consistent with equals: id 5 gives 31*1+5 = 36, and a null id gives 31.
	 * Changing the id of an instance held in a HashSet or used as a map key leaves it in the wrong
	 * bucket.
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
		if (!(obj instanceof ModeloPesquisaPreco))
			return false;
		ModeloPesquisaPreco other = (ModeloPesquisaPreco) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
	
	
	
	/**
	 * Table constants for a template-to-family link keyed by the pair (template id, family id), so
	 * a family can appear at most once per template. It reuses the outer COL_MODELO_PESQUISA_PRECO
	 * and differs from the top-level class of the same simple name, whose table has its own _id.
	 */
	public static final class ModeloPesquisaPrecoFamilia{
		public static final String TABELA = "modelo_pesquisa_preco_has_familia1";
		
		public static final String COL_FAMILIA = "id_familia";
		
		public static final String[] COLUNAS = {
			COL_MODELO_PESQUISA_PRECO, 
			COL_FAMILIA
		};
		
		public static final String CREATE_TABLE = 
				"DROP TABLE IF EXISTS " + TABELA + "; "
				+ " CREATE TABLE IF NOT EXISTS " + TABELA + " ("
				+ COL_MODELO_PESQUISA_PRECO + " INTEGER NOT NULL, "
				+ COL_FAMILIA + " INTEGER NOT NULL, "
				+ " PRIMARY KEY( " + COL_MODELO_PESQUISA_PRECO + "," + COL_FAMILIA + "), "
				+ " FOREIGN KEY( " + COL_MODELO_PESQUISA_PRECO + ") REFERENCES " + ModeloPesquisaPreco.TABELA + "(" + ModeloPesquisaPreco.COL_ID + "),"
				+ " FOREIGN KEY( " + COL_FAMILIA + ") REFERENCES " + "familia" + "(" + "_id" + "))";
	}
}
