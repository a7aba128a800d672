/*
 * Models a Grupo tied to a Fornecedor. It is read from compact JSON, stored in the grupo table,
 * and serves as a Ruptura target. Besides its stored fields, it holds motivoRuptura, a ruptura
 * flag and a photo file in memory only. criarAtividadeDeRuptura turns that state into an executed
 * Atividade, and identity rests on id alone.
 */
package br.com.cylavo.promoter.model;

import br.com.cylavo.promoter.enuns.StatusEnvio;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Grupo implements Persistente<Integer>, Serializable, Ruptura, RelacionamentoLojaPerfeita {
	private static final long serialVersionUID = 1L;

	/**
	 * Reads the keys a to d as id, descricao, codigo and the nested fornecedor. org.json getters
	 * throw JSONException when a key is missing, so all four keys are required.
	 */
	public static Grupo toGrupo(JSONObject jObjGrupo) throws JSONException {
		Grupo grupo = new Grupo(jObjGrupo.getInt("a"));
		grupo.setDescricao(jObjGrupo.getString("b"));
		grupo.setCodigo(jObjGrupo.getString("c"));
		grupo.setFornecedor(Fornecedor.toFornecedor(jObjGrupo.getJSONObject("d")));
		return grupo;
	}

	public static final String TABELA = "grupo";

	public static final String COL_ID = "_id";
	public static final String COL_CODIGO = "codigo";
	public static final String COL_DESCRICAO = "descricao";
	public static final String COL_FORNECEDOR = "id_fornecedor";

	public static final String[] COLUNAS = {COL_ID, COL_CODIGO, COL_DESCRICAO, COL_FORNECEDOR};

	public static final String CREATE_TABLE = new StringBuilder()
			.append("DROP TABLE IF EXISTS ").append(TABELA).append("; ")
			.append(" CREATE TABLE IF NOT EXISTS ").append(TABELA)
			.append("(")
			.append(COL_ID).append(" INTEGER PRIMARY KEY, ")
			.append(COL_CODIGO).append(" TEXT NOT NULL, ")
			.append(COL_DESCRICAO).append(" TEXT NOT NULL, ")
			.append(COL_FORNECEDOR).append(" INTEGER NOT NULL, ")
			.append(" FOREIGN KEY( ").append(COL_FORNECEDOR).append(") REFERENCES ").append("fornecedor").append("(")
			.append(	"_id").append("))").toString();

	private Integer id;
	private String codigo;
	private String descricao;
	private Fornecedor fornecedor;
	/**
	 * This field, the flag and the file are not in COLUNAS or the table, so they are lost when a
	 * Grupo is reloaded from storage.
	 */
	private MotivoRuptura motivoRuptura;
	private boolean estaComRuptura = false;
	private File fotoRuptura;

	public Grupo() {
	}

	public Grupo(Integer id) {
		this.id = id;
	}

	@Override
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	@Override
	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	@Override
	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public Fornecedor getFornecedor() {
		return fornecedor;
	}

	public void setFornecedor(Fornecedor fornecedor) {
		this.fornecedor = fornecedor;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	/**
	 * Uses instanceof, so a subclass instance with the same id equals a Grupo, unlike Foto's
	 * getClass check. Groups whose ids are both null also compare equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Grupo))
			return false;
		Grupo other = (Grupo) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	@Override
	public MotivoRuptura getMotivoRuptura() {
		return motivoRuptura;
	}

	@Override
	public void setMotivoRuptura(MotivoRuptura motivoRuptura) {
		this.motivoRuptura = motivoRuptura;
	}

	@Override
	public void setEstaComRuptura(boolean estaComRuptura) {
		this.estaComRuptura = estaComRuptura;
	}

	@Override
	public boolean estaComRuptura() {
		return estaComRuptura;
	}

	/**
	 * The motivo is stored as its id text, or null when none is set. The activity id is the
	 * negated millisecond time of dataHoraExecucao, so it must be read after that field is set. It
	 * is negative for any time after the epoch, and two activities made in the same millisecond
	 * get the same id.
	 */
	@Override
	public Atividade criarAtividadeDeRuptura(RoteiroRotina roteiroRotina) {
		Atividade atividade = new Atividade();
		atividade.setRoteiroRotina(roteiroRotina);
		atividade.setDescricaoAtividade(getDescricao());
		atividade.setComentarioRuptura((motivoRuptura != null) ? String.valueOf(motivoRuptura.getId()) : null);
		atividade.setDataHoraExecucao(new Date());
		atividade.setEstoque(false);
		atividade.setExecutado(true);
		atividade.setGrupo(this);
		atividade.setStatusEnvio(StatusEnvio.NAO_ENVIADO);
		atividade.setTipoAtividade(new TipoAtividade(3));
		atividade.setId(-atividade.getDataHoraExecucao().getTime());
		return atividade;
	}

	@Override
	public File getFotoRuptura() {
		return fotoRuptura;
	}

	@Override
	public void setFotoRuptura(File foto) {
		this.fotoRuptura = foto;
	}
}
