package br.com.cylavo.promoter.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Common part of a stored checklist answer: the value, its photos and the optional product,
 * family, group or supplier the answer refers to. Each subclass has its own table.
 */
public abstract class ExecucaoModeloChecklist extends Sincronizavel implements Persistente<Integer> {

	private static final long serialVersionUID = 1L;

	private Integer id;

	private String valor;

	/**
	 * Starts as an empty list, so photos can be added to a new answer.
	 */
	private List<Foto> fotos = new ArrayList<Foto>();

	private Produto produto;

	private Familia familia;

	private Grupo grupo;

	private Fornecedor fornecedor;

	@Override
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}

	public List<Foto> getFotos() {
		return fotos;
	}

	public void setFotos(List<Foto> fotos) {
		this.fotos = fotos;
	}

	public Produto getProduto() {
		return produto;
	}

	public void setProduto(Produto produto) {
		this.produto = produto;
	}

	public Familia getFamilia() {
		return familia;
	}

	public void setFamilia(Familia familia) {
		this.familia = familia;
	}

	public Grupo getGrupo() {
		return grupo;
	}

	public void setGrupo(Grupo grupo) {
		this.grupo = grupo;
	}

	public Fornecedor getFornecedor() {
		return fornecedor;
	}

	public void setFornecedor(Fornecedor fornecedor) {
		this.fornecedor = fornecedor;
	}

	/**
	 * Stores the perfect-store item in the field of its runtime type. Null or any other type
	 * changes nothing.
	 */
	public void setRelacionamentoLojaPerfeita(RelacionamentoLojaPerfeita relacionamentoLojaPerfeita) {
		if (relacionamentoLojaPerfeita instanceof Produto) {
			setProduto((Produto) relacionamentoLojaPerfeita);
		} else if (relacionamentoLojaPerfeita instanceof Familia) {
			setFamilia((Familia) relacionamentoLojaPerfeita);
		} else if (relacionamentoLojaPerfeita instanceof Grupo) {
			setGrupo((Grupo) relacionamentoLojaPerfeita);
		} else if (relacionamentoLojaPerfeita instanceof Fornecedor) {
			setFornecedor((Fornecedor) relacionamentoLojaPerfeita);
		}
	}
}
