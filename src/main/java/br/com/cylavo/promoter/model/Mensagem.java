/*
 * Models a message exchanged with a promoter or a user, together with the SQL layout of its table
 * and of two link tables that attach a message to users and to promoters. The enums give status
 * and direction a fixed numeric code and a display label. Mensagem bases hashCode and equals on id
 * alone, and toString formats the message as a short text block naming the sender. The nested
 * MensagemUsuario and MensagemPromotor classes hold only constants and share the id_mensagem
 * column name declared in the outer class.
 */
package br.com.cylavo.promoter.model;

import java.io.Serializable;
import java.util.Date;

public class Mensagem extends Sincronizavel implements Persistente<Integer>, Serializable {

    private static final long serialVersionUID = 1L;

    public static final String TABELA = "mensagem";

    public static final String COL_ID = "_id";
    public static final String COL_MENSAGEM = "mensagem";
    public static final String COL_STATUS = "status";
    public static final String COL_TIPO = "tipo";
    public static final String COL_DATA = "data";
    public static final String COL_DATA_RECEBIMENTO = "data_recebimento";
    public static final String COL_DATA_LEITURA = "data_leitura";
    public static final String COL_ANEXO = "anexo";

    /**
     * Declared on Mensagem rather than inside the link classes because both MensagemUsuario and
     * MensagemPromotor name their message column with it.
     */
    public static final String COL_ID_MENSAGEM = "id_mensagem";

    /**
     * The sync flag column is named by the literal sincronizado both here and in CREATE_TABLE, so
     * renaming it means changing both places.
     */
    public static final String[] COLUNAS = { COL_ID, COL_MENSAGEM, COL_STATUS, COL_TIPO,
	    COL_DATA, COL_DATA_RECEBIMENTO, COL_DATA_LEITURA, COL_ANEXO, "sincronizado" };

    /**
     * The DROP comes first, so if both statements run, existing messages are lost before the table
     * is recreated. _id is AUTOINCREMENT, so SQLite assigns ids that are not reused after
     * deletion. anexo defaults to 0 when an insert leaves it out, while sincronizado has no
     * default and must be supplied.
     */
    public static final String CREATE_TABLE = "DROP TABLE IF EXISTS " + TABELA + "; "
	    + " CREATE TABLE IF NOT EXISTS " + TABELA + "(" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
		COL_MENSAGEM + " TEXT NOT NULL, " +
		COL_STATUS + " TEXT NOT NULL, " +
		COL_TIPO + " TEXT NOT NULL, " +
		COL_DATA + " TEXT NOT NULL, " +
		COL_DATA_RECEBIMENTO + " TEXT, " +
		COL_DATA_LEITURA + " TEXT, " +
		COL_ANEXO + " TINYINT NOT NULL DEFAULT 0, " +
		"sincronizado" + " TINYINT NOT NULL" +  // boolean
		")";

    // ==========================
    // Enumeradores
    // ==========================

    public enum StatusMensagem {

	/**
	 * Each constant pairs a numeric code (LIDA 0, NAO_LIDA 1) with the label returned by
	 * getDescricao and toString.
	 */
	LIDA(0, "Lida"), NAO_LIDA(1, "Não Lida");

	private final int status;
	private final String descricao;

	private StatusMensagem(final int status, final String descricao) {
	    this.status = status;
	    this.descricao = descricao;
	}

	/**
	 * Returns the stored code, not ordinal(). The two agree today, but reordering the constants
	 * would change ordinal() while leaving this value fixed.
	 */
	public int toInt() {
	    return this.status;
	}

	public String getDescricao() {
	    return this.descricao;
	}

	/**
	 * Returns the label, so concatenating a status into a string yields Lida or Não Lida rather
	 * than the constant name.
	 */
	@Override
	public String toString() {
	    return this.descricao;
	}

    }

    public enum TipoMensagem {
	/**
	 * ENTRADA is 0 and SAIDA is 1; as with StatusMensagem, toString gives the label and toInt
	 * gives the code.
	 */
	ENTRADA(0, "Entrada"), SAIDA(1, "Saída");

	private final int tipo;
	private final String descricao;

	private TipoMensagem(final int tipo, final String descricao) {
	    this.tipo = tipo;
	    this.descricao = descricao;
	}

	public int toInt() {
	    return this.tipo;
	}

	public String getDescricao() {
	    return this.descricao;
	}

	@Override
	public String toString() {
	    return this.descricao;
	}

    }

    // ============================
    // Atributos
    // ============================

    private Integer id;
    private String mensagem;
    private StatusMensagem status;
    private TipoMensagem tipo;
    private Date data;
    private Date dataRecebimento;
    private Date dataLeitura;
    /**
     * Promotor and usuario are separate references; toString uses usuario's name when it is set
     * and falls back to promotor's.
     */
    private Promotor promotor;
    private Usuario usuario;
    /**
     * Starts as FALSE, matching the column's DEFAULT 0, so a new message reports no attachment
     * until it is set otherwise.
     */
    private Boolean anexo = Boolean.FALSE;

    public Mensagem() {
    }

    public Mensagem(Integer id) {
	this();
	this.id = id;
    }

    @Override
    public Integer getId() {
	return this.id;
    }

    public void setId(Integer id) {
	this.id = id;
    }

