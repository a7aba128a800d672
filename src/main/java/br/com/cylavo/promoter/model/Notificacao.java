/*
 * Models a notification row for a local SQL database. The class holds the column names and DDL
 * string for the notificacao table, plain accessor pairs for the row's scalar values and its
 * linked objects, and four nested holders that define join tables tying a notification to clients,
 * families, products and photos. Each join table reuses COL_NOTIFICACAO as its column pointing
 * back at notificacao._id, so the main table must exist before rows are written to those tables.
 * Equality and hashing rest on the id alone, so an instance only acts as a distinct key once it
 * has been given an id.
 */
package br.com.cylavo.promoter.model;

import br.com.cylavo.promoter.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Notificacao extends Sincronizavel implements Persistente<Integer>, Serializable {

	private static final long serialVersionUID = 1L;

	public static final String TABELA = "notificacao";
    public static final String COL_ID = "_id";
    /**
     * Not a column of the main table; it is the name the four nested join tables give their column
     * that references notificacao._id.
     */
    public static final String COL_NOTIFICACAO = "id_notificacao";
    public static final String COL_TIPO_NOTIFICACAO = "id_tipoa_notificacao";
    public static final String COL_QTD_PRODUTO_AUMENTADO = "qtd_produto_aumentado";
    public static final String COL_VALOR_PRODUTO_IDENTIFICADO = "valor_produto_aumentado";
    public static final String COL_NOME_CLIENTE = "nome_cliente";
    public static final String COL_ENDERECO_CLIENTE = "endereco_cliente";

    /**
     * Order matches the column order in CREATE_TABLE; "sincronizado" and "identificador" are
     * written as literals and have no constant in this class.
     */
    public static final String[] COLUNAS = new String[]{COL_ID, COL_QTD_PRODUTO_AUMENTADO, COL_VALOR_PRODUTO_IDENTIFICADO, COL_TIPO_NOTIFICACAO, COL_NOME_CLIENTE, COL_ENDERECO_CLIENTE, "sincronizado", "identificador"};
	/**
	 * Holds two statements separated by "; " with the DROP first, so executing the whole string
	 * discards any existing notification rows before the table is recreated empty. The type column
	 * is NOT NULL and must match a tipo_notificacao _id.
	 */
	public static final String CREATE_TABLE = new StringBuilder()
			.append("DROP TABLE IF EXISTS ").append(Notificacao.TABELA).append("; ")
			.append(" CREATE TABLE IF NOT EXISTS ").append(Notificacao.TABELA).append("(")
			.append(COL_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
			.append(COL_QTD_PRODUTO_AUMENTADO).append(" INTEGER, ")
			.append(COL_VALOR_PRODUTO_IDENTIFICADO).append(" DECIMAL(15,3), ")
			.append(COL_TIPO_NOTIFICACAO).append(" INTEGER NOT NULL, ")
			.append(COL_NOME_CLIENTE).append(" TEXT, ")
			.append(COL_ENDERECO_CLIENTE).append(" TEXT, ")
			.append("sincronizado").append(" TINYINT NOT NULL, ")
			.append("identificador").append(" INTEGER NOT NULL, ")
			.append(" FOREIGN KEY( ").append(COL_TIPO_NOTIFICACAO).append(") REFERENCES ").append("tipo_notificacao").append("(").append("_id").append(")")
			.append(")").toString();

    private Integer id;
    /**
     * Stored only through the id_tipoa_notificacao column; the other linked objects below
     * (cliente, fotos, produto, familias) have no column in this table, and the nested join tables
     * cover each of them.
     */
    private TipoNotificacao tipoNotificacao;
    private Cliente cliente;
    /**
     * Starts as an empty list so callers can add photos without a null check, whereas familias
     * stays null until set.
     */
    private List<Foto> fotos = new ArrayList<Foto>( );
    private Produto produto;
    private List<Familia> familias;
    private Integer quantidadeProdutoAumentado;
    private Double valorProdutoIdentificado;
    private String nomeCliente;
    private String enderecoCliente;

    public Notificacao( ) {
	}

    /**
     * Builds a reference that carries just the id, which is all equals and hashCode look at.
     */
    public Notificacao( Integer id ) {
        this.id = id;
    }

    @Override
    public Integer getId( ) {
        return id;
    }

    public void setId( Integer id ) {
        this.id = id;
    }

    public TipoNotificacao getTipoNotificacao( ) {
        return tipoNotificacao;
    }

    public void setTipoNotificacao( TipoNotificacao tipoNotificacao ) {
        this.tipoNotificacao = tipoNotificacao;
    }

    public Cliente getCliente( ) {
        return cliente;
    }

    public void setCliente( Cliente cliente ) {
        this.cliente = cliente;
    }

    public List<Foto> getFotos( ) {
        return fotos;
    }

    public void setFotos( List<Foto> fotos ) {
        this.fotos = fotos;
    }

	public Produto getProduto() {
		return produto;
	}

	public void setProduto(Produto produto) {
		this.produto = produto;
	}

	public List<Familia> getFamilias() {
		return familias;
	}

	public void setFamilias(List<Familia> familias) {
		this.familias = familias;
	}

	public Integer getQuantidadeProdutoAumentado() {
		return quantidadeProdutoAumentado;
	}

	public void setQuantidadeProdutoAumentado(Integer quantidadeProdutoAumentado) {
		this.quantidadeProdutoAumentado = quantidadeProdutoAumentado;
	}

	public Double getValorProdutoIdentificado() {
		return valorProdutoIdentificado;
	}

	public void setValorProdutoIdentificado(Double valorProdutoIdentificado) {
		this.valorProdutoIdentificado = valorProdutoIdentificado;
	}

	public String getNomeCliente() {
		return nomeCliente;
	}

	public void setNomeCliente(String nomeCliente) {
		this.nomeCliente = nomeCliente;
	}

	public String getEnderecoCliente() {
		return enderecoCliente;
	}

	public void setEnderecoCliente(String enderecoCliente) {
		this.enderecoCliente = enderecoCliente;
	}

	public Date getRegistroPonto() {
		return Utils.parseDate( nomeCliente, "yyyy-MM-dd HH:mm:ss" );
	}

	public void setRegistroPonto( Date registroPonto ) {
		setNomeCliente( Utils.formatarDate( registroPonto, "yyyy-MM-dd HH:mm:ss" ) );
	}

	@Override
    public int hashCode( ) {
        final int prime = 31;
        int result = 1;
        // Integer.hashCode is the value itself, so id 7 gives 31 * 1 + 7 = 38, and a null id gives
        // 31.
        result = prime * result + ((id == null) ? 0 : id.hashCode( ));
        return result;
    }

    @Override
    public boolean equals( Object obj ) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (! (obj instanceof Notificacao)) return false;
        Notificacao other = (Notificacao) obj;
        // Two instances that both have a null id are equal, so unsaved notifications collapse into
        // one entry in a HashSet or as HashMap keys.
        if (id == null) {
            if (other.id != null) return false;
        } else if (!id.equals( other.id )) return false;
        return true;
    }

	@Override
	public String criarCargaJSON() {
		return null;
	}

	/**
	 * The composite primary key rejects a second row for the same notification and client pair,
	 * and each column must reference an existing notificacao or cliente row.
	 */
	public static final class NotificacaoCliente {
		public static final String TABELA = "notificacao_has_cliente";
		public static final String COL_CLIENTE = "id_cliente";
		public static final String[] COLUNAS = new String[]{COL_NOTIFICACAO, COL_CLIENTE};
		public static final String CREATE_TABLE = new StringBuilder()
				.append("DROP TABLE IF EXISTS ").append(NotificacaoCliente.TABELA).append("; ")
				.append(" CREATE TABLE IF NOT EXISTS ").append(NotificacaoCliente.TABELA)
				.append(" (").append(COL_NOTIFICACAO).append(" INTEGER NOT NULL, ")
				.append(COL_CLIENTE).append(" INTEGER NOT NULL, ")
				.append(" PRIMARY KEY(").append(COL_NOTIFICACAO).append(",").append(COL_CLIENTE).append("), ")
				.append(" FOREIGN KEY(").append(COL_NOTIFICACAO).append(") REFERENCES ").append(Notificacao.TABELA).append("(").append(Notificacao.COL_ID).append("),")
				.append(" FOREIGN KEY(").append(COL_CLIENTE).append(") REFERENCES ").append("cliente").append("(").append("_id").append(")")
				.append(")").toString();
	}

	/**
	 * Same layout as NotificacaoCliente, pairing a notification with rows of the familia table and
	 * rejecting duplicate pairs.
	 */
	public static final class NotificacaoFamilia {
		public static final String TABELA = "notificacao_has_familia";
		public static final String COL_FAMILIA = "id_familia";
		public static final String[] COLUNAS = new String[]{COL_NOTIFICACAO, COL_FAMILIA};
		public static final String CREATE_TABLE = new StringBuilder()
				.append("DROP TABLE IF EXISTS ").append(NotificacaoFamilia.TABELA).append("; ")
				.append(" CREATE TABLE IF NOT EXISTS ").append(NotificacaoFamilia.TABELA)
				.append(" (").append(COL_NOTIFICACAO).append(" INTEGER NOT NULL, ")
				.append(COL_FAMILIA).append(" INTEGER NOT NULL, ")
				.append(" PRIMARY KEY(").append(COL_NOTIFICACAO).append(",").append(COL_FAMILIA).append("), ")
				.append(" FOREIGN KEY(").append(COL_NOTIFICACAO).append(") REFERENCES ").append(Notificacao.TABELA).append("(").append(Notificacao.COL_ID).append("),")
				.append(" FOREIGN KEY(").append(COL_FAMILIA).append(") REFERENCES ").append("familia").append("(").append("_id").append(")")
				.append(")").toString();
	}

    /**
     * Same layout, linking a notification to produto rows, with the composite key stopping the
     * same pair from being stored twice.
     */
    public static final class NotificacaoProduto {
        public static final String TABELA = "notificacao_has_produto";
        public static final String COL_PRODUTO = "id_produto";
        public static final String[] COLUNAS = new String[]{COL_NOTIFICACAO, COL_PRODUTO};
        public static final String CREATE_TABLE = new StringBuilder()
        .append("DROP TABLE IF EXISTS ").append(NotificacaoProduto.TABELA).append("; ")
        .append(" CREATE TABLE IF NOT EXISTS ").append(NotificacaoProduto.TABELA)
        .append(" (").append(COL_NOTIFICACAO).append(" INTEGER NOT NULL, ")
        .append(COL_PRODUTO).append(" INTEGER NOT NULL, ")
        .append(" PRIMARY KEY(").append(COL_NOTIFICACAO).append(",").append(COL_PRODUTO).append("), ")
        .append(" FOREIGN KEY(").append(COL_NOTIFICACAO).append(") REFERENCES ").append(Notificacao.TABELA).append("(").append(Notificacao.COL_ID).append("),")
        .append(" FOREIGN KEY(").append(COL_PRODUTO).append(") REFERENCES ").append("produto").append("(").append("_id").append(")")
        .append(")").toString();
    }

    /**
     * Same layout for foto rows; several rows may share one id_notificacao as long as each has a
     * different id_foto, which is how a list of photos fits this table.
     */
    public static final class NotificacaoFoto {
        public static final String TABELA = "notificacao_has_foto";
        public static final String COL_FOTO = "id_foto";
        public static final String[] COLUNAS = new String[]{COL_NOTIFICACAO, COL_FOTO};
        public static final String CREATE_TABLE = new StringBuilder()
        .append("DROP TABLE IF EXISTS ").append(NotificacaoFoto.TABELA).append("; ")
        .append(" CREATE TABLE IF NOT EXISTS ").append(NotificacaoFoto.TABELA)
        .append(" (").append(COL_NOTIFICACAO).append(" INTEGER NOT NULL, ")
        .append(COL_FOTO).append(" INTEGER NOT NULL, ")
        .append(" PRIMARY KEY(").append(COL_NOTIFICACAO).append(",").append(COL_FOTO).append("), ")
        .append(" FOREIGN KEY(").append(COL_NOTIFICACAO).append(") REFERENCES ").append(Notificacao.TABELA).append("(").append(Notificacao.COL_ID).append("),")
        .append(" FOREIGN KEY(").append(COL_FOTO).append(") REFERENCES ").append("foto").append("(").append("_id").append(")")
        .append(")").toString();
    }
}
