/*
 * Records one answer given to a checklist question: the question, the checklist, the raw answer
 * string, and photos inherited from ExecucaoModeloChecklist. Instances are built from Gson by
 * toExecucaoChecklistGson and exported through toJSONExecucaoChecklist. getRespostas renders them
 * for display by reading the question's field type and options to turn the stored value into
 * readable text. The nested ExecucaoFoto holds the SQL for the link table that joins executions to
 * photos.
 */
package br.com.cylavo.promoter.model;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class ExecucaoChecklist extends ExecucaoModeloChecklist {
    private static final long serialVersionUID = 1L;

    public static final String TABELA = "execucao_checklist";
    public static final String COL_CHECKLIST = "id_check_list";
    public static final String COL_EXECUCAO = "id_execucao";
    public static final String COL_PERGUNTA = "id_pergunta";

    /**
     * Matches the table: the first five columns are NOT NULL, while id_produto, id_familia,
     * id_grupo and id_fornecedor may be null.
     */
    public static final String[] COLUNAS = {"_id", "valor", COL_CHECKLIST, COL_PERGUNTA, "sincronizado", "id_produto", "id_familia", "id_grupo", "id_fornecedor"};
    public static final String CREATE_TABLE = new StringBuilder()
            .append("DROP TABLE IF EXISTS ").append(TABELA).append("; ")
            .append(" CREATE TABLE IF NOT EXISTS ").append(TABELA).append("(")
            .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
            .append("valor").append(" TEXT NOT NULL, ")
            .append(COL_CHECKLIST).append(" INTEGER NOT NULL, ")
            .append(COL_PERGUNTA).append(" INTEGER NOT NULL, ")
            .append("sincronizado").append(" TINYINT NOT NULL, ")

            .append("id_produto").append(" INTEGER, ")
            .append("id_familia").append(" INTEGER, ")
            .append("id_grupo").append(" INTEGER, ")
            .append("id_fornecedor").append(" INTEGER, ")


            .append(" FOREIGN KEY( ").append(COL_CHECKLIST).append(") REFERENCES ")
            .append("checklist").append("(").append("_id").append("), ")
            .append(" FOREIGN KEY( ").append(COL_PERGUNTA).append(") REFERENCES ")
            .append("pergunta").append("(").append("_id").append("))")
            .toString();


    private Pergunta pergunta;
    private Checklist checklist;

    public ExecucaoChecklist() {
        super();
    }

    public ExecucaoChecklist(Integer id) {
        super.setId(id);
    }

    /**
     * Reads id, pergunta and valor only when each is present; pergunta is parsed by
     * Pergunta.toPerguntaGson. Checklist and photos stay unset.
     */
    public static ExecucaoChecklist toExecucaoChecklistGson(JsonObject gson) {
        ExecucaoChecklist checklist = new ExecucaoChecklist();

        if (gson.get("id") != null)
            checklist.setId(gson.get("id").getAsInt());

        if (gson.get("pergunta") != null)
            checklist.setPergunta(Pergunta.toPerguntaGson(gson.get("pergunta").getAsJsonObject()));

        if (gson.get("valor") != null)
            checklist.setValor(gson.get("valor").getAsString());

        return checklist;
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

    public Checklist getChecklist() {
        return checklist;
    }

    public void setChecklist(Checklist checklist) {
        this.checklist = checklist;
    }

    public Pergunta getPergunta() {
        return pergunta;
    }

    public void setPergunta(Pergunta pergunta) {
        this.pergunta = pergunta;
    }

    @Override
    public List<Foto> getFotos() {
        return super.getFotos();
    }

    /**
     * Needs checklist and pergunta set, because their ids are read without a null check. Photos go
     * out as names only, and only after each has been synchronized. A single unsynchronized photo
     * aborts the whole export with a RuntimeException instead of sending a partial list.
     */
    public JSONObject toJSONExecucaoChecklist() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("a", getChecklist().getId());
        object.put("b", getPergunta().getId());
        object.put("c", getValor());

        // With no photo list, the d key is omitted. An empty list still writes an empty array, and
        // null entries are skipped.
        if (getFotos() != null) {
            JSONArray fotos = new JSONArray();
            for (Foto f : getFotos()) {
                if (f == null) continue;

                if (!f.getSincronizado())
                    throw new RuntimeException("Foto [" + f.getId() + "] ainda não foi sincronizada");

                fotos.put(f.getNome());
            }
            object.put("d", fotos);
        }
        return object;
    }

    /**
     * Needs pergunta and valor set, since both are dereferenced without checks. Unlisted field
     * types fall through to a null return.
     */
    public List<String> getRespostas() {
        final List<String> respostaDescricao = new ArrayList<>();
        switch (getPergunta().getTipoCampoResposta()) {
            case CHECKBOX:
            case RADIOBUTTON:
                // valor holds option ids separated by semicolons, and each is matched against the
                // question's options. With valor "3;7" and options 3 "A" and 7 "B", the result is
                // [A, B]. Repeated ids give repeated descriptions.
                for (final String opcao : getValor().split("[;]")) {
                    for (final OpcaoPergunta opcaoPergunta : getPergunta().getOpcaoPerguntas()) {
                        if (String.valueOf(opcaoPergunta.getId()).equals(opcao)) {
                            respostaDescricao.add(opcaoPergunta.getDescricao());
                        }
                    }
                }
                // When nothing matches, the raw value is shown instead, or "0" if it is empty.
                // Splitting an empty string yields one empty token, which matches no option.
                if (respostaDescricao.isEmpty()) {
                    respostaDescricao.add(getValor().equals("") ? "0" : getValor());
                }
                return respostaDescricao;
            case STRING:
            case INTEGER:
            case DOUBLE:
            case EMAIL:
            case DATE:
            case DATA_TIME:
            case TIME:
                // Arrays.asList returns a fixed-size list, so callers cannot add to what this
                // branch returns.
                return getValor().equals("") ? Arrays.asList("0") : Arrays.asList(getValor());
            case TRUE_FALSE:
                // Only the exact strings "0" and "1" map to Não and Sim. Anything else, including
                // an empty value, yields Valor inválido.
                if ("0".equals(getValor())) {
                    return Arrays.asList("Não");
                } else if ("1".equals(getValor())) {
                    return Arrays.asList("Sim");
                } else {
                    return Arrays.asList("Valor inválido");
                }
            case CIDADE:
                return Arrays.asList(getValor());
            case CLIENTE:
                return Arrays.asList(getValor());
            case PRODUTO:
                return Arrays.asList(getValor());
            default:
                break;
        }
        return null;
    }

    @Override
    public String criarCargaJSON() {
        return null;
    }

    public static final class ExecucaoFoto {
        public static final String TABELA = "execucao_checklist_has_foto";

        public static final String COL_FOTO = "id_foto";

        /**
         * The composite primary key lets a given execution and photo be linked at most once.
         */
        public static final String[] COLUNAS = {COL_EXECUCAO, COL_FOTO};
        public static final String CREATE_TABLE = new StringBuilder()
                .append("DROP TABLE IF EXISTS ").append(TABELA).append("; ")
                .append(" CREATE TABLE IF NOT EXISTS ").append(TABELA).append(" (")
                .append(COL_EXECUCAO).append(" INTEGER NOT NULL, ")
                .append(COL_FOTO).append(" INTEGER NOT NULL, ")
                .append(" PRIMARY KEY( ").append(COL_EXECUCAO).append(",").append(COL_FOTO).append("), ")
                .append(" FOREIGN KEY( ").append(COL_EXECUCAO).append(") REFERENCES ")
                .append(ExecucaoChecklist.TABELA).append("(").append("_id").append("),")
                .append(" FOREIGN KEY( ").append(COL_FOTO).append(") REFERENCES ")
                .append("foto").append("(").append("_id").append("))")
                .toString();
    }
}
