/*
 * Maps a stand-alone checklist answer to its local table and to a JSON payload for sending. The
 * class keeps the question link and the execution time itself, and delegates id, value and photos
 * to ExecucaoModeloChecklist. The nested ExecucaoFoto defines the join table that links these
 * answers to photo rows by their ids.
 */
package br.com.cylavo.promoter.model;

import br.com.cylavo.promoter.utils.Utils;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExecucaoModeloChecklistAvulso extends ExecucaoModeloChecklist {

	public static final String TABELA = "execucao_modelo_check_list_avulso";

	public static final String COL_DATA_HORA = "data_hora";
	public static final String COL_MODELO_CHECKLIST_PERGUNTA = "id_modelo_check_list_has_pergunta";
	public static final String COL_EXECUCAO = "id_execucao";

	public static final String[] COLUNAS = { "_id", "valor", COL_MODELO_CHECKLIST_PERGUNTA, COL_DATA_HORA, "sincronizado" };

	/**
	 * Drops the table before recreating it, so running this script discards any stored answers;
	 * value, question link, time and sync flag are all required columns.
	 */
	public static final String CREATE_TABLE = "DROP TABLE IF EXISTS " + TABELA + "; " +

	" CREATE TABLE IF NOT EXISTS " + TABELA + "(" +

	"_id" + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", " +

	"valor" + " TEXT NOT NULL" + ", " +

	COL_MODELO_CHECKLIST_PERGUNTA + " INTEGER NOT NULL" + ", " +

	COL_DATA_HORA + " TEXT NOT NULL" + ", " +

	"sincronizado" + " TINYINT NOT NULL" + ", " +

	" FOREIGN KEY( " + COL_MODELO_CHECKLIST_PERGUNTA + ") REFERENCES " + "modelo_check_list_has_pergunta" + "(" + "_id" + ")" + ")";

	private static final long serialVersionUID = 1L;

	public ExecucaoModeloChecklistAvulso() {
	}

	public ExecucaoModeloChecklistAvulso(Integer id) {
		super.setId(id);
	}

	@Override
	public Integer getId() {
		return super.getId();
	}

	@Override
	public void setId(Integer id) {
		super.setId(id);
	}

	@Override
	public String getValor() {
		return super.getValor();
	}

	@Override
	public void setValor(String valor) {
		super.setValor(valor);
	}

	private ModeloChecklistPergunta modeloChecklistPergunta;

	/**
	 * Read by toJSON to fill the payload's time field.
	 */
	private Date dataHoraExecucao;

	public Date getDataHoraExecucao() {
		return dataHoraExecucao;
	}

	public void setDataHoraExecucao(Date dataHoraExecucao) {
		this.dataHoraExecucao = dataHoraExecucao;
	}

	@Override
	public List<Foto> getFotos() {
		return super.getFotos();
	}

	@Override
	public void setFotos(List<Foto> fotos) {
		super.setFotos(fotos);
	}

	public ModeloChecklistPergunta getModeloChecklistPergunta() {
		return modeloChecklistPergunta;
	}

	public void setModeloChecklistPergunta(ModeloChecklistPergunta modeloChecklistPergunta) {
		this.modeloChecklistPergunta = modeloChecklistPergunta;
	}

	@Override
	public String criarCargaJSON() {
		return null;
	}

	/**
	 * Builds the upload object with single-letter keys: the question id, the answer text and the
	 * execution time formatted with the pattern yyyyMMddHHmmss. The question must be set first, or
	 * the getId call fails with a NullPointerException. Photos are not included in this payload.
	 */
	public JSONObject toJSON() throws JSONException {

		JSONObject exec = new JSONObject();
		exec.put("a", getModeloChecklistPergunta().getId());
		exec.put("b", getValor());
		exec.put("c", Utils.formatarDate(getDataHoraExecucao(), "yyyyMMddHHmmss"));
		return exec;
	}

	public static final class ExecucaoFoto {

		public static final String TABELA = "execucao_avulso_has_foto";

		public static final String COL_FOTO = "id_foto";

		public static final String[] COLUNAS = { COL_EXECUCAO, COL_FOTO };

		/**
		 * Both columns together form the primary key, so a given photo can be linked to one answer
		 * only once.
		 */
		public static final String CREATE_TABLE = "DROP TABLE IF EXISTS " + TABELA + "; " +

		" CREATE TABLE IF NOT EXISTS " + TABELA + " (" +

		COL_EXECUCAO + " INTEGER NOT NULL" + ", " +

		COL_FOTO + " INTEGER NOT NULL" + ", " +

		" PRIMARY KEY( " + COL_EXECUCAO + "," + COL_FOTO + "), " +

		" FOREIGN KEY( " + COL_EXECUCAO + ") REFERENCES " + ExecucaoModeloChecklistAvulso.TABELA + "(" + "_id" + ")" + "," +

		" FOREIGN KEY( " + COL_FOTO + ") REFERENCES " + "foto" + "(" + "_id" + "))";
	}
}
