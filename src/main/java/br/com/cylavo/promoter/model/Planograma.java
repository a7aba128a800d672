/*
 * Models a Planograma record that is built from a compact JSON payload and kept in a local SQL
 * table. toPlanograma reads single-letter keys into the fields. It turns the date text into a
 * Date, nests Fornecedor and Familia objects when they are present, and flattens a client id array
 * into one delimited string. The static column names and CREATE_TABLE give the matching table
 * layout. Equality and hashing rest on the id alone, so an instance needs its id set before it is
 * compared or put in a hash-based collection.
 */
package br.com.cylavo.promoter.model;

import br.com.cylavo.promoter.utils.Utils;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe que representa um planograma.
 *
 */
public class Planograma implements Persistente<Integer> {

    public static final String TABELA = "planograma";
    public static final String COL_ID = "_id";
    public static final String COL_DESCRICAO = "descricao";
    public static final String COL_CAMINHO_ARQUIVO = "caminho_arquivo";
    public static final String COL_DATA = "data";
    public static final String COL_TAMANHO = "tamanho";
    public static final String COL_MIME_TYPE = "mime_type";
    public static final String COL_FORNECEDOR = "id_fornecedor";
    public static final String COL_FAMILIA = "id_familia";
    public static final String COL_CLIENTES = "clientes";

    /**
     * Lists every column in the same order as CREATE_TABLE declares them, so a query built from
     * this array returns columns in table order.
     */
    @SuppressWarnings("UnusedDeclaration")
    public static final String[] COLUNAS = new String[]{
        COL_ID,
        COL_DESCRICAO,
        COL_CAMINHO_ARQUIVO,
        COL_DATA,
        COL_TAMANHO,
        COL_MIME_TYPE,
        COL_FORNECEDOR,
        COL_FAMILIA,
        COL_CLIENTES
    };

    /**
     * The string holds two statements: it drops any existing table and then creates it, so running
     * it leaves an empty table. The fornecedor and familia ids are nullable, which matches the
     * optional g and h keys read in toPlanograma. Clientes has no NOT NULL either, and every other
     * column is required.
     */
    public static final String CREATE_TABLE = new StringBuilder("DROP TABLE IF EXISTS ")
        .append(TABELA)
        .append("; ")
        .append(" CREATE TABLE IF NOT EXISTS ")
        .append(TABELA)
        .append("(")
        .append(COL_ID).append(" INTEGER PRIMARY KEY, ")
        .append(COL_DESCRICAO).append(" TEXT NOT NULL, ")
        .append(COL_CAMINHO_ARQUIVO).append(" TEXT NOT NULL, ")
        .append(COL_DATA).append(" TEXT NOT NULL, ")
        .append(COL_TAMANHO).append(" INTEGER NOT NULL, ")
        .append(COL_MIME_TYPE).append(" TEXT NOT NULL, ")
        .append(COL_FORNECEDOR).append(" INTEGER NULL, ")
        .append(COL_FAMILIA).append(" INTEGER NULL, ")
        .append(COL_CLIENTES).append(" TEXT")
        .append(") ")
        .toString();

    private static final long serialVersionUID = 1L;

    /**
     * O identificador.
     */
    private Integer id;

    /**
     * A descrição.
     */
    private String descricao;

    /**
     * O caminho do arquivo.
     */
    private String caminhoArquivo;

    /**
     * A data.
     */
    private Date data;

    /**
     * O tamanho.
     */
    private Long tamanho;

    /**
     * O mime type.
     */
    private String mimeType;

    /**
     * O fornecedor.
     */
    private Fornecedor fornecedor;

    /**
     * A familia.
     */
    private Familia familia;

    /**
     * Os clientes associados.
     */
    private String clientes;

    /**
     * Construtor padrão.
     */
    public Planograma() {
    }

    /**
     * Construtor privilegiado.
     *
     * @param id o identificador.
     */
    public Planograma(final Integer id) {
        // Lets an instance be made with only its id, which is all that equals and hashCode look
        // at.
        this.id = id;
    }

