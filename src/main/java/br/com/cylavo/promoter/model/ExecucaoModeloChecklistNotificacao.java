/*
 * Maps a checklist answer given for a notification to its local table and to the JSON sent when
 * syncing. It holds the notification and question links, and takes id, value, identifier and
 * photos from ExecucaoModeloChecklist. toJSONExecucaoNotificacao combines them into one object and
 * lists photos by name only after each one is marked synchronized. The nested ExecucaoFoto defines
 * the join table between these answers and photo rows.
 */
package br.com.cylavo.promoter.model;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExecucaoModeloChecklistNotificacao extends ExecucaoModeloChecklist {

	public static final String TABELA = "execucao_modelo_check_list_notificacao";

	public static final String COL_NOTIFICACAO = "id_notificacao";
	public static final String COL_MODELO_CHECKLIST_PERGUNTA = "id_modelo_check_list_has_pergunta";
	public static final String COL_EXECUCAO = "id_execucao";

	/**
	 * Besides the answer itself, each row carries links to a product, family, group or supplier;
	 * in the table below only these four columns may be null.
	 */
	public static final String[] COLUNAS = { "_id", "valor", COL_NOTIFICACAO, COL_MODELO_CHECKLIST_PERGUNTA, "sincronizado", "identificador", "id_produto", "id_familia", "id_grupo", "id_fornecedor" };

	/**
	 * Drops the table before recreating it, so running the script loses any stored answers.
	 */
	public static final String CREATE_TABLE = "DROP TABLE IF EXISTS " + TABELA + "; " +

	" CREATE TABLE IF NOT EXISTS " + TABELA + "(" +

	"_id" + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", " +

	"valor" + " TEXT NOT NULL" + ", " +

	COL_NOTIFICACAO + " INTEGER NOT NULL" + ", " +

	COL_MODELO_CHECKLIST_PERGUNTA + " INTEGER NOT NULL" + ", " +

	"sincronizado" + " TINYINT NOT NULL" + ", " +

	"identificador" + " INTEGER NOT NULL" + ", " +

	"id_produto" + " INTEGER, " +

	"id_familia" + " INTEGER, " +

	"id_grupo" + " INTEGER, " +

	"id_fornecedor" + " INTEGER, " +

	" FOREIGN KEY( " + COL_NOTIFICACAO + ") REFERENCES " + "checklist" + "(" + "_id" + ")" + ", " +

	" FOREIGN KEY( " + COL_MODELO_CHECKLIST_PERGUNTA + ") REFERENCES " + "modelo_check_list_has_pergunta" + "(" + "_id" + ")" + ")";

	private static final long serialVersionUID = 1L;

	public ExecucaoModeloChecklistNotificacao() {
	}

	public ExecucaoModeloChecklistNotificacao(Integer id) {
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

	private Notificacao notificacao;

	private ModeloChecklistPergunta modeloChecklistPergunta;

	public Notificacao getNotificacao() {
		return notificacao;
	}

	public void setNotificacao(Notificacao notificacao) {
		this.notificacao = notificacao;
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
	 * Both the notification and the question must be set, or their getters fail on null. Key a
	 * holds the notification's identifier rather than its id, and key d holds this answer's own
	 * identifier.
	 */
	public JSONObject toJSONExecucaoNotificacao() throws JSONException {

		JSONObject exec = new JSONObject();
		exec.put("a", getNotificacao().getIdentificador());
		exec.put("b", getModeloChecklistPergunta().getId());
		exec.put("c", getValor());
		exec.put("d", getIdentificador());

		// Key e is written only when there is at least one photo; a null or empty list leaves it
		// out of the object entirely.
		if (getFotos() != null && getFotos().size() > 0) {
			JSONArray fotos = new JSONArray();
			for (Foto f : getFotos()) {

				// Null entries in the list are skipped rather than failing the whole payload.
				if (f == null) {
					continue;
				}

				// Any photo not yet marked synchronized throws a RuntimeException that aborts the
				// whole object, so callers must sync the photos before building this payload.
				if (!f.getSincronizado()) {
					throw new RuntimeException("Foto [" + f.getId() + "] ainda n\u00e3o foi sincronizada");
				}

				// Only the photo's name goes into the array, not its id.
				fotos.put(f.getNome());
			}

			exec.put("e", fotos);
		}

		return exec;
	}

	@Override
	public List<Foto> getFotos() {
		return super.getFotos();
	}

	@Override
	public void setFotos(List<Foto> fotos) {
		super.setFotos(fotos);
	}

	public static final class ExecucaoFoto {

		public static final String TABELA = "execucao_notificacao_has_foto";

		public static final String COL_FOTO = "id_foto";

		public static final String[] COLUNAS = { COL_EXECUCAO, COL_FOTO };

		/**
		 * The composite primary key stops the same photo from being linked twice to one answer.
		 */
		public static final String CREATE_TABLE = "DROP TABLE IF EXISTS " + TABELA + "; " +

		" CREATE TABLE IF NOT EXISTS " + TABELA + " (" +

		COL_EXECUCAO + " INTEGER NOT NULL" + ", " +

		COL_FOTO + " INTEGER NOT NULL" + ", " +

		" PRIMARY KEY( " + COL_EXECUCAO + "," + COL_FOTO + "), " +

		" FOREIGN KEY( " + COL_EXECUCAO + ") REFERENCES " + ExecucaoModeloChecklistNotificacao.TABELA + "(" + "_id" + ")" + "," +

		" FOREIGN KEY( " + COL_FOTO + ") REFERENCES " + "foto" + "(" + "_id" + "))";
	}
}
