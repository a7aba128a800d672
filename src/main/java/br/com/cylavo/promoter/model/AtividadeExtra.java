/*
 * Models an extra activity that can be scheduled on chosen weekdays and limited to sets of client
 * ids and RamoAtividade ids. It also holds the SQLite schema constants for its own table and for a
 * join table that links it to activities. toAtividadeExtra builds an instance from a compact JSON
 * object with single-letter keys, flattening the weekday flags and id arrays into
 * semicolon-terminated strings. contemCliente and contemRamoAtividade later split those strings to
 * test membership. Identity in equals and hashCode rests on id alone.
 */
package br.com.cylavo.promoter.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AtividadeExtra implements Persistente<Integer>, Serializable {

    public static final String TABELA = "atividade_extra";
    public static final String COL_ID = "_id";
    public static final String COL_DESCRICAO = "descricao";
    public static final String COL_STATUS = "status";
    public static final String COL_DIAS_SEMANA = "dias_semana";
    public static final String COL_CLIENTES = "clientes";
    public static final String COL_RAMO_ATIVIDADE = "ramo_atividades";
    /**
     * Column order here differs from CREATE_TABLE, which puts ramo_atividades before clientes;
     * anything reading results by position follows this array, not the table definition.
     */
    public static final String[] COLUNAS = new String[]{COL_ID, COL_DESCRICAO, COL_STATUS, COL_DIAS_SEMANA, COL_CLIENTES, COL_RAMO_ATIVIDADE};
    /**
     * Foreign-key column name shared with the nested AtividadeExtraAtividade join table.
     */
    public static final String COL_ATIVIDADE_EXTRA = "id_atividade_extra";
    /**
     * Starts with DROP TABLE, so running this string discards any existing rows before recreating
     * the table; ramo_atividades and clientes are the only nullable columns, matching the JSON
     * keys that may be absent.
     */
    public final static String CREATE_TABLE =
            "DROP TABLE IF EXISTS " + TABELA + "; " +
                    " CREATE TABLE IF NOT EXISTS " + TABELA + "(" +
                    COL_ID + " INTEGER PRIMARY KEY, " +
                    COL_DESCRICAO + " TEXT NOT NULL, " +
                    COL_STATUS + " TINYINT NOT NULL, " +
                    COL_DIAS_SEMANA + " TEXT NOT NULL, " +
                    COL_RAMO_ATIVIDADE + " TEXT, " +
                    COL_CLIENTES + " TEXT) ";
    private static final long serialVersionUID = 1L;
    /**
     * Initialized to an empty list so toAtividadeExtra can append to it directly; setAtividades
     * replaces the list reference.
     */
    private List<Atividade> atividades = new ArrayList<Atividade>();
    private Integer id;
    private String descricao;
    private Boolean ativo;
    /**
     * Weekday numbers 1 to 7, each followed by ';', as built in toAtividadeExtra.
     */
    private String diasSemana;
    /**
     * Client ids, each followed by ';'; a null or empty value means no restriction in
     * contemCliente.
     */
    private String clientes;
    private String ramoAtividades;


    public AtividadeExtra() {
    }

    public AtividadeExtra(Integer id) {
        this.id = id;
    }

    /**
     * Throws JSONException if a, b, c or d is missing or has the wrong type; e, f and h are
     * optional, and when one is absent its field keeps its default.
     */
    public static AtividadeExtra toAtividadeExtra(final JSONObject jsonObject) throws JSONException {
        AtividadeExtra atividadeExtra = new AtividadeExtra();

        atividadeExtra.setId(jsonObject.getInt("a"));
        atividadeExtra.setDescricao(jsonObject.getString("b"));
        // Only the value 1 means active; 0, 2 or any other integer gives false.
        atividadeExtra.setAtivo((jsonObject.getInt("c")) == 1 ? true : false);

        StringBuilder diasSemanasSb = new StringBuilder();
        // The seven boolean keys a to g map in order to weekday numbers 1 to 7, appended in
        // ascending order; for example a=true and c=true with the others false gives "1;3;", and
        // all false gives an empty string.
        JSONObject jsonDiasSemana = jsonObject.getJSONObject("d");
        if (jsonDiasSemana.getBoolean("a"))
            diasSemanasSb.append("1;");
        if (jsonDiasSemana.getBoolean("b"))
            diasSemanasSb.append("2;");
        if (jsonDiasSemana.getBoolean("c"))
            diasSemanasSb.append("3;");
        if (jsonDiasSemana.getBoolean("d"))
            diasSemanasSb.append("4;");
        if (jsonDiasSemana.getBoolean("e"))
            diasSemanasSb.append("5;");
        if (jsonDiasSemana.getBoolean("f"))
            diasSemanasSb.append("6;");
        if (jsonDiasSemana.getBoolean("g"))
            diasSemanasSb.append("7;");
        atividadeExtra.setDiasSemana(diasSemanasSb.toString());

        if (jsonObject.has("e")) {
            JSONArray clientesJSON = jsonObject.getJSONArray("e");
            StringBuilder clientesSB = new StringBuilder();
            // Ids are appended as longs with a trailing ';', so [12, 40] becomes "12;40;"; an
            // empty array gives an empty string.
            for (int j = 0; j < clientesJSON.length(); ++j) {
                clientesSB.append(clientesJSON.getLong(j)).append(";");
            }
            atividadeExtra.setClientes(clientesSB.toString());
        }

        if (jsonObject.has("f")) {
            JSONArray atividadesJSON = jsonObject.getJSONArray("f");
            for (int j = 0; j < atividadesJSON.length(); ++j) {
                // Each nested object goes through Atividade's standard-route parser and is given a
                // fresh RoteiroRotina built with 0 before being added to the list.
                Atividade atividade = Atividade.toAtividadeRoteiroPadrao(atividadesJSON.getJSONObject(j));
                RoteiroRotina rotina = new RoteiroRotina(0);
                atividade.setRoteiroRotina(rotina);
                atividadeExtra.getAtividades().add(atividade);
            }
        }

        if (jsonObject.has("h")) {
            JSONArray ramoAtividadeJSON = jsonObject.getJSONArray("h");
            StringBuilder ramoAtividadeSB = new StringBuilder();
            for (int j = 0; j < ramoAtividadeJSON.length(); ++j) {
                ramoAtividadeSB.append(ramoAtividadeJSON.getLong(j)).append(";");
            }
            atividadeExtra.setRamoAtividades(ramoAtividadeSB.toString());
        }

        return atividadeExtra;
    }

    @Override
    public Integer getId() {
        return this.id;
    }

    public void setId(final Integer id) {
        this.id = id;
    }

    public String getDescricao() {
        return this.descricao;
    }

    public void setDescricao(final String descricao) {
        this.descricao = descricao;
    }

    public Boolean getAtivo() {
        return this.ativo;
    }

    public void setAtivo(final Boolean ativo) {
        this.ativo = ativo;
    }

    public String getDiasSemana() {
        return this.diasSemana;
    }

    public void setDiasSemana(final String diasSemana) {
        this.diasSemana = diasSemana;
    }

    public String getClientes() {
        return this.clientes;
    }

    public void setClientes(final String clientes) {
        this.clientes = clientes;
    }

    public List<Atividade> getAtividades() {
        return this.atividades;
    }

    public void setAtividades(final List<Atividade> atividades) {
        this.atividades = atividades;
    }

    public String getRamoAtividades() {
        return this.ramoAtividades;
    }

    public void setRamoAtividades(final String ramoAtividades) {
        this.ramoAtividades = ramoAtividades;
    }

    /**
     * Only id takes part, consistent with equals; id 5 gives 31 * 1 + 5 = 36, and a null id gives
     * 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.id == null) ? 0 : this.id.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof AtividadeExtra)) {
            return false;
        }
        final AtividadeExtra other = (AtividadeExtra) obj;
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
        final StringBuffer sb = new StringBuffer("AtividadeExtra{");
        sb.append("id=").append(this.id);
        sb.append(", descricao='").append(this.descricao).append('\'');
        sb.append(", ativo=").append(this.ativo);
        sb.append(", diasSemana='").append(this.diasSemana).append('\'');
        sb.append(", clientes='").append(this.clientes).append('\'');
        sb.append(", atividades=[");
        // Each nested activity is followed by a newline inside the brackets.
        for (Atividade atividade : atividades)
            sb.append(atividade.toString()).append("\n");
        sb.append("]").append('}');
        return sb.toString();
    }

    /**
     * Returns true when no client list is set, so an unrestricted activity applies to every
     * client. Otherwise it matches the client id as text: with clientes "12;40;", a client with id
     * 40 matches and one with id 4 does not, because whole tokens are compared.
     */
    public boolean contemCliente(final Cliente cliente) {
        if (this.clientes == null || this.clientes.isEmpty())
            return true;
        final String[] clientesIds = this.clientes.split(";");
        // String.split drops trailing empty strings, so a value such as ";" yields a zero-length
        // array and is treated like no restriction.
        if (clientesIds.length == 0) {
            return true;
        }
        return Arrays.asList(clientesIds).contains(String.valueOf(cliente.getId()));
    }

    /**
     * Same rules as contemCliente, applied to the ramoAtividades id list.
     */
    public boolean contemRamoAtividade(RamoAtividade ramoAtividade) {
        if (this.ramoAtividades == null || this.ramoAtividades.isEmpty())
            return true;
        final String[] ramoAtividadesId = this.ramoAtividades.split(";");
        if (ramoAtividadesId.length == 0) {
            return true;
        }
        return Arrays.asList(ramoAtividadesId).contains(String.valueOf(ramoAtividade.getId()));
    }

    /**
     * Join table linking extra activities to activities; the composite primary key allows each
     * pair only once.
     */
    public static final class AtividadeExtraAtividade {
        public static final String TABELA = "atividade_extra_has_atividade";
        public static final String COL_ATIVIDADE = "id_atividade";
        public static final String[] COLUNAS = new String[]{COL_ATIVIDADE_EXTRA, COL_ATIVIDADE};

        public final static String CREATE_TABLE =
                "DROP TABLE IF EXISTS " + TABELA + "; " +
                        " CREATE TABLE IF NOT EXISTS " + TABELA + " (" +
                        COL_ATIVIDADE_EXTRA + " INTEGER NOT NULL, " +
                        COL_ATIVIDADE + " INTEGER NOT NULL, " +
                        " PRIMARY KEY( " + COL_ATIVIDADE_EXTRA + "," + COL_ATIVIDADE + "), " +
                        " FOREIGN KEY( " + COL_ATIVIDADE_EXTRA + ") REFERENCES " + AtividadeExtra.TABELA + "(" + AtividadeExtra.COL_ID + ")," +
                        " FOREIGN KEY( " + COL_ATIVIDADE + ") REFERENCES " + "atividade" + "(" + "_id" + "));";

    }

}
