/*
 * Links one Cliente and one Familia to an integer tempo and maps them to the tempo_atendimento
 * table, which has foreign keys to cliente and familia. toTempoAtendimento is its only JSON entry
 * point and builds the two related entities through their own parsers.
 */
package br.com.cylavo.promoter.model;

import android.provider.BaseColumns;

import org.json.JSONException;
import org.json.JSONObject;

public class TempoAtendimento implements Persistente<Integer> {

    public static final String TABELA = "tempo_atendimento";
    public static final String COL_ID = BaseColumns._ID;
    public static final String COL_CLIENTE = "id_cliente";
    public static final String COL_FAMILIA = "id_familia";
    public static final String COL_TEMPO = "tempo";

    public static final String[] COLUNAS = new String[]{COL_ID, COL_CLIENTE, COL_FAMILIA, COL_TEMPO};

    /**
     * The script drops the table before creating it, which discards stored rows. cliente, familia
     * and tempo are all NOT NULL, so each must be set before a row is written.
     */
    public static final String CREATE_TABLE = new StringBuilder()
            .append("DROP TABLE IF EXISTS ").append(TABELA).append("; ")
            .append(" CREATE TABLE IF NOT EXISTS ").append(TABELA).append("(")
            .append(COL_ID).append(" INTEGER PRIMARY KEY, ")
            .append(COL_CLIENTE).append(" INTEGER NOT NULL, ")
            .append(COL_FAMILIA).append(" INTEGER NOT NULL, ")
            .append(COL_TEMPO).append(" INTEGER NOT NULL,")
            .append(" FOREIGN KEY( ").append(COL_CLIENTE).append(") REFERENCES ").append("cliente")
            .append("(").append("_id").append("),")
            .append(" FOREIGN KEY( ").append(COL_FAMILIA).append(") REFERENCES ").append("familia")
            .append("(").append("_id").append("))")
            .toString();

    private Integer id;
    private Integer tempo;
    private Cliente cliente;
    private Familia familia;

    @Override
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getTempo() {
        return tempo;
    }

    public void setTempo(Integer tempo) {
        this.tempo = tempo;
    }

    public Cliente getCliente() {
        return cliente;
    }

    public void setCliente(Cliente cliente) {
        this.cliente = cliente;
    }

    public Familia getFamilia() {
        return familia;
    }

    public void setFamilia(Familia familia) {
        this.familia = familia;
    }

    /**
     * Reads compact keys: "a" holds the Cliente object, "b" the Familia object and "c" the integer
     * tempo. All three are required, and a missing key or wrong type throws JSONException. The id
     * is not read, so it stays null until setId is called.
     */
    public static TempoAtendimento toTempoAtendimento(final JSONObject json)
            throws JSONException {
        final TempoAtendimento tempo = new TempoAtendimento();
        tempo.setCliente(Cliente.toCliente(json.getJSONObject("a")));
        tempo.setFamilia(Familia.toFamilia(json.getJSONObject("b")));
        tempo.setTempo(json.getInt("c"));
        return tempo;
    }

}
