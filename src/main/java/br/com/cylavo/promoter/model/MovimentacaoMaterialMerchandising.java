/*
 * Holds one merchandising-material movement row: dates and quantities named for request,
 * reservation, sending, receipt, display and rejection, a rejection reason, the linked material
 * and client, and a photo list. Static constants give the table and column names, the COLUNAS
 * projection and a drop-then-create script. A nested class does the same for the table that links
 * these movements to photos. equals and hashCode compare only id, and equals also requires exactly
 * the same class.
 */
package br.com.cylavo.promoter.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Has the same base type and interfaces as MovimentacaoMaterial, but carries more stage dates and
 * quantities and requires a client.
 */
public class MovimentacaoMaterialMerchandising extends Sincronizavel implements Persistente<Integer>, Serializable {

    public static final String TABELA = "movimentacao_material_merchandising";
    public static final String COL_ID = "_id";
    public static final String COL_DATA_SOLICITACAO = "data_solicitacao";
    public static final String COL_DATA_RESERVA = "data_reserva";
    public static final String COL_DATA_ENVIO = "data_envio";
    public static final String COL_DATA_RECEBIMENTO = "data_recebimento";
    public static final String COL_DATA_EXPOSICAO = "data_exposicao";
    public static final String COL_DATA_REPROVACAO = "data_reprovacao";
    public static final String COL_MOTIVO_REPROVACAO = "motivo_reprovacao";
    public static final String COL_QUANTIDADE_SOLICITADA = "quantidade_solicitada";
    public static final String COL_QUANTIDADE_RECEBIDA = "quantidade_recebida";
    public static final String COL_QUANTIDADE_RESERVADA = "quantidade_reservada";
    public static final String COL_QUANTIDADE_ENVIADA = "quantidade_enviada";

    /**
     * Foreign-key column name used only by the nested photo link table; it is absent from COLUNAS.
     */
    public static final String COL_MOVIMENTACAO_MATERIAL_MERCHANDISING = "id_movimentacao_material_merchandising";
    public static final String COL_MATERIAL_MERCHANDISING = "id_material_merchandising";
    public static final String COL_CLIENTE = "id_cliente";

    private static final long serialVersionUID = 1L;

    /**
     * Lists the columns in the same order CREATE_TABLE declares them, ending with sincronizado, so
     * positional reads can follow either.
     */
    public static final String[] COLUNAS = new String[]{
            COL_ID,
            COL_DATA_SOLICITACAO,
            COL_DATA_RESERVA,
            COL_DATA_ENVIO,
            COL_DATA_RECEBIMENTO,
            COL_DATA_EXPOSICAO,
            COL_DATA_REPROVACAO,
            COL_MOTIVO_REPROVACAO,
            COL_QUANTIDADE_SOLICITADA,
            COL_QUANTIDADE_RECEBIDA,
            COL_QUANTIDADE_RESERVADA,
            COL_QUANTIDADE_ENVIADA,
            COL_MATERIAL_MERCHANDISING,
            COL_CLIENTE,
            "sincronizado"
    };

    /**
     * Drop-then-create script, so any existing table and its rows are removed first. Both
     * id_material_merchandising and id_cliente are NOT NULL here, so every insert needs a material
     * id and a client id. Dates are TEXT and quantities are INTEGER.
     */
    public static final String CREATE_TABLE = "DROP TABLE IF EXISTS " + TABELA + "; " +
                    " CREATE TABLE IF NOT EXISTS " + TABELA + "(" +
                    COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COL_DATA_SOLICITACAO + " TEXT, " +
                    COL_DATA_RESERVA + " TEXT, " +
                    COL_DATA_ENVIO + " TEXT, " +
                    COL_DATA_RECEBIMENTO + " TEXT, " +
                    COL_DATA_EXPOSICAO + " TEXT, " +
                COL_DATA_REPROVACAO + " TEXT, " +
                COL_MOTIVO_REPROVACAO + " TEXT, " +
                    COL_QUANTIDADE_SOLICITADA + " INTEGER, " +
                   COL_QUANTIDADE_RECEBIDA + " INTEGER, " +
                    COL_QUANTIDADE_RESERVADA + " INTEGER, " +
                    COL_QUANTIDADE_ENVIADA + " INTEGER, " +
                    COL_MATERIAL_MERCHANDISING + " INTEGER NOT NULL, " +
                    COL_CLIENTE + " INTEGER NOT NULL, " +
                    "sincronizado" + " TINYINT NOT NULL, " +
                    " FOREIGN KEY( " + COL_MATERIAL_MERCHANDISING + ") REFERENCES " + "material_merchandising" + "(" + "_id" + "), " +
                    " FOREIGN KEY( " + COL_CLIENTE + ") REFERENCES " + "cliente" + "(" + "_id" + "))";

    /**
     * Null until assigned; because the key is AUTOINCREMENT, SQLite never reuses the id of a
     * deleted row.
     */
    private Integer id;
    private Date dataSolicitacao;
    private Date dataReserva;
    private Date dataEnvio;
    private Date dataRecebimento;
    private Date dataExposicao;
    private Date dataReprovacao;
    private String motivoReprovacao;
    private Integer quantidadeSolicitada;
    private Integer quantidadeRecebida;
    private Integer quantidadeReservada;
    private Integer quantidadeEnviada;
    private MaterialMerchandising materialMerchandising;
    private Cliente cliente;

    /**
     * Not stored through COLUNAS; the nested link table pairs this movement's id with photo ids.
     */
    private List<Foto> fotos;

    public MovimentacaoMaterialMerchandising(){}

