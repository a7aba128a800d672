package br.com.cylavo.promoter.model;

import br.com.cylavo.promoter.utils.Utils;

import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe que representa a {@link #TABELA} no banco de dados e sua estrutura
 */
public class Cliente implements Persistente<Integer>, Serializable {

	private static final long serialVersionUID = 1L;

	public static final String TABELA = "cliente";
	public static final String COL_ID = "_id";
	public static final String COL_ANIVERSARIO = "aniversario";
	public static final String COL_BAIRRO = "bairro";
	public static final String COL_CEP = "cep";
	public static final String COL_CIDADE = "id_cidade";
	public static final String COL_CONTATO = "contato";
	public static final String COL_CPF_CNPJ = "cpf_cnpj";
	public static final String COL_EMAIL = "email";
	public static final String COL_ENDERECO = "endereco";
	public static final String COL_FANTASIA = "fantasia";
	public static final String COL_LATITUDE = "latitude";
	public static final String COL_LONGITUDE = "longitude";
	public static final String COL_OBSERVACOES = "observacoes";
	public static final String COL_RAZAO_SOCIAL = "razao_social";
	public static final String COL_TELEFONE = "telefone";
	public static final String COL_CLIENTE_CENTRAL = "id_cliente_central";
	public static final String COL_RAMO_ATIVIDADE = "id_ramo_atividade";

	/**
	 * Same order as ClienteDAO.salvar writes the columns.
	 */
	public static final String[] COLUNAS = { COL_ID, COL_ANIVERSARIO, COL_BAIRRO, COL_CEP, COL_CIDADE, COL_CONTATO, COL_CPF_CNPJ, COL_EMAIL,
			COL_ENDERECO, COL_FANTASIA, COL_LATITUDE, COL_LONGITUDE, COL_OBSERVACOES, COL_RAZAO_SOCIAL, COL_TELEFONE, COL_CLIENTE_CENTRAL,
			COL_RAMO_ATIVIDADE };

	/**
	 * aniversario is yyyy-MM-dd text. id_cliente_central is the cliente heading the client's rede
	 * (purchasing centre); NULL or 0 means no rede.
	 */
	public static final String CREATE_TABLE =
			"DROP TABLE IF EXISTS " + TABELA + "; "
					+ " CREATE TABLE IF NOT EXISTS "
					+ TABELA + "("
					+ COL_ID + " INTEGER PRIMARY KEY, "
					+ COL_ANIVERSARIO + " TEXT, "
					+ COL_BAIRRO + " TEXT, "
					+ COL_CEP + " TEXT, "
					+ COL_CIDADE + " INTEGER NOT NULL, "
					+ COL_CONTATO + " TEXT, "
					+ COL_CPF_CNPJ + " TEXT, "
					+ COL_EMAIL + " TEXT, "
					+ COL_ENDERECO + " TEXT, "
					+ COL_FANTASIA + " TEXT, "
					+ COL_LATITUDE + " DOUBLE NOT NULL DEFAULT '0.0', "
					+ COL_LONGITUDE + " DOUBLE NOT NULL DEFAULT '0.0', "
					+ COL_OBSERVACOES + " TEXT, "
					+ COL_RAZAO_SOCIAL + " TEXT NOT NULL, "
					+ COL_TELEFONE + " TEXT, "
					+ COL_CLIENTE_CENTRAL + " INTEGER, "
					+ COL_RAMO_ATIVIDADE + " INTEGER, "
					+ " FOREIGN KEY( " + COL_CIDADE + ") REFERENCES " + "cidade" + "(" + "_id" + "),"
					+ " FOREIGN KEY( " + COL_RAMO_ATIVIDADE + ") REFERENCES " + "ramo_atividade" + "(" + "_id" + "))";

	private Integer id;
	private Date aniversario;
	private String bairro;
	private String cep;
	private Cidade cidade;
	private String contato;
	private String cpfCnpj;
	private String email;
	private String endereco;
	private String fantasia;
	/**
	 * The 0 defaults mirror the column defaults, and possuiCoordenada reads 0 as "no coordinate".
	 */
	private Double latitude = 0D;
	private Double longitude = 0D;
	private String observacoes;
	private String razaoSocial;
	private String telefone;
	private Integer idClienteCentral;
	private RamoAtividade ramoAtividade;

	public Cliente() {
	}

	public Cliente(Integer id) {
		this.id = id;
	}

	/**
	 * Short-key layout: "a" id, "b" cpfCnpj, "c" razao social, "d" fantasia, "e" endereco (the keys
	 * toClienteBasico reads too), "f" bairro, "g" cep, "h" id of the cidade, "i" contato, "j"
	 * telefone, "k" email, "l" aniversario (yyyy-MM-dd), "m" latitude, "n" longitude, "o"
	 * observacoes, "p" id of the cliente central, "q" ramo de atividade as {a,b,c}. "a" and "c" are
	 * required; the others are read only when present and not null.
	 */
	public static Cliente toCliente(JSONObject json) throws JSONException {
		Cliente cliente = toClienteBasico(json);
		if (temValor(json, "f")) {
			cliente.setBairro(json.getString("f"));
		}
		if (temValor(json, "g")) {
			cliente.setCep(json.getString("g"));
		}
		if (temValor(json, "h")) {
			cliente.setCidade(new Cidade(json.getInt("h")));
		}
		if (temValor(json, "i")) {
			cliente.setContato(json.getString("i"));
		}
		if (temValor(json, "j")) {
			cliente.setTelefone(json.getString("j"));
		}
		if (temValor(json, "k")) {
			cliente.setEmail(json.getString("k"));
		}
		if (temValor(json, "l")) {
			cliente.setAniversario(Utils.parseDate(json.getString("l"), "yyyy-MM-dd"));
		}
		if (temValor(json, "m")) {
			cliente.setLatitude(json.getDouble("m"));
		}
		if (temValor(json, "n")) {
			cliente.setLongitude(json.getDouble("n"));
		}
		if (temValor(json, "o")) {
			cliente.setObservacoes(json.getString("o"));
		}
		if (temValor(json, "p")) {
			cliente.setIdClienteCentral(json.getInt("p"));
		}
		if (temValor(json, "q")) {
			cliente.setRamoAtividade(RamoAtividade.toRamoAtividade(json.getJSONObject("q")));
		}
		return cliente;
	}

	/**
	 * Reads only "a" id, "b" cpfCnpj, "c" razao social, "d" fantasia and "e" endereco, with the same
	 * rules as toCliente.
	 */
	public static Cliente toClienteBasico(JSONObject json) throws JSONException {
		Cliente cliente = new Cliente(json.getInt("a"));
		if (temValor(json, "b")) {
			cliente.setCpfCnpj(json.getString("b"));
		}
		cliente.setRazaoSocial(json.getString("c"));
		if (temValor(json, "d")) {
			cliente.setFantasia(json.getString("d"));
		}
		if (temValor(json, "e")) {
			cliente.setEndereco(json.getString("e"));
		}
		return cliente;
	}

	private static boolean temValor(JSONObject json, String chave) {
		return json.has(chave) && !json.isNull(chave);
	}

	/**
	 * Gson variant with the field names as keys. Every key is optional; "cidade" and
	 * "ramoAtividade" are nested objects (Cidade.toCidadeGson, RamoAtividade.toRamoAtividadeGson).
	 */
	public static Cliente toClienteGson(JsonObject json) {
		Cliente cliente = new Cliente();
		if (temValor(json, "id")) {
			cliente.setId(json.get("id").getAsInt());
		}
		if (temValor(json, "cpfCnpj")) {
			cliente.setCpfCnpj(json.get("cpfCnpj").getAsString());
		}
		if (temValor(json, "razaoSocial")) {
			cliente.setRazaoSocial(json.get("razaoSocial").getAsString());
		}
		if (temValor(json, "fantasia")) {
			cliente.setFantasia(json.get("fantasia").getAsString());
		}
		if (temValor(json, "endereco")) {
			cliente.setEndereco(json.get("endereco").getAsString());
		}
		if (temValor(json, "bairro")) {
			cliente.setBairro(json.get("bairro").getAsString());
		}
		if (temValor(json, "cep")) {
			cliente.setCep(json.get("cep").getAsString());
		}
		if (temValor(json, "cidade")) {
			cliente.setCidade(Cidade.toCidadeGson(json.getAsJsonObject("cidade")));
		}
		if (temValor(json, "contato")) {
			cliente.setContato(json.get("contato").getAsString());
		}
		if (temValor(json, "telefone")) {
			cliente.setTelefone(json.get("telefone").getAsString());
		}
		if (temValor(json, "email")) {
			cliente.setEmail(json.get("email").getAsString());
		}
		if (temValor(json, "latitude")) {
			cliente.setLatitude(json.get("latitude").getAsDouble());
		}
		if (temValor(json, "longitude")) {
			cliente.setLongitude(json.get("longitude").getAsDouble());
		}
		if (temValor(json, "observacoes")) {
			cliente.setObservacoes(json.get("observacoes").getAsString());
		}
		if (temValor(json, "idClienteCentral")) {
			cliente.setIdClienteCentral(json.get("idClienteCentral").getAsInt());
		}
		if (temValor(json, "ramoAtividade")) {
			cliente.setRamoAtividade(RamoAtividade.toRamoAtividadeGson(json.getAsJsonObject("ramoAtividade")));
		}
		return cliente;
	}

	private static boolean temValor(JsonObject json, String chave) {
		return json.get(chave) != null && !json.get(chave).isJsonNull();
	}

	@Override
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Date getAniversario() {
		return aniversario;
	}

	public void setAniversario(Date aniversario) {
		this.aniversario = aniversario;
	}

	public String getBairro() {
		return bairro;
	}

	public void setBairro(String bairro) {
		this.bairro = bairro;
	}

	public String getCep() {
		return cep;
	}

	public void setCep(String cep) {
		this.cep = cep;
	}

	public Cidade getCidade() {
		return cidade;
	}

	public void setCidade(Cidade cidade) {
		this.cidade = cidade;
	}

	public String getContato() {
		return contato;
	}

	public void setContato(String contato) {
		this.contato = contato;
	}

	public String getCpfCnpj() {
		return cpfCnpj;
	}

	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEndereco() {
		return endereco;
	}

	public void setEndereco(String endereco) {
		this.endereco = endereco;
	}

	public String getFantasia() {
		return fantasia;
	}

	public void setFantasia(String fantasia) {
		this.fantasia = fantasia;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public String getObservacoes() {
		return observacoes;
	}

	public void setObservacoes(String observacoes) {
		this.observacoes = observacoes;
	}

	public String getRazaoSocial() {
		return razaoSocial;
	}

	public void setRazaoSocial(String razaoSocial) {
		this.razaoSocial = razaoSocial;
	}

	public String getTelefone() {
		return telefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	public Integer getIdClienteCentral() {
		return idClienteCentral;
	}

	public void setIdClienteCentral(Integer idClienteCentral) {
		this.idClienteCentral = idClienteCentral;
	}

	public RamoAtividade getRamoAtividade() {
		return ramoAtividade;
	}

	public void setRamoAtividade(RamoAtividade ramoAtividade) {
		this.ramoAtividade = ramoAtividade;
	}

	/**
	 * Endereco, bairro and "cidade/UF", joined by " - ". Parts that are missing are left out, and
	 * the cidade is shown only when its nome is loaded.
	 */
	public String getEnderecoCompleto() {
		StringBuilder sb = new StringBuilder();
		if (endereco != null && !endereco.trim().isEmpty()) {
			sb.append(endereco.trim());
		}
		if (bairro != null && !bairro.trim().isEmpty()) {
			if (sb.length() > 0) {
				sb.append(" - ");
			}
			sb.append(bairro.trim());
		}
		if (cidade != null && cidade.getNome() != null) {
			if (sb.length() > 0) {
				sb.append(" - ");
			}
			sb.append(cidade.getNome());
			if (cidade.getEstado() != null && cidade.getEstado().getSigla() != null) {
				sb.append("/").append(cidade.getEstado().getSigla());
			}
		}
		return sb.toString();
	}

	/**
	 * "cpfCnpj - razao social", the form the lists show.
	 */
	public String getColCpfCnpjComRazaoSocial() {
		return cpfCnpj + " - " + razaoSocial;
	}

	/**
	 * "cpfCnpj - fantasia", or the razao social when fantasia is blank. Used in the watermark.
	 */
	public String getCpfCnpjComFantasiaOuRazaoSocial() {
		String nome = fantasia != null && !fantasia.trim().isEmpty() ? fantasia : razaoSocial;
		return cpfCnpj + " - " + nome;
	}

	/**
	 * Both values must be non-null and non-zero, as in Promotor.possuiCoordenada.
	 */
	public boolean possuiCoordenada() {
		return getLatitude() != null && getLongitude() != null && !getLatitude().equals(0D) && !getLongitude().equals(0D);
	}

	/**
	 * True when the client belongs to a rede, i.e. has a cliente central. The DAO reads a NULL
	 * id_cliente_central as 0.
	 */
	public boolean possuiRede() {
		return idClienteCentral != null && idClienteCentral != 0;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	/**
	 * Identity is the id alone. Clientes with a null id are all equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof Cliente)) {
			return false;
		}
		Cliente other = (Cliente) obj;
		if (id == null) {
			if (other.id != null) {
				return false;
			}
		} else if (!id.equals(other.id)) {
			return false;
		}
		return true;
	}
}
