/*
 * Holds one answer to a checklist question, linking the template question to whichever execution
 * record was filled in. It also carries the customer, the promoter, product, family, group and
 * supplier sets, and the Android views used to show the answer. An answer counts as executed once
 * any of its four execution references is set. getExecucaoModeloChecklist and getFotos pick the
 * first non-null one in a fixed order, and setRelacionamentoLojaPerfeita pushes its value into one
 * of them. Equality and hashing rest only on the template question, so hash-based collections keep
 * one answer per question.
 */
package br.com.cylavo.promoter.model;

import android.view.View;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Resposta implements Serializable {

    private static final long serialVersionUID = 1L;

    private Pergunta pergunta;

    private ModeloChecklistPergunta modeloChecklistPergunta;

    /**
     * The four execution references start null, and which one is set decides what isExecutado,
     * getExecucaoModeloChecklist, getFotos and setRelacionamentoLojaPerfeita report or touch.
     */
    private ExecucaoChecklist execucaoChecklist = null;

    private ExecucaoModeloChecklistAtividade execucaoModeloChecklistAtividade = null;

    private ExecucaoModeloChecklistAvulso execucaoModeloChecklistAvulso = null;

    private ExecucaoModeloChecklistNotificacao execucaoModeloChecklistNotificacao = null;

    private Cliente cliente = null;

    private RelacionamentoLojaPerfeita relacionamentoLojaPerfeita;

    private Promotor promotor;

    /**
     * The filter sets start empty rather than null, so callers can add to them directly; the
     * setters replace the whole set.
     */
    private Set<Produto> produtos = new HashSet<>();

    private Set<Familia> familias = new HashSet<>();

    private Set<Grupo> grupos = new HashSet<>();

    private Set<Fornecedor> fornecedores = new HashSet<>();

    /**
     * Both views are transient, so serialization skips them and they come back null after
     * deserialization; they only hold for the live screen.
     */
    private transient View view;

    private transient View viewFoto;

    private int posicao = 0;

    public Pergunta getPergunta() {
        return pergunta;
    }

    public void setPergunta(Pergunta pergunta) {
        this.pergunta = pergunta;
    }

    public ModeloChecklistPergunta getModeloChecklistPergunta() {
        return modeloChecklistPergunta;
    }

    public void setModeloChecklistPergunta(ModeloChecklistPergunta modeloChecklistPergunta) {
        this.modeloChecklistPergunta = modeloChecklistPergunta;
    }

    public ExecucaoChecklist getExecucaoChecklist() {
        return execucaoChecklist;
    }

    public void setExecucaoChecklist(ExecucaoChecklist execucaoChecklist) {
        this.execucaoChecklist = execucaoChecklist;
    }

    public ExecucaoModeloChecklistAtividade getExecucaoModeloChecklistAtividade() {
        return execucaoModeloChecklistAtividade;
    }

    public void setExecucaoModeloChecklistAtividade(ExecucaoModeloChecklistAtividade execucaoModeloChecklistAtividade) {
        this.execucaoModeloChecklistAtividade = execucaoModeloChecklistAtividade;
    }

    public ExecucaoModeloChecklistAvulso getExecucaoModeloChecklistAvulso() {
        return execucaoModeloChecklistAvulso;
    }

    public void setExecucaoModeloChecklistAvulso(ExecucaoModeloChecklistAvulso execucaoModeloChecklistAvulso) {
        this.execucaoModeloChecklistAvulso = execucaoModeloChecklistAvulso;
    }

    public ExecucaoModeloChecklistNotificacao getExecucaoModeloChecklistNotificacao() {
        return execucaoModeloChecklistNotificacao;
    }

    public void setExecucaoModeloChecklistNotificacao(ExecucaoModeloChecklistNotificacao execucaoModeloChecklistNotificacao) {
        this.execucaoModeloChecklistNotificacao = execucaoModeloChecklistNotificacao;
    }

    /**
     * Checks atividade, then avulso, then notificacao, then the plain checklist execution, and
     * returns the first one set. For example, with both avulso and execucaoChecklist set, it
     * returns the avulso one. It returns null exactly when isExecutado is false.
     */
    public ExecucaoModeloChecklist getExecucaoModeloChecklist() {
        if (execucaoModeloChecklistAtividade != null) {
            return execucaoModeloChecklistAtividade;
        } else if (execucaoModeloChecklistAvulso != null) {
            return execucaoModeloChecklistAvulso;
        } else if (execucaoModeloChecklistNotificacao != null) {
            return execucaoModeloChecklistNotificacao;
        } else if (execucaoChecklist != null) {
            return execucaoChecklist;
        }
        return null;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public View getViewFoto() {
        return viewFoto;
    }

    public void setViewFoto(View viewFoto) {
        this.viewFoto = viewFoto;
    }

    public Cliente getCliente() {
        return cliente;
    }

    public void setCliente(Cliente cliente) {
        this.cliente = cliente;
    }

    public Set<Produto> getProdutos() {
        return produtos;
    }

    public void setProdutos(Set<Produto> produtos) {
        this.produtos = produtos;
    }

    /**
     * True when any of the four execution references is set, which matches
     * getExecucaoModeloChecklist returning non-null.
     */
    public boolean isExecutado() {
        return execucaoModeloChecklistAtividade != null || execucaoModeloChecklistNotificacao != null || execucaoModeloChecklistAvulso != null || execucaoChecklist != null;
    }

    /**
     * Uses the same priority order as getExecucaoModeloChecklist and returns that execution's own
     * photo list.
     */
    public List<Foto> getFotos() {
        if (execucaoModeloChecklistAtividade != null)
            return execucaoModeloChecklistAtividade.getFotos();
        else if (execucaoModeloChecklistAvulso != null)
            return execucaoModeloChecklistAvulso.getFotos();
        else if (execucaoModeloChecklistNotificacao != null)
            return execucaoModeloChecklistNotificacao.getFotos();
        else if(execucaoChecklist != null)
            return execucaoChecklist.getFotos();
        // With no execution this is a new empty list that is not kept, so adding to it stores
        // nothing on this answer.
        return new ArrayList<>();
    }

    /**
     * Two answers are equal whenever their template questions are equal, whatever their execution,
     * customer or filters. modeloChecklistPergunta must be set on this instance, because its
     * equals is called directly.
     */
    @Override
    public boolean equals(Object obj) {
        if(this == obj){
            return true;
        }
        else if(!(obj instanceof Resposta)){
            return false;
        }
        else {
            Resposta resposta = (Resposta) obj;
            return getModeloChecklistPergunta().equals(resposta.getModeloChecklistPergunta());
        }
    }

    public Set<Familia> getFamilias() {
        return familias;
    }

    public void setFamilias(Set<Familia> familias) {
        this.familias = familias;
    }

    public Set<Grupo> getGrupos() {
        return grupos;
    }

    public void setGrupos(Set<Grupo> grupos) {
        this.grupos = grupos;
    }

    public Set<Fornecedor> getFornecedores() {
        return fornecedores;
    }

    public void setFornecedores(Set<Fornecedor> fornecedores) {
        this.fornecedores = fornecedores;
    }

    public int getPosicao() {
        return posicao;
    }

    public void setPosicao(int posicao) {
        this.posicao = posicao;
    }

    @Override
    public int hashCode() {
        // Hashes the same field that equals compares, keeping hash-based collections consistent;
        // this also needs modeloChecklistPergunta to be non-null.
        return getModeloChecklistPergunta().hashCode();
    }

    public RelacionamentoLojaPerfeita getRelacionamentoLojaPerfeita() {
        return relacionamentoLojaPerfeita;
    }

    public void setRelacionamentoLojaPerfeita(RelacionamentoLojaPerfeita relacionamentoLojaPerfeita) {
        this.relacionamentoLojaPerfeita = relacionamentoLojaPerfeita;
        // Propagates only to the first set reference among execucaoChecklist, atividade and
        // notificacao, in that order. An avulso execution does not receive the value, and with
        // none set only this field changes.
        if(execucaoChecklist != null)
            execucaoChecklist.setRelacionamentoLojaPerfeita(relacionamentoLojaPerfeita);
        else if(execucaoModeloChecklistAtividade != null)
            execucaoModeloChecklistAtividade.setRelacionamentoLojaPerfeita(relacionamentoLojaPerfeita);
        else if(execucaoModeloChecklistNotificacao != null)
            execucaoModeloChecklistNotificacao.setRelacionamentoLojaPerfeita(relacionamentoLojaPerfeita);
    }

    public Promotor getPromotor() {
        return promotor;
    }

    public void setPromotor(Promotor promotor) {
        this.promotor = promotor;
    }
}
