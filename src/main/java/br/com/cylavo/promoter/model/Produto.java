/*
 * Models a product row for the local SQLite store and also carries the extra state used while a
 * product is checked during a visit. COLUNAS lists the stored columns and CREATE_TABLE builds the
 * table from the same constants, so a new stored field needs a constant, an entry in both and a
 * field. CREATE_TABLE drops any existing table before creating it, so running it discards stored
 * products. Instances come from compact server JSON through toProduto or from Gson data through
 * toProdutoGson. The criarAtividade methods turn a product into a new, executed, unsent Atividade
 * tied to a RoteiroRotina, and the ComPercentual methods derive price bounds from the suggested
 * price and the deviation percentages.
 */
package br.com.cylavo.promoter.model;

import br.com.cylavo.promoter.enuns.StatusEnvio;
import br.com.cylavo.promoter.utils.Utils;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe que representa a {@link #TABELA} no banco de dados e sua estrutura
 * 
 */
public class Produto implements Persistente<Integer>, Serializable, Ruptura, RelacionamentoLojaPerfeita {

	private static final long serialVersionUID = 1L;
	
	public static final String TABELA = "produto";
	public static final String COL_ID = "_id";
	public static final String COL_CODIGO = "codigo";
	public static final String COL_DESCRICAO = "descricao";
	public static final String COL_RUPTURA = "ruptura";
	public static final String COL_FAMILIA = "id_familia";
	public static final String COL_PRECO_MINIMO = "preco_minimo";
	public static final String COL_PRECO_MAXIMO = "preco_maximo";
	public static final String COL_PRECO_SUGERIDO_VENDA = "preco_sugerido_venda";
	public static final String COL_CODIGO_BARRAS = "codigo_barras";
	public static final String COL_FOTO = "foto";
	public static final String COL_PERCENTUAL_DESVIO_PRECO_MAXIMO = "perc_preco_maximo";
	public static final String COL_PERCENTUAL_DESVIO_PRECO_MAXIMO_CONCORRENTE = "perc_preco_maximo_concorrente";
	public static final String COL_CODIGO_CLIENTE = "codigo_cliente";
	public static final String COL_CATEGORIA = "id_categoria";

	/**
	 * Holds every column that CREATE_TABLE creates; the rupture photo, rupture reason and
	 * estaComRuptura fields have no column here.
	 */
	public static final String[] COLUNAS = { COL_ID, COL_CODIGO, COL_DESCRICAO, COL_RUPTURA, COL_FAMILIA, COL_PRECO_MINIMO, COL_PRECO_MAXIMO, COL_PRECO_SUGERIDO_VENDA, COL_CODIGO_BARRAS,
		COL_FOTO, COL_PERCENTUAL_DESVIO_PRECO_MAXIMO, COL_PERCENTUAL_DESVIO_PRECO_MAXIMO_CONCORRENTE, COL_CODIGO_CLIENTE, COL_CATEGORIA};

	/**
	 * Cria a tabela Produto no SQLite
	 */
	public static final String CREATE_TABLE =
			"DROP TABLE IF EXISTS "+TABELA+"; "
					+ " CREATE TABLE IF NOT EXISTS "
					+ TABELA + "(" 
					+ COL_ID + " INTEGER PRIMARY KEY, "
					+ COL_CODIGO + " TEXT, "
					+ COL_DESCRICAO + " TEXT NOT NULL, " 
					+ COL_RUPTURA + " TINYINT NOT NULL, " 
					+ COL_FAMILIA + " INTEGER NOT NULL, "
					+ COL_PRECO_MINIMO + " DECIMAL(15,2), "
					+ COL_PRECO_MAXIMO + " DECIMAL(15,2), "
					+ COL_PRECO_SUGERIDO_VENDA + " DECIMAL(15,2), "
					+ COL_CODIGO_BARRAS + " TEXT, "
					+ COL_FOTO + " TEXT, "
					+ COL_PERCENTUAL_DESVIO_PRECO_MAXIMO + " DECIMAL(15,2) NOT NULL DEFAULT 100.0, "
					+ COL_PERCENTUAL_DESVIO_PRECO_MAXIMO_CONCORRENTE + " DECIMAL(15,2) NOT NULL DEFAULT 100.0, "
					+ COL_CODIGO_CLIENTE + " TEXT, "
					+ COL_CATEGORIA + " INTEGER, "        
					+ " FOREIGN KEY( " + COL_CATEGORIA + ") REFERENCES " + "categoria" + "(" + "_id" + "), "
					+ " FOREIGN KEY( " + COL_FAMILIA + ") REFERENCES " + "familia" + "(" + "_id" + "))";

	
	private Integer id;
	private String codigo;
	private String descricao;	
	private Boolean ruptura;
	private Familia familia;
	private Double precoMinimo;
	private Double precoMaximo;
	private String codigoBarras;
	private String foto;
	/**
	 * Defaults to 100, matching the column's DEFAULT 100.0; with that value the derived maximum is
	 * twice the suggested price and the derived minimum is zero.
	 */
	private Double percentualPrecoMaximo = 100D;
	private Double percentualPrecoMaximoConcorrente = 100D;
	private String codigoCliente;
	private Categoria categoria;
	
	/**
	 * Rupture state set during a visit; none of these three fields appears in COLUNAS, so none of
	 * them is stored in the table.
	 */
	private File fotoRuptura;
	private MotivoRuptura motivoRuptura;
	private boolean estaComRuptura = false;
	/**
	 * Starts at 0 rather than null, so every ComPercentual method returns 0 until a suggested
	 * price is set.
	 */
	private Double precoSugeridoVenda = 0D;
	
	public Produto() {
	}

	public Produto(Integer id) {
		this.id = id;
	}

	/**
	 * Keys a through g must be present, because getInt, getString and getJSONObject throw
	 * JSONException when a key is missing; f and g may hold JSON null, which leaves that price
	 * null. Keys h to n are optional, and when absent the field keeps its default, including 100
	 * for both percentages.
	 */
	public static Produto toProduto(JSONObject jsonObject) throws JSONException {
		Produto produto = new Produto(jsonObject.getInt("a"));
		produto.setDescricao(jsonObject.getString("b"));
		produto.setCodigo(jsonObject.getString("c"));
		// Only the integer 1 marks a rupture; any other number, such as 0 or 2, gives false.
		produto.setRuptura(jsonObject.getInt("d") == 1 ? true : false);
		produto.setFamilia(Familia.toFamilia(jsonObject.getJSONObject("e")));
		produto.setPrecoMinimo(jsonObject.isNull("f") ? null : jsonObject.getDouble("f"));
		produto.setPrecoMaximo(jsonObject.isNull("g") ? null : jsonObject.getDouble("g"));
		
		if(jsonObject.has("h")){
			produto.setPrecoSugeridoVenda(jsonObject.getDouble("h"));
		}
		if(jsonObject.has("i")){
			produto.setCodigoBarras(jsonObject.getString("i"));
		}
		if(jsonObject.has("j")){
			produto.setFoto(jsonObject.getString("j"));
		}
		if(jsonObject.has("k")){
			produto.setPercentualPrecoMaximo(jsonObject.getDouble("k"));
		}
			
		if(jsonObject.has("l")){
			produto.setPercentualPrecoMaximoConcorrente(jsonObject.getDouble("l"));
		}
		
		if(jsonObject.has("m")){
			produto.setCodigoCliente(jsonObject.getString("m"));
		}
		
		// Only the first element of the n array is used; an empty array makes getJSONObject(0)
		// throw JSONException.
		if(jsonObject.has("n")){
			produto.setCategoria(Categoria.toCategoria(jsonObject.getJSONArray("n").getJSONObject(0)));
		}

		return produto;
	}
	

	/**
	 * Fills only id and descricao; a key absent from the object leaves that field null, and every
	 * other field keeps its default.
	 */
	public static Produto toProdutoGson(JsonObject jsonObject) {
		Produto produto = new Produto();
		if (jsonObject.get("id") != null) {
			produto.setId(jsonObject.get("id").getAsInt());
		}
		if (jsonObject.get("descricao") != null) {
			produto.setDescricao(jsonObject.get("descricao").getAsString());
		}
		return produto;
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

	public Boolean getRuptura() {
		return ruptura;
	}

	public void setRuptura(Boolean ruptura) {
		this.ruptura = ruptura;
	}
	
	public Familia getFamilia() {
		return familia;
	}

	public void setFamilia(Familia familia) {
		this.familia = familia;
	}

	public Double getPrecoMinimo() {
		return precoMinimo;
	}

	public void setPrecoMinimo(Double precoMinimo) {
		this.precoMinimo = precoMinimo;
	}

	public Double getPrecoMaximo() {
		return precoMaximo;
	}

	public void setPrecoMaximo(Double precoMaximo) {
		this.precoMaximo = precoMaximo;
	}

	@Override
	public MotivoRuptura getMotivoRuptura() {
		return motivoRuptura;
	}

	@Override
	public void setMotivoRuptura(MotivoRuptura motivoRuptura) {
		this.motivoRuptura = motivoRuptura;
	}

	@Override
	public boolean estaComRuptura() {
		return estaComRuptura;
	}

	@Override
	public void setEstaComRuptura(boolean estaComRuptura) {
		this.estaComRuptura = estaComRuptura;
	}

	public Double getPrecoSugeridoVenda() {
		return precoSugeridoVenda;
	}

	public void setPrecoSugeridoVenda(Double precoSugeridoVenda) {
		this.precoSugeridoVenda = precoSugeridoVenda;
	}

	public String getCodigoBarras() {
		return codigoBarras;
	}

	public void setCodigoBarras(String codigoBarras) {
		this.codigoBarras = codigoBarras;
	}

	/**
	 * Formats the id, not codigo, with the description: id 42 and description Arroz give "42 -
	 * Arroz". toString uses codigo instead.
	 */
	public String getColCodigoComDescricao() {
		return String.format(Utils.getLocale(), "%s - %s",getId(),getDescricao());
	}

	public String getFoto() {
		return foto;
	}

	public void setFoto(String foto) {
		this.foto = foto;
	}

	public String getCodigoCliente() {
		return codigoCliente;
	}

	public void setCodigoCliente(String codigoCliente) {
		this.codigoCliente = codigoCliente;
	}

	/**
	 * Hashes only the id so it stays consistent with equals; every product with a null id hashes
	 * to 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	/**
	 * Identity is the id alone: products with the same id are equal whatever their other fields,
	 * and two products that both have a null id are also equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof Produto)) {
			return false;
		}
		Produto other = (Produto) obj;
		if (id == null) {
			if (other.id != null) {
				return false;
			}
		} else if (!id.equals(other.id)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return codigo + " - " + descricao;
	}
	
	/**
	 * Builds a finished rupture activity with estoque false, executado true, status NAO_ENVIADO
	 * and activity type 1. The comment field stores the reason's id as text, or null when no
	 * reason is set.
	 */
	@Override
	public Atividade criarAtividadeDeRuptura(RoteiroRotina roteiroRotina) {
		Atividade atividade = new Atividade();
		atividade.setRoteiroRotina(roteiroRotina);
		atividade.setDescricaoAtividade(getDescricao());
		atividade.setComentarioRuptura(motivoRuptura==null?null:String.valueOf(motivoRuptura.getId()));
		atividade.setDataHoraExecucao(new Date());
		atividade.setEstoque(false);
		atividade.setExecutado(true);
		atividade.setProduto(this);
		atividade.setStatusEnvio(StatusEnvio.NAO_ENVIADO);
		atividade.setTipoAtividade(new TipoAtividade(1));
		// The id is the negated execution time in epoch milliseconds, so 1000 ms gives -1000 and
		// activities created in the same millisecond share an id.
		atividade.setId(-atividade.getDataHoraExecucao().getTime());
		return atividade;
	}

	/**
	 * Relative path under perfil/produto; with foto null, string concatenation makes the path end
	 * in "null".
	 */
	public String getPath() {
		return "perfil/produto/" + getFoto();
	}
	
	/**
	 * Same as the rupture activity except that estoque is true, no comment is set and the activity
	 * type is 5.
	 */
	public Atividade criarAtividadeDePesquisaDeValidade(RoteiroRotina roteiroRotina) {
		Atividade atividade = new Atividade();
		atividade.setRoteiroRotina(roteiroRotina);
		atividade.setDescricaoAtividade(getDescricao());
		atividade.setComentarioRuptura(null);
		atividade.setDataHoraExecucao(new Date());
		atividade.setEstoque(true);
		atividade.setExecutado(true);
		atividade.setProduto(this);
		atividade.setStatusEnvio(StatusEnvio.NAO_ENVIADO);
		atividade.setTipoAtividade(new TipoAtividade(5));
		atividade.setId(-atividade.getDataHoraExecucao().getTime());
		return atividade;
	}
	
	/**
	 * Like the shelf-life activity but with activity type 12 and an empty ArrayList of competing
	 * brands ready to be filled.
	 */
	public Atividade criarAtividadeDePesquisaDePreco(RoteiroRotina roteiroRotina) {
		Atividade atividade = new Atividade();
		atividade.setRoteiroRotina(roteiroRotina);
		atividade.setDescricaoAtividade(getDescricao());
		atividade.setComentarioRuptura(null);
		atividade.setDataHoraExecucao(new Date());
		atividade.setEstoque(true);
		atividade.setExecutado(true);
		atividade.setProduto(this);
		atividade.setStatusEnvio(StatusEnvio.NAO_ENVIADO);
		atividade.setTipoAtividade(new TipoAtividade(12));
		atividade.setMarcasConcorrentes(new ArrayList<>());
		atividade.setId(-atividade.getDataHoraExecucao().getTime());
		return atividade;
	}


	public Double getPercentualPrecoMaximo() {
		return percentualPrecoMaximo;
	}

	public void setPercentualPrecoMaximo(Double percentualPrecoMaximo) {
		this.percentualPrecoMaximo = percentualPrecoMaximo;
	}
	
	public Double getPercentualPrecoMaximoConcorrente() {
		return percentualPrecoMaximoConcorrente;
	}

	public void setPercentualPrecoMaximoConcorrente(Double percentualPrecoMaximoConcorrente) {
		this.percentualPrecoMaximoConcorrente = percentualPrecoMaximoConcorrente;
	}	

	/**
	 * Adds percentualPrecoMaximo percent to the suggested price: price 10 and 20 percent give 10 +
	 * 10*20/100 = 12. A null or zero suggested price returns 0; a null percentage with a nonzero
	 * price throws NullPointerException on unboxing.
	 */
	public double getPrecoMaximoComPercentual() {
		if(precoSugeridoVenda==null ||  precoSugeridoVenda == 0){
			return 0;
		}
		return precoSugeridoVenda + (precoSugeridoVenda * percentualPrecoMaximo)/100;
	}
	
	/**
	 * Same formula with the competitor percentage: price 10 and 50 percent give 15.
	 */
	public double getPrecoMaximoConcorrenteComPercentual() {
		if(precoSugeridoVenda==null ||  precoSugeridoVenda == 0){
			return 0;
		}
		return precoSugeridoVenda + (precoSugeridoVenda * percentualPrecoMaximoConcorrente)/100;
	}
	
	/**
	 * Subtracts the same percentualPrecoMaximo used for the maximum, so the bounds are symmetric
	 * around the suggested price: price 10 and 20 percent give 8, the default 100 gives 0, and
	 * anything above 100 gives a negative value.
	 */
	public double getPrecoMinimoComPercentual() {
		if(precoSugeridoVenda==null ||  precoSugeridoVenda == 0){
			return 0;
		}
		return precoSugeridoVenda - (precoSugeridoVenda * percentualPrecoMaximo)/100;
	}
	
	/**
	 * Mirror of the competitor maximum: price 10 and 50 percent give 5.
	 */
	public double getPrecoMinimoConcorrenteComPercentual() {
		if(precoSugeridoVenda==null ||  precoSugeridoVenda == 0){
			return 0;
		}
		return precoSugeridoVenda - (precoSugeridoVenda * percentualPrecoMaximoConcorrente)/100;
	}

	public Categoria getCategoria() {
		return categoria;
	}

	public void setCategoria(Categoria categoria) {
		this.categoria = categoria;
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
