package br.com.cylavo.promoter.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Photo password valid between dataInicial and dataFinal, for one fornecedor, grupo or familia, or
 * for everyone when none is set. It is printed on the photo, either as the senha text or as the
 * image named by pathFoto.
 */
public class SenhaFoto implements Persistente<Integer>, Serializable {

	private static final long serialVersionUID = 1L;

	public static final String TABELA = "senha_foto";

	public static final String COL_ID = "_id";
	public static final String COL_DESCRICAO = "descricao";
	public static final String COL_SENHA = "senha";
	public static final String COL_DATA_INICIAL = "data_inicial";
	public static final String COL_DATA_FINAL = "data_final";
	public static final String COL_FORNECEDOR = "id_fornecedor";
	public static final String COL_GRUPO = "id_grupo";
	public static final String COL_FAMILIA = "id_familia";
	public static final String COL_MARCA_DAGUA = "marca_dagua";
	public static final String COL_VISUALIZADA = "visualizada";
	public static final String COL_PATH_FOTO = "path_foto";

	public static final String[] COLUNAS = { COL_ID, COL_DESCRICAO, COL_SENHA, COL_DATA_INICIAL, COL_DATA_FINAL, COL_FORNECEDOR, COL_GRUPO,
			COL_FAMILIA, COL_MARCA_DAGUA, COL_VISUALIZADA, COL_PATH_FOTO };

	/**
	 * Dates are yyyy-MM-dd text. Fornecedor, grupo and familia are nullable: all three NULL means
	 * the password applies to everyone.
	 */
	public static final String CREATE_TABLE = new StringBuilder()
			.append("DROP TABLE IF EXISTS ").append(TABELA).append("; ")
			.append(" CREATE TABLE IF NOT EXISTS ").append(TABELA).append("(")
			.append(COL_ID).append(" INTEGER PRIMARY KEY, ")
			.append(COL_DESCRICAO).append(" TEXT, ")
			.append(COL_SENHA).append(" TEXT, ")
			.append(COL_DATA_INICIAL).append(" TEXT NOT NULL, ")
			.append(COL_DATA_FINAL).append(" TEXT NOT NULL, ")
			.append(COL_FORNECEDOR).append(" INTEGER, ")
			.append(COL_GRUPO).append(" INTEGER, ")
			.append(COL_FAMILIA).append(" INTEGER, ")
			.append(COL_MARCA_DAGUA).append(" TINYINT NOT NULL, ")
			.append(COL_VISUALIZADA).append(" TINYINT NOT NULL, ")
			.append(COL_PATH_FOTO).append(" TEXT, ")
			.append(" FOREIGN KEY( ").append(COL_FORNECEDOR).append(") REFERENCES ").append("fornecedor").append("(").append("_id").append("), ")
			.append(" FOREIGN KEY( ").append(COL_GRUPO).append(") REFERENCES ").append("grupo").append("(").append("_id").append("), ")
			.append(" FOREIGN KEY( ").append(COL_FAMILIA).append(") REFERENCES ").append("familia").append("(").append("_id").append("))")
			.toString();

	private Integer id;
	private String descricao;
	private String senha;
	private Date dataInicial;
	private Date dataFinal;
	private Fornecedor fornecedor;
	private Grupo grupo;
	private Familia familia;
	private boolean marcaDagua;
	private boolean visualizada;
	/**
	 * Name of the password image in the Downloads folder; FotoUtils recognises it by "senha_foto"
	 * in the name.
	 */
	private String pathFoto;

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

	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	public Date getDataInicial() {
		return dataInicial;
	}

	public void setDataInicial(Date dataInicial) {
		this.dataInicial = dataInicial;
	}

	public Date getDataFinal() {
		return dataFinal;
	}

	public void setDataFinal(Date dataFinal) {
		this.dataFinal = dataFinal;
	}

	public Fornecedor getFornecedor() {
		return fornecedor;
	}

	public void setFornecedor(Fornecedor fornecedor) {
		this.fornecedor = fornecedor;
	}

	public Grupo getGrupo() {
		return grupo;
	}

	public void setGrupo(Grupo grupo) {
		this.grupo = grupo;
	}

	public Familia getFamilia() {
		return familia;
	}

	public void setFamilia(Familia familia) {
		this.familia = familia;
	}

	public boolean isMarcaDagua() {
		return marcaDagua;
	}

	public void setMarcaDagua(boolean marcaDagua) {
		this.marcaDagua = marcaDagua;
	}

	public boolean isVisualizada() {
		return visualizada;
	}

	public void setVisualizada(boolean visualizada) {
		this.visualizada = visualizada;
	}

	public String getPathFoto() {
		return pathFoto;
	}

	public void setPathFoto(String pathFoto) {
		this.pathFoto = pathFoto;
	}

	/**
	 * What FotoUtils.reduzirFoto prints on the photo: the image path when there is one, otherwise
	 * the senha. Null for an empty SenhaFoto (nothing printed).
	 */
	public String getSenhaOuPathImagem() {
		if (pathFoto != null && !pathFoto.trim().isEmpty()) {
			return pathFoto;
		}
		return senha;
	}
}
