/*
 * Models one activity in a route routine: it maps to a row of the atividade table and carries the
 * linked product, family, group, supplier, checklist, price and validity models. Static factories
 * build instances from three server payloads: compact org.json objects with single-letter keys, a
 * standard-route variant, and a Gson object. The toJSON methods turn instances back into compact
 * objects for upload; toJSON reads saved research and checklist answers through DAOs on the
 * supplied database. getDescricao picks a display label from the activity type id, and compareTo
 * and both duplicating methods build on it. Equality and hashing use only the id.
 */
package br.com.cylavo.promoter.model;

import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Promoter;
import br.com.cylavo.promoter.dao.ExecucaoModeloChecklistAtividadeDAO;
import br.com.cylavo.promoter.dao.PesquisaPrecoDAO;
import br.com.cylavo.promoter.dao.PesquisaValidadeDAO;
import br.com.cylavo.promoter.enuns.StatusEnvio;
import br.com.cylavo.promoter.enuns.TipoModeloPesquisa;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.utils.Utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Persistente<Long> is met by getId; Comparable ordering is by label and, in one app build, by
 * type first; setExecutado and the executed flag come from Executavel.
 */
public class Atividade extends Executavel implements Persistente<Long>, Serializable, Comparable<Atividade> {

	/**
	 * Table name shared by the DDL below and by the foreign keys of every link table nested in
	 * this class.
	 */
	public static final String TABELA = "atividade";
	private static final long serialVersionUID = 1L;

	public static final String COL_ID = "_id";
	public static final String COL_ROTEIRO_ROTINA = "id_roteirorotina";
	public static final String COL_TIPO_ATIVIDADE = "id_tipoatividade";
	public static final String COL_ESTOQUE = "estoque";
	public static final String COL_STATUS_ENVIO = "status_envio";
	public static final String COL_COMENTARIO_RUPTURA = "comentario_ruptura";
	public static final String COL_OBSERVACAO_RUPTURA = "observacao_ruptura";
	public static final String COL_DESCRICAO_ATIVIDADE = "descricao_atividade";
	public static final String COL_DATA_HORA_EXECUCAO = "data_hora_execucao";
	public static final String COL_CAIXAS_ABERTAS = "caixas_abertas";
	
	//Atividades de ação
	public static final String COL_ATIVIDADE = "id_atividade";
	public static final String COL_QUANTIDADE_MINIMA_EXECUCAO_SEMANA = "qtd_minima_execucao_semana";
	public static final String COL_QUANTIDADE_MINIMA_EXECUCAO_POR_REDE = "qtd_minima_execucao_rede";
	public static final String COL_FREQ_QTD_MINIMA_EXECUCAO = "freq_qtd_minima_execucao_semana";
	public static final String COL_DATA_PRIMEIRA_ATIVIDADE = "data_primeira_atividade";
	
	public static final String COL_APARELHO = "aparelho";
	
	public static final String COL_INICIO_TEMPO_ATENDIMENTO = "inicio_tempo_atendimento";
	public static final String COL_FIM_TEMPO_ATENDIMENTO = "fim_tempo_atendimento";
        public static final String COL_SHARE_DESEJADO = "share_desejado";
        public static final String COL_SHARE_INFORMADO = "share_informado";
        public static final String COL_TOTAL_GONDOLA = "total_gondola";
	
	
	/**
	 * Projection order for reads of the atividade table. The executed flag is written as the
	 * literal "executado" here and in CREATE_TABLE, so a rename must change both places. In this
	 * array it comes after COL_CAIXAS_ABERTAS, while in CREATE_TABLE it comes after
	 * COL_DESCRICAO_ATIVIDADE.
	 */
	public static final String[] COLUNAS = { COL_ID, 
											COL_ROTEIRO_ROTINA, 
											COL_TIPO_ATIVIDADE, 
											COL_ESTOQUE,
											COL_STATUS_ENVIO,
											COL_COMENTARIO_RUPTURA,
											COL_OBSERVACAO_RUPTURA,
											COL_DESCRICAO_ATIVIDADE,
											COL_DATA_HORA_EXECUCAO,
											COL_CAIXAS_ABERTAS, 
											"executado",
											COL_QUANTIDADE_MINIMA_EXECUCAO_SEMANA,
											COL_QUANTIDADE_MINIMA_EXECUCAO_POR_REDE,
											COL_FREQ_QTD_MINIMA_EXECUCAO,
											COL_DATA_PRIMEIRA_ATIVIDADE,
											COL_APARELHO,
											COL_INICIO_TEMPO_ATENDIMENTO,
											COL_FIM_TEMPO_ATENDIMENTO,
                                                                                        COL_SHARE_DESEJADO,
											COL_SHARE_INFORMADO,
                                                                                        COL_TOTAL_GONDOLA};

	/**
	 * Two statements joined by a semicolon: the drop runs first, so the table is rebuilt empty
	 * each time this script runs. The frequency column defaults to FREQUENCIA_SEMANAL, the same
	 * value the Java field starts with.
	 */
	public static final String CREATE_TABLE = "DROP TABLE IF EXISTS " + TABELA + "; " +
                                                " CREATE TABLE IF NOT EXISTS " + TABELA + "("
	        + COL_ID + " INTEGER PRIMARY KEY, "
	        + COL_ROTEIRO_ROTINA + " INTEGER NOT NULL, "
	        + COL_TIPO_ATIVIDADE + " INTEGER NOT NULL, "
	        + COL_ESTOQUE + " TINYINT NOT NULL, "
	        + COL_STATUS_ENVIO + " TEXT NOT NULL, "
	        + COL_COMENTARIO_RUPTURA + " TEXT, "
	        + COL_OBSERVACAO_RUPTURA + " TEXT, "
	        + COL_DESCRICAO_ATIVIDADE + " TEXT, "
	        + "executado" + " TINYINT NOT NULL, "
	        + COL_DATA_HORA_EXECUCAO + " TEXT, "
	        + COL_CAIXAS_ABERTAS + " INTEGER, "
	        + COL_QUANTIDADE_MINIMA_EXECUCAO_SEMANA + " INTEGER NOT NULL DEFAULT '0', "
	        + COL_QUANTIDADE_MINIMA_EXECUCAO_POR_REDE + " TINYINT NOT NULL DEFAULT '0', "
	        + COL_FREQ_QTD_MINIMA_EXECUCAO + " TEXT NOT NULL DEFAULT '"+ Atividade.FREQUENCIA_SEMANAL+"', "
	        + COL_DATA_PRIMEIRA_ATIVIDADE + " TEXT, "
	        + COL_APARELHO + " TINYINT NOT NULL DEFAULT '0', "
                + COL_INICIO_TEMPO_ATENDIMENTO + " TEXT, "
	        + COL_FIM_TEMPO_ATENDIMENTO + " TEXT, "
	        + COL_SHARE_DESEJADO + " DOUBLE DEFAULT 'null', "
	        + COL_SHARE_INFORMADO + " DOUBLE DEFAULT 'null', "
	        + COL_TOTAL_GONDOLA + " DOUBLE DEFAULT 'null', "			        
	        + " FOREIGN KEY( " + COL_ROTEIRO_ROTINA + ") REFERENCES " + "roteiro_rotina" + "(" + "_id" + "), "
	        + " FOREIGN KEY( " + COL_TIPO_ATIVIDADE + ") REFERENCES " + "tipo_atividade" + "(" + "_id" + "))";
	
