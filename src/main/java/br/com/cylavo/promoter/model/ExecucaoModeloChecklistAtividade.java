/*
 * Records one answer to a question from a checklist model applied during an activity (Atividade),
 * reusing the value and photos kept by ExecucaoModeloChecklist. Gson input is parsed by
 * toExecucaoModeloChecklistAtividadeGson. Output goes through toJSON, which holds just the
 * question and value, or through toJSONExecucaoAtividade, which adds the activity context and the
 * optional product, family, group and supplier. getRespostas turns the stored value into readable
 * text using the question's field type and options. The nested ExecucaoFoto holds the SQL for the
 * link table that joins these executions to photos.
 */
package br.com.cylavo.promoter.model;

import br.com.cylavo.promoter.utils.Utils;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class ExecucaoModeloChecklistAtividade extends ExecucaoModeloChecklist {
    private static final long serialVersionUID = 1L;

    public static final String TABELA = "execucao_modelo_check_list_atividade";
    public static final String COL_ATIVIDADE = "id_atividade";
    public static final String COL_EXECUCAO = "id_execucao";
    public static final String COL_PERGUNTA = "id_pergunta";

    /**
     * Matches CREATE_TABLE: the first five columns are NOT NULL, while the product, family, group
     * and supplier ids may be null.
     */
    public static final String[] COLUNAS = {"_id", "valor", COL_ATIVIDADE, COL_PERGUNTA, "sincronizado", "id_produto", "id_familia", "id_grupo", "id_fornecedor"};
    public static final String CREATE_TABLE = new StringBuilder()
            .append("DROP TABLE IF EXISTS ").append(TABELA).append("; ")
            .append(" CREATE TABLE IF NOT EXISTS ").append(TABELA).append("(")
            .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
            .append("valor").append(" TEXT NOT NULL, ")
            .append(COL_ATIVIDADE).append(" INTEGER NOT NULL, ")
            .append(COL_PERGUNTA).append(" INTEGER NOT NULL, ")
             .append("sincronizado").append(" TINYINT NOT NULL, ")

            .append("id_produto").append(" INTEGER, ")
            .append("id_familia").append(" INTEGER, ")
            .append("id_grupo").append(" INTEGER, ")
            .append("id_fornecedor").append(" INTEGER, ")

                    .append(" FOREIGN KEY( ").append(COL_ATIVIDADE).append(") REFERENCES ")
            .append("checklist").append("(").append("_id").append("), ")
            .append(" FOREIGN KEY( ").append(COL_PERGUNTA).append(") REFERENCES ")
            .append("pergunta").append("(").append("_id").append("))")
            .toString();

    private Pergunta pergunta;
    private Atividade atividade;

    public ExecucaoModeloChecklistAtividade() {
        super();
    }

    public ExecucaoModeloChecklistAtividade(Integer id) {
        super.setId(id);
    }

    /**
     * Reads only id, pergunta and valor, each when present. The caller must set atividade and
     * photos before toJSONExecucaoAtividade is used.
     */
    public static ExecucaoModeloChecklistAtividade toExecucaoModeloChecklistAtividadeGson(JsonObject gson) {
        ExecucaoModeloChecklistAtividade modelAtividade = new ExecucaoModeloChecklistAtividade();

        if (gson.get("id") != null)
            modelAtividade.setId(gson.get("id").getAsInt());

        if (gson.get("pergunta") != null)
            modelAtividade.setPergunta(Pergunta.toPerguntaGson(gson.get("pergunta").getAsJsonObject()));

        if (gson.get("valor") != null)
            modelAtividade.setValor(gson.get("valor").getAsString());

        return modelAtividade;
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

    public Atividade getAtividade() {
        return atividade;
    }


    public void setAtividade(Atividade atividade) {
        this.atividade = atividade;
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

    @Override
    public void setFotos(List<Foto> fotos) {
        super.setFotos(fotos);
    }

    /**
     * Needs pergunta with its options and a non-null valor. CHECKBOX and RADIOBUTTON values are
     * option ids split on semicolons: valor "2;5" with options 2 "A" and 5 "B" yields [A, B].
     * TRUE_FALSE maps only "0" and "1". Free-form types return the value, with empty shown as "0".
     * Unlisted types fall through to null.
     */
    public List<String> getRespostas() {
        final List<String> respostaDescricao = new ArrayList<>();
        switch (getPergunta().getTipoCampoResposta()) {
            case CHECKBOX:
            case RADIOBUTTON:
                for (final String opcao : getValor().split("[;]")) {
                    for (final OpcaoPergunta opcaoPergunta : getPergunta().getOpcaoPerguntas()) {
                        if (String.valueOf(opcaoPergunta.getId()).equals(opcao)) {
                            respostaDescricao.add(opcaoPergunta.getDescricao());
                        }
                    }
                }
                // An empty valor splits into one empty token that matches no option, so it lands
                // here and is shown as "0". Unmatched ids show the raw value.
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
                return getValor().equals("") ? Arrays.asList("0") : Arrays.asList(getValor());
            case TRUE_FALSE:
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

    /**
     * Short form: the question id under a and the value under b. It carries no photos and no
     * activity data.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("a", getPergunta().getId());
        object.put("b", getValor());
        return object;
    }

    /**
     * Walks from atividade to its roteiroRotina and modeloChecklist without null checks, so all
     * three must be set. Keys a to f are always written. g is written only when a photo list
     * exists. h to l appear only when the matching object is present, so a receiver must treat
     * them as optional.
     */
    public JSONObject toJSONExecucaoAtividade() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("a", getAtividade().getId());
        object.put("b", getAtividade().getRoteiroRotina().getId());
        object.put("c", getAtividade().getModeloChecklist().getId());
        object.put("d", getPergunta().getId());
        object.put("e", getValor());
        // The execution time is written as year, month, day, 24-hour hour, minute and second with
        // no separators. It is taken from the activity, not from this answer.
        object.put("f", Utils.formatarDate(getAtividade().getDataHoraExecucao(), "yyyyMMddHHmmss"));

        if (getFotos() != null) {
            JSONArray fotos = new JSONArray();
            for (Foto f : getFotos()) {
                if (f == null) continue;

                // Any non-null photo that is not yet synchronized aborts the export with a
                // RuntimeException, so photos must be uploaded first. Photo names are sent, not
                // ids.
                if (!f.getSincronizado())
                    throw new RuntimeException("Foto [" + f.getId() + "] ainda não foi sincronizada");

                fotos.put(f.getNome());
            }
            object.put("g", fotos);
        }


        // h is the activity's own product. i to l come from this answer's product, family, group
        // and supplier, which are held by the superclass.
        if (getAtividade().getProduto() != null) {
            object.put("h", getAtividade().getProduto().getId());
        }
        if (getProduto() != null){
            object.put("i", getProduto().getId());
        }
        if(getFamilia() != null){
            object.put("j", getFamilia().getId());
        }
        if(getGrupo() != null){
            object.put("k", getGrupo().getId());
        }
        if(getFornecedor() != null){
            object.put("l", getFornecedor().getId());
        }

        return object;
    }

    @Override
    public String criarCargaJSON() {
        return null;
    }

    @Override
    public String toString() {
        // Includes the nested atividade and pergunta through their own toString, plus the photo
        // list.
        final StringBuffer sb = new StringBuffer("ExecucaoModeloChecklistAtividade{");
        sb.append("id=").append(getId());
        sb.append(",valor=").append(getValor());
        sb.append(",atividade=").append(atividade);
        sb.append(", pergunta=").append(pergunta);
        sb.append(", fotos=").append(getFotos());
        sb.append('}');
        return sb.toString();
    }

    public static final class ExecucaoFoto {
        public static final String TABELA = "execucao_has_foto";

        public static final String COL_FOTO = "id_foto";

        /**
         * The composite primary key links a given execution and photo at most once. The execution
         * foreign key points at this class's own table.
         */
        public static final String[] COLUNAS = {COL_EXECUCAO, COL_FOTO};
        public static final String CREATE_TABLE = new StringBuilder()
                .append("DROP TABLE IF EXISTS ").append(TABELA).append("; ")
                .append(" CREATE TABLE IF NOT EXISTS ").append(TABELA).append(" (")
                .append(COL_EXECUCAO).append(" INTEGER NOT NULL, ")
                .append(COL_FOTO).append(" INTEGER NOT NULL, ")
                .append(" PRIMARY KEY( ").append(COL_EXECUCAO).append(",").append(COL_FOTO).append("), ")
                .append(" FOREIGN KEY( ").append(COL_EXECUCAO).append(") REFERENCES ")
                .append(ExecucaoModeloChecklistAtividade.TABELA).append("(").append("_id").append("),")
                .append(" FOREIGN KEY( ").append(COL_FOTO).append(") REFERENCES ")
                .append("foto").append("(").append("_id").append("))")
                .toString();
    }
}
