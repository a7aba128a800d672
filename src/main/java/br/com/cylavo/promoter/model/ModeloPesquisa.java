/*
 * Represents a survey template with a description, a date range, a deletion flag and the routine
 * entries that use it. It maps to the `modelo_pesquisa` table and is built from org.json input.
 * The factory parses the nested routines and links each one back to its parent. equals and
 * hashCode rely only on the id.
 */
package br.com.cylavo.promoter.model;

import br.com.cylavo.promoter.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModeloPesquisa implements Persistente<Integer>, Serializable {

    private static final long serialVersionUID = 1L;

    public static final String TABELA = "modelo_pesquisa";

    public static final String COL_ID = "_id";

    public static final String COL_DESCRICAO = "descricao";

    public static final String COL_DATA_INICIAL = "data_inicial";

    public static final String COL_DATA_FINAL = "data_final";

    public static final String COL_EXCLUIDO = "excluido";

    public static final String[] COLUNAS = {COL_ID, COL_DESCRICAO, COL_DATA_INICIAL, COL_DATA_FINAL, COL_EXCLUIDO};

    /**
     * The dates are stored as TEXT; `data_final` is the only nullable column, so a survey may have
     * no end date. The DROP wipes stored surveys.
     */
    public static final String CREATE_TABLE = "DROP TABLE IF EXISTS " + TABELA + "; " + " CREATE TABLE IF NOT EXISTS " + TABELA + "(" + COL_ID + " INTEGER PRIMARY KEY, " + COL_DESCRICAO
            + " TEXT NOT NULL, " + COL_DATA_INICIAL + " TEXT NOT NULL, " + COL_DATA_FINAL + " TEXT, " + COL_EXCLUIDO + " TINYINT NOT NULL) ";

    private Integer id;

    private String descricao;

    private Date dataInicio;

    private Date dataFinal;

    /**
     * No default here, so a survey made through a constructor has a null flag until it is set.
     */
    private Boolean excluido;

    private List<RoteiroRotina> roteiroRotinas;

    /**
     * Every key from "a" to "f" is read with a get method, so a missing key throws JSONException
     * and no partial object is returned.
     */
    public static ModeloPesquisa toModeloPesquisa(JSONObject objectJson) throws JSONException {
        ModeloPesquisa pesquisa = new ModeloPesquisa();
        pesquisa.setId(objectJson.getInt("a"));
        pesquisa.setDescricao(objectJson.getString("b"));
        // Only the number 1 gives TRUE; any other value gives FALSE.
        pesquisa.setExcluido(objectJson.getInt("c") == 1 ? Boolean.TRUE : Boolean.FALSE);
        // Both dates use the pattern of a four-digit year followed by two-digit month and day, for
        // example "20230704".
        pesquisa.setDataInicio(Utils.parseDate(objectJson.getString("d"), "yyyyMMdd"));
        pesquisa.setDataFinal(Utils.parseDate(objectJson.getString("e"), "yyyyMMdd"));
        JSONArray jsonArray = objectJson.getJSONArray("f");
        // The list is created before the loop, so an empty array "f" yields an empty list rather
        // than null.
        pesquisa.setRoteiroRotinas(new ArrayList<RoteiroRotina>());
        for (int i = 0; i < jsonArray.length(); i++) {
            RoteiroRotina roteiro = RoteiroRotina.toRoteiroRotina(jsonArray.getJSONObject(i));
            // Points each routine back at this survey before adding it, so code holding only a
            // routine can reach its survey.
            roteiro.setModeloPesquisa(pesquisa);
            pesquisa.getRoteiroRotinas().add(roteiro);
        }

        return pesquisa;
    }

    public ModeloPesquisa() {
    }

    public ModeloPesquisa(Integer id) {
        this.id = id;
    }

    @Override
    public Integer getId() {
        return this.id;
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

    public Date getDataInicio() {
        return dataInicio;
    }

    public void setDataInicio(Date dataInicio) {
        this.dataInicio = dataInicio;
    }

    public Date getDataFinal() {
        return dataFinal;
    }

    public void setDataFinal(Date dataFinal) {
        this.dataFinal = dataFinal;
    }

    public Boolean getExcluido() {
        return excluido;
    }

    public void setExcluido(Boolean excluido) {
        this.excluido = excluido;
    }

    public List<RoteiroRotina> getRoteiroRotinas() {
        return roteiroRotinas;
    }

    public void setRoteiroRotinas(List<RoteiroRotina> roteiroRotinas) {
        this.roteiroRotinas = roteiroRotinas;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof ModeloPesquisa)) {
            return false;
        }
        ModeloPesquisa other = (ModeloPesquisa) obj;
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
        // The routine list is left out, so the text stays short however many routines the survey
        // has.
        return "ModeloPesquisa [id=" + id + ", descricao=" + descricao + ", dataInicio=" + dataInicio + ", dataFinal=" + dataFinal + ", excluido=" + excluido + "]";
    }

}
