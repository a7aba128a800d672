package br.com.cylavo.promoter.model.util;

import br.com.cylavo.promoter.model.EstoqueIdeal;
import br.com.cylavo.promoter.model.ModeloPesquisaPrecoProduto;
import br.com.cylavo.promoter.model.PesquisaPreco;

import java.io.Serializable;

/**
 * Groups a survey product model with its price survey, ideal stock, stock and price. Every field
 * starts null, and nothing here validates them.
 */
public class EstoqueFrente implements Serializable {

    private ModeloPesquisaPrecoProduto modeloPesquisaPrecoProduto = null;

    private PesquisaPreco pesquisaPreco = null;

    private EstoqueIdeal estoqueIdeal = null;

    private Integer estoque = null;

    private Double preco = null;

    /**
     * The id is the product id of the model, so calling this before setModeloPesquisaPrecoProduto
     * throws NullPointerException.
     */
    public Integer getId() {
        return this.modeloPesquisaPrecoProduto.getProduto().getId();
    }

    public ModeloPesquisaPrecoProduto getModeloPesquisaPrecoProduto() {
        return modeloPesquisaPrecoProduto;
    }

    public void setModeloPesquisaPrecoProduto(ModeloPesquisaPrecoProduto modeloPesquisaPrecoProduto) {
        this.modeloPesquisaPrecoProduto = modeloPesquisaPrecoProduto;
    }

    public PesquisaPreco getPesquisaPreco() {
        return pesquisaPreco;
    }

    public void setPesquisaPreco(PesquisaPreco pesquisaPreco) {
        this.pesquisaPreco = pesquisaPreco;
    }

    public EstoqueIdeal getEstoqueIdeal() {
        return estoqueIdeal;
    }

    public void setEstoqueIdeal(EstoqueIdeal estoqueIdeal) {
        this.estoqueIdeal = estoqueIdeal;
    }

    public Integer getEstoque() {
        return estoque;
    }

    public void setEstoque(Integer estoque) {
        this.estoque = estoque;
    }

    public Double getPreco() {
        return preco;
    }

    public void setPreco(Double preco) {
        this.preco = preco;
    }
}