	/**
	 * Accepted values for the minimum-execution frequency; the server can also send its own string
	 * under key "o" in toAtividadeRoteiroPadrao, and that string is stored unchecked.
	 */
	public static final String FREQUENCIA_SEMANAL = "SEMANAL";
	public static final String FREQUENCIA_MENSAL = "MENSAL";
	public static final String FREQUENCIA_QUINZENAL = "QUINZENAL";

	/**
	 * Link table pairing an activity with families; the composite primary key lets each pair
	 * appear only once, so re-inserting the same pair violates the key.
	 */
	public static final class AtividadeFamilia {
		public static final String TABELA = "atividade_has_familia";
		public static final String COL_FAMILIA = "id_familia";
		public static final String[] COLUNAS = { Atividade.COL_ATIVIDADE, AtividadeFamilia.COL_FAMILIA };
		public static final String CREATE_TABLE = "DROP TABLE IF EXISTS " + TABELA + "; " +
			" CREATE TABLE IF NOT EXISTS " + TABELA + " ("
                        + Atividade.COL_ATIVIDADE + " INTEGER NOT NULL, "
                        + AtividadeFamilia.COL_FAMILIA + " INTEGER NOT NULL, "
                        + " PRIMARY KEY( " + Atividade.COL_ATIVIDADE + "," + AtividadeFamilia.COL_FAMILIA + "), "
                        + " FOREIGN KEY( " + Atividade.COL_ATIVIDADE + ") REFERENCES " + Atividade.TABELA + "(" + Atividade.COL_ID + "),"
                        + " FOREIGN KEY( " + AtividadeFamilia.COL_FAMILIA + ") REFERENCES " + "familia" + "(" + "_id" + "));";
	}

	/**
	 * Link table pairing an activity with groups, with the same composite-key rule as the family
	 * link.
	 */
	public static final class AtividadeGrupo {
		public static final String TABELA = "atividade_has_grupo";
		public static final String COL_GRUPO = "id_grupo";
		public static final String[] COLUNAS = { Atividade.COL_ATIVIDADE, AtividadeGrupo.COL_GRUPO };
		public static final String CREATE_TABLE = "DROP TABLE IF EXISTS " + TABELA + "; " +
                                                        " CREATE TABLE IF NOT EXISTS " + TABELA + " ("
                                                        + Atividade.COL_ATIVIDADE + " INTEGER NOT NULL, "
                                                        + AtividadeGrupo.COL_GRUPO + " INTEGER NOT NULL, "
                                                        + " PRIMARY KEY( " + Atividade.COL_ATIVIDADE + "," + AtividadeGrupo.COL_GRUPO + "), "
                                                        + " FOREIGN KEY( " + Atividade.COL_ATIVIDADE + ") REFERENCES " + Atividade.TABELA + "(" + Atividade.COL_ID + "),"
                                                        + " FOREIGN KEY( " + AtividadeGrupo.COL_GRUPO + ") REFERENCES " + "grupo" + "(" + "_id" + "));";
	}

	/**
	 * Link table pairing an activity with suppliers; each pair can appear only once.
	 */
	public static final class AtividadeFornecedor {
		public static final String TABELA = "atividade_has_fornecedor";
		public static final String COL_FORNECEDOR = "id_fornecedor";
		public static final String[] COLUNAS = { Atividade.COL_ATIVIDADE, AtividadeFornecedor.COL_FORNECEDOR };
		public static final String CREATE_TABLE = "DROP TABLE IF EXISTS " + TABELA + "; " +
                                                        " CREATE TABLE IF NOT EXISTS " + TABELA + " ("
                                                        + Atividade.COL_ATIVIDADE + " INTEGER NOT NULL, "
                                                        + AtividadeFornecedor.COL_FORNECEDOR + " INTEGER NOT NULL, "
                                                        + " PRIMARY KEY( " + Atividade.COL_ATIVIDADE + "," + AtividadeFornecedor.COL_FORNECEDOR + "), "
                                                        + " FOREIGN KEY( " + Atividade.COL_ATIVIDADE + ") REFERENCES " + Atividade.TABELA + "(" + Atividade.COL_ID + "),"
                                                        + " FOREIGN KEY( " + AtividadeFornecedor.COL_FORNECEDOR + ") REFERENCES " + "fornecedor" + "(" + "_id" + "));";
	}

	/**
	 * Link table pairing an activity with checklist models, keyed on the pair.
	 */
	public static final class AtividadeModeloChecklist {
		public static final String TABELA = "atividade_has_modelo_check_list";
		public static final String COL_MODELO_CHECKLIST = "id_modelo_check_list";
		public static final String[] COLUNAS = { Atividade.COL_ATIVIDADE, AtividadeModeloChecklist.COL_MODELO_CHECKLIST };
		public static final String CREATE_TABLE = "DROP TABLE IF EXISTS " + TABELA + "; " +
                                                        " CREATE TABLE IF NOT EXISTS " + TABELA + " ("
                                                        + Atividade.COL_ATIVIDADE + " INTEGER NOT NULL, "
                                                        + AtividadeModeloChecklist.COL_MODELO_CHECKLIST + " INTEGER NOT NULL, "
                                                        + " PRIMARY KEY( " + Atividade.COL_ATIVIDADE + "," + AtividadeModeloChecklist.COL_MODELO_CHECKLIST + "), "
                                                        + " FOREIGN KEY( " + Atividade.COL_ATIVIDADE + ") REFERENCES " + Atividade.TABELA + "(" + Atividade.COL_ID + "),"
                                                        + " FOREIGN KEY( " + AtividadeModeloChecklist.COL_MODELO_CHECKLIST + ") REFERENCES " + "modelo_checklist" + "(" + "_id" + "));";
	}

