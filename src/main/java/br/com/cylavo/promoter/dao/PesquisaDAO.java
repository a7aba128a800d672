/*
 * Stores survey rows in a SQLite table named "pesquisa" and rebuilds Pesquisa objects from
 * cursors. Creating a survey inserts a row, then saves the model's route routines and their
 * activities again under new negative ids, linked to the new survey. For activities of type 14 it
 * also adds an empty checklist execution row. Deleting walks the same tree bottom-up, from price
 * and checklist rows to activities, routines and finally the survey. Every query goes through
 * criarObjeto, and every helper DAO it creates shares the database handle given to the
 * constructor.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.enuns.StatusEnvio;
import br.com.cylavo.promoter.enuns.StatusPesquisa;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.ExecucaoModeloChecklistAtividade;
import br.com.cylavo.promoter.model.ModeloPesquisa;
import br.com.cylavo.promoter.model.Pesquisa;
import br.com.cylavo.promoter.model.RoteiroRotina;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PesquisaDAO extends GenericoDAO<Integer, Pesquisa> {

    public PesquisaDAO(SQLiteDatabase db) {
        super("pesquisa", db);
    }

    @Override
    public boolean recriarTabela() throws DAOException {
        return this.recriarTabela(Pesquisa.CREATE_TABLE);
    }

    @Override
    public boolean salvar(Pesquisa pesquisa) throws DAOException {
        ContentValues valores = new ContentValues();
        valores.put("_id", pesquisa.getId());
        // The date is stored as text in this exact pattern, and criarObjeto parses it back with
        // the same pattern, so both must change together.
        valores.put("data", Utils.formatarDate(pesquisa.getData(), "yyyy-MM-dd HH:mm:ss"));
        valores.put("id_modelo_pesquisa", pesquisa.getModeloPesquisa().getId());
        valores.put("id_cliente", pesquisa.getCliente().getId());
        // Stores the enum constant name; criarObjeto reads it with StatusPesquisa.valueOf, so
        // renaming a constant makes older rows unreadable.
        valores.put("status", pesquisa.getStatus().name());
        valores.put("sincronizado", pesquisa.getSincronizado());

        // The second argument is true only when a row with this id is already found, so this
        // lookup decides how GenericoDAO.salvar treats the values.
        return this.salvar(valores, this.pesquisar(pesquisa.getId(), Pesquisa.COLUNAS, false) != null);
    }

    public Pesquisa criar(ModeloPesquisa modeloPesquisa, Cliente cliente) throws DAOException {
        ContentValues valores = new ContentValues();
        // No "_id" is put here, so the id is not chosen by this method.
        valores.put("data", Utils.formatarDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
        valores.put("id_modelo_pesquisa", modeloPesquisa.getId());
        valores.put("id_cliente", cliente.getId());
        valores.put("status", StatusPesquisa.EXECUCAO.name());
        // New surveys start as synchronized, so listarNaoEnviado does not return them until this
        // flag is cleared and saved.
        valores.put("sincronizado", true);

        // On a failed insert nothing is copied and the caller gets null.
        if (!this.salvar(valores, false)) {
            return null;
        }

        Pesquisa pesquisa = new Pesquisa();
        // The id is read back only if salvar placed "_id" into the same ContentValues; otherwise
        // the survey keeps its default id, and the routines below are linked to it.
        if (valores.containsKey("_id")) {
            pesquisa.setId(valores.getAsLong("_id").intValue());
        }

        RoteiroRotinaDAO roteirorotinaDAO = new RoteiroRotinaDAO(this.db);
        List<RoteiroRotina> roteiroRotinas = roteirorotinaDAO.listar(modeloPesquisa, false);
        AtividadeDAO atividadeDAO = new AtividadeDAO(this.db);
        ExecucaoModeloChecklistAtividadeDAO execucaoModeloChecklistAtividadeDAO = new ExecucaoModeloChecklistAtividadeDAO(this.db);
        PerguntaDAO perguntaDAO = new PerguntaDAO(this.db);

        // Copia roteiros e atividades do modelo para a pesquisa, usando ids locais negativos
        for (RoteiroRotina roteiroRotina : roteiroRotinas) {
            // The model routine's id is kept because its activities are listed by that old id
            // below, after the object itself has been renumbered.
            Integer roteirorotinaId = roteiroRotina.getId();
            // The new id is always below zero and below the current smallest id: a smallest id of
            // -3 gives -4, and a smallest id of 5 gives -6.
            roteiroRotina.setId(Math.abs(roteirorotinaDAO.getMenorId().intValue()) * -1 - 1);
            roteiroRotina.setModeloPesquisa(null);
            roteiroRotina.setPesquisa(pesquisa);
            roteiroRotina.setExecutado(false);
            roteirorotinaDAO.salvar(roteiroRotina);
            List<Atividade> atividades = atividadeDAO.listar(new RoteiroRotina(roteirorotinaId), false);
            for (Atividade atividade : atividades) {
                // The model activity's id is kept so that the checklist question can be looked up
                // from it after renumbering.
                Long id = atividade.getId();
                // Same rule as for routines, in long arithmetic: a smallest id of -7 gives -8.
                atividade.setId(Math.abs(atividadeDAO.getMenorId().longValue()) * -1L - 1L);
                atividade.setExecutado(false);
                atividade.setStatusEnvio(StatusEnvio.NAO_ENVIADO);
                atividade.setRoteiroRotina(roteiroRotina);
                atividadeDAO.salvar(atividade);

                // Only activities of type 14 get a checklist execution row. It starts with an
                // empty value, and its question is found through the original model activity.
                if (atividade.getTipoAtividade().getId() == 14) {
                    ExecucaoModeloChecklistAtividade modeloChecklistAtividade = new ExecucaoModeloChecklistAtividade();
                    modeloChecklistAtividade.setAtividade(atividade);
                    modeloChecklistAtividade.setSincronizado(true);
                    modeloChecklistAtividade.setPergunta(perguntaDAO.pesquisar(new Atividade(id),false));
                    modeloChecklistAtividade.setValor("");
                    execucaoModeloChecklistAtividadeDAO.salvar(modeloChecklistAtividade);
                }
            }
        }
        // Re-reading the row returns the stored columns, with model and client as id-only
        // placeholders.
        return this.pesquisar(pesquisa.getId(), Pesquisa.COLUNAS, false);
    }

    @Override
    public boolean apagar(Pesquisa pesquisa) throws DAOException {
        RoteiroRotinaDAO roteirorotinaDAO = new RoteiroRotinaDAO(this.db);
        AtividadeDAO atividadeDAO = new AtividadeDAO(this.db);
        PesquisaPrecoDAO pesquisaPrecoDAO = new PesquisaPrecoDAO(this.db);
        ExecucaoModeloChecklistAtividadeDAO execucaoModeloChecklistAtividadeDAO = new ExecucaoModeloChecklistAtividadeDAO(this.db);

        // Children are removed before their parents: price and checklist rows, then the activity,
        // then the routine, and the survey row last.
        List<RoteiroRotina> roteiroRotinas = roteirorotinaDAO.listar(pesquisa, false);
        for (RoteiroRotina roteiroRotina : roteiroRotinas) {
            List<Atividade> atividades = atividadeDAO.listar(roteiroRotina, false);
            for (Atividade atividade : atividades) {
                pesquisaPrecoDAO.apagar(atividade);
                execucaoModeloChecklistAtividadeDAO.apagar(atividade);
                atividadeDAO.apagar(atividade);
            }
            roteirorotinaDAO.apagar(roteiroRotina);
        }

        // Deletes by the survey id as a string.
        return this.apagar(String.valueOf(pesquisa.getId()), "pesquisa");
    }

    /**
     * Returns the first row with the given status, or null if there is none. With no ORDER BY,
     * which row comes first when several match is up to SQLite.
     */
    public Pesquisa pesquisar(StatusPesquisa status, boolean carregarReferencias) throws DAOException {
        Cursor cursor = null;
        Pesquisa pesquisa = null;

        try {
            cursor = this.db.query(this.tabela, Pesquisa.COLUNAS, "status = ?", new String[]{status.name()}, null, null, null);

            if (cursor.moveToNext()) {
                pesquisa = this.criarObjeto(cursor, carregarReferencias);
            }
        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_pesquisar_id, this.tabela, String.valueOf(status.getDescricao())), e);
        } finally {
            // The cursor is closed on both success and failure.
            if (cursor != null) cursor.close();
        }

        return pesquisa;
    }

    @Override
    public List<Pesquisa> listar(boolean carregarReferencias, String... ordenacoes) throws DAOException {
        Cursor cursor = null;
        List<Pesquisa> pesquisas = null;

        try {
            pesquisas = new ArrayList<>();
            // Passes the caller's ordering columns to criarOrderBy; with none given, the row order
            // is up to SQLite.
            cursor = this.db.query(this.tabela, Pesquisa.COLUNAS, null, null, null, null, this.criarOrderBy(ordenacoes));

            while (cursor.moveToNext()) {
                pesquisas.add(this.criarObjeto(cursor, carregarReferencias));
            }
        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, this.tabela), e);
        } finally {
            if (cursor != null) cursor.close();
        }

        return pesquisas;
    }

    public List<Pesquisa> listar(ModeloPesquisa modeloPesquisa, boolean carregarReferencias, String... ordenacoes) throws DAOException {
        Cursor cursor = null;
        List<Pesquisa> pesquisas = null;

        try {
            pesquisas = new ArrayList<>();
            // Filters on the model id; a model with no surveys yields an empty list rather than
            // null.
            cursor = this.db.query(this.tabela, Pesquisa.COLUNAS, "id_modelo_pesquisa = ?",new String[] {String.valueOf(modeloPesquisa.getId())}, null, null, this.criarOrderBy(ordenacoes));

            while (cursor.moveToNext()) {
                pesquisas.add(this.criarObjeto(cursor, carregarReferencias));
            }
        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_listar_id, this.tabela, String.valueOf(modeloPesquisa.getId())), e);
        } finally {
            if (cursor != null) cursor.close();
        }

        return pesquisas;
    }

    public List<Pesquisa> listarNaoEnviado(boolean carregarReferencias) throws DAOException {
        Cursor cursor = null;
        List<Pesquisa> pesquisas = null;

        try {
            pesquisas = new ArrayList<>();
            // ContentValues stores booleans as 1 or 0, so matching "0" selects surveys that are
            // not yet synchronized.
            cursor = this.db.query(this.tabela, Pesquisa.COLUNAS, "sincronizado = ? ", new String[]{String.valueOf(0)}, null, null, null);
            while (cursor.moveToNext()) {
                pesquisas.add(this.criarObjeto(cursor, carregarReferencias));
            }
        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, this.tabela), e);
        } finally {
            if (cursor != null) cursor.close();
        }

        return pesquisas;
    }

    @Override
    protected Pesquisa criarObjeto(Cursor cursor, boolean carregarReferencias) throws DAOException {
        Pesquisa pesquisa = new Pesquisa();
        // Only "_id" is read without a presence check; each column below is optional, and a
        // projection without it leaves that field unset.
        pesquisa.setId(cursor.getInt(cursor.getColumnIndex("_id")));

        int index = cursor.getColumnIndex("data");
        if (index != -1) {
            pesquisa.setData(Utils.parseDate(cursor.getString(index), "yyyy-MM-dd HH:mm:ss"));
        }
        index = cursor.getColumnIndex("id_modelo_pesquisa");
        if (index != -1) {
            // The same flag is passed on, so loading the model or client may in turn load their
            // own references.
            if (carregarReferencias) {
                ModeloPesquisaDAO modeloPesquisaDAO = new ModeloPesquisaDAO(this.db);
                pesquisa.setModeloPesquisa(modeloPesquisaDAO.pesquisar(cursor.getInt(index), ModeloPesquisa.COLUNAS, carregarReferencias));
            } else {
                // Without reference loading, the model holds only its id.
                pesquisa.setModeloPesquisa(new ModeloPesquisa(cursor.getInt(index)));
            }
        }
        index = cursor.getColumnIndex("id_cliente");
        if (index != -1) {
            if (carregarReferencias) {
                ClienteDAO clienteDAO = new ClienteDAO(this.db);
                pesquisa.setCliente(clienteDAO.pesquisar(cursor.getInt(index), Cliente.COLUNAS, carregarReferencias));
            } else {
                pesquisa.setCliente(new Cliente(cursor.getInt(index)));
            }
        }

        index = cursor.getColumnIndex("status");
        if (index != -1) {
            pesquisa.setStatus(StatusPesquisa.valueOf(cursor.getString(index)));
        }

        index = cursor.getColumnIndex("sincronizado");
        if (index != -1) {
            // Any nonzero value counts as synchronized.
            pesquisa.setSincronizado((cursor.getInt(index) == 0 ? false : true));
        }

        return pesquisa;
    }

}
