/*
 * Keeps photo records in the local SQLite foto table, and in the link tables that tie each photo
 * to an activity, route, tag, password, category and execution records. salvar writes the photo
 * row and then adds any missing link rows. criarObjeto turns a cursor row into a Foto and follows
 * the link tables to attach related objects through their own DAOs; the list and search methods
 * here build results through it. A photo counts as pending when sincronizado is 0 or its status is
 * INFORMACAO_ENVIADA, and several listing, search, count and existence queries repeat that test.
 * Every method works on the one database handle given to the constructor.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Categoria;
import br.com.cylavo.promoter.model.Foto;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.model.SenhaFoto;
import br.com.cylavo.promoter.model.TagFoto;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Specializes the generic DAO for Integer-keyed Foto rows. The inherited pesquisar, salvar(values,
 * exists) and apagar(id, table) do the single-table work, while this class manages the link tables
 * around them.
 */
public class FotoDAO extends GenericoDAO<Integer, Foto> {

    /**
     * Binds the DAO to the foto table and to the caller's open database. The same handle is passed
     * to every helper DAO this class creates, so all of them share one connection.
     */
    public FotoDAO(SQLiteDatabase db) {
        super("foto", db);
    }

    /**
     * Recreates the photo table first and then the link tables for activity and route. Next come
     * the expense and notification tables through their own DAOs, then the tag, password and
     * category link tables. The && chain runs in that order and stops at the first step that
     * returns false, so later tables are left untouched and false is returned.
     */
    @Override
    public boolean recriarTabela() throws DAOException {
        boolean recriada = recriarTabela(Foto.CREATE_TABLE)
                && recriarTabela(Foto.FotoAtividade.CREATE_TABLE)
                && recriarTabela(Foto.FotoRoteiro.CREATE_TABLE)
                && new DespesaDAO(db).recriarTabela()
                && new NotificacaoDAO(db).recriarTabela()
                && recriarTabela(Foto.FotoTagFoto.CREATE_TABLE)
                && recriarTabela(Foto.FotoSenhaFoto.CREATE_TABLE)
                && recriarTabela(Foto.FotoCategoria.CREATE_TABLE);
        return recriada;
    }

