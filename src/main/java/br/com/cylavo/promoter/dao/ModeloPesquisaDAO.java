/*
 * Persists survey models (modelo_pesquisa rows with a description, a date range and an excluded
 * flag) and reads them back. listar returns all of them, and listarAtivos returns only those whose
 * range covers the current day and that are not excluded. Dates are written and parsed as
 * yyyy-MM-dd text, and listarAtivos compares against that same text form. Deleting a model first
 * walks its route routines and their activities through related DAOs that share the same
 * SQLiteDatabase. It removes the executed data attached to each activity before the model row
 * itself.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.ModeloPesquisa;
import br.com.cylavo.promoter.model.RoteiroRotina;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ModeloPesquisaDAO extends GenericoDAO<Integer, ModeloPesquisa> {
    public ModeloPesquisaDAO( SQLiteDatabase db ) {
        super("modelo_pesquisa", db);
    }

    @Override
    public boolean recriarTabela() throws DAOException {
        return recriarTabela(ModeloPesquisa.CREATE_TABLE);
    }

    @Override
    public boolean salvar( ModeloPesquisa objeto ) throws DAOException {
        ContentValues linha = new ContentValues();
        linha.put( "_id", objeto.getId() );
        linha.put( "descricao", objeto.getDescricao() );
        // Zero-padded year-month-day text sorts in the same order as the dates, which is what lets
        // listarAtivos compare these columns with <= and >=.
        linha.put( "data_inicial", Utils.formatarDate(objeto.getDataInicio(), "yyyy-MM-dd"));
        linha.put( "data_final", Utils.formatarDate(objeto.getDataFinal(), "yyyy-MM-dd") );
        linha.put( "excluido", objeto.getExcluido() );

        // An existence check that does not load related entities decides which path the inherited
        // salvar overload takes for this row.
        boolean existe = pesquisar( objeto.getId(), ModeloPesquisa.COLUNAS, false ) != null;
        return salvar( linha, existe );
    }

    @Override
    public boolean apagar( ModeloPesquisa objeto ) throws DAOException {
        RoteiroRotinaDAO roteiroRotinaDAO = new RoteiroRotinaDAO(db);
        AtividadeDAO atividadeDAO = new AtividadeDAO(db);
        PesquisaPrecoDAO pesquisaPrecoDAO = new PesquisaPrecoDAO(db);
        ExecucaoModeloChecklistAtividadeDAO execucaoModeloChecklistAtividadeDAO = new ExecucaoModeloChecklistAtividadeDAO(db);

        // pesquisando os roteiros da pesquisa
        for(final RoteiroRotina roteiroRotina : roteiroRotinaDAO.listar(objeto, false )){
            // pesquisando as atividades do roteiro da pesquisa
            for(final Atividade atividade : atividadeDAO.listar(roteiroRotina, false)){
                // apagando os precos executados da atividade da pesquisa
                pesquisaPrecoDAO.apagar(atividade);
                // apagando os checklists executados da atividade da pesquisa
                execucaoModeloChecklistAtividadeDAO.apagar(atividade);

                atividadeDAO.apagar(atividade);
            }
        }

        // The model row is removed last, after the activity data that depends on it.
        return apagar( String.valueOf( objeto.getId() ), "modelo_pesquisa" );
    }

    @Override
    public List<ModeloPesquisa> listar( boolean carregarRelacionados, String... ordem ) throws DAOException {
        Cursor cursor = null;
        List<ModeloPesquisa> lista = null;
        try {
            lista = new ArrayList<>();
            // No selection, so every model is returned, including excluded ones and those outside
            // their date range.
            cursor = db.query( tabela, ModeloPesquisa.COLUNAS, null, null, null, null, criarOrderBy( ordem ) );
            while (cursor.moveToNext()) {
                lista.add( criarObjeto( cursor, carregarRelacionados ) );
            }
        } catch (Exception e) {
            String msg = Main.getAppContext().getString( R.string.erro_listar, tabela );
            throw new DAOException( msg, e );
        } finally {
            if (cursor != null) cursor.close();
        }
        return lista;
    }

    public List<ModeloPesquisa> listarAtivos( boolean carregarRelacionados, String... ordem ) throws DAOException {
        Cursor cursor = null;
        List<ModeloPesquisa> lista = null;
        try {
            lista = new ArrayList<>();

            // A single Date captures the current instant, so both bounds are derived from the same
            // moment.
            final Date hoje = new Date();
            StringBuilder where = new StringBuilder();
            where.append( "data_inicial" ).append(" <= ? ");
            where.append(" AND ");
            where.append( "data_final" ).append(" >= ? ");
            where.append(" AND ");
            where.append( "excluido" ).append(" = ? ");

            // Both bounds are cut to day precision by the yyyy-MM-dd pattern. A model is therefore
            // active when its start date is on or before today and its end date is on or after
            // today. The third argument keeps only rows with excluido 0.
            String[] whereArgs = {
                Utils.formatarDate(Utils.getInicio(hoje), "yyyy-MM-dd"),
                Utils.formatarDate(Utils.getFinal(hoje), "yyyy-MM-dd"),
                String.valueOf(0)
            };

            cursor = db.query( tabela, ModeloPesquisa.COLUNAS, where.toString(), whereArgs, null, null, criarOrderBy( ordem ) );
            while (cursor.moveToNext()) {
                lista.add( criarObjeto( cursor, carregarRelacionados ) );
            }
        } catch (Exception e) {
            String msg = Main.getAppContext().getString( R.string.erro_listar, tabela );
            throw new DAOException( msg, e );
        } finally {
            if (cursor != null) cursor.close();
        }
        return lista;
    }

    @Override
    protected ModeloPesquisa criarObjeto( Cursor cursor, boolean carregarRelacionados ) throws DAOException {
        ModeloPesquisa entidade = new ModeloPesquisa();
        // _id is read without a presence check, so any projection used with this method must
        // include it.
        entidade.setId( cursor.getInt( cursor.getColumnIndex( "_id" ) ) );
        int indice;

        // descricao
        indice = cursor.getColumnIndex( "descricao" );
        if (indice != -1) {
            entidade.setDescricao( cursor.getString( indice ) );
        }

        // data_inicial
        indice = cursor.getColumnIndex( "data_inicial" );
        if (indice != -1) {
            // Parsed back with the same yyyy-MM-dd pattern that salvar writes.
            entidade.setDataInicio( Utils.parseDate( cursor.getString( indice ), "yyyy-MM-dd" ) );
        }

        // data_final
        indice = cursor.getColumnIndex( "data_final" );
        if (indice != -1) {
            entidade.setDataFinal( Utils.parseDate( cursor.getString( indice ), "yyyy-MM-dd" ) );
        }

        // excluido
        indice = cursor.getColumnIndex( "excluido" );
        if (indice != -1) {
            // Any nonzero stored value marks the model as excluded.
            entidade.setExcluido( cursor.getInt( indice ) == 0 ? false : true );
        }

        return entidade;
    }
}
