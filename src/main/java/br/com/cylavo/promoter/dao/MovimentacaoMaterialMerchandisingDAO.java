/*
 * Stores merchandising-material movements in SQLite and links each one to its photos through the
 * movimentacao_material_merchandising_has_foto table. salvar writes the movement row, then inserts
 * any missing photo links keyed by the movement id. criarObjeto turns a cursor row into an entity
 * and then runs its own query to load that movement's photos. The listing and lookup methods all
 * build entities through criarObjeto. Dates are written and read as "yyyy-MM-dd HH:mm:ss" strings,
 * and the date lookup compares those strings exactly.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Foto;
import br.com.cylavo.promoter.model.MaterialMerchandising;
import br.com.cylavo.promoter.model.MovimentacaoMaterialMerchandising;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MovimentacaoMaterialMerchandisingDAO
        extends GenericoDAO<Integer, MovimentacaoMaterialMerchandising> {
    /**
     * Construtor.
     */
    public MovimentacaoMaterialMerchandisingDAO(final SQLiteDatabase db) {
        super("movimentacao_material_merchandising", db);
    }

    @Override
    public boolean recriarTabela() throws DAOException {
        // The && short-circuits, so the photo link table is recreated only after the main table
        // has been recreated successfully.
        return recriarTabela(MovimentacaoMaterialMerchandising.CREATE_TABLE)
            && recriarTabela(
                    MovimentacaoMaterialMerchandising.MovimentacaoMaterialMerchandisingFoto
                    .CREATE_TABLE);
    }

    @Override
    public boolean salvar(final MovimentacaoMaterialMerchandising entidade) throws DAOException {
        final ContentValues values = new ContentValues();
        // The entity's cliente and materialMerchandising must be non-null, because getId() is
        // called on them directly below.
        values.put("_id", entidade.getId());
        values.put("id_cliente", entidade.getCliente().getId());
        // All six dates use the same pattern as the parse calls in criarObjeto and the equality
        // match in pesquisar(mm, cliente, date). Changing the pattern here would stop existing
        // rows from matching those calls.
        values.put("data_envio",
                Utils.formatarDate(entidade.getDataEnvio(), "yyyy-MM-dd HH:mm:ss"));
        values.put("data_exposicao",
                Utils.formatarDate(entidade.getDataExposicao(), "yyyy-MM-dd HH:mm:ss"));
        values.put("data_recebimento",
                Utils.formatarDate(entidade.getDataRecebimento(), "yyyy-MM-dd HH:mm:ss"));
        values.put("data_reserva",
                Utils.formatarDate(entidade.getDataReserva(), "yyyy-MM-dd HH:mm:ss"));
        values.put("data_solicitacao",
                Utils.formatarDate(entidade.getDataSolicitacao(), "yyyy-MM-dd HH:mm:ss"));
        values.put("data_reprovacao",
                Utils.formatarDate(entidade.getDataReprovacao(), "yyyy-MM-dd HH:mm:ss"));
        values.put("motivo_reprovacao", entidade.getMotivoReprovacao());
        values.put("id_material_merchandising", entidade.getMaterialMerchandising().getId());
        values.put("quantidade_enviada",
                entidade.getQuantidadeEnviada());
        values.put("quantidade_recebida",
                entidade.getQuantidadeRecebida());
        values.put("quantidade_reservada",
                entidade.getQuantidadeReservada());
        values.put("quantidade_solicitada",
                entidade.getQuantidadeSolicitada());
        values.put("sincronizado", entidade.getSincronizado());

        // An existing row with this id selects update mode. A missing row selects insert mode. The
        // lookup passes false, so foreign keys are not resolved for this check.
        Boolean isUpdate = pesquisar(entidade.getId(),
                MovimentacaoMaterialMerchandising.COLUNAS, false) != null;
        boolean sucesso = salvar(values, isUpdate);
        if (!sucesso) {
            return false;
        }
        // The id is read back from the values after the generic save, and the entity takes it. The
        // photo links below are keyed on entidade.getId(), so this must happen before the loop.
        if (values.containsKey("_id")) {
            entidade.setId(values.getAsLong("_id").intValue());
        }

        // With no photos, or with every photo already linked, the method returns the result of the
        // row save unchanged.
        if (entidade.getFotos() != null && !entidade.getFotos().isEmpty()) {
            for (final Foto foto : entidade.getFotos()) {
                final String where =
                        "id_movimentacao_material_merchandising" + " = ? AND "
                        + "id_foto" + " = ? ";
                final String[] params = new String[]{ String.valueOf(entidade.getId()),
                        String.valueOf(foto.getId()) };

                Cursor cursor = null;
                try {
                    cursor = db.query("movimentacao_material_merchandising_has_foto",
                        MovimentacaoMaterialMerchandising.MovimentacaoMaterialMerchandisingFoto.COLUNAS,
                            where, params, null, null, null);
                    // Only links the photo when the association does not exist yet
                    if (cursor.getCount() == 0) {
                        final ContentValues movimentacaoMaterialMerchandisingFotoValues = new ContentValues();
                        movimentacaoMaterialMerchandisingFotoValues
                                .put("id_movimentacao_material_merchandising",
                                        entidade.getId());
                        movimentacaoMaterialMerchandisingFotoValues
                                .put("id_foto",
                                        foto.getId());

                        // Android's insert returns -1 on error. The method then returns false at
                        // once, and no transaction is opened here, so links inserted for earlier
                        // photos are not undone by this method.
                        sucesso = db.insert("movimentacao_material_merchandising_has_foto", null,
                                movimentacaoMaterialMerchandisingFotoValues) != -1;
                        if (!sucesso) {
                            return false;
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }

        return sucesso;
    }

    @Override
    public boolean apagar(final MovimentacaoMaterialMerchandising entidade) throws DAOException {
        // Only the main table is named in this call. Rows in the photo link table are not touched
        // by it.
        return apagar(String.valueOf(entidade.getId()),
                "movimentacao_material_merchandising");
    }

    @Override
    public List<MovimentacaoMaterialMerchandising> listar(final boolean resolverFK, final String... ordenacao)
            throws DAOException {
        Cursor cursor = null;
        try {
            final List<MovimentacaoMaterialMerchandising> objects = new ArrayList<MovimentacaoMaterialMerchandising>();
            // The varargs ordenacao is turned into the ORDER BY clause by criarOrderBy. Any
            // failure, including a DAOException thrown by criarObjeto, is rewrapped with the
            // erro_listar message.
            cursor = db.query(tabela, MovimentacaoMaterialMerchandising.COLUNAS, null, null,
                    null, null, criarOrderBy(ordenacao));
            while (cursor.moveToNext()) {
                objects.add(criarObjeto(cursor, resolverFK));
            }
            return objects;
        } catch (final Exception ex) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_listar,
                    tabela), ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected MovimentacaoMaterialMerchandising criarObjeto(final Cursor cursor,
            final boolean resolverFK) throws DAOException {
        final MovimentacaoMaterialMerchandising object = new MovimentacaoMaterialMerchandising();

        // _id is read without the -1 check, so any cursor passed in must include it. Every other
        // column is optional, which lets callers pass narrower projections.
        object.setId(cursor.getInt(cursor
                .getColumnIndex("_id")));

        int coluna;
        coluna = cursor.getColumnIndex("id_cliente");
        if (coluna != -1) {
            // When resolverFK is true, the full Cliente is loaded with the same flag passed on, so
            // its own foreign keys resolve too. When it is false, a stub holding only the id is
            // set.
            if (resolverFK) {
                final ClienteDAO dao = new ClienteDAO(db);
                object.setCliente(dao.pesquisar(cursor.getInt(coluna),
                        Cliente.COLUNAS, resolverFK));
            } else {
                object.setCliente(new Cliente(cursor.getInt(coluna)));
            }
        }

        coluna = cursor.getColumnIndex("data_envio");
        if (coluna != -1) {
            object.setDataEnvio(Utils.parseDate(cursor.getString(coluna), "yyyy-MM-dd HH:mm:ss"));
        }

        coluna = cursor.getColumnIndex("data_exposicao");
        if (coluna != -1) {
            object.setDataExposicao(Utils.parseDate(cursor.getString(coluna),
                    "yyyy-MM-dd HH:mm:ss"));
        }

        coluna = cursor.getColumnIndex("data_recebimento");
        if (coluna != -1) {
            object.setDataRecebimento(Utils.parseDate(cursor.getString(coluna),
                    "yyyy-MM-dd HH:mm:ss"));
        }

        coluna = cursor.getColumnIndex("data_reserva");
        if (coluna != -1) {
            object.setDataReserva(Utils.parseDate(cursor.getString(coluna), "yyyy-MM-dd HH:mm:ss"));
        }

        coluna = cursor.getColumnIndex("data_solicitacao");
        if (coluna != -1) {
            object.setDataSolicitacao(Utils.parseDate(cursor.getString(coluna),
                    "yyyy-MM-dd HH:mm:ss"));
        }

        coluna = cursor.getColumnIndex("data_reprovacao");
        if (coluna != -1) {
            object.setDataReprovacao(Utils.parseDate(cursor.getString(coluna),
                    "yyyy-MM-dd HH:mm:ss"));
        }

        coluna = cursor.getColumnIndex("id_material_merchandising");
        if (coluna != -1) {
            if (resolverFK) {
                final MaterialMerchandisingDAO dao = new MaterialMerchandisingDAO(db);
                object.setMaterialMerchandising(dao.pesquisar(cursor.getInt(coluna),
                        MaterialMerchandising.COLUNAS, resolverFK));
            } else {
                object.setMaterialMerchandising(new MaterialMerchandising(cursor
                        .getInt(coluna)));
            }
        }

        coluna = cursor.getColumnIndex("motivo_reprovacao");
        if (coluna != -1) {
            object.setMotivoReprovacao(cursor.getString(coluna));
        }

        coluna = cursor.getColumnIndex("quantidade_enviada");
        if (coluna != -1) {
            object.setQuantidadeEnviada(cursor.getInt(coluna));
        }

        coluna = cursor.getColumnIndex("quantidade_recebida");
        if (coluna != -1) {
            object.setQuantidadeRecebida(cursor.getInt(coluna));
        }

        coluna = cursor.getColumnIndex("quantidade_reservada");
        if (coluna != -1) {
            object.setQuantidadeReservada(cursor.getInt(coluna));
        }

        coluna = cursor.getColumnIndex("quantidade_solicitada");
        if (coluna != -1) {
            object.setQuantidadeSolicitada(cursor.getInt(coluna));
        }

        coluna = cursor.getColumnIndex("sincronizado");
        if (coluna != -1) {
            // Any nonzero stored value counts as true. For example, 1 gives true and 0 gives
            // false, the value listarNaoEnviado filters on.
            object.setSincronizado(cursor.getInt(coluna) == 0 ? false : true);
        }

        // Photos are loaded whether or not resolverFK is set. The flag only controls how deeply
        // each Foto is resolved.
        Cursor fotoCursor = null;
        try {
            final StringBuilder sql = new StringBuilder()
                    .append("SELECT ")
                    .append("id_movimentacao_material_merchandising")
                    .append(", ")
                    .append("id_foto")
                    .append(" FROM ")
                    .append("movimentacao_material_merchandising_has_foto")
                    .append(" WHERE ")
                    .append("id_movimentacao_material_merchandising")
                    .append(" = ? ");

            final String[] whereArgs = new String[]{
                    String.valueOf(object.getId())
            };

            fotoCursor = db.rawQuery(sql.toString(), whereArgs);
            object.setFotos(new ArrayList<Foto>());
            while (fotoCursor.moveToNext()) {
                final FotoDAO fotoDAO = new FotoDAO(db);
                // Index 1 is id_foto, the second column in the SELECT above. Each id is looked up
                // as a full Foto through FotoDAO.
                object.getFotos().add(fotoDAO.pesquisar(fotoCursor.getInt(1), Foto.COLUNAS, resolverFK));
            }

            fotoCursor.close();
        } catch (final Exception ex) {
            // A failure while loading photos aborts building the whole entity and is reported with
            // the movement's id.
            throw new DAOException(Main.getAppContext().getString(
                    R.string.erro_pesquisar_id, tabela, String.valueOf(object.getId())), ex);
        } finally {
            if (fotoCursor != null) {
                fotoCursor.close();
            }
        }

        return object;
    }

    /**
     * Lista todas as movimentações não enviadas.
     */
    public List<MovimentacaoMaterialMerchandising> listarNaoEnviado(final boolean resolverFK)
            throws DAOException {
        Cursor cursor = null;
        try {
            final List<MovimentacaoMaterialMerchandising> objects =
                    new ArrayList<MovimentacaoMaterialMerchandising>();

            // Only rows whose sincronizado is 0 are returned, which criarObjeto reads as false. No
            // ORDER BY is given, so the order of the result is not set here.
            cursor = db.query(tabela,
                    MovimentacaoMaterialMerchandising.COLUNAS,
                    "sincronizado = ? ",
                    new String[] {
                            String.valueOf(0)
                    },
                    null,
                    null, null);

            while (cursor.moveToNext()) {
                final MovimentacaoMaterialMerchandising object = criarObjeto(cursor, resolverFK);
                objects.add(object);
            }

            return objects;
        } catch (final Exception ex) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_listar,
                    tabela), ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Pesquisa a movimentação do material de merchandising baseado em algumas informações.
     */
    public MovimentacaoMaterialMerchandising pesquisar(final MaterialMerchandising mm,
            final Cliente cliente, final Date dataSolicitacao, final boolean resolverFK)
                    throws DAOException {
        Cursor cursor = null;
        try {
            // All three values must match exactly. The date matches only if the stored string
            // equals the formatted dataSolicitacao to the second.
            final StringBuilder whereClause = new StringBuilder()
                .append("id_material_merchandising").append(" = ? ")
                .append(" AND ").append("id_cliente").append(" = ? ")
                .append(" AND ").append("data_solicitacao").append(" = ? ");
            final String[] whereParams = new String[] {
                    String.valueOf(mm.getId()),
                    String.valueOf(cliente.getId()),
                    Utils.formatarDate(dataSolicitacao, "yyyy-MM-dd HH:mm:ss")
            };
            cursor = db.query(tabela,
                    MovimentacaoMaterialMerchandising.COLUNAS, whereClause.toString(),
                    whereParams,
                    null,
                    null, null);

            // The loop returns on the first row, so only one match is ever returned. Without a
            // match the method falls through to null.
            while (cursor.moveToNext()) {
                return criarObjeto(cursor, resolverFK);
            }
        } catch (final Exception ex) {
            // The error message reports the material's id, not the client or the date.
            throw new DAOException(Main.getAppContext().getString(R.string.erro_pesquisar_id,
                    tabela, String.valueOf(mm.getId())), ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Pesquisa a movimentação do material de merchandising associando com a foto.
     */
    public MovimentacaoMaterialMerchandising pesquisar(final Foto foto, final boolean resolverFK)
            throws DAOException {
        Cursor cursor = null;
        try {
            // The join keeps only movements that have a link row for this photo. The explicit
            // column list yields the same names criarObjeto looks up.
            final StringBuilder sql = new StringBuilder()
                .append("SELECT ")
                    .append("_id").append(", ")
                    .append("id_cliente").append(", ")
                    .append("data_envio").append(", ")
                    .append("data_exposicao").append(", ")
                    .append("data_recebimento").append(", ")
                    .append("data_reprovacao").append(", ")
                    .append("data_reserva").append(", ")
                    .append("data_solicitacao").append(", ")
                    .append("id_material_merchandising").append(", ")
                    .append("motivo_reprovacao").append(", ")
                    .append("quantidade_enviada").append(", ")
                    .append("quantidade_recebida").append(", ")
                    .append("quantidade_reservada").append(", ")
                    .append("quantidade_solicitada").append(", ")
                    .append("sincronizado")
                .append(" FROM ")
                    .append("movimentacao_material_merchandising").append(" m ")
                .append(" INNER JOIN ")
                    .append("movimentacao_material_merchandising_has_foto").append(" mf ")
                .append(" ON m.")
                    .append("_id").append(" = ")
                    .append(" mf.").append("id_movimentacao_material_merchandising")
                .append(" WHERE ")
                    .append("id_foto")
                    .append(" = ? ");

            final String[] whereParams = new String[] {
                    String.valueOf(foto.getId())
            };

            cursor = db.rawQuery(sql.toString(), whereParams);
            while (cursor.moveToNext()) {
                // The first linked movement is returned, and null is returned if the photo is
                // linked to none. criarObjeto runs its own photo query, so the result carries all
                // of the movement's photos, not just this one.
                return criarObjeto(cursor, resolverFK);
            }
        } catch (final Exception ex) {
            throw new DAOException(
                    Main.getAppContext().getString(
                            R.string.erro_pesquisar_id,
                            tabela,
                            String.valueOf(foto.getId())), ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }
}
