/*
 * Models a photo record that is built from server JSON, stored in a local database table and
 * linked to other records through join tables. toFotoGson copies whichever keys are present into a
 * new instance. The string constants give table names, column names and CREATE TABLE text, both
 * for the photo table and for the five join tables nested below. Identity rests on id alone.
 * getDescricao and gerarPathRemoto derive display text and an upload path from the linked objects,
 * the date, the local path and a stored preference.
 */
package br.com.cylavo.promoter.model;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.utils.Utils;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;

import java.util.Date;

public class Foto extends Sincronizavel implements Persistente<Integer> {
	private static final long serialVersionUID = 1L;

	/**
	 * Each constant pairs a numeric code, 0 to 12 in declaration order, with a display label.
	 * toString returns the label, so lists show the Portuguese text, while toFotoGson parses by
	 * constant name.
	 */
	public enum TipoFoto {
		FACHADA(0, "Fachada"),
		ANTES(1, "Antes"),
		DEPOIS(2, "Depois"),
		RUPTURA(3, "Ruptura"),
		JUSTIFICATIVA(4, "Justificativa"),
		CONCORRENCIA(5, "Concorrência"),
		SAIDA_LOJA(6, "Saída de Loja"),
		NOTIFICACAO(7, "Notificação"),
		DESPESA(8, "Despesa"),
		MATERIAL_MERCHANDISING(9, "Material de Merchandising"),
		PERGUNTA(10, "Pergunta"),
		PESQUISA_VALIDADE(11, "Pesquisa de Validade"),
		PESQUISA_PRECO(12, "Pesquisa de Preço");

		private final int tipo;
		private final String descricao;

		private TipoFoto(int tipo, String descricao) {
			this.tipo = tipo;
			this.descricao = descricao;
		}

		public int getTipo() {
			return tipo;
		}

		public String getDescricao() {
			return descricao;
		}

		@Override
		public String toString() {
			return this.descricao;
		}

	}

	/**
	 * Codes run 0 to 5 in declaration order. As with TipoFoto, toString gives the label, and JSON
	 * parsing uses the constant name, not the code or the label.
	 */
	public enum StatusFoto {
		ABERTA(0, "Aberta"),
		APROVADA(1, "Aprovada"),
		REPROVADA(2, "Reprovada"),
		JUSTIFICATIVA_NAO_ENVIADA(3, "Justificativa não enviada"),
		JUSTIFICATIVA_ENVIADA(4, "Justificativa enviada"),
		INFORMACAO_ENVIADA(5, "Informação enviada");

		private final int status;
		private final String descricao;

		private StatusFoto(int status, String descricao) {
			this.status = status;
			this.descricao = descricao;
		}

		public int getStatus() {
			return status;
		}

		public String getDescricao() {
			return descricao;
		}

		@Override
		public String toString() {
			return this.descricao;
		}
	}

	/**
	 * Each key is optional: JsonObject.get returns null for an absent key, so the matching field
	 * keeps its default. The date text must match yyyy-MM-dd HH:mm, and the JSON key
	 * comentarioFoto fills comentario.
	 */
	public static Foto toFotoGson(JsonObject json) {
		Foto foto = new Foto();
		if (json.get("id") != null) {
			foto.setId(json.get("id").getAsInt());
		}
		if (json.get("data") != null) {
			foto.setData(Utils.parseDate(json.get("data").getAsString(),"yyyy-MM-dd HH:mm"));
		}
		if (json.get("status") != null) {
			// valueOf needs the exact constant name: "APROVADA" yields APROVADA, while "1" or
			// "Aprovada" throws IllegalArgumentException. The same holds for tipo below.
			foto.setStatus(StatusFoto.valueOf(json.get("status").getAsString()));
		}
		if (json.get("path") != null) {
			foto.setPath(json.get("path").getAsString());
		}
		if (json.get("nome") != null) {
			foto.setNome(json.get("nome").getAsString());
		}
		if (json.get("obsSupervisor") != null) {
			foto.setObsSupervisor(json.get("obsSupervisor").getAsString());
		}
		if (json.get("comentarioFoto") != null) {
			foto.setComentario(json.get("comentarioFoto").getAsString());
		}
		if (json.get("cliente") != null) {
			foto.setCliente(Cliente.toClienteGson(json.getAsJsonObject("cliente")));
		}
		if (json.get("tipo") != null) {
			foto.setTipo(TipoFoto.valueOf(json.get("tipo").getAsString()));
		}
		// Only the tag's descricao is copied into a fresh TagFoto, and no id is set on it. The
		// nested object must contain descricao, or the getAsString call fails.
		if (json.get("tagFoto") != null) {
			JsonObject jTag = json.get("tagFoto").getAsJsonObject();
			TagFoto tagFoto = new TagFoto();
			tagFoto.setDescricao(jTag.get("descricao").getAsString());
			foto.setTagFoto(tagFoto);
		}

		return foto;
	}