    /**
     * Writes the photo row, then for each related object that is set, inserts the matching link
     * row if that exact pair is not already stored. Returns false as soon as the main write or any
     * link insert fails. No transaction is opened here, so rows written before the failure remain.
     * A related object that is null adds no link and removes none.
     */
    @Override
    public boolean salvar(final Foto foto) throws DAOException {

        final boolean salvou;

        // Column values for the photo row. The same object is cleared and reused below for each
        // link insert, so it no longer holds the photo columns after the first link block runs.
        final ContentValues values = new ContentValues();
        values.put("_id", foto.getId());
        // Stored as text in yyyy-MM-dd HH:mm:ss, the same pattern criarObjeto parses back. Because
        // the fields run from largest to smallest unit, text ordering on this column matches time
        // ordering, which the ORDER BY in pesquisarUltima and pesquisarPrimeira depends on.
        values.put("data", Utils.formatarDate(foto.getData(), "yyyy-MM-dd HH:mm:ss"));
        values.put("nome", foto.getNome());
        values.put("obs_promotor", foto.getObsPromotor());
        values.put("obs_supervisor", foto.getObsSupervisor());
        values.put("path", foto.getPath());
        // Enums are stored by constant name and read back with valueOf, so renaming a StatusFoto
        // or TipoFoto constant makes existing rows unreadable.
        values.put("status", foto.getStatus().name());
        values.put("tipo_foto", foto.getTipo().name());
        // NULL when there is no justification photo. The reproved-without-justification queries
        // test this column with IS NULL.
        values.put("id_foto_justificativa", foto.getFotoJustificativa() != null ? foto.getFotoJustificativa().getId() : null);
        values.put("sincronizado", foto.getSincronizado());
        values.put("relacionamentos", foto.getRelacionamentos());
        values.put("analise_foto", foto.getAnaliseFoto());
        values.put("qtd_caixas_abertas", foto.getQtdCaixasAbertasCategoria());
        values.put("comentario", foto.getComentario());

        // Looks the id up first so that the inherited save is told whether a row already exists
        // (true) or not (false). The lookup passes carregar false.
        final Foto fotoExistente = pesquisar(foto.getId(), Foto.COLUNAS, false);

        salvou = salvar(values, fotoExistente != null);

        if (!salvou) {
            return false;
        }

        // Copies the _id held in values back to the photo after the save, so the link rows below
        // use that id.
        if (values.containsKey("_id")) {
            long fotoId = values.getAsLong("_id");
            foto.setId((int) fotoId);
        }

        // Tag link: querying for the exact (photo, tag) pair prevents a duplicate row when the
        // same photo is saved again. The cursor is closed in finally, even when the insert fails
        // and the method returns early.
        if (foto.getTagFoto() != null) {
            Cursor cursor = null;
            try {
                String[] args = {String.valueOf(foto.getId()), String.valueOf(foto.getTagFoto().getId())};
                StringBuilder whereClause = new StringBuilder("id_foto")
                        .append(" = ? AND ")
                        .append("id_tag_foto")
                        .append(" = ? ");
                cursor = this.db.query(
                        "foto_has_tag_foto",
                        Foto.FotoTagFoto.COLUNAS,
                        whereClause.toString(),
                        args,
                        null,
                        null,
                        null
                );
                // A row is added only when the pair is absent. insert returns -1 on failure, which
                // ends the save with false and skips the remaining links.
                if (cursor.getCount() == 0) {
                    values.clear();
                    values.put("id_foto", foto.getId());
                    values.put("id_tag_foto", foto.getTagFoto().getId());
                    if (this.db.insert("foto_has_tag_foto", null, values) == -1) {
                        return false;
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // Password link, handled the same way as the tag link, with its own pair check.
        if (foto.getSenhaFoto() != null) {
            Cursor cursor = null;
            try {
                String[] args = {String.valueOf(foto.getId()), String.valueOf(foto.getSenhaFoto().getId())};
                StringBuilder whereClause = new StringBuilder("id_foto")
                        .append(" = ? AND ")
                        .append("id_senha_foto")
                        .append(" = ? ");
                cursor = this.db.query(
                        "foto_has_senha_foto",
                        Foto.FotoSenhaFoto.COLUNAS,
                        whereClause.toString(),
                        args,
                        null,
                        null,
                        null
                );
                if (cursor.getCount() == 0) {
                    values.clear();
                    values.put("id_foto", foto.getId());
                    values.put("id_senha_foto", foto.getSenhaFoto().getId());
                    if (this.db.insert("foto_has_senha_foto", null, values) == -1) {
                        return false;
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // Category link, same pattern. Nothing is deleted here, so a photo already linked to
        // another category keeps that link as well.
        if (foto.getCategoria() != null) {
            Cursor cursor = null;
            try {
                String[] args = {String.valueOf(foto.getId()), String.valueOf(foto.getCategoria().getId())};
                StringBuilder whereClause = new StringBuilder("id_foto")
                        .append(" = ? AND ")
                        .append("id_categoria")
                        .append(" = ? ");
                cursor = this.db.query(
                        "foto_has_categoria",
                        Foto.FotoCategoria.COLUNAS,
                        whereClause.toString(),
                        args,
                        null,
                        null,
                        null
                );
                if (cursor.getCount() == 0) {
                    values.clear();
                    values.put("id_foto", foto.getId());
                    values.put("id_categoria", foto.getCategoria().getId());
                    if (this.db.insert("foto_has_categoria", null, values) == -1) {
                        return false;
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // Activity link, same pattern. The check is on the pair, so an existing link to a
        // different activity stays alongside the new one.
        if (foto.getAtividade() != null) {
            Cursor cursor = null;
            try {
                String[] args = {String.valueOf(foto.getId()), String.valueOf(foto.getAtividade().getId())};
                StringBuilder whereClause = new StringBuilder("id_foto")
                        .append(" = ? AND ")
                        .append("id_atividade")
                        .append(" = ? ");
                cursor = this.db.query(
                        "foto_has_atividade",
                        Foto.FotoAtividade.COLUNAS,
                        whereClause.toString(),
                        args,
                        null,
                        null,
                        null
                );
                if (cursor.getCount() == 0) {
                    values.clear();
                    values.put("id_foto", foto.getId());
                    values.put("id_atividade", foto.getAtividade().getId());
                    if (this.db.insert("foto_has_atividade", null, values) == -1) {
                        return false;
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // Route link, the last step. When it inserts, its result is returned directly; otherwise
        // the method falls through and returns the outcome of the main save.
        if (foto.getRoteiro() != null) {
            Cursor cursor = null;
            try {
                String[] args = {String.valueOf(foto.getId()), String.valueOf(foto.getRoteiro().getId())};
                StringBuilder whereClause = new StringBuilder("id_foto")
                        .append(" = ? AND ")
                        .append("id_roteiro")
                        .append(" = ? ");
                cursor = this.db.query(
                        "foto_has_roteiro",
                        Foto.FotoRoteiro.COLUNAS,
                        whereClause.toString(),
                        args,
                        null,
                        null,
                        null
                );
                if (cursor.getCount() == 0) {
                    values.clear();
                    values.put("id_foto", foto.getId());
                    values.put("id_roteiro", foto.getRoteiro().getId());
                    return this.db.insert("foto_has_roteiro", null, values) != -1;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return salvou;
    }

    /**
     * Removes a photo by deleting every link row that points at it, including the three execution
     * link tables, and only then the photo row itself through the inherited apagar. Before
     * deleting, it passes a descriptive message to Main.handleException. For example, photo 12
     * with path p and activity 5 gives "Foto 12 - p atividade 5 excluida". The activity is named
     * in preference to the route when both are set.
     */
    @Override
    public boolean apagar(final Foto foto) throws DAOException {

        final StringBuilder msg = new StringBuilder("Foto ").append(foto.getId())
                .append(" - ").append(foto.getPath());
        if (foto.getAtividade() != null) {
            msg.append(" atividade ").append(foto.getAtividade().getId());
        } else if (foto.getRoteiro() != null) {
            msg.append(" roteiro ").append(foto.getRoteiro().getId());
        }
        msg.append(" excluida");
        Main.handleException(new PromoterException(msg.toString()));

        // The && chain evaluates left to right and stops at the first false result, so the photo
        // row is removed last, after all of its link rows.
        final boolean apagou =
                this.db.delete("foto_has_atividade", "id_foto = ? ", new String[]{String.valueOf(foto.getId())}) != -1
                        && this.db.delete("foto_has_roteiro", "id_foto = ? ", new String[]{String.valueOf(foto.getId())}) != -1
                        && this.db.delete("foto_has_tag_foto", "id_foto = ? ", new String[]{String.valueOf(foto.getId())}) != -1
                        && this.db.delete("foto_has_senha_foto", "id_foto = ? ", new String[]{String.valueOf(foto.getId())}) != -1
                        && this.db.delete("foto_has_categoria", "id_foto = ? ", new String[]{String.valueOf(foto.getId())}) != -1
                        && this.db.delete("execucao_has_foto", "id_foto = ? ", new String[]{String.valueOf(foto.getId())}) != -1
                        && this.db.delete("execucao_checklist_has_foto", "id_foto = ? ", new String[]{String.valueOf(foto.getId())}) != -1
                        && this.db.delete("execucao_avulso_has_foto", "id_foto = ? ", new String[]{String.valueOf(foto.getId())}) != -1
                        && apagar(String.valueOf(foto.getId()), "foto");

        return apagou;
    }

    /**
     * Returns every photo row, ordered by the clause criarOrderBy builds from the given column
     * names, each turned into a Foto by criarObjeto. carregar is passed on to the DAOs that load
     * related objects.
     */
    @Override
    public List<Foto> listar(final boolean carregar, final String... orderBy) throws DAOException {

        Cursor cursor = null;
        try {

            final String ordem = criarOrderBy(orderBy);

            final List<Foto> fotos = new ArrayList<>();
            cursor = this.db.query(this.tabela, Foto.COLUNAS, null, null, null, null, ordem);

            while (cursor.moveToNext()) {
                final Foto foto = criarObjeto(cursor, carregar);
                fotos.add(foto);
            }

            return fotos;

        } catch (Exception e) {
            // Any exception, including one raised inside criarObjeto, is wrapped with the
            // localized listing message that names the table.
            throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, this.tabela), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Lists photos still to be sent: rows whose sincronizado flag is 0 or whose status is
     * INFORMACAO_ENVIADA. pesquisarNaoEnviada, countNaoEnviado and existeFotoPendente use the same
     * predicate, so a change here has to be mirrored in those methods.
     */
    public List<Foto> listarFotosPendentes(final boolean carregar) throws DAOException {

        Cursor cursor = null;
        try {

            final List<Foto> fotos = new ArrayList<>();
            StringBuilder whereClause = new StringBuilder("sincronizado")
                    .append(" = ? ")
                    .append(" OR ").append("status").append(" = ? ");
            // The 0 is compared with the integer flag, and the second value with the stored enum
            // name that salvar writes.
            String[] args = {String.valueOf(0), Foto.StatusFoto.INFORMACAO_ENVIADA.name()};
            cursor = this.db.query(this.tabela, Foto.COLUNAS, whereClause.toString(), args, null, null, null);

            while (cursor.moveToNext()) {
                final Foto foto = criarObjeto(cursor, carregar);
                fotos.add(foto);
            }

            return fotos;

        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, this.tabela), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Lists photos already marked as synchronized whose relacionamentos flag is still 0. At most
     * 15 rows come back per call; further rows are returned only by a later call, once earlier
     * ones no longer match.
     */
    public List<Foto> listarFotosSemRelacionamentos(final boolean carregar) throws DAOException {

        Cursor cursor = null;
        try {

            final List<Foto> fotos = new ArrayList<>();
            StringBuilder whereClause = new StringBuilder("sincronizado")
                    .append(" = ? ")
                    .append(" AND ").append("relacionamentos").append(" = ? ");
            String[] args = {String.valueOf(1), String.valueOf(0)};
            // The eighth argument of query is the row limit. No ORDER BY is given, so which 15
            // rows come back is not fixed.
            cursor = this.db.query(this.tabela, Foto.COLUNAS, whereClause.toString(), args, null, null, null, "15");

            while (cursor.moveToNext()) {
                final Foto foto = criarObjeto(cursor, carregar);
                fotos.add(foto);
            }

            return fotos;

        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, this.tabela), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Lists reproved photos that have neither a promoter note nor a justification photo, that is,
     * rows whose obs_promotor and id_foto_justificativa are both NULL. An empty note string is not
     * NULL, so it excludes the photo.
     */
    public List<Foto> listarFotosReprovadasSemJustificativa(final boolean carregar) throws DAOException {

        Cursor cursor = null;
        try {

            final List<Foto> fotos = new ArrayList<>();
            String[] args = {Foto.StatusFoto.REPROVADA.name()};
            StringBuilder whereClause = new StringBuilder()
                    .append("status").append(" = ? ")
                    .append(" AND ").append("obs_promotor").append(" IS NULL ")
                    .append(" AND ").append("id_foto_justificativa").append(" IS NULL ");
            cursor = this.db.query(this.tabela, Foto.COLUNAS, whereClause.toString(), args, null, null, null);

            while (cursor.moveToNext()) {
                final Foto foto = criarObjeto(cursor, carregar);
                fotos.add(foto);
            }

            return fotos;

        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, this.tabela), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Builds a Foto from the current cursor row. Each column is read only when the cursor contains
     * it, so callers can pass projections with fewer columns; _id is the one column read without a
     * check. It then queries the five link tables by photo id and loads the linked activity,
     * route, tag, password and category through their DAOs, passing carregar on. A failure in
     * these link lookups is rethrown as DAOException naming the photo id.
     */
    @Override
    protected Foto criarObjeto(final Cursor cursor, final boolean carregar) throws DAOException {

        final Foto foto = new Foto();

        // getColumnIndex returns -1 when _id is absent, and reading index -1 fails, so every
        // projection passed here must include _id.
        foto.setId(cursor.getInt(cursor.getColumnIndex("_id")));

        int idx = cursor.getColumnIndex("data");
        if (idx != -1) {
            foto.setData(Utils.parseDate(cursor.getString(idx), "yyyy-MM-dd HH:mm:ss"));
        }

        idx = cursor.getColumnIndex("nome");
        if (idx != -1) {
            foto.setNome(cursor.getString(idx));
        }

        idx = cursor.getColumnIndex("obs_promotor");
        if (idx != -1) {
            foto.setObsPromotor(cursor.getString(idx));
        }

        idx = cursor.getColumnIndex("obs_supervisor");
        if (idx != -1) {
            foto.setObsSupervisor(cursor.getString(idx));
        }

        idx = cursor.getColumnIndex("path");
        if (idx != -1) {
            foto.setPath(cursor.getString(idx));
        }

        // valueOf throws for a text that matches no StatusFoto constant. This happens outside the
        // link-lookup try block, so the exception propagates as thrown unless the caller wraps it.
        idx = cursor.getColumnIndex("status");
        if (idx != -1) {
            foto.setStatus(Foto.StatusFoto.valueOf(cursor.getString(idx)));
        }

        idx = cursor.getColumnIndex("tipo_foto");
        if (idx != -1) {
            foto.setTipo(Foto.TipoFoto.valueOf(cursor.getString(idx)));
        }

        // Any non-zero integer reads as TRUE; only 0 gives FALSE. The same rule applies to
        // relacionamentos and analise_foto below.
        idx = cursor.getColumnIndex("sincronizado");
        if (idx != -1) {
            foto.setSincronizado(cursor.getInt(idx) == 0 ? Boolean.FALSE : Boolean.TRUE);
        }

        // An id of 0 means no justification photo. Any other id is looked up with pesquisar and
        // carregar false, and the result is set as the justification even if it is null.
        idx = cursor.getColumnIndex("id_foto_justificativa");
        if (idx != -1) {
            final Integer idFotoJustif = cursor.getInt(idx);
            if (idFotoJustif != 0) {
                foto.setFotoJustificativa(pesquisar(idFotoJustif, Foto.COLUNAS, false));
            }
        }

        idx = cursor.getColumnIndex("relacionamentos");
        if (idx != -1) {
            foto.setRelacionamentos(cursor.getInt(idx) == 0 ? Boolean.FALSE : Boolean.TRUE);
        }

        idx = cursor.getColumnIndex("analise_foto");
        if (idx != -1) {
            foto.setAnaliseFoto(cursor.getInt(idx) == 0 ? Boolean.FALSE : Boolean.TRUE);
        }

        // Sem data gravada: usa o timestamp contido no nome do arquivo
        if (foto.getData() == null && foto.getNome() != null) {
            // Example: for a name made of one leading character, fourteen digits and an extension,
            // the leading character is skipped and the fourteen digits before the first dot are
            // parsed as yyyyMMddHHmmss. A name without a dot makes indexOf return -1, and
            // substring then throws.
            foto.setData(Utils.parseDate(foto.getNome().substring(1, foto.getNome().indexOf(".")), "yyyyMMddHHmmss"));
        }

        idx = cursor.getColumnIndex("qtd_caixas_abertas");
        if (idx != -1) {
            foto.setQtdCaixasAbertasCategoria(cursor.getInt(idx));
        }

        idx = cursor.getColumnIndex("comentario");
        if (idx != -1) {
            foto.setComentario(cursor.getString(idx));
        }

        // One cursor variable is reused for the five link queries. Each cursor is closed before
        // the next is opened, and finally closes whichever is still open if an error interrupts
        // the sequence.
        Cursor cursor1 = null;
        try {

            final StringBuilder queryFotoAtividade = new StringBuilder("SELECT ")
                    .append("id_foto").append(", ")
                    .append("id_atividade")
                    .append(" FROM ").append("foto_has_atividade")
                    .append(" WHERE ").append("id_foto").append(" = ? ");

            cursor1 = this.db.rawQuery(queryFotoAtividade.toString(), new String[]{String.valueOf(foto.getId())});
            // Only the first link row is used, so a photo linked to several activities shows just
            // one of them. The activity id is read as long; the other ids below are read as int.
            if (cursor1.moveToNext()) {
                foto.setAtividade(new AtividadeDAO(this.db).pesquisar(cursor1.getLong(1), Atividade.COLUNAS, carregar));
            }

            cursor1.close();

            final StringBuilder queryFotoRoteiro = new StringBuilder("SELECT ")
                    .append("id_foto").append(", ")
                    .append("id_roteiro")
                    .append(" FROM ").append("foto_has_roteiro")
                    .append(" WHERE ").append("id_foto").append(" = ? ");

            cursor1 = this.db.rawQuery(queryFotoRoteiro.toString(), new String[]{String.valueOf(foto.getId())});
            if (cursor1.moveToNext()) {
                foto.setRoteiro(new RoteiroDAO(this.db).pesquisar(cursor1.getInt(1), Roteiro.COLUNAS, carregar));
            }

            cursor1.close();

            final StringBuilder queryFotoTagFoto = new StringBuilder("SELECT ")
                    .append("id_foto").append(", ")
                    .append("id_tag_foto")
                    .append(" FROM ").append("foto_has_tag_foto")
                    .append(" WHERE ").append("id_foto").append(" = ? ");

            cursor1 = this.db.rawQuery(queryFotoTagFoto.toString(), new String[]{String.valueOf(foto.getId())});
            if (cursor1.moveToNext()) {
                foto.setTagFoto(new TagFotoDAO(this.db).pesquisar(cursor1.getInt(1), TagFoto.COLUNAS, carregar));
            }
            cursor1.close();

            final StringBuilder queryFotoSenhaFoto = new StringBuilder("SELECT ")
                    .append("id_foto").append(", ")
                    .append("id_senha_foto")
                    .append(" FROM ").append("foto_has_senha_foto")
                    .append(" WHERE ").append("id_foto").append(" = ? ");

            cursor1 = this.db.rawQuery(queryFotoSenhaFoto.toString(), new String[]{String.valueOf(foto.getId())});
            if (cursor1.moveToNext()) {
                foto.setSenhaFoto(new SenhaFotoDAO(this.db).pesquisar(cursor1.getInt(1), SenhaFoto.COLUNAS, carregar));
            }
            cursor1.close();

            final StringBuilder queryFotoCategoria = new StringBuilder("SELECT ")
                    .append("id_foto").append(", ")
                    .append("id_categoria")
                    .append(" FROM ").append("foto_has_categoria")
                    .append(" WHERE ").append("id_foto").append(" = ? ");

            cursor1 = this.db.rawQuery(queryFotoCategoria.toString(), new String[]{String.valueOf(foto.getId())});
            if (cursor1.moveToNext()) {
                foto.setCategoria(new CategoriaDAO(this.db).pesquisar(cursor1.getInt(1), Categoria.COLUNAS, carregar));
            }
            cursor1.close();

        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_pesquisar_id, this.tabela, String.valueOf(foto.getId())), e);
        } finally {
            if (cursor1 != null) {
                cursor1.close();
            }
        }
        return foto;
    }

    /**
     * Lists photos linked to the activity through foto_has_atividade. Only f._id is selected, so
     * criarObjeto fills the id and the linked objects while the other scalar fields stay unset.
     * apagar(Atividade) uses this list, which needs only ids and links.
     */
    public List<Foto> listar(final Atividade atividade, final boolean carregar) throws DAOException {
        Cursor cursor = null;
        try {
            final List<Foto> listCursor = new ArrayList<>();
            StringBuilder sqlQuery = new StringBuilder("SELECT f.")
                    .append("_id")
                    .append(" FROM ")
                    .append("foto")
                    .append(" f ")
                    .append(" INNER JOIN ")
                    .append("foto_has_atividade")
                    .append(" fa ")
                    .append(" ON f.")
                    .append("_id")
                    .append(" = fa.")
                    .append("id_foto")
                    .append(" WHERE fa.")
                    .append("id_atividade")
                    .append(" = ? ");
            String[] args = {String.valueOf(atividade.getId())};
            cursor = this.db.rawQuery(sqlQuery.toString(), args);
            while (cursor.moveToNext()) {
                final Foto foto = criarObjeto(cursor, carregar);
                listCursor.add(foto);
            }
            return listCursor;
        } catch (Exception e) {
            throw new DAOException("Erro ao pesquisas fotos da atividade " + atividade.getId(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Lists the activity's photos other than FACHADA, naming the photo columns explicitly.
     * qtd_caixas_abertas is not in that list, so the field stays unset on the results.
     */
    public List<Foto> listarFotoPorAtividade(final Atividade atividade, final boolean carregar) throws DAOException {

        Cursor cursor = null;
        try {
            final List<Foto> listCursor = new ArrayList<>();
            StringBuilder sqlQuery = new StringBuilder("SELECT f.")
                    .append("_id")
                    .append(", ")
                    .append("data")
                    .append(", ")
                    .append("id_foto_justificativa")
                    .append(", ")
                    .append("status")
                    .append(", ")
                    .append("relacionamentos")
                    .append(", ")
                    .append("analise_foto")
                    .append(", ")
                    .append("nome")
                    .append(", ")
                    .append("obs_promotor")
                    .append(", ")
                    .append("obs_supervisor")
                    .append(", ")
                    .append("path")
                    .append(", ")
                    .append("sincronizado")
                    .append(", ")
                    .append("tipo_foto")
                    .append(", ")
                    .append("comentario")
                    .append(" FROM ")
                    .append("foto")
                    .append(" f ")
                    .append(" INNER JOIN ")
                    .append("foto_has_atividade")
                    .append(" fa ")
                    .append(" ON f.")
                    .append("_id")
                    .append(" = fa.")
                    .append("id_foto")
                    .append(" WHERE fa.")
                    .append("id_atividade")
                    .append(" = ? ")
                    .append(" AND f.")
                    .append("tipo_foto")
                    .append(" != ? ");
            String[] args = {String.valueOf(atividade.getId()), Foto.TipoFoto.FACHADA.name()};
            cursor = this.db.rawQuery(sqlQuery.toString(), args);
            while (cursor.moveToNext()) {
                final Foto foto = criarObjeto(cursor, carregar);
                listCursor.add(foto);
            }

            return listCursor;

        } catch (Exception e) {
            throw new DAOException("Erro ao pesquisas fotos da atividade " + atividade.getId(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same as the activity variant but through foto_has_roteiro, again selecting only the id.
     * Photos reached only through the route's activities are not included.
     */
    public List<Foto> listar(final Roteiro roteiro, final boolean carregar) throws DAOException {
        Cursor cursor = null;
        try {
            final List<Foto> listCursor = new ArrayList<>();
            StringBuilder sqlQuery = new StringBuilder("SELECT f.")
                    .append("_id")
                    .append(" FROM ")
                    .append("foto")
                    .append(" f ")
                    .append(" INNER JOIN ")
                    .append("foto_has_roteiro")
                    .append(" fa ")
                    .append(" ON f.")
                    .append("_id")
                    .append(" = fa.")
                    .append("id_foto")
                    .append(" WHERE fa.")
                    .append("id_roteiro")
                    .append(" = ? ");
            String[] args = {String.valueOf(roteiro.getId())};
            cursor = this.db.rawQuery(sqlQuery.toString(), args);
            while (cursor.moveToNext()) {
                final Foto foto = criarObjeto(cursor, carregar);
                listCursor.add(foto);
            }
            return listCursor;
        } catch (Exception e) {
            throw new DAOException("Erro ao pesquisas fotos do roteiro " + roteiro.getId(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the pending photo with the lowest id not in idsEnviados, or null when none is left.
     * A caller can take photos one at a time by adding each returned id to the list and calling
     * again until null comes back.
     */
    public Foto pesquisarNaoEnviada(final List<Integer> idsEnviados, final boolean carregar) throws
            DAOException {

        Cursor cursor = null;
        try {

            // The parentheses keep the OR together, so the NOT IN filter added below applies to
            // both branches of the pending test.
            final StringBuilder selection = new StringBuilder("(").append("sincronizado").append(" = ? ")
                    .append(" OR ").append("status").append(" = ? ) ");
            // Ids are written into the SQL text rather than bound as arguments. For the list [3,
            // 7] the loop yields NOT IN (3,7, and deleteCharAt drops the trailing comma before the
            // closing parenthesis. A null or empty list adds no filter.
            if (idsEnviados != null && !idsEnviados.isEmpty()) {
                selection.append(" AND ").append("_id").append(" NOT IN (");
                for (Integer id : idsEnviados) {
                    selection.append(id).append(",");
                }
                selection.deleteCharAt(selection.length() - 1);
                selection.append(")");
            }

            final String args[] = {String.valueOf(0), Foto.StatusFoto.INFORMACAO_ENVIADA.name()};
            // Ordering by _id makes the first row the lowest remaining id, the only row turned
            // into an object.
            cursor = this.db.query(this.tabela, Foto.COLUNAS, selection.toString(), args, null, null, "_id");

            if (cursor.moveToNext()) {
                return criarObjeto(cursor, carregar);
            }

            return null;

        } catch (Exception e) {
            throw new DAOException("Erro ao pesquisar foto não enviada.", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Sets sincronizado to false on every photo row, which makes all of them pending again for the
     * queries above. The number of rows updated is not checked, so the result is true unless an
     * exception is thrown.
     */
    public boolean marcarTodasParaReenvio() throws DAOException {
        try {
            final ContentValues values = new ContentValues();
            // A Boolean is bound as 0 or 1, so FALSE stores 0 and matches the sincronizado = 0
            // tests elsewhere in this class.
            values.put("sincronizado", Boolean.FALSE);
            this.db.update(this.tabela, values, null, null);
            return true;
        } catch (Exception e) {
            throw new DAOException("Erro ao marcar para reenvio.", e);
        }
    }

    /**
     * Marks as not synchronized only the photos whose nome is in the list. The names are bound as
     * arguments, so the placeholder text from parametrosIn, built for nomes.size(), has to contain
     * exactly one placeholder per name.
     */
    public boolean marcarParaReenvio(final List<String> nomes) throws DAOException {
        try {
            final String mask = parametrosIn(nomes.size());
            final ContentValues values = new ContentValues();
            values.put("sincronizado", Boolean.FALSE);
            this.db.update(this.tabela, values, "nome IN ( " + mask + " )", nomes.toArray(new String[nomes.size()]));
            return true;
        } catch (Exception e) {
            throw new DAOException("Erro ao marcar para reenvio.", e);
        }
    }

    /**
     * Like pesquisarNaoEnviada but narrower: it returns the unsynchronized photo still in ABERTA
     * status with the lowest id, both conditions required, skipping ids already in idsEnviados.
     */
    public Foto pesquisarInformacaoNaoEnviada(final List<Integer> idsEnviados, final boolean carregar) throws
            DAOException {
        Cursor cursor = null;
        try {
            final StringBuilder selection = new StringBuilder("sincronizado").append(" = ? ")
                    .append(" AND ").append("status").append(" = ? ");
            if (idsEnviados != null && !idsEnviados.isEmpty()) {
                selection.append(" AND ").append("_id").append(" NOT IN (");
                for (Integer id : idsEnviados) {
                    selection.append(id).append(",");
                }
                selection.deleteCharAt(selection.length() - 1);
                selection.append(")");
            }
            // Two bound values for the two placeholders. The idsEnviados filter adds only literal
            // numbers, never placeholders, so this array keeps two entries.
            final String args[] = {String.valueOf(0), Foto.StatusFoto.ABERTA.name()};
            cursor = this.db.query(this.tabela, Foto.COLUNAS, selection.toString(), args, null, null, "_id");
            if (cursor.moveToNext()) {
                return criarObjeto(cursor, carregar);
            }
            return null;
        } catch (Exception e) {
            throw new DAOException("Erro ao pesquisar foto não enviada.", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Deletes every photo linked to the activity through apagar(Foto), one at a time. It stops at
     * the first photo whose deletion returns false, and photos already deleted stay deleted.
     */
    public boolean apagar(final Atividade atividade) throws DAOException {
        try {
            final List<Foto> fotos = listar(atividade, false);
            for (Foto foto : fotos) {
                if (!apagar(foto)) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            throw new DAOException("Erro ao apagar fotos da atividade com id " + atividade.getId(), e);
        }
    }

    /**
     * Same as the activity variant for photos linked directly to the route, using the id-only list
     * from listar(Roteiro).
     */
    public boolean apagar(final Roteiro roteiro) throws DAOException {
        try {
            final List<Foto> fotos = listar(roteiro, false);
            for (Foto foto : fotos) {
                if (!apagar(foto)) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            throw new DAOException("Erro ao apagar fotos do roteiro com id " + roteiro.getId(), e);
        }
    }

    /**
     * Reports whether the route has any pending photo, checking two paths in turn. First come
     * photos linked to activities whose roteiro_rotina row belongs to the route, then photos
     * linked directly to the route. The second query runs only when the first finds nothing, and
     * the first cursor is closed before the variable is reassigned.
     */
    public boolean existeFotoPendente(final Roteiro roteiro) throws DAOException {

        Cursor cursor = null;
        try {

            final StringBuilder builder1 = new StringBuilder("SELECT f.").append("_id")
                    .append(" FROM ").append("foto").append(" f ")
                    .append(" INNER JOIN ").append("foto_has_atividade").append(" fa ").append(" ON f.").append("_id").append(" = fa.").append("id_foto")
                    .append(" INNER JOIN ").append("atividade").append(" a ").append(" ON fa.").append("id_atividade").append(" = a.").append("_id")
                    .append(" INNER JOIN ").append("roteiro_rotina").append(" rr ").append(" ON a.").append("id_roteirorotina").append(" = rr.").append("_id")
                    .append(" WHERE rr.").append("id_roteiro").append(" = ? ")
                    .append(" AND (").append("sincronizado").append(" = ? ").append(" OR ").append("status").append(" = ?) ");

            String[] args1 = {String.valueOf(roteiro.getId()), String.valueOf(0), Foto.StatusFoto.INFORMACAO_ENVIADA.name()};
            cursor = this.db.rawQuery(builder1.toString(), args1);

            if (cursor.moveToNext()) { // Há fotos pendentes das atividades do roteiro?
                return true;
            } else {
                cursor.close();

                final StringBuilder builder2 = new StringBuilder("SELECT f.").append("_id")
                        .append(" FROM ").append("foto").append(" f ")
                        .append(" INNER JOIN ").append("foto_has_roteiro").append(" fr ").append(" ON f.").append("_id").append(" = fr.").append("id_foto")
                        .append(" WHERE fr.").append("id_roteiro").append(" = ? ")
                        .append(" AND (").append("sincronizado").append(" = ? ").append(" OR ").append("status").append(" = ?) ");

                String[] args2 = {String.valueOf(roteiro.getId()), String.valueOf(0), Foto.StatusFoto.INFORMACAO_ENVIADA.name()};
                cursor = this.db.rawQuery(builder2.toString(), args2);

                if (cursor.moveToNext()) { // Há fotos pendentes ligadas diretamente ao roteiro?
                    return true;
                }

                return false;

            }

        } catch (Exception e) {
            throw new DAOException("Erro ao verifica se existem fotos pendentes do roteiro " + roteiro.getId(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Reports whether the route has a photo still waiting on the promoter, trying four queries in
     * order and returning true at the first hit. The first two find reproved photos without note
     * or justification, via activities and then directly on the route. The last two do the same
     * for photos in JUSTIFICATIVA_NAO_ENVIADA. Each cursor is closed before the next query
     * replaces it, and finally closes the last one.
     */
    public boolean existeFotoReprovadaSemJustificativaOuComJustificativaNaoEnviada(final Roteiro roteiro) throws DAOException {

        Cursor cursor = null;
        try {

            final StringBuilder builder1 = new StringBuilder("SELECT f.").append("_id")
                    .append(" FROM ").append("foto").append(" f ")
                    .append(" INNER JOIN ").append("foto_has_atividade").append(" fa ").append(" ON f.").append("_id").append(" = fa.").append("id_foto")
                    .append(" INNER JOIN ").append("atividade").append(" a ").append(" ON fa.").append("id_atividade").append(" = a.").append("_id")
                    .append(" INNER JOIN ").append("roteiro_rotina").append(" rr ").append(" ON a.").append("id_roteirorotina").append(" = rr.").append("_id")
                    .append(" WHERE rr.").append("id_roteiro").append(" = ? ")
                    .append(" AND f.").append("status").append(" = ? ")
                    .append(" AND f.").append("obs_promotor").append(" IS NULL ")
                    .append(" AND f.").append("id_foto_justificativa").append(" IS NULL ");

            String[] args1 = {String.valueOf(roteiro.getId()), Foto.StatusFoto.REPROVADA.name()};
            cursor = this.db.rawQuery(builder1.toString(), args1);

            if (cursor.moveToNext()) {
                return true;
            } else {
                cursor.close();

                final StringBuilder builder2 = new StringBuilder("SELECT f.").append("_id")
                        .append(" FROM ").append("foto").append(" f ")
                        .append(" INNER JOIN ").append("foto_has_roteiro").append(" fr ").append(" ON f.").append("_id").append(" = fr.").append("id_foto")
                        .append(" WHERE fr.").append("id_roteiro").append(" = ? ")
                        .append(" AND f.").append("status").append(" = ? ")
                        .append(" AND f.").append("obs_promotor").append(" IS NULL ")
                        .append(" AND f.").append("id_foto_justificativa").append(" IS NULL ");

                String[] args2 = {String.valueOf(roteiro.getId()), Foto.StatusFoto.REPROVADA.name()};
                cursor = this.db.rawQuery(builder2.toString(), args2);

                if (cursor.moveToNext()) {
                    return true;
                } else {

                    cursor.close();
                    final StringBuilder builder3 = new StringBuilder("SELECT f.").append("_id")
                            .append(" FROM ").append("foto").append(" f ")
                            .append(" INNER JOIN ").append("foto_has_atividade").append(" fa ").append(" ON f.").append("_id").append(" = fa.").append("id_foto")
                            .append(" INNER JOIN ").append("atividade").append(" a ").append(" ON fa.").append("id_atividade").append(" = a.").append("_id")
                            .append(" INNER JOIN ").append("roteiro_rotina").append(" rr ").append(" ON a.").append("id_roteirorotina").append(" = rr.").append("_id")
                            .append(" WHERE rr.").append("id_roteiro").append(" = ? ")
                            .append(" AND f.").append("status").append(" = ? ");

                    String[] args3 = {String.valueOf(roteiro.getId()), Foto.StatusFoto.JUSTIFICATIVA_NAO_ENVIADA.name()};
                    cursor = this.db.rawQuery(builder3.toString(), args3);

                    if (cursor.moveToNext()) {
                        return true;
                    } else {
                        cursor.close();

                        final StringBuilder builder4 = new StringBuilder("SELECT f.").append("_id")
                                .append(" FROM ").append("foto").append(" f ")
                                .append(" INNER JOIN ").append("foto_has_roteiro").append(" fr ").append(" ON f.").append("_id").append(" = fr.").append("id_foto")
                                .append(" WHERE fr.").append("id_roteiro").append(" = ? ")
                                .append(" AND f.").append("status").append(" = ? ");

                        String[] args4 = {String.valueOf(roteiro.getId()), Foto.StatusFoto.JUSTIFICATIVA_NAO_ENVIADA.name()};
                        cursor = this.db.rawQuery(builder4.toString(), args4);

                        if (cursor.moveToNext()) {
                            return true;
                        }

                        return false;
                    }
                }

            }

        } catch (Exception e) {
            throw new DAOException("Erro ao verifica se existem fotos reprovadas sem justificativa do roteiro " + roteiro.getId(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Checks whether the activity has a photo of the given type, optionally restricted to a
     * category. With a category, the query gains a join on foto_has_categoria and a third
     * placeholder, and the args array grows to three values in the same order. The two must change
     * together, or the number of bound values no longer matches.
     */
    public boolean existe(final Atividade atividade, final Categoria categoria, final Foto.TipoFoto tipoFoto) throws DAOException {
        Cursor cursor = null;
        try {
            final StringBuilder query = new StringBuilder("SELECT f.")
                    .append("_id")
                    .append(" FROM ")
                    .append("foto")
                    .append(" f ")
                    .append(" INNER JOIN ")
                    .append("foto_has_atividade")
                    .append(" fa ")
                    .append(" ON f.")
                    .append("_id")
                    .append(" = fa.")
                    .append("id_foto");
            if (categoria != null) {
                query.append(" INNER JOIN ")
                        .append("foto_has_categoria")
                        .append(" fc ")
                        .append(" ON f.")
                        .append("_id")
                        .append(" = fc.")
                        .append("id_foto");
            }
            query.append(" WHERE fa.")
                    .append("id_atividade")
                    .append(" = ? ")
                    .append(" AND f.")
                    .append("tipo_foto")
                    .append(" = ? ");
            if (categoria != null) {
                query.append(" AND fc.")
                        .append("id_categoria")
                        .append(" = ? ");
            }
            final String[] args = categoria != null ?
                    new String[]{String.valueOf(atividade.getId()), tipoFoto.name(), String.valueOf(categoria.getId())}
                    : new String[]{String.valueOf(atividade.getId()), tipoFoto.name()};
            cursor = this.db.rawQuery(query.toString(), args);
            return cursor.moveToNext();
        } catch (Exception e) {
            throw new DAOException("Erro ao verificar se existem fotos da atividade " + atividade.getId() + " com tipo " + tipoFoto.getDescricao(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * True when a photo of type SAIDA_LOJA is linked directly to the route. Only the direct route
     * link is checked, not the route's activities.
     */
    public boolean existeSaidaDeLoja(final Roteiro roteiro) throws DAOException {
        Cursor cursor = null;
        try {
            final StringBuilder query = new StringBuilder("SELECT f.")
                    .append("_id")
                    .append(" FROM ")
                    .append("foto")
                    .append(" f ")
                    .append(" INNER JOIN ")
                    .append("foto_has_roteiro")
                    .append(" fr ")
                    .append(" ON f.")
                    .append("_id")
                    .append(" = fr.")
                    .append("id_foto")
                    .append(" WHERE fr.")
                    .append("id_roteiro")
                    .append(" = ? ")
                    .append(" AND f.")
                    .append("tipo_foto")
                    .append(" = ? ");
            final String[] args = {String.valueOf(roteiro.getId()), Foto.TipoFoto.SAIDA_LOJA.name()};
            cursor = this.db.rawQuery(query.toString(), args);
            return cursor.moveToNext();
        } catch (Exception e) {
            throw new DAOException("Erro ao verificar se existem fotos da atividade de saída de loja do roteiro " + roteiro.getId(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Counts pending photos with the same predicate as listarFotosPendentes, without building
     * objects. COUNT(*) yields exactly one row, so the 0 fallback covers only an empty cursor.
     */
    public long countNaoEnviado() throws DAOException {
        Cursor cursor = null;
        try {
            final StringBuilder sql = new StringBuilder("SELECT COUNT(*) FROM ")
                    .append("foto")
                    .append(" WHERE ")
                    .append("sincronizado")
                    .append(" = ? ")
                    .append(" OR ")
                    .append("status")
                    .append(" = ? ");
            final String[] parametros = new String[]{String.valueOf(0), Foto.StatusFoto.INFORMACAO_ENVIADA.name()};
            cursor = this.db.rawQuery(sql.toString(), parametros);
            if (cursor.moveToNext()) {
                return cursor.getLong(0);
            }
            return 0;
        } catch (Exception e) {
            throw new DAOException("Erro ao contar fotos não enviadas", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Finds a photo by file name and returns the first match, or null. No order is given, so if
     * several rows share the name, which one is returned is not fixed.
     */
    public Foto pesquisar(final String nome, final boolean carregar) throws DAOException {
        Cursor cursor = null;
        try {

            String[] args = {nome};
            cursor = db.query(tabela, Foto.COLUNAS, "nome = ? ", args, null, null, null);

            if (cursor.moveToNext()) {
                return criarObjeto(cursor, carregar);
            }

            return null;
        } catch (Exception e) {
            throw new DAOException("Erro ao pesquisar foto com nome " + nome, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Lists all photos in the given status. statusFoto has to be non-null, since its name is used
     * both as the bound argument and in the error message.
     */
    public List<Foto> listar(final Foto.StatusFoto statusFoto, final boolean carregar) throws DAOException {
        Cursor cursor = null;
        try {

            final List<Foto> fotos = new ArrayList<>();

            String[] args = {statusFoto.name()};
            cursor = this.db.query(this.tabela, Foto.COLUNAS, "status = ? ", args, null, null, null);

            while (cursor.moveToNext()) {
                final Foto foto = criarObjeto(cursor, carregar);
                fotos.add(foto);
            }

            return fotos;

        } catch (Exception e) {
            throw new DAOException("Erro ao pesquisar fotos com status " + statusFoto.getDescricao(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the most recent photo reached through the route's activities, or null when there is
     * none. data holds text in yyyy-MM-dd HH:mm:ss form, so descending text order puts the newest
     * first, and SQLite sorts NULL data last in descending order. Photos linked only directly to
     * the route are not considered.
     */
    public Foto pesquisarUltima(final Roteiro roteiro) throws DAOException {
        Cursor cursor = null;
        try {
            final StringBuilder sql = new StringBuilder("SELECT ")
                    .append("f.").append("_id").append(", ")
                    .append("f.").append("data").append(", ")
                    .append("f.").append("path").append(", ")
                    .append("f.").append("nome").append(", ")
                    .append("f.").append("obs_promotor").append(", ")
                    .append("f.").append("obs_supervisor").append(", ")
                    .append("f.").append("status").append(", ")
                    .append("f.").append("tipo_foto").append(", ")
                    .append("f.").append("id_foto_justificativa").append(", ")
                    .append("f.").append("sincronizado").append(", ")
                    .append("f.").append("relacionamentos").append(", ")
                    .append("f.").append("analise_foto").append(", ")
                    .append("f.").append("comentario")
                    .append(" FROM ").append("foto").append(" f ")
                    .append(" INNER JOIN ").append("foto_has_atividade").append(" fa ")
                    .append(" ON f.").append("_id").append(" = fa.").append("id_foto")
                    .append(" INNER JOIN ").append("atividade").append(" a ")
                    .append(" ON fa.").append("id_atividade").append(" = a.").append("_id")
                    .append(" INNER JOIN ").append("roteiro_rotina").append(" rr ")
                    .append(" ON a.").append("id_roteirorotina").append(" = rr.").append("_id")
                    .append(" WHERE rr.").append("id_roteiro").append(" = ? ")
                    .append(" ORDER BY f.").append("data").append(" DESC");
            final String[] parametros = {String.valueOf(roteiro.getId())};
            cursor = this.db.rawQuery(sql.toString(), parametros);
            if (cursor.moveToNext()) {
                // carregar is fixed to false here, so related objects are loaded in their light
                // form whatever the caller needs.
                return criarObjeto(cursor, false);
            }
            return null;
        } catch (Exception e) {
            throw new DAOException("Erro ao pesquisas última foto do roteiro " + roteiro.getId(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the earliest photo reached through the route's activities, using ascending order on
     * data. In ascending order SQLite puts NULL first, so an undated row would be returned ahead
     * of dated ones. analise_foto is not selected, so that field stays unset on the result.
     */
    public Foto pesquisarPrimeira(final Roteiro roteiro) throws DAOException {
        Cursor cursor = null;
        try {
            final StringBuilder sql = new StringBuilder("SELECT ")
                    .append("f.").append("_id").append(", ")
                    .append("f.").append("data").append(", ")
                    .append("f.").append("path").append(", ")
                    .append("f.").append("nome").append(", ")
                    .append("f.").append("obs_promotor").append(", ")
                    .append("f.").append("obs_supervisor").append(", ")
                    .append("f.").append("status").append(", ")
                    .append("f.").append("tipo_foto").append(", ")
                    .append("f.").append("id_foto_justificativa").append(", ")
                    .append("f.").append("sincronizado").append(", ")
                    .append("f.").append("relacionamentos").append(", ")
                    .append("f.").append("comentario")
                    .append(" FROM ").append("foto").append(" f ")
                    .append(" INNER JOIN ").append("foto_has_atividade").append(" fa ")
                    .append(" ON f.").append("_id").append(" = fa.").append("id_foto")
                    .append(" INNER JOIN ").append("atividade").append(" a ")
                    .append(" ON fa.").append("id_atividade").append(" = a.").append("_id")
                    .append(" INNER JOIN ").append("roteiro_rotina").append(" rr ")
                    .append(" ON a.").append("id_roteirorotina").append(" = rr.").append("_id")
                    .append(" WHERE rr.").append("id_roteiro").append(" = ? ")
                    .append(" ORDER BY f.").append("data").append(" ASC");
            final String[] parametros = {String.valueOf(roteiro.getId())};
            cursor = this.db.rawQuery(sql.toString(), parametros);
            if (cursor.moveToNext()) {
                return criarObjeto(cursor, false);
            }
            return null;
        } catch (Exception e) {
            throw new DAOException("Erro ao pesquisas última foto do roteiro " + roteiro.getId(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * True when the activity has at least one photo linked to the category, whatever its type.
     * Both arguments have to be non-null, since their ids are bound directly.
     */
    public boolean temFotoPorAtividadeCategoria(final Atividade atividade, final Categoria categoria) throws DAOException {
        Cursor cursor = null;
        try {
            final StringBuilder query = new StringBuilder("SELECT f.")
                    .append("_id")
                    .append(" FROM ")
                    .append("foto")
                    .append(" f ")
                    .append(" INNER JOIN ")
                    .append("foto_has_atividade")
                    .append(" fa ")
                    .append(" ON f.")
                    .append("_id")
                    .append(" = fa.")
                    .append("id_foto")
                    .append(" INNER JOIN ")
                    .append("foto_has_categoria")
                    .append(" fc ")
                    .append(" ON f.")
                    .append("_id")
                    .append(" = fc.")
                    .append("id_foto")
                    .append(" WHERE fa.")
                    .append("id_atividade")
                    .append(" = ? ")
                    .append(" AND fc.")
                    .append("id_categoria")
                    .append(" = ? ");
            final String[] args = new String[]{String.valueOf(atividade.getId()), String.valueOf(categoria.getId())};
            cursor = this.db.rawQuery(query.toString(), args);
            return cursor.moveToNext();
        } catch (Exception e) {
            throw new DAOException("Erro ao verificar se existem fotos da atividade " + atividade.getId(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Counts the activity's photos of the given type, optionally within a category, using the same
     * optional-join pattern as existe. The extra join on the atividade table means a link row
     * whose activity row no longer exists is not counted.
     */
    public int countFotosAtividades(final Atividade atividade, final Categoria categoria, Foto.TipoFoto tipoFoto) throws DAOException {
        Cursor cursor = null;
        try {
            final StringBuilder sql = new StringBuilder(" SELECT count(*) FROM ")
                    .append("foto")
                    .append(" f ")
                    .append(" INNER JOIN ")
                    .append("foto_has_atividade")
                    .append(" fa ")
                    .append(" ON f.")
                    .append("_id")
                    .append(" = fa.")
                    .append("id_foto")
                    .append(" INNER JOIN ")
                    .append("atividade")
                    .append(" a ")
                    .append(" ON a.")
                    .append("_id")
                    .append(" = fa.")
                    .append("id_atividade");
            if (categoria != null) {
                sql.append(" INNER JOIN ")
                        .append("foto_has_categoria")
                        .append(" fc ")
                        .append(" ON f.")
                        .append("_id")
                        .append(" = fc.")
                        .append("id_foto");
            }
            sql.append(" WHERE a.")
                    .append("_id")
                    .append(" = ? ")
                    .append(" AND f.")
                    .append("tipo_foto")
                    .append(" = ? ");
            if (categoria != null) {
                sql.append(" AND fc.")
                        .append("id_categoria")
                        .append(" = ? ");
            }
            final String[] parametros = categoria != null
                    ? new String[]{String.valueOf(atividade.getId()), tipoFoto.name(), String.valueOf(categoria.getId())}
                    : new String[]{String.valueOf(atividade.getId()), tipoFoto.name()};
            cursor = this.db.rawQuery(sql.toString(), parametros);
            if (cursor.moveToNext()) {
                return cursor.getInt(0);
            }
            return 0;
        } catch (Exception e) {
            throw new DAOException("Erro ao verificar se existem fotos da atividade " + atividade.getId(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public boolean salvarFotoAtividade(Foto foto) {
        return false;
    }
}
