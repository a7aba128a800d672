/*
 * Maps MaterialMerchandising objects to and from rows of material_merchandising, storing the
 * registration date as "yyyy-MM-dd HH:mm:ss" text and the supplier and family as id columns. Each
 * listing method follows one pattern: build a where clause with ? placeholders, bind string values
 * in the same order, query with MaterialMerchandising.COLUNAS, map every row through criarObjeto,
 * and close the cursor in finally. Any exception is rethrown as a DAOException carrying a
 * localized message. The completo flag decides, in criarObjeto, whether the supplier and family
 * are loaded in full through their own DAOs on the same database or left as objects holding only
 * the id. Most filters keep only rows whose quantidade is above zero.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.Fornecedor;
import br.com.cylavo.promoter.model.MaterialMerchandising;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MaterialMerchandisingDAO
        extends GenericoDAO<Integer, MaterialMerchandising> {

    public MaterialMerchandisingDAO(SQLiteDatabase db) {
        super("material_merchandising", db);
    }

    @Override
    public boolean recriarTabela() throws DAOException {
        return recriarTabela(MaterialMerchandising.CREATE_TABLE);
    }

    @Override
    public boolean salvar(MaterialMerchandising materialMerchandising) throws DAOException {

        ContentValues valores = new ContentValues();
        valores.put("_id", materialMerchandising.getId());
        valores.put("codigo", materialMerchandising.getCodigo());
        // The pattern must stay identical to the one parseDate uses in criarObjeto, or dates will
        // not read back. Its fixed width and largest-unit-first order also make the text
        // comparison in listarCadastradosUltimo60Dias sort like the dates themselves.
        valores.put("data_cadastro",
                Utils.formatarDate(materialMerchandising.getDataCadastro(), "yyyy-MM-dd HH:mm:ss"));
        valores.put("descricao", materialMerchandising.getDescricao());
        // A missing supplier stores NULL in id_fornecedor rather than failing; id_familia below
        // follows the same rule.
        valores.put(
                "id_fornecedor",
                materialMerchandising.getFornecedor() != null ? materialMerchandising.getFornecedor()
                        .getId() : null);
        valores.put("id_familia",
                materialMerchandising.getFamilia() != null ? materialMerchandising.getFamilia()
                        .getId() : null);

        valores.put("foto", materialMerchandising.getFoto());
        valores.put("medidas", materialMerchandising.getMedidas());
        valores.put("quantidade", materialMerchandising.getQuantidade());
        valores.put("capacidade", materialMerchandising.getCapacidade());
        valores.put("volume_venda_minimo",
                materialMerchandising.getVolumeVendaMinimo());

        // Existence check only, done with completo false so no supplier or family lookups run; the
        // flag passed on is true when a row with this id was found.
        MaterialMerchandising antigo =
                pesquisar(materialMerchandising.getId(), MaterialMerchandising.COLUNAS, false);

        return salvar(valores, antigo != null);
    }

    @Override
    public boolean apagar(MaterialMerchandising materialMerchandising) throws DAOException {
        return apagar(String.valueOf(materialMerchandising.getId()), "material_merchandising");
    }

    @Override
    public List<MaterialMerchandising> listar(boolean completo, String... orderBy)
            throws DAOException {
        Cursor cursor = null;
        List<MaterialMerchandising> materiaisMerchandising;
        try {
            materiaisMerchandising = new ArrayList<MaterialMerchandising>();

            cursor =
                    db.query(tabela, MaterialMerchandising.COLUNAS, null, null,
                            null, null, criarOrderBy(orderBy));
            while (cursor.moveToNext()) {
                materiaisMerchandising.add(criarObjeto(cursor, completo));
            }
        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_listar,
                    tabela), e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return materiaisMerchandising;
    }

    /**
     * Returns this supplier's materials with quantidade above zero. fornecedor is dereferenced
     * both in the query and in the error message, so it must not be null.
     */
    public List<MaterialMerchandising> listar(Fornecedor fornecedor, boolean completo,
            String... orderBy) throws DAOException {
        Cursor cursor = null;
        List<MaterialMerchandising> materiaisMerchandising;
        try {
            materiaisMerchandising = new ArrayList<MaterialMerchandising>();

            StringBuilder where = new StringBuilder();
            where.append("id_fornecedor").append(" = ? ");
            where.append(" AND ");
            where.append("quantidade").append(" > ? ");

            // The values follow the order of the ? placeholders: supplier id first, then the zero
            // bound for quantidade.
            String[] valores = {String.valueOf(fornecedor.getId()), String.valueOf(0)};
            cursor =
                    db.query(tabela, MaterialMerchandising.COLUNAS, where
                            .toString(), valores, null, null, criarOrderBy(orderBy));
            while (cursor.moveToNext()) {
                materiaisMerchandising.add(criarObjeto(cursor, completo));
            }
        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_listar_id,
                    tabela, String.valueOf(fornecedor.getId())), e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return materiaisMerchandising;
    }

    /**
     * Same as the supplier overload, but filtered on id_familia; familia must not be null.
     */
    public List<MaterialMerchandising> listar(Familia familia, boolean completo, String... orderBy)
            throws DAOException {
        Cursor cursor = null;
        List<MaterialMerchandising> materiaisMerchandising;
        try {
            materiaisMerchandising = new ArrayList<MaterialMerchandising>();

            StringBuilder where = new StringBuilder();
            where.append("id_familia").append(" = ? ");
            where.append(" AND ");
            where.append("quantidade").append(" > ? ");

            String[] valores = {String.valueOf(familia.getId()), String.valueOf(0)};

            cursor =
                    db.query(tabela, MaterialMerchandising.COLUNAS, where
                            .toString(), valores, null, null, criarOrderBy(orderBy));
            while (cursor.moveToNext()) {
                materiaisMerchandising.add(criarObjeto(cursor, completo));
            }
        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_listar_id,
                    tabela, String.valueOf(familia.getId())), e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return materiaisMerchandising;
    }

    /**
     * The cutoff is now minus 60 calendar days, passed through Utils.getInicio and then formatted
     * in the stored pattern. Rows with data_cadastro at or after that text and quantidade above
     * zero are returned, newest first. Any orderBy the caller might want is ignored, since the
     * order is fixed.
     */
    public List<MaterialMerchandising> listarCadastradosUltimo60Dias(boolean completo)
            throws DAOException {
        Cursor cursor = null;
        List<MaterialMerchandising> materiaisMerchandising;
        try {
            Calendar ultimo = Calendar.getInstance();
            // Calendar.add with DATE rolls across month and year boundaries, so the cutoff always
            // lands exactly 60 days back, whatever the current month length.
            ultimo.add(Calendar.DATE, -60);
            materiaisMerchandising = new ArrayList<MaterialMerchandising>();

            StringBuilder where = new StringBuilder();
            where.append("data_cadastro").append(" >= ? ");
            where.append(" AND ");
            where.append("quantidade").append(" > ? ");

            String[] valores =
                    {Utils.formatarDate(Utils.getInicio(ultimo.getTime()), "yyyy-MM-dd HH:mm:ss"),
                            String.valueOf(0)
                    };
            cursor =
                    db.query(tabela, MaterialMerchandising.COLUNAS, where
                            .toString(), valores, null, null, criarOrderBy("data_cadastro DESC"));
            while (cursor.moveToNext()) {
                materiaisMerchandising.add(criarObjeto(cursor, completo));
            }
        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_listar,
                    tabela), e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return materiaisMerchandising;
    }

    @Override
    protected MaterialMerchandising criarObjeto(Cursor cursor, boolean completo) throws DAOException {
        MaterialMerchandising materialMerchandising = new MaterialMerchandising();
        materialMerchandising.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        int coluna;
        if ((coluna = cursor.getColumnIndex("codigo")) != -1)
            materialMerchandising.setCodigo(cursor.getString(coluna));
        if ((coluna = cursor.getColumnIndex("data_cadastro")) != -1)
            materialMerchandising.setDataCadastro(Utils.parseDate(cursor.getString(coluna),
                    "yyyy-MM-dd HH:mm:ss"));
        if ((coluna = cursor.getColumnIndex("descricao")) != -1)
            materialMerchandising.setDescricao(cursor.getString(coluna));
        if ((coluna = cursor.getColumnIndex("id_fornecedor")) != -1) {
            // With completo true, each row triggers an extra FornecedorDAO query, and completo is
            // passed on so the supplier is also built in full; with false, only a Fornecedor
            // holding the id is created, with no extra query.
            if (completo) {
                materialMerchandising.setFornecedor(new FornecedorDAO(db).pesquisar(
                        cursor.getInt(coluna), Fornecedor.COLUNAS, completo));
            } else {
                materialMerchandising.setFornecedor(new Fornecedor(cursor.getInt(coluna)));
            }
        }
        if ((coluna = cursor.getColumnIndex("id_familia")) != -1) {
            // The family is handled like the supplier: a full FamiliaDAO lookup per row when
            // completo is true, or only the id otherwise.
            if (completo) {
                materialMerchandising.setFamilia(new FamiliaDAO(db).pesquisar(cursor.getInt(coluna),
                        Familia.COLUNAS, completo));
            } else {
                materialMerchandising.setFamilia(new Familia(cursor.getInt(coluna)));
            }
        }

        if ((coluna = cursor.getColumnIndex("foto")) != -1)
            materialMerchandising.setFoto(cursor.getString(coluna));
        if ((coluna = cursor.getColumnIndex("medidas")) != -1)
            materialMerchandising.setMedidas(cursor.getString(coluna));
        if ((coluna = cursor.getColumnIndex("quantidade")) != -1)
            materialMerchandising.setQuantidade(cursor.getInt(coluna));
        if ((coluna = cursor.getColumnIndex("capacidade")) != -1)
            materialMerchandising.setCapacidade(cursor.getString(coluna));
        if ((coluna = cursor.getColumnIndex("volume_venda_minimo")) != -1)
            materialMerchandising.setVolumeVendaMinimo(cursor.getString(coluna));
        return materialMerchandising;
    }

    /**
     * Filters with != 0 rather than > 0, so unlike the other filtered listings it also returns
     * rows with a negative quantidade.
     */
    public List<MaterialMerchandising> listarAtivos(boolean completo, String... orderBy)
            throws DAOException {
        Cursor cursor = null;
        List<MaterialMerchandising> materialMerchandisingList;
        try {
            materialMerchandisingList = new ArrayList<MaterialMerchandising>();

            StringBuilder where = new StringBuilder();
            where.append("quantidade").append(" != ? ");
            String[] valores = {String.valueOf(0)};
            cursor =
                    db.query(tabela, MaterialMerchandising.COLUNAS, where
                            .toString(), valores, null, null, criarOrderBy(orderBy));
            while (cursor.moveToNext()) {
                materialMerchandisingList.add(criarObjeto(cursor, completo));
            }
        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_listar,
                    tabela), e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return materialMerchandisingList;
    }

    /**
     * Finds a material by its foto value and returns only the first matching row, or null when
     * none match. No order is given, so if several rows share a photo, which one comes first is
     * left to SQLite.
     */
    public MaterialMerchandising pesquisar(String foto, boolean completo) throws DAOException {
        Cursor cursor = null;
        MaterialMerchandising materialMerchandising = null;
        try {
            String[] valores = {foto};
            cursor =
                    db.query(tabela, MaterialMerchandising.COLUNAS,
                            "foto = ? ", valores, null, null, null);
            if (cursor.moveToNext()) {
                materialMerchandising = criarObjeto(cursor, completo);
            }
        } catch (Exception e) {
            // The error message shows the foto value where the other lookups show an id.
            throw new DAOException(Main.getAppContext().getString(R.string.erro_pesquisar_id,
                    tabela, foto), e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return materialMerchandising;
    }
}
