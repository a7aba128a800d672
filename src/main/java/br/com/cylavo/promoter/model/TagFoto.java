/*
 * Models a tag_foto row that can point to a parent row of the same table and carries lists of
 * related Fornecedor, Grupo, Familia, Produto and RamoAtividade entities. toTagFoto builds an
 * instance from a server JSON object, fills only the keys present, and hands each nested array
 * element to the related type's own parser. Each related list has its own junction table, declared
 * by the nested classes, whose composite key pairs id_tag_foto with the other table's _id.
 * Equality and hashing use only the id, so two instances built separately for the same row compare
 * equal.
 */
package br.com.cylavo.promoter.model;

import android.provider.BaseColumns;

import br.com.cylavo.promoter.enuns.SimNao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Identified by an Integer id through Persistente; that id alone drives equals and hashCode, so it
 * should be set before instances go into hash-based collections.
 */
public class TagFoto implements Persistente<Integer>, Serializable {

    private static final long serialVersionUID = 1L;

    public static final String TABELA = "tag_foto";

    /**
     * Reuses Android's BaseColumns._ID, the "_id" column name that Android cursor-based adapters
     * look for.
     */
    public static final String COL_ID = BaseColumns._ID;
    public static final String COL_DESCRICAO = "descricao";
    public static final String COL_STATUS = "status";
    /**
     * Names the tag column of the junction tables declared below; the tag_foto table itself has no
     * column with this name.
     */
    public static final String COL_TAG_FOTO = "id_tag_foto";
    public static final String COL_TAG_FOTO_PAI = "id_tag_foto_pai";
    public static final String COL_TIPO_FOTO = "tipo_foto";
    public static final String COL_OBRIGATORIO = "obrigatorio";

    /**
     * Lists the tag_foto columns in table order; id_tag_foto is not included, matching the table
     * definition, which has no such column.
     */
    public static final String[] COLUNAS = new String[]{COL_ID, COL_DESCRICAO, COL_STATUS,
            COL_TAG_FOTO_PAI, COL_TIPO_FOTO, COL_OBRIGATORIO};

    /**
     * The script drops the table before creating it, so running it discards every stored row. The
     * parent column is nullable so a root row can have no parent, and its foreign key points back
     * into tag_foto to form a tree. obrigatorio falls back to 0 when an insert omits it.
     */
    public static final String CREATE_TABLE = new StringBuilder()
            .append("DROP TABLE IF EXISTS ").append(TABELA).append("; ")
            .append(" CREATE TABLE IF NOT EXISTS ").append(TABELA).append("(")
            .append(COL_ID).append(" INTEGER PRIMARY KEY, ")
            .append(COL_DESCRICAO).append(" TEXT NOT NULL, ")
            .append(COL_STATUS).append(" TEXT NOT NULL, ")
            .append(COL_TAG_FOTO_PAI).append(" INTEGER, ")
            .append(COL_TIPO_FOTO).append(" TEXT NOT NULL, ")
            .append(COL_OBRIGATORIO).append(" TINYINT NOT NULL DEFAULT '0', ")
            .append(" FOREIGN KEY( ").append(COL_TAG_FOTO_PAI).append(") REFERENCES ").append(TABELA)
            .append("(").append(COL_ID).append("))")
            .toString();

    private Integer id;
    private String descricao;
    private SimNao status;
    /**
     * When filled by toTagFoto this is a stub holding only the parent's id, not a fully loaded
     * row.
     */
    private TagFoto tagFotoPai;
    /**
     * Not initialized and never filled by toTagFoto, so it stays null until setTagsFilhos is
     * called.
     */
    private List<TagFoto> tagsFilhos;
    /**
     * The related lists start empty rather than null, so a caller can iterate them even when the
     * JSON had no matching array.
     */
    private List<Fornecedor> fornecedores = new ArrayList<Fornecedor>();
    private List<Grupo> grupos = new ArrayList<Grupo>();
    private List<Produto> produtos = new ArrayList<Produto>();
    private List<Familia> familias = new ArrayList<Familia>();
    private List<RamoAtividade> ramoAtividades = new ArrayList<RamoAtividade>();
    /**
     * Starts as NAO, in line with the column default of 0.
     */
    private SimNao obrigatorio = SimNao.NAO;
    private String tipoFoto;

    public TagFoto() {
        super();
    }

    public TagFoto(final Integer id) {
        super();
        this.id = id;
    }

