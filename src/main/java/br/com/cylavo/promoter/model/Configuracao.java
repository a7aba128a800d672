/*
 * Holds a set of settings values next to an id: three Integers, one Boolean and one String. Unlike
 * the other model classes here, it declares no table constants or JSON factory. Only the id
 * accessors are public. Equals and hashCode compare id alone, so the settings values never affect
 * equality.
 */
package br.com.cylavo.promoter.model;

import java.io.Serializable;

public class Configuracao implements Persistente<Integer>, Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;

    private Integer numeroPromotoresPermitidos;

    private Integer diasParaGerarRoteiroHistorico;

    private Boolean permitirRoteiroPorHistorico;

    private Integer diasCarga;

    private String versaoAtual;

    @Override
    public Integer getId() {
        return id;
    }

    public void setId(final Integer id) {
        this.id = id;
    }

    /**
     * The settings getters and setters are protected, so only this package and subclasses can read
     * or change them. Every field starts null, with no defaults.
     */
    protected Integer getNumeroPromotoresPermitidos() {
        return numeroPromotoresPermitidos;
    }

    protected void setNumeroPromotoresPermitidos(
            final Integer numeroPromotoresPermitidos) {
        this.numeroPromotoresPermitidos = numeroPromotoresPermitidos;
    }

    protected Integer getDiasParaGerarRoteiroHistorico() {
        return diasParaGerarRoteiroHistorico;
    }

    protected void setDiasParaGerarRoteiroHistorico(
            final Integer diasParaGerarRoteiroHistorico) {
        this.diasParaGerarRoteiroHistorico = diasParaGerarRoteiroHistorico;
    }

    protected Boolean getPermitirRoteiroPorHistorico() {
        return permitirRoteiroPorHistorico;
    }

    protected void setPermitirRoteiroPorHistorico(
            final Boolean permitirRoteiroPorHistorico) {
        this.permitirRoteiroPorHistorico = permitirRoteiroPorHistorico;
    }

    protected Integer getDiasCarga() {
        return diasCarga;
    }

    protected void setDiasCarga(final Integer diasCarga) {
        this.diasCarga = diasCarga;
    }

    protected String getVersaoAtual() {
        return versaoAtual;
    }

    protected void setVersaoAtual(final String versaoAtual) {
        this.versaoAtual = versaoAtual;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (id == null ? 0 : id.hashCode());
        return result;
    }

    /**
     * A settings object with a null id equals any other with a null id, whatever values either
     * holds.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof Configuracao))
            return false;
        Configuracao other = (Configuracao) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }
}
