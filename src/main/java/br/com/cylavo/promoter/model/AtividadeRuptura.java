/*
 * Holds a rupture record that ties a description to an Atividade and a MotivoRuptura, built from a
 * Gson JsonObject by handing nested objects to their own Gson converters.
 */
package br.com.cylavo.promoter.model;

import com.google.gson.JsonObject;

import java.io.Serializable;

public class AtividadeRuptura implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Long id, unlike the Integer ids of the persisted models in this package.
     */
    private Long id;

    private String descricao;

    private Atividade atividade;

    private MotivoRuptura motivoRuptura;

    /**
     * Each key is read only when present, so an absent key leaves the matching field null; nested
     * atividade and motivoRuptura objects go to Atividade.toAtividadeGson and
     * MotivoRuptura.toMotivoRupturaGson.
     */
    public static AtividadeRuptura toAtividadeRupturaGson(final JsonObject gson) {
        final AtividadeRuptura atividadeRuptura = new AtividadeRuptura();
        if (gson.get("id") != null)
            atividadeRuptura.setId(gson.get("id").getAsLong());
        if (gson.get("descricao") != null)
            atividadeRuptura.setDescricao(gson.get("descricao").getAsString());
        if (gson.get("atividade") != null)
            atividadeRuptura.setAtividade(Atividade.toAtividadeGson(gson.get("atividade").getAsJsonObject()));
        if (gson.get("motivoRuptura") != null)
            atividadeRuptura.setMotivoRuptura(MotivoRuptura.toMotivoRupturaGson(gson.get("motivoRuptura").getAsJsonObject()));
        return atividadeRuptura;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public String getDescricao() {
        return this.descricao;
    }

    public void setDescricao(final String descricao) {
        this.descricao = descricao;
    }

    public Atividade getAtividade() {
        return this.atividade;
    }

    public void setAtividade(final Atividade atividade) {
        this.atividade = atividade;
    }

    public MotivoRuptura getMotivoRuptura() {
        return this.motivoRuptura;
    }

    public void setMotivoRuptura(final MotivoRuptura motivoRuptura) {
        this.motivoRuptura = motivoRuptura;
    }
}