	/**
	 * Link table pairing an activity with check-in/check-out records, keyed on the pair.
	 */
	public static final class AtividadeCheckinCheckout {
		public static final String TABELA = "atividade_has_checkincheckout";
		public static final String COL_CHECKINCHECKOUT = "id_checkincheckout";
		public static final String[] COLUNAS = { Atividade.COL_ATIVIDADE, AtividadeCheckinCheckout.COL_CHECKINCHECKOUT }; 
		public static final String CREATE_TABLE = "DROP TABLE IF EXISTS " + TABELA + "; " +
                                                           " CREATE TABLE IF NOT EXISTS " + TABELA + " ("
                                                           + Atividade.COL_ATIVIDADE + " INTEGER NOT NULL, "
                                                           + AtividadeCheckinCheckout.COL_CHECKINCHECKOUT + " INTEGER NOT NULL, "
                                                           + " PRIMARY KEY( " + Atividade.COL_ATIVIDADE + "," + AtividadeCheckinCheckout.COL_CHECKINCHECKOUT + "), "
                                                           + " FOREIGN KEY( " + Atividade.COL_ATIVIDADE + ") REFERENCES " + Atividade.TABELA + "(" + Atividade.COL_ID + "),"
                                                           + " FOREIGN KEY( " + AtividadeCheckinCheckout.COL_CHECKINCHECKOUT + ") REFERENCES " + "checkincheckout" + "(" + "_id" + "));";
	}

	/**
	 * Link table pairing an activity with campaigns, keyed on the pair.
	 */
	public static final class AtividadeCampanha {
		public static final String TABELA = "atividade_has_campanha";
		public static final String COL_CAMPANHA = "id_campanha";
		public static final String[] COLUNAS = { Atividade.COL_ATIVIDADE, AtividadeCampanha.COL_CAMPANHA };
		public static final String CREATE_TABLE = "DROP TABLE IF EXISTS " + TABELA + "; " +
                                                          " CREATE TABLE IF NOT EXISTS " + TABELA + " ("
                                                          + Atividade.COL_ATIVIDADE + " INTEGER NOT NULL, "
                                                          + AtividadeCampanha.COL_CAMPANHA + " INTEGER NOT NULL, "
                                                          + " PRIMARY KEY( " + Atividade.COL_ATIVIDADE + "," + AtividadeCampanha.COL_CAMPANHA + "), "
                                                          + " FOREIGN KEY( " + Atividade.COL_ATIVIDADE + ") REFERENCES " + Atividade.TABELA + "(" + Atividade.COL_ID + "),"
                                                          + " FOREIGN KEY( " + AtividadeCampanha.COL_CAMPANHA + ") REFERENCES " + "campanha" + "(" + "_id" + "));";
	}

	/**
	 * The only link type that also holds one row's pair as fields, an activity id and a competitor
	 * brand id.
	 */
	public static final class AtividadeMarcaConcorrente {
		/**
		 * The table name string differs in spelling from the class name; queries must use this
		 * constant, not a retyped name.
		 */
		public static final String TABELA = "atividade_has_marcaconcorrrente";
		public static final String COL_MARCACONCORRENTE = "id_marcaconcorrente";
		public static final String[] COLUNAS = { Atividade.COL_ATIVIDADE, AtividadeMarcaConcorrente.COL_MARCACONCORRENTE };
		public static final String CREATE_TABLE = "DROP TABLE IF EXISTS " + TABELA + "; " +
                                                          " CREATE TABLE IF NOT EXISTS " + TABELA + " ("
                                                          + Atividade.COL_ATIVIDADE + " INTEGER NOT NULL, "
                                                          + AtividadeMarcaConcorrente.COL_MARCACONCORRENTE + " INTEGER NOT NULL, "
                                                          + " PRIMARY KEY( " + Atividade.COL_ATIVIDADE + "," + AtividadeMarcaConcorrente.COL_MARCACONCORRENTE + "), "
                                                          + " FOREIGN KEY( " + Atividade.COL_ATIVIDADE + ") REFERENCES " + Atividade.TABELA + "(" + Atividade.COL_ID + "),"
                                                          + " FOREIGN KEY( " + AtividadeMarcaConcorrente.COL_MARCACONCORRENTE + ") REFERENCES " + "marca_concorrente" + "(" + "_id" + "));";

		private Long atividade;
		private Integer marcaConcorrente;

		public Long getAtividade() {
			return atividade;
		}

		public void setAtividade(Long atividade) {
			this.atividade = atividade;
		}

		public Integer getMarcaConcorrente() {
			return marcaConcorrente;
		}

		public void setMarcaConcorrente(Integer marcaConcorrente) {
			this.marcaConcorrente = marcaConcorrente;
		}
	}

	/**
	 * Link table pairing an activity with price research models, keyed on the pair.
	 */
	public static final class AtividadeModeloPesquisaPreco {
		public static final String TABELA = "atividade_has_modelo_pesquisa_preco";
		public static final String COL_MODELO_PESQUISA_PRECO = "id_modelo_pesquisa_preco";
		public static final String[] COLUNAS = { Atividade.COL_ATIVIDADE, AtividadeModeloPesquisaPreco.COL_MODELO_PESQUISA_PRECO };
		public static final String CREATE_TABLE = "DROP TABLE IF EXISTS " + TABELA + "; " +
                                                          " CREATE TABLE IF NOT EXISTS " + TABELA + " ("
                                                          + Atividade.COL_ATIVIDADE + " INTEGER NOT NULL, "
                                                          + AtividadeModeloPesquisaPreco.COL_MODELO_PESQUISA_PRECO + " INTEGER NOT NULL, "
                                                          + " PRIMARY KEY( " + Atividade.COL_ATIVIDADE + "," + AtividadeModeloPesquisaPreco.COL_MODELO_PESQUISA_PRECO + "), "
                                                          + " FOREIGN KEY( " + Atividade.COL_ATIVIDADE + ") REFERENCES " + Atividade.TABELA + "(" + Atividade.COL_ID + "),"
                                                          + " FOREIGN KEY( " + AtividadeModeloPesquisaPreco.COL_MODELO_PESQUISA_PRECO + ") REFERENCES " + "modelo_pesquisa_preco" + "(" + "_id" + "));";
	}

	/**
	 * Link table pairing an activity with validity research models, keyed on the pair.
	 */
	public static final class AtividadeModeloPesquisaValidade {
		public static final String TABELA = "atividade_has_modelo_pesquisa_validade";
		public static final String COL_MODELO_PESQUISA_VALIDADE = "id_modelo_pesquisa_validade";
		public static final String[] COLUNAS = { Atividade.COL_ATIVIDADE, AtividadeModeloPesquisaValidade.COL_MODELO_PESQUISA_VALIDADE };
		public static final String CREATE_TABLE = "DROP TABLE IF EXISTS " + TABELA + "; " +
                                                          " CREATE TABLE IF NOT EXISTS " + TABELA + " ("
                                                          + Atividade.COL_ATIVIDADE + " INTEGER NOT NULL, "
                                                          + AtividadeModeloPesquisaValidade.COL_MODELO_PESQUISA_VALIDADE + " INTEGER NOT NULL, "
                                                          + " PRIMARY KEY( " + Atividade.COL_ATIVIDADE + "," + AtividadeModeloPesquisaValidade.COL_MODELO_PESQUISA_VALIDADE + "), "
                                                          + " FOREIGN KEY( " + Atividade.COL_ATIVIDADE + ") REFERENCES " + Atividade.TABELA + "(" + Atividade.COL_ID + "),"
                                                          + " FOREIGN KEY( " + AtividadeModeloPesquisaValidade.COL_MODELO_PESQUISA_VALIDADE + ") REFERENCES " + "modelo_pesquisa_validade" + "(" + "_id" + "));";
	}

