package br.com.cylavo.promoter.model.util;

import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Categoria;
import br.com.cylavo.promoter.model.MotivoRuptura;
import br.com.cylavo.promoter.model.Persistente;

import java.io.Serializable;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class RupturaCategoria implements Persistente<Integer>, Serializable {

	private static final long serialVersionUID = 1L;
	
	public static final String TABELA = "ruptura_categoria";

    public static final String COL_ID = "_id";
    public static final String COL_ATIVIDADE = "id_atividade";
    public static final String COL_CATEGORIA = "id_categoria";
    public static final String COL_MOTIVO_RUPTURA = "id_motivo_ruptura";
    public static final String COL_SINCRONIZADO = "sincronizado";
    public static final String COL_OBSERVACAO_RUPTURA = "observacao_ruptura";

    /**
     * Listed in the same order as the columns declared in CREATE_TABLE.
     */
    public static final String[] COLUNAS = new String[] {
            COL_ID,
            COL_ATIVIDADE,
            COL_CATEGORIA,
            COL_MOTIVO_RUPTURA,
            COL_SINCRONIZADO,
            COL_OBSERVACAO_RUPTURA};
	
	/**
	 * The DROP runs before the CREATE, so executing this string discards any rows already in the
	 * table.
	 */
	public static final String CREATE_TABLE = "DROP TABLE IF EXISTS "+TABELA+"; "+
            " CREATE TABLE IF NOT EXISTS " + TABELA + "(" +
			COL_ID + " INTEGER PRIMARY KEY, " + COL_ATIVIDADE + " INTEGER NOT NULL, " +
            COL_CATEGORIA  + " INTEGER NOT NULL, " + COL_MOTIVO_RUPTURA + " INTEGER NOT NULL, " +
            COL_SINCRONIZADO + " TINYINT NOT NULL, " + COL_OBSERVACAO_RUPTURA + " TEXT, " +
            " FOREIGN KEY( " + COL_ATIVIDADE + ") REFERENCES " + "atividade" + "(" + "_id" + "), " +
            " FOREIGN KEY( " + COL_CATEGORIA + ") REFERENCES " + "categoria" + "(" + "_id" + "), " +
            " FOREIGN KEY( " + COL_MOTIVO_RUPTURA + ") REFERENCES " + "motivo_ruptura" + "(" + "_id" + "))";
	
	private Integer id;
	
	private Atividade atividade;

	private Categoria categoria;

    private MotivoRuptura motivoRuptura;

    private String observacaoRuptura;
    
    /**
     * New instances start as FALSE, which matches the NOT NULL sincronizado column.
     */
    private Boolean sincronizado = Boolean.FALSE;

    @Override
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Atividade getAtividade() {
        return atividade;
    }

    public void setAtividade(Atividade atividade) {
        this.atividade = atividade;
    }

    public Categoria getCategoria() {
        return categoria;
    }

    public void setCategoria(Categoria categoria) {
        this.categoria = categoria;
    }

	public MotivoRuptura getMotivoRuptura() {
		return motivoRuptura;
	}

	public void setMotivoRuptura(MotivoRuptura motivoRuptura) {
		this.motivoRuptura = motivoRuptura;
	}

	public String getObservacaoRuptura() {
		return observacaoRuptura;
	}

	public void setObservacaoRuptura(String observacaoRuptura) {
		this.observacaoRuptura = observacaoRuptura;
	}
	
	public Boolean getSincronizado() {
		return sincronizado;
	}

	public void setSincronizado(Boolean sincronizado) {
		this.sincronizado = sincronizado;
	}
	
	/**
	 * Optional fields are left out of the object rather than sent as null. The id and sincronizado
	 * are never included.
	 */
	public JSONObject toJSON() throws JSONException {

        JSONObject jsonObject = new JSONObject();
        
        if (this.getAtividade() != null)  {
            jsonObject.put("idAtividade", this.getAtividade().getId());

            // dataHora is 14 digits, year through seconds with no separators, in the device's
            // default time zone.
            if (this.getAtividade().getDataHoraExecucao() != null) {
                jsonObject.put("dataHora", new SimpleDateFormat("yyyyMMddHHmmss").format(this.getAtividade().getDataHoraExecucao()));
            }
        }
        
        // Categoria is required here: a null categoria throws NullPointerException.
        jsonObject.put("idCategoria", this.getCategoria().getId());

        if (this.getMotivoRuptura() != null) {
            jsonObject.put("idMotivoRuptura", this.getMotivoRuptura().getId());
        }

        if (this.getObservacaoRuptura() != null) {
            jsonObject.put("observacao", this.getObservacaoRuptura());
        }

        return jsonObject;
    }
}
