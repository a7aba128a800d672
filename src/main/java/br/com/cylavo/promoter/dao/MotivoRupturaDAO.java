/*
 * Stores the MotivoRuptura records in the "motivo_ruptura" SQLite table, and their links to
 * RamoAtividade in "motivo_ruptura_has_ramo_atividade". Saving writes the main row through the
 * inherited salvar and then adds any missing link rows. Deleting removes the links before the main
 * row. Both listing methods turn each cursor row into an object through criarObjeto, which also
 * queries the link table and loads each linked RamoAtividade through a RamoAtividadeDAO on the
 * same database handle.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.MotivoRuptura;
import br.com.cylavo.promoter.model.RamoAtividade;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

public class MotivoRupturaDAO extends GenericoDAO<Integer, MotivoRuptura> {

    public MotivoRupturaDAO(final SQLiteDatabase db) {
        super("motivo_ruptura", db);
    }

    @Override
    public boolean recriarTabela() throws DAOException {
        boolean recriou = true;
        // The && short-circuits, so if the main table cannot be recreated the link table is left
        // untouched and false is returned.
        recriou = recriou && super.recriarTabela(MotivoRuptura.CREATE_TABLE);
        recriou = recriou && super.recriarTabela(MotivoRuptura.MotivoRupturaRamoAtividade.CREATE_TABLE);
        return recriou;
    }

    @Override
    public boolean salvar(final MotivoRuptura motivoRuptura) throws DAOException {
        final ContentValues values = new ContentValues();
        values.put("_id", motivoRuptura.getId());
        values.put("descricao", motivoRuptura.getDescricao());
        values.put("ativo", motivoRuptura.getAtivo());
        values.put("comentario", motivoRuptura.getComentarioObrigatorio());
        values.put("ruptura", motivoRuptura.isRuptura());
        // The lookup decides between insert and update: an existing row with the same id makes the
        // inherited salvar update instead of insert. The false argument skips loading related
        // records for this check.
        final MotivoRuptura existente = this.pesquisar(motivoRuptura.getId(), MotivoRuptura.COLUNAS, false);
        final boolean atualizar = existente != null;
        boolean saved = this.salvar(values, atualizar);
        // If the main row fails, no link rows are written.
        if (!saved) {
            return false;
        }
        // A null or empty RamoAtividade list skips the link step, so the result is just the
        // main-row outcome.
        if (motivoRuptura.getRamoAtividades() != null && !motivoRuptura.getRamoAtividades().isEmpty()) {
            for (RamoAtividade ramoAtividade : motivoRuptura.getRamoAtividades()) {
                /*
                 * Verifica se a relacao de motivo de ruptura x ramo de atividade já existe. Se não
                 * existe, insere...
                 */
                final String selecao = "id_motivo_ruptura = ? AND id_ramo_atividade = ? ";
                final String[] selecaoArgs = new String[]{String.valueOf(motivoRuptura.getId()),
                        String.valueOf(ramoAtividade.getId())};
                Cursor cursor = null;
                try {
                    cursor = this.db
                            .query("motivo_ruptura_has_ramo_atividade",
                                    MotivoRuptura.MotivoRupturaRamoAtividade.COLUNAS,
                                    selecao, selecaoArgs, null, null,
                                    null);
                    // Links that already exist are left as they are, and links missing from the
                    // list are never removed here, so saving only adds links.
                    if (cursor.getCount() == 0) {
                        final ContentValues valuesRelacao = new ContentValues();
                        valuesRelacao.put("id_motivo_ruptura", motivoRuptura.getId());
                        valuesRelacao.put("id_ramo_atividade", ramoAtividade.getId());
                        final long inserido = this.db.insert(
                                "motivo_ruptura_has_ramo_atividade",
                                null, valuesRelacao);
                        // SQLiteDatabase.insert returns -1 on failure. The loop stops at the first
                        // failed link and returns false, and the links inserted before it stay in
                        // place.
                        saved = inserido != -1;
                        if (saved) {
                            continue;
                        } else {
                            return saved;
                        }
                    }
                } finally {
                    // The finally block also runs on the continue and the early return, so each
                    // per-branch cursor is closed.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        return saved;
    }

    @Override
    public boolean apagar(final MotivoRuptura motivoRuptura) throws DAOException {
        final String[] selecaoArgs = new String[]{String.valueOf(motivoRuptura.getId())};
        // Link rows are deleted first so that none point to a removed motivo. The count this
        // delete returns is ignored, so the method's result depends only on the main-row delete.
        this.db.delete("motivo_ruptura_has_ramo_atividade",
                "id_motivo_ruptura = ? ", selecaoArgs);
        return apagar(String.valueOf(motivoRuptura.getId()), "motivo_ruptura");
    }

    @Override
    public List<MotivoRuptura> listar(boolean carregarRelacionados, String... colunas)
            throws DAOException {
        Cursor cursor = null;
        try {
            List<MotivoRuptura> lista = new ArrayList<MotivoRuptura>();
            // The colunas argument only drives the ORDER BY; the projection is always
            // MotivoRuptura.COLUNAS.
            cursor = this.db.query(this.tabela, MotivoRuptura.COLUNAS, null, null, null, null,
                    this.criarOrderBy(colunas));
            while (cursor.moveToNext()) {
                MotivoRuptura motivoRuptura = this.criarObjeto(cursor, carregarRelacionados);
                lista.add(motivoRuptura);
            }
            return lista;
        } catch (Exception e) {
            // Any failure, including one from criarObjeto, is wrapped in a DAOException whose
            // message names the table.
            throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, this.tabela),
                    e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Lista os dados que estiverem ativos.
     *
     * @param carregarRelacionados se carrega os ramos de atividade relacionados
     * @param somenteBaixa se true, lista os motivos que não são de ruptura
     * @param colunas colunas de ordenação
     * @return os motivos ativos
     * @throws DAOException em caso de erro na consulta
     */
    public List<MotivoRuptura> listarAtivos(boolean carregarRelacionados, boolean somenteBaixa, String... colunas) throws DAOException {
        Cursor cursor = null;
        try {
            List<MotivoRuptura> lista = new ArrayList<MotivoRuptura>();
            String selecao = "ativo = ?  AND ruptura = ? ";
            // ativo is always bound to 1. For example, somenteBaixa=true gives "ativo = 1 AND
            // ruptura = 0", while false gives "ativo = 1 AND ruptura = 1", so inactive rows are
            // never returned.
            String[] selecaoArgs = new String[]{String.valueOf(1),
                    somenteBaixa ? String.valueOf(0) : String.valueOf(1)};
            cursor = this.db.query(
                    this.tabela,
                    MotivoRuptura.COLUNAS,
                    selecao,
                    selecaoArgs,
                    null,
                    null,
                    this.criarOrderBy(colunas));
            while (cursor.moveToNext()) {
                MotivoRuptura motivoRuptura = this.criarObjeto(cursor, carregarRelacionados);
                lista.add(motivoRuptura);
            }
            return lista;
        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, this.tabela),
                    e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * @see GenericoDAO#criarObjeto(android.database.Cursor,
     * boolean)
     */
    @Override
    protected MotivoRuptura criarObjeto(final Cursor cursor, final boolean carregarRelacionados)
            throws DAOException {
        final MotivoRuptura motivoRuptura = new MotivoRuptura();
        // _id is read unconditionally, while the other columns below are read only when
        // getColumnIndex finds them in the cursor, so a narrower projection leaves those fields
        // unset.
        motivoRuptura.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        int colDescricao = cursor.getColumnIndex("descricao");
        if (colDescricao != -1) {
            motivoRuptura.setDescricao(cursor.getString(colDescricao));
        }
        int colAtivo = cursor.getColumnIndex("ativo");
        if (colAtivo != -1) {
            // Any nonzero stored value maps to TRUE; only 0 maps to FALSE. The same rule applies
            // to ruptura and comentario.
            motivoRuptura.setAtivo(cursor.getInt(colAtivo) == 0 ? Boolean.FALSE : Boolean.TRUE);
        }
        int colRuptura = cursor.getColumnIndex("ruptura");
        if (colRuptura != -1) {
            motivoRuptura.setRuptura(cursor.getInt(colRuptura) == 0 ? Boolean.FALSE : Boolean.TRUE);
        }
        int colComentario = cursor.getColumnIndex("comentario");
        if (colComentario != -1) {
            motivoRuptura.setComentarioObrigatorio(cursor.getInt(colComentario) == 0 ? Boolean.FALSE : Boolean.TRUE);
        }
        // The link table is queried whatever the value of carregarRelacionados; that flag only
        // goes on to the RamoAtividade lookup.
        Cursor cursorRamo = null;
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT ")
                    .append("id_motivo_ruptura").append(", ")
                    .append("id_ramo_atividade")
                    .append(" FROM ").append("motivo_ruptura_has_ramo_atividade")
                    .append(" WHERE ").append("id_motivo_ruptura")
                    .append(" = ? ");
            String[] args = new String[]{String.valueOf(motivoRuptura.getId())};
            cursorRamo = this.db.rawQuery(sql.toString(), args);
            while (cursorRamo.moveToNext()) {
                final RamoAtividadeDAO ramoAtividadeDAO = new RamoAtividadeDAO(this.db);
                // Index 1 is id_ramo_atividade, because of the column order in the SELECT built
                // above.
                RamoAtividade ramoAtividade = ramoAtividadeDAO.pesquisar(cursorRamo.getInt(1),
                        RamoAtividade.COLUNAS, carregarRelacionados);
                // A link whose RamoAtividade row is not found is skipped instead of adding null.
                if (ramoAtividade != null) {
                    motivoRuptura.getRamoAtividades().add(ramoAtividade);
                }
            }
            cursorRamo.close();
        } catch (Exception e) {
            // Errors while loading links are rethrown with a message naming the table and the
            // motivo's id.
            throw new DAOException(Main.getAppContext().getString(R.string.erro_pesquisar_id,
                    this.tabela, String.valueOf(motivoRuptura.getId())), e);
        } finally {
            if (cursorRamo != null) {
                cursorRamo.close();
            }
        }
        return motivoRuptura;
    }
}