	/**
	 * Link table pairing an activity with products, keyed on the pair.
	 */
	public static final class AtividadeProduto {
		public static final String TABELA = "atividade_has_produto";
		public static final String COL_PRODUTO = "id_produto";
		public static final String[] COLUNAS = { Atividade.COL_ATIVIDADE, AtividadeProduto.COL_PRODUTO };
		public static final String CREATE_TABLE = "DROP TABLE IF EXISTS " + TABELA + "; " +
                                                          " CREATE TABLE IF NOT EXISTS " + TABELA + " ("
                                                          + Atividade.COL_ATIVIDADE + " INTEGER NOT NULL, "
                                                          + AtividadeProduto.COL_PRODUTO + " INTEGER NOT NULL, "
                                                          + " PRIMARY KEY( " + Atividade.COL_ATIVIDADE + "," + AtividadeProduto.COL_PRODUTO + "), "
                                                          + " FOREIGN KEY( " + Atividade.COL_ATIVIDADE + ") REFERENCES " + Atividade.TABELA + "(" + Atividade.COL_ID + "),"
                                                          + " FOREIGN KEY( " + AtividadeProduto.COL_PRODUTO + ") REFERENCES " + "produto" + "(" + "_id" + "))";
	}
	

	/**
	 * Tabela atividade_has_nota_fiscal
	 * 
	 */
	public static final class AtividadeNotaFiscal {
		public static final String TABELA = "atividade_has_nota_fiscal";
		public static final String COL_NOTA_FISCAL = "id_nota_fiscal";
		public static final String[] COLUNAS = { Atividade.COL_ATIVIDADE, AtividadeNotaFiscal.COL_NOTA_FISCAL };
		/**
		 * Same pattern as the other link tables, pointing at the nota_fiscal table.
		 */
		public static final String CREATE_TABLE = "DROP TABLE IF EXISTS " + TABELA + "; " + " CREATE TABLE IF NOT EXISTS " + TABELA + " ("
			+ Atividade.COL_ATIVIDADE + " INTEGER NOT NULL, " 
			+ AtividadeNotaFiscal.COL_NOTA_FISCAL + " INTEGER NOT NULL, "
			+ " PRIMARY KEY( " + Atividade.COL_ATIVIDADE + "," + AtividadeNotaFiscal.COL_NOTA_FISCAL + "), "
			+ " FOREIGN KEY( " + Atividade.COL_ATIVIDADE + ") REFERENCES " + Atividade.TABELA + "(" + Atividade.COL_ID + "),"
			+ " FOREIGN KEY( " + AtividadeNotaFiscal.COL_NOTA_FISCAL + ") REFERENCES " + "nota_fiscal" + "(" + "_id" + "));";
	}

	/**
	 * Identity used by equals and hashCode; getDescricao treats a negative value as a device-made
	 * activity whose label is descricaoAtividade.
	 */
	private Long id;
	private RoteiroRotina roteiroRotina;
	private TipoAtividade tipoAtividade;
	/**
	 * Stock answer; toJSON sends the break comment and observation only when it is false, and
	 * unboxes it, so it must be set before serializing.
	 */
	private Boolean estoque;
	private Boolean execucao;
	private StatusEnvio statusEnvio;

	/**
	 * Somente em caso de resposta negativa, ou seja, apenas se estoque == false, ou execucao == false
	 */
	private String comentarioRuptura;

	/**
	 * Somente em caso de resposta negativa, ou seja, apenas se estoque == false, ou execucao == false
	 */
	private String observacaoRuptura;

	/**
	 * Valor preenchido em caso de Nova atividade
	 */
	private String descricaoAtividade;

	private Produto produto;
	private Familia familia;
	private Grupo grupo;
	private Fornecedor fornecedor;
	private ModeloChecklist modeloChecklist;
	private CheckinCheckout checkinCheckout;
	private Campanha campanha;
	private List<MarcaConcorrente> marcasConcorrentes;
	private Date dataHoraExecucao;
	/**
	 * Starts at -1 rather than null, so a reader can tell "not yet entered" from zero open boxes.
	 */
	private Integer caixasAbertas = -1;
	
	private ExecucaoModeloChecklistAtividade execucaoModeloChecklistAtividade;
	
	//Atividades de ação
	private Integer quantidadeMinimaExecucaoSemana = 0;
	private Boolean quantidadeMinimaExecucaoPorRede = false;
        private String frequenciaQuantidadeMinimaExecucao = Atividade.FREQUENCIA_SEMANAL;
	private ModeloPesquisaPreco modeloPesquisaPreco;
	private ModeloPesquisaValidade modeloPesquisaValidade;
	
	private NotaFiscal notaFiscal;
        
	/**
	 * Stays null unless the Gson payload carries an execucaoChecklists array, so null means the
	 * server sent no list and an empty list means it sent none filled.
	 */
	private List<ExecucaoModeloChecklistAtividade> execucoesChecklist;
	
	private Date dataPrimeiraAtividade;
	
	private File fotoRuptura;
	
	/**
	 * Starts TRUE so an activity built on the device counts as device-made;
	 * toAtividadeRoteiroPadrao sets it to false for server activities.
	 */
	private Boolean aparelho = Boolean.TRUE;

	private Date inicioTempoAtendimento; 
	private Date fimTempoAtendimento;
        /**
         * Desired, informed and total gondola share; deveInformarShare compares the first two, and
         * toJSON sends the informed value and the total.
         */
        private Double shareDesejado;
        private Double shareInformado;
        private Double totalGondola;
        

	public Atividade() {
	}

	public Atividade(Long id) {
		this.id = id;
	}

