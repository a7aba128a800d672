/*
 * Saves, deletes and reads questions in the pergunta table and rebuilds them from cursors,
 * including a lookup of the question tied to an activity through the check-list execution table.
 * Read methods close their cursor in a finally block and wrap any failure in a DAOException whose
 * localized message names the table. The answer-field type is stored as the enum constant name and
 * read back with valueOf, and flags are read back from integer columns.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Pergunta;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

public class PerguntaDAO
        extends GenericoDAO<Integer, Pergunta> {

    public PerguntaDAO(SQLiteDatabase db) {
        super("pergunta", db);
    }

    @Override
    public boolean recriarTabela() throws DAOException {
        return recriarTabela(Pergunta.CREATE_TABLE);
    }

    @Override
    public boolean salvar(Pergunta pergunta) throws DAOException {
        ContentValues values = new ContentValues();
        values.put("_id", pergunta.getId());
        values.put("descricao", pergunta.getDescricao());
        // Stored as the constant's name, which criarObjeto reverses with valueOf.
        values.put("tipo_campo_resposta", pergunta.getTipoCampoResposta().name());
        values.put("obrigatorio", pergunta.getObrigatorio());
        values.put("mascara", pergunta.getMascara());
        values.put("caminho_arquivo", pergunta.getCaminhoArquivo());
        values.put("foto", pergunta.getFoto());
        // Checks for an existing row with the same _id and passes that result to the generic save.
        Pergunta objetoNoBanco = pesquisar(pergunta.getId(), Pergunta.COLUNAS, false);
        return salvar(values, objetoNoBanco != null);
    }


    @Override
    public boolean apagar(Pergunta pergunta) throws DAOException {
        return apagar(String.valueOf(pergunta.getId()), "pergunta");
    }

    @Override
    public List<Pergunta> listar(boolean carregarObjetosRelacionados, String... ordernarPor) throws DAOException {
        Cursor c = null;
        try {
            List<Pergunta> retorno = new ArrayList<Pergunta>();
            // Returns every question, ordered by what criarOrderBy builds from the given names.
            c = db.query(tabela, Pergunta.COLUNAS, null, null, null, null, criarOrderBy(ordernarPor));
            while (c.moveToNext()) {
                Pergunta pergunta = criarObjeto(c, carregarObjetosRelacionados);
                retorno.add(pergunta);
            }
            return retorno;
        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, tabela), e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    protected Pergunta criarObjeto(Cursor c, boolean carregarObjetosRelacionados) {
        Pergunta pergunta = new Pergunta();
        // _id is required in the projection; the other columns are optional and set only when
        // present.
        pergunta.setId(c.getInt(c.getColumnIndex("_id")));

        int descricao = c.getColumnIndex("descricao");
        if (descricao != -1) {
            pergunta.setDescricao(c.getString(descricao));
        }

        int tipoCampoResposta = c.getColumnIndex("tipo_campo_resposta");
        if (tipoCampoResposta != -1) {
            // The stored text must be the exact name of a TipoCampoResposta constant, otherwise
            // valueOf throws and the calling read method wraps the error in a DAOException.
            pergunta.setTipoCampoResposta(Pergunta.TipoCampoResposta.valueOf(c.getString(tipoCampoResposta)));
        }

        int obrigatorio = c.getColumnIndex("obrigatorio");
        if (obrigatorio != -1) {
            // 0 maps to false and any other value maps to true, so 1 or 2 both give true.
            pergunta.setObrigatorio((c.getInt(obrigatorio) == 0) ? Boolean.FALSE : Boolean.TRUE);
        }

        int mascara = c.getColumnIndex("mascara");
        if (mascara != -1) {
            pergunta.setMascara(c.getString(mascara));
        }

        int caminhoArquivo = c.getColumnIndex("caminho_arquivo");
        if (caminhoArquivo != -1) {
            pergunta.setCaminhoArquivo(c.getString(caminhoArquivo));
        }

        int foto = c.getColumnIndex("foto");
        if (foto != -1) {
            pergunta.setFoto((c.getInt(foto) == 0) ? Boolean.FALSE : Boolean.TRUE);
        }

        return pergunta;
    }

    public Pergunta pesquisar(Atividade atividade, boolean carregarObjetosRelacionados) throws DAOException {
        Cursor c = null;
        try {
            // Joins activity to the execution link table on id_atividade and then to pergunta on
            // id_pergunta, selecting only pergunta columns so that criarObjeto can read them by
            // name.
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT p.").append("_id");
            sql.append(", ").append(" p.").append("descricao");
            sql.append(", ").append(" p.").append("tipo_campo_resposta");
            sql.append(", ").append(" p.").append("mascara");
            sql.append(", ").append(" p.").append("caminho_arquivo");
            sql.append(", ").append(" p.").append("foto");
            sql.append(", ").append(" p.").append("obrigatorio");
            sql.append(" FROM ").append("atividade").append(" a ");
            sql.append(" INNER JOIN ").append("execucao_modelo_check_list_atividade").append(" ex ");
            sql.append(" ON a.").append("_id").append(" = ").append("ex.").append("id_atividade");
            sql.append(" INNER JOIN ").append("pergunta").append(" p ");
            sql.append(" ON p.").append("_id").append(" = ").append("ex.").append("id_pergunta");
            sql.append(" WHERE a.").append("_id").append(" = ? ");

            String[] whereArgs = {String.valueOf(atividade.getId())};
            c = db.rawQuery(sql.toString(), whereArgs);
            // Only the first linked question is returned; the cursor is still closed by the
            // finally block.
            while (c.moveToNext()) {
                return criarObjeto(c, carregarObjetosRelacionados);
            }
            return null;
        } catch (Exception e) {
            // The message names the pergunta table and the activity id, not a question id.
            throw new DAOException(Main.getAppContext().getString(R.string.erro_pesquisar_id,
                    tabela, String.valueOf(atividade.getId())), e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
