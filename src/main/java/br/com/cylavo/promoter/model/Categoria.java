/*
 * Models a product category within a Familia that can be flagged with a ruptura and a
 * MotivoRuptura during a visit, and then turned into an executed Atividade recording it.
 * toCategoria builds it from a compact JSON object, and estaComRuptura, motivoRuptura and
 * fotoRuptura hold the in-visit state. criarAtividadeDeRuptura copies the description, family and
 * motive into a new activity tied to a given RoteiroRotina.
 */
package br.com.cylavo.promoter.model;

import br.com.cylavo.promoter.enuns.StatusEnvio;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Categoria implements Persistente<Integer>, Serializable, Ruptura {

    public static final String TABELA = "categoria";
    public static final String COL_ID = "_id";
    public static final String COL_DESCRICAO = "descricao";
    public static final String COL_ATIVO = "ativo";
    public static final String COL_FAMILIA = "id_familia";
    /**
     * Only these four columns are stored; the motive, ruptura flag and photo are held in memory
     * and are not part of the table.
     */
    public final static String[] COLUNAS = new String[]{"_id", "descricao", COL_ATIVO, COL_FAMILIA};
    public final static String CREATE_TABLE =
            "DROP TABLE IF EXISTS " + TABELA + "; " +
                    " CREATE TABLE IF NOT EXISTS " + TABELA + "(" +
                    COL_ID + " INTEGER PRIMARY KEY, " +
                    COL_DESCRICAO + " TEXT NOT NULL, " +
                    COL_ATIVO + " TINYINT NOT NULL, " +
                    COL_FAMILIA + " INTEGER NOT NULL, " +
                    " FOREIGN KEY( " + COL_FAMILIA + ") REFERENCES " + "familia" + "(" + "_id" + "))";

    private static final long serialVersionUID = 1L;
    private Integer id;
    private MotivoRuptura motivoRuptura;
    private String descricao;
    /**
     * In-memory defaults: no ruptura flagged, and ativo true until set otherwise.
     */
    private boolean estaComRuptura = false;
    private Boolean ativo = Boolean.TRUE;
    private Familia familia;
    private File fotoRuptura;

    public Categoria() {
    }

    public Categoria(final Integer id) {
        this.id = id;
    }

    /**
     * c equal to 1 means active and any other integer inactive; d must hold a nested family
     * object, parsed by Familia.toFamilia. Throws JSONException if a required key is missing.
     */
    public static Categoria toCategoria(final JSONObject jsonObject) throws JSONException {
        Categoria categoria = new Categoria();

        categoria.setId(jsonObject.getInt("a"));
        categoria.setDescricao(jsonObject.getString("b"));
        categoria.setAtivo((jsonObject.getInt("c")) == 1 ? true : false);
        categoria.setFamilia(Familia.toFamilia(jsonObject.getJSONObject("d")));

        return categoria;
    }

    public Integer getId() {
        return this.id;
    }

    public void setId(final Integer id) {
        this.id = id;
    }

    public MotivoRuptura getMotivoRuptura() {
        return this.motivoRuptura;
    }

    public void setMotivoRuptura(final MotivoRuptura motivoRuptura) {
        this.motivoRuptura = motivoRuptura;
    }

    public void setEstaComRuptura(boolean estaComRuptura) {
        this.estaComRuptura = estaComRuptura;
    }

    public boolean estaComRuptura() {
        return estaComRuptura;
    }

    public String getDescricao() {
        return this.descricao;
    }

    public void setDescricao(final String descricao) {
        this.descricao = descricao;
    }

    /**
     * Builds an activity marked executed now, with estoque false, status NAO_ENVIADO and
     * TipoAtividade 2.
     */
    public Atividade criarAtividadeDeRuptura(final RoteiroRotina roteiroRotina) {
        Atividade atividade = new Atividade();

        atividade.setRoteiroRotina(roteiroRotina);
        atividade.setDescricaoAtividade(this.getDescricao());
        // The motive id is stored as text in the comment field, or null when no motive is set; for
        // example, motive id 3 becomes "3".
        atividade.setComentarioRuptura(this.motivoRuptura != null ? String.valueOf(this.getMotivoRuptura().getId()) : null);
        atividade.setDataHoraExecucao(new Date());
        atividade.setEstoque(Boolean.FALSE);
        atividade.setExecutado(Boolean.TRUE);
        atividade.setFamilia(this.getFamilia());
        atividade.setStatusEnvio(StatusEnvio.NAO_ENVIADO);
        atividade.setTipoAtividade(new TipoAtividade(2));
        // The id is the negated execution time in milliseconds, for example a time of 1,700,000 ms
        // gives -1,700,000. It reads the Date set a few lines above, so that assignment must come
        // first.
        atividade.setId(-atividade.getDataHoraExecucao().getTime());

        return atividade;
    }

    public Boolean getAtivo() {
        return this.ativo;
    }

    public void setAtivo(final Boolean ativo) {
        this.ativo = ativo;
    }

    public Familia getFamilia() {
        return this.familia;
    }

    public void setFamilia(final Familia familia) {
        this.familia = familia;
    }

    @Override
    public File getFotoRuptura() {
        return fotoRuptura;
    }

    @Override
    public void setFotoRuptura(File fotoRuptura) {
        this.fotoRuptura = fotoRuptura;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("Categoria{");
        sb.append("id=").append(this.id);
        sb.append(", descricao='").append(this.descricao).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