	/**
	 * Reads an already-sent activity: it is marked ENVIADO, in stock and executed. Keys "a", "b"
	 * and "g" are required, since getLong, getString and getJSONObject throw JSONException when a
	 * key is absent; the others are optional.
	 */
	public static Atividade toAtividade(JSONObject jo) throws JSONException {
		
			Atividade atividade = new Atividade(jo.getLong("a"));
			atividade.setDescricaoAtividade(jo.getString("b"));
			
			atividade.setStatusEnvio(StatusEnvio.ENVIADO);
			atividade.setEstoque(true);
			atividade.setExecutado(true);
			
			// An attached question under "c" becomes a synced checklist execution with an empty
			// answer, linked back to this activity.
			if(jo.has("c")) {
				ExecucaoModeloChecklistAtividade execucao = new ExecucaoModeloChecklistAtividade();
				execucao.setAtividade(atividade);
				execucao.setSincronizado(true);
				execucao.setValor("");
				execucao.setPergunta(Pergunta.toPergunta(jo.getJSONObject("c")));
				atividade.setExecucaoModeloChecklistAtividade(execucao);
			}
			
			// Product and family are exclusive here: when "d" is present, "e" is ignored even if
			// sent.
			if(jo.has("d")) {
				atividade.setProduto(Produto.toProduto(jo.getJSONObject("d")));
			} else if(jo.has("e")) {
				atividade.setFamilia(Familia.toFamilia(jo.getJSONObject("e")));
			}
			
			// The brand list is always created, so callers get an empty list rather than null when
			// "f" is absent.
			atividade.setMarcasConcorrentes(new ArrayList<MarcaConcorrente>());
			if(jo.has("f")) {
				JSONArray ja = jo.getJSONArray("f");
				for (int i = 0; i < ja.length(); i++) {
					atividade.getMarcasConcorrentes().add(MarcaConcorrente.toMarcaConcorrente(ja.getJSONObject(i)));
				}
			}
			
			atividade.setTipoAtividade(TipoAtividade.toTipoAtividade(jo.getJSONObject("g")));
			
			return atividade;
	}
	
	/**
	 * Reads an activity from a standard route: it starts unsent, not executed and in stock. Only
	 * "a" and "b" are required; every other key is applied only when present, leaving the field's
	 * default otherwise.
	 */
	public static Atividade toAtividadeRoteiroPadrao(JSONObject jo) throws JSONException {

		Atividade atividade = new Atividade();
           
                   atividade.setExecutado(false);
                   atividade.setEstoque(true);
                   atividade.setStatusEnvio(StatusEnvio.NAO_ENVIADO);
       
		atividade.setId(jo.getLong("a"));
		atividade.setDescricaoAtividade(jo.getString("b"));
		
		if(jo.has("c")) {
			// Only the type id is known here; the TipoAtividade holds no other data until loaded
			// elsewhere.
			atividade.setTipoAtividade(new TipoAtividade(jo.getInt("c")));
		}
		
		if(jo.has("d")) {
			atividade.setProduto(Produto.toProduto(jo.getJSONObject("d")));
		}
		
		if(jo.has("e")) {
			atividade.setFamilia(Familia.toFamilia(jo.getJSONObject("e")));
		}
		
		if(jo.has("f")) {
			atividade.setGrupo(Grupo.toGrupo(jo.getJSONObject("f")));
		}
		
		if(jo.has("g")) {
			atividade.setFornecedor(Fornecedor.toFornecedor(jo.getJSONObject("g")));
		}
		
		if(jo.has("h")) {
			atividade.setModeloChecklist(new ModeloChecklist(jo.getInt("h")));
		}
		
		// Unlike toAtividade, the brand list is created only when the array has entries, so an
		// absent or empty "i" leaves it null.
		if(jo.has("i")) {
			JSONArray ja = jo.getJSONArray("i");
			if (ja.length() > 0) {
				atividade.setMarcasConcorrentes(new ArrayList<MarcaConcorrente>());
				for (int i = 0; i < ja.length(); i++) {
					atividade.getMarcasConcorrentes().add(new MarcaConcorrente(ja.getInt(i)));
				}
			}
		}
		
		if(jo.has("j")) {
			atividade.setQuantidadeMinimaExecucaoSemana(jo.getInt("j"));
		}
		
		if(jo.has("k")){
		     atividade.setModeloPesquisaPreco(new ModeloPesquisaPreco(jo.getInt("k")));
		}
		if(jo.has("l")){
		     atividade.setModeloPesquisaValidade(new ModeloPesquisaValidade(jo.getInt("l")));
		}
		
		if(jo.has("m")){
		     // Any value other than 1 maps to false; for example 1 gives true and 0 or 2 give
		     // false. The inner has check repeats the outer one.
		     atividade.setQuantidadeMinimaExecucaoPorRede(jo.has("m") && jo.getInt("m") == 1 ? true : false);
		}
		
                
                if(jo.has("o")) {
			atividade.setFrequenciaQuantidadeMinimaExecucao(jo.getString("o"));
		}
                
                if(jo.has("p")) {
                    // The date must be in year-month-day form, for example 2020-03-15; how a bad
                    // string is handled depends on Utils.parseDate.
                    atividade.setDataPrimeiraAtividade(Utils.parseDate(jo.getString("p"), "yyyy-MM-dd"));
		}
                
                // Marks the activity as coming from the server, overriding the TRUE default.
                atividade.setAparelho(false);
                
		return atividade;
	}
        
        
      /**
       * Reads an activity from a Gson object with named members. It starts with id 1, which any
       * "id" member replaces, and is in stock, not performed and not executed. Gson's get returns
       * null for an absent member, which is what the null checks test; statusEnvio is never set
       * here and stays null.
       */
      public static Atividade toAtividadeGson(JsonObject jo) {
          
          Atividade atividade = new Atividade(Long.valueOf(1));
          
          atividade.setEstoque(true);
          atividade.setExecucao(false);
          atividade.setExecutado(false);

          
          if (jo.get("id") != null) {
              atividade.setId(jo.get("id").getAsLong());
          }
          
          if (jo.get("descricao") != null) {
              atividade.setDescricaoAtividade(jo.get("descricao").getAsString());
          }
          
          if (jo.get("execucaoChecklists") != null) {
              
              // getAsJsonArray throws if the member is not an array, so the following null check
              // only guards a null return.
              JsonArray ja = jo.get("execucaoChecklists").getAsJsonArray();              
              
                if (ja != null) {
                    //inicializa somente se a lista vier do server
                    atividade.setExecucoesChecklist(new ArrayList<ExecucaoModeloChecklistAtividade>());
              
                    for (int i = 0; i < ja.size(); i++) {
                        ExecucaoModeloChecklistAtividade execucaoModeloChecklistAtividade =
                                ExecucaoModeloChecklistAtividade.toExecucaoModeloChecklistAtividadeGson(ja.get(i).getAsJsonObject());
                        atividade.getExecucoesChecklist().add(execucaoModeloChecklistAtividade);
                        
                    }
                }
                
          }
      
          if (jo.has("roteiroRotina")) {
              atividade.setRoteiroRotina(RoteiroRotina.toRoteiroRotinaGson(jo.getAsJsonObject("roteiroRotina")));
          }
          
          if (jo.has("tipoAtividade")) {
            atividade.setTipoAtividade(TipoAtividade.toTipoAtividadeGson(jo.getAsJsonObject("tipoAtividade")));
          }                    

          return atividade;
          
      }
      
