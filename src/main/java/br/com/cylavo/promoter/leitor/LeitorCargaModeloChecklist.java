/*
 * Builds a ModeloChecklist from one split record. Id and description are required. Each later
 * field, from the active flag at position 3 to the purchase-history flag at position 13, is read
 * only when the record is long enough to contain it. Positions 8 to 11 hold comma-separated id
 * lists that become Fornecedor, Grupo, Familia and Produto relationships on the model. Any
 * failure, including a bad number or enum index, rejects the whole record as a PromoterException.
 */
package br.com.cylavo.promoter.leitor;

import br.com.cylavo.promoter.enuns.FotoFornecedorFamiliaChecklist;
import br.com.cylavo.promoter.enuns.TipoModeloChecklist;
import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.Fornecedor;
import br.com.cylavo.promoter.model.Grupo;
import br.com.cylavo.promoter.model.ModeloChecklist;
import br.com.cylavo.promoter.model.Produto;

public class LeitorCargaModeloChecklist extends LeitorCarga {

    private static final int DESCRICAO = 2;
    private static final int ATIVO = 3;
    private static final int AVULSO = 4;
    private static final int TIPO_MODELO_CHECKLIST = 5;
    private static final int FORNECEDOR = 6;
    private static final int FAMILIA = 7;
    private static final int FORNECEDORES = 8;
    private static final int GRUPOS = 9;
    private static final int FAMILIAS = 10;
    private static final int PRODUTOS = 11;
    private static final int FOTO_FORNECEDOR = 12;
    private static final int USAR_HISTORICO_COMPRAS = 13;

    /**
     * Position of the load key that getIdCarga returns for operations other than "D" and "AT".
     */
    private static final int ID_CARGA = 14;

    public LeitorCargaModeloChecklist(String cargaStr) {
        super(cargaStr, "40");
    }

    public ModeloChecklist getModeloChecklist() throws PromoterException {
        try {
            ModeloChecklist modeloChecklist = new ModeloChecklist();
            modeloChecklist.setId(Integer.parseInt(getValor(1)));
            modeloChecklist.setDescricao(getValor(DESCRICAO));
            // Each length guard lets shorter records parse: a record of length 4 sets ativo but
            // leaves every later field at its default.
            if (cargaStr.length > 3) {
                // Only the exact text "1" means true; "0", "true" or anything else gives false.
                modeloChecklist.setAtivo("1".equals(getValor(3)) ? true : false);
            }
            if (cargaStr.length > 4) {
                modeloChecklist.setAvulso("1".equals(getValor(4)) ? true : false);
            }
            if (cargaStr.length > 5) {
                // The number is an ordinal into TipoModeloChecklist.values(): "0" picks the first
                // constant, and an index past the last constant throws and rejects the record.
                modeloChecklist.setTipoModeloChecklist(TipoModeloChecklist.values()[Integer.parseInt(getValor(TIPO_MODELO_CHECKLIST))]);
            }
            if (cargaStr.length > 6) {
                String ID_FORNECEDOR = getValor(FORNECEDOR);
                // A null value leaves the supplier id unset instead of failing.
                if (ID_FORNECEDOR != null) {
                    modeloChecklist.setIdFornecedor(Integer.parseInt(ID_FORNECEDOR));
                }
            }
            if (cargaStr.length > 7) {
                String ID_FAMILIA = getValor(FAMILIA);
                if (ID_FAMILIA != null) {
                    modeloChecklist.setIdFamilia(Integer.parseInt(ID_FAMILIA));
                }
            }
            /* Carrega a lista de fornecedores */
            if (cargaStr.length > 8) {
                String IDS_FORNECEDORES = getValor(FORNECEDORES);
                if (IDS_FORNECEDORES != null) {
                    // The "[,]" pattern splits on commas, so "3,7" adds Fornecedor 3 and
                    // Fornecedor 7. An empty string yields one empty piece, which Integer.valueOf
                    // rejects, failing the record.
                    for (String idFornecedor : IDS_FORNECEDORES.split("[,]")) {
                        modeloChecklist.adicionarRelacionamento(new Fornecedor(Integer.valueOf(idFornecedor)));
                    }
                }
            }
            /* Carrega a lista de grupos */
            if (cargaStr.length > 9) {
                String IDS_GRUPO = getValor(GRUPOS);
                if (IDS_GRUPO != null) {
                    for (String idGrupo : IDS_GRUPO.split("[,]")) {
                        modeloChecklist.adicionarRelacionamento(new Grupo(Integer.valueOf(idGrupo)));
                    }
                }
            }
            /* Carrega a lista de familias */
            if (cargaStr.length > 10) {
                String IDS_FAMILIA = getValor(FAMILIAS);
                if (IDS_FAMILIA != null) {
                    for (String idFamilia : IDS_FAMILIA.split("[,]")) {
                        modeloChecklist.adicionarRelacionamento(new Familia(Integer.valueOf(idFamilia)));
                    }
                }
            }
            /* Carrega a lista de produtos */
            if (cargaStr.length > 11) {
                String IDS_PRODUTO = getValor(PRODUTOS);
                if (IDS_PRODUTO != null) {
                    for (String idProduto : IDS_PRODUTO.split("[,]")) {
                        modeloChecklist.adicionarRelacionamento(new Produto(Integer.valueOf(idProduto)));
                    }
                }
            }
            if (cargaStr.length > 12) {
                // Same ordinal lookup as the checklist type, here into
                // FotoFornecedorFamiliaChecklist.values().
                modeloChecklist.setFotoFornecedorFamiliaChecklist(FotoFornecedorFamiliaChecklist.values()[Integer.parseInt(getValor(FOTO_FORNECEDOR))]);
            }
            if (cargaStr.length > 13) {
                modeloChecklist.setUsarHistorico("1".equals(getValor(USAR_HISTORICO_COMPRAS)) ? true : false);
            }
            return modeloChecklist;
        } catch (Exception e) {
            throw new PromoterException("Erro ao ler carga de Modelo de Checklist. " + e);
        }
    }

    @Override
    public String getIdCarga() {
        // Operations "D" and "AT" key by the description field; others by position 14.
        if (getOperacao().equals("D") || getOperacao().equals("AT")) {
            return getValor(DESCRICAO);
        } else {
            return getValor(ID_CARGA);
        }
    }
}
