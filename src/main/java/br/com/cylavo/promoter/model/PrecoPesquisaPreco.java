/*
 * Models one competitor price captured in a price survey. It links a PesquisaPreco to a
 * MarcaConcorrente and holds the price seen and its TipoPreco. Data arrives through
 * toPrecoPesquisaPrecoToGson from a Gson tree with named keys. It leaves through toJSON as an
 * org.json object with single-letter keys, and the static constants describe the local table.
 * Identity rests on the id alone.
 */
package br.com.cylavo.promoter.model;

import br.com.cylavo.promoter.enuns.TipoPreco;

import com.google.gson.JsonObject;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe que representa o relacionamento entre uma pesquisa de preços e sua marca concorrente.
 *
 */
public class PrecoPesquisaPreco implements Persistente<Integer>, Serializable {

    public static final String TABELA = "preco_pesquisa_preco";
    public static final String COL_ID = "_id";
    public static final String COL_PESQUISA_PRECO = "id_pesquisa_preco";
    public static final String COL_MARCA_CONCORRENTE = "id_marca_concorrente";
    public static final String COL_PRECO_CONCORRENTE = "preco_concorrente";
    /**
     * Unlike the other column names this one carries a col_ prefix, so queries should go through
     * the constant rather than a guessed name.
     */
    public static final String COL_TIPO_PRECO = "col_tipo_preco";

    public static final String[] COLUNAS = new String[]{
        COL_ID,
        COL_PESQUISA_PRECO,
        COL_MARCA_CONCORRENTE,
        COL_PRECO_CONCORRENTE,
        COL_TIPO_PRECO
    };

    /**
     * Drops any existing table before creating it again, so running the string leaves the table
     * empty. Both link columns are NOT NULL foreign keys into the _id of pesquisa_preco and
     * marca_concorrente. The price keeps three decimal places within 15 digits, and the type falls
     * back to NORMAL when an insert leaves it out, the same default the tipoPreco field starts
     * with.
     */
    public static final String CREATE_TABLE = new StringBuilder("DROP TABLE IF EXISTS ")
        .append(TABELA)
        .append("; ")
        .append(" CREATE TABLE IF NOT EXISTS ")
        .append(TABELA)
        .append("(")
        .append(COL_ID)
            .append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
        .append(COL_PESQUISA_PRECO)
            .append(" INTEGER NOT NULL, ")
        .append(COL_MARCA_CONCORRENTE)
            .append(" INTEGER NOT NULL, ")
        .append(COL_PRECO_CONCORRENTE)
            .append(" DECIMAL(15,3) NOT NULL, ")
        .append(COL_TIPO_PRECO)
            .append(" TEXT NOT NULL DEFAULT 'NORMAL', ")
        .append(" FOREIGN KEY( ")
            .append(COL_PESQUISA_PRECO)
            .append(") REFERENCES ")
            .append("pesquisa_preco")
            .append("(")
            .append("_id")
            .append("), ")
        .append(" FOREIGN KEY( ")
            .append(COL_MARCA_CONCORRENTE)
            .append(") REFERENCES ")
            .append("marca_concorrente")
            .append("(")
            .append("_id")
            .append("))")
        .toString();

    private static final long serialVersionUID = 1L;

    /**
     * O identificador.
     */
    private Integer id;

    /**
     * A pesquisa.
     */
    private PesquisaPreco pesquisaPreco;

    /**
     * A marca concorrente.
     */
    private MarcaConcorrente marcaConcorrente;

    /**
     * O preço no concorrente.
     */
    private Double precoConcorrente;

    /**
     * O tipo de preço.
     */
    private TipoPreco tipoPreco = TipoPreco.NORMAL;

    /**
     * Reads id unconditionally, but reads marcaConcorrente and precoConcorrente only when present,
     * because Gson's get returns null for an absent member. pesquisaPreco and tipoPreco are not
     * read, so the result has no survey set and keeps the NORMAL default type.
     */
    public static PrecoPesquisaPreco toPrecoPesquisaPrecoToGson(JsonObject jsonObject) {
        PrecoPesquisaPreco obj = new PrecoPesquisaPreco();
        obj.setId(jsonObject.get("id").getAsInt());

        if (jsonObject.get("marcaConcorrente") != null) {
            obj.setMarcaConcorrente(MarcaConcorrente.toMarcaConcorrenteGson(jsonObject.get("marcaConcorrente").getAsJsonObject()));
        }

        if (jsonObject.get("precoConcorrente") != null) {
            obj.setPrecoConcorrente(jsonObject.get("precoConcorrente").getAsDouble());
        }

        return obj;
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
     * @return {@link #pesquisaPreco}
     */
    public PesquisaPreco getPesquisaPreco() {
        return this.pesquisaPreco;
    }

    /**
     * Define a pesquisa.
     *
     * @param pesquisaPreco a pesquisa.
     */
    public void setPesquisaPreco(final PesquisaPreco pesquisaPreco) {
        this.pesquisaPreco = pesquisaPreco;
    }

    /**
     * @return {@link #marcaConcorrente}
     */
    public MarcaConcorrente getMarcaConcorrente() {
        return this.marcaConcorrente;
    }

    /**
     * @param marcaConcorrente o marcaConcorrente.
     */
    public void setMarcaConcorrente(final MarcaConcorrente marcaConcorrente) {
        this.marcaConcorrente = marcaConcorrente;
    }

    /**
     * @return the precoConcorrente
     */
    public Double getPrecoConcorrente() {
        return this.precoConcorrente;
    }

    /**
     * @param precoConcorrente o preço do concorrente.
     */
    public void setPrecoConcorrente(final Double precoConcorrente) {
        this.precoConcorrente = precoConcorrente;
    }

    /**
     * @return {@link #tipoPreco}
     */
    public TipoPreco getTipoPreco() {
        return this.tipoPreco;
    }

    /**
     * Define o tipo do preço.
     *
     * @param tipoPreco o tipo do preço.
     */
    public void setTipoPreco(final TipoPreco tipoPreco) {
        this.tipoPreco = tipoPreco;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;

        // The hash is 31 plus the id's hash, or 31 for a null id, so an id of 4 gives 35.
        result = prime * result + ((this.id == null) ? 0 : this.id.hashCode());

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;

        if (obj == null)
            return false;

        if (!(obj instanceof PrecoPesquisaPreco))
            return false;

        PrecoPesquisaPreco other = (PrecoPesquisaPreco) obj;

        // Null ids are equal to each other, so two instances without an id compare equal whatever
        // their brand or price.
        if (this.id == null) {
            if (other.id != null)
                return false;
        } else if (!this.id.equals(other.id))
            return false;

        return true;
    }

    /**
     * Builds the outgoing form with keys a, b and c, leaving out the id and the survey.
     * marcaConcorrente must be set and tipoPreco must be non-null, since both are dereferenced.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject obj = new JSONObject();

        obj.put("a", getMarcaConcorrente().getId());
        obj.put("b", getPrecoConcorrente());
        // The type is sent as its ordinal, its position in TipoPreco's declaration. Reordering the
        // enum constants, or inserting one before existing ones, changes the number sent for those
        // types.
        obj.put("c", getTipoPreco().ordinal());

        return obj;
    }
}
