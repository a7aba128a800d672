/*
 * Models a visit route for one client on a given date, with its status, execution times, notes,
 * routine and checklist items, and SQL definitions for a local table plus two join tables. The
 * static factories build instances from two compact org.json layouts (a basic one and a full one)
 * and from a Gson object with descriptive keys; each maps raw status integers onto StatusRoteiro.
 * Identity in equals and hashCode rests on the id alone, and duplicarRoteiro derives an open copy
 * under the negated id.
 */
package br.com.cylavo.promoter.model;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.utils.Utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Roteiro extends Executavel implements Persistente<Integer>, Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private Cliente cliente;
	private Date dataVisita;
	private Date realizado;
	private StatusRoteiro status;
	private Date horaInicioExecucao;
	private Date horaFinalExecucao;
	private String observacoes;
	private Integer sequencia;
	/**
	 * Starts as FALSE rather than null, so a route built by any factory that lacks a rupture key
	 * still reads as no rupture.
	 */
	private Boolean ruptura = Boolean.FALSE;
	private Rastreamento rastreamento;
	private RoteiroPadrao roteiroPadrao;
	private String aparelho;
	private List<RoteiroRotina> listaRoteiroRotina;
	private Double totalPontos;
	private Promotor promotor;
	private List<Checklist> listaChecklist;
	private Cidade cidade;
	private JustificativaNaoVisita justificativaNaoVisita;
	private Rastreamento rastreamentoFechamento;
	/**
	 * Starts as FALSE; no factory here sets it, so it stays FALSE unless a caller changes it.
	 */
	private Boolean antecipado = Boolean.FALSE;
	private Date dataFinalizadoCorte;

	public static final String TABELA = "roteiro";

	public static final String COL_ID = "_id";
	public static final String COL_CLIENTE = "id_cliente";
	public static final String COL_DATA_VISITA = "data_visita";
	public static final String COL_DATA_REALIZADO = "data_realizado";
	public static final String COL_STATUS = "status";
	public static final String COL_DATA_HORA_INICIO = "data_hora_inicio";
	public static final String COL_DATA_HORA_FINAL = "data_hora_final";
	public static final String COL_OBSERVACAO = "observacao";
	public static final String COL_SEQUENCIA = "sequencia";
	public static final String COL_RUPTURA = "ruptura";
	public static final String COL_ROTEIRO = "id_roteiro";
	public static final String COL_ROTEIRO_PADRAO = "id_roteiro_padrao";
	public static final String COL_DATA_FINALIZADO_CORTE = "data_finalizado_corte";
	public static final String COL_ANTECIPADO = "antecipado";

	/**
	 * Lists "executado" as a literal because it has no COL_ constant.
	 */
	public static final String[] COLUNAS = { COL_ID, COL_CLIENTE,
			COL_DATA_VISITA, COL_DATA_REALIZADO, COL_STATUS,
			COL_DATA_HORA_INICIO, COL_DATA_HORA_FINAL, COL_OBSERVACAO,
			COL_SEQUENCIA, COL_RUPTURA, "executado", COL_ROTEIRO_PADRAO, COL_DATA_FINALIZADO_CORTE, COL_ANTECIPADO };

	/**
	 * Begins with DROP TABLE IF EXISTS, so running this script discards any stored rows before the
	 * table is created again.
	 */
	public static final String CREATE_TABLE = "DROP TABLE IF EXISTS " + TABELA + "; "
			+ " CREATE TABLE IF NOT EXISTS "
			+ TABELA
			+ "("
				+ COL_ID + " INTEGER PRIMARY KEY, "
				+ COL_CLIENTE + " INTEGER NOT NULL, "
				+ COL_DATA_VISITA + " TEXT NOT NULL, "
				+ COL_DATA_REALIZADO + " TEXT, "
				+ COL_STATUS + " TEXT NOT NULL, "
				+ COL_DATA_HORA_INICIO + " TEXT, "
				+ COL_DATA_HORA_FINAL + " TEXT, "
				+ COL_OBSERVACAO + " TEXT, "
				+ "executado" + " TINYINT NOT NULL, "
				+ COL_SEQUENCIA + " INTEGER NOT NULL, "
				+ COL_RUPTURA + " TINYINT NOT NULL, "
				+ COL_ROTEIRO_PADRAO + " INTEGER, "
				+ COL_DATA_FINALIZADO_CORTE + " TEXT, "
				+ COL_ANTECIPADO + " TINYINT NOT NULL, "
				
				+ " FOREIGN KEY( " + COL_CLIENTE + ") REFERENCES " + "cliente"
					+ "(" + "_id" + ")"
			+ ")";

	public Roteiro() {
		super();
	}

	public Roteiro(Integer id) {
		super();
		this.id = id;
	}

	/**
	 * Reads the basic layout: "a" id, "b" visit date as yyyy-MM-dd, "c" client. Here "d" is a full
	 * nested object and "f" is the rupture flag, where 1 means true and any other integer false.
	 * getInt and getString throw JSONException when "a", "b" or "c" is missing.
	 */
	public static Roteiro toRoteiroBasico(JSONObject jsonObject) throws JSONException {
		Roteiro roteiro = new Roteiro();
		roteiro.setId(jsonObject.getInt("a"));
		roteiro.setDataVisita(Utils.parseDate(jsonObject.getString("b"),
				"yyyy-MM-dd"));
		roteiro.setCliente(Cliente.toClienteBasico(jsonObject
				.getJSONObject("c")));
		if (jsonObject.has("d")) {
			roteiro.setRoteiroPadrao(RoteiroPadrao.toRoteiroPadrao(jsonObject
					.getJSONObject("d")));
		}
		if (jsonObject.has("e")) {
			roteiro.setObservacoes(jsonObject.getString("e"));
		}
		if (jsonObject.has("f")) {
			roteiro.setRuptura(jsonObject.getInt("f") == 1);
		}
		return roteiro;
	}

	/**
	 * Reads the full layout, whose keys differ from the basic one. "d" holds only the standard
	 * route's id, "f" is the date it was carried out and "j" is the rupture flag. "g" and "h" are
	 * required. An "h" value outside ordinals 0 to 4 leaves the status null.
	 */
	public static Roteiro toRoteiro(JSONObject jsonObject) throws JSONException {
		Roteiro roteiro = new Roteiro();
		roteiro.setId(jsonObject.getInt("a"));
		roteiro.setDataVisita(Utils.parseDate(jsonObject.getString("b"), "yyyy-MM-dd"));
		roteiro.setCliente(Cliente.toCliente(jsonObject.getJSONObject("c")));
		if (jsonObject.has("d")) {
			roteiro.setRoteiroPadrao(new RoteiroPadrao(jsonObject.getInt("d")));
		}
		if (jsonObject.has("f")) {
			roteiro.setRealizado(Utils.parseDate(jsonObject.getString("f"),
					"yyyy-MM-dd"));
		}
		roteiro.setSequencia(jsonObject.getInt("g"));
		// Compares against enum ordinals, so reordering the first five StatusRoteiro constants
		// would change how stored codes are read.
		if (jsonObject.getInt("h") == StatusRoteiro.ABERTO.ordinal()) {
			roteiro.setStatus(StatusRoteiro.ABERTO);
		} else if (jsonObject.getInt("h") == StatusRoteiro.EXECUCAO.ordinal()) {
			roteiro.setStatus(StatusRoteiro.EXECUCAO);
		} else if (jsonObject.getInt("h") == StatusRoteiro.FINALIZADO_PROMOTOR.ordinal()) {
			roteiro.setStatus(StatusRoteiro.FINALIZADO_PROMOTOR);
		} else if (jsonObject.getInt("h") == StatusRoteiro.FINALIZADO_SUPERVISOR.ordinal()) {
			roteiro.setStatus(StatusRoteiro.FINALIZADO_SUPERVISOR);
		} else if (jsonObject.getInt("h") == StatusRoteiro.FINALIZADO_COM_PENDENCIAS.ordinal()) {
			roteiro.setStatus(StatusRoteiro.FINALIZADO_COM_PENDENCIAS);
		}
		
		if (jsonObject.has("i")) {
			roteiro.setObservacoes(jsonObject.getString("i"));
		}
		if (jsonObject.has("j")) {
			roteiro.setRuptura(jsonObject.getInt("j") == 1);
		}
		if (jsonObject.has("m")) {
			JSONArray jsonArrayRoteiroRotina = jsonObject.getJSONArray("m");
			for (int i = 0; i < jsonArrayRoteiroRotina.length(); i++) {
				RoteiroRotina rr = RoteiroRotina
						.toRoteiroRotinaRoteiroPadrao(jsonArrayRoteiroRotina
								.getJSONObject(i));
				// Each routine item points back to this route before being appended;
				// addRoteiroRotina creates the list on first use.
				rr.setRoteiro(roteiro);
				roteiro.addRoteiroRotina(rr);
			}
		}
		if (jsonObject.has("n")) {
			JSONArray jsonArrayChecklist = jsonObject.getJSONArray("n");
			for (int i = 0; i < jsonArrayChecklist.length(); i++) {
				Checklist rr = Checklist.toChecklist(jsonArrayChecklist
						.getJSONObject(i));
				rr.setRoteiro(roteiro);
				// Every checklist loaded from this layout starts as not executed, whatever the
				// incoming object holds.
				rr.setExecutado(Boolean.FALSE);
				roteiro.addChecklist(rr);
			}
		}
		return roteiro;
	}

	/**
	 * Reads the Gson layout by descriptive keys. Every field is optional: a key that is absent
	 * leaves its field at the default. The formatter is used only for its pattern, so both
	 * execution times must be "yyyy-MM-dd HH:mm", for example "2020-03-04 14:30".
	 */
	public static Roteiro toRoteiroGSon(JsonObject jsonObject) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Utils.getLocale());

		Roteiro roteiro = new Roteiro();

		if (jsonObject.get("id") != null) {
			roteiro.setId(jsonObject.get("id").getAsInt());
		}
		if (jsonObject.get("cliente") != null) {
			roteiro.setCliente(Cliente.toClienteGson(jsonObject.getAsJsonObject("cliente")));
		}
		if (jsonObject.get("dataVisita") != null) {
			roteiro.setDataVisita(Utils.parseDate(jsonObject.get("dataVisita")
					.getAsString(), "yyyy-MM-dd"));
		}
		if (jsonObject.get("roteiroPadrao") != null) {
			roteiro.setRoteiroPadrao(RoteiroPadrao.toRoteiroPadraoGson(jsonObject
					.getAsJsonObject("roteiroPadrao")));
		}

		JsonElement date = jsonObject.get("horaInicioExecucao");
		JsonElement date2 = jsonObject.get("horaFinalExecucao");
		if (date != null) {
			roteiro.setHoraInicioExecucao(Utils.parseDate(date.getAsString(), sdf.toPattern()));
		}
		if (date2 != null) {
			roteiro.setHoraFinalExecucao(Utils.parseDate(date2.getAsString(), sdf.toPattern()));
		}
		if (jsonObject.get("status") != null) {
			int status = jsonObject.get("status").getAsInt();
			// Codes 0 to 4 are matched by ordinal as in toRoteiro. The codes 5 and 6 are then
			// matched by their literal numbers, and any other code leaves the status unset.
			if (status == StatusRoteiro.ABERTO.ordinal()) {
				roteiro.setStatus(StatusRoteiro.ABERTO);
			} else if (status == StatusRoteiro.EXECUCAO.ordinal()) {
				roteiro.setStatus(StatusRoteiro.EXECUCAO);
			} else if (status == StatusRoteiro.FINALIZADO_PROMOTOR.ordinal()) {
				roteiro.setStatus(StatusRoteiro.FINALIZADO_PROMOTOR);
			} else if (status == StatusRoteiro.FINALIZADO_SUPERVISOR.ordinal()) {
				roteiro.setStatus(StatusRoteiro.FINALIZADO_SUPERVISOR);
			} else if (status == StatusRoteiro.FINALIZADO_COM_PENDENCIAS.ordinal()) {
				roteiro.setStatus(StatusRoteiro.FINALIZADO_COM_PENDENCIAS);
			} else if (status == 6) {
				roteiro.setStatus(StatusRoteiro.JUSTIFICADO_SEM_EXECUCAO);
			} else if (status == 5) {
				roteiro.setStatus(StatusRoteiro.FINALIZADA_PELO_CORTE);
			}
		}
		if (jsonObject.get("aparelho") != null) {
			roteiro.setAparelho(jsonObject.get("aparelho").getAsString());
		}
		if (jsonObject.get("justificativaNaoVisita") != null) {
			roteiro.setJustificativaNaoVisita(JustificativaNaoVisita.toJustificativaNaoVisitaGson(jsonObject.getAsJsonObject("justificativaNaoVisita")));
		}
		// Uses has() instead of a null check on get(). For a key that is absent, both tests give
		// the same result.
		if (jsonObject.has("promotor")) {
			roteiro.setPromotor(Promotor.toPromotorGSon(jsonObject.get("promotor").getAsJsonObject()));
		}
		return roteiro;
	}

	public Date getDataFinalizadoCorte() {
		return dataFinalizadoCorte;
	}

	public void setDataFinalizadoCorte(Date dataFinalizadoCorte) {
		this.dataFinalizadoCorte = dataFinalizadoCorte;
	}

	public JustificativaNaoVisita getJustificativaNaoVisita() {
		return justificativaNaoVisita;
	}

	public void setJustificativaNaoVisita(JustificativaNaoVisita justificativaNaoVisita) {
		this.justificativaNaoVisita = justificativaNaoVisita;
	}

	@Override
	public Integer getId() {
		return id;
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

	public Date getDataVisita() {
		return dataVisita;
	}

	public void setDataVisita(Date dataVisita) {
		this.dataVisita = dataVisita;
	}

	public Date getRealizado() {
		return realizado;
	}

	public void setRealizado(Date realizado) {
		this.realizado = realizado;
	}

	public StatusRoteiro getStatus() {
		return status;
	}

	public void setStatus(StatusRoteiro status) {
		this.status = status;
	}

	public Date getHoraInicioExecucao() {
		return horaInicioExecucao;
	}

	/**
	 * Reports through Main.handleException when a start time that is already set is replaced by
	 * null, and then clears it anyway. A null to null call reports nothing.
	 */
	public void setHoraInicioExecucao(Date horaInicioExecucao) {
		if (this.horaInicioExecucao != null && horaInicioExecucao == null) {
			Main.handleException(new PromoterException("Limpou hora de inicio de execução de roteiros " + this.getId()));
		}
		this.horaInicioExecucao = horaInicioExecucao;
	}

	public Date getHoraFinalExecucao() {
		return horaFinalExecucao;
	}

	public void setHoraFinalExecucao(Date horaFinalExecucao) {
		this.horaFinalExecucao = horaFinalExecucao;
	}

	public String getObservacoes() {
		return observacoes;
	}

	public void setObservacoes(String observacoes) {
		this.observacoes = observacoes;
	}

	public Integer getSequencia() {
		return sequencia;
	}

	public void setSequencia(Integer sequencia) {
		this.sequencia = sequencia;
	}

	public Boolean getRuptura() {
		return ruptura;
	}

	public void setRuptura(Boolean ruptura) {
		this.ruptura = ruptura;
	}

	public Rastreamento getRastreamento() {
		return rastreamento;
	}

	public void setRastreamento(Rastreamento rastreamento) {
		this.rastreamento = rastreamento;
	}

	public RoteiroPadrao getRoteiroPadrao() {
		return roteiroPadrao;
	}

	public void setRoteiroPadrao(RoteiroPadrao roteiroPadrao) {
		this.roteiroPadrao = roteiroPadrao;
	}

	public Cidade getCidade() {
		return cidade;
	}

	public void setCidade(Cidade cidade) {
		this.cidade = cidade;
	}

	public String getAparelho() {
		return aparelho;
	}

	public void setAparelho(String aparelho) {
		this.aparelho = aparelho;
	}

	public List<RoteiroRotina> getListaRoteiroRotina() {
		return listaRoteiroRotina;
	}

	public void setListaRoteiroRotina(List<RoteiroRotina> listaRoteiroRotina) {
		this.listaRoteiroRotina = listaRoteiroRotina;
	}

	/**
	 * Creates the list on first use, so the getter returns null until an item is added or a list
	 * is set.
	 */
	public void addRoteiroRotina(RoteiroRotina roteiroRotina) {
		if (listaRoteiroRotina == null) {
			listaRoteiroRotina = new ArrayList<RoteiroRotina>();
		}
		listaRoteiroRotina.add(roteiroRotina);
	}

	public Promotor getPromotor() {
		return promotor;
	}

	public void setPromotor(Promotor promotor) {
		this.promotor = promotor;
	}

	public List<Checklist> getListaChecklist() {
		return listaChecklist;
	}

	public void setListaChecklist(List<Checklist> listaChecklist) {
		this.listaChecklist = listaChecklist;
	}

	/**
	 * Creates the list on first use, as addRoteiroRotina does, so getListaChecklist stays null for
	 * routes without checklists.
	 */
	public void addChecklist(Checklist checklist) {
		if (listaChecklist == null) {
			listaChecklist = new ArrayList<Checklist>();
		}
		listaChecklist.add(checklist);
	}

	public Double getTotalPontos() {
		return totalPontos;
	}

	/**
	 * Formats with two decimals in the default locale, so 12.5 becomes "12.50", with the locale's
	 * decimal separator. A null total prints as "null".
	 */
	public String getTotalPontosString() {
		return String.format("%.2f", totalPontos);
	}

	public void setTotalPontos(Double totalPontos) {
		this.totalPontos = totalPontos;
	}

	public Boolean getAntecipado() {
		return antecipado;
	}

	public void setAntecipado(Boolean antecipado) {
		this.antecipado = antecipado;
	}

	/**
	 * Hashes only the id. An id of 7 gives 31 * 1 + 7 = 38, and a null id gives 31. This keeps
	 * hashCode consistent with equals.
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

		if (!(obj instanceof Roteiro)) {
			return false;
		}

		Roteiro other = (Roteiro) obj;

		if (id == null) {
			if (other.id != null) {
				return false;
			}
		} else if (!id.equals(other.id)) {
			return false;
		}

		return true;
	}

	/**
	 * True for four finished statuses only. JUSTIFICADO_SEM_EXECUCAO and FINALIZADA_PELO_CORTE are
	 * not counted, so those routes return false here.
	 */
	public boolean estaFinalizado() {
		return StatusRoteiro.FINALIZADO_PROMOTOR.equals(status)
				|| StatusRoteiro.FINALIZADO_SUPERVISOR.equals(status)
				|| StatusRoteiro.FINALIZADO_COM_PENDENCIAS.equals(status)
				|| StatusRoteiro.FINALIZADO_ENVIADO.equals(status);
	}

	@Override
	public String toString() {
		// Produces "id - company name", for example "15 - name". A missing client prints "null" in
		// place of the name.
		return String.format(Utils.getLocale(), "%d - %s", this.getId(),
				this.cliente != null ? this.cliente.getRazaoSocial() : null);
	}

	public Rastreamento getRastreamentoFechamento() {
		return rastreamentoFechamento;
	}

	public void setRastreamentoFechamento(Rastreamento rastreamentoFechamento) {
		this.rastreamentoFechamento = rastreamentoFechamento;
	}

	/**
	 * Builds an open copy whose id is the negation of this one, so 42 becomes -42. A null id
	 * throws NullPointerException while unboxing. The copy shares the same Cliente reference and
	 * takes the date, observations and sequence. It leaves out routines, checklists, the standard
	 * route and execution times, and its rupture stays FALSE.
	 */
	public Roteiro duplicarRoteiro() {
		Roteiro duplicado = new Roteiro();
		duplicado.setId(-this.getId());
		duplicado.setDataVisita(this.getDataVisita());
		duplicado.setCliente(this.getCliente());
		duplicado.setExecutado(Boolean.FALSE);
		duplicado.setObservacoes(this.getObservacoes());
		duplicado.setSequencia(this.getSequencia());
		duplicado.setStatus(StatusRoteiro.ABERTO);
		return duplicado;
	}

	/**
	 * Parsers map stored integers by ordinal for the first five constants, so their declaration
	 * order is part of the data format. toString returns the description text instead of the
	 * constant name.
	 */
	public static enum StatusRoteiro {

		ABERTO("Aberto"),
		EXECUCAO("Em Execução"), 
		FINALIZADO_PROMOTOR("Finalizado pelo Promotor"), 
		FINALIZADO_SUPERVISOR("Finalizado pelo Supervisor"), 
		FINALIZADO_COM_PENDENCIAS("Finalizado com Pendências"), 
		EXECUCAO_ENVIADO("Execução/Enviado"), 
		FINALIZADO_ENVIADO("Finalizado/Enviado"),
		JUSTIFICADO_SEM_EXECUCAO("Justificado sem Execução"),
		FINALIZADA_PELO_CORTE("Finalizado pelo Corte");

		private final String descricao;

		StatusRoteiro(String descricao) {
			this.descricao = descricao;
		}

		public String getDescricao() {
			return descricao;
		}

		@Override
		public String toString() {
			return descricao;
		}

	}
	
	/**
	 * Carries explicit codes through toInt, 0 and 1, that do not depend on declaration order,
	 * together with a display description that toString also returns.
	 */
	public static enum TipoRoteiro {
		
		HISTORICO_COMPRA(0, "Por Histórico de Compras"), 
		LIVRE(1, "Por escolha do Usuário");
		
		private final int status;
		private final String descricao;
		
		private TipoRoteiro(int status, String descricao) {
			this.status = status;
			this.descricao = descricao;
		}

		public int toInt() {
			return status;
		}
		
		public String getDescricao() {
			return descricao;
		}
		
		public String toString() {
			return descricao;
		}
		
	}
	
	/**
	 * Join table that links routes to cities. The composite primary key allows each route and city
	 * pair only once. It reuses the outer COL_ROTEIRO column name, and its script also drops any
	 * existing table first.
	 */
	public static final class RoteiroCidade {
		
		public static final String TABELA = "roteiro_has_cidade";
		
		public static final String COL_CIDADE = "id_cidade";
		
		public static final String[] COLUNAS = { COL_ROTEIRO, COL_CIDADE };
		
		public static final String CREATE_TABLE = "DROP TABLE IF EXISTS " + TABELA + "; "
						+ " CREATE TABLE IF NOT EXISTS "
						+ TABELA
						+ " ("
						+ COL_ROTEIRO + " INTEGER NOT NULL, "
						+ COL_CIDADE + " INTEGER NOT NULL, "
						+ " PRIMARY KEY( " + COL_ROTEIRO + "," + COL_CIDADE + "), "
						+ " FOREIGN KEY( " + COL_ROTEIRO + ") REFERENCES " + Roteiro.TABELA
						+ "(" + Roteiro.COL_ID + ")," 
						+ " FOREIGN KEY( " + COL_CIDADE + ") REFERENCES " + "cidade"
						+ "(" + "_id" + "))";
		
	}
	
	/**
	 * Join table that links routes to tracking records. The composite key allows each pair once,
	 * and "abertura" defaults to 1 when an insert leaves it out. It also begins by dropping any
	 * existing table.
	 */
	public static final class RoteiroRastreamento {
		
		public static final String TABELA = "roteiro_has_rastreamento";
		
		public static final String COL_RASTREAMENTO = "id_rastreamento";
		public static final String COL_ABERTURA = "abertura";
		
		public static final String[] COLUNAS = { COL_ROTEIRO, COL_RASTREAMENTO, COL_ABERTURA };
		
		public static final String CREATE_TABLE = "DROP TABLE IF EXISTS " + TABELA + "; "
						+ " CREATE TABLE IF NOT EXISTS "
						+ TABELA
						+ " ("
						+ COL_ROTEIRO + " INTEGER NOT NULL, "
						+ COL_RASTREAMENTO + " INTEGER NOT NULL, "
						+ COL_ABERTURA + " TINYINT NOT NULL DEFAULT 1, "
						+ " PRIMARY KEY( " + COL_ROTEIRO + "," + COL_RASTREAMENTO + "), "
						+ " FOREIGN KEY( " + COL_ROTEIRO + ") REFERENCES " + Roteiro.TABELA
						+ "(" + Roteiro.COL_ID + ")," 
						+ " FOREIGN KEY( " + COL_RASTREAMENTO + ") REFERENCES " + "rastreamento"
						+ "(" + "_id" + "))";
		
	}

}
