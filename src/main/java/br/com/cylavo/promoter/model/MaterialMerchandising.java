/*
 * Describes one merchandising material both as a table layout and as an in-memory object. The
 * static constants give the table name, the column names in COLUNAS order and the DDL text. The
 * instance holds the same data, but keeps the supplier and family columns as Fornecedor and
 * Familia objects rather than raw ids. Identity rests only on id, which both hashCode and equals
 * read, so two instances with the same id count as one in hash-based collections whatever their
 * other fields hold.
 */
package br.com.cylavo.promoter.model;

import java.io.Serializable;
import java.util.Date;

public class MaterialMerchandising implements Persistente<Integer>, Serializable {

    private static final long serialVersionUID = 1L;

    public static final String TABELA = "material_merchandising";
    
    public static final String COL_ID = "_id";
    public static final String COL_DATA_CADASTRO = "data_cadastro";
    public static final String COL_CODIGO = "codigo";
    public static final String COL_DESCRICAO = "descricao";
    public static final String COL_QUANTIDADE = "quantidade";
    public static final String COL_FOTO = "foto";
    public static final String COL_MEDIDAS = "medidas";
    public static final String COL_CAPACIDADE = "capacidade";
    public static final String COL_VOLUME_VENDA_MINIMO = "volume_venda_minimo";
    public static final String COL_FORNECEDOR = "id_fornecedor";
    public static final String COL_FAMILIA = "id_familia"; 
    
    /**
     * Lists every column declared in CREATE_TABLE, in the same order, so a column added to one
     * needs adding to the other to keep them in step.
     */
    public static final String[] COLUNAS = { COL_ID, COL_DATA_CADASTRO, COL_CODIGO,
		COL_DESCRICAO, COL_QUANTIDADE, COL_FOTO, COL_MEDIDAS, COL_CAPACIDADE,
		COL_VOLUME_VENDA_MINIMO, COL_FORNECEDOR, COL_FAMILIA };
    
    /**
     * Holds two statements separated by a semicolon, with the DROP first. If both run, any
     * existing rows are discarded before the table is rebuilt, and the IF NOT EXISTS then finds no
     * table. Only _id, data_cadastro, codigo, descricao, quantidade and medidas are NOT NULL;
     * foto, capacidade, volume_venda_minimo and both foreign key columns may be null.
     */
    public static final String CREATE_TABLE = 
	"DROP TABLE IF EXISTS " + TABELA + "; " +
	" CREATE TABLE IF NOT EXISTS " + TABELA + "(" +
	COL_ID + " INTEGER PRIMARY KEY, " +
	COL_DATA_CADASTRO + " TEXT NOT NULL, " +
	COL_CODIGO + " TEXT NOT NULL, " +
	COL_DESCRICAO + " TEXT NOT NULL, " +
	COL_QUANTIDADE + " INTEGER NOT NULL, " +
	COL_FOTO + " TEXT, " +
	COL_MEDIDAS + " TEXT NOT NULL, " +
	COL_CAPACIDADE + " TEXT, " +
	COL_VOLUME_VENDA_MINIMO + " TEXT, " +
	COL_FORNECEDOR + " INTEGER, " +
	COL_FAMILIA + " INTEGER, " +
	" FOREIGN KEY( " + COL_FORNECEDOR + ") REFERENCES " + "fornecedor" + "(" + "_id" + ")" +
	" FOREIGN KEY( " + COL_FAMILIA + ") REFERENCES " + "familia" + "(" + "_id" + "))";
    
    //===================================
    // Atributos
    //===================================
    
    private Date dataCadastro;
    /**
     * Boxed so that a new, unsaved object can have a null id, which hashCode and equals handle as
     * a value of its own.
     */
    private Integer id;
    private String capacidade;
    private String codigo;
    private String descricao;
    private String foto;
    private String medidas;
    private Integer quantidade;
    private String volumeVendaMinimo;
    /**
     * Kept as an object reference, while the table stores only its id in id_fornecedor; familia
     * below works the same way with id_familia.
     */
    private Fornecedor fornecedor;
    private Familia familia;

    public MaterialMerchandising() {
	super();
    }

    /**
     * Builds an instance carrying only its id, which is enough for equals and hashCode to match a
     * fully loaded instance with that id.
     */
    public MaterialMerchandising(Integer id) {
	this();
	this.id = id;
    }

    @Override
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Date getDataCadastro() {
        return dataCadastro;
    }

    public void setDataCadastro(Date dataCadastro) {
        this.dataCadastro = dataCadastro;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public Integer getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(Integer quantidade) {
        this.quantidade = quantidade;
    }

    public String getCapacidade() {
        return capacidade;
    }

    public void setCapacidade(String capacidade) {
        this.capacidade = capacidade;
    }

    public String getVolumeVendaMinimo() {
        return volumeVendaMinimo;
    }

    public void setVolumeVendaMinimo(String volumeVendaMinimo) {
        this.volumeVendaMinimo = volumeVendaMinimo;
    }

    public String getFoto() {
        return foto;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }

    public String getMedidas() {
        return medidas;
    }

    public void setMedidas(String medidas) {
        this.medidas = medidas;
    }

    public Fornecedor getFornecedor() {
        return fornecedor;
    }

    public void setFornecedor(Fornecedor fornecedor) {
        this.fornecedor = fornecedor;
    }

    public Familia getFamilia() {
        return familia;
    }

    public void setFamilia(Familia familia) {
        this.familia = familia;
    }
    
    @Override
    public int hashCode() {

	final int prime = 31;
	int result = 1;

	// With id 5 this gives 31 * 1 + 5 = 36, while a null id gives 31, so every unsaved instance
	// lands in the same bucket.
	result = prime * result
		+ ((this.id == null) ? 0 : this.id.hashCode());
	return result;
    }

    @Override
    public boolean equals(Object o) {
	if (this == o)
	    return true;
	if (o == null) {
	    return false;
	}
	// Compares exact classes, so a subclass instance with the same id is never equal to this one.
	if (this.getClass() != o.getClass()) {
	    return false;
	}
	MaterialMerchandising other = (MaterialMerchandising) o;
	// Two instances whose ids are both null count as equal, even if every other field differs.
	if (this.id == null) {
	    if (other.id != null) {
		return false;
	    }
	} else if (!this.id.equals(other.id)) {
	    return false;
	}
	return true;
    }
    
}