      public NotaFiscal getNotaFiscal() {
		return notaFiscal;
	  }

	public void setNotaFiscal(NotaFiscal notaFiscal) {
		this.notaFiscal = notaFiscal;
	}      
        

        public String getFrequenciaQuantidadeMinimaExecucao() {
            return frequenciaQuantidadeMinimaExecucao;
        }

        public void setFrequenciaQuantidadeMinimaExecucao(String frequenciaQuantidadeMinimaExecucao) {
            this.frequenciaQuantidadeMinimaExecucao = frequenciaQuantidadeMinimaExecucao;
        }

        public Date getDataPrimeiraAtividade() {
            return dataPrimeiraAtividade;
        }

        public void setDataPrimeiraAtividade(Date dataPrimeiraAtividade) {
            this.dataPrimeiraAtividade = dataPrimeiraAtividade;
        }

	@Override
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public RoteiroRotina getRoteiroRotina() {
		return roteiroRotina;
	}
	public void setRoteiroRotina(RoteiroRotina roteiroRotina) {
		this.roteiroRotina = roteiroRotina;
	}
	public TipoAtividade getTipoAtividade() {
		return tipoAtividade;
	}
	public void setTipoAtividade(TipoAtividade tipoAtividade) {
		this.tipoAtividade = tipoAtividade;
	}

        /**
         * Returns the first label that fits, checked in order: negative id, then type-specific
         * entities, then descricaoAtividade, then models, then the invoice, then a fixed "not
         * found" text. For example, type 2 with a family returns the family's description. Because
         * descricaoAtividade is checked before the checklist, price and validity models, a
         * non-null description hides them; both JSON factories always fill it from "b". Reads
         * getId and getTipoAtividade without null checks, so both must be set.
         */
        public String getDescricao() {

		if (this.getId() < 0) {
			return this.getDescricaoAtividade();
		} else if (this.getProduto() != null && (this.getTipoAtividade().getId().equals(1) || this.getTipoAtividade().getId().equals(5) || this.getTipoAtividade().getId().equals(12))) {
			return this.getProduto().getDescricao();
		} else if (this.getFamilia() != null && (this.getTipoAtividade().getId().equals(2)  || this.getTipoAtividade().getId().equals(4))) {
			return this.getFamilia().getDescricao();
		} else if (this.getGrupo() != null && this.getTipoAtividade().getId().equals(3)) {
			return this.getGrupo().getDescricao();
		} else if (this.getFornecedor() != null && this.getTipoAtividade().getId().equals(8)) {
			return this.getFornecedor().getDescricao();
		}  else if (this.getDescricaoAtividade() != null) {
			return this.getDescricaoAtividade();
		} else if (this.getModeloChecklist() != null && this.getTipoAtividade().getId().equals(11)) {
             return this.getModeloChecklist().getDescricao();
        } else if (this.getModeloPesquisaPreco() != null && this.getTipoAtividade().getId().equals(13)) {
             return this.getModeloPesquisaPreco().getDescricao();
        }else if (this.getModeloPesquisaValidade() != null  && this.getTipoAtividade().getId().equals(5)) {
             return this.getModeloPesquisaValidade().getDescricao();
        }else if (this.getNotaFiscal() != null) {
			return this.getNotaFiscal().getDescricao();
		} else {
			// Fallback label when none of the branches above matched.
			return "Não encontrado";
		}
	}
	
