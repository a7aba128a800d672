/*
 * Holds one movement of a merchandising material for a client as a plain bean, together with the
 * SQL schema text for its own table and for a table linking movements to photos. The static
 * constants give the table and column names, the COLUNAS projection and a CREATE_TABLE script. The
 * instance fields hold one row's values plus the related MaterialMerchandising, Cliente and photo
 * list. equals and hashCode rest only on id, so two objects with the same id are equal whatever
 * their other fields hold.
 */
package br.com.cylavo.promoter.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class MovimentacaoMaterial extends Sincronizavel implements Persistente<Integer>, Serializable {

    public static final String TABELA = "movimentacao_material";
    public static final String COL_ID = "_id";
    public static final String COL_DATA_MOVIMENTACAO = "data_movimentacao";
    public static final String COL_DATA_ENVIO = "data_envio";
    public static final String COL_DATA_EXPOSICAO = "data_exposicao";
    public static final String COL_DATA_CANCELAMENTO = "data_cancelamento";
    public static final String COL_MOTIVO_CANCELAMENTO = "motivo_cancelamento";
    public static final String COL_QUANTIDADE_MOVIMENTADA = "quantidade_movimentada";
    public static final String COL_QUANTIDADE_MINIMA_FOTO = "quantidade_minima_foto";
    public static final String COL_QUANTIDADE_ENVIADA = "quantidade_enviada";

    public static final String COL_QUANTIDADE_ESTOQUE_PROMOTOR = "quantidade_estoque_promotor";

    /**
     * This column is used by the nested link table; it is neither part of COLUNAS nor a column of
     * this table.
     */
    public static final String COL_MOVIMENTACAO_MATERIAL = "id_movimentacao_material";
    public static final String COL_MATERIAL_MERCHANDISING = "id_material_merchandising";
    public static final String COL_CLIENTE = "id_cliente";

    /**
     * Fixed at 1, so serialized instances stay compatible across builds until the value is
     * changed.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Projection for this table. Its order does not match CREATE_TABLE: here sincronizado comes
     * before quantidade_estoque_promotor, while the script declares them the other way round. Any
     * code that reads columns by position must follow this array's order.
     */
    public static final String[] COLUNAS = new String[]{
            COL_ID,
            COL_DATA_MOVIMENTACAO,
            COL_DATA_ENVIO,
            COL_DATA_EXPOSICAO,
            COL_DATA_CANCELAMENTO,
            COL_MOTIVO_CANCELAMENTO,
            COL_QUANTIDADE_MOVIMENTADA,
            COL_QUANTIDADE_MINIMA_FOTO,
            COL_QUANTIDADE_ENVIADA,
            COL_MATERIAL_MERCHANDISING,
            COL_CLIENTE,
            "sincronizado",
            COL_QUANTIDADE_ESTOQUE_PROMOTOR
    };

    /**
     * Two statements joined by a semicolon. The DROP first removes any existing table and its
     * rows, so IF NOT EXISTS always finds no table and the CREATE always runs. Dates are TEXT.
     * id_material_merchandising and sincronizado are NOT NULL, while id_cliente may be null.
     * SQLite enforces the foreign keys only when foreign-key support is switched on.
     */
    public static final String CREATE_TABLE = "DROP TABLE IF EXISTS " + TABELA + "; " +
            " CREATE TABLE IF NOT EXISTS " + TABELA + "(" +
            COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COL_DATA_MOVIMENTACAO + " TEXT, " +
            COL_DATA_ENVIO + " TEXT, " +
            COL_DATA_EXPOSICAO + " TEXT, " +
            COL_DATA_CANCELAMENTO + " TEXT, " +
            COL_MOTIVO_CANCELAMENTO + " TEXT, " +
            COL_QUANTIDADE_MOVIMENTADA + " INTEGER, " +
            COL_QUANTIDADE_MINIMA_FOTO + " INTEGER, " +
            COL_QUANTIDADE_ENVIADA + " INTEGER, " +
            COL_MATERIAL_MERCHANDISING + " INTEGER NOT NULL, " +
            COL_CLIENTE + " INTEGER, " +
            COL_QUANTIDADE_ESTOQUE_PROMOTOR + " INTEGER , " +
            "sincronizado" + " TINYINT NOT NULL, " +
            " FOREIGN KEY( " + COL_MATERIAL_MERCHANDISING + ") REFERENCES " + "material_merchandising" + "(" + "_id" + "), " +
            " FOREIGN KEY( " + COL_CLIENTE + ") REFERENCES " + "cliente" + "(" + "_id" + "))";

    /**
     * Null until the row is stored or the id is set; because the key is AUTOINCREMENT, SQLite
     * never hands out a deleted id again.
     */
    private Integer id;
    private Date dataMovimentacao;
    private Date dataEnvio;
    private Date dataCancelamento;
    private Date dataExposicao;
    private String motivoCancelamento;
    private Integer quantidadeMovimentada;
    private Integer quantidadeMinimaFoto;
    private Integer quantidadeEnviada;
    /**
     * Kept as whole objects, although the table itself has only integer id columns for the
     * material and the client.
     */
    private MaterialMerchandising materialMerchandising;
    private Cliente cliente;
    private Integer quantidadeEstoquePromotor;

    /**
     * No column in COLUNAS holds these; the nested MovimentacaoMaterialFoto table pairs movement
     * ids with photo ids.
     */
    private List<Foto> fotos;

    public MovimentacaoMaterial() {
    }

    /**
     * Sets only the id and leaves every other field null, which is enough for equals and hashCode
     * because they read nothing else.
     */
    public MovimentacaoMaterial(Integer id) {
        this.id = id;
    }

    @Override
    public Integer getId() {
        return this.id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Cliente getCliente() {
        return cliente;
    }

    public void setCliente(Cliente cliente) {
        this.cliente = cliente;
    }

    public MaterialMerchandising getMaterialMerchandising() {
        return materialMerchandising;
    }

    public void setMaterialMerchandising(MaterialMerchandising materialMerchandising) {
        this.materialMerchandising = materialMerchandising;
    }

    public Date getDataMovimentacao() {
        return dataMovimentacao;
    }

    public void setDataMovimentacao(Date dataMovimentacao) {
        this.dataMovimentacao = dataMovimentacao;
    }

    public Date getDataEnvio() {
        return dataEnvio;
    }

    public void setDataEnvio(Date dataEnvio) {
        this.dataEnvio = dataEnvio;
    }

    public Date getDataCancelamento() {
        return dataCancelamento;
    }

    public void setDataCancelamento(Date dataCancelamento) {
        this.dataCancelamento = dataCancelamento;
    }

    public Date getDataExposicao() {
        return dataExposicao;
    }

    public void setDataExposicao(Date dataExposicao) {
        this.dataExposicao = dataExposicao;
    }

    public Integer getQuantidadeMovimentada() {
        return quantidadeMovimentada;
    }

    public void setQuantidadeMovimentada(Integer quantidadeMovimentada) {
        this.quantidadeMovimentada = quantidadeMovimentada;
    }

    public Integer getQuantidadeEnviada() {
        return quantidadeEnviada;
    }

    public void setQuantidadeEnviada(Integer quantidadeEnviada) {
        this.quantidadeEnviada = quantidadeEnviada;
    }

    public Integer getQuantidadeEstoquePromotor() {
        return quantidadeEstoquePromotor;
    }

    public void setQuantidadeEstoquePromotor(Integer quantidadeEstoquePromotor) {
        this.quantidadeEstoquePromotor = quantidadeEstoquePromotor;
    }

    public Integer getQuantidadeMinimaFoto() {
        return quantidadeMinimaFoto;
    }

    public void setQuantidadeMinimaFoto(Integer quantidadeMinimaFoto) {
        this.quantidadeMinimaFoto = quantidadeMinimaFoto;
    }

    public List<Foto> getFotos() {
        return fotos;
    }

    public void setFotos(List<Foto> fotos) {
        this.fotos = fotos;
    }

    public String getMotivoCancelamento() {
        return motivoCancelamento;
    }

    public void setMotivoCancelamento(String motivoCancelamento) {
        this.motivoCancelamento = motivoCancelamento;
    }

    @Override
    public int hashCode() {
        // The hash depends only on id: 31 * 1 + id.hashCode(). For example, id 5 gives 36 and a
        // null id gives 31, which keeps hashCode consistent with equals.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.id == null) ? 0 : this.id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true; // Mesmo Objeto
        if (obj == null) return false; // Sem objeto pra comparar
        // instanceof also accepts subclass instances, so a subclass object with the same id
        // compares equal.
        if (!(obj instanceof MovimentacaoMaterial)) return false; // Mesma Classe?

        MovimentacaoMaterial other = (MovimentacaoMaterial) obj;
        // Two objects without ids are equal, so a HashSet keeps only one of several unsaved
        // movements.
        if (this.id == null) {
            return (other.id == null);
        } else {
            return this.id.equals(other.id); // Objetos com determinado valor
        }
    }

    /**
     * Holds only the schema constants for the table linking movements to photos; it has no
     * instance state.
     */
    public static final class MovimentacaoMaterialFoto {

        public static final String TABELA = "movimentacao_material_has_foto";

        public static final String COL_FOTO = "id_foto";

        /**
         * Both columns together form the composite key.
         */
        public static final String[] COLUNAS = new String[]{
                MovimentacaoMaterial.COL_MOVIMENTACAO_MATERIAL,
                COL_FOTO
        };

        /**
         * The composite PRIMARY KEY allows each movement–photo pair only once, so inserting the
         * same pair again fails the constraint. The foreign keys point at the _id of this class's
         * table and of the foto table.
         */
        public static final String CREATE_TABLE = "DROP TABLE IF EXISTS " + TABELA + "; " +
                " CREATE TABLE IF NOT EXISTS " + TABELA + " (" +
                MovimentacaoMaterial.COL_MOVIMENTACAO_MATERIAL + " INTEGER NOT NULL, " +
                COL_FOTO + " INTEGER NOT NULL, " +
                " PRIMARY KEY(" + MovimentacaoMaterial.COL_MOVIMENTACAO_MATERIAL + "," + COL_FOTO + "), " +
                " FOREIGN KEY(" + MovimentacaoMaterial.COL_MOVIMENTACAO_MATERIAL + ") REFERENCES " + MovimentacaoMaterial.TABELA + "(" + MovimentacaoMaterial.COL_ID + ")," +
                " FOREIGN KEY(" + COL_FOTO + ") REFERENCES " + "foto" + "(" + "_id" + "))";
    }

    @Override
    public String criarCargaJSON() {
        return null;
    }
}