    /**
     * Only id is set, which is enough to act as a lookup key because equals and hashCode read
     * nothing else.
     */
    public MovimentacaoMaterialMerchandising(Integer id) {
        this.id = id;
    }

    @Override
    public Integer getId() {
        return this.id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Date getDataSolicitacao() {
        return dataSolicitacao;
    }

    public void setDataSolicitacao(Date dataSolicitacao) {
        this.dataSolicitacao = dataSolicitacao;
    }

    public Date getDataReserva() {
        return dataReserva;
    }

    public void setDataReserva(Date dataReserva) {
        this.dataReserva = dataReserva;
    }

    public Date getDataEnvio() {
        return dataEnvio;
    }

    public void setDataEnvio(Date dataEnvio) {
        this.dataEnvio = dataEnvio;
    }

    public Date getDataRecebimento() {
        return dataRecebimento;
    }

    public void setDataRecebimento(Date dataRecebimento) {
        this.dataRecebimento = dataRecebimento;
    }

    public Date getDataExposicao() {
        return dataExposicao;
    }

    public void setDataExposicao(Date dataExposicao) {
        this.dataExposicao = dataExposicao;
    }

    public Date getDataReprovacao() {
        return dataReprovacao;
    }

    /**
     * The argument is stored in dataReprovacao, which is what getDataReprovacao returns.
     */
    public void setDataReprovacao(Date dataCancelamento) {
        this.dataReprovacao = dataCancelamento;
    }

    public String getMotivoReprovacao() {
        return motivoReprovacao;
    }

    /**
     * The argument is stored as motivoReprovacao and is read back by getMotivoReprovacao.
     */
    public void setMotivoReprovacao(String motivoCancelamento) {
        this.motivoReprovacao = motivoCancelamento;
    }

    public Integer getQuantidadeSolicitada() {
        return quantidadeSolicitada;
    }

    public void setQuantidadeSolicitada(Integer quantidadeSolicitada) {
        this.quantidadeSolicitada = quantidadeSolicitada;
    }

    public Integer getQuantidadeRecebida() {
        return quantidadeRecebida;
    }

    /**
     * The argument is stored as quantidadeRecebida, which getQuantidadeRecebida returns.
     */
    public void setQuantidadeRecebida(Integer quantidadeMovimentada) {
        this.quantidadeRecebida = quantidadeMovimentada;
    }

    public Integer getQuantidadeReservada() {
        return quantidadeReservada;
    }

    public void setQuantidadeReservada(Integer quantidadeReservada) {
        this.quantidadeReservada = quantidadeReservada;
    }

    public Integer getQuantidadeEnviada() {
        return quantidadeEnviada;
    }

    public void setQuantidadeEnviada(Integer quantidadeEnviada) {
        this.quantidadeEnviada = quantidadeEnviada;
    }

    public List<Foto> getFotos() {
        return fotos;
    }

    public void setFotos(List<Foto> fotos) {
        this.fotos = fotos;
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

    @Override
    public int hashCode() {
        // Uses the same formula as MovimentacaoMaterial, 31 + id.hashCode(): id 7 gives 38, and a
        // null id gives 31.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.id == null) ? 0 : this.id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true; // Mesmo Objeto
        if (obj == null) return false; // Sem objeto pra comparar
        // The getClass comparison rejects subclass instances even when the id matches, unlike the
        // instanceof test in MovimentacaoMaterial.
        if (this.getClass() != obj.getClass()) return false; // Mesma Classe?

        MovimentacaoMaterialMerchandising other = (MovimentacaoMaterialMerchandising) obj;
        // Two instances with null ids count as equal, so unsaved objects collapse to a single
        // entry in hash-based collections.
        if (this.id == null) {
            return (other.id == null);
        } else {
            return this.id.equals(other.id); // Objetos com determinado valor
        }
    }

    /**
     * Holds only the schema constants for the link table between these movements and photos.
     */
    public static final class MovimentacaoMaterialMerchandisingFoto {

        public static final String TABELA = "movimentacao_material_merchandising_has_foto";

        public static final String COL_FOTO = "id_foto";

        /**
         * The nested class reaches the outer COL_MOVIMENTACAO_MATERIAL_MERCHANDISING directly,
         * without qualifying it.
         */
        public static final String[] COLUNAS = new String[]{
                COL_MOVIMENTACAO_MATERIAL_MERCHANDISING,
                COL_FOTO
        };

        /**
         * The composite PRIMARY KEY allows each movement–photo pair only once, so a repeated pair
         * fails on insert. The first foreign key reaches the outer table's _id through the outer
         * COL_ID.
         */
        public static final String CREATE_TABLE = "DROP TABLE IF EXISTS " + TABELA + "; " +
                        " CREATE TABLE IF NOT EXISTS " + TABELA + " (" +
                        COL_MOVIMENTACAO_MATERIAL_MERCHANDISING + " INTEGER NOT NULL, " +
                        COL_FOTO + " INTEGER NOT NULL, " +
                        " PRIMARY KEY(" + COL_MOVIMENTACAO_MATERIAL_MERCHANDISING + "," + COL_FOTO + "), " +
                        " FOREIGN KEY(" + COL_MOVIMENTACAO_MATERIAL_MERCHANDISING + ") REFERENCES " + MovimentacaoMaterialMerchandising.TABELA + "(" + COL_ID + ")," +
                        " FOREIGN KEY(" + COL_FOTO + ") REFERENCES " + "foto" + "(" + "_id" + "))";
    }

    @Override
    public String criarCargaJSON() {
        return null;
    }
}
