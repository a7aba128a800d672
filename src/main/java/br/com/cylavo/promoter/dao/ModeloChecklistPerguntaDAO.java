/*
 * Maps rows of the modelo_check_list_has_pergunta link table to ModeloChecklistPergunta objects
 * and back, using the SQLiteDatabase held by GenericoDAO. Each row ties a checklist model to a
 * question, with a position (sequencia) and a conditioned flag. salvar builds a ContentValues row
 * and hands it to the inherited save together with an existence flag. Both listar overloads pass
 * every cursor row to criarObjeto. A sequencia of -1 marks a question as inactive:
 * inativarPerguntas writes it for a whole checklist and the per-checklist listar filters it out,
 * so the two must agree on that value.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.ModeloChecklist;
import br.com.cylavo.promoter.model.ModeloChecklistPergunta;
import br.com.cylavo.promoter.model.Pergunta;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

public class ModeloChecklistPerguntaDAO extends GenericoDAO<Integer, ModeloChecklistPergunta>
{
    public ModeloChecklistPerguntaDAO ( SQLiteDatabase db )
    {
        super("modelo_check_list_has_pergunta", db);
    }

    @Override
    public boolean recriarTabela() throws DAOException
    {
        return recriarTabela(ModeloChecklistPergunta.CREATE_TABLE);
    }

    @Override
    public boolean salvar( ModeloChecklistPergunta objeto ) throws DAOException
    {
        // The row carries the object's own _id, so callers must set the id before saving;
        // getModeloChecklist and getPergunta must be non-null because their ids are read directly.
        ContentValues     linha  = new ContentValues();
        linha.put("_id", objeto.getId());
        linha.put("id_modelo_checklist", objeto.getModeloChecklist().getId());
        linha.put("id_pergunta", objeto.getPergunta().getId());
        linha.put("sequencia", objeto.getSequencia());
        linha.put("condicionada", objeto.getCondicionada());
        // Looks the id up first, without loading related entities, so the inherited salvar
        // overload knows whether a row with this _id already exists.
        boolean existe   = pesquisar(objeto.getId(), ModeloChecklistPergunta.COLUNAS, false) != null;
        return salvar(linha, existe);
    }

    @Override
    public boolean apagar( ModeloChecklistPergunta objeto ) throws DAOException
    {
        return apagar(String.valueOf(objeto.getId()), "modelo_check_list_has_pergunta");
    }

    public boolean inativarPerguntas(final ModeloChecklist checklist)throws DAOException{
        try{
            ContentValues     linha  = new ContentValues();
            // -1 is the value the per-checklist listar excludes with sequencia > -1, so every
            // question of this checklist drops out of that listing until a later save writes a
            // real sequence again.
            linha.put("sequencia", -1);
            String where = "id_modelo_checklist = ?";
            String[] whereArgs = { String.valueOf(checklist.getId()) };
            return db.update(tabela, linha, where, whereArgs) != -1;
        }catch (Exception e) {
            String msg = Main.getAppContext().getString(R.string.erro_update_id, tabela, String.valueOf(checklist.getId()));
            // Any failure, including a database error, is rethrown as DAOException with a
            // localized message naming the table and the checklist id.
            throw new DAOException(msg, e);
        }
    }

    @Override
    public List<ModeloChecklistPergunta> listar(boolean carregarRelacionados, String... ordem) throws DAOException
    {
        Cursor            cursor = null;
        List<ModeloChecklistPergunta> lista  = null;
        try
        {
            lista = new ArrayList<ModeloChecklistPergunta>();
            // No selection, so every link row of every checklist is returned, ordered by whatever
            // criarOrderBy builds from ordem.
            cursor = db.query(tabela, ModeloChecklistPergunta.COLUNAS, null, null, null, null, criarOrderBy(ordem));
            while(cursor.moveToNext())
            {
                lista.add( criarObjeto(cursor, carregarRelacionados) );
            }
        } catch (Exception e) {
            String msg = Main.getAppContext().getString(R.string.erro_listar, tabela);
            throw new DAOException(msg, e);
        } finally {
            // The cursor is closed on both the normal path and the exception path.
            if(cursor != null)cursor.close();
        }
        return lista;
    }

    @Override
    protected ModeloChecklistPergunta criarObjeto(Cursor cursor, boolean carregarRelacionados) throws DAOException
    {
        ModeloChecklistPergunta entidade = new ModeloChecklistPergunta();
        // _id is read without the -1 presence check the other columns get, so any projection whose
        // rows reach this method must include it.
        entidade.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        int indice = 0;

        // id_modelo_checklist
        indice = cursor.getColumnIndex("id_modelo_checklist");
        if(indice!=-1){
            // With carregarRelacionados the full checklist is loaded through its own DAO on the
            // same db, and the flag is passed on. Otherwise only an id-only stub is set, which
            // needs no extra query.
            if(carregarRelacionados){
                ModeloChecklistDAO modeloChecklistDAO = new ModeloChecklistDAO(db);
                ModeloChecklist modeloChecklist = modeloChecklistDAO.pesquisar(cursor.getInt(indice), ModeloChecklist.COLUNAS, carregarRelacionados);
                entidade.setModeloChecklist(modeloChecklist);
            }else{
                entidade.setModeloChecklist(new ModeloChecklist(cursor.getInt(indice)));
            }
        }

        // id_pergunta
        indice = cursor.getColumnIndex("id_pergunta");
        if(indice!=-1){
            if(carregarRelacionados){
                PerguntaDAO perguntaDAO = new PerguntaDAO(db);
                Pergunta pergunta = perguntaDAO.pesquisar(cursor.getInt(indice), Pergunta.COLUNAS, carregarRelacionados);
                entidade.setPergunta(pergunta);
            }else{
                entidade.setPergunta(new Pergunta(cursor.getInt(indice)));
            }
        }

        // sequencia
        indice = cursor.getColumnIndex("sequencia");
        if(indice!=-1){
            entidade.setSequencia(cursor.getInt(indice));
        }

        // condicionada
        indice = cursor.getColumnIndex("condicionada");
        if(indice != -1){
            // The flag is stored as an integer; any nonzero value maps to true and 0 maps to
            // false.
            entidade.setCondicionada(cursor.getInt(indice) == 0 ? false : true);
        }

        return entidade;
    }

    public List<ModeloChecklistPergunta> listar(final ModeloChecklist checklist, boolean carregarRelacionados, String... ordem)throws DAOException{
        Cursor cursor = null;
        List<ModeloChecklistPergunta> lista = null;
        try{
            lista = new ArrayList<>();
            StringBuilder where = new StringBuilder();
            where.append("id_modelo_checklist").append(" = ? ");
            where.append(" AND ");
            where.append("sequencia").append(" > ? ");
            where.append(" AND condicionada = ?");
            // Arguments bind in order to the three placeholders: the checklist id, -1 as the
            // sequence floor and 0 for condicionada. Example: a link with sequencia 3 and
            // condicionada 0 is listed, while one with sequencia -1 (inactivated) or condicionada
            // 1 is not.
            String[] whereArgs = { String.valueOf(checklist.getId()), String.valueOf(-1), String.valueOf(0) };
            cursor = db.query(tabela, ModeloChecklistPergunta.COLUNAS, where.toString(), whereArgs, null, null, criarOrderBy(ordem));
            while(cursor.moveToNext()){
                lista.add( criarObjeto(cursor, carregarRelacionados) );
            }
        }catch (Exception e){
            String msg = Main.getAppContext().getString(R.string.erro_listar_id, tabela, String.valueOf(checklist.getId()));
            throw new DAOException(msg, e);
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }
        return lista;
    }
}