	public static final String TABELA = "foto";

	public static final String COL_ID = "_id";
	public static final String COL_DATA = "data";
	public static final String COL_PATH = "path";
	public static final String COL_NOME = "nome";
	public static final String COL_OBS_PROMOTOR = "obs_promotor";
	public static final String COL_OBS_SUPERVISOR = "obs_supervisor";
	public static final String COL_STATUS = "status";
	public static final String COL_TIPO_FOTO = "tipo_foto";
	/**
	 * Not a column of the foto table. FotoCategoria, FotoRoteiro, FotoAtividade and FotoSenhaFoto
	 * use it as the name of their photo foreign-key column.
	 */
	public static final String COL_FOTO = "id_foto";
	public static final String COL_FOTO_JUSTIFICATIVA = "id_foto_justificativa";
	public static final String COL_RELACIONAMENTOS = "relacionamentos";
	public static final String COL_ANALISE_FOTO = "analise_foto";
	public static final String COL_QTD_CAIXAS_ABERTAS_CATEGORIA = "qtd_caixas_abertas";
	public static final String COL_COMENTARIO = "comentario";

	/**
	 * Lists 13 of the table's 14 columns; qtd_caixas_abertas is left out, so a query projecting
	 * COLUNAS does not return it. The sincronizado column is named by a literal, both here and in
	 * CREATE_TABLE.
	 */
	public static final String[] COLUNAS = { COL_ID, COL_DATA, COL_PATH, COL_NOME, COL_OBS_PROMOTOR,
			COL_OBS_SUPERVISOR, COL_STATUS, COL_TIPO_FOTO, COL_FOTO_JUSTIFICATIVA, "sincronizado", COL_RELACIONAMENTOS,
			COL_ANALISE_FOTO, COL_COMENTARIO };

