/*
 * Reads and writes Atividade rows of the SQLite table atividade and the atividade_has_* link
 * tables that tie each row to a product, family, group, supplier, checklist model, campaign,
 * check-in, competitor brands, survey models and invoice. salvar adds absent link rows and then
 * inserts or updates the main row. criarObjeto turns a cursor row into an Atividade and queries
 * each link table through the matching DAO on the same db handle. The query methods differ mainly
 * in their SQL and pass each row to criarObjeto, whose three caches last as long as the DAO
 * instance. Counting and rule methods decide pending work, and the ruptura methods loop over
 * search, salvar and RoteiroRotina marking.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.enuns.StatusEnvio;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Categoria;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.Fornecedor;
import br.com.cylavo.promoter.model.Foto;
import br.com.cylavo.promoter.model.Grupo;
import br.com.cylavo.promoter.model.MarcaConcorrente;
import br.com.cylavo.promoter.model.ModeloChecklist;
import br.com.cylavo.promoter.model.ModeloPesquisa;
import br.com.cylavo.promoter.model.ModeloPesquisaPreco;
import br.com.cylavo.promoter.model.ModeloPesquisaValidade;
import br.com.cylavo.promoter.model.MotivoRuptura;
import br.com.cylavo.promoter.model.NotaFiscal;
import br.com.cylavo.promoter.model.Pesquisa;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.model.RoteiroRotina;
import br.com.cylavo.promoter.model.Rotina;
import br.com.cylavo.promoter.model.Ruptura;
import br.com.cylavo.promoter.model.TipoAtividade;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keyed by Long ids. The inherited members used here are db, tabela (the table name handed to
 * super), pesquisar, criarOrderBy, recriarTabela(String), salvar(ContentValues, boolean) and
 * apagar(String, String). Ids may be negative: salvar writes _id as given,
 * listarAtividadeIdNegativoFotoProduto selects rows with _id < 0, and atualizarId moves a row and
 * its references to another id.
 */
public class AtividadeDAO extends GenericoDAO<Long, Atividade> {

    /**
     * Esses caches sao usados para otimizar a pesquisa da rotina e dos objetos
     * da atividade.
     *
     */
    private Map<Integer, RoteiroRotina> cacheRoteiroRotina = new HashMap<>();
    /**
     * Keyed by the id read from atividade_has_modelo_pesquisa_preco, and filled and read only in
     * criarObjeto. Like the other two caches, entries live as long as this DAO instance and
     * nothing in this class removes them. One cached object is therefore shared by every Atividade
     * that refers to the same id, and later database changes to that model are seen only through a
     * new AtividadeDAO.
     */
    private Map<Integer, ModeloPesquisaPreco> cacheModeloPesquisaPreco = new HashMap<>();
    /**
     * Same scheme for atividade_has_modelo_pesquisa_validade ids. A null result from
     * ModeloPesquisaValidadeDAO is cached as well, because containsKey is true for a key mapped to
     * null, so this instance does not look up a model it could not find a second time.
     */
    private Map<Integer, ModeloPesquisaValidade> cacheModeloPesquisaValidade = new HashMap<>();

    /**
     * Every helper DAO created in the methods below receives this same db, so all their reads and
     * writes go through one SQLiteDatabase handle.
     */
    public AtividadeDAO(SQLiteDatabase db) {
        super("atividade", db);
    }

    /**
     * Drops and recreates the activity table, its link tables, ModeloPesquisa, Pesquisa,
     * NotaFiscal and the tables owned by PesquisaPrecoDAO, PrecoPesquisaPrecoDAO,
     * PesquisaValidadeDAO, RastreamentoDAO, CampanhaDAO, CheckinCheckoutDAO, FotoDAO and
     * MensagemDAO. The chain uses &&, so the first step that returns false skips every later one
     * and the method returns false. A DAOException from any step propagates with the earlier
     * tables already recreated.
     */
    @Override
    public boolean recriarTabela() throws DAOException {
        return recriarTabela(Atividade.CREATE_TABLE)
                && recriarTabela(Atividade.AtividadeCampanha.CREATE_TABLE)
                && recriarTabela(Atividade.AtividadeCheckinCheckout.CREATE_TABLE)
                && recriarTabela(Atividade.AtividadeFamilia.CREATE_TABLE)
                && recriarTabela(Atividade.AtividadeFornecedor.CREATE_TABLE)
                && recriarTabela(Atividade.AtividadeGrupo.CREATE_TABLE)
                && recriarTabela(Atividade.AtividadeMarcaConcorrente.CREATE_TABLE)
                && recriarTabela(Atividade.AtividadeProduto.CREATE_TABLE)
                && recriarTabela(Atividade.AtividadeModeloChecklist.CREATE_TABLE)
                && new PesquisaPrecoDAO(db).recriarTabela()
                && new PrecoPesquisaPrecoDAO(db).recriarTabela()
                && new PesquisaValidadeDAO(db).recriarTabela()
                && new RastreamentoDAO(db).recriarTabela()
                && new CampanhaDAO(db).recriarTabela()
                && new CheckinCheckoutDAO(db).recriarTabela()
                && new FotoDAO(db).recriarTabela()
                && new MensagemDAO(db).recriarTabela()

                && recriarTabela(ModeloPesquisa.CREATE_TABLE)
                && recriarTabela(Pesquisa.CREATE_TABLE)
                && recriarTabela(Atividade.AtividadeModeloPesquisaPreco.CREATE_TABLE)
                && recriarTabela(Atividade.AtividadeModeloPesquisaValidade.CREATE_TABLE)

                && recriarTabela(Atividade.AtividadeNotaFiscal.CREATE_TABLE)
                && recriarTabela(NotaFiscal.CREATE_TABLE);
    }

