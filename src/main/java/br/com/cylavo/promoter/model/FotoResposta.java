/*
 * Links one photo to one checklist execution row, and each link carries its own id. CREATE_TABLE
 * drops and recreates foto_has_resposta, with foreign keys to
 * execucao_modelo_check_list_atividade._id and to foto._id. Equality and hashing rest on id alone.
 */
package br.com.cylavo.promoter.model;

public class FotoResposta implements Persistente<Integer> {

	private static final long serialVersionUID = 1L;

	public static final String TABELA = "foto_has_resposta";

	public static final String COL_ID = "_id";
	public static final String COL_EMCA = "id_emca";
	public static final String COL_FOTO = "id_foto";

	public static final String[] COLUNAS = {COL_ID, COL_EMCA, COL_FOTO};

	/**
	 * _id is declared INTEGER PRIMARY KEY without AUTOINCREMENT, unlike the foto table.
	 */
	public static final String CREATE_TABLE = new StringBuilder()
			.append("DROP TABLE IF EXISTS ").append(TABELA).append("; ")
			.append(" CREATE TABLE IF NOT EXISTS ").append(TABELA)
			.append("(")
			.append(	COL_ID).append(" INTEGER PRIMARY KEY, ")
			.append(	COL_EMCA).append(" INTEGER NOT NULL, ")
			.append(	COL_FOTO).append(" INTEGER NOT NULL, ")
			.append(" FOREIGN KEY( ").append(COL_EMCA).append(") REFERENCES ").append("execucao_modelo_check_list_atividade").append("(")
			.append(	"_id").append("), ")
			.append(" FOREIGN KEY( ").append(COL_FOTO).append(") REFERENCES ").append(Foto.TABELA).append("(")
			.append(	Foto.COL_ID).append("))").toString();


	private Integer id;
	private ExecucaoModeloChecklistAtividade execucaoModeloChecklistAtividade;
	private Foto foto;

	public FotoResposta() {}

	@Override
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public ExecucaoModeloChecklistAtividade getExecucaoModeloChecklistAtividade() {
		return execucaoModeloChecklistAtividade;
	}

	public void setExecucaoModeloChecklistAtividade(ExecucaoModeloChecklistAtividade execucaoModeloChecklistAtividade) {
		this.execucaoModeloChecklistAtividade = execucaoModeloChecklistAtividade;
	}

	public Foto getFoto() {
		return foto;
	}

	public void setFoto(Foto foto) {
		this.foto = foto;
	}

	/**
	 * id must be set before comparing or hashing: a null id on this object makes equals and
	 * hashCode throw NullPointerException. Two links with the same id are equal whatever photo or
	 * execution they point to.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		FotoResposta that = (FotoResposta) o;

		return id.equals(that.id);

	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}
}
