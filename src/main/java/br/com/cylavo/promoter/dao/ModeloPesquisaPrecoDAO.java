/*
 * Persists price-survey models together with their linked data and reads them back fully
 * populated. salvar first saves the model's family and product configuration objects through their
 * own DAOs, then inserts any missing model-to-family links into
 * modelo_pesquisa_preco_has_familia1, and only then writes the model row itself. criarObjeto maps
 * the scalar columns of a row and then always runs two extra queries, one on the family link table
 * and one on modelo_pesquisa_preco_has_produto. It loads each linked Familia and Produto through
 * its DAO on the same SQLiteDatabase. recriarTabela rebuilds six tables from the CREATE_TABLE
 * statements of the model and its nested and related classes.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.ModeloPesquisaPreco;
import br.com.cylavo.promoter.model.ModeloPesquisaPrecoFamilia;
import br.com.cylavo.promoter.model.ModeloPesquisaPrecoProduto;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoter.model.TipoAtividade;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

public class ModeloPesquisaPrecoDAO extends GenericoDAO<Integer, ModeloPesquisaPreco> {
    public ModeloPesquisaPrecoDAO( SQLiteDatabase db ) {
        super("modelo_pesquisa_preco", db);
    }

    @Override
    public boolean recriarTabela() throws DAOException {
        // Each later call runs only while every earlier one returned true, because &&
        // short-circuits. The first false stops the chain, leaves the remaining tables untouched
        // and becomes the result.
        boolean sucesso = recriarTabela(ModeloPesquisaPreco.CREATE_TABLE);
        sucesso = sucesso && recriarTabela(ModeloPesquisaPreco.ModeloPesquisaPrecoFamilia.CREATE_TABLE);
        sucesso = sucesso && recriarTabela(ModeloPesquisaPrecoFamilia.CREATE_TABLE);
        sucesso = sucesso && recriarTabela(ModeloPesquisaPrecoFamilia.ModeloPesquisaPrecoFamiliaMarcaConcorrente.CREATE_TABLE);
        sucesso = sucesso && recriarTabela(ModeloPesquisaPrecoProduto.CREATE_TABLE);
        sucesso = sucesso && recriarTabela(ModeloPesquisaPrecoProduto.ModeloPesquisaPrecoProdutoMarcaConcorrente.CREATE_TABLE);
        return sucesso;
    }

    @Override
    public boolean salvar( ModeloPesquisaPreco objeto ) throws DAOException {
        ContentValues linha = new ContentValues();
        // The object's own _id is written, and getTipoAtividade must be non-null because its id is
        // read directly.
        linha.put( "_id", objeto.getId() );
        linha.put( "descricao", objeto.getDescricao() );
        linha.put( "ativo" , objeto.getAtivo() );
        linha.put( "usar_historico" , objeto.getUsarHistorico() );
        linha.put( "id_tipo_atividade", objeto.getTipoAtividade().getId());
        linha.put( "quantidade_minima_execucao", objeto.getQuantidadeMinimaExecucao() );
        linha.put( "informar_quantidade_frentes", objeto.getInformarFrentes() );
        linha.put( "concorrente_obrigatorio", objeto.getConcorrenteObrigatorio() );
        linha.put( "tirar_foto", objeto.getTirarFoto() );

        // salvando as familias do modelo
        if(objeto.getModeloPesquisaPrecoFamilias().size() > 0){
            ModeloPesquisaPrecoFamiliaDAO familiaDAO = new ModeloPesquisaPrecoFamiliaDAO(db);
            for(final ModeloPesquisaPrecoFamilia familia : objeto.getModeloPesquisaPrecoFamilias()) {
                familiaDAO.salvar(familia);
            }
        }

        // salvando os produtos
        if(objeto.getModeloPesquisaPrecoProdutos().size() > 0){
            ModeloPesquisaPrecoProdutoDAO produtoDAO = new ModeloPesquisaPrecoProdutoDAO(db);
            for(final ModeloPesquisaPrecoProduto produto : objeto.getModeloPesquisaPrecoProdutos()){
                produtoDAO.salvar(produto);
            }
        }

        // salvando o relacionamento do modelo preco e familia
        if(objeto.getFamilias().size() > 0){
            for(final Familia familia : objeto.getFamilias()){
                StringBuilder where = new StringBuilder();
                where.append("id_modelo_pesquisa_preco").append(" = ? AND ");
                where.append("id_familia").append(" = ? ");

                // The pair is matched on both ids. Example: model 7 with families 12 and 15
                // queries (7, 12) and (7, 15), and inserts each pair that finds no row.
                String[] whereArgs = { String.valueOf(objeto.getId()), String.valueOf(familia.getId()) } ;

                Cursor cursor = null;
                try{
                    cursor = db.query("modelo_pesquisa_preco_has_familia1", ModeloPesquisaPreco.ModeloPesquisaPrecoFamilia.COLUNAS,
                            where.toString(), whereArgs, null, null, null);
                    // Zero matching rows means this model/family pair has no link yet.
                    if(cursor.getCount() == 0){
                        ContentValues linhaFamilia = new ContentValues();
                        linhaFamilia.put("id_modelo_pesquisa_preco", objeto.getId());
                        linhaFamilia.put("id_familia", familia.getId());

                        db.insert("modelo_pesquisa_preco_has_familia1", null, linhaFamilia);
                    }
                }finally {
                    // The cursor is closed for each family, also when the query or the insert
                    // throws. Such an exception is not wrapped here and propagates as is.
                    if(cursor != null) cursor.close();
                }
            }
        }

        // The model row itself is written last, after its families, products and family links. The
        // existence check decides the path of the inherited salvar overload.
        boolean existe = pesquisar( objeto.getId(), ModeloPesquisaPreco.COLUNAS, false ) != null;
        return salvar( linha, existe );
    }

    @Override
    public boolean apagar( ModeloPesquisaPreco objeto ) throws DAOException {
        // Removes only this table's row with the object's id, through the inherited helper.
        return apagar( String.valueOf( objeto.getId() ), tabela );
    }

    @Override
    public List<ModeloPesquisaPreco> listar( boolean carregarRelacionados, String... ordem ) throws DAOException {
        Cursor cursor = null;
        List<ModeloPesquisaPreco> lista = null;
        try {
            lista = new ArrayList<>();
            // No selection, so every model is returned. Each row passes through criarObjeto, so
            // its family and product link queries run once per row.
            cursor = db.query( tabela, ModeloPesquisaPreco.COLUNAS, null, null, null, null, criarOrderBy( ordem ) );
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
    protected ModeloPesquisaPreco criarObjeto( Cursor cursor, boolean carregarRelacionados ) throws DAOException {
        ModeloPesquisaPreco entidade = new ModeloPesquisaPreco();
        // _id is read without a presence check, so the projection must contain it; its value also
        // keys the two link queries below.
        entidade.setId( cursor.getInt( cursor.getColumnIndex( "_id" ) ) );
        int indice;

        // descricao
        indice = cursor.getColumnIndex( "descricao" );
        if (indice != -1) {
            entidade.setDescricao( cursor.getString( indice ) );
        }

        // ativo
        indice = cursor.getColumnIndex( "ativo" );
        if (indice != -1) {
            // Flags are stored as integers, and any nonzero value maps to true; the same rule
            // applies to the flags below.
            entidade.setAtivo( cursor.getInt( indice ) == 0 ? false : true );
        }

        // id_tipo_atividade
        indice = cursor.getColumnIndex( "id_tipo_atividade" );
        if (indice != -1) {
            // With carregarRelacionados the full TipoAtividade is loaded and the flag is passed
            // on; otherwise an id-only stub is set without a query.
            if (carregarRelacionados) {
                TipoAtividadeDAO tipoAtividadeDAO = new TipoAtividadeDAO( db );
                TipoAtividade    tipoAtividade    = tipoAtividadeDAO.pesquisar( cursor.getInt( indice ), TipoAtividade.COLUNAS, carregarRelacionados );
                entidade.setTipoAtividade( tipoAtividade );
            } else {
                entidade.setTipoAtividade(new TipoAtividade(cursor.getInt( indice )));
            }
        }

        // usar_historico
        indice = cursor.getColumnIndex( "usar_historico");
        if (indice != -1) {
            entidade.setUsarHistorico( cursor.getInt( indice ) == 0 ? false : true );
        }

        // quantidade_minima_execucao
        indice = cursor.getColumnIndex( "quantidade_minima_execucao");
        if(indice != -1){
            entidade.setQuantidadeMinimaExecucao(cursor.getInt(indice));
        }

        // informar_quantidade_frentes
        indice = cursor.getColumnIndex( "informar_quantidade_frentes");
        if(indice != -1){
            entidade.setInformarFrentes(cursor.getInt(indice) == 0 ? false : true);
        }

        // concorrente_obrigatorio
        indice = cursor.getColumnIndex( "concorrente_obrigatorio");
        if(indice != -1){
            entidade.setConcorrenteObrigatorio(cursor.getInt(indice) == 0 ? false : true);
        }

        // tirar_foto
        indice = cursor.getColumnIndex( "tirar_foto");
        if(indice != -1){
            entidade.setTirarFoto(cursor.getInt(indice) == 0 ? false : true);
        }

        // familias
        Cursor cursorFamilias = null;
        try {
            final String[] arrArgs = new String[1];
            arrArgs[0] = String.valueOf( entidade.getId() );

            StringBuilder sb = new StringBuilder();
            sb.append("SELECT ")
                    .append("id_modelo_pesquisa_preco").append(", ")
                    .append("id_familia")
                    .append(" FROM ").append("modelo_pesquisa_preco_has_familia1")
                    .append(" WHERE ").append("id_modelo_pesquisa_preco").append(" = ? ");

            cursorFamilias = db.rawQuery( sb.toString(), arrArgs );
            while(cursorFamilias.moveToNext()){
                // Column index 1 is id_familia because the SELECT lists id_modelo_pesquisa_preco
                // first. Example: link rows (7, 12) and (7, 15) for model 7 add families 12 and 15
                // in cursor order. A new FamiliaDAO is created for each row.
                entidade.getFamilias().add(new FamiliaDAO(db).pesquisar(cursorFamilias.getInt(1), Familia.COLUNAS, carregarRelacionados));
            }
            cursorFamilias.close();
        } catch (Exception e) {
            // Any failure while loading the family links is rethrown as DAOException naming the
            // table and the model id.
            String msg = Main.getAppContext().getString( R.string.erro_pesquisar_id, tabela, String.valueOf( entidade.getId() ) );
            throw new DAOException( msg, e );
        } finally {
            if (cursorFamilias != null) cursorFamilias.close();
        }

        // produtos
        Cursor cursorProdutos = null;
        try {
            final String[] arrArgs = new String[1];
            arrArgs[0] = String.valueOf( entidade.getId() );

            StringBuilder sb = new StringBuilder();
            sb.append("SELECT ")
                    .append("id_modelo_pesquisa_preco").append(", ")
                    .append("id_produto")
                    .append(" FROM ").append("modelo_pesquisa_preco_has_produto")
                    .append(" WHERE ").append("id_modelo_pesquisa_preco").append(" = ? ");

            cursorProdutos = db.rawQuery( sb.toString(), arrArgs );
            while(cursorProdutos.moveToNext()){
                // Index 1 is id_produto, because id_modelo_pesquisa_preco comes first in the
                // SELECT; each product is loaded with the same carregarRelacionados depth.
                entidade.getProdutos().add(new ProdutoDAO(db).pesquisar(cursorProdutos.getInt(1), Produto.COLUNAS, carregarRelacionados));
            }
            cursorProdutos.close();
        } catch (Exception e) {
            // Failures while loading the product links are wrapped in the same way as for the
            // families, with the table name and the model id.
            String msg = Main.getAppContext().getString( R.string.erro_pesquisar_id, tabela, String.valueOf( entidade.getId() ) );
            throw new DAOException( msg, e );
        } finally {
            if (cursorProdutos != null) cursorProdutos.close();
        }


        return entidade;
    }
}