    /**
     * Keys a to f are required, since org.json's getInt, getString and getLong throw JSONException
     * when a key is missing, so such a payload yields no object. Keys g, h and i are optional and
     * leave their fields null when absent.
     */
    public static Planograma toPlanograma(JSONObject jsonObject) throws JSONException {
        Planograma planograma = new Planograma();

        planograma.setId(jsonObject.getInt("a"));
        planograma.setDescricao(jsonObject.getString("b"));
        planograma.setCaminhoArquivo(jsonObject.getString("c"));
        // The d value must follow the yyyyMMdd pattern: a four-digit year, then a two-digit month
        // and a two-digit day, with no separators. How a mismatch is reported is up to
        // Utils.parseDate.
        planograma.setData(Utils.parseDate(jsonObject.getString("d"), "yyyyMMdd"));
        // Stored as a Long, which fits the INTEGER NOT NULL tamanho column.
        planograma.setTamanho(jsonObject.getLong("e"));
        planograma.setMimeType(jsonObject.getString("f"));
        if (jsonObject.has("g")) {
            planograma.setFornecedor(Fornecedor.toFornecedor(jsonObject.getJSONObject("g")));
        }

        if (jsonObject.has("h")) {
            planograma.setFamilia(Familia.toFamilia(jsonObject.getJSONObject("h")));
        }

        if (jsonObject.has("i")) {
            JSONArray jsonArray = jsonObject.getJSONArray("i");
            // Starting with a lone delimiter and adding one after each id wraps every id on both
            // sides. The array [5, 12] becomes ";5;12;" and an empty array becomes ";", so a
            // search for ";5;" matches id 5 but not 15 or 51.
            StringBuilder sb = new StringBuilder(";");

            for (int i = 0; i < jsonArray.length(); i++) {
                sb.append(jsonArray.getLong(i)).append(";");
            }

            planograma.setClientes(sb.toString());
        }

        return planograma;
    }

    /**
     * {@inheritDoc}
     */
    public Integer getId() {
        return this.id;
    }

    /**
     * Define o id.
     *
     * @param id o id.
     */
    public void setId(final Integer id) {
        this.id = id;
    }

    /**
     * @return {@link #descricao}
     */
    public String getDescricao() {
        return this.descricao;
    }

    /**
     * Define a descrição.
     *
     * @param descricao a descrição.
     */
    public void setDescricao(final String descricao) {
        this.descricao = descricao;
    }

    /**
     * @return {@link #caminhoArquivo}
     */
    public String getCaminhoArquivo() {
        return this.caminhoArquivo;
    }

    /**
     * Define o caminho do arquivo.
     *
     * @param caminhoArquivo o caminho do arquivo.
     */
    public void setCaminhoArquivo(final String caminhoArquivo) {
        this.caminhoArquivo = caminhoArquivo;
    }

    /**
     * @return {@link #data}
     */
    public Date getData() {
        return this.data;
    }

    /**
     * Define a data.
     *
     * @param data a data.
     */
    public void setData(final Date data) {
        this.data = data;
    }

    /**
     * @return the tamanho
     */
    public Long getTamanho() {
        return this.tamanho;
    }

    /**
     * @param tamanho the tamanho to set
     */
    public void setTamanho(final Long tamanho) {
        this.tamanho = tamanho;
    }

    /**
     * @return the mimeType
     */
    public String getMimeType() {
        return this.mimeType;
    }

    /**
     * @param mimeType the mimeType to set
     */
    public void setMimeType(final String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * @return {@link #fornecedor}
     */
    public Fornecedor getFornecedor() {
        return this.fornecedor;
    }

    /**
     * Define o fornecedor.
     *
     * @param fornecedor o fornecedor.
     */
    public void setFornecedor(final Fornecedor fornecedor) {
        this.fornecedor = fornecedor;
    }

    /**
     * @return {@link #familia}
     */
    public Familia getFamilia() {
        return this.familia;
    }

    /**
     * Define a familia.
     *
     * @param familia a familia.
     */
    public void setFamilia(final Familia familia) {
        this.familia = familia;
    }

    /**
     * @return {@link #clientes}
     */
    public String getClientes() {
        return this.clientes;
    }

    /**
     * Define os clientes.
     *
     * @param clientes os clientes.
     */
    public void setClientes(final String clientes) {
        this.clientes = clientes;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object object) {
        if (this == object) {
            return true;
        }

        if (!(object instanceof Planograma)) {
            return false;
        }

        Planograma other = (Planograma) object;

        // Two instances with the same id are equal whatever their other fields hold. This object's
        // id must be set, because equals is called on it.
        return this.getId().equals(other.getId());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Matches equals by hashing only the id, so changing the id of an object already used as a
        // HashSet element or HashMap key leaves it filed under its old hash.
        return this.getId().hashCode();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Fornecedor, familia and clientes are not printed, so the text shows only the scalar
        // fields.
        return new StringBuffer("Planograma{")
            .append("id=").append(this.id)
            .append(", descricao='").append(this.descricao).append('\'')
            .append(", caminhoArquivo=").append(this.caminhoArquivo)
            .append(", data=").append(this.data)
            .append(", tamanho=").append(this.tamanho)
            .append(", mimeType=").append(this.mimeType)
            .append('}')
            .toString();
    }
}