	public Boolean getEstoque() {
		return estoque;
	}
	public void setEstoque(Boolean estoque) {
		this.estoque = estoque;
	}
	public Boolean getExecucao() {
		return execucao;
	}
	public void setExecucao(Boolean execucao) {
		this.execucao = execucao;
	}
	public StatusEnvio getStatusEnvio() {
		return statusEnvio;
	}
	public void setStatusEnvio(StatusEnvio statusEnvio) {
		this.statusEnvio = statusEnvio;
	}
	public String getComentarioRuptura() {
		return comentarioRuptura;
	}
	public void setComentarioRuptura(String comentarioRuptura) {
		this.comentarioRuptura = comentarioRuptura;
	}
	public String getObservacaoRuptura() {
		return observacaoRuptura;
	}
	public void setObservacaoRuptura(String observacaoRuptura) {
		this.observacaoRuptura = observacaoRuptura;
	}
	public String getDescricaoAtividade() {
		return descricaoAtividade;
	}
	public void setDescricaoAtividade(String descricaoAtividade) {
		this.descricaoAtividade = descricaoAtividade;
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

	public ModeloChecklist getModeloChecklist() {
		return modeloChecklist;
	}

	public void setModeloChecklist(ModeloChecklist modeloChecklist) {
		this.modeloChecklist = modeloChecklist;
	}

	public CheckinCheckout getCheckinCheckout() {
		return checkinCheckout;
	}

	public void setCheckinCheckout(CheckinCheckout checkinCheckout) {
		this.checkinCheckout = checkinCheckout;
	}

	public Campanha getCampanha() {
		return campanha;
	}

	public void setCampanha(Campanha campanha) {
		this.campanha = campanha;
	}

	public List<MarcaConcorrente> getMarcasConcorrentes() {
		return marcasConcorrentes;
	}

	public void setMarcasConcorrentes(List<MarcaConcorrente> marcasConcorrentes) {
		this.marcasConcorrentes = marcasConcorrentes;
	}

	public Date getDataHoraExecucao() {
		return dataHoraExecucao;
	}

	public void setDataHoraExecucao(Date dataHoraExecucao) {
		this.dataHoraExecucao = dataHoraExecucao;
	}
	
	public Integer getCaixasAbertas() {
		return caixasAbertas;
	}

	public void setCaixasAbertas(Integer quantidadeAberta) {
		this.caixasAbertas = quantidadeAberta;
	}

	public ExecucaoModeloChecklistAtividade getExecucaoModeloChecklistAtividade() {
		return execucaoModeloChecklistAtividade;
	}

	public void setExecucaoModeloChecklistAtividade(ExecucaoModeloChecklistAtividade execucaoModeloChecklistAtividade) {
		this.execucaoModeloChecklistAtividade = execucaoModeloChecklistAtividade;
	}

	public Integer getQuantidadeMinimaExecucaoSemana() {
		return quantidadeMinimaExecucaoSemana;
	}

	public void setQuantidadeMinimaExecucaoSemana(Integer quantidadeMinimaExecucaoSemana) {
		this.quantidadeMinimaExecucaoSemana = quantidadeMinimaExecucaoSemana;
	}


	public ModeloPesquisaPreco getModeloPesquisaPreco() {
		return modeloPesquisaPreco;
	}

	public void setModeloPesquisaPreco(ModeloPesquisaPreco modeloPesquisaPreco) {
		this.modeloPesquisaPreco = modeloPesquisaPreco;
	}

	public List<ExecucaoModeloChecklistAtividade> getExecucoesChecklist() {
		return execucoesChecklist;
	}

	public void setExecucoesChecklist(List<ExecucaoModeloChecklistAtividade> execucoesChecklist) {
		this.execucoesChecklist = execucoesChecklist;
	}

	public ModeloPesquisaValidade getModeloPesquisaValidade() {
		return modeloPesquisaValidade;
	}

	public void setModeloPesquisaValidade(ModeloPesquisaValidade modeloPesquisaValidade) {
		this.modeloPesquisaValidade = modeloPesquisaValidade;
	}

	public Boolean getQuantidadeMinimaExecucaoPorRede() {
		return quantidadeMinimaExecucaoPorRede;
	}

	public void setQuantidadeMinimaExecucaoPorRede(Boolean quantidadeMinimaExecucaoPorRede) {
		this.quantidadeMinimaExecucaoPorRede = quantidadeMinimaExecucaoPorRede;
	}

	
	public Date getInicioTempoAtendimento() {
		return inicioTempoAtendimento;
	}

	public void setInicioTempoAtendimento(Date inicioTempoAtendimento) {
		this.inicioTempoAtendimento = inicioTempoAtendimento;
	}

	public Date getFimTempoAtendimento() {
		return fimTempoAtendimento;
	}

	public void setFimTempoAtendimento(Date fimTempoAtendimento) {
		this.fimTempoAtendimento = fimTempoAtendimento;
	}

    public Double getShareDesejado() {
        return shareDesejado;
    }

    public void setShareDesejado(Double shareDesejado) {
        this.shareDesejado = shareDesejado;
    }

    public Double getShareInformado() {
        return shareInformado;
    }

    public void setShareInformado(Double shareInformado) {
        this.shareInformado = shareInformado;
    }

    public Double getTotalGondola() {
        return totalGondola;
    }

    public void setTotalGondola(Double totalGondola) {
        this.totalGondola = totalGondola;
    }
	

	/**
	 * Cria uma nova atividade de checklist, com id negativo, a partir desta
	 * atividade, mantendo o roteiro e o modelo de checklist.
	 * 
	 * @return A atividade duplicada
	 */
	public Atividade duplicarChecklist() {
		Atividade atividade = new Atividade();
		atividade.setId(-System.currentTimeMillis());
		atividade.setRoteiroRotina(this.getRoteiroRotina());
		atividade.setDescricaoAtividade(this.getDescricao());
		atividade.setEstoque(true);
		atividade.setExecucao(false);
		atividade.setExecutado(false);
		
		atividade.setModeloChecklist(this.getModeloChecklist());
		
		atividade.setStatusEnvio(StatusEnvio.NAO_ENVIADO);
		
		// Type 11 is the id getDescricao pairs with the checklist model.
		atividade.setTipoAtividade(new TipoAtividade(11));
		
		return atividade;
	}

	@Override
	public int hashCode() {
		// Hash built from id alone, matching equals; for example a null id hashes to 31.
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
		if (!(obj instanceof Atividade))
			return false;
		Atividade other = (Atividade) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
	
        /**
         * Compared with Promoter.UND in compareTo to pick the ordering rule for that build.
         */
        private static final String DUNORTE_APP = "dunorte";
	@Override
	public String toString() {
		return "Atividade [id=" + id + ", roteiroRotina=" + (roteiroRotina != null ? roteiroRotina.getId() : null) + ", tipoAtividade="
				+ (tipoAtividade != null ? tipoAtividade.getId() : null)	    + ", estoque=" + estoque + ", execucao=" + execucao
				+ ", statusEnvio=" + statusEnvio + ", descricaoAtividade=" + descricaoAtividade	    + ", produto=" + (produto != null ? produto.getId() : produto) 
				+ ", familia=" + (familia != null ? familia.getId() : familia) + "]";
	}
	
	@Override
	public int compareTo(Atividade another) {
        if (Promoter.UND.equals(DUNORTE_APP)) {

            int order = this.getTipoAtividade().getId().compareTo(another.getTipoAtividade().getId());

            if (order != 0) {
                return order;
            } else {
                if (this.getProduto() != null && another.getProduto() != null) {
                    order = this.getProduto().getFamilia().getDescricao().compareTo(another.getProduto().getFamilia().getDescricao());
                    if (order != 0) {
                        return order;
                    } else {
                        return this.getDescricao().compareTo(another.getDescricao());
                    }
                } else {
                    return order;
                }
            }
        } else {
            return this.getDescricao().compareTo(another.getDescricao());
        }
	}

	/**
	 * Builds the upload object for an execution. Type 4 or 12 adds a saved price research, type 14
	 * a checklist execution and type 5 a validity research, each found by the DAO for this
	 * activity and added only when one exists. The type and execution date are required, since
	 * both are read without null checks.
	 */
	public JSONObject toJSON(SQLiteDatabase db) throws JSONException, DAOException {

		JSONObject ja = new JSONObject();
		ja.put("a", this.getTipoAtividade().getId());
		// Date written as digits from year to second, for example 20200315143000.
		ja.put("b", Utils.formatarDate(this.getDataHoraExecucao(), "yyyyMMddHHmmss"));

		if (this.getProduto() != null) {
			ja.put("c", this.getProduto().getId());
		}
		if (this.getFamilia() != null) {
			ja.put("d", this.getFamilia().getId());
		}
		
		PesquisaPrecoDAO pesquisaPrecoDAO = new PesquisaPrecoDAO(db);
		ExecucaoModeloChecklistAtividadeDAO execucaoChecklistDAO = new ExecucaoModeloChecklistAtividadeDAO(db);
		PesquisaValidadeDAO pesquisaValidadeDAO = new PesquisaValidadeDAO(db);

		// Integer ids compared with == against int literals unbox first, so these comparisons are
		// by value.
		if (this.getTipoAtividade().getId() == 4 || (this.getTipoAtividade().getId() == 12)) {
			PesquisaPreco p = pesquisaPrecoDAO.pesquisar(this, false);
			if (p != null) {
				ja.put("e", p.toJSON(db));
			} 
		} else if (this.getTipoAtividade().getId() == 14) {
			ExecucaoModeloChecklistAtividade c = execucaoChecklistDAO.pesquisar(this, false);
			if (c != null) {
				ja.put("f", c.toJSON());
			}
		} else if (this.getTipoAtividade().getId() == 5) { //5 Pesquisa de Validade
			PesquisaValidade p = pesquisaValidadeDAO.pesquisar(this, false);
			if (p != null) {
				ja.put("g", p.toJSON());
			}
		}

		// When stock is false, the comment and observation keys are always present and hold
		// JSONObject.NULL when the text is missing. The two share values that follow are passed as
		// they are, and org.json's put removes a key whose value is null, so "l" and "m" are sent
		// only when set.
		ja.put("h", this.getEstoque());
		if (this.getEstoque() == false) {
			ja.put("i", ((this.getComentarioRuptura() != null) ? this.getComentarioRuptura() : JSONObject.NULL));
			ja.put("k", ((this.getObservacaoRuptura() != null) ? this.getObservacaoRuptura() : JSONObject.NULL));
		}
		// The shelf share ShareUI took, left out while not informed.
		ja.put("l", this.getShareInformado());
		ja.put("m", this.getTotalGondola());

		return ja;
	}

	/**
	 * Builds the stock-break upload. The routine's roteiro id goes under "a"; only when there is
	 * no roteiro does the research id go under "j". The routine must be set, since it is read
	 * without a null check.
	 */
	public JSONObject toJSONRuptura() throws JSONException {
		JSONObject jo = new JSONObject();
		if (this.getRoteiroRotina().getRoteiro() != null) {
			jo.put("a", this.getRoteiroRotina().getRoteiro().getId());
		} else if (this.getRoteiroRotina().getPesquisa() != null) {
			jo.put("j", this.getRoteiroRotina().getPesquisa().getId());
		}
		jo.put("b", this.getRoteiroRotina().getId());
		jo.put("c", this.getId());
		if (this.getFornecedor() != null) {
			jo.put("d", this.getFornecedor().getId());
		}
		if (this.getGrupo() != null) {
			jo.put("e", this.getGrupo().getId());
		}
		if (this.getFamilia() != null) {
			jo.put("f", this.getFamilia().getId());
		}
		if (this.getProduto() != null) {
			jo.put("g", this.getProduto().getId());
		}
		jo.put("h", Utils.formatarDate(this.getDataHoraExecucao(), "yyyyMMddHHmmss"));
		// Written even when null; org.json's put then leaves "i" out, while "k" is guarded
		// explicitly.
		jo.put("i", this.getComentarioRuptura());
		if (this.getObservacaoRuptura() != null) {
			jo.put("k", this.getObservacaoRuptura());
		}

		return jo;
	}
	
	/**
	 * Builds the upload for an activity made on the device. The routine and its roteiro must both
	 * be set, since they are read without null checks; the date, product, family and type are
	 * added only when present.
	 */
	public JSONObject toJsonAtividadeCriadaNoAparelho() throws  JSONException {
			JSONObject jo = new JSONObject();
			jo.put("a",	this.getRoteiroRotina().getRoteiro().getId());
			jo.put("b", this.getRoteiroRotina().getId());
			jo.put("c", this.getId());
			if (this.getProduto() != null) {
				jo.put("d",this.getProduto().getId());
			}
			if (this.getDataHoraExecucao() != null) {
				jo.put("e", Utils.formatarDate(this.getDataHoraExecucao(), "yyyyMMddHHmmss"));
			}
			if (this.getFamilia() != null) {
				jo.put("f", this.getFamilia().getId());
			}
			if (this.getTipoAtividade() != null) {
				jo.put("h", this.getTipoAtividade().getId());
			}
			return jo;
	}

	/**
	 * The copy gets the negated id, for example 42 gives -42, so getDescricao on the copy returns
	 * the stored label. It starts unsent, in stock and not executed, with no break comment. Linked
	 * objects and the brand list are assigned by reference, so changing the brand list through
	 * either activity affects both.
	 */
	public Atividade duplicarAtividade() {
		Atividade atividade = new Atividade();
		atividade.setId(-this.getId());
		atividade.setRoteiroRotina(this.getRoteiroRotina());
		atividade.setTipoAtividade(this.getTipoAtividade());
		atividade.setEstoque(true);
		atividade.setExecucao(false);
		atividade.setExecutado(false);
		atividade.setStatusEnvio(StatusEnvio.NAO_ENVIADO);
		atividade.setComentarioRuptura(null);
		atividade.setDescricaoAtividade(this.getDescricao());
		atividade.setProduto(this.getProduto());
		atividade.setFamilia(this.getFamilia());
		atividade.setGrupo(this.getGrupo());
		atividade.setFornecedor(this.getFornecedor());
		atividade.setModeloChecklist(this.getModeloChecklist());
		atividade.setCheckinCheckout(this.getCheckinCheckout());
		atividade.setCampanha(this.getCampanha());
		atividade.setMarcasConcorrentes(this.getMarcasConcorrentes());
		atividade.setQuantidadeMinimaExecucaoSemana(this.getQuantidadeMinimaExecucaoSemana());
		atividade.setQuantidadeMinimaExecucaoPorRede(this.getQuantidadeMinimaExecucaoPorRede());
		atividade.setModeloPesquisaPreco(this.getModeloPesquisaPreco());
		atividade.setModeloPesquisaValidade(this.getModeloPesquisaValidade());
		atividade.setDataPrimeiraAtividade(this.getDataPrimeiraAtividade());

		return atividade;
	}
	
	/**
	 * True only when a price model and a product are both present and the model is set to use
	 * history.
	 */
	public boolean isAtividadePesquisaPrecoPorProdutoVinculadoComHistorico() {
		if (getModeloPesquisaPreco() == null || getProduto() == null) {
			return false;
		}
		return getModeloPesquisaPreco().getUsarHistorico();
	}
	
	/**
	 * With no validity model this returns true, so only a model of a type other than VALIDADE
	 * gives false.
	 */
	public boolean isAtividadePesquisaValidadeComDataValidade() {
		if (getModeloPesquisaValidade() != null) {
			return getModeloPesquisaValidade().getTipoModeloPesquisa().equals(TipoModeloPesquisa.VALIDADE);
		} else {
			return true;
		}
	}

    /**
     * Formats as code, then " - ", then description; returns an empty string when there is no
     * product.
     */
    public String getProdutoDescricao() {
        return getProduto() != null ? getProduto().getCodigo() + " - " + getProduto().getDescricao() : "";
    }

    /**
     * Same format as getProdutoDescricao, using the family.
     */
    public String getFamiliaDescricao() {
        return getFamilia() != null ? getFamilia().getCodigo() + " - " + getFamilia().getDescricao() : "";
    }
    
    public File getFotoRuptura() {
		return fotoRuptura;
	}
	public void setFotoRuptura(File fotoRuptura) {
		this.fotoRuptura = fotoRuptura;
	}

	public Boolean getAparelho() {
		return aparelho;
	}
	public void setAparelho(Boolean aparelho) {
		this.aparelho = aparelho;
	}

    /**
     * True only when a positive share is wanted and none has been entered yet; for example desired
     * 0.3 with informed null gives true, while desired 0 or an informed 0.25 gives false.
     */
    public boolean deveInformarShare() {
        return getShareDesejado() != null && getShareDesejado() > 0 && getShareInformado() == null;
    }

}
