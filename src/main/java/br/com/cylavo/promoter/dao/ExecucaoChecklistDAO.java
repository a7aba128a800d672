/*
 * Stores and loads checklist answer rows in the SQLite table execucao_checklist, along with their
 * photo links in execucao_checklist_has_foto. Saving writes the answer row through the parent
 * save, then saves each attached photo through FotoDAO and adds any missing link row. Every method
 * here that returns ExecucaoChecklist objects builds them with criarObjeto. Its completo flag
 * decides whether the related checklist, question, product, family, group, supplier and linked
 * photos are fetched through their own DAOs or left as id-only objects. Optional references are
 * stored as 0 when absent and read back as absent. The lookup, listing and bulk-delete methods
 * wrap failures in DAOException with a localized message.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Checklist;
import br.com.cylavo.promoter.model.ExecucaoChecklist;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.Fornecedor;
import br.com.cylavo.promoter.model.Foto;
import br.com.cylavo.promoter.model.Grupo;
import br.com.cylavo.promoter.model.Pergunta;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

public class ExecucaoChecklistDAO extends GenericoDAO<Integer, ExecucaoChecklist> {

    /**
     * Binds this DAO to the execucao_checklist table on the given database. The related DAOs
     * created in the methods below all receive this same db handle.
     */
    public ExecucaoChecklistDAO(SQLiteDatabase db) {
        super("execucao_checklist", db);
    }

    @Override
    public boolean recriarTabela() throws DAOException {
        return super.recriarTabela(ExecucaoChecklist.CREATE_TABLE);
    }

    @Override
    public boolean salvar(ExecucaoChecklist execucaoChecklist) throws DAOException {
        // Checklist and question are required: if either is null, the getId() call throws a
        // NullPointerException before anything is written. Optional product, family, group and
        // supplier references are written as 0 when null, and criarObjeto treats 0 as "no
        // reference", so the two methods must stay in step.
        ContentValues execucaoChecklistContentValue = new ContentValues();
        execucaoChecklistContentValue.put("_id", execucaoChecklist.getId());
        execucaoChecklistContentValue.put("valor", execucaoChecklist.getValor());
        execucaoChecklistContentValue.put("id_check_list", execucaoChecklist.getChecklist().getId());
        execucaoChecklistContentValue.put("id_pergunta", execucaoChecklist.getPergunta().getId());
        // The boolean is stored as 1 or 0. listarNaoEnviado and existeNaoEnviado look for 0.
        execucaoChecklistContentValue.put("sincronizado", execucaoChecklist.getSincronizado() ? 1 : 0);
        execucaoChecklistContentValue.put("id_produto",  execucaoChecklist.getProduto() != null ? execucaoChecklist.getProduto().getId() : 0);
        execucaoChecklistContentValue.put("id_familia",  execucaoChecklist.getFamilia() != null ? execucaoChecklist.getFamilia().getId() : 0);
        execucaoChecklistContentValue.put("id_grupo",  execucaoChecklist.getGrupo() != null ? execucaoChecklist.getGrupo().getId() : 0);
        execucaoChecklistContentValue.put("id_fornecedor",  execucaoChecklist.getFornecedor() != null ? execucaoChecklist.getFornecedor().getId() : 0);

        // The second argument tells the parent save whether a row with this id already exists. It
        // comes from a shallow lookup (completo false), so no related objects are loaded just to
        // test existence.
        boolean sucesso = super.salvar(execucaoChecklistContentValue, pesquisar(execucaoChecklist.getId(), ExecucaoChecklist.COLUNAS, false) != null);
        // The id is read back from the values map after the parent save, so the object holds
        // whatever _id the map carries at that point. The photo link rows below use that id.
        if (execucaoChecklistContentValue.containsKey("_id")) {
            execucaoChecklist.setId(execucaoChecklistContentValue.getAsLong("_id").intValue());
        }

        boolean sucessoFoto = true;

        //salva as fotos do checklist
        if (execucaoChecklist.getFotos() != null && !execucaoChecklist.getFotos().isEmpty()) {
            // Any failed photo save or link insert leaves this flag false.
            sucessoFoto = true;
            // Photos are handled this way only when the list is non-empty. Such a list adds
            // missing links but leaves in place any existing links to photos that are no longer
            // listed.
            for (Foto foto : execucaoChecklist.getFotos()) {
                // Null entries are skipped and do not affect the result flag.
                if (foto == null) {
                    continue;
                }
                // The photo is saved before its id is used in the link row; one that fails to save
                // gets no link.
                FotoDAO fotoDAO = new FotoDAO(db);
                if (!fotoDAO.salvar(foto)) {
                    sucessoFoto = false;
                    continue;
                }
                //tenta pesquisar antes de fazer o insert, para que não haja repetição
                String whereClause = "id_execucao" + " = ? AND " + "id_foto" + " = ? ";
                String[] whereArgs = new String[]{String.valueOf(execucaoChecklist.getId()),
                    String.valueOf(foto.getId())};
                Cursor cursor = null;
                try {
                    cursor = db.query("execucao_checklist_has_foto", ExecucaoChecklist.ExecucaoFoto.COLUNAS, whereClause, whereArgs, null, null, null);
                    // A pair that is already linked is left alone and counts as success. insert
                    // returns -1 on failure, which clears the flag through the &= without stopping
                    // the loop.
                    if (cursor.getCount() == 0) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("id_execucao", execucaoChecklist.getId());
                        contentValues.put("id_foto", foto.getId());
                        sucessoFoto &= db.insert("execucao_checklist_has_foto", null, contentValues) != -1;
                    }
                } finally {
                    // The cursor is closed for each photo even if the query or insert throws. The
                    // exception itself is not caught here and propagates out of salvar.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } else { //se não encontrou fotos, apaga as existentes
            // A null list and an empty list both clear every link of this execution. Only the link
            // rows are deleted here; the photo rows themselves stay.
            String whereClause = "id_execucao" + " = ? ";
            String[] whereArgs = new String[]{String.valueOf(execucaoChecklist.getId())};
            db.delete("execucao_checklist_has_foto", whereClause, whereArgs);
        }

        // Returns true only when the answer row and every photo step succeeded. The answer row
        // stays saved even if a photo step failed.
        return sucesso && sucessoFoto;
    }

    @Override
    public boolean apagar(ExecucaoChecklist execucaoChecklist) throws DAOException {
        return super.apagar(String.valueOf(execucaoChecklist.getId()), "execucao_checklist");
    }

    @Override
    protected ExecucaoChecklist criarObjeto(Cursor cursor, boolean completo) throws DAOException {
        ExecucaoChecklist execucaoChecklist = new ExecucaoChecklist();
        // _id is read without a presence check, so every cursor passed in must include it. The
        // other columns are optional and are skipped when getColumnIndex reports -1, which lets
        // the narrower join queries below reuse this method.
        execucaoChecklist.setId(cursor.getInt(cursor.getColumnIndex("_id")));

        //valor
        int columnIndex = cursor.getColumnIndex("valor");
        if (columnIndex != -1) {
            execucaoChecklist.setValor(cursor.getString(columnIndex));
        }

        //id checklist
        columnIndex = cursor.getColumnIndex("id_check_list");
        if (columnIndex != -1) {
            // With completo, the related checklist is loaded through its DAO, and completo is
            // passed on so its own relations load too. Otherwise only a stub holding the id is
            // built, which needs no extra query.
            if (completo) {
                execucaoChecklist.setChecklist(new ChecklistDAO(db).pesquisar(cursor.getInt(columnIndex), Checklist.COLUNAS, completo));
            }
            else {
                execucaoChecklist.setChecklist(new Checklist(cursor.getInt(columnIndex)));
            }
        }

        //id pergunta
        columnIndex = cursor.getColumnIndex("id_pergunta");
        if (columnIndex != -1) {
            if (completo) {
                execucaoChecklist.setPergunta(new PerguntaDAO(db).pesquisar(cursor.getInt(columnIndex), Pergunta.COLUNAS, completo));
            }
            else {
                execucaoChecklist.setPergunta(new Pergunta(cursor.getInt(columnIndex)));
            }
        }

        //sincronizado
        columnIndex = cursor.getColumnIndex("sincronizado");
        if (columnIndex != -1) {
            execucaoChecklist.setSincronizado(cursor.getInt(columnIndex) == 0 ? false : true);
        }

        //id produto
        columnIndex = cursor.getColumnIndex("id_produto");
        // Zero means no product, matching what salvar writes for a null reference. For example,
        // id_produto 0 leaves produto null, while 7 with completo false yields new Produto(7). The
        // same rule applies to family, group and supplier below.
        if (columnIndex != -1 && cursor.getInt(columnIndex) != 0) {
            if (completo) {
                execucaoChecklist.setProduto(new ProdutoDAO(db).pesquisar(cursor.getInt(columnIndex), Produto.COLUNAS, completo));
            } else {
                execucaoChecklist.setProduto(new Produto(cursor.getInt(columnIndex)));
            }
        }

        //id familia
        columnIndex = cursor.getColumnIndex("id_familia");
        if (columnIndex != -1 && cursor.getInt(columnIndex) != 0) {
            if (completo) {
                execucaoChecklist.setFamilia(new FamiliaDAO(db).pesquisar(cursor.getInt(columnIndex), Familia.COLUNAS, completo));
            } else {
                execucaoChecklist.setFamilia(new Familia(cursor.getInt(columnIndex)));
            }
        }

        //id grupo
        columnIndex = cursor.getColumnIndex("id_grupo");
        if (columnIndex != -1 && cursor.getInt(columnIndex) != 0) {
            if (completo) {
                execucaoChecklist.setGrupo(new GrupoDAO(db).pesquisar(cursor.getInt(columnIndex), Grupo.COLUNAS, completo));
            } else {
                execucaoChecklist.setGrupo(new Grupo(cursor.getInt(columnIndex)));
            }
        }

        //id fornecedor
        columnIndex = cursor.getColumnIndex("id_fornecedor");
        if (columnIndex != -1 && cursor.getInt(columnIndex) != 0) {
            if (completo) {
                execucaoChecklist.setFornecedor(new FornecedorDAO(db).pesquisar(cursor.getInt(columnIndex), Fornecedor.COLUNAS, completo));
            } else {
                execucaoChecklist.setFornecedor(new Fornecedor(cursor.getInt(columnIndex)));
            }
        }

        // The link table is queried by execution id, and each linked photo is loaded through
        // FotoDAO, so a completo load costs one extra query per photo. Without completo the photo
        // list is not set at all.
        if (completo) { //se completo, deve listar as fotos associadas ao checklist
            Cursor fotosCursor = null;
            try {
                StringBuilder query = new StringBuilder();
                query.append("SELECT ").append("id_execucao")
                        .append(", ").append("id_foto").append(" FROM ").append("execucao_checklist_has_foto")
                        .append(" WHERE ").append("id_execucao").append(" = ? ");
                String [] selectionArgs = new String[] {String.valueOf(execucaoChecklist.getId())};
                fotosCursor = db.rawQuery(query.toString(), selectionArgs);
                execucaoChecklist.setFotos(new ArrayList<Foto>());
                while (fotosCursor.moveToNext()) {
                    // Index 1 is id_foto, the second column of the SELECT above.
                    execucaoChecklist.getFotos().add(new FotoDAO(db).pesquisar(Integer.valueOf(fotosCursor.getInt(1)), Foto.COLUNAS, completo));
                }
                fotosCursor.close();
            } catch (Exception e) {
                String message = Main.getAppContext().getString(R.string.erro_pesquisar_id, tabela, String.valueOf(execucaoChecklist.getId()));
                throw new DAOException(message, e);
            } finally {
                if (fotosCursor != null) {
                    fotosCursor.close();
                }
            }
        }
        return execucaoChecklist;
    }

    /**
     * Removes every execution row belonging to the given checklist, whatever its question. Rows in
     * the photo link table are not part of this delete.
     */
    public boolean apagar(Checklist checklist) throws DAOException {
        try {
            String whereClause = "id_check_list" + " = ? ";
            String[] whereArgs = new String[]{String.valueOf(checklist.getId())};
            int retorno = db.delete(tabela, whereClause, whereArgs);
            return retorno != -1;
        } catch (Exception e) {
            String message = Main.getAppContext().getString(R.string.erro_apagar_id, tabela, String.valueOf(checklist.getId()));
            throw new DAOException(message, e);
        }
    }

    /**
     * Looks up an answer by checklist and question. Only the first matching row is read, and null
     * is returned when there is none.
     */
    public ExecucaoChecklist pesquisar(Checklist checklist, Pergunta pergunta, boolean completo) throws DAOException {
        Cursor cursor = null;
        try {
            StringBuilder where = new StringBuilder()
                .append("id_check_list").append(" = ? ").append(" AND ")
                .append("id_pergunta").append(" = ? ");
            String[] whereArgs = new String[] {String.valueOf(checklist.getId()), String.valueOf(pergunta.getId())};
            cursor = db.query(tabela, ExecucaoChecklist.COLUNAS, where.toString(), whereArgs, null, null, null);

            if (cursor.moveToNext()) {
                return criarObjeto(cursor, completo);
            }
        } catch (Exception e) {
            String message = Main.getAppContext().getString(R.string.erro_pesquisar_id, tabela, String.valueOf(checklist.getId()));
            throw new DAOException(message, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * pesquisa execução do checklist pela foto passada como parametro
     */
    public ExecucaoChecklist pesquisarPorFoto(Foto foto, boolean completo) throws DAOException {
        Cursor cursor = null;
        try {
            //retorna o checklist relacionado a foto
            StringBuilder query = new StringBuilder();
            // The SELECT omits id_produto, id_familia, id_grupo and id_fornecedor, so criarObjeto
            // finds those columns absent and the result never carries a product, family, group or
            // supplier. The extra id_execucao column is ignored because criarObjeto reads by name.
            // Only the first matching row is used, and with completo its photos are still loaded.
            query.append("SELECT ").append("_id")
                    .append(", ").append("valor")
                    .append(", ").append("id_check_list")
                    .append(", ").append("id_execucao")
                    .append(", ").append("id_pergunta")
                    .append(", ").append("sincronizado")
                    .append(" FROM ").append("execucao_checklist").append(" e ")
                    .append(" INNER JOIN ").append("execucao_checklist_has_foto").append(" ef ")
                    .append(" ON e.").append("_id").append(" = ")
                    .append(" ef.").append("id_execucao")
                    .append(" WHERE ").append("id_foto").append(" = ? ");
            String [] selectionArgs = new String[] {String.valueOf(foto.getId())};
            cursor = db.rawQuery(query.toString(), selectionArgs);
            if (cursor.moveToNext()) {
                return criarObjeto(cursor, completo);
            }
        } catch (Exception e) {
            String message = Main.getAppContext().getString(R.string.erro_pesquisar_id, tabela, String.valueOf(foto.getId()));
            throw new DAOException(message, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public List<ExecucaoChecklist> listarNaoEnviado(boolean completo) throws DAOException {
        List<ExecucaoChecklist> execucaoChecklists = null;
        Cursor cursor = null;
        try {
            execucaoChecklists = new ArrayList<ExecucaoChecklist>();

            String where = "sincronizado" + " = ? ";
            // An unsent answer is one with sincronizado 0, the value salvar writes for false.
            String[] whereArgs = new String[] {String.valueOf(0)};
            cursor = db.query(tabela, ExecucaoChecklist.COLUNAS, where, whereArgs, null, null, null);
            while (cursor.moveToNext()) {
                execucaoChecklists.add(criarObjeto(cursor, completo));
            }
        } catch (Exception e) {
            String message = Main.getAppContext().getString(R.string.erro_listar, this.tabela);
            throw new DAOException(message, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return execucaoChecklists;
    }

    public boolean existeNaoEnviado(Roteiro roteiro) throws DAOException {
        Cursor cursor = null;
        try {
            StringBuilder sql = new StringBuilder();
            // The join to checklist lets the route filter use checklist.id_roteiro. The answer id
            // is selected only to test whether any row exists.
            sql.append("SELECT ").append(" ec.").append("_id")
                    .append(" FROM ").append("execucao_checklist").append(" ec ")
                    .append(" INNER JOIN ").append("checklist").append(" c ")
                    .append(" ON ec.").append("id_check_list")
                    .append(" = c.").append("_id")
                    .append(" WHERE ")
                    .append(" c.").append("id_roteiro").append(" = ? ")
                    .append(" AND ec.").append("sincronizado").append(" = ? ");
            String [] selections = new String [] {String.valueOf(roteiro.getId()), String.valueOf(0)};
            cursor = db.rawQuery(sql.toString(), selections);
            // Returns true as soon as one unsent answer exists for the route, without reading the
            // cursor any further.
            return cursor.moveToNext();
        } catch (Exception e) {
            String message = Main.getAppContext().getString(R.string.erro_pesquisar_id, tabela, String.valueOf(roteiro.getId()));
            throw new DAOException(message, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * lista execuções de checklists do roteiro, onde o tipo de pergunta associada é checkbox ou radio button
     */
    public List<ExecucaoChecklist> listarExecucaoDeChecklistPorRoteiro(Roteiro roteiro) throws DAOException {
        List<ExecucaoChecklist> execucaoChecklists = null;
        Cursor cursor = null;
        try {
            execucaoChecklists = new ArrayList<ExecucaoChecklist>();
            StringBuilder sql = new StringBuilder();
            // Joins checklist for the route filter and pergunta for the answer type. As in
            // pesquisarPorFoto, the product, family, group and supplier columns are not selected,
            // so those references stay null.
            sql.append("SELECT ").append("ec.").append("_id")
                    .append(",").append("ec.").append("valor")
                    .append(",").append("ec.").append("id_check_list")
                    .append(",").append("ec.").append("id_pergunta")
                    .append(",").append("ec.").append("sincronizado")
                    .append(" FROM ").append("execucao_checklist").append(" ec ")
                    .append(" INNER JOIN ").append("checklist").append(" c ")
                    .append(" ON ec.").append("id_check_list")
                    .append(" = c.").append("_id")
                    .append(" INNER JOIN ").append("pergunta").append(" p ")
                    .append(" ON ec.").append("id_pergunta")
                    .append(" = p.").append("_id")
                    .append(" WHERE ")
                    .append(" c.").append("id_roteiro").append(" = ? ")
                    .append(" AND (p.").append("tipo_campo_resposta").append(" = ? ")
                    .append(" OR p.").append("tipo_campo_resposta").append(" = ? )");
            // The type filter compares against the enum constant names, so tipo_campo_resposta
            // must hold text such as CHECKBOX or RADIOBUTTON. Rows are built with completo false,
            // giving stub checklist and question objects and no photo list.
            String [] selections = new String[] {String.valueOf(roteiro.getId()), Pergunta.TipoCampoResposta.CHECKBOX.name(), Pergunta.TipoCampoResposta.RADIOBUTTON.name()};
            cursor = db.rawQuery(sql.toString(), selections);
            while (cursor.moveToNext()) {
                execucaoChecklists.add(criarObjeto(cursor, false));
            }
        } catch (Exception e) {
            String message = Main.getAppContext().getString(R.string.erro_listar_id, this.tabela, String.valueOf(roteiro.getId()));
            throw new DAOException(message, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return execucaoChecklists;
    }


    @Override
    public List<ExecucaoChecklist> listar(boolean completo, String... campoOrdenacao) throws DAOException {
        List<ExecucaoChecklist> execucaoChecklists = null;
        Cursor cursor = null;
        try {
            execucaoChecklists = new ArrayList<ExecucaoChecklist>();
            // There is no filter. The ordering clause comes from the parent's criarOrderBy,
            // applied to the given field names.
            cursor = db.query(tabela, ExecucaoChecklist.COLUNAS, null, null, null, null, criarOrderBy(campoOrdenacao));
            while (cursor.moveToNext()) {
                execucaoChecklists.add(criarObjeto(cursor, completo));
            }
        } catch (Exception ex) {
            String message = Main.getAppContext().getString(R.string.erro_listar, this.tabela);
            throw new DAOException(message, ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return execucaoChecklists;
    }

    public List<ExecucaoChecklist> listar(Checklist checklist, boolean completo, String... campoOrdenacao) throws DAOException {
        List<ExecucaoChecklist> execucaoChecklists = null;
        Cursor cursor = null;
        try {
            execucaoChecklists = new ArrayList<ExecucaoChecklist>();
            String where = "id_check_list" + " = ? ";
            String[] whereArgs = new String[] {String.valueOf(checklist.getId())};
            // Works like the unfiltered listar, but only the given checklist's answers are
            // returned, ordered the same way.
            cursor = db.query(tabela, ExecucaoChecklist.COLUNAS, where, whereArgs, null, null, criarOrderBy(campoOrdenacao));
            while (cursor.moveToNext()) {
                execucaoChecklists.add(criarObjeto(cursor, completo));
            }
        } catch (Exception ex) {
            String message = Main.getAppContext().getString(R.string.erro_listar_id, this.tabela, String.valueOf(checklist.getId()));
            throw new DAOException(message, ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return execucaoChecklists;
    }
}
