/*
 * Maps a checklist template to the SQLite table `modelo_checklist` and to four join tables that
 * tie it to products, families, groups or suppliers, and builds instances from JSON sent by
 * org.json or Gson. The four relationship lists are kept mutually exclusive by
 * adicionarRelacionamento. temRelacionamentos and getRelacionamentos then read whichever list is
 * filled, filtered by the photo setting. Identity, for equals and hashCode, rests on the id alone.
 */
package br.com.cylavo.promoter.model;

import br.com.cylavo.promoter.enuns.FotoFornecedorFamiliaChecklist;
import br.com.cylavo.promoter.enuns.TipoModeloChecklist;

import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ModeloChecklist implements Persistente<Integer>, Serializable {
    private static final long serialVersionUID = 1L;

    public static final String TABELA = "modelo_checklist";

    public static final String COL_ID = "_id";

    public static final String COL_FORNECEDOR = "id_fornecedor";

    public static final String COL_FAMILIA = "id_familia";

    public static final String COL_DESCRICAO = "descricao";

    public static final String COL_ATIVO = "ativo";

    public static final String COL_AVULSO = "avulso";

    public static final String COL_TIPO = "tipo_modelo_checklist";

    public static final String COL_FOTO_FORNECEDOR = "foto_fornecedor";

    public static final String COL_USAR_HISTORICO_COMPRAS = "usar_historico_compras";

    /**
     * Not a column of this table and not in COLUNAS; the four join tables below use it as the
     * column pointing back to this table's `_id`.
     */
    public static final String COL_MODELO_CHECKLIST = "id_modelo_checklist";

    /**
     * Holds the same nine columns as CREATE_TABLE but in a different order
     * (`tipo_modelo_checklist` is last there), so a query projecting this array returns columns in
     * this order.
     */
    public static final String[] COLUNAS = {COL_ID, COL_FORNECEDOR, COL_FAMILIA, COL_DESCRICAO, COL_ATIVO, COL_AVULSO, COL_TIPO, COL_FOTO_FORNECEDOR, COL_USAR_HISTORICO_COMPRAS};

    /**
     * The leading DROP means running this statement erases any stored templates. Booleans are
     * stored as TINYINT and the enums as TEXT, and every column except the id and the two foreign
     * ids is NOT NULL, so an insert must supply them all.
     */
    public static final String CREATE_TABLE = "DROP TABLE IF EXISTS " + TABELA + "; " + " CREATE TABLE IF NOT EXISTS " + TABELA + "(" + COL_ID + " INTEGER PRIMARY KEY, " + COL_FORNECEDOR + " INTEGER, "
            + COL_FAMILIA + " INTEGER, " + COL_DESCRICAO + " TEXT NOT NULL, " + COL_ATIVO + " TINYINT NOT NULL, " + COL_AVULSO + " TINYINT NOT NULL, " + COL_FOTO_FORNECEDOR + " TEXT NOT NULL, "
            + COL_USAR_HISTORICO_COMPRAS + " TINYINT NOT NULL, " + COL_TIPO + " TEXT NOT NULL) ";

    private Integer id;

    private String descricao;

    /**
     * New templates start active, not standalone (`avulso` false) and of type GERAL until a setter
     * or factory says otherwise.
     */
    private Boolean ativo = Boolean.TRUE;

    private Boolean avulso = Boolean.FALSE;

    private TipoModeloChecklist tipoModeloChecklist = TipoModeloChecklist.GERAL;

    /**
     * Unlike the relationship lists below, this has no default and stays null until set.
     */
    private List<ModeloChecklistPergunta> modeloChecklistPerguntas;

    private Integer idFornecedor;

    private Integer idFamilia;

    /**
     * These four lists start empty rather than null because temRelacionamentos and
     * getRelacionamentos call size() on each of them; replacing one with null through its setter
     * makes those calls throw.
     */
    private List<Produto> produtos = new ArrayList<Produto>();

    private List<Familia> familias = new ArrayList<Familia>();

    private List<Grupo> grupos = new ArrayList<Grupo>();

    private List<Fornecedor> fornecedores = new ArrayList<Fornecedor>();

    /**
     * With this default, filled family or supplier lists do not count in temRelacionamentos or
     * getRelacionamentos; only NAO_ADICIONAR lets them through.
     */
    private FotoFornecedorFamiliaChecklist fotoFornecedorFamiliaChecklist = FotoFornecedorFamiliaChecklist.ADICIONAR_SEM_FOTO;

    private Boolean usarHistorico = Boolean.FALSE;

    /**
     * Reads keys "a" to "e" into id, description, active, standalone and type; a missing key makes
     * getInt or getString throw JSONException. Supplier, family, photo mode, history flag and the
     * question list are not read and keep their field defaults.
     */
    public static ModeloChecklist toModeloChecklist(JSONObject objectJson) throws JSONException {

        ModeloChecklist modeloChecklist = new ModeloChecklist();
        modeloChecklist.setId(objectJson.getInt("a"));
        modeloChecklist.setDescricao(objectJson.getString("b"));
        // Only the number 1 gives true; 0, 2 or -1 all give false.
        modeloChecklist.setAtivo(objectJson.getInt("c") == 1);
        modeloChecklist.setAvulso(objectJson.getInt("d") == 1);
        // The number is used as an enum ordinal, so 0 picks the first declared constant; a value
        // outside the range throws ArrayIndexOutOfBoundsException, and reordering the enum changes
        // which constant each number maps to.
        modeloChecklist.setTipoModeloChecklist(TipoModeloChecklist.values()[objectJson.getInt("e")]);
        return modeloChecklist;
    }

    /**
     * Reads only the id; every other field keeps its default.
     */
    public static ModeloChecklist toModeloChecklistGson(JsonObject objectJson) {

        ModeloChecklist modeloChecklist = new ModeloChecklist();

        // The null check only skips an absent key; an explicit JSON null arrives as a JsonNull
        // element and still reaches getAsInt.
        if (objectJson.get("id") != null) {
            modeloChecklist.setId(objectJson.get("id").getAsInt());
        }

        return modeloChecklist;
    }

    public ModeloChecklist() {

    }

    public ModeloChecklist(Integer id) {
        this.id = id;
    }

    @Override
    public Integer getId() {
        return id;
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

    public List<ModeloChecklistPergunta> getModeloChecklistPerguntas() {
        return modeloChecklistPerguntas;
    }

    public void setModeloChecklistPerguntas(List<ModeloChecklistPergunta> modeloChecklistPerguntas) {
        this.modeloChecklistPerguntas = modeloChecklistPerguntas;
    }

    public Boolean getAtivo() {
        return ativo;
    }

    public void setAtivo(Boolean ativo) {
        this.ativo = ativo;
    }

    public Boolean getAvulso() {
        return avulso;
    }

    public void setAvulso(Boolean avulso) {
        this.avulso = avulso;
    }

    public Integer getIdFornecedor() {
        return idFornecedor;
    }

    public void setIdFornecedor(Integer idFornecedor) {
        this.idFornecedor = idFornecedor;
    }

    public Integer getIdFamilia() {
        return idFamilia;
    }

    public void setIdFamilia(Integer idFamilia) {
        this.idFamilia = idFamilia;
    }

    public List<Produto> getProdutos() {
        return produtos;
    }

    public void setProdutos(List<Produto> produtos) {
        this.produtos = produtos;
    }

    public List<Familia> getFamilias() {
        return familias;
    }

    public void setFamilias(List<Familia> familias) {
        this.familias = familias;
    }

    public List<Grupo> getGrupos() {
        return grupos;
    }

    public void setGrupos(List<Grupo> grupos) {
        this.grupos = grupos;
    }

    public List<Fornecedor> getFornecedores() {
        return fornecedores;
    }

    public void setFornecedores(List<Fornecedor> fornecedores) {
        this.fornecedores = fornecedores;
    }

    public FotoFornecedorFamiliaChecklist getFotoFornecedorFamiliaChecklist() {
        return fotoFornecedorFamiliaChecklist;
    }

    public void setFotoFornecedorFamiliaChecklist(FotoFornecedorFamiliaChecklist fotoFornecedorFamiliaChecklist) {
        this.fotoFornecedorFamiliaChecklist = fotoFornecedorFamiliaChecklist;
    }

    public Boolean getUsarHistorico() {
        return usarHistorico;
    }

    public void setUsarHistorico(Boolean usarHistorico) {
        this.usarHistorico = usarHistorico;
    }

    /**
     * Hashes only the id, matching equals: an instance with a null id hashes to 31, and two
     * instances with the same id share a hash even if every other field differs.
     */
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
        if (!(obj instanceof ModeloChecklist)) {
            return false;
        }
        ModeloChecklist other = (ModeloChecklist) obj;
        // Two unsaved templates with null ids count as equal, so a set or contains check treats
        // them as one.
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!id.equals(other.id)) {
            return false;
        }
        return true;
    }

    public TipoModeloChecklist getTipoModeloChecklist() {
        return tipoModeloChecklist;
    }

    public void setTipoModeloChecklist(TipoModeloChecklist tipoModeloChecklist) {
        this.tipoModeloChecklist = tipoModeloChecklist;
    }

    /**
     * Adding one kind of relation first clears the other three lists, so when lists change only
     * through this method at most one of them is non-empty. For example, adding family F and then
     * product P leaves familias empty and produtos holding [P]. An object of any other type is
     * ignored and changes nothing.
     */
    public void adicionarRelacionamento(Persistente<Integer> persistente) {
        if (persistente instanceof Produto) {
            this.familias.clear();
            this.grupos.clear();
            this.fornecedores.clear();
            // contains goes through the element's equals, so adding the same relation twice leaves
            // one entry.
            if (!this.produtos.contains(persistente)) {
                this.produtos.add((Produto) persistente);
            }
        } else if (persistente instanceof Familia) {
            this.produtos.clear();
            this.grupos.clear();
            this.fornecedores.clear();
            if (!this.familias.contains(persistente)) {
                this.familias.add((Familia) persistente);
            }
        } else if (persistente instanceof Grupo) {
            this.produtos.clear();
            this.familias.clear();
            this.fornecedores.clear();
            if (!this.grupos.contains(persistente)) {
                this.grupos.add((Grupo) persistente);
            }
        } else if (persistente instanceof Fornecedor) {
            this.produtos.clear();
            this.familias.clear();
            this.grupos.clear();
            if (!this.fornecedores.contains(persistente)) {
                this.fornecedores.add((Fornecedor) persistente);
            }
        }
    }

    /**
     * Checks the lists in the same order and under the same conditions as getRelacionamentos, so
     * it returns true exactly when that method would return a list. Families and suppliers count
     * only when the photo mode is NAO_ADICIONAR; under the default ADICIONAR_SEM_FOTO, a template
     * with only families returns false.
     */
    public boolean temRelacionamentos() {
        if (this.getProdutos().size() > 0) {
            return true;
        } else if (this.getFamilias().size() > 0 && FotoFornecedorFamiliaChecklist.NAO_ADICIONAR.equals(this.getFotoFornecedorFamiliaChecklist())) {
            return true;
        } else if (this.getGrupos().size() > 0) {
            return true;
        } else if (this.getFornecedores().size() > 0 && FotoFornecedorFamiliaChecklist.NAO_ADICIONAR.equals(this.getFotoFornecedorFamiliaChecklist())) {
            return true;
        }
        return false;

    }

    /**
     * Returns the live list, not a copy, so changes made by the caller alter this template.
     * Products come first, then families, groups and suppliers, with families and suppliers taken
     * only when the photo mode is NAO_ADICIONAR.
     */
    public List<? extends RelacionamentoLojaPerfeita> getRelacionamentos() {

        if (this.getProdutos().size() > 0) {
            return this.getProdutos();
        } else if (this.getFamilias().size() > 0 && FotoFornecedorFamiliaChecklist.NAO_ADICIONAR.equals(this.getFotoFornecedorFamiliaChecklist())) {
            return this.getFamilias();
        } else if (this.getGrupos().size() > 0) {
            return this.getGrupos();
        } else if (this.getFornecedores().size() > 0 && FotoFornecedorFamiliaChecklist.NAO_ADICIONAR.equals(this.getFotoFornecedorFamiliaChecklist())) {
            return this.getFornecedores();
        }
        // Reached when no list qualifies, including the case of families or suppliers held under a
        // photo mode other than NAO_ADICIONAR; callers should check temRelacionamentos first or
        // handle null.
        return null;
    }

    /**
     * Join table between templates and products. Its composite primary key lets each template and
     * product pair appear only once.
     */
    public final static class ModeloChecklistProduto {
        public static final String TABELA = "modelo_checklist_has_produto";

        public static final String COL_PRODUTO = "id_produto";

        public static final String[] COLUNAS = {ModeloChecklist.COL_MODELO_CHECKLIST, COL_PRODUTO};

        /**
         * The reference to `produto` reuses ModeloChecklist.COL_ID only for its `_id` text as the
         * target column name; like the parent table, the statement begins with a DROP.
         */
        public static final String CREATE_TABLE = "DROP TABLE IF EXISTS " + TABELA + "; " + " CREATE TABLE IF NOT EXISTS " + TABELA + " (" + ModeloChecklist.COL_MODELO_CHECKLIST + " INTEGER NOT NULL, " + COL_PRODUTO
                + " INTEGER NOT NULL, " + " PRIMARY KEY( " + ModeloChecklist.COL_MODELO_CHECKLIST + "," + COL_PRODUTO + "), " + " FOREIGN KEY( " + ModeloChecklist.COL_MODELO_CHECKLIST + ") REFERENCES " + ModeloChecklist.TABELA
                + "(" + ModeloChecklist.COL_ID + ")," + " FOREIGN KEY( " + COL_PRODUTO + ") REFERENCES " + "produto" + "(" + ModeloChecklist.COL_ID + "))";
    }

    /**
     * Family join table, built exactly like the product one, with `familia` as the referenced
     * table.
     */
    public final static class ModeloChecklistFamilia {
        public static final String TABELA = "modelo_checklist_has_familia";

        public static final String COL_FAMILIA = "id_familia";

        public static final String[] COLUNAS = {ModeloChecklist.COL_MODELO_CHECKLIST, COL_FAMILIA};

        public static final String CREATE_TABLE = "DROP TABLE IF EXISTS " + TABELA + "; " + " CREATE TABLE IF NOT EXISTS " + TABELA + " (" + ModeloChecklist.COL_MODELO_CHECKLIST + " INTEGER NOT NULL, " + COL_FAMILIA
                + " INTEGER NOT NULL, " + " PRIMARY KEY( " + ModeloChecklist.COL_MODELO_CHECKLIST + "," + COL_FAMILIA + "), " + " FOREIGN KEY( " + ModeloChecklist.COL_MODELO_CHECKLIST + ") REFERENCES " + ModeloChecklist.TABELA
                + "(" + ModeloChecklist.COL_ID + ")," + " FOREIGN KEY( " + COL_FAMILIA + ") REFERENCES " + "familia" + "(" + ModeloChecklist.COL_ID + "))";
    }

    /**
     * Group join table, same layout, with `grupo` as the referenced table.
     */
    public final static class ModeloChecklistGrupo {
        public static final String TABELA = "modelo_checklist_has_grupo";

        public static final String COL_GRUPO = "id_grupo";

        public static final String[] COLUNAS = {ModeloChecklist.COL_MODELO_CHECKLIST, COL_GRUPO};

        public static final String CREATE_TABLE = "DROP TABLE IF EXISTS " + TABELA + "; " + " CREATE TABLE IF NOT EXISTS " + TABELA + " (" + ModeloChecklist.COL_MODELO_CHECKLIST + " INTEGER NOT NULL, " + COL_GRUPO
                + " INTEGER NOT NULL, " + " PRIMARY KEY( " + ModeloChecklist.COL_MODELO_CHECKLIST + "," + COL_GRUPO + "), " + " FOREIGN KEY( " + ModeloChecklist.COL_MODELO_CHECKLIST + ") REFERENCES " + ModeloChecklist.TABELA
                + "(" + ModeloChecklist.COL_ID + ")," + " FOREIGN KEY( " + COL_GRUPO + ") REFERENCES " + "grupo" + "(" + ModeloChecklist.COL_ID + "))";
    }

    /**
     * Supplier join table, same layout, with `fornecedor` as the referenced table.
     */
    public final static class ModeloChecklistFornecedor {
        public static final String TABELA = "modelo_checklist_has_fornecedor";

        public static final String COL_FORNECEDOR = "id_fornecedor";

        public static final String[] COLUNAS = {ModeloChecklist.COL_MODELO_CHECKLIST, COL_FORNECEDOR};

        public static final String CREATE_TABLE = "DROP TABLE IF EXISTS " + TABELA + "; " + " CREATE TABLE IF NOT EXISTS " + TABELA + " (" + ModeloChecklist.COL_MODELO_CHECKLIST + " INTEGER NOT NULL, "
                + COL_FORNECEDOR + " INTEGER NOT NULL, " + " PRIMARY KEY( " + ModeloChecklist.COL_MODELO_CHECKLIST + "," + COL_FORNECEDOR + "), " + " FOREIGN KEY( " + ModeloChecklist.COL_MODELO_CHECKLIST + ") REFERENCES "
                + ModeloChecklist.TABELA + "(" + ModeloChecklist.COL_ID + ")," + " FOREIGN KEY( " + COL_FORNECEDOR + ") REFERENCES " + "fornecedor" + "(" + ModeloChecklist.COL_ID + "))";
    }
}