    /**
     * Pesquisa a ultima data de execucao de uma atividade na data informada
     *
     *
     * @param date
     * @return
     * @throws DAOException
     */
    public Date pesquisarUltima(Date date) throws DAOException {

        // Returns the latest data_hora_execucao between the bounds that Utils.getInicio and
        // Utils.getFinal give for date. The text comparisons in BETWEEN and MAX order correctly
        // because the stored format yyyy-MM-dd HH:mm:ss sorts lexically in time order. Both bounds
        // must therefore use exactly the pattern salvar writes.
        Cursor cursor = null;
        try {

            String sql = "SELECT MAX(" + "data_hora_execucao" + ") as ultima " +
                    " FROM " + "atividade" +
                    " WHERE " + "data_hora_execucao" + " BETWEEN ? AND ?";

            String[] selectionArgs = new String[]{
                    Utils.formatarDate(Utils.getInicio(date), "yyyy-MM-dd HH:mm:ss"),
                    Utils.formatarDate(Utils.getFinal(date), "yyyy-MM-dd HH:mm:ss")
            };
            cursor = db.rawQuery(sql, selectionArgs);
            // An aggregate without GROUP BY yields one row even when nothing matches, so this
            // branch is taken in that case with getString(0) holding SQL NULL. That null string is
            // passed to Utils.parseDate. The else branch covers only a query that returns no row
            // at all.
            if (cursor.moveToNext()) {
                return Utils.parseDate(cursor.getString(0), "yyyy-MM-dd HH:mm:ss");
            } else {
                return null;
            }
        } catch (Exception ex) {
            // Any failure, including a parse error from Utils.parseDate, is rethrown as
            // DAOException with the localized erro_pesquisar message naming the table. The finally
            // block still closes the cursor.
            String msg = Main.getAppContext().getString(R.string.erro_pesquisar, tabela);
            throw new DAOException(msg, ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Latest execution time over every activity of the roteiro, found by joining each activity to
     * its roteiro_rotina row and filtering on rr.id_roteiro. MAX ignores activities with NULL
     * data_hora_execucao. If none was executed, the single aggregate row holds NULL, which is
     * handled as in pesquisarUltima.
     */
    public Date pesquisarDataUltimaAtividadeExecutada(Roteiro roteiro) throws DAOException {

        Cursor cursor = null;
        try {

            StringBuilder sql = new StringBuilder();
            sql.append("SELECT MAX(").append("data_hora_execucao").append(") as ultima ");
            sql.append(" FROM ").append("atividade").append(" a ");
            sql.append(" INNER JOIN ").append("roteiro_rotina").append(" rr ");
            sql.append(" ON a.").append("id_roteirorotina").append(" = rr.").append("_id");
            sql.append(" WHERE rr.").append("id_roteiro").append(" = ? ");

            String[] selectionArgs = new String[]{
                    String.valueOf(roteiro.getId())
            };
            cursor = db.rawQuery(sql.toString(), selectionArgs);
            if (cursor.moveToNext()) {
                return Utils.parseDate(cursor.getString(0), "yyyy-MM-dd HH:mm:ss");
            } else {
                return null;
            }
        } catch (Exception ex) {
            String msg = Main.getAppContext().getString(R.string.erro_pesquisar_id, tabela, String.valueOf(roteiro.getId()));
            throw new DAOException(msg, ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Mirror of pesquisarDataUltimaAtividadeExecutada using MIN, giving the earliest execution
     * time of the roteiro's activities. The same join and NULL handling apply.
     */
    public Date pesquisarDataPrimeiraAtividadeExecutada(Roteiro roteiro) throws DAOException {

        Cursor cursor = null;
        try {

            StringBuilder sql = new StringBuilder();
            sql.append("SELECT MIN(").append("data_hora_execucao").append(") as primeira ");
            sql.append(" FROM ").append("atividade").append(" a ");
            sql.append(" INNER JOIN ").append("roteiro_rotina").append(" rr ");
            sql.append(" ON a.").append("id_roteirorotina").append(" = rr.").append("_id");
            sql.append(" WHERE rr.").append("id_roteiro").append(" = ? ");

            String[] selectionArgs = new String[]{
                    String.valueOf(roteiro.getId())
            };
            cursor = db.rawQuery(sql.toString(), selectionArgs);
            if (cursor.moveToNext()) {
                return Utils.parseDate(cursor.getString(0), "yyyy-MM-dd HH:mm:ss");
            } else {
                return null;
            }
        } catch (Exception ex) {
            String msg = Main.getAppContext().getString(R.string.erro_pesquisar_id, tabela, String.valueOf(roteiro.getId()));
            throw new DAOException(msg, ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Saves in a fixed order: resolve a possible duplicate by description, insert absent link rows
     * under the resolved id, then insert or update the main row. Because the link rows are written
     * first, on a first save they reference an id that is not yet present in atividade. Relations
     * are only ever added: a link row for a product or family set on an earlier save stays until
     * apagar removes all links of the activity.
     */
    @Override
    public boolean salvar(Atividade atividade) throws DAOException {

        // A stored activity with the same roteiroRotina, description and tipoAtividade counts as
        // the same activity. pesquisarPorDescricao returns null for a null description, so such
        // activities skip this check.
        Atividade existente = pesquisarPorDescricao(atividade.getRoteiroRotina(),
                atividade.getDescricaoAtividade(), atividade.getTipoAtividade());

        // Adopting the stored id turns what would be a second row into an update of the existing
        // one. Example: an incoming activity with id -7 that matches stored row 120 on
        // roteiroRotina, description and type is given id 120 before any link row or the main row
        // is written. Atividade.equals decides whether the two objects differ.
        if (existente != null && !atividade.equals(existente)) {
            atividade.setId(existente.getId());
        }

        ContentValues map = new ContentValues();
        // The id is written as given, so a negative id is stored unchanged; atualizarId can later
        // move the row to another id.
        map.put("_id", atividade.getId());
        map.put("id_roteirorotina", atividade.getRoteiroRotina().getId());
        map.put("id_tipoatividade", atividade.getTipoAtividade().getId());
        // Booleans are stored as 1 or 0 and criarObjeto reads any non-zero value as true. Several
        // queries in this class find ruptura rows by filtering on estoque = 0.
        map.put("estoque", (atividade.getEstoque()) ? 1 : 0);
        // The enum is stored by name and read back with StatusEnvio.valueOf, so renaming a
        // constant makes existing rows unreadable. listarTodosRuptura and existeRupturaNaoEnviado
        // compare this column against NAO_ENVIADO.name().
        map.put("status_envio", atividade.getStatusEnvio().name());
        map.put("comentario_ruptura", atividade.getComentarioRuptura());
        map.put("observacao_ruptura", atividade.getObservacaoRuptura());
        map.put("descricao_atividade", atividade.getDescricaoAtividade());
        map.put("caixas_abertas", atividade.getCaixasAbertas());
        map.put("qtd_minima_execucao_semana", atividade.getQuantidadeMinimaExecucaoSemana());
        // The per-network flag is passed as a Boolean, as is aparelho below; criarObjeto reads
        // both back as int != 0.
        map.put("qtd_minima_execucao_rede", atividade.getQuantidadeMinimaExecucaoPorRede());
        map.put("freq_qtd_minima_execucao_semana", atividade.getFrequenciaQuantidadeMinimaExecucao());
        // data_primeira_atividade keeps only the date part (yyyy-MM-dd) and is parsed back with
        // the same pattern. contarQuantidadeDeExecucoes uses it as the anchor of the fortnightly
        // window.
        map.put("data_primeira_atividade", Utils.formatarDate(atividade.getDataPrimeiraAtividade(), "yyyy-MM-dd"));
        map.put("inicio_tempo_atendimento", Utils.formatarDate(atividade.getInicioTempoAtendimento(),
                "yyyy-MM-dd HH:mm:ss"));
        map.put("fim_tempo_atendimento", Utils.formatarDate(atividade.getFimTempoAtendimento(),
                "yyyy-MM-dd HH:mm:ss"));
        map.put("executado", (atividade.getExecutado()) ? 1 : 0);
        // The explicit null check keeps never-executed activities at SQL NULL. The
        // "data_hora_execucao IS NULL" filters of the barcode searches and the MIN/MAX queries
        // depend on that NULL.
        map.put("data_hora_execucao", (atividade.getDataHoraExecucao() == null) ?
                null : Utils.formatarDate(atividade.getDataHoraExecucao(), "yyyy-MM-dd HH:mm:ss"));
        map.put("aparelho", atividade.getAparelho());
        map.put("share_desejado", atividade.getShareDesejado());
        map.put("share_informado", atividade.getShareInformado());
        map.put("total_gondola", atividade.getTotalGondola());


        // Each single-valued relation follows the same pattern: look for the (id_atividade,
        // related id) pair and insert it only when the cursor is empty, so saving the same
        // activity twice adds no duplicate pair. The cursor is closed in finally. An exception
        // here is not wrapped and propagates as SQLiteDatabase threw it.
        if (atividade.getProduto() != null) {
            Cursor cursor = null;
            String selection = new StringBuilder().append("id_atividade").append(" = ? AND ")
                    .append("id_produto").append(" = ? ").toString();

            String[] selectionArgs = {
                    String.valueOf(atividade.getId()),
                    String.valueOf(atividade.getProduto().getId())
            };
            try {
                cursor = db.query("atividade_has_produto", Atividade.AtividadeProduto.COLUNAS,
                        selection, selectionArgs, null, null, null);
                if (cursor.getCount() == 0) {
                    ContentValues relacao = new ContentValues();
                    relacao.put("id_atividade", atividade.getId());
                    relacao.put("id_produto", atividade.getProduto().getId());
                    db.insert("atividade_has_produto", null, relacao);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // Same pattern for the family link. criarObjeto later reads only the first
        // atividade_has_familia row of an activity, so a second family linked by a later save is
        // not loaded back.
        if (atividade.getFamilia() != null) {
            Cursor cursor = null;
            String selection = new StringBuilder().append("id_atividade").append(" = ? AND ")
                    .append("id_familia").append(" = ? ").toString();

            String[] selectionArgs = {
                    String.valueOf(atividade.getId()),
                    String.valueOf(atividade.getFamilia().getId())
            };
            try {
                cursor = db.query("atividade_has_familia", Atividade.AtividadeFamilia.COLUNAS,
                        selection, selectionArgs, null, null, null);
                if (cursor.getCount() == 0) {
                    ContentValues relacao = new ContentValues();
                    relacao.put("id_atividade", atividade.getId());
                    relacao.put("id_familia", atividade.getFamilia().getId());
                    db.insert("atividade_has_familia", null, relacao);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // Group link, using the same check-then-insert pattern. criarObjeto loads back only the
        // first group row.
        if (atividade.getGrupo() != null) {
            Cursor cursor = null;
            String selection = new StringBuilder().append("id_atividade").append(" = ? AND ")
                    .append("id_grupo").append(" = ? ").toString();

            String[] selectionArgs = {
                    String.valueOf(atividade.getId()),
                    String.valueOf(atividade.getGrupo().getId())
            };
            try {
                cursor = db.query("atividade_has_grupo", Atividade.AtividadeGrupo.COLUNAS,
                        selection, selectionArgs, null, null, null);
                if (cursor.getCount() == 0) {
                    ContentValues relacao = new ContentValues();
                    relacao.put("id_atividade", atividade.getId());
                    relacao.put("id_grupo", atividade.getGrupo().getId());
                    db.insert("atividade_has_grupo", null, relacao);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        if (atividade.getFornecedor() != null) {
            Cursor cursor = null;
            String selection = new StringBuilder().append("id_atividade").append(" = ? AND ")
                    .append("id_fornecedor").append(" = ? ").toString();

            String[] selectionArgs = {
                    String.valueOf(atividade.getId()),
                    String.valueOf(atividade.getFornecedor().getId())
            };
            try {
                cursor = db.query("atividade_has_fornecedor", Atividade.AtividadeFornecedor.COLUNAS,
                        selection, selectionArgs, null, null, null);
                if (cursor.getCount() == 0) {
                    ContentValues relacao = new ContentValues();
                    relacao.put("id_atividade", atividade.getId());
                    relacao.put("id_fornecedor", atividade.getFornecedor().getId());
                    db.insert("atividade_has_fornecedor", null, relacao);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // Checklist model link. contarQuantidadeDeExecucoes joins this table when counting
        // per-family checklist executions. pesquisar(RoteiroRotina, String) uses it to reach
        // products through modelo_checklist_has_produto.
        if (atividade.getModeloChecklist() != null) {
            Cursor cursor = null;
            String selection = new StringBuilder().append("id_atividade").append(" = ? AND ")
                    .append("id_modelo_check_list").append(" = ? ").toString();

            String[] selectionArgs = {
                    String.valueOf(atividade.getId()),
                    String.valueOf(atividade.getModeloChecklist().getId())
            };
            try {
                cursor = db.query("atividade_has_modelo_check_list", Atividade.AtividadeModeloChecklist.COLUNAS,
                        selection, selectionArgs, null, null, null);
                if (cursor.getCount() == 0) {
                    ContentValues relacao = new ContentValues();
                    relacao.put("id_atividade", atividade.getId());
                    relacao.put("id_modelo_check_list", atividade.getModeloChecklist().getId());
                    db.insert("atividade_has_modelo_check_list", null, relacao);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // Campaign link. criarObjeto does not read this table back, so the queries in this class
        // do not fill getCampanha().
        if (atividade.getCampanha() != null) {
            Cursor cursor = null;
            String selection = new StringBuilder().append("id_atividade").append(" = ? AND ")
                    .append("id_campanha").append(" = ? ").toString();

            String[] selectionArgs = {
                    String.valueOf(atividade.getId()),
                    String.valueOf(atividade.getCampanha().getId())
            };
            try {
                cursor = db.query("atividade_has_campanha", Atividade.AtividadeCampanha.COLUNAS,
                        selection, selectionArgs, null, null, null);
                if (cursor.getCount() == 0) {
                    ContentValues relacao = new ContentValues();
                    relacao.put("id_atividade", atividade.getId());
                    relacao.put("id_campanha", atividade.getCampanha().getId());
                    db.insert("atividade_has_campanha", null, relacao);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // Check-in/check-out link. Like the campaign link, it is written, moved and deleted here
        // but not loaded by criarObjeto.
        if (atividade.getCheckinCheckout() != null) {
            Cursor cursor = null;
            String selection = new StringBuilder().append("id_atividade").append(" = ? AND ")
                    .append("id_checkincheckout").append(" = ? ").toString();

            String[] selectionArgs = {
                    String.valueOf(atividade.getId()),
                    String.valueOf(atividade.getCheckinCheckout().getId())
            };
            try {
                cursor = db.query("atividade_has_checkincheckout", Atividade.AtividadeCheckinCheckout.COLUNAS,
                        selection, selectionArgs, null, null, null);
                if (cursor.getCount() == 0) {
                    ContentValues relacao = new ContentValues();
                    relacao.put("id_atividade", atividade.getId());
                    relacao.put("id_checkincheckout", atividade.getCheckinCheckout().getId());
                    db.insert("atividade_has_checkincheckout", null, relacao);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // Competitor brands are the only many-valued relation, and each brand gets its own pair
        // check and insert. A null or empty list adds nothing and leaves existing brand links
        // untouched.
        if (atividade.getMarcasConcorrentes() != null && !atividade.getMarcasConcorrentes().isEmpty()) {

            for (MarcaConcorrente marcaConcorrente : atividade.getMarcasConcorrentes()) {
                Cursor cursor = null;
                String selection = new StringBuilder()
                        .append("id_atividade").append(" = ? AND ")
                        .append("id_marcaconcorrente").append(" = ? ").toString();

                String[] selectionArgs = {
                        String.valueOf(atividade.getId()),
                        String.valueOf(marcaConcorrente.getId())
                };
                try {
                    cursor = db.query("atividade_has_marcaconcorrrente",
                            Atividade.AtividadeMarcaConcorrente.COLUNAS,
                            selection, selectionArgs, null, null, null);
                    if (cursor.getCount() == 0) {
                        ContentValues relacao = new ContentValues();
                        relacao.put("id_atividade", atividade.getId());
                        relacao.put("id_marcaconcorrente", marcaConcorrente.getId());
                        db.insert("atividade_has_marcaconcorrrente", null, relacao);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

            }
        }

        // Price survey model link. criarObjeto loads it back through cacheModeloPesquisaPreco, and
        // existeAtividadeObrigatoriaNaoExecutada joins this table to find pending price surveys.
        if (atividade.getModeloPesquisaPreco() != null) {
            Cursor cursor = null;
            String selection = new StringBuilder().append("id_atividade")
                    .append(" = ? AND ").append("id_modelo_pesquisa_preco")
                    .append(" = ? ").toString();

            String[] selectionArgs = {
                    String.valueOf(atividade.getId()),
                    String.valueOf(atividade.getModeloPesquisaPreco().getId())
            };
            try {
                cursor = db.query("atividade_has_modelo_pesquisa_preco", Atividade.AtividadeModeloPesquisaPreco.COLUNAS,
                        selection, selectionArgs, null, null, null);
                if (cursor.getCount() == 0) {
                    ContentValues relacao = new ContentValues();
                    relacao.put("id_atividade", atividade.getId());
                    relacao.put("id_modelo_pesquisa_preco", atividade.getModeloPesquisaPreco().getId());
                    db.insert("atividade_has_modelo_pesquisa_preco", null, relacao);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // Validity survey model link. cacheModeloPesquisaValidade and the validity query of
        // existeAtividadeObrigatoriaNaoExecutada mirror the price link.
        if (atividade.getModeloPesquisaValidade() != null) {
            Cursor cursor = null;
            String selection = new StringBuilder().append("id_atividade")
                    .append(" = ? AND ").append("id_modelo_pesquisa_validade")
                    .append(" = ? ").toString();

            String[] selectionArgs = {
                    String.valueOf(atividade.getId()),
                    String.valueOf(atividade.getModeloPesquisaValidade().getId())
            };
            try {
                cursor = db.query("atividade_has_modelo_pesquisa_validade", Atividade.AtividadeModeloPesquisaValidade.COLUNAS,
                        selection, selectionArgs, null, null, null);
                if (cursor.getCount() == 0) {
                    ContentValues relacao = new ContentValues();
                    relacao.put("id_atividade", atividade.getId());
                    relacao.put("id_modelo_pesquisa_validade", atividade.getModeloPesquisaValidade().getId());
                    db.insert("atividade_has_modelo_pesquisa_validade", null, relacao);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // Invoice link. pesquisar(RoteiroRotina, String) matches a scanned code against
        // nota_fiscal.chave_acesso through this table.
        if (atividade.getNotaFiscal() != null) {
            Cursor cursor = null;
            String selection = new StringBuilder().append("id_atividade").append(" = ? AND ")
                    .append("id_nota_fiscal").append(" = ? ").toString();

            String[] selectionArgs = {
                    String.valueOf(atividade.getId()),
                    String.valueOf(atividade.getNotaFiscal().getId())
            };
            try {
                cursor = db.query("atividade_has_nota_fiscal", Atividade.AtividadeNotaFiscal.COLUNAS,
                        selection, selectionArgs, null, null, null);
                if (cursor.getCount() == 0) {
                    ContentValues relacao = new ContentValues();
                    relacao.put("id_atividade", atividade.getId());
                    relacao.put("id_nota_fiscal", atividade.getNotaFiscal().getId());
                    db.insert("atividade_has_nota_fiscal", null, relacao);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // Whether to insert or update is decided by looking up the possibly adopted id in the
        // table. The inherited salvar(map, existe) does the actual write, and its result is
        // returned.
        boolean existe = pesquisar(atividade.getId(), Atividade.COLUNAS, false) != null;
        return salvar(map, existe);
    }

    /**
     * Removes every link row keyed by the activity id before the main row, including checklist
     * executions in execucao_modelo_check_list_atividade, so no link row is left pointing at a
     * deleted id. The row counts from the delete calls are ignored; only the result of the final
     * apagar is returned.
     */
    @Override
    public boolean apagar(Atividade atividade) throws DAOException {
        String[] whereArgs = {
                String.valueOf(atividade.getId())
        };
        db.delete("atividade_has_campanha", "id_atividade = ? ", whereArgs);
        db.delete("atividade_has_checkincheckout", "id_atividade = ? ", whereArgs);
        db.delete("atividade_has_familia", "id_atividade = ? ", whereArgs);
        db.delete("atividade_has_fornecedor", "id_atividade = ? ", whereArgs);
        db.delete("atividade_has_grupo", "id_atividade = ? ", whereArgs);
        db.delete("atividade_has_marcaconcorrrente", "id_atividade = ? ", whereArgs);
        db.delete("atividade_has_produto", "id_atividade = ? ", whereArgs);
        db.delete("execucao_modelo_check_list_atividade", "id_atividade = ? ", whereArgs);
        db.delete("atividade_has_modelo_check_list", "id_atividade = ? ", whereArgs);
        db.delete("atividade_has_modelo_pesquisa_preco", "id_atividade = ? ", whereArgs);
        db.delete("atividade_has_modelo_pesquisa_validade", "id_atividade = ? ", whereArgs);
        db.delete("atividade_has_nota_fiscal", "id_atividade = ? ", whereArgs);

        return apagar(String.valueOf(atividade.getId()), "atividade");
    }

    /**
     * Lists every activity, ordered by the ORDER BY that criarOrderBy builds from criterios. Each
     * row goes through criarObjeto, so with carregarDependencias true the whole list shares the
     * roteiroRotina cache.
     */
    @Override
    public List<Atividade> listar(boolean carregarDependencias, String... criterios) throws DAOException {

        Cursor cursor = null;
        try {

            List<Atividade> atividades = new ArrayList<>();

            cursor = db.query(tabela, Atividade.COLUNAS, null, null, null, null,
                    criarOrderBy(criterios));

            while (cursor.moveToNext()) {
                atividades.add(criarObjeto(cursor, carregarDependencias));
            }

            return atividades;
        } catch (Exception ex) {
            String msg = Main.getAppContext().getString(R.string.erro_listar, tabela);
            throw new DAOException(msg, ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Builds an Atividade from the current cursor row. Each column except _id is read only when
     * getColumnIndex finds it, so the narrower SELECT lists used elsewhere leave the absent fields
     * at the model's defaults. After the columns, nine link-table queries fill the related
     * objects. They run for every row, together with FotoDAO.existe, TipoAtividadeDAO and the
     * related DAO lookups.
     */
    @Override
    protected Atividade criarObjeto(Cursor cursor, boolean carregarDependencias) throws DAOException {

        long start = System.currentTimeMillis();
        Atividade atividade = new Atividade();
        // _id is read without a presence check, so every query whose rows reach this method must
        // select it.
        atividade.setId(cursor.getLong(cursor.getColumnIndex("_id")));

        // With dependencies requested and a non-zero id, the full RoteiroRotina is loaded once per
        // id and then reused from cacheRoteiroRotina; otherwise a RoteiroRotina holding only the
        // id is created. Example: listing 30 activities of roteiroRotina 7 with dependencies makes
        // one RoteiroRotinaDAO lookup and 29 cache hits. All 30 activities then share one
        // RoteiroRotina instance, so marking it executed through one of them is visible through
        // all.
        int idx = cursor.getColumnIndex("id_roteirorotina");
        if (idx != -1) {
            int idxPk = cursor.getInt(idx);
            if (carregarDependencias && idxPk != 0) {
                if (!cacheRoteiroRotina.containsKey(idxPk)) {
                    atividade.setRoteiroRotina(new RoteiroRotinaDAO(db)
                            .pesquisar(idxPk, RoteiroRotina.COLUNAS, carregarDependencias));
                    cacheRoteiroRotina.put(idxPk, atividade.getRoteiroRotina());
                } else {
                    atividade.setRoteiroRotina(cacheRoteiroRotina.get(idxPk));
                }
            } else {
                atividade.setRoteiroRotina(new RoteiroRotina(idxPk));
            }
        }

        // TipoAtividade is fetched through TipoAtividadeDAO whenever the column is selected, with
        // no cache and whatever carregarDependencias is. The type loaded here feeds the id 12
        // check below and the type-id tests in existeAtividadeObrigatoriaNaoExecutada and
        // apagarRupturaParaAtividadeMesmoProdutoDentroDoRoteiro.
        idx = cursor.getColumnIndex("id_tipoatividade");
        if (idx != -1) {
            int idxPk = cursor.getInt(idx);
            atividade.setTipoAtividade(new TipoAtividadeDAO(db).pesquisar(
                    idxPk, TipoAtividade.COLUNAS, carregarDependencias));
        }

        idx = cursor.getColumnIndex("estoque");
        if (idx != -1) {
            // Any non-zero integer reads as true, matching the 1/0 that salvar writes.
            atividade.setEstoque(cursor.getInt(idx) == 0 ? false : true);
        }

        idx = cursor.getColumnIndex("executado");
        if (idx != -1) {
            atividade.setExecutado(cursor.getInt(idx) == 0 ? false : true);
        }

        idx = cursor.getColumnIndex("status_envio");
        if (idx != -1) {
            // valueOf throws on a NULL or unknown name. This part of criarObjeto is outside its
            // try block, so the exception reaches the caller; the calling methods in this class
            // wrap it in DAOException in their own catch.
            atividade.setStatusEnvio(StatusEnvio.valueOf(cursor.getString(idx)));
        }

        idx = cursor.getColumnIndex("comentario_ruptura");
        if (idx != -1) {
            atividade.setComentarioRuptura(cursor.getString(idx));
        }

        idx = cursor.getColumnIndex("observacao_ruptura");
        if (idx != -1) {
            atividade.setObservacaoRuptura(cursor.getString(idx));
        }

        idx = cursor.getColumnIndex("descricao_atividade");
        if (idx != -1) {
            atividade.setDescricaoAtividade(cursor.getString(idx));
        }

        idx = cursor.getColumnIndex("data_hora_execucao");
        if (idx != -1) {
            // Parsed with the same full timestamp pattern that salvar writes. NULL values are
            // passed to Utils.parseDate unchanged.
            atividade.setDataHoraExecucao(Utils.parseDate(cursor.getString(idx), "yyyy-MM-dd HH:mm:ss"));
        }

        idx = cursor.getColumnIndex("caixas_abertas");
        if (idx != -1) {
            atividade.setCaixasAbertas(cursor.getInt(idx));
        }

        idx = cursor.getColumnIndex("qtd_minima_execucao_semana");
        if (idx != -1) {
            atividade.setQuantidadeMinimaExecucaoSemana(cursor.getInt(idx));
        }

        idx = cursor.getColumnIndex("qtd_minima_execucao_rede");
        if (idx != -1) {
            // Read back as a boolean. Any non-zero stored value makes contarQuantidadeDeExecucoes
            // count across the client's network when the client has one.
            atividade.setQuantidadeMinimaExecucaoPorRede(cursor.getInt(idx) == 0 ? false : true);
        }

        idx = cursor.getColumnIndex("freq_qtd_minima_execucao_semana");
        if (idx != -1) {
            atividade.setFrequenciaQuantidadeMinimaExecucao(cursor.getString(idx));
        }

        idx = cursor.getColumnIndex("data_primeira_atividade");
        if (idx != -1) {
            atividade.setDataPrimeiraAtividade(Utils.parseDate(cursor.getString(idx), "yyyy-MM-dd"));
        }

        idx = cursor.getColumnIndex("aparelho");
        if (idx != -1) {
            atividade.setAparelho(cursor.getInt(idx) == 0 ? false : true);
        }

        idx = cursor.getColumnIndex("inicio_tempo_atendimento");
        if (idx != -1) {
            atividade.setInicioTempoAtendimento(Utils.parseDate(cursor.getString(idx), "yyyy-MM-dd HH:mm:ss"));
        }

        idx = cursor.getColumnIndex("fim_tempo_atendimento");
        if (idx != -1) {
            atividade.setFimTempoAtendimento(Utils.parseDate(cursor.getString(idx), "yyyy-MM-dd HH:mm:ss"));
        }

        idx = cursor.getColumnIndex("share_desejado");
        // getDouble would turn SQL NULL into 0.0, so the isNull check keeps an unset share or
        // total_gondola distinct from a real zero. When the column is NULL or not selected, the
        // setter is not called.
        if (idx != -1 && !cursor.isNull(idx)) {
            atividade.setShareDesejado(cursor.getDouble(idx));
        }

        idx = cursor.getColumnIndex("share_informado");
        if (idx != -1 && !cursor.isNull(idx)) {
            atividade.setShareInformado(cursor.getDouble(idx));
        }

        idx = cursor.getColumnIndex("total_gondola");
        if (idx != -1 && !cursor.isNull(idx)){
            atividade.setTotalGondola(cursor.getDouble(idx));
        }

        // The execucao flag comes from FotoDAO.existe with Foto.TipoFoto.ANTES. The list form of
        // rupturaParaAtividadeMesmoProdutoDentroDoRoteiro skips activities where this flag is
        // true.
        atividade.setExecucao(new FotoDAO(db).existe(atividade, null, Foto.TipoFoto.ANTES));

        // True only when the loaded type has id 12. It stays false when the type column was not
        // selected or no type was found.
        boolean isCapaProtetor = atividade.getTipoAtividade() != null
                ? atividade.getTipoAtividade().getId().equals(Integer.valueOf(12))
                : false;

        // The link tables are read one after another through a single cursor variable, closed
        // before each reuse. The finally block closes the last cursor, and any failure is reported
        // with the activity id.
        Cursor atividadeCursor = null;
        try {

            String[] idAtividadeWhereArg = {
                    String.valueOf(atividade.getId())
            };

            StringBuilder sql = new StringBuilder();
            sql.append("SELECT ").append("id_atividade");
            sql.append(", ").append("id_produto");
            sql.append(" FROM ").append("atividade_has_produto");
            sql.append(" WHERE ").append("id_atividade").append(" = ? ");

            atividadeCursor = db.rawQuery(sql.toString(), idAtividadeWhereArg);
            if (atividadeCursor.moveToNext()) {
                // Column 1 is the related id because every SELECT here lists id_atividade first.
                // The product's dependency flag is !isCapaProtetor rather than
                // carregarDependencias. A product of a type-12 activity is therefore loaded
                // without dependencies even when the caller asked for them, and any other product
                // is loaded with them even when the caller did not.
                atividade.setProduto(new ProdutoDAO(db).pesquisar(atividadeCursor.getInt(1), Produto.COLUNAS,
                        !isCapaProtetor));
            }
            atividadeCursor.close();

            sql = new StringBuilder();
            sql.append("SELECT ").append("id_atividade");
            sql.append(", ").append("id_familia");
            sql.append(" FROM ").append("atividade_has_familia");
            sql.append(" WHERE ").append("id_atividade").append(" = ? ");

            atividadeCursor = db.rawQuery(sql.toString(), idAtividadeWhereArg);
            // Only the first link row is used (if, not while). The same holds for the supplier,
            // checklist model, group, price model, validity model and invoice reads below.
            if (atividadeCursor.moveToNext()) {
                atividade.setFamilia(new FamiliaDAO(db).pesquisar(atividadeCursor.getInt(1), Familia.COLUNAS,
                        carregarDependencias));
            }
            atividadeCursor.close();

            sql = new StringBuilder();
            sql.append("SELECT ").append("id_atividade");
            sql.append(", ").append("id_fornecedor");
            sql.append(" FROM ").append("atividade_has_fornecedor");
            sql.append(" WHERE ").append("id_atividade").append(" = ? ");

            atividadeCursor = db.rawQuery(sql.toString(), idAtividadeWhereArg);
            if (atividadeCursor.moveToNext()) {
                atividade.setFornecedor(new FornecedorDAO(db).pesquisar(atividadeCursor.getInt(1), Fornecedor.COLUNAS,
                        carregarDependencias));
            }
            atividadeCursor.close();

            sql = new StringBuilder();
            sql.append("SELECT ").append("id_atividade");
            sql.append(", ").append("id_modelo_check_list");
            sql.append(" FROM ").append("atividade_has_modelo_check_list");
            sql.append(" WHERE ").append("id_atividade").append(" = ? ");

            atividadeCursor = db.rawQuery(sql.toString(), idAtividadeWhereArg);
            if (atividadeCursor.moveToNext()) {
                atividade.setModeloChecklist(new ModeloChecklistDAO(db).pesquisar(atividadeCursor.getInt(1),
                        ModeloChecklist.COLUNAS, carregarDependencias));
            }
            atividadeCursor.close();


            sql = new StringBuilder();
            sql.append("SELECT ").append("id_atividade");
            sql.append(", ").append("id_grupo");
            sql.append(" FROM ").append("atividade_has_grupo");
            sql.append(" WHERE ").append("id_atividade").append(" = ? ");

            atividadeCursor = db.rawQuery(sql.toString(), idAtividadeWhereArg);
            if (atividadeCursor.moveToNext()) {
                atividade.setGrupo(new GrupoDAO(db).pesquisar(atividadeCursor.getInt(1), Grupo.COLUNAS,
                        carregarDependencias));
            }
            atividadeCursor.close();

            sql = new StringBuilder();
            sql.append("SELECT ").append("id_atividade");
            sql.append(", ").append("id_marcaconcorrente");
            sql.append(" FROM ").append("atividade_has_marcaconcorrrente");
            sql.append(" WHERE ").append("id_atividade").append(" = ? ");

            atividadeCursor = db.rawQuery(sql.toString(), idAtividadeWhereArg);
            // The list is replaced on every call, so after criarObjeto getMarcasConcorrentes is
            // never null, only empty when no brand link exists. Every brand row is loaded, not
            // just the first.
            atividade.setMarcasConcorrentes(new ArrayList<MarcaConcorrente>());
            while (atividadeCursor.moveToNext()) {
                atividade.getMarcasConcorrentes().add(new MarcaConcorrenteDAO(db).pesquisar(atividadeCursor.getInt(1),
                        MarcaConcorrente.COLUNAS, carregarDependencias));
            }
            atividadeCursor.close();

            sql = new StringBuilder();
            sql.append("SELECT ").append("id_atividade");
            sql.append(", ").append("id_modelo_pesquisa_preco");
            sql.append(" FROM ").append("atividade_has_modelo_pesquisa_preco");
            sql.append(" WHERE ").append("id_atividade").append(" = ? ");

            atividadeCursor = db.rawQuery(sql.toString(), idAtividadeWhereArg);
            if (atividadeCursor.moveToNext()) {
                // The id is boxed to Integer to key the cache. The model is always loaded with
                // dependencies off, whatever carregarDependencias is.
                Integer id = atividadeCursor.getInt(1);

                /**
                 * Como é muito alta a repeticao desses objetos aplicamos a
                 * estrategia de cache para evitar perda de performance com
                 * Objetos iguais sendo retornados.
                 *
                 */
                if (!cacheModeloPesquisaPreco.containsKey(id)) {
                    atividade.setModeloPesquisaPreco(new ModeloPesquisaPrecoDAO(db).pesquisar(id,
                            ModeloPesquisaPreco.COLUNAS, false));
                    cacheModeloPesquisaPreco.put(id, atividade.getModeloPesquisaPreco());
                } else {
                    atividade.setModeloPesquisaPreco(cacheModeloPesquisaPreco.get(id));
                }
            }
            atividadeCursor.close();

            sql = new StringBuilder();
            sql.append("SELECT ").append("id_atividade");
            sql.append(", ").append("id_modelo_pesquisa_validade");
            sql.append(" FROM ").append("atividade_has_modelo_pesquisa_validade");
            sql.append(" WHERE ").append("id_atividade").append(" = ? ");

            atividadeCursor = db.rawQuery(sql.toString(), idAtividadeWhereArg);
            if (atividadeCursor.moveToNext()) {
                // Same handling as the price model: loaded without dependencies and cached by id,
                // including a null result.
                Integer id = atividadeCursor.getInt(1);

                /**
                 * Como é muito alta a repeticao desses objetos aplicamos a
                 * estrategia de cache para evitar perda de performance com
                 * Objetos iguais sendo retornados.
                 *
                 */
                if (!cacheModeloPesquisaValidade.containsKey(id)) {
                    atividade.setModeloPesquisaValidade(new ModeloPesquisaValidadeDAO(db).pesquisar(id,
                            ModeloPesquisaValidade.COLUNAS, false));
                    cacheModeloPesquisaValidade.put(id, atividade.getModeloPesquisaValidade());
                } else {
                    atividade.setModeloPesquisaValidade(cacheModeloPesquisaValidade.get(id));
                }
            }
            atividadeCursor.close();


            sql = new StringBuilder();
            sql.append("SELECT ").append("id_atividade");
            sql.append(", ").append("id_nota_fiscal");
            sql.append(" FROM ").append("atividade_has_nota_fiscal");
            sql.append(" WHERE ").append("id_atividade").append(" = ? ");

            atividadeCursor = db.rawQuery(sql.toString(), idAtividadeWhereArg);
            if (atividadeCursor.moveToNext()) {
                // The invoice lookup is the last one, and its cursor is closed by the finally
                // block rather than explicitly.
                atividade.setNotaFiscal(new NotaFiscalDAO(db).pesquisar(atividadeCursor.getInt(1),
                        NotaFiscal.COLUNAS, carregarDependencias));
            }
        } catch (Exception ex) {
            String msg = Main.getAppContext().getString(R.string.erro_pesquisar_id,
                    tabela, String.valueOf(atividade.getId()));
            throw new DAOException(msg, ex);
        } finally {
            if (atividadeCursor != null) {
                atividadeCursor.close();
            }
        }
        return atividade;
    }

    /**
     * Activities of one RoteiroRotina, filtered on id_roteirorotina only and ordered by criterios.
     * An id that matches nothing gives an empty list.
     */
    public List<Atividade> listar(RoteiroRotina roteiroRotina, boolean carregarDependencias, String... criterios)
            throws DAOException {

        Cursor cursor = null;
        try {

            List<Atividade> atividades = new ArrayList<>();

            String selection = "id_roteirorotina" + " = ? ";
            String[] selectionArgs = new String[]{
                    String.valueOf(roteiroRotina.getId())
            };

            cursor = db.query(tabela, Atividade.COLUNAS, selection, selectionArgs, null, null,
                    criarOrderBy(criterios));

            while (cursor.moveToNext()) {
                atividades.add(criarObjeto(cursor, carregarDependencias));
            }

            return atividades;
        } catch (Exception ex) {
            String msg = Main.getAppContext().getString(R.string.erro_listar_id, tabela, String.valueOf(roteiroRotina.getId()));
            throw new DAOException(msg, ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Pesquisar as atividade (cadastradas originalmente na Rotina do Roteiro)
     *
     * @param roteiroRotina
     * @param carregarDependencias
     * @param criterios
     * @return
     * @throws DAOException
     */
    public List<Atividade> listarOriginalDoRoteiro(RoteiroRotina roteiroRotina, boolean carregarDependencias, String... criterios)
            throws DAOException {

        Cursor cursor = null;
        try {

            List<Atividade> atividades = new ArrayList<>();

            // Keeps only rows with aparelho = 0, so rows saved with the aparelho flag set are left
            // out.
            String selection = "id_roteirorotina" + " = ? " + " AND " +
                    "aparelho" + " = ? ";
            String[] selectionArgs = new String[]{
                    String.valueOf(roteiroRotina.getId()),
                    String.valueOf(0)
            };

            cursor = db.query(tabela, Atividade.COLUNAS, selection, selectionArgs, null, null,
                    criarOrderBy(criterios));

            while (cursor.moveToNext()) {
                atividades.add(criarObjeto(cursor, carregarDependencias));
            }

            return atividades;
        } catch (Exception ex) {
            String msg = Main.getAppContext().getString(R.string.erro_listar_id, tabela, String.valueOf(roteiroRotina.getId()));
            throw new DAOException(msg, ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Listar todas as atividades do roteiro
     *
     * @param roteiro
     * @param carregarDependencias
     * @param criterios
     * @return
     * @throws DAOException
     */
    public List<Atividade> listar(Roteiro roteiro, boolean carregarDependencias, String... criterios)
            throws DAOException {

        // The explicit column list omits observacao_ruptura, share_desejado, share_informado and
        // total_gondola. Activities returned here carry the model's defaults in those fields. The
        // join through roteiro_rotina collects activities from every RoteiroRotina of the roteiro.
        Cursor cursor = null;
        try {

            List<Atividade> atividades = new ArrayList<>();

            StringBuilder sql = new StringBuilder();
            sql.append("SELECT a.").append("_id").append(", ");
            sql.append(" a.").append("id_roteirorotina").append(", ");
            sql.append(" a.").append("id_tipoatividade").append(", ");
            sql.append(" a.").append("estoque").append(", ");
            sql.append(" a.").append("status_envio").append(", ");
            sql.append(" a.").append("comentario_ruptura").append(", ");
            sql.append(" a.").append("descricao_atividade").append(", ");
            sql.append(" a.").append("caixas_abertas").append(", ");
            sql.append(" a.").append("data_hora_execucao").append(", ");
            sql.append(" a.").append("qtd_minima_execucao_semana").append(", ");
            sql.append(" a.").append("freq_qtd_minima_execucao_semana").append(", ");
            sql.append(" a.").append("data_primeira_atividade").append(", ");
            sql.append(" a.").append("inicio_tempo_atendimento").append(", ");
            sql.append(" a.").append("fim_tempo_atendimento").append(", ");
            sql.append(" a.").append("qtd_minima_execucao_rede").append(", ");
            sql.append(" a.").append("executado").append(", ");
            sql.append(" a.").append("aparelho");
            sql.append(" FROM ").append("atividade").append(" a ");
            sql.append(" INNER JOIN ").append("roteiro_rotina").append(" rr ");
            sql.append(" ON a.").append("id_roteirorotina").append(" = rr.").append("_id");
            sql.append(" WHERE rr.").append("id_roteiro").append(" = ? ");

            String[] selectionArgs = new String[]{
                    String.valueOf(roteiro.getId())
            };

            cursor = db.rawQuery(sql.toString(), selectionArgs);
            while (cursor.moveToNext()) {
                atividades.add(criarObjeto(cursor, carregarDependencias));
            }

            return atividades;
        } catch (Exception ex) {
            String msg = Main.getAppContext().getString(R.string.erro_pesquisar_id, tabela, String.valueOf(roteiro.getId()));
            throw new DAOException(msg, ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Ruptura is encoded as estoque = 0 throughout this class: the ruptura propagation methods
     * write estoque false, and apagarRupturaParaAtividadeMesmoProdutoDentroDoRoteiro restores
     * true. Only existence matters here, so the selected columns are never read, and any matching
     * row yields true.
     */
    public boolean temRuptura(Roteiro roteiro) throws DAOException {

        Cursor cursor = null;
        try {

            StringBuilder sql = new StringBuilder();
            sql.append("SELECT a.").append("_id").append(", ");
            sql.append(" a.").append("id_roteirorotina").append(", ");
            sql.append(" a.").append("id_tipoatividade").append(", ");
            sql.append(" a.").append("estoque").append(", ");
            sql.append(" a.").append("status_envio").append(", ");
            sql.append(" a.").append("comentario_ruptura").append(", ");
            sql.append(" a.").append("descricao_atividade").append(", ");
            sql.append(" a.").append("caixas_abertas").append(", ");
            sql.append(" a.").append("qtd_minima_execucao_semana").append(", ");
            sql.append(" a.").append("freq_qtd_minima_execucao_semana").append(", ");
            sql.append(" a.").append("data_primeira_atividade").append(", ");
            sql.append(" a.").append("inicio_tempo_atendimento").append(", ");
            sql.append(" a.").append("fim_tempo_atendimento").append(", ");
            sql.append(" a.").append("qtd_minima_execucao_rede").append(", ");
            sql.append(" a.").append("executado").append(", ");
            sql.append(" a.").append("aparelho");
            sql.append(" FROM ").append("atividade").append(" a ");
            sql.append(" INNER JOIN ").append("roteiro_rotina").append(" rr ");
            sql.append(" ON a.").append("id_roteirorotina").append(" = rr.").append("_id");
            sql.append(" WHERE rr.").append("id_roteiro").append(" = ? ");
            sql.append(" AND a.").append("estoque").append(" = ? ");

            String[] selectionArgs = new String[]{
                    String.valueOf(roteiro.getId()),
                    String.valueOf(0)
            };

            cursor = db.rawQuery(sql.toString(), selectionArgs);
            if (cursor.moveToNext()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            String msg = Main.getAppContext().getString(R.string.erro_pesquisar_id, tabela, String.valueOf(roteiro.getId()));
            throw new DAOException(msg, ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Narrows the ruptura check to one object. Its runtime class (Produto, Familia, Grupo or
     * Fornecedor) selects which link table is joined under alias ap and which ap column is
     * compared to objetoRuptura.getId(). The join and the filter use the same instanceof order, so
     * for these four classes they always name the same table.
     */
    public boolean temRuptura(Roteiro roteiro, Ruptura objetoRuptura) throws DAOException {

        Cursor cursor = null;
        try {

            StringBuilder sql = new StringBuilder();
            sql.append("SELECT a.").append("_id").append(", ");
            sql.append(" a.").append("id_roteirorotina").append(", ");
            sql.append(" a.").append("id_tipoatividade").append(", ");
            sql.append(" a.").append("estoque").append(", ");
            sql.append(" a.").append("status_envio").append(", ");
            sql.append(" a.").append("comentario_ruptura").append(", ");
            sql.append(" a.").append("descricao_atividade").append(", ");
            sql.append(" a.").append("caixas_abertas").append(", ");
            sql.append(" a.").append("qtd_minima_execucao_semana").append(", ");
            sql.append(" a.").append("freq_qtd_minima_execucao_semana").append(", ");
            sql.append(" a.").append("data_primeira_atividade").append(", ");
            sql.append(" a.").append("inicio_tempo_atendimento").append(", ");
            sql.append(" a.").append("fim_tempo_atendimento").append(", ");
            sql.append(" a.").append("qtd_minima_execucao_rede").append(", ");
            sql.append(" a.").append("executado").append(", ");
            sql.append(" a.").append("aparelho");
            sql.append(" FROM ").append("atividade").append(" a ");
            sql.append(" INNER JOIN ").append("roteiro_rotina").append(" rr ");
            sql.append(" ON a.").append("id_roteirorotina").append(" = rr.").append("_id");

            if (objetoRuptura instanceof Produto) {
                sql.append(" INNER JOIN ").append("atividade_has_produto").append(" ap ");
            } else if (objetoRuptura instanceof Familia) {
                sql.append(" INNER JOIN ").append("atividade_has_familia").append(" ap ");
            } else if (objetoRuptura instanceof Grupo) {
                sql.append(" INNER JOIN ").append("atividade_has_grupo").append(" ap ");
            } else if (objetoRuptura instanceof Fornecedor) {
                sql.append(" INNER JOIN ").append("atividade_has_fornecedor").append(" ap ");
            }

            sql.append(" ON a.").append("_id").append(" = ap.").append("id_atividade");
            sql.append(" WHERE rr.").append("id_roteiro").append(" = ? ");
            sql.append(" AND a.").append("estoque").append(" = ? ");

            if (objetoRuptura instanceof Produto) {
                sql.append(" AND ap.").append("id_produto").append(" = ? ");
            } else if (objetoRuptura instanceof Familia) {
                sql.append(" AND ap.").append("id_familia").append(" = ? ");
            } else if (objetoRuptura instanceof Grupo) {
                sql.append(" AND ap.").append("id_grupo").append(" = ? ");
            } else if (objetoRuptura instanceof Fornecedor) {
                sql.append(" AND ap.").append("id_fornecedor").append(" = ? ");
            }

            // The three arguments follow the placeholder order: roteiro id, estoque 0, related id.
            String[] selectionArgs = new String[]{
                    String.valueOf(roteiro.getId()),
                    String.valueOf(0),
                    String.valueOf(objetoRuptura.getId())
            };

            cursor = db.rawQuery(sql.toString(), selectionArgs);
            if (cursor.moveToNext()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            String msg = Main.getAppContext().getString(R.string.erro_pesquisar_id, tabela, String.valueOf(roteiro.getId()));
            throw new DAOException(msg, ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Activities of the roteiro that have one given type id, built from the same partial column
     * list as listar(Roteiro, ...).
     */
    public List<Atividade> listar(Roteiro roteiro, TipoAtividade tipoAtividade, boolean carregarDependencias,
            String... criterios) throws DAOException {

        Cursor cursor = null;
        try {

            List<Atividade> atividades = new ArrayList<>();

            StringBuilder sql = new StringBuilder();
            sql.append("SELECT a.").append("_id").append(", ");
            sql.append(" a.").append("id_roteirorotina").append(", ");
            sql.append(" a.").append("id_tipoatividade").append(", ");
            sql.append(" a.").append("estoque").append(", ");
            sql.append(" a.").append("status_envio").append(", ");
            sql.append(" a.").append("comentario_ruptura").append(", ");
            sql.append(" a.").append("descricao_atividade").append(", ");
            sql.append(" a.").append("caixas_abertas").append(", ");
            sql.append(" a.").append("qtd_minima_execucao_semana").append(", ");
            sql.append(" a.").append("freq_qtd_minima_execucao_semana").append(", ");
            sql.append(" a.").append("data_primeira_atividade").append(", ");
            sql.append(" a.").append("inicio_tempo_atendimento").append(", ");
            sql.append(" a.").append("fim_tempo_atendimento").append(", ");
            sql.append(" a.").append("qtd_minima_execucao_rede").append(", ");
            sql.append(" a.").append("executado").append(", ");
            sql.append(" a.").append("aparelho");
            sql.append(" FROM ").append("atividade").append(" a ");
            sql.append(" INNER JOIN ").append("roteiro_rotina").append(" rr ");
            sql.append(" ON a.").append("id_roteirorotina").append(" = rr.").append("_id");
            sql.append(" WHERE rr.").append("id_roteiro").append(" = ? ");
            sql.append(" AND a.").append("id_tipoatividade").append(" = ? ");

            String[] selectionArgs = new String[]{
                    String.valueOf(roteiro.getId()),
                    String.valueOf(tipoAtividade.getId())
            };

            cursor = db.rawQuery(sql.toString(), selectionArgs);
            while (cursor.moveToNext()) {
                atividades.add(criarObjeto(cursor, carregarDependencias));
            }

            return atividades;
        } catch (Exception ex) {
            String msg = Main.getAppContext().getString(R.string.erro_listar_id, tabela, String.valueOf(roteiro.getId()));
            throw new DAOException(msg, ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * produto and familia are optional filters: each adds a join and a WHERE term only when
     * non-null, and its argument is appended in the same order as its placeholder. Example:
     * produto null and familia with id 9 gives arguments [roteiro id, type id, "9"] and a single
     * join to atividade_has_familia.
     */
    public List<Atividade> listar(Roteiro roteiro, TipoAtividade tipoAtividade, Produto produto, Familia familia,
                                  boolean carregarDependencias, String... criterios) throws DAOException {

        Cursor cursor = null;
        try {

            List<Atividade> atividades = new ArrayList<>();

            StringBuilder sql = new StringBuilder();
            sql.append("SELECT a.").append("_id").append(", ");
            sql.append(" a.").append("id_roteirorotina").append(", ");
            sql.append(" a.").append("id_tipoatividade").append(", ");
            sql.append(" a.").append("estoque").append(", ");
            sql.append(" a.").append("status_envio").append(", ");
            sql.append(" a.").append("comentario_ruptura").append(", ");
            sql.append(" a.").append("descricao_atividade").append(", ");
            sql.append(" a.").append("caixas_abertas").append(", ");
            sql.append(" a.").append("qtd_minima_execucao_semana").append(", ");
            sql.append(" a.").append("freq_qtd_minima_execucao_semana").append(", ");
            sql.append(" a.").append("data_primeira_atividade").append(", ");
            sql.append(" a.").append("inicio_tempo_atendimento").append(", ");
            sql.append(" a.").append("fim_tempo_atendimento").append(", ");
            sql.append(" a.").append("qtd_minima_execucao_rede").append(", ");
            sql.append(" a.").append("executado").append(", ");
            sql.append(" a.").append("aparelho");
            sql.append(" FROM ").append("atividade").append(" a ");
            sql.append(" INNER JOIN ").append("roteiro_rotina").append(" rr ");
            sql.append(" ON a.").append("id_roteirorotina").append(" = rr.").append("_id");
            if (produto != null) {
                sql.append(" INNER JOIN ").append("atividade_has_produto").append(" ap ");
                sql.append(" ON a.").append("_id").append(" = ap.").append("id_atividade");
            }

            if (familia != null) {
                sql.append(" INNER JOIN ").append("atividade_has_familia").append(" af ");
                sql.append(" ON a.").append("_id").append(" = af.").append("id_atividade");
            }

            sql.append(" WHERE rr.").append("id_roteiro").append(" = ? ");
            sql.append(" AND a.").append("id_tipoatividade").append(" = ? ");

            if (produto != null) {
                sql.append(" AND ap.").append("id_produto").append(" = ? ");
            }

            if (familia != null) {
                sql.append(" AND af.").append("id_familia").append(" = ? ");
            }

            List<String> selectionArgs = new ArrayList<>();
            selectionArgs.add(String.valueOf(roteiro.getId()));
            selectionArgs.add(String.valueOf(tipoAtividade.getId()));
            if (produto != null) {
                selectionArgs.add(String.valueOf(produto.getId()));
            }

            if (familia != null) {
                selectionArgs.add(String.valueOf(familia.getId()));
            }

            cursor = db.rawQuery(sql.toString(), selectionArgs.toArray(new String[selectionArgs.size()]));
            while (cursor.moveToNext()) {
                atividades.add(criarObjeto(cursor, carregarDependencias));
            }

            return atividades;
        } catch (Exception ex) {
            String msg = Main.getAppContext().getString(R.string.erro_listar_id, tabela, String.valueOf(roteiro.getId()));
            throw new DAOException(msg, ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Finds the activity of a RoteiroRotina for a scanned code in two stages. First it matches the
     * code against a linked product's codigo_barras or a linked invoice's chave_acesso and returns
     * the first row found. Only if nothing matches does it search the products of the activity's
     * checklist models, taking the first unexecuted activity by rotina sequence and then
     * description. Returns null when neither stage matches.
     */
    public Atividade pesquisar(RoteiroRotina roteiroRotina, String codigoBarrasProduto) throws DAOException {

        Cursor cursor = null;
        try {

            StringBuilder sql = new StringBuilder();
            sql.append("SELECT a.").append("_id").append(", ");
            sql.append(" a.").append("id_roteirorotina").append(", ");
            sql.append(" a.").append("id_tipoatividade").append(", ");
            sql.append(" a.").append("estoque").append(", ");
            sql.append(" a.").append("status_envio").append(", ");
            sql.append(" a.").append("comentario_ruptura").append(", ");
            sql.append(" a.").append("descricao_atividade").append(", ");
            sql.append(" a.").append("caixas_abertas").append(", ");
            sql.append(" a.").append("qtd_minima_execucao_semana").append(", ");
            sql.append(" a.").append("freq_qtd_minima_execucao_semana").append(", ");
            sql.append(" a.").append("data_primeira_atividade").append(", ");
            sql.append(" a.").append("inicio_tempo_atendimento").append(", ");
            sql.append(" a.").append("fim_tempo_atendimento").append(", ");
            sql.append(" a.").append("qtd_minima_execucao_rede").append(", ");
            sql.append(" a.").append("executado").append(", ");
            sql.append(" a.").append("aparelho");
            sql.append(" FROM ").append("atividade").append(" a ");
            sql.append(" INNER JOIN ").append("roteiro_rotina").append(" rr ");
            sql.append(" ON a.").append("id_roteirorotina").append(" = rr.").append("_id");
            // LEFT JOINs keep activities that have only a product or only an invoice. The
            // unmatched side is NULL and fails its comparison, so the other side decides.
            sql.append(" LEFT JOIN ").append("atividade_has_produto").append(" ap ");
            sql.append(" ON a.").append("_id").append(" = ap.").append("id_atividade");
            sql.append(" LEFT JOIN ").append("produto").append(" prod ");
            sql.append(" ON ap.").append("id_produto").append(" = prod.").append("_id");
            sql.append(" LEFT JOIN ").append("atividade_has_nota_fiscal").append(" an ");
            sql.append(" ON a.").append("_id").append(" = an.").append("id_atividade");
            sql.append(" LEFT JOIN ").append("nota_fiscal").append(" nota ");
            sql.append(" ON an.").append("id_nota_fiscal").append(" = nota.").append("_id");
            sql.append(" WHERE rr.").append("_id").append(" = ? ");
            // The parentheses keep the OR inside the roteiroRotina filter. Without them, an
            // invoice match from any roteiroRotina would be returned.
            sql.append(" AND (prod.").append("codigo_barras").append(" = ? ");
            sql.append(" OR nota.").append("chave_acesso").append(" = ?)");

            List<String> selectionArgs = new ArrayList<>();
            selectionArgs.add(String.valueOf(roteiroRotina.getId()));
            selectionArgs.add(codigoBarrasProduto);
            selectionArgs.add(codigoBarrasProduto);
            cursor = db.rawQuery(sql.toString(), selectionArgs.toArray(new String[selectionArgs.size()]));
            // The while loop returns on its first row, so it acts as an if: only the first match
            // is built, with dependencies.
            while (cursor.moveToNext()) {
                return criarObjeto(cursor, true);
            }
            // Closed before the variable is reused for the fallback query; the finally block
            // closes the second cursor.
            cursor.close();

            sql = new StringBuilder();
            sql.append(" SELECT a.* FROM ").append("atividade").append(" a ");
            sql.append(" INNER JOIN ").append("atividade_has_modelo_check_list").append(" amc ");
            sql.append(" ON amc.").append("id_atividade").append(" = a.").append("_id");
            sql.append(" INNER JOIN ").append("modelo_checklist").append(" mc ");
            sql.append(" ON mc.").append("_id").append(" = amc.").append("id_modelo_check_list");
            sql.append(" INNER JOIN ").append("modelo_checklist_has_produto").append(" mcp ");
            sql.append(" ON mc.").append("_id").append(" = mcp.").append("id_modelo_checklist");
            sql.append(" INNER JOIN ").append("produto").append(" p ");
            sql.append(" ON p.").append("_id").append(" = mcp.").append("id_produto");
            sql.append(" INNER JOIN ").append("roteiro_rotina").append(" rr ");
            sql.append(" ON rr.").append("_id").append(" = a.").append("id_roteirorotina");
            sql.append(" INNER JOIN ").append("roteiro").append(" ro ");
            sql.append(" ON rr.").append("id_roteiro").append(" = ro.").append("_id");
            sql.append(" INNER JOIN ").append("rotina").append(" r ");
            sql.append(" ON rr.").append("id_rotina").append(" = r.").append("_id");
            sql.append(" WHERE rr.").append("_id").append(" = ? ");
            sql.append(" AND p.").append("codigo_barras").append(" = ? ");
            // Only activities without an execution time qualify, so activities already executed
            // for this code are skipped and the next pending one is offered.
            sql.append(" AND a.").append("data_hora_execucao").append(" IS NULL ");
            sql.append(" ORDER BY r.").append("sequencia").append(", a.").append("descricao_atividade").append(" LIMIT 1 ");

            selectionArgs = new ArrayList<>();
            selectionArgs.add(String.valueOf(roteiroRotina.getId()));
            selectionArgs.add(codigoBarrasProduto);
            cursor = db.rawQuery(sql.toString(), selectionArgs.toArray(new String[selectionArgs.size()]));
            while (cursor.moveToNext()) {
                return criarObjeto(cursor, true);
            }

            return null;
        } catch (Exception ex) {
            String msg = Main.getAppContext().getString(R.string.erro_listar_id,
                    tabela, String.valueOf(roteiroRotina.getId()));
            throw new DAOException(msg, ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * First activity of the RoteiroRotina linked to the given product, built with dependencies;
     * null when none exists.
     */
    public Atividade pesquisar(RoteiroRotina roteiroRotina, Produto produto) throws DAOException {

        Cursor cursor = null;
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT a.").append("_id").append(", ");
            sql.append(" a.").append("id_roteirorotina").append(", ");
            sql.append(" a.").append("id_tipoatividade").append(", ");
            sql.append(" a.").append("estoque").append(", ");
            sql.append(" a.").append("status_envio").append(", ");
            sql.append(" a.").append("comentario_ruptura").append(", ");
            sql.append(" a.").append("descricao_atividade").append(", ");
            sql.append(" a.").append("caixas_abertas").append(", ");
            sql.append(" a.").append("qtd_minima_execucao_semana").append(", ");
            sql.append(" a.").append("freq_qtd_minima_execucao_semana").append(", ");
            sql.append(" a.").append("data_primeira_atividade").append(", ");
            sql.append(" a.").append("inicio_tempo_atendimento").append(", ");
            sql.append(" a.").append("fim_tempo_atendimento").append(", ");
            sql.append(" a.").append("qtd_minima_execucao_rede").append(", ");
            sql.append(" a.").append("executado").append(", ");
            sql.append(" a.").append("aparelho");
            sql.append(" FROM ").append("atividade").append(" a ");
            sql.append(" INNER JOIN ").append("roteiro_rotina").append(" rr ");
            sql.append(" ON a.").append("id_roteirorotina").append(" = rr.").append("_id");
            sql.append(" INNER JOIN ").append("atividade_has_produto").append(" ap ");
            sql.append(" ON a.").append("_id").append(" = ap.").append("id_atividade");
            sql.append(" INNER JOIN ").append("produto").append(" prod ");
            sql.append(" ON ap.").append("id_produto").append(" = prod.").append("_id");
            sql.append(" WHERE rr.").append("_id").append(" = ? ");
            sql.append(" AND prod.").append("_id").append(" = ? ");

            List<String> selectionArgs = new ArrayList<>();
            selectionArgs.add(String.valueOf(roteiroRotina.getId()));
            selectionArgs.add(String.valueOf(produto.getId()));
            cursor = db.rawQuery(sql.toString(), selectionArgs.toArray(new String[selectionArgs.size()]));
            while (cursor.moveToNext()) {
                return criarObjeto(cursor, true);
            }
            return null;
        } catch (Exception ex) {
            String msg = Main.getAppContext().getString(R.string.erro_listar_id, tabela, String.valueOf(roteiroRotina.getId()));
            throw new DAOException(msg, ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Pesquisar atividade de qualquer tipo
     *
     * @param produto
     * @param tipoAtividade
     * @param roteiroRotina
     * @param date
     * @return
     * @throws DAOException
     */
    public Atividade pesquisar(Produto produto, TipoAtividade tipoAtividade, RoteiroRotina roteiroRotina, Date date) throws DAOException {

        // Also requires an execution time within the bounds that Utils.getInicio and
        // Utils.getFinal give for date. BETWEEN never matches NULL, so an activity not yet
        // executed is never returned.
        Cursor cursor = null;
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT a.").append("_id").append(", ");
            sql.append(" a.").append("id_roteirorotina").append(", ");
            sql.append(" a.").append("id_tipoatividade").append(", ");
            sql.append(" a.").append("estoque").append(", ");
            sql.append(" a.").append("status_envio").append(", ");
            sql.append(" a.").append("comentario_ruptura").append(", ");
            sql.append(" a.").append("descricao_atividade").append(", ");
            sql.append(" a.").append("caixas_abertas").append(", ");
            sql.append(" a.").append("qtd_minima_execucao_semana").append(", ");
            sql.append(" a.").append("freq_qtd_minima_execucao_semana").append(", ");
            sql.append(" a.").append("data_primeira_atividade").append(", ");
            sql.append(" a.").append("inicio_tempo_atendimento").append(", ");
            sql.append(" a.").append("fim_tempo_atendimento").append(", ");
            sql.append(" a.").append("qtd_minima_execucao_rede").append(", ");
            sql.append(" a.").append("executado").append(", ");
            sql.append(" a.").append("aparelho");
            sql.append(" FROM ").append("atividade").append(" a ");
            sql.append(" INNER JOIN ").append("roteiro_rotina").append(" rr ");
            sql.append(" ON a.").append("id_roteirorotina").append(" = rr.").append("_id");
            sql.append(" INNER JOIN ").append("atividade_has_produto").append(" ap ");
            sql.append(" ON a.").append("_id").append(" = ap.").append("id_atividade");
            sql.append(" INNER JOIN ").append("produto").append(" prod ");
            sql.append(" ON ap.").append("id_produto").append(" = prod.").append("_id");
            sql.append(" WHERE rr.").append("_id").append(" = ? ");
            sql.append(" AND prod.").append("_id").append(" = ? ");
            sql.append(" AND a.").append("id_tipoatividade").append(" = ? ");
            sql.append(" AND a.").append("data_hora_execucao").append(" BETWEEN ? AND ?");

            List<String> selectionArgs = new ArrayList<>();
            selectionArgs.add(String.valueOf(roteiroRotina.getId()));
            selectionArgs.add(String.valueOf(produto.getId()));
            selectionArgs.add(String.valueOf(tipoAtividade.getId()));
            selectionArgs.add(Utils.formatarDate(Utils.getInicio(date), "yyyy-MM-dd HH:mm:ss"));
            selectionArgs.add(Utils.formatarDate(Utils.getFinal(date), "yyyy-MM-dd HH:mm:ss"));


            cursor = db.rawQuery(sql.toString(), selectionArgs.toArray(new String[selectionArgs.size()]));
            while (cursor.moveToNext()) {
                return criarObjeto(cursor, true);
            }
            return null;
        } catch (Exception ex) {
            String msg = Main.getAppContext().getString(R.string.erro_listar_id, tabela, String.valueOf(roteiroRotina.getId()));
            throw new DAOException(msg, ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Used by salvar to detect a stored duplicate. The description must match exactly. The row is
     * built without dependencies, so its roteiroRotina holds only the id.
     */
    public Atividade pesquisarPorDescricao(RoteiroRotina roteiroRotina, String descricaoAtividade,
            TipoAtividade tipoAtividade) throws DAOException {

        Cursor cursor = null;
        // Returns before any query when there is no description, so a null description never
        // matches another row.
        if (descricaoAtividade == null) {
            return null;
        }
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT a.").append("_id").append(", ");
            sql.append(" a.").append("id_roteirorotina").append(", ");
            sql.append(" a.").append("id_tipoatividade").append(", ");
            sql.append(" a.").append("estoque").append(", ");
            sql.append(" a.").append("status_envio").append(", ");
            sql.append(" a.").append("comentario_ruptura").append(", ");
            sql.append(" a.").append("descricao_atividade").append(", ");
            sql.append(" a.").append("caixas_abertas").append(", ");
            sql.append(" a.").append("qtd_minima_execucao_semana").append(", ");
            sql.append(" a.").append("freq_qtd_minima_execucao_semana").append(", ");
            sql.append(" a.").append("data_primeira_atividade").append(", ");
            sql.append(" a.").append("inicio_tempo_atendimento").append(", ");
            sql.append(" a.").append("fim_tempo_atendimento").append(", ");
            sql.append(" a.").append("qtd_minima_execucao_rede").append(", ");
            sql.append(" a.").append("executado").append(", ");
            sql.append(" a.").append("aparelho");
            sql.append(" FROM ").append("atividade").append(" a ");
            sql.append(" INNER JOIN ").append("roteiro_rotina").append(" rr ");
            sql.append(" ON a.").append("id_roteirorotina").append(" = rr.").append("_id");
            sql.append(" WHERE rr.").append("_id").append(" = ? ");
            sql.append(" AND a.").append("descricao_atividade").append(" = ? ");
            sql.append(" AND a.").append("id_tipoatividade").append(" = ? ");

            List<String> selectionArgs = new ArrayList<>();
            selectionArgs.add(String.valueOf(roteiroRotina.getId()));
            selectionArgs.add(descricaoAtividade);
            selectionArgs.add(String.valueOf(tipoAtividade.getId()));
            cursor = db.rawQuery(sql.toString(), selectionArgs.toArray(new String[selectionArgs.size()]));
            while (cursor.moveToNext()) {
                return criarObjeto(cursor, false);
            }
            return null;
        } catch (Exception ex) {
            String msg = Main.getAppContext().getString(R.string.erro_listar_id, tabela, String.valueOf(roteiroRotina.getId()));
            throw new DAOException(msg, ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Listar todas as atividades de ruptura que ainda não foram enviadas
     *
     * @return
     * @throws DAOException
     */
    public List<Atividade> listarTodosRuptura(boolean carregarDependencias) throws DAOException {

        // Unsent ruptura rows across all roteiros, ordered by execution time ascending. SQLite
        // sorts NULL first in ascending order, so rows without an execution time lead the list.
        Cursor cursor = null;
        try {

            List<Atividade> atividades = new ArrayList<>();

            String selection = "estoque" + " = ? " +
                    " AND " + "status_envio" + " = ? ";

            String[] selectionArgs = {
                    String.valueOf(0),
                    StatusEnvio.NAO_ENVIADO.name()
            };

            cursor = db.query(tabela, Atividade.COLUNAS, selection, selectionArgs, null, null,
                    "data_hora_execucao");

            while (cursor.moveToNext()) {
                atividades.add(criarObjeto(cursor, carregarDependencias));
            }

            return atividades;
        } catch (Exception ex) {
            String msg = Main.getAppContext().getString(R.string.erro_listar, tabela);
            throw new DAOException(msg, ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same filter as listarTodosRuptura, limited to one roteiro and reduced to an existence test.
     */
    public boolean existeRupturaNaoEnviado(Roteiro roteiro) throws DAOException {

        Cursor cursor = null;
        try {

            StringBuilder sql = new StringBuilder();
            sql.append("SELECT ").append(" a.").append("_id").append(" FROM ").append("atividade").append(" a ");
            sql.append(" INNER JOIN ").append("roteiro_rotina").append(" rr ");
            sql.append(" ON a.").append("id_roteirorotina").append(" = rr.").append("_id");
            sql.append(" WHERE ");
            sql.append(" rr.").append("id_roteiro").append(" = ? ");
            sql.append(" AND a.").append("estoque").append(" = ? ");
            sql.append(" AND a.").append("status_envio").append(" = ? ");

            String[] selectionArgs = new String[]{
                    String.valueOf(roteiro.getId()),
                    String.valueOf(0),
                    StatusEnvio.NAO_ENVIADO.name()
            };

            cursor = db.rawQuery(sql.toString(), selectionArgs);
            if (cursor.moveToNext()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            String msg = Main.getAppContext().getString(R.string.erro_pesquisar, tabela);
            throw new DAOException(msg, ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Selecionar as atividade de pesquisa de produto
     * que tiveram id negativo.
     *
     * @return
     * @throws DAOException
     */
    public List<Atividade> listarAtividadeIdNegativoFotoProduto() throws DAOException {
        // Selects at most 10 activities with a negative id and estoque = 1 whose type id is 1 or
        // 2, or whose type id is 5, 4 or 12 with executado = 1. The LIMIT is appended to the
        // orderBy argument of db.query, which places it after the ORDER BY clause. Example: id -3,
        // type 2, not executed, estoque 1 is included; id -3, type 4, not executed is excluded.
        Cursor cursor = null;
        try {
            List<Atividade> atividades = new ArrayList<>();
            String selection =
                    "_id" + " < ?  AND (" +
                            "id_tipoatividade" + " = ?  OR " +
                            "id_tipoatividade" + " = ?  OR " +
                            "((" + "id_tipoatividade" + " = ?   OR " +
                            "id_tipoatividade" + " = ?  OR " +
                            "id_tipoatividade" + " = ?)  AND " +
                            "executado" + " = ? ))" +
                            " AND " + "estoque" + " = ? ";

            // Values bind in placeholder order: 0 for the id bound, then type ids 1, 2, 5, 4 and
            // 12, then executado 1 and estoque 1.
            String[] selectionArgs = {
                    String.valueOf(0), // Id
                    String.valueOf(1),
                    String.valueOf(2),
                    String.valueOf(5),
                    String.valueOf(4),
                    String.valueOf(12),
                    String.valueOf(1),
                    String.valueOf(1)
            };

            cursor = db.query(tabela, Atividade.COLUNAS, selection, selectionArgs, null, null,
                    "data_hora_execucao" + " LIMIT 10");

            while (cursor.moveToNext()) {
                atividades.add(criarObjeto(cursor, true));
            }

            return atividades;
        } catch (Exception ex) {
            throw new DAOException("Erro ao pesquisar Atividades de Foto de Produto.", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Decides whether a RoteiroRotina still has mandatory work. It collects unexecuted activities
     * of mandatory types and removes those linked to price or validity models with a positive id
     * and aparelho 0. When neither survey query found such an activity, types 4, 5 and 12 are also
     * dropped. Example: with pending [A type 4, B type 5 linked to a price model], B is removed,
     * the price list is not empty, A stays, and the result is true. With only A pending and no
     * survey pending, A is dropped and the result is false.
     */
    public boolean existeAtividadeObrigatoriaNaoExecutada(RoteiroRotina roteiroRotina) throws DAOException {

        Cursor cursor = null;
        try {

            StringBuilder sql = new StringBuilder();
            // Only _id and id_tipoatividade are selected. criarObjeto loads the type from the
            // second column, which the type test further down needs.
            sql.append("SELECT a.").append("_id").append(",");
            sql.append(" a.").append("id_tipoatividade").append(" FROM ").append("atividade").append(" a ");
            sql.append(" INNER JOIN ").append("tipo_atividade").append(" t ");
            sql.append(" ON a.").append("id_tipoatividade").append(" = t.").append("_id");
            sql.append(" WHERE t.").append("obrigatorio").append(" = ? ");
            sql.append(" AND a.").append("id_roteirorotina").append(" = ? ");
            sql.append(" AND a.").append("executado").append(" = ? ");

            String[] selectionArgs = new String[]{
                    String.valueOf(1),
                    String.valueOf(roteiroRotina.getId()),
                    String.valueOf(0)
            };

            cursor = db.rawQuery(sql.toString(), selectionArgs);

            List<Atividade> pendentes = new ArrayList<>();
            while (cursor.moveToNext()) {
                pendentes.add(criarObjeto(cursor, true));
            }
            cursor.close();

            List<Atividade> atividadesPendentesComMesmoIdEAparelho = new ArrayList<>();

            sql = new StringBuilder();

            // This query and the validity query select only _id, so their objects carry no type.
            // removeAll relies on Atividade.equals to match them with the fully built objects from
            // the first query.
            sql.append("SELECT a.").append("_id");
            sql.append(" FROM ").append("atividade").append(" a ");
            sql.append(" INNER JOIN ").append("tipo_atividade").append(" t ");
            sql.append(" ON a.").append("id_tipoatividade").append(" = t.").append("_id");
            sql.append(" INNER JOIN ").append("atividade_has_modelo_pesquisa_preco").append(" ampp ");
            sql.append(" ON a.").append("_id").append(" = ampp.").append("id_atividade");
            sql.append(" WHERE t.").append("obrigatorio").append(" = ? ");
            sql.append(" AND a.").append("id_roteirorotina").append(" = ? ");
            sql.append(" AND a.").append("executado").append(" = ? ");
            sql.append(" AND a.").append("_id").append(" > 0 ");
            sql.append(" AND a.").append("aparelho").append(" = ? ");

            selectionArgs = new String[]{
                    String.valueOf(1),
                    String.valueOf(roteiroRotina.getId()),
                    String.valueOf(0),
                    String.valueOf(0)
            };


            cursor = db.rawQuery(sql.toString(), selectionArgs);
            while (cursor.moveToNext()) {
                atividadesPendentesComMesmoIdEAparelho.add(criarObjeto(cursor, true));
            }
            cursor.close();

            pendentes.removeAll(atividadesPendentesComMesmoIdEAparelho);
            List<Atividade> atividadesPendentesValidade = new ArrayList<>();

            sql = new StringBuilder();

            sql.append("SELECT a.").append("_id");
            sql.append(" FROM ").append("atividade").append(" a ");
            sql.append(" INNER JOIN ").append("tipo_atividade").append(" t ");
            sql.append(" ON a.").append("id_tipoatividade").append(" = t.").append("_id");
            sql.append(" INNER JOIN ").append("atividade_has_modelo_pesquisa_validade").append(" ampv ");
            sql.append(" ON a.").append("_id").append(" = ampv.").append("id_atividade");
            sql.append(" WHERE t.").append("obrigatorio").append(" = ? ");
            sql.append(" AND a.").append("id_roteirorotina").append(" = ? ");
            sql.append(" AND a.").append("executado").append(" = ? ");
            sql.append(" AND a.").append("_id").append(" > 0 ");
            sql.append(" AND a.").append("aparelho").append(" = ? ");

            selectionArgs = new String[]{
                    String.valueOf(1),
                    String.valueOf(roteiroRotina.getId()),
                    String.valueOf(0),
                    String.valueOf(0)
            };

            cursor = db.rawQuery(sql.toString(), selectionArgs);
            while (cursor.moveToNext()) {
                atividadesPendentesValidade.add(criarObjeto(cursor, true));
            }
            pendentes.removeAll(atividadesPendentesValidade);

            cursor.close();

            // tmp is a copy, so the type filter below changes tmp and leaves pendentes as it is.
            List<Atividade> tmp = new ArrayList<>(pendentes);

            /**
             * Remover atividades dos tipos 4, 5 e 12 caso nao exista
             * nenhuma atividade de pesquisa de preco ou de validade
             * pendente.
             *
             */
            if (atividadesPendentesComMesmoIdEAparelho.size() == 0 && atividadesPendentesValidade.size() == 0) {
                Iterator<Atividade> iteratorAtividade = tmp.iterator();
                while (iteratorAtividade.hasNext()) {
                    Atividade atividade = iteratorAtividade.next();
                    if (atividade.getTipoAtividade().getId().equals(4)
                            || atividade.getTipoAtividade().getId().equals(5)
                            || atividade.getTipoAtividade().getId().equals(12)) {
                        iteratorAtividade.remove();
                    }
                }
            }

            // The result is true exactly when tmp still holds an activity, since tmp is derived
            // from pendentes only by removing elements.
            if (pendentes.size() > 0 && tmp.size() > 0) {
                return true;
            }
            return false;
        } catch (Exception ex) {
            throw new DAOException("Erro ao verificar se existem atividades não executadas " + roteiroRotina.getId(), ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Verifica se o roteiro tem alguma atividade de pesquisa de
     * validade executada.
     *
     * @param roteiro
     * @return
     * @throws DAOException
     */
    public boolean existeAtividadePesquisaValidadeExecutada(Roteiro roteiro) throws DAOException {

        // True when any activity of the roteiro has type id 5 and executado = 1.
        Cursor cursor = null;
        try {

            StringBuilder sql = new StringBuilder();
            sql.append("SELECT a.").append("_id").append(" FROM ").append("atividade").append(" a ");
            sql.append(" INNER JOIN ").append("roteiro_rotina").append(" rr ");
            sql.append(" ON a.").append("id_roteirorotina").append(" = rr.").append("_id");
            sql.append(" WHERE rr.").append("id_roteiro").append(" = ? ");
            sql.append(" AND a.").append("id_tipoatividade").append(" = ? ");
            sql.append(" AND a.").append("executado").append(" = ? ");

            String[] selectionArgs = new String[]{
                    String.valueOf(roteiro.getId()),
                    String.valueOf(5),
                    String.valueOf(1)
            };

            cursor = db.rawQuery(sql.toString(), selectionArgs);
            if (cursor.moveToNext()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            throw new DAOException("Erro ao verificar se existem pesquisas de validade executadas " + roteiro.getId(), ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Verifica se existe atividade de entrega no roteiro.
     *
     * @param roteiro
     * @return
     * @throws DAOException
     */
    public boolean existeAtividadeDeEntrega(Roteiro roteiro) throws DAOException {

        // True when any activity of the roteiro has type id 15, executed or not.
        Cursor cursor = null;
        try {

            StringBuilder sql = new StringBuilder();
            sql.append("SELECT a.").append("_id").append(" FROM ").append("atividade").append(" a ");
            sql.append(" INNER JOIN ").append("roteiro_rotina").append(" rr ");
            sql.append(" ON a.").append("id_roteirorotina").append(" = rr.").append("_id");
            sql.append(" WHERE rr.").append("id_roteiro").append(" = ? ");
            sql.append(" AND a.").append("id_tipoatividade").append(" = ? ");

            String[] selectionArgs = new String[]{
                    String.valueOf(roteiro.getId()),
                    String.valueOf(15)
            };

            cursor = db.rawQuery(sql.toString(), selectionArgs);
            if (cursor.moveToNext()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            throw new DAOException("Erro ao verificar se existem pesquisas de validade executadas " + roteiro.getId(), ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Retorna a quantidade de atividades do Roteiro
     *
     * @param roteiro
     * @return
     * @throws DAOException
     */
    public int count(Roteiro roteiro) throws DAOException {

        // Counts by fetching every matching _id and reading Cursor.getCount(). A roteiro with no
        // activities gives 0.
        Cursor cursor = null;
        try {

            StringBuilder sql = new StringBuilder();
            sql.append("SELECT a.").append("_id").append(" FROM ").append("atividade").append(" a ");
            sql.append(" INNER JOIN ").append("roteiro_rotina").append(" rr ");
            sql.append(" ON a.").append("id_roteirorotina").append(" = rr.").append("_id");
            sql.append(" WHERE rr.").append("id_roteiro").append(" = ? ");

            String[] selectionArgs = new String[]{
                    String.valueOf(roteiro.getId())
            };

            cursor = db.rawQuery(sql.toString(), selectionArgs);
            return cursor.getCount();
        } catch (Exception ex) {
            throw new DAOException("Erro ao pesquisar Atividades do Roteiro " + roteiro.getId(), ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Atualiza o id da atividade, set o valor do novo Id e atualiza todos os
     * lugares que a atividade foi referenciada.
     *
     * @param atividade
     * @param novoId
     * @return
     * @throws DAOException
     */
    public boolean atualizarId(Atividade atividade, Long novoId) throws DAOException {

        // Moves an activity to novoId: first the main row, then each table whose id_atividade
        // references it, including photos, price and validity survey rows and all link tables.
        // resultado ANDs the outcome of each update. An exception stops the sequence and is
        // wrapped, and the updates already done stay unless the caller holds a transaction. The
        // passed Atividade keeps its old id, which every WHERE clause reads. Example: moving -4 to
        // 1532 rewrites _id and every id_atividade of -4 to 1532.
        try {
            boolean resultado = true;
            ContentValues map = new ContentValues();
            map.put("_id", novoId);
            // The later WHERE clauses still match the old id, so the order of the link-table
            // updates that follow does not matter.
            resultado &= db.update(tabela, map, "_id = ?", new String[]{
                    String.valueOf(atividade.getId())
            }) != -1;

            map = new ContentValues();
            map.put("id_atividade", novoId);
            resultado &= db.update("execucao_modelo_check_list_atividade", map,
                    "id_atividade = ?", new String[]{
                            String.valueOf(atividade.getId())
                    }) != -1;

            map = new ContentValues();
            map.put("id_atividade", novoId);
            resultado &= db.update("foto_has_atividade", map,
                    "id_atividade = ?", new String[]{
                            String.valueOf(atividade.getId())
                    }) != -1;


            map = new ContentValues();
            map.put("id_atividade", novoId);
            resultado &= db.update("pesquisa_preco", map,
                    "id_atividade = ?", new String[]{
                            String.valueOf(atividade.getId())
                    }) != -1;

            map = new ContentValues();
            map.put("id_atividade", novoId);
            resultado &= db.update("pesquisa_validade", map,
                    "id_atividade = ?", new String[]{
                            String.valueOf(atividade.getId())
                    }) != -1;

            map = new ContentValues();
            map.put("id_atividade", novoId);
            resultado &= db.update("atividade_has_produto", map,
                    "id_atividade = ?", new String[]{
                            String.valueOf(atividade.getId())
                    }) != -1;

            map = new ContentValues();
            map.put("id_atividade", novoId);
            resultado &= db.update("atividade_has_campanha", map,
                    "id_atividade = ?", new String[]{
                            String.valueOf(atividade.getId())
                    }) != -1;

            map = new ContentValues();
            map.put("id_atividade", novoId);
            resultado &= db.update("atividade_has_checkincheckout", map,
                    "id_atividade = ?", new String[]{
                            String.valueOf(atividade.getId())
                    }) != -1;

            map = new ContentValues();
            map.put("id_atividade", novoId);
            resultado &= db.update("atividade_has_familia", map,
                    "id_atividade = ?", new String[]{
                            String.valueOf(atividade.getId())
                    }) != -1;

            map = new ContentValues();
            map.put("id_atividade", novoId);
            resultado &= db.update("atividade_has_fornecedor", map,
                    "id_atividade = ?", new String[]{
                            String.valueOf(atividade.getId())
                    }) != -1;

            map = new ContentValues();
            map.put("id_atividade", novoId);
            resultado &= db.update("atividade_has_grupo", map,
                    "id_atividade = ?", new String[]{
                            String.valueOf(atividade.getId())
                    }) != -1;

            map = new ContentValues();
            map.put("id_atividade", novoId);
            resultado &= db.update("atividade_has_marcaconcorrrente", map,
                    "id_atividade = ?", new String[]{
                            String.valueOf(atividade.getId())
                    }) != -1;

            map = new ContentValues();
            map.put("id_atividade", novoId);
            resultado &= db.update("atividade_has_modelo_check_list", map,
                    "id_atividade = ?", new String[]{
                            String.valueOf(atividade.getId())
                    }) != -1;

            map = new ContentValues();
            map.put("id_atividade", novoId);
            resultado &= db.update("atividade_has_modelo_pesquisa_preco", map,
                    "id_atividade = ?", new String[]{
                            String.valueOf(atividade.getId())
                    }) != -1;

            map = new ContentValues();
            map.put("id_atividade", novoId);
            resultado &= db.update("atividade_has_modelo_pesquisa_validade", map,
                    "id_atividade = ?", new String[]{
                            String.valueOf(atividade.getId())
                    }) != -1;

            map = new ContentValues();
            map.put("id_atividade", novoId);
            resultado &= db.update("atividade_has_nota_fiscal", map,
                    "id_atividade = ?", new String[]{
                            String.valueOf(atividade.getId())
                    }) != -1;
            return resultado;
        } catch (Exception ex) {
            throw new DAOException("Erro ao atualizar id da atividade " + atividade.getId() + " para o novo id " + novoId, ex);
        }
    }

    /**
     * Verificar se o roteiro possui uma atividade que tenha quantidade minima
     * de atividade por semana
     *
     * @param roteiro
     * @return
     * @throws DAOException
     */
    public boolean existeAtividadeComQuantidadeMinimaDeExecucao(Roteiro roteiro) throws DAOException {

        // True when any activity of the roteiro has qtd_minima_execucao_semana above 0.
        Cursor cursor = null;
        try {

            List<String> selectionArgs = new ArrayList<>();
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT a.").append("_id").append(" FROM ").append("atividade").append(" a ");
            sql.append(" INNER JOIN ").append("roteiro_rotina").append(" rr ");
            sql.append(" ON a.").append("id_roteirorotina").append(" = rr.").append("_id");
            sql.append(" WHERE rr.").append("id_roteiro").append(" = ? ");
            sql.append(" AND a.").append("qtd_minima_execucao_semana").append(" > 0 ");

            selectionArgs.add(String.valueOf(roteiro.getId()));

            cursor = db.rawQuery(sql.toString(), selectionArgs.toArray(new String[selectionArgs.size()]));
            if (cursor.moveToNext()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            throw new DAOException("Erro ao pesquisar Atividades do Roteiro " + roteiro.getId(), ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Verificar se o roteiroRotina possui uma atividade que tenha quantidade
     * minima de atividade por semana
     *
     * @param roteiroRotina
     * @return
     * @throws DAOException
     */
    public boolean existeAtividadeComQuantidadeMinimaDeExecucao(RoteiroRotina roteiroRotina) throws DAOException {

        // Same test for one RoteiroRotina; LIMIT 1 stops at the first hit.
        Cursor cursor = null;
        try {

            List<String> selectionArgs = new ArrayList<>();
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT a.").append("_id").append(" FROM ").append("atividade").append(" a ");
            sql.append(" INNER JOIN ").append("roteiro_rotina").append(" rr ");
            sql.append(" ON a.").append("id_roteirorotina").append(" = rr.").append("_id");
            sql.append(" WHERE rr.").append("_id").append(" = ? ");
            sql.append(" AND a.").append("qtd_minima_execucao_semana").append(" > 0 ");
            sql.append(" LIMIT 1");

            selectionArgs.add(String.valueOf(roteiroRotina.getId()));

            cursor = db.rawQuery(sql.toString(), selectionArgs.toArray(new String[selectionArgs.size()]));
            if (cursor.moveToNext()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            throw new DAOException("Erro ao pesquisar Atividades do Roteiro Rotina " + roteiroRotina.getId(), ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Retorna a quantidade de execucoes da atividade.
     * <p/>
     * <p/>
     * Quando nao conta com ruptura, ignora as atividades com motivo de ruptura ativo.
     *
     * @param atividade
     * @param isSemana
     * @return
     * @throws DAOException
     */
    public int contarQuantidadeDeExecucoes(Cliente cliente, Date dataSelecionada,
                                            Atividade atividade, boolean isSemana,
                                            boolean contarComRuptura) throws DAOException {
        // Counts activities of the same client (or client network), rotina and type that match the
        // activity's most specific relation inside a date window. With contarComRuptura true it
        // counts rows with executado = 0 from the day after dataSelecionada. With false it counts
        // executed rows, skipping those whose comentario_ruptura holds an active MotivoRuptura id.
        // The activity's frequency sets the window to a week, a fortnight anchored on
        // dataPrimeiraAtividade, or a calendar month; isSemana true keeps the end at
        // dataSelecionada.
        Cursor cursor = null;
        try {

            StringBuilder motivosRuptura = new StringBuilder();

            // comentario_ruptura stores a MotivoRuptura id as text, since the ruptura propagation
            // methods write String.valueOf(ruptura.getId()). The active ids are therefore joined
            // into a list for NOT IN. Example: active ids 3 and 7 give "3, 7" and the filter
            // "(a.comentario_ruptura IS NULL OR a.comentario_ruptura not in (3, 7))". With no
            // active reasons the list stays empty and no filter is added.
            if (!contarComRuptura) {
                MotivoRupturaDAO motivoRupturaDAO = new MotivoRupturaDAO(db);
                List<MotivoRuptura> listaMotivosRuptura = motivoRupturaDAO.listarAtivos(false, true);

                for (MotivoRuptura motivoRuptura : listaMotivosRuptura) {
                    if (motivosRuptura.length() > 0) {
                        motivosRuptura.append(", ");
                    }

                    motivosRuptura.append(motivoRuptura.getId());
                }
            }

            StringBuilder sql = new StringBuilder();
            sql.append("SELECT COUNT(a.").append("_id").append(") ");
            sql.append(" FROM ").append("atividade").append(" a ");
            sql.append(" INNER JOIN ").append("roteiro_rotina").append(" rr ");
            sql.append(" ON a.").append("id_roteirorotina").append(" = rr.").append("_id");
            sql.append(" INNER JOIN ").append("roteiro").append(" r ");
            sql.append(" ON rr.").append("id_roteiro").append(" = r.").append("_id");
            sql.append(" INNER JOIN ").append("cliente").append(" cli ");
            sql.append(" ON r.").append("id_cliente").append(" = cli.").append("_id");

            TipoAtividade tipoAtividade = atividade.getTipoAtividade();

            // The rotina comes from the activity's RoteiroRotina when it is loaded. Otherwise the
            // activity is read again by id with dependencies to reach it, which requires the row
            // to exist.
            Rotina rotina = null;
            if (atividade.getRoteiroRotina() != null && atividade.getRoteiroRotina().getRotina() != null) {
                rotina = atividade.getRoteiroRotina().getRotina();
            } else {
                rotina = pesquisar(atividade.getId(), Atividade.COLUNAS, true).getRoteiroRotina().getRotina();
            }

            // Exactly one join is added, chosen by the first non-null relation in this order:
            // price model, validity model, product, family, group, supplier, checklist model. Each
            // branch opens the WHERE clause and writes its id into the SQL as a literal instead of
            // a bound argument. The later terms are appended with AND.
            if (atividade.getModeloPesquisaPreco() != null) {
                sql.append(" INNER JOIN ").append("atividade_has_modelo_pesquisa_preco").append(" ap ");
                sql.append(" ON a.").append("_id").append(" = ap.").append("id_atividade");
                sql.append(" WHERE ap.").append("id_modelo_pesquisa_preco");
                sql.append(" =  ").append(atividade.getModeloPesquisaPreco().getId());
            } else if (atividade.getModeloPesquisaValidade() != null) {
                sql.append(" INNER JOIN ").append("atividade_has_modelo_pesquisa_validade").append(" ap ");
                sql.append(" ON a.").append("_id").append(" = ap.").append("id_atividade");
                sql.append(" WHERE ap.").append("id_modelo_pesquisa_validade");
                sql.append(" =  ").append(atividade.getModeloPesquisaValidade().getId());
            } else if (atividade.getProduto() != null) {
                sql.append(" INNER JOIN ").append("atividade_has_produto").append(" ap ");
                sql.append(" ON a.").append("_id").append(" = ap.").append("id_atividade");
                sql.append(" WHERE ap.").append("id_produto");
                sql.append(" =  ").append(atividade.getProduto().getId());
            } else if (atividade.getFamilia() != null) {

                // For a family with a checklist model and ruptura excluded, the count comes from
                // the execucao_modelo_check_list_atividade rows of that family under that model.
                // The SQL string then contains that table name, which triggers the rewrite just
                // before the query runs.
                if (!contarComRuptura && atividade.getModeloChecklist() != null) {
                    sql.append(" INNER JOIN ").append("execucao_modelo_check_list_atividade").append(" emcla ");
                    sql.append(" ON a.").append("_id").append(" = emcla.").append("id_atividade");

                    sql.append(" INNER JOIN ").append("atividade_has_modelo_check_list").append(" ap ");
                    sql.append(" ON a.").append("_id").append(" = ap.").append("id_atividade");

                    sql.append(" WHERE emcla.").append("id_familia");
                    sql.append(" = ").append(atividade.getFamilia().getId());

                    sql.append(" AND ap.").append("id_modelo_check_list");
                    sql.append(" =  ").append(atividade.getModeloChecklist().getId());
                } else {

                    // In the other family case with a checklist model, the count switches to type
                    // id 2 and to the rotina returned by RotinaDAO.pesquisarRotinaPadrao. It
                    // counts activities linked to the family through atividade_has_familia.
                    if (atividade.getModeloChecklist() != null) {
                        tipoAtividade = new TipoAtividade(Integer.valueOf(2));
                        RotinaDAO rotinaDAO = new RotinaDAO(db);
                        rotina = rotinaDAO.pesquisarRotinaPadrao();
                    }

                    sql.append(" INNER JOIN ").append("atividade_has_familia").append(" ap ");
                    sql.append(" ON a.").append("_id").append(" = ap.").append("id_atividade");
                    sql.append(" WHERE ap.").append("id_familia");
                    sql.append(" =  ").append(atividade.getFamilia().getId());

                }
            } else if (atividade.getGrupo() != null) {
                sql.append(" INNER JOIN ").append("atividade_has_grupo").append(" ap ");
                sql.append(" ON a.").append("_id").append(" = ap.").append("id_atividade");
                sql.append(" WHERE ap.").append("id_grupo");
                sql.append(" =  ").append(atividade.getGrupo().getId());
            } else if (atividade.getFornecedor() != null) {
                sql.append(" INNER JOIN ").append("atividade_has_fornecedor").append(" ap ");
                sql.append(" ON a.").append("_id").append(" = ap.").append("id_atividade");
                sql.append(" WHERE ap.").append("id_fornecedor");
                sql.append(" =  ").append(atividade.getFornecedor().getId());
            } else if (atividade.getModeloChecklist() != null) {
                sql.append(" INNER JOIN ").append("atividade_has_modelo_check_list").append(" ap ");
                sql.append(" ON a.").append("_id").append(" = ap.").append("id_atividade");
                sql.append(" WHERE ap.").append("id_modelo_check_list");
                sql.append(" =  ").append(atividade.getModeloChecklist().getId());
            }

            sql.append(" AND a.").append("id_tipoatividade");
            sql.append(" = ? ");

            // Network counting applies only when the activity asks for it and the client has a
            // network. The same condition picks the bound value further down (client central id or
            // client id), so the two places must change together.
            if (atividade.getQuantidadeMinimaExecucaoPorRede() && cliente.possuiRede()) {
                sql.append(" AND cli.").append("id_cliente_central");
                sql.append(" = ? ");
            } else {
                sql.append(" AND cli.").append("_id");
                sql.append(" = ? ");
            }

            sql.append(" AND rr.").append("id_rotina");
            sql.append(" = ? ");

            sql.append(" AND r.").append("data_visita");
            sql.append(" >= ? ");

            sql.append(" AND r.").append("data_visita");
            sql.append(" <= ? ");

            sql.append(" AND a.").append("executado");
            sql.append(" = ? ");

            // aparelho is fixed at 0 in the SQL, so activities with the aparelho flag never count.
            sql.append(" AND a.").append("aparelho").append(" = 0 ");

            if (!contarComRuptura && motivosRuptura.length() > 0) {
                sql.append(" AND (a.").append("comentario_ruptura");
                sql.append(" IS NULL OR ");
                sql.append(" a.").append("comentario_ruptura");
                sql.append(" not in (");
                sql.append(motivosRuptura);
                sql.append(")) ");
            }

            // The frequency stays SEMANAL unless both the frequency text and dataPrimeiraAtividade
            // are set. The QUINZENAL branch therefore always has a non-null dataPrimeiraAtividade.
            String frequenciaAtividade = "SEMANAL";
            Calendar dataPrimeiraAtividade = null;

            if (atividade.getFrequenciaQuantidadeMinimaExecucao() != null
                    && atividade.getDataPrimeiraAtividade() != null) {

                frequenciaAtividade = atividade.getFrequenciaQuantidadeMinimaExecucao();
                dataPrimeiraAtividade = Calendar.getInstance();
                dataPrimeiraAtividade.setTime(atividade.getDataPrimeiraAtividade());
            }

            Calendar inicio = Calendar.getInstance();
            inicio.setTime(dataSelecionada);

            // Window start: Sunday of the selected week when counting executed rows over a whole
            // period, the day after dataSelecionada when counting with ruptura, and
            // dataSelecionada itself when isSemana is true and ruptura is excluded.
            // Calendar.set(DAY_OF_WEEK) moves within the week as the Calendar's locale defines it.
            // Example: for a Wednesday with isSemana false, the window is Sunday to Saturday when
            // ruptura is excluded and Thursday to Saturday when it is counted.
            if (!isSemana && !contarComRuptura) {
                inicio.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);

            } else if (contarComRuptura) {
                inicio.add(Calendar.DAY_OF_MONTH, 1);
            }

            Calendar fim = Calendar.getInstance();
            fim.setTime(dataSelecionada);
            // Window end: Saturday of the selected week, unless isSemana is true, in which case it
            // stays at dataSelecionada.
            if (!isSemana) {
                fim.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
            }

            // Fortnightly case. When the window starts in the same week of the year as the first
            // activity, the week window is extended by one more week. Otherwise the Sunday of the
            // first activity's week is moved forward in whole fortnights toward fim, and the
            // window becomes that fortnight, running from inicio's weekday to fim's weekday.
            if ("QUINZENAL".equals(frequenciaAtividade)) {

                if (inicio.get(Calendar.WEEK_OF_YEAR) == dataPrimeiraAtividade.get(Calendar.WEEK_OF_YEAR)) {

                    if (!isSemana) {
                        fim.add(Calendar.WEEK_OF_YEAR, 1);
                    }
                } else {

                    dataPrimeiraAtividade.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);

                    // The day count runs from that Sunday to fim, as Utils.diasEntre returns it.
                    // Quotient and remainder by 14 give the whole fortnights elapsed.
                    int contaDiasEntreSemanas = Utils.diasEntre(dataPrimeiraAtividade.getTime(), fim.getTime());

                    int restoDivisao = contaDiasEntreSemanas % 14;
                    int resultadoDivisao = contaDiasEntreSemanas / 14;

                    // The anchor moves only when the count is above 14. Example: 30 days gives
                    // quotient 2 and remainder 2, so the anchor moves 4 weeks. 28 days gives
                    // remainder 0, the quotient 2 drops to 1, and the anchor moves 2 weeks. 10
                    // days leaves the anchor in place.
                    if (contaDiasEntreSemanas > 14) {
                        if (restoDivisao == 0) {
                            Calendar tempDataPrimeiraAtividade = Calendar.getInstance();
                            tempDataPrimeiraAtividade.setTime(dataPrimeiraAtividade.getTime());
                            if (resultadoDivisao > 1) {
                                resultadoDivisao--;
                            }
                            while (resultadoDivisao > 0) {
                                tempDataPrimeiraAtividade.add(Calendar.WEEK_OF_YEAR, 2);
                                resultadoDivisao--;
                            }
                            dataPrimeiraAtividade.setTime(tempDataPrimeiraAtividade.getTime());
                        } else {
                            Calendar tempDataPrimeiraAtividade = Calendar.getInstance();
                            tempDataPrimeiraAtividade.setTime(dataPrimeiraAtividade.getTime());
                            tempDataPrimeiraAtividade.add(Calendar.WEEK_OF_YEAR, (resultadoDivisao * 2));
                            dataPrimeiraAtividade.setTime(tempDataPrimeiraAtividade.getTime());

                        }
                    }

                    // The fortnight ends 13 days after the anchor (two weeks minus a day). Both
                    // ends are then moved within their weeks to the weekdays of inicio and fim.
                    Calendar proximaAtividadeQuinzenal = Calendar.getInstance();
                    proximaAtividadeQuinzenal.setTime(dataPrimeiraAtividade.getTime());
                    proximaAtividadeQuinzenal.add(Calendar.WEEK_OF_YEAR, 2);
                    proximaAtividadeQuinzenal.add(Calendar.DAY_OF_MONTH, -1);

                    dataPrimeiraAtividade.set(Calendar.DAY_OF_WEEK, inicio.get(Calendar.DAY_OF_WEEK));
                    proximaAtividadeQuinzenal.set(Calendar.DAY_OF_WEEK, fim.get(Calendar.DAY_OF_WEEK));

                    // Only the whole-period counts take the fortnight bounds. When counting with
                    // ruptura, the start stays at the day after dataSelecionada.
                    if (!isSemana) {
                        if (!contarComRuptura) {
                            inicio.setTime(dataPrimeiraAtividade.getTime());
                        }

                        fim.setTime(proximaAtividadeQuinzenal.getTime());
                    }
                }
            } else if ("MENSAL".equals(frequenciaAtividade)) {

                // Monthly case: the start becomes the first day of dataSelecionada's month (unless
                // counting with ruptura) and the end becomes its last day, which getActualMaximum
                // gives as 28 to 31 depending on the month.
                if (!isSemana && !contarComRuptura) {
                    inicio = Calendar.getInstance();
                    inicio.setTime(dataSelecionada);
                    inicio.set(Calendar.DAY_OF_MONTH, 1);
                }

                if (!isSemana) {
                    fim = Calendar.getInstance();
                    fim.setTime(dataSelecionada);
                    fim.set(Calendar.DAY_OF_MONTH, fim.getActualMaximum(Calendar.DAY_OF_MONTH));
                }
            }

            // Arguments follow the placeholder order: type id, client or central id, rotina id,
            // window start and window end (both yyyy-MM-dd), then executado. executado is 1 when
            // ruptura is excluded and 0 when it is counted.
            String where[] = {
                    String.valueOf(tipoAtividade.getId()),
                    String.valueOf(atividade.getQuantidadeMinimaExecucaoPorRede() && cliente.possuiRede()
                            ? cliente.getIdClienteCentral() : cliente.getId()),
                    String.valueOf(rotina.getId()),
                    Utils.formatarDate(inicio.getTime(), "yyyy-MM-dd"),
                    Utils.formatarDate(fim.getTime(), "yyyy-MM-dd"),
                    String.valueOf((!contarComRuptura ? 1 : 0))
            };

            String sqlString = sql.toString();

            // With checklist executions joined, one activity can appear in several rows, so COUNT
            // becomes COUNT(DISTINCT a._id), the executado term is removed and its argument
            // dropped. The replace matches the exact text appended above (" AND a.executado = ? ")
            // and the "COUNT(a." prefix, so neither may change.
            if (sqlString.contains("execucao_modelo_check_list_atividade")) {
                sqlString = sqlString.replace("COUNT(a.", "COUNT(DISTINCT a.");
                sqlString = sqlString.replace("AND a.executado = ?", "");

                where = new String[]{
                        String.valueOf(tipoAtividade.getId()),
                        String.valueOf(atividade.getQuantidadeMinimaExecucaoPorRede() && cliente.possuiRede()
                                ? cliente.getIdClienteCentral() : cliente.getId()),
                        String.valueOf(rotina.getId()),
                        Utils.formatarDate(inicio.getTime(), "yyyy-MM-dd"),
                        Utils.formatarDate(fim.getTime(), "yyyy-MM-dd")
                };
            }

            cursor = db.rawQuery(sqlString, where);
            // A COUNT query returns one row, so the value is returned from the first iteration; 0
            // is only the fallback when no row comes back.
            while (cursor.moveToNext()) {
                return cursor.getInt(0);
            }
            return 0;
        } catch (Exception ex) {
            throw new DAOException("Erro ao pesquisar Atividades do Roteiro ", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Verifica se a atividade é extra e se é obrigatoria a execução dela
     *
     * @param atividade
     * @return
     * @throws DAOException
     */
    public int isAtividadeExtraObrigatoria(Cliente cliente, Date dataSelecionada, Atividade atividade)
            throws DAOException {

        // Returns 0, 1 or 2 based on the weekly minimum. It returns 1 when the remaining
        // executions (minimum minus executed) are positive and no more than the planned ones, 2
        // when executed already reaches the minimum, and 0 otherwise. "Planned" is
        // contarQuantidadeDeExecucoes with contarComRuptura true; "executed" is the call with
        // false. Example, minimum 3: executed 1 and planned 2 leave 2 remaining, 2 ≤ 2, so 1.
        // Executed 3 gives 2. Executed 0 with planned 1 gives 0.
        if (atividade.getQuantidadeMinimaExecucaoSemana() > 0) {

            // Checklist models with relations and more than one family are judged per family. Only
            // the roteiro's families that the model also lists are counted, each set on the
            // activity for the two counts and replaced by null afterwards. The result is 1 when
            // every family has remaining work within its planned count, or when no family fell
            // short. It is 2 when every family reached the minimum, otherwise 0. With no family
            // counted, liberadaPlanejar stays empty and the result is 1.
            if (atividade.getModeloChecklist() != null && atividade.getModeloChecklist().temRelacionamentos()
                    && atividade.getModeloChecklist().getFamilias().size() > 1) {

                FamiliaDAO familiaDAO = new FamiliaDAO(db);
                List<Boolean> liberadaPlanejar = new ArrayList<>();
                List<Boolean> naoLiberadaExecutada = new ArrayList<>();

                boolean modelosChecklist = false;

                // The families come from FamiliaDAO.listarPertenceAoRoteiro, so the activity's
                // RoteiroRotina must already reference its Roteiro.
                for (Familia familia : familiaDAO.listarPertenceAoRoteiro(atividade.getRoteiroRotina().getRoteiro())) {

                    if (!atividade.getModeloChecklist().getFamilias().contains(familia)) {
                        continue;
                    }

                    // setFamilia makes contarQuantidadeDeExecucoes take its family branch. After
                    // the counts, the activity's family is set to null.
                    atividade.setFamilia(familia);

                    int quantidadeExecucoesPlanejadas = contarQuantidadeDeExecucoes(cliente, dataSelecionada, atividade, false, true);
                    int quantidadeExecucoesComRupturas = contarQuantidadeDeExecucoes(cliente, dataSelecionada, atividade, false, false);
                    atividade.setFamilia(null);

                    int solicitadoAposExecucoesRealizadas = atividade.getQuantidadeMinimaExecucaoSemana().intValue()
                            - quantidadeExecucoesComRupturas;

                    if (solicitadoAposExecucoesRealizadas <= quantidadeExecucoesPlanejadas
                            && solicitadoAposExecucoesRealizadas > 0) {

                        liberadaPlanejar.add(true);
                        naoLiberadaExecutada.add(false);

                        continue;
                    }
                    liberadaPlanejar.add(false);

                    // A family that neither fits its planned count nor reached the minimum sets
                    // modelosChecklist, which turns the fallback result from 1 into 0. Example:
                    // families [fits, reached] give lists [true, false] and [false, true], neither
                    // all-true, and modelosChecklist stays false, so the result is 1. Adding a
                    // family that fell short makes it 0.
                    if (quantidadeExecucoesComRupturas >= atividade.getQuantidadeMinimaExecucaoSemana()) {
                        naoLiberadaExecutada.add(true);
                    } else {
                        naoLiberadaExecutada.add(false);
                        modelosChecklist = true;
                    }
                }

                if (!liberadaPlanejar.contains(false)) {
                    return 1;
                } else if (!naoLiberadaExecutada.contains(false)) {
                    return 2;
                } else {
                    if (!modelosChecklist) {
                        return 1;
                    }
                }
            } else {
                // Single-family or non-checklist case: the same two counts and thresholds applied
                // once to the activity as it is.
                int quantidadeExecucoesPlanejadas = contarQuantidadeDeExecucoes(cliente, dataSelecionada, atividade, false, true);
                int quantidadeExecucoesComRupturas = contarQuantidadeDeExecucoes(cliente, dataSelecionada, atividade, false, false);

                int solicitadoAposExecucoesRealizadas = atividade.getQuantidadeMinimaExecucaoSemana() - quantidadeExecucoesComRupturas;

                if (solicitadoAposExecucoesRealizadas <= quantidadeExecucoesPlanejadas
                        && solicitadoAposExecucoesRealizadas > 0) {
                    return 1;
                } else if (quantidadeExecucoesComRupturas >= atividade.getQuantidadeMinimaExecucaoSemana()) {
                    return 2;
                }
            }
        }
        return 0;
    }


    /**
     * Verifica se a atividade é extra e se é obrigatoria a execução dela
     *
     * @param atividade
     * @return
     * @throws DAOException
     */
    public int isAtividadeExtraObrigatoria(Cliente cliente, Date dataSelecionada, Atividade atividade, Familia familia)
            throws DAOException {

        // Same rules as the three-argument form, but for a multi-family checklist model only the
        // given family is counted. The activity's family is set for the two counts and set to null
        // afterwards.
        if (atividade.getQuantidadeMinimaExecucaoSemana() > 0) {

            if (atividade.getModeloChecklist() != null && atividade.getModeloChecklist().temRelacionamentos()
                    && atividade.getModeloChecklist().getFamilias().size() > 1) {

                atividade.setFamilia(familia);

                int quantidadeExecucoesPlanejadas = contarQuantidadeDeExecucoes(cliente, dataSelecionada, atividade, false, true);
                int quantidadeExecucoesComRupturas = contarQuantidadeDeExecucoes(cliente, dataSelecionada, atividade, false, false);
                atividade.setFamilia(null);

                int solicitadoAposExecucoesRealizadas = atividade.getQuantidadeMinimaExecucaoSemana() - quantidadeExecucoesComRupturas;

                if (solicitadoAposExecucoesRealizadas <= quantidadeExecucoesPlanejadas && solicitadoAposExecucoesRealizadas > 0) {
                    return 1;
                } else if (quantidadeExecucoesComRupturas >= atividade.getQuantidadeMinimaExecucaoSemana()) {
                    return 2;
                }
            } else {
                int quantidadeExecucoesPlanejadas = contarQuantidadeDeExecucoes(cliente, dataSelecionada, atividade, false, true);
                int quantidadeExecucoesComRupturas = contarQuantidadeDeExecucoes(cliente, dataSelecionada, atividade, false, false);

                int solicitadoAposExecucoesRealizadas = atividade.getQuantidadeMinimaExecucaoSemana() - quantidadeExecucoesComRupturas;

                if (solicitadoAposExecucoesRealizadas <= quantidadeExecucoesPlanejadas
                        && solicitadoAposExecucoesRealizadas > 0) {
                    return 1;
                } else if (quantidadeExecucoesComRupturas >= atividade.getQuantidadeMinimaExecucaoSemana()) {
                    return 2;
                }
            }
        }
        return 0;
    }

    /**
     * Marca a rotina do roteiro da atividade como executada. Quando a
     * preferencia de finalizar o roteiro completo estiver ativa, so marca se
     * nao houver atividade obrigatoria pendente.
     *
     * @param atividade
     * @throws DAOException
     */
    public void finalizar(Atividade atividade) throws DAOException {

        // Reads the preference FINALIZAR_ROTEIRO_COMPLETO through Utils.getPreferencia. When it is
        // false, the RoteiroRotina is marked executed at once; when true, only if
        // existeAtividadeObrigatoriaNaoExecutada finds nothing pending. In both branches
        // RoteiroRotinaDAO.salvar runs only when executado changes from false to true, so repeated
        // calls write nothing.
        Boolean finalizarRoteiroCompleto = Utils.getPreferencia(Boolean.class,
                Main.getAppContext(), "FINALIZAR_ROTEIRO_COMPLETO");

        if (!finalizarRoteiroCompleto) {
            RoteiroRotina roteiroRotina = atividade.getRoteiroRotina();
            if (!roteiroRotina.getExecutado()) {
                roteiroRotina.setExecutado(true);
                RoteiroRotinaDAO roteiroRotinaDAO = new RoteiroRotinaDAO(db);
                roteiroRotinaDAO.salvar(roteiroRotina);
            }
        } else {

            if (!existeAtividadeObrigatoriaNaoExecutada(atividade.getRoteiroRotina())) {
                RoteiroRotina roteiroRotina = atividade.getRoteiroRotina();
                if (!roteiroRotina.getExecutado()) {
                    roteiroRotina.setExecutado(true);
                    RoteiroRotinaDAO roteiroRotinaDAO = new RoteiroRotinaDAO(db);
                    roteiroRotinaDAO.salvar(roteiroRotina);
                }
            }
        }
    }

    /**
     * Pesquisar atividade por data/hora execução
     *
     * @param dataHoraExecucao
     * @param carregarDependencias
     * @return
     * @throws DAOException
     */
    public Atividade pesquisarPorDataHoraExecucao(Date dataHoraExecucao, boolean carregarDependencias)
            throws DAOException {

        // Exact match on the timestamp formatted to the second. The propagation methods space
        // their activities one second apart. Only the first matching row is returned, or null when
        // none matches.
        Cursor cursor = null;
        try {
            StringBuilder where = new StringBuilder();
            where.append("data_hora_execucao").append(" = ? ");
            String[] whereArgs = new String[]{
                    Utils.formatarDate(dataHoraExecucao, "yyyy-MM-dd HH:mm:ss")
            };

            cursor = db.query(tabela, Atividade.COLUNAS, where.toString(), whereArgs, null, null, null);
            if (cursor.moveToNext()) {
                return criarObjeto(cursor, carregarDependencias);
            }
            return null;
        } catch (Exception ex) {
            String msg = Main.getAppContext().getString(R.string.erro_pesquisar, tabela);
            throw new DAOException(msg, ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Pesquisar a primeira atividade nao executada dos tipos 5 e 12 do
     * produto no roteiro
     *
     * @param roteiro
     * @param produto
     * @throws DAOException
     */
    public Atividade pesquisarAtividadePesquisaNoRoteiroPorProduto(Roteiro roteiro, Produto produto)
            throws DAOException {

        // Next pending activity of type 5 or 12 linked to the product anywhere in the roteiro. The
        // type ids are written into the SQL, while executado = 0 is bound. The share and
        // total_gondola columns are selected here; without them, a later salvar of the returned
        // object by the propagation loop would write the model's defaults into those columns.
        Cursor cursor = null;
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT a.").append("_id").append(", ");
            sql.append(" a.").append("id_roteirorotina").append(", ");
            sql.append(" a.").append("id_tipoatividade").append(", ");
            sql.append(" a.").append("estoque").append(", ");
            sql.append(" a.").append("status_envio").append(", ");
            sql.append(" a.").append("comentario_ruptura").append(", ");
            sql.append(" a.").append("descricao_atividade").append(", ");
            sql.append(" a.").append("caixas_abertas").append(", ");
            sql.append(" a.").append("qtd_minima_execucao_semana").append(", ");
            sql.append(" a.").append("freq_qtd_minima_execucao_semana").append(", ");
            sql.append(" a.").append("data_primeira_atividade").append(", ");
            sql.append(" a.").append("inicio_tempo_atendimento").append(", ");
            sql.append(" a.").append("fim_tempo_atendimento").append(", ");
            sql.append(" a.").append("qtd_minima_execucao_rede").append(", ");
            sql.append(" a.").append("executado").append(", ");
            sql.append(" a.").append("aparelho").append(", ");
            sql.append(" a.").append("share_desejado").append(", ");
            sql.append(" a.").append("share_informado").append(", ");
            sql.append(" a.").append("total_gondola");
            sql.append(" FROM ").append("atividade").append(" a ");
            sql.append(" INNER JOIN ").append("roteiro_rotina").append(" rr ");
            sql.append(" ON a.").append("id_roteirorotina").append(" = rr.").append("_id");
            sql.append(" INNER JOIN ").append("atividade_has_produto").append(" ap ");
            sql.append(" ON a.").append("_id").append(" = ap.").append("id_atividade");
            sql.append(" INNER JOIN ").append("produto").append(" prod ");
            sql.append(" ON ap.").append("id_produto").append(" = prod.").append("_id");
            sql.append(" INNER JOIN ").append("roteiro").append(" r ");
            sql.append(" ON rr.").append("id_roteiro").append(" = r.").append("_id");
            sql.append(" WHERE r.").append("_id").append(" = ? ");
            sql.append(" AND prod.").append("_id").append(" = ? ");
            sql.append(" AND a.").append("id_tipoatividade").append(" IN (");
            sql.append(" 5, 12 ");
            sql.append(")");
            sql.append(" AND a.").append("executado").append(" = ? ");

            List<String> selectionArgs = new ArrayList<>();
            selectionArgs.add(String.valueOf(roteiro.getId()));
            selectionArgs.add(String.valueOf(produto.getId()));
            selectionArgs.add(String.valueOf(0));
            cursor = db.rawQuery(sql.toString(), selectionArgs.toArray(new String[selectionArgs.size()]));
            // Only the first row is built. With no row the method returns null, which ends the
            // propagation loop.
            while (cursor.moveToNext()) {
                return criarObjeto(cursor, true);
            }
            return null;
        } catch (Exception ex) {
            String msg = Main.getAppContext().getString(R.string.erro_listar_id, tabela, String.valueOf(roteiro.getId()));
            throw new DAOException(msg, ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Counterpart used to undo ruptura: the first executed activity (executado 1) with estoque 0
     * linked to the product in the roteiro. The column list omits inicio_tempo_atendimento,
     * fim_tempo_atendimento, the share columns and total_gondola, so the returned object holds the
     * model's defaults there. salvar in the reset path writes what the object holds.
     */
    public Atividade pesquisarAtividadeRupturaNoRoteiroPorProduto(Roteiro roteiro, Produto produto)
            throws DAOException {

        Cursor cursor = null;
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT a.").append("_id").append(", ");
            sql.append(" a.").append("id_roteirorotina").append(", ");
            sql.append(" a.").append("id_tipoatividade").append(", ");
            sql.append(" a.").append("estoque").append(", ");
            sql.append(" a.").append("status_envio").append(", ");
            sql.append(" a.").append("comentario_ruptura").append(", ");
            sql.append(" a.").append("descricao_atividade").append(", ");
            sql.append(" a.").append("caixas_abertas").append(", ");
            sql.append(" a.").append("qtd_minima_execucao_semana").append(", ");
            sql.append(" a.").append("freq_qtd_minima_execucao_semana").append(", ");
            sql.append(" a.").append("data_primeira_atividade").append(", ");
            sql.append(" a.").append("qtd_minima_execucao_rede").append(", ");
            sql.append(" a.").append("executado").append(", ");
            sql.append(" a.").append("aparelho");
            sql.append(" FROM ").append("atividade").append(" a ");
            sql.append(" INNER JOIN ").append("roteiro_rotina").append(" rr ");
            sql.append(" ON a.").append("id_roteirorotina").append(" = rr.").append("_id");
            sql.append(" INNER JOIN ").append("atividade_has_produto").append(" ap ");
            sql.append(" ON a.").append("_id").append(" = ap.").append("id_atividade");
            sql.append(" INNER JOIN ").append("produto").append(" prod ");
            sql.append(" ON ap.").append("id_produto").append(" = prod.").append("_id");
            sql.append(" INNER JOIN ").append("roteiro").append(" r ");
            sql.append(" ON rr.").append("id_roteiro").append(" = r.").append("_id");
            sql.append(" WHERE r.").append("_id").append(" = ? ");
            sql.append(" AND prod.").append("_id").append(" = ? ");
            sql.append(" AND a.").append("executado").append(" = ? ");
            sql.append(" AND a.").append("estoque").append(" = ? ");

            List<String> selectionArgs = new ArrayList<>();
            selectionArgs.add(String.valueOf(roteiro.getId()));
            selectionArgs.add(String.valueOf(produto.getId()));
            selectionArgs.add(String.valueOf(1));
            selectionArgs.add(String.valueOf(0));

            cursor = db.rawQuery(sql.toString(), selectionArgs.toArray(new String[selectionArgs.size()]));
            while (cursor.moveToNext()) {
                return criarObjeto(cursor, true);
            }
            return null;
        } catch (Exception ex) {
            String msg = Main.getAppContext().getString(R.string.erro_listar_id, tabela, String.valueOf(roteiro.getId()));
            throw new DAOException(msg, ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Pesquisar as atividades nao executadas do roteiro com produtos da
     * categoria
     *
     * @param roteiro
     * @param categoria
     * @throws DAOException
     */
    public List<Atividade> pesquisarAtividadeNoRoteiroPorProduto(Roteiro roteiro, Categoria categoria)
            throws DAOException {

        // All pending activities of the roteiro whose linked product belongs to the category. The
        // list is returned after the finally block and is empty when nothing matches.
        Cursor cursor = null;
        List<Atividade> atividades = new ArrayList<>();
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT a.").append("_id").append(", ");
            sql.append(" a.").append("id_roteirorotina").append(", ");
            sql.append(" a.").append("id_tipoatividade").append(", ");
            sql.append(" a.").append("estoque").append(", ");
            sql.append(" a.").append("status_envio").append(", ");
            sql.append(" a.").append("comentario_ruptura").append(", ");
            sql.append(" a.").append("descricao_atividade").append(", ");
            sql.append(" a.").append("caixas_abertas").append(", ");
            sql.append(" a.").append("qtd_minima_execucao_semana").append(", ");
            sql.append(" a.").append("freq_qtd_minima_execucao_semana").append(", ");
            sql.append(" a.").append("data_primeira_atividade").append(", ");
            sql.append(" a.").append("inicio_tempo_atendimento").append(", ");
            sql.append(" a.").append("fim_tempo_atendimento").append(", ");
            sql.append(" a.").append("qtd_minima_execucao_rede").append(", ");
            sql.append(" a.").append("executado").append(", ");
            sql.append(" a.").append("aparelho");
            sql.append(" FROM ").append("atividade").append(" a ");
            sql.append(" INNER JOIN ").append("roteiro_rotina").append(" rr ");
            sql.append(" ON a.").append("id_roteirorotina").append(" = rr.").append("_id");
            sql.append(" INNER JOIN ").append("atividade_has_produto").append(" ap ");
            sql.append(" ON a.").append("_id").append(" = ap.").append("id_atividade");
            sql.append(" INNER JOIN ").append("produto").append(" prod ");
            sql.append(" ON ap.").append("id_produto").append(" = prod.").append("_id");
            sql.append(" INNER JOIN ").append("categoria").append(" c ");
            sql.append(" ON prod.").append("id_categoria").append(" = c.").append("_id");
            sql.append(" INNER JOIN ").append("roteiro").append(" r ");
            sql.append(" ON rr.").append("id_roteiro").append(" = r.").append("_id");
            sql.append(" WHERE r.").append("_id").append(" = ? ");
            sql.append(" AND c.").append("_id").append(" = ? ");
            sql.append(" AND a.").append("executado").append(" = ? ");

            List<String> selectionArgs = new ArrayList<>();
            selectionArgs.add(String.valueOf(roteiro.getId()));
            selectionArgs.add(String.valueOf(categoria.getId()));
            selectionArgs.add(String.valueOf(0));
            cursor = db.rawQuery(sql.toString(), selectionArgs.toArray(new String[selectionArgs.size()]));
            while (cursor.moveToNext()) {
                atividades.add(criarObjeto(cursor, true));
            }
        } catch (Exception ex) {
            String msg = Main.getAppContext().getString(R.string.erro_listar_id, tabela, String.valueOf(roteiro.getId()));
            throw new DAOException(msg, ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return atividades;
    }

    /**
     * Aplica o mesmo motivo de ruptura as proximas atividades do mesmo
     * produto dentro do roteiro
     *
     * @param atividade
     * @param ruptura
     * @throws DAOException
     */
    public void rupturaParaAtividadeMesmoProdutoDentroDoRoteiro(Atividade atividade, MotivoRuptura ruptura)
            throws DAOException {

        // Marks every pending type-5 or type-12 activity of the same product in the roteiro as
        // ruptura, copying the motive id (when given) and the observation. Each one is saved as
        // executed with estoque false, at a time one second after the previous one, starting from
        // the source's execution time, which must be set. Example: a source at 10:00:00 gives
        // 10:00:01 and then 10:00:02. The loop relies on salvar persisting executado = 1 so that a
        // saved activity no longer matches the search.
        if (atividade.getProduto() != null) {

            Calendar dataHoraExecucao = Calendar.getInstance();
            dataHoraExecucao.setTime(atividade.getDataHoraExecucao());

            while (true) {
                Atividade proximaAtividade = pesquisarAtividadePesquisaNoRoteiroPorProduto(atividade.getRoteiroRotina()
                        .getRoteiro(), atividade.getProduto());

                if (proximaAtividade == null) {
                    break;
                } else if (ruptura != null) {
                    proximaAtividade.setComentarioRuptura(String.valueOf(ruptura.getId()));
                }
                dataHoraExecucao.add(Calendar.SECOND, 1);
                proximaAtividade.setObservacaoRuptura(atividade.getObservacaoRuptura());
                proximaAtividade.setEstoque(false);
                proximaAtividade.setExecutado(true);
                proximaAtividade.setDataHoraExecucao(dataHoraExecucao.getTime());
                salvar(proximaAtividade);

                // Same RoteiroRotina marking as finalizar, applied to the propagated activity's
                // RoteiroRotina. The pending check uses the source activity's RoteiroRotina.
                Boolean finalizarRoteiroCompleto = Utils.getPreferencia(Boolean.class,
                        Main.getAppContext(), "FINALIZAR_ROTEIRO_COMPLETO");

                if (!finalizarRoteiroCompleto) {
                    RoteiroRotina roteiroRotina = proximaAtividade.getRoteiroRotina();
                    if (!roteiroRotina.getExecutado()) {
                        roteiroRotina.setExecutado(true);
                        RoteiroRotinaDAO roteiroRotinaDAO = new RoteiroRotinaDAO(db);
                        roteiroRotinaDAO.salvar(roteiroRotina);
                    }
                } else {

                    if (!existeAtividadeObrigatoriaNaoExecutada(atividade.getRoteiroRotina())) {
                        RoteiroRotina roteiroRotina = proximaAtividade.getRoteiroRotina();
                        if (!roteiroRotina.getExecutado()) {
                            roteiroRotina.setExecutado(true);
                            RoteiroRotinaDAO roteiroRotinaDAO = new RoteiroRotinaDAO(db);
                            roteiroRotinaDAO.salvar(roteiroRotina);
                        }
                    }
                }
            }
        }
    }

    /**
     * Remove o vinculo das fotos com a atividade e apaga as fotos,
     * filtrando pela categoria quando informada
     *
     * @param atividade
     */
    public void apagarAtividadeRupturaFoto(Atividade atividade, Categoria categoria) throws DAOException {

        // Deletes the activity's photos. Each foto_has_atividade row, limited to photos in the
        // category through foto_has_categoria when one is given, is removed, and then its foto row
        // via apagar(id, "foto"). Both ids come from a long field and cursor.getInt, so the DELETE
        // text holds only numbers. With categoria null, every photo of the activity is removed.
        Cursor cursor = null;
        try {

            List<String> selectionArgs = new ArrayList<>();

            StringBuilder sql = new StringBuilder();
            sql.append("SELECT * FROM ").append("foto_has_atividade").append(" a ");
            if (categoria != null) {
                sql.append(" INNER JOIN ").append("foto").append(" f ");
                sql.append(" ON a.").append("id_foto").append(" = f.").append("_id");

                sql.append(" INNER JOIN ").append("foto_has_categoria").append(" fc ");
                sql.append(" ON f.").append("_id").append(" = fc.").append("id_foto");
            }
            sql.append(" WHERE a.").append("id_atividade").append(" = ? ");

            if (categoria != null) {
                sql.append(" AND fc.").append("id_categoria").append(" = ? ");
            }

            selectionArgs.add(String.valueOf(atividade.getId()));

            if (categoria != null) {
                selectionArgs.add(String.valueOf(categoria.getId()));
            }

            cursor = db.rawQuery(sql.toString(), selectionArgs.toArray(new String[selectionArgs.size()]));
            while (cursor.moveToNext()) {
                // With the joins, both foto_has_atividade and foto_has_categoria have an id_foto
                // column. getColumnIndex picks one of them, and the join conditions make both hold
                // the same value.
                int idx = cursor.getColumnIndex("id_foto");
                if (idx != -1) {
                    db.execSQL("DELETE FROM " + "foto_has_atividade" + " WHERE " + "id_atividade" + " = " +
                            String.valueOf(atividade.getId()) + " AND " + "id_foto" + " = " + cursor.getInt(idx));
                    apagar(String.valueOf(cursor.getInt(idx)), "foto");
                }
            }
        } catch (Exception ex) {
            String msg = Main.getAppContext().getString(R.string.erro_listar_id, tabela, String.valueOf(atividade.getId()));
            throw new DAOException(msg, ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Caso tenha alguma atividade com o mesmo produto que a atividade for
     * atualizada remover o motivo do estoque e a atualizar como atividade
     * normal.
     *
     * @param atividade
     * @throws DAOException
     */
    public void apagarRupturaParaAtividadeMesmoProdutoDentroDoRoteiro(Atividade atividade) throws DAOException {

        // Undoes ruptura for the same product. Each executed ruptura activity found is first
        // stripped of its photos. It is then deleted when it has the aparelho flag and type id 1;
        // otherwise it is reset to unexecuted with estoque true and no ruptura comment,
        // observation or execution time. Either way it stops matching
        // pesquisarAtividadeRupturaNoRoteiroPorProduto, which ends the loop. A null product does
        // nothing.
        if (atividade.getProduto() != null) {
            while (true) {
                Atividade proximaAtividade = pesquisarAtividadeRupturaNoRoteiroPorProduto(atividade.getRoteiroRotina()
                        .getRoteiro(), atividade.getProduto());

                if (proximaAtividade == null) {
                    break;
                } else {

                    apagarAtividadeRupturaFoto(proximaAtividade, null);

                    if (proximaAtividade.getAparelho() && proximaAtividade.getTipoAtividade().getId().intValue() == 1) {
                        apagar(proximaAtividade);
                    } else {

                        proximaAtividade.setComentarioRuptura(null);
                        proximaAtividade.setObservacaoRuptura(null);
                        proximaAtividade.setEstoque(true);
                        proximaAtividade.setExecutado(false);
                        proximaAtividade.setDataHoraExecucao(null);
                        salvar(proximaAtividade);
                    }
                }
            }
        }
    }

    /**
     * Aplica a ruptura da atividade informada as atividades da lista que
     * ainda nao possuem execucao.
     *
     * @param atividades
     * @param ruptura
     * @param atividade
     * @throws DAOException
     */
    public void rupturaParaAtividadeMesmoProdutoDentroDoRoteiro(
            List<Atividade> atividades, MotivoRuptura ruptura, Atividade atividade) throws DAOException {

        // List form: applies the source activity's ruptura to each given activity whose execucao
        // flag is false, with the same field changes, one-second spacing and RoteiroRotina marking
        // as the loop form. Activities with the flag set are left unchanged and do not advance the
        // time. The source's execution time must be set.
        Calendar dataHoraExecucao = Calendar.getInstance();
        dataHoraExecucao.setTime(atividade.getDataHoraExecucao());

        for (Atividade proximaAtividade : atividades) {
            boolean isFoto = proximaAtividade.getExecucao();

            if (!isFoto) {

                if (ruptura != null) {
                    proximaAtividade.setComentarioRuptura(String.valueOf(ruptura.getId()));
                }
                dataHoraExecucao.add(Calendar.SECOND, 1);
                proximaAtividade.setObservacaoRuptura(atividade.getObservacaoRuptura());
                proximaAtividade.setEstoque(false);
                proximaAtividade.setExecutado(true);
                proximaAtividade.setDataHoraExecucao(dataHoraExecucao.getTime());
                salvar(proximaAtividade);

                Boolean finalizarRoteiroCompleto = Utils.getPreferencia(Boolean.class,
                        Main.getAppContext(), "FINALIZAR_ROTEIRO_COMPLETO");

                if (!finalizarRoteiroCompleto) {
                    RoteiroRotina roteiroRotina = proximaAtividade.getRoteiroRotina();
                    if (!roteiroRotina.getExecutado()) {
                        roteiroRotina.setExecutado(true);
                        RoteiroRotinaDAO roteiroRotinaDAO = new RoteiroRotinaDAO(db);
                        roteiroRotinaDAO.salvar(roteiroRotina);
                    }
                } else {

                    if (!existeAtividadeObrigatoriaNaoExecutada(atividade.getRoteiroRotina())) {
                        RoteiroRotina roteiroRotina = proximaAtividade.getRoteiroRotina();
                        if (!roteiroRotina.getExecutado()) {
                            roteiroRotina.setExecutado(true);
                            RoteiroRotinaDAO roteiroRotinaDAO = new RoteiroRotinaDAO(db);
                            roteiroRotinaDAO.salvar(roteiroRotina);
                        }
                    }
                }
            }
        }
    }


    /**
     * First type-2 activity of the roteiro linked to the family through atividade_has_familia,
     * built with dependencies; null when none exists.
     */
    public Atividade pesquisarAtividadePorFotoFamiliaCliente(Familia familia,
                                                             Roteiro roteiro) throws DAOException {

        Cursor cursor = null;
        try {
            new Atividade();
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT a.").append("_id").append(", ");
            sql.append(" a.").append("id_roteirorotina").append(", ");
            sql.append(" a.").append("id_tipoatividade").append(", ");
            sql.append(" a.").append("estoque").append(", ");
            sql.append(" a.").append("status_envio").append(", ");
            sql.append(" a.").append("comentario_ruptura").append(", ");
            sql.append(" a.").append("descricao_atividade").append(", ");
            sql.append(" a.").append("caixas_abertas").append(", ");
            sql.append(" a.").append("qtd_minima_execucao_semana").append(", ");
            sql.append(" a.").append("freq_qtd_minima_execucao_semana").append(", ");
            sql.append(" a.").append("data_primeira_atividade").append(", ");
            sql.append(" a.").append("inicio_tempo_atendimento").append(", ");
            sql.append(" a.").append("fim_tempo_atendimento").append(", ");
            sql.append(" a.").append("qtd_minima_execucao_rede").append(", ");
            sql.append(" a.").append("executado").append(", ");
            sql.append(" a.").append("aparelho");
            sql.append(" FROM ").append("atividade").append(" a ");

            sql.append(" INNER JOIN ").append("atividade_has_familia").append(" af ");
            sql.append(" ON a.").append("_id").append(" = af.").append("id_atividade");

            sql.append(" INNER JOIN ").append("roteiro_rotina").append(" rr ");
            sql.append(" ON a.").append("id_roteirorotina").append(" = rr.").append("_id");

            sql.append(" INNER JOIN ").append("roteiro").append(" r ");
            sql.append(" ON rr.").append("id_roteiro").append(" = r.").append("_id");

            sql.append(" WHERE a.").append("id_tipoatividade").append(" = ? ");
            sql.append(" AND af.").append("id_familia").append(" = ?");
            sql.append(" AND r.").append("_id").append(" = ?");

            List<String> selectionArgs = new ArrayList<>();
            selectionArgs.add(String.valueOf(2));
            selectionArgs.add(String.valueOf(familia.getId()));
            selectionArgs.add(String.valueOf(roteiro.getId()));

            cursor = db.rawQuery(sql.toString(), selectionArgs.toArray(new String[selectionArgs.size()]));
            while (cursor.moveToNext()) {
                return criarObjeto(cursor, true);
            }
            return null;
        } catch (Exception ex) {
            String msg = Main.getAppContext().getString(R.string.erro_listar_id, tabela, String.valueOf(familia.getId()));
            throw new DAOException(msg, ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Roteiro-wide version of the fallback search in pesquisar(RoteiroRotina, String). It first
     * looks for an unexecuted activity linked directly to a product with this barcode, then for
     * one whose checklist model contains that product. Both queries order by rotina sequence and
     * description and take one row.
     */
    public Atividade pesquisarAtividadeNoRoteiroPorCodigoBarrasProduto(Roteiro roteiro,
                                                                       String codigoBarras) throws DAOException {

        Cursor cursor = null;
        try {
            StringBuilder sql = new StringBuilder();

            sql.append(" SELECT a.* FROM ").append("atividade").append(" a ");
            sql.append(" INNER JOIN ").append("atividade_has_produto").append(" ap ");
            sql.append(" ON a.").append("_id").append(" = ap.").append("id_atividade");
            sql.append(" INNER JOIN ").append("produto").append(" p ");
            sql.append(" ON ap.").append("id_produto").append(" = p.").append("_id");
            sql.append(" INNER JOIN ").append("roteiro_rotina").append(" rr ");
            sql.append(" ON rr.").append("_id").append(" = a.").append("id_roteirorotina");
            sql.append(" INNER JOIN ").append("roteiro").append(" ro ");
            sql.append(" ON rr.").append("id_roteiro").append(" = ro.").append("_id");
            sql.append(" INNER JOIN ").append("rotina").append(" r ");
            sql.append(" ON rr.").append("id_rotina").append(" = r.").append("_id");
            sql.append(" WHERE ro.").append("_id").append(" = ? ");
            sql.append(" AND p.").append("codigo_barras").append(" = ? ");
            sql.append(" AND a.").append("data_hora_execucao").append(" IS NULL ");
            sql.append(" ORDER BY r.").append("sequencia").append(", a.").append("descricao_atividade").append(" LIMIT 1 ");


            List<String> selectionArgs = new ArrayList<>();
            selectionArgs.add(String.valueOf(roteiro.getId()));
            selectionArgs.add(codigoBarras);


            cursor = db.rawQuery(sql.toString(), selectionArgs.toArray(new String[selectionArgs.size()]));
            if (cursor.moveToNext()) {
                return criarObjeto(cursor, true);
            } else {
                // The first cursor is closed before the variable is reused; the finally block
                // closes the second.
                cursor.close();
                sql = new StringBuilder();
                sql.append(" SELECT a.* FROM ").append("atividade").append(" a ");
                sql.append(" INNER JOIN ").append("atividade_has_modelo_check_list").append(" amc ");
                sql.append(" ON amc.").append("id_atividade").append(" = a.").append("_id");
                sql.append(" INNER JOIN ").append("modelo_checklist").append(" mc ");
                sql.append(" ON mc.").append("_id").append(" = amc.").append("id_modelo_check_list");
                sql.append(" INNER JOIN ").append("modelo_checklist_has_produto").append(" mcp ");
                sql.append(" ON mc.").append("_id").append(" = mcp.").append("id_modelo_checklist");
                sql.append(" INNER JOIN ").append("produto").append(" p ");
                sql.append(" ON p.").append("_id").append(" = mcp.").append("id_produto");
                sql.append(" INNER JOIN ").append("roteiro_rotina").append(" rr ");
                sql.append(" ON rr.").append("_id").append(" = a.").append("id_roteirorotina");
                sql.append(" INNER JOIN ").append("roteiro").append(" ro ");
                sql.append(" ON rr.").append("id_roteiro").append(" = ro.").append("_id");
                sql.append(" INNER JOIN ").append("rotina").append(" r ");
                sql.append(" ON rr.").append("id_rotina").append(" = r.").append("_id");
                sql.append(" WHERE ro.").append("_id").append(" = ? ");
                sql.append(" AND p.").append("codigo_barras").append(" = ? ");
                sql.append(" AND a.").append("data_hora_execucao").append(" IS NULL ");
                sql.append(" ORDER BY r.").append("sequencia").append(", a.").append("descricao_atividade").append(" LIMIT 1 ");

                selectionArgs = new ArrayList<>();
                selectionArgs.add(String.valueOf(roteiro.getId()));
                selectionArgs.add(codigoBarras);


                cursor = db.rawQuery(sql.toString(), selectionArgs.toArray(new String[selectionArgs.size()]));
                if (cursor.moveToNext()) {
                    return criarObjeto(cursor, true);
                }
            }
            return null;
        } catch (Exception ex) {
            String msg = Main.getAppContext().getString(R.string.erro_listar_id, tabela, String.valueOf(roteiro.getId()));
            throw new DAOException(msg, ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
