/*
 * Holds one PontoExtra record on top of whatever Sincronizavel supplies: a salesperson code, order
 * number, client CNPJ, date, start and end times, and notes. Its accessors are protected, so only
 * subclasses and classes in the same package can read or set the fields. Equality and hashing use
 * only the id, including when the id is null.
 */
package br.com.cylavo.promoter.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Representa um ponto extra.
 */
public class PontoExtra extends Sincronizavel implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String codigoVendedor;

    private String numeroPedido;

    private String cnpjCliente;

    private Date data;

    private Date horaInicio;

    private Date horaFim;

    private String observacoes;

    protected Long getId() {
        return id;
    }

    protected void setId(Long id) {
        this.id = id;
    }

    protected String getCodigoVendedor() {
        return codigoVendedor;
    }

    protected void setCodigoVendedor(String codigoVendedor) {
        this.codigoVendedor = codigoVendedor;
    }

    protected String getNumeroPedido() {
        return numeroPedido;
    }

    protected void setNumeroPedido(String numeroPedido) {
        this.numeroPedido = numeroPedido;
    }

    protected String getCnpjCliente() {
        return cnpjCliente;
    }

    protected void setCnpjCliente(String cnpjCliente) {
        this.cnpjCliente = cnpjCliente;
    }

    protected Date getData() {
        return data;
    }

    protected void setData(Date data) {
        this.data = data;
    }

    protected Date getHoraInicio() {
        return horaInicio;
    }

    protected void setHoraInicio(Date horaInicio) {
        this.horaInicio = horaInicio;
    }

    protected Date getHoraFim() {
        return horaFim;
    }

    protected void setHoraFim(Date horaFim) {
        this.horaFim = horaFim;
    }

    protected String getObservacoes() {
        return observacoes;
    }

    protected void setObservacoes(String observacoes) {
        this.observacoes = observacoes;
    }

    @Override
    public int hashCode() {
        // With no other fields the result is 31 plus the id's hash. An id of 7L gives 31 * 1 + 7 =
        // 38, and a null id gives 31.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof PontoExtra))
            return false;
        PontoExtra other = (PontoExtra) obj;
        // Two objects whose ids are both null count as equal. Because the check uses instanceof, a
        // subclass instance can equal a PontoExtra with the same id.
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }

    @Override
    public String criarCargaJSON() {
        return null;
    }
}