	/**
	 * Begins with DROP TABLE IF EXISTS, so running this text removes any stored photos before the
	 * table is recreated. status and tipo_foto are stored as TEXT, and sincronizado,
	 * relacionamentos and analise_foto are NOT NULL flag columns.
	 */
	public static final String CREATE_TABLE = new StringBuilder().append("DROP TABLE IF EXISTS ").append(TABELA).append("; ")
			.append(" CREATE TABLE IF NOT EXISTS ").append(TABELA)
			.append("(")
			.append(COL_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
			.append(COL_DATA).append(" TEXT NOT NULL, ")
			.append(COL_PATH).append(" TEXT NOT NULL, ")
			.append(COL_NOME).append(" TEXT NOT NULL, ")
			.append(COL_OBS_PROMOTOR).append(" TEXT, ")
			.append(COL_OBS_SUPERVISOR).append(" TEXT, ")
			.append(COL_STATUS).append(" TEXT NOT NULL, ")
			.append(COL_TIPO_FOTO).append(" TEXT NOT NULL, ")
			.append(COL_FOTO_JUSTIFICATIVA).append(" INTEGER, ")
			.append("sincronizado")	.append(" TINYINT NOT NULL, ")
			.append(COL_RELACIONAMENTOS).append(" TINYINT NOT NULL, ")
			.append(COL_ANALISE_FOTO).append(" TINYINT NOT NULL, ")
			.append(COL_QTD_CAIXAS_ABERTAS_CATEGORIA).append(" INTEGER, ")
			.append(COL_COMENTARIO).append(" TEXT) ")
			.toString();

	@Expose
	private Integer id;
	private Date data;
	private String path;
	private String nome;
	private String obsPromotor;
	@Expose
	private String obsSupervisor;
	@Expose
	private StatusFoto status;
	private TipoFoto tipo;
	private Atividade atividade;
	private Roteiro roteiro;
	private Foto fotoJustificativa;
	private TagFoto tagFoto;
	private SenhaFoto senhaFoto;
	/**
	 * These start at false and 0 rather than null, matching the NOT NULL relacionamentos and
	 * analise_foto columns.
	 */
	private Boolean relacionamentos = false;
	private Boolean analiseFoto = false;
	private Categoria categoria;
	private Integer qtdCaixasAbertasCategoria = 0;
	private String comentario;
	private Cliente cliente;

	public Foto() {
	}

	public Foto(Integer id) {
		this.id = id;
	}

	@Override
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	/**
	 * HH is the 24-hour clock, so 13:05 and 01:05 show as 13:05 and 01:05.
	 */
	public String getDataFormatada() {
		return Utils.formatarDate(data, "dd/MM/yyyy HH:mm:ss");
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getObsPromotor() {
		return obsPromotor;
	}

	public void setObsPromotor(String obsPromotor) {
		this.obsPromotor = obsPromotor;
	}

	public String getObsSupervisor() {
		return obsSupervisor;
	}

	public void setObsSupervisor(String obsSupervisor) {
		this.obsSupervisor = obsSupervisor;
	}

	public StatusFoto getStatus() {
		return status;
	}

	public void setStatus(StatusFoto status) {
		this.status = status;
	}

	public TipoFoto getTipo() {
		return tipo;
	}

	public void setTipo(TipoFoto tipo) {
		this.tipo = tipo;
	}

	public Atividade getAtividade() {
		return atividade;
	}

	public void setAtividade(Atividade atividade) {
		this.atividade = atividade;
	}

	public Roteiro getRoteiro() {
		return roteiro;
	}

	public void setRoteiro(Roteiro roteiro) {
		this.roteiro = roteiro;
	}

	public Foto getFotoJustificativa() {
		return fotoJustificativa;
	}

	public void setFotoJustificativa(Foto fotoJustificativa) {
		this.fotoJustificativa = fotoJustificativa;
	}

	public TagFoto getTagFoto() {
		return tagFoto;
	}

	public void setTagFoto(TagFoto tagFoto) {
		this.tagFoto = tagFoto;
	}

	public Boolean getRelacionamentos() {
		return relacionamentos;
	}

	public void setRelacionamentos(Boolean relacionamentos) {
		this.relacionamentos = relacionamentos;
	}

	public SenhaFoto getSenhaFoto() {
		return senhaFoto;
	}

	public void setSenhaFoto(SenhaFoto senhaFoto) {
		this.senhaFoto = senhaFoto;
	}

	public Boolean getAnaliseFoto() {
		return analiseFoto;
	}

	public void setAnaliseFoto(Boolean analiseFoto) {
		this.analiseFoto = analiseFoto;
	}

	public Categoria getCategoria() {
		return categoria;
	}

	public void setCategoria(Categoria categoria) {
		this.categoria = categoria;
	}

	public Integer getQtdCaixasAbertasCategoria() {
		return qtdCaixasAbertasCategoria;
	}

	public void setQtdCaixasAbertasCategoria(Integer qtdCaixasAbertasCategoria) {
		this.qtdCaixasAbertasCategoria = qtdCaixasAbertasCategoria;
	}

	public String getComentario() {
		return comentario;
	}

	public void setComentario(String comentario) {
		this.comentario = comentario;
	}

	public Cliente getCliente() {
		return cliente;
	}

	public void setCliente(Cliente cliente) {
		this.cliente = cliente;
	}

	/**
	 * Picks a label by precedence. A photo with a roteiro gets an empty string, and so does a
	 * FACHADA photo with an atividade. Any other photo with an atividade gets the most specific
	 * named target: produto first, then familia, grupo and fornecedor, and otherwise the
	 * activity's own descricao. Anything else is labelled Notificação. For example, an activity
	 * with no produto but a familia returns the familia's description. tipo must be set whenever
	 * atividade is, because it is compared before the chain.
	 */
	public String getDescricao() {
		if(this.roteiro != null ) {
			return "";
		}
		if(this.atividade != null) {
			if(tipo.equals(Foto.TipoFoto.FACHADA))
				return "";
			if(this.getAtividade().getProduto() != null) {
				return this.getAtividade().getProduto().getDescricao();
			} else if(this.getAtividade().getFamilia() != null) {
				return this.getAtividade().getFamilia().getDescricao();
			} else if(this.getAtividade().getGrupo() != null) {
				return this.getAtividade().getGrupo().getDescricao();
			} else if(this.getAtividade().getFornecedor() != null) {
				return this.getAtividade().getFornecedor().getDescricao();
			} else {
				return this.getAtividade().getDescricao();
			}
		}
		return "Notificação";
	}

	/**
	 * Hashes id only, matching equals; a photo with no id hashes to 31 (31 * 1 + 0).
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	/**
	 * Two photos are equal when both ids are null or the ids are equal, so separate photos that
	 * both lack an id compare equal. The getClass check means a subclass instance never equals a
	 * plain Foto.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Foto other = (Foto) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "Foto [id=" + id + ", nome=" + nome + "]";
	}

	/**
	 * Builds fotos/<IMEI preference>/yyyy/MM/<segment>/<nome>, taking year and month from getData.
	 * The segment is the path part right after /repositorio/, a 13-character marker, and it keeps
	 * its trailing slash. For path .../repositorio/abc/x.jpg and nome x.jpg, this yields
	 * fotos/<IMEI>/yyyy/MM/abc/x.jpg. path must contain /repositorio/ followed by one more slash;
	 * otherwise the substring bounds can throw StringIndexOutOfBoundsException.
	 */
	public String gerarPathRemoto() {
		int indexRepositorio = getPath().indexOf("/repositorio/");

		return "fotos/" + Utils.getPreferencia(String.class, Main.getAppContext(), "IMEI") +
				Utils.formatarDate(getData(), "/yyyy/MM/") +
				getPath().substring(indexRepositorio + 13, getPath().indexOf("/", indexRepositorio + 13) + 1 ) + getNome();
	}

	@Override
	public String criarCargaJSON() {
		return null;
	}

	/**
	 * Join table between photos and tags. Its composite primary key of both ids lets a tag be
	 * attached to a photo only once, and its script drops the table first, like the others.
	 */
	public static final class FotoTagFoto {
		public static final String TABELA = "foto_has_tag_foto";

		public static final String COL_FOTO = "id_foto";
		public static final String COL_TAG_FOTO = "id_tag_foto";

		public static final String[] COLUNAS = { COL_FOTO, COL_TAG_FOTO };

		public static final String CREATE_TABLE = new StringBuilder()
				.append("DROP TABLE IF EXISTS ").append(TABELA).append("; ")
				.append(" CREATE TABLE IF NOT EXISTS ").append(TABELA)
				.append(" (")
				.append(	COL_FOTO).append(" INTEGER NOT NULL, ")
				.append(	COL_TAG_FOTO).append(" INTEGER NOT NULL, ")
				.append(" PRIMARY KEY( ").append(COL_FOTO).append(",").append(COL_TAG_FOTO)
				.append("), ").append(" FOREIGN KEY( ").append(COL_FOTO).append(") REFERENCES ").append(Foto.TABELA).append("(")
				.append(	Foto.COL_ID).append("),")
				.append(" FOREIGN KEY( ").append(COL_TAG_FOTO).append(") REFERENCES ").append("tag_foto").append("(")
				.append(	"_id").append("));").toString();

	}

	/**
	 * Join table to categories. It has no COL_FOTO of its own, so COLUNAS and the script use the
	 * outer Foto's id_foto; the two classes after the next one work the same way.
	 */
	public static final class FotoCategoria {
		public static final String TABELA = "foto_has_categoria";

		public static final String COL_CATEGORIA = "id_categoria";

		public static final String[] COLUNAS = { COL_FOTO, COL_CATEGORIA };

		public static final String CREATE_TABLE = new StringBuilder()
				.append("DROP TABLE IF EXISTS ").append(TABELA).append("; ")
				.append(" CREATE TABLE IF NOT EXISTS ").append(TABELA)
				.append(" (")
				.append(	COL_FOTO).append(" INTEGER NOT NULL, ")
				.append(	COL_CATEGORIA).append(" INTEGER NULL, ")
				.append(" PRIMARY KEY( ").append(COL_FOTO).append(",").append(COL_CATEGORIA)
				.append("), ").append(" FOREIGN KEY( ").append(COL_FOTO).append(") REFERENCES ").append(Foto.TABELA).append("(")
				.append(	Foto.COL_ID).append("),")
				.append(" FOREIGN KEY( ").append(COL_CATEGORIA).append(") REFERENCES ").append("categoria").append("(")
				.append(	"_id").append("))").toString();
	}

	/**
	 * Links a photo to a roteiro; the pair of ids is the primary key, so each link is stored once.
	 */
	public static final class FotoRoteiro {
		public static final String TABELA = "foto_has_roteiro";

		public static final String COL_ROTEIRO = "id_roteiro";

		public static final String[] COLUNAS = { COL_FOTO, COL_ROTEIRO };

		public static final String CREATE_TABLE = new StringBuilder()
				.append("DROP TABLE IF EXISTS ").append(TABELA).append("; ")
				.append(" CREATE TABLE IF NOT EXISTS ").append(TABELA)
				.append(" (")
				.append(	COL_FOTO).append(" INTEGER NOT NULL, ")
				.append(	COL_ROTEIRO).append(" INTEGER NOT NULL, ")
				.append(" PRIMARY KEY( ").append(COL_FOTO).append(",").append(COL_ROTEIRO)
				.append("), ").append(" FOREIGN KEY( ").append(COL_FOTO).append(") REFERENCES ").append(Foto.TABELA).append("(")
				.append(	Foto.COL_ID).append("),")
				.append(" FOREIGN KEY( ").append(COL_ROTEIRO).append(") REFERENCES ").append("roteiro").append("(")
				.append(	"_id").append("))").toString();
	}

	/**
	 * Links a photo to an atividade, keyed by the pair of ids and referencing the atividade table.
	 */
	public static final class FotoAtividade {
		public static final String TABELA = "foto_has_atividade";

		public static final String COL_ATIVIDADE = "id_atividade";

		public static final String[] COLUNAS = { COL_FOTO, COL_ATIVIDADE };

		public static final String CREATE_TABLE = new StringBuilder()
				.append("DROP TABLE IF EXISTS ").append(TABELA).append("; ")
				.append(" CREATE TABLE IF NOT EXISTS ").append(TABELA)
				.append(" (")
				.append(	COL_FOTO).append(" INTEGER NOT NULL, ")
				.append(	COL_ATIVIDADE).append(" INTEGER NOT NULL, ")
				.append(" PRIMARY KEY( ").append(COL_FOTO).append(",").append(COL_ATIVIDADE)
				.append("), ").append(" FOREIGN KEY( ").append(COL_FOTO).append(") REFERENCES ").append(Foto.TABELA).append("(")
				.append(	Foto.COL_ID).append("),")
				.append(" FOREIGN KEY( ").append(COL_ATIVIDADE).append(") REFERENCES ").append("atividade").append("(")
				.append(	"_id").append("))").toString();

	}

	/**
	 * Links a photo to a senha_foto row; the pair of ids forms the key, and both columns reference
	 * their tables by _id.
	 */
	public static final class FotoSenhaFoto {
		public static final String TABELA = "foto_has_senha_foto";

		public static final String COL_SENHA_FOTO = "id_senha_foto";

		public static final String[] COLUNAS = { COL_FOTO, COL_SENHA_FOTO };

		public static final String CREATE_TABLE = new StringBuilder()
				.append("DROP TABLE IF EXISTS ").append(TABELA).append("; ")
				.append(" CREATE TABLE IF NOT EXISTS ").append(TABELA)
				.append(" (")
				.append(	COL_FOTO).append(" INTEGER NOT NULL, ")
				.append(	COL_SENHA_FOTO).append(" INTEGER NULL, ")
				.append(" PRIMARY KEY( ").append(COL_FOTO).append(",").append(COL_SENHA_FOTO)
				.append("), ").append(" FOREIGN KEY( ").append(COL_FOTO).append(") REFERENCES ").append(Foto.TABELA).append("(")
				.append(	Foto.COL_ID).append("),")
				.append(" FOREIGN KEY( ").append(COL_SENHA_FOTO).append(") REFERENCES ").append("senha_foto").append("(")
				.append(	"_id").append("))").toString();
	}

}