    /**
     * Every key is optional, and a missing key leaves the field at its default. The JSON keys for
     * id ("id" rather than "_id"), parent ("idTagFoto") and tipoFoto differ from the column names,
     * while descricao, status and obrigatorio reuse the column names. Nested arrays are parsed in
     * full; a JSONException from any element propagates and aborts the whole row.
     */
    public static TagFoto toTagFoto(JSONObject jsonObject) throws JSONException {
        TagFoto tagFoto = new TagFoto();
        if (jsonObject.has("id")) {
            tagFoto.setId(jsonObject.getInt("id"));
        }
        if (jsonObject.has(TagFoto.COL_DESCRICAO)) {
            tagFoto.setDescricao(jsonObject.getString(TagFoto.COL_DESCRICAO));
        }
        // The text "0" maps to NAO and any other text, such as "1" or "2", maps to SIM.
        if (jsonObject.has(TagFoto.COL_STATUS)) {
            tagFoto.setStatus(jsonObject.getString(TagFoto.COL_STATUS).equals("0") ?
                    SimNao.NAO : SimNao.SIM);
        }
        // In org.json a JSON null is held as JSONObject.NULL, whose equals(null) returns true;
        // this test skips an explicit null so a root row keeps a null parent instead of failing in
        // getInt.
        if (jsonObject.has("idTagFoto") && !jsonObject.get("idTagFoto").equals(null)) {
            // Only the parent's id is known here; the stub is still enough for equals and
            // hashCode, which look at the id alone.
            tagFoto.setTagFotoPai(new TagFoto(jsonObject.getInt("idTagFoto")));
        }
        // The same JSONObject.NULL test as for the parent, so an explicit null leaves tipoFoto
        // unset rather than reading the null marker.
        if (jsonObject.has("tipoFoto") && !jsonObject.get("tipoFoto").equals
                (null)) {
            tagFoto.setTipoFoto(jsonObject.getString("tipoFoto"));
        }
        // Uses the same rule as status: "0" gives NAO, anything else gives SIM.
        if (jsonObject.has(TagFoto.COL_OBRIGATORIO)) {
            tagFoto.setObrigatorio(jsonObject.getString(TagFoto.COL_OBRIGATORIO).equals("0") ?
                    SimNao.NAO : SimNao.SIM);
        }

        // This and the four array blocks below share one pattern: when the key is present, the
        // default empty list is replaced by a new list in array order, so an empty array gives an
        // empty list and a missing key keeps the default.
        if (jsonObject.has("fornecedores")) {
            final JSONArray array = jsonObject.getJSONArray("fornecedores");
            final List<Fornecedor> fornecedores = new ArrayList<Fornecedor>();
            for (int i = 0; i < array.length(); i++) {
                final Fornecedor forn = Fornecedor.toFornecedor(array.getJSONObject(i));
                fornecedores.add(forn);
            }
            tagFoto.setFornecedores(fornecedores);
        }

        if (jsonObject.has("grupos")) {
            final JSONArray array = jsonObject.getJSONArray("grupos");
            final List<Grupo> grupos = new ArrayList<Grupo>();
            for (int i = 0; i < array.length(); i++) {
                final Grupo gru = Grupo.toGrupo(array.getJSONObject(i));
                grupos.add(gru);
            }
            tagFoto.setGrupos(grupos);
        }

        if (jsonObject.has("familias")) {
            final JSONArray array = jsonObject.getJSONArray("familias");
            final List<Familia> familias = new ArrayList<Familia>();
            for (int i = 0; i < array.length(); i++) {
                final Familia fam = Familia.toFamilia(array.getJSONObject(i));
                familias.add(fam);
            }
            tagFoto.setFamilias(familias);
        }

        if (jsonObject.has("produtos")) {
            final JSONArray array = jsonObject.getJSONArray("produtos");
            final List<Produto> produtos = new ArrayList<Produto>();
            for (int i = 0; i < array.length(); i++) {
                final Produto pro = Produto.toProduto(array.getJSONObject(i));
                produtos.add(pro);
            }
            tagFoto.setProdutos(produtos);
        }

        if (jsonObject.has("ramoAtividades")) {
            final JSONArray array = jsonObject.getJSONArray("ramoAtividades");
            final List<RamoAtividade> ramoAtividades = new ArrayList<RamoAtividade>();
            for (int i = 0; i < array.length(); i++) {
                final RamoAtividade ramoAtividade = RamoAtividade.toRamoAtividade(array
                        .getJSONObject(i));
                ramoAtividades.add(ramoAtividade);
            }
            tagFoto.setRamoAtividades(ramoAtividades);
        }

        return tagFoto;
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

    public SimNao getStatus() {
        return status;
    }

    public void setStatus(SimNao status) {
        this.status = status;
    }

    public TagFoto getTagFotoPai() {
        return tagFotoPai;
    }

    public void setTagFotoPai(TagFoto tagFotoPai) {
        this.tagFotoPai = tagFotoPai;
    }

    public List<TagFoto> getTagsFilhos() {
        return tagsFilhos;
    }

    public void setTagsFilhos(List<TagFoto> tagsFilhos) {
        this.tagsFilhos = tagsFilhos;
    }

    public List<Fornecedor> getFornecedores() {
        return fornecedores;
    }

    public void setFornecedores(List<Fornecedor> fornecedores) {
        this.fornecedores = fornecedores;
    }

    public List<Grupo> getGrupos() {
        return grupos;
    }

    public void setGrupos(List<Grupo> grupos) {
        this.grupos = grupos;
    }

    public List<Familia> getFamilias() {
        return familias;
    }

    public void setFamilias(List<Familia> familias) {
        this.familias = familias;
    }

    public List<Produto> getProdutos() {
        return produtos;
    }

    public void setProdutos(List<Produto> produtos) {
        this.produtos = produtos;
    }

    public SimNao getObrigatorio() {
        return obrigatorio;
    }

    public void setObrigatorio(SimNao obrigatorio) {
        this.obrigatorio = obrigatorio;
    }

    /**
     * Two rows are equal when their ids are equal, whatever their descricao or lists hold. getId()
     * is called on this object, so its id must be set before comparing; a null id on the other
     * side just gives false.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TagFoto)) {
            return false;
        }
        final TagFoto other = (TagFoto) obj;
        return getId().equals(other.getId());
    }

    /**
     * Matches equals by hashing the id alone, with the same requirement that it be set.
     */
    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    public String getTipoFoto() {
        return tipoFoto;
    }

    public void setTipoFoto(String tipoFoto) {
        this.tipoFoto = tipoFoto;
    }

    public List<RamoAtividade> getRamoAtividades() {
        return ramoAtividades;
    }

    public void setRamoAtividades(List<RamoAtividade> ramoAtividades) {
        this.ramoAtividades = ramoAtividades;
    }

    /**
     * Prints only id and descricao, so the parent and the related lists are never walked.
     */
    @Override
    public String toString() {
        return new StringBuffer("TagFoto{")
                .append("id=").append(id)
                .append(", descricao=").append(descricao)
                .append("}")
                .toString();
    }

    /**
     * Junction table between tag_foto and fornecedor. The composite primary key lets each
     * (id_tag_foto, id_fornecedor) pair appear once, and each column is a foreign key, to
     * tag_foto._id and fornecedor._id. Like the main script, it drops the table first.
     */
    public static final class TagFotoFornecedor {
        public static final String TABELA = "tag_foto_has_fornecedor";
        public static final String COL_FORNECEDOR = "id_fornecedor";

        /**
         * The pair is ordered tag first, then fornecedor, matching the table's column order.
         */
        public static final String[] COLUNAS = new String[]{TagFoto.COL_TAG_FOTO, COL_FORNECEDOR};

        public static final String CREATE_TABLE = new StringBuilder()
                .append("DROP TABLE IF EXISTS ").append(TABELA).append("; ")
                .append(" CREATE TABLE IF NOT EXISTS ").append(TABELA).append(" (")
                .append(TagFoto.COL_TAG_FOTO).append(" INTEGER NOT NULL, ")
                .append(COL_FORNECEDOR).append(" INTEGER NOT NULL, ")
                .append(" PRIMARY KEY( ").append(TagFoto.COL_TAG_FOTO)
                .append(",").append(COL_FORNECEDOR).append("), ")
                .append(" FOREIGN KEY( ").append(TagFoto.COL_TAG_FOTO).append(") REFERENCES ")
                .append(TagFoto.TABELA)
                .append("(").append(TagFoto.COL_ID).append("),")
                .append(" FOREIGN KEY( ").append(COL_FORNECEDOR).append(") REFERENCES ")
                .append("fornecedor")
                .append("(").append("_id").append("))")
                .toString();
    }

    /**
     * Same layout as the fornecedor junction table, pairing id_tag_foto with id_grupo, a foreign
     * key to grupo._id.
     */
    public static final class TagFotoGrupo {
        public static final String TABELA = "tag_foto_has_grupo";
        public static final String COL_GRUPO = "id_grupo";

        public static final String[] COLUNAS = new String[]{TagFoto.COL_TAG_FOTO, COL_GRUPO};

        public static final String CREATE_TABLE = new StringBuilder()
                .append("DROP TABLE IF EXISTS ").append(TABELA).append("; ")
                .append(" CREATE TABLE IF NOT EXISTS ").append(TABELA).append(" (")
                .append(TagFoto.COL_TAG_FOTO).append(" INTEGER NOT NULL, ")
                .append(COL_GRUPO).append(" INTEGER NOT NULL, ")
                .append(" PRIMARY KEY( ").append(TagFoto.COL_TAG_FOTO)
                .append(",").append(COL_GRUPO).append("), ")
                .append(" FOREIGN KEY( ").append(TagFoto.COL_TAG_FOTO).append(") REFERENCES ")
                .append(TagFoto.TABELA)
                .append("(").append(TagFoto.COL_ID).append("),")
                .append(" FOREIGN KEY( ").append(COL_GRUPO).append(") REFERENCES ")
                .append("grupo")
                .append("(").append("_id").append("))")
                .toString();
    }

    /**
     * Same layout again, pairing id_tag_foto with id_familia, a foreign key to familia._id.
     */
    public static final class TagFotoFamilia {
        public static final String TABELA = "tag_foto_has_familia";
        public static final String COL_FAMILIA = "id_familia";

        public static final String[] COLUNAS = new String[]{TagFoto.COL_TAG_FOTO, COL_FAMILIA};

        public static final String CREATE_TABLE = new StringBuilder()
                .append("DROP TABLE IF EXISTS ").append(TABELA).append("; ")
                .append(" CREATE TABLE IF NOT EXISTS ").append(TABELA).append(" (")
                .append(TagFoto.COL_TAG_FOTO).append(" INTEGER NOT NULL, ")
                .append(COL_FAMILIA).append(" INTEGER NOT NULL, ")
                .append(" PRIMARY KEY( ").append(TagFoto.COL_TAG_FOTO)
                .append(",").append(COL_FAMILIA).append("), ")
                .append(" FOREIGN KEY( ").append(TagFoto.COL_TAG_FOTO).append(") REFERENCES ")
                .append(TagFoto.TABELA)
                .append("(").append(TagFoto.COL_ID).append("),")
                .append(" FOREIGN KEY( ").append(COL_FAMILIA).append(") REFERENCES ")
                .append("familia")
                .append("(").append("_id").append("))")
                .toString();
    }

    /**
     * Same layout again, pairing id_tag_foto with id_produto, a foreign key to produto._id.
     */
    public static final class TagFotoProduto {
        public static final String TABELA = "tag_foto_has_produto";
        public static final String COL_PRODUTO = "id_produto";

        public static final String[] COLUNAS = new String[]{TagFoto.COL_TAG_FOTO, COL_PRODUTO};

        public static final String CREATE_TABLE = new StringBuilder()
                .append("DROP TABLE IF EXISTS ").append(TABELA).append("; ")
                .append(" CREATE TABLE IF NOT EXISTS ").append(TABELA).append(" (")
                .append(TagFoto.COL_TAG_FOTO).append(" INTEGER NOT NULL, ")
                .append(COL_PRODUTO).append(" INTEGER NOT NULL, ")
                .append(" PRIMARY KEY( ").append(TagFoto.COL_TAG_FOTO)
                .append(",").append(COL_PRODUTO).append("), ")
                .append(" FOREIGN KEY( ").append(TagFoto.COL_TAG_FOTO).append(") REFERENCES ")
                .append(TagFoto.TABELA)
                .append("(").append(TagFoto.COL_ID).append("),")
                .append(" FOREIGN KEY( ").append(COL_PRODUTO).append(") REFERENCES ")
                .append("produto")
                .append("(").append("_id").append("))")
                .toString();
    }

    /**
     * Same layout again, pairing id_tag_foto with id_ramo_atividade, a foreign key to
     * ramo_atividade._id.
     */
    public static final class TagFotoRamoAtividade {
        public static final String TABELA = "tag_foto_has_ramo_atividade";
        public static final String COL_RAMO_ATIVIDADE = "id_ramo_atividade";

        public static final String[] COLUNAS = new String[]{TagFoto.COL_TAG_FOTO, COL_RAMO_ATIVIDADE};

        public static final String CREATE_TABLE = new StringBuilder()
                .append("DROP TABLE IF EXISTS ").append(TABELA).append("; ")
                .append(" CREATE TABLE IF NOT EXISTS ").append(TABELA).append(" (")
                .append(TagFoto.COL_TAG_FOTO).append(" INTEGER NOT NULL, ")
                .append(COL_RAMO_ATIVIDADE).append(" INTEGER NOT NULL, ")
                .append(" PRIMARY KEY( ").append(TagFoto.COL_TAG_FOTO)
                .append(",").append(COL_RAMO_ATIVIDADE).append("), ")
                .append(" FOREIGN KEY( ").append(TagFoto.COL_TAG_FOTO).append(") REFERENCES ")
                .append(TagFoto.TABELA)
                .append("(").append(TagFoto.COL_ID).append("),")
                .append(" FOREIGN KEY( ").append(COL_RAMO_ATIVIDADE).append(") REFERENCES ")
                .append("ramo_atividade")
                .append("(").append("_id").append("))")
                .toString();
    }

}