    public String getMensagem() {
	return this.mensagem;
    }

    public void setMensagem(String mensagem) {
	this.mensagem = mensagem;
    }

    public StatusMensagem getStatus() {
	return this.status;
    }

    public void setStatus(StatusMensagem status) {
	this.status = status;
    }

    public TipoMensagem getTipo() {
	return this.tipo;
    }

    public void setTipo(TipoMensagem tipo) {
	this.tipo = tipo;
    }

    public Date getData() {
	return this.data;
    }

    public void setData(Date data) {
	this.data = data;
    }

    public Date getDataRecebimento() {
	return this.dataRecebimento;
    }

    public void setDataRecebimento(Date dataRecebimento) {
	this.dataRecebimento = dataRecebimento;
    }

    public Date getDataLeitura() {
	return this.dataLeitura;
    }

    public void setDataLeitura(Date dataLeitura) {
	this.dataLeitura = dataLeitura;
    }

    public Promotor getPromotor() {
	return this.promotor;
    }

    public void setPromotor(Promotor promotor) {
	this.promotor = promotor;
    }

    public Usuario getUsuario() {
	return this.usuario;
    }

    public void setUsuario(Usuario usuario) {
	this.usuario = usuario;
    }

    public Boolean getAnexo() {
	return this.anexo;
    }

    public void setAnexo(Boolean anexo) {
	this.anexo = anexo;
    }

    @Override
    public int hashCode() {

	final int prime = 31;
	int result = 1;

	// A null id yields 31, and id 7 yields 31 + 7 = 38.
	result = prime * result + ((this.id == null) ? 0 : this.id.hashCode());
	return result;
    }

    @Override
    public boolean equals(Object o) {
	if (this == o)
	    return true;
	if (o == null) {
	    return false;
	}
	if (this.getClass() != o.getClass()) {
	    return false;
	}
	Mensagem other = (Mensagem) o;
	// Two unsaved messages with null ids compare equal regardless of their text or senders.
	if (this.id == null) {
	    if (other.id != null) {
		return false;
	    }
	} else if (!this.id.equals(other.id)) {
	    return false;
	}
	return true;
    }

    @Override
    public String toString() {

	final StringBuilder sb = new StringBuilder();

	// For a message with usuario null, a promotor named X and the text Oi, the result is PROMOTER,
	// De: X and Mensagem: Oi on three lines, followed by a blank line. If both senders are null,
	// the name after De: is empty.
	sb.append("PROMOTER").append("\n").append("De: ")
		.append(getUsuario() != null ? getUsuario().getNome() : (getPromotor() != null ? getPromotor().getNome() : "")).append("\n")
		.append("Mensagem: ").append(getMensagem()).append("\n\n");
	return sb.toString();
    }

    @Override
    public String criarCargaJSON() {
	return null;
    }

    // tabela de ligacao mensagem usuario
    public final static class MensagemUsuario {
	public static final String TABELA = "mensagem_has_usuario";

	public static final String COL_USUARIO = "id_usuario";

	/**
	 * These two columns form the composite primary key below, so a given message can be linked to
	 * a given user only once.
	 */
	public static final String[] COLUNAS = { COL_ID_MENSAGEM, COL_USUARIO };

	public static final String CREATE_TABLE = "DROP TABLE IF EXISTS "
	    + TABELA + "; " + " CREATE TABLE IF NOT EXISTS " + TABELA
	    + " (" + COL_ID_MENSAGEM + " INTEGER NOT NULL, " 
	    + COL_USUARIO + " INTEGER NOT NULL, " 
	    + " PRIMARY KEY( " + COL_ID_MENSAGEM + "," + COL_USUARIO + "), "
	    + " FOREIGN KEY( " + COL_ID_MENSAGEM + ") REFERENCES " + Mensagem.TABELA + "(" + Mensagem.COL_ID + ")," 
		+ " FOREIGN KEY( " + COL_USUARIO + ") REFERENCES " + "usuario" + "(" + "_id" + "))";
    }

    // tabela de ligacao mensagem promotor
    public final static class MensagemPromotor {
	public static final String TABELA = "mensagem_has_promotor";

	public static final String COL_PROMOTOR = "id_promotor";

	public static final String[] COLUNAS = { COL_ID_MENSAGEM, COL_PROMOTOR };

	/**
	 * Same layout as MensagemUsuario, with id_promotor in place of id_usuario; the composite key
	 * stops a message being linked twice to the same promoter.
	 */
	public static final String CREATE_TABLE = "DROP TABLE IF EXISTS "
	    + TABELA + "; " + " CREATE TABLE IF NOT EXISTS " + TABELA
	    + " (" + COL_ID_MENSAGEM + " INTEGER NOT NULL, " 
	    + COL_PROMOTOR + " INTEGER NOT NULL, " 
	    + " PRIMARY KEY( " + COL_ID_MENSAGEM + "," + COL_PROMOTOR + "), "
	    + " FOREIGN KEY( " + COL_ID_MENSAGEM + ") REFERENCES " + Mensagem.TABELA + "(" + Mensagem.COL_ID + ")," 
	    + " FOREIGN KEY( " + COL_PROMOTOR + ") REFERENCES " + "promotor" + "(" + "_id" + "))";
    }

}
