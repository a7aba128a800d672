/*
 * Maps Promotor objects to rows of the "promotor" SQLite table through the GenericoDAO base class,
 * which holds the table name and the shared database handle. Each query builds a cursor over
 * Promotor.COLUNAS, turns every row into an object through criarObjeto, and closes the cursor in a
 * finally block. Any failure is rethrown as a DAOException carrying a localized message. With
 * relacionados set, criarObjeto also loads the linked Supervisor and TipoPromotor through their
 * own DAOs on the same database. Extra lookups by IMEI, by active flag and by a name or id filter
 * sit beside the generic CRUD methods.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Promotor;
import br.com.cylavo.promoter.model.Supervisor;
import br.com.cylavo.promoter.model.TipoPromotor;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

public class PromotorDAO extends GenericoDAO<Long,Promotor> {

    public PromotorDAO(SQLiteDatabase db) {
        super("promotor", db);
    }

    @Override
    public boolean recriarTabela() throws DAOException {
        return super.recriarTabela(Promotor.CREATE_TABLE);
    }

    /**
     * Supervisor and TipoPromotor must be non-null, since their ids are read directly. The
     * existence check runs with relacionados false, so no related rows are loaded. Its result only
     * tells the base salvar whether the row with this _id is already present, and so whether to
     * update or insert.
     */
    @Override
    public boolean salvar(Promotor promotor) throws DAOException {
        ContentValues values = new ContentValues();
        values.put("_id", promotor.getId());
        values.put("email", promotor.getEmail());
        values.put("nome", promotor.getNome());
        values.put("id_supervisor", promotor.getSupervisor().getId());
        values.put("telefone", promotor.getTelefone());
        values.put("ativo", promotor.getAtivo());
        values.put("imei", promotor.getImei());
        values.put("tipo_promotor", promotor.getTipoPromotor().getId());
        values.put("latitude", promotor.getLatitude());
        values.put("longitude", promotor.getLongitude());
        values.put("notificacao_mural", promotor.getNotificaMural());

        /* verifica se já existe */
        boolean promotorExiste = pesquisar(promotor.getId(), Promotor.COLUNAS, false) != null;

        return super.salvar(values, promotorExiste);
    }

    @Override
    public boolean apagar(Promotor promotor) throws DAOException {
        // The id is passed as text together with the table name, and the base class deletes by
        // that key.
        return super.apagar(String.valueOf(promotor.getId()), "promotor");
    }

    @Override
    public List<Promotor> listar(boolean relacionados, String... sort) throws DAOException {
        Cursor cursor = null;
        try {
            List<Promotor> promotores = new ArrayList<>();
            // The selection and its arguments are null, so every row is returned. They are ordered
            // by whatever criarOrderBy builds from the sort column names.
            cursor = this.db.query(this.tabela, Promotor.COLUNAS, null, null, null, null, this.criarOrderBy(sort));

            while (cursor.moveToNext()) {
                promotores.add(this.criarObjeto(cursor, relacionados));
            }

            return promotores;
        } catch (Exception e) {
            String msg = Main.getAppContext().getString(R.string.erro_listar, this.tabela);
            throw new DAOException(msg,e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Filters on ativo bound to "1", the stored value that criarObjeto reads back as true.
     * Otherwise it behaves like listar.
     */
    public List<Promotor> listarAtivos(boolean relacionados, String... sort) throws DAOException {
        Cursor cursor = null;
        try {
            List<Promotor> promotores = new ArrayList<Promotor>();

            StringBuilder sql = new StringBuilder()
                    .append("ativo").append(" = ? ");

            cursor = this.db.query(this.tabela, Promotor.COLUNAS, sql.toString(), new String[] { String.valueOf(1) }, null, null, this.criarOrderBy(sort));

            while (cursor.moveToNext()) {
                promotores.add(this.criarObjeto(cursor, relacionados));
            }

            return promotores;
        } catch (Exception e) {
            String msg = Main.getAppContext().getString(R.string.erro_listar, this.tabela);
            throw new DAOException(msg, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    /**
     * Both conditions must hold. For example, supervisor id 7 binds the arguments {"7","1"} and
     * returns only the active promoters of supervisor 7.
     */
    public List<Promotor> listarAtivos(Supervisor supervisor, boolean relacionados, String... sort) throws DAOException {
        Cursor cursor = null;
        try {
            List<Promotor> promotores = new ArrayList<Promotor>();

            StringBuilder sql = new StringBuilder()
                    .append("id_supervisor").append(" = ? ")
                    .append(" AND ")
                    .append("ativo").append(" = ? ");

            cursor = this.db.query(this.tabela, Promotor.COLUNAS, sql.toString(), new String[] { String.valueOf(supervisor.getId()), String.valueOf(1) },  null, null, this.criarOrderBy(sort));

            while (cursor.moveToNext()) {
                promotores.add(this.criarObjeto(cursor, relacionados));
            }

            return promotores;
        } catch (Exception e) {

            String msg = Main.getAppContext().getString(R.string.erro_listar_id, this.tabela, String.valueOf(supervisor.getId()));
            throw new DAOException(msg,e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    /**
     * Gives null when no row has this IMEI. If several rows match, the loop overwrites the result
     * each time, so the last row the cursor yields is returned.
     */
    public Promotor listarPromotorPorImei(String imei, boolean relacionados) throws DAOException
    {
    	Cursor cursor = null;
    	try{
    		Promotor promotor = null;
    		StringBuilder sql = new StringBuilder();
    		sql.append("imei").append(" = ? ");
    		cursor = this.db.query(this.tabela, Promotor.COLUNAS, sql.toString(), new String[] { imei }, null,null,null);
    		
    		while(cursor.moveToNext()){
    			promotor = this.criarObjeto(cursor, relacionados);
    		}
    		return promotor;
    	}catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(R.string.erro_listar_imei), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
    }
    
    /**
     * Reads only tipo_promotor from the first matching row. tipo stays 0 when no row matches or
     * the column is missing, so the result is true only when a row exists and its tipo_promotor
     * equals 2.
     */
    public boolean ehSupervisorPorImei(String imei) throws DAOException
    {
    	Cursor cursor = null;
    	try{
    		long tipo = 0;
    		boolean eh = false;
    		StringBuilder sql = new StringBuilder();
    		sql.append("imei").append(" = ? ");
    		cursor = this.db.query(this.tabela, new String[]{"tipo_promotor"}, sql.toString(), new String[] { imei },null,null,null);
    		if(cursor.moveToNext()){
    			int contar = cursor.getColumnIndex("tipo_promotor");
    			if(contar != -1){
    				tipo = cursor.getLong(contar);
    			}
    		}
    		if(tipo == 2){
    			eh = true;
    		}
    		return eh;
    	}catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(R.string.erro_listar_imei), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
    }
    

    /**
     * _id is read without an index check, so the projection must include it. Every other column is
     * optional and is set only when present. Integer flags map 0 to false and any other value to
     * true. With relacionados false, the Supervisor and TipoPromotor are placeholders holding just
     * their ids. With relacionados true, each is fetched and relacionados is passed on down the
     * chain.
     */
    @Override
    protected Promotor criarObjeto(Cursor cursor, boolean relacionados) throws DAOException {
        Promotor promotor = new Promotor();

        promotor.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        int c;

        c = cursor.getColumnIndex("email");
        if (c != -1) {
             promotor.setEmail(cursor.getString(c));
        }

        c = cursor.getColumnIndex("nome");
        if (c != -1) {
            promotor.setNome(cursor.getString(c));
        }

        c = cursor.getColumnIndex("id_supervisor");
        if (c != -1) {
            if (relacionados) {
                SupervisorDAO supervisorDAO = new SupervisorDAO(db);
                Supervisor supervisor = supervisorDAO.pesquisar(cursor.getInt(c), Supervisor.COLUNAS, relacionados);
                promotor.setSupervisor(supervisor);
            } else {
                promotor.setSupervisor(new Supervisor(cursor.getInt(c)));
            }
        }

        c = cursor.getColumnIndex("telefone");
        if (c != -1) {
            promotor.setTelefone(cursor.getString(c));
        }
        
        // ativo
        c = cursor.getColumnIndex("ativo");
        if (c != -1) {
            promotor.setAtivo((cursor.getInt(c) == 0) ? false : true);
        }
        
        // imei
        c = cursor.getColumnIndex("imei");
        if (c != -1) {
            promotor.setImei(cursor.getString(c));
        }
        
        c = cursor.getColumnIndex("tipo_promotor");
        if (c != -1) {
            if (relacionados) {
            	TipoPromotorDAO tipoPromotorDAO = new TipoPromotorDAO(db);
            	TipoPromotor tipoPromotor = tipoPromotorDAO.pesquisar(cursor.getLong(c), TipoPromotor.COLUNAS, relacionados);
                promotor.setTipoPromotor(tipoPromotor);
            } else {
                promotor.setTipoPromotor(new TipoPromotor(cursor.getLong(c)));
            }
        }
        
        // latitude
        c = cursor.getColumnIndex("latitude");
        if (c != -1) {
        	promotor.setLatitude(cursor.getDouble(c));
        }
        
        // longitude
        c = cursor.getColumnIndex("longitude");
        if (c != -1) {
        	promotor.setLongitude(cursor.getDouble(c));
        }
        
        // notificacao_mural
        c = cursor.getColumnIndex("notificacao_mural");
        if (c != -1) {
        	promotor.setNotificaMural((cursor.getInt(c) == 0) ? false : true);
        }

        return promotor;
    }

	/**
	 * Clears the mural notification flag on every row with this IMEI. It uses a raw UPDATE, so no
	 * cursor needs closing, and an IMEI with no match changes nothing.
	 */
	public void alterarVizualizacaoMuralPromotor(String imei) throws DAOException
	{
		try{
		StringBuilder sql = new StringBuilder();
		sql.append(" UPDATE promotor ");
		sql.append("SET notificacao_mural = 0 ");
		sql.append(" WHERE imei = ?");
		
		this.db.execSQL(sql.toString(), new Object[] { imei });
		}catch (Exception e) {
			throw new DAOException("Erro ao editar notificação mural ",e);
		}
	}
	
    /**
     * The filter is wrapped in % on both sides and matched against nome and _id alike. For
     * example, "12" becomes "%12%" and matches _id 112 as well as any name containing 12. A
     * non-null idSupervisor adds an equality on id_supervisor.
     */
    public List<Promotor> listarLike(String filtro, boolean relacionados, Integer idSupervisor, String... sort) throws DAOException {
        Cursor cursor = null;
        try {
            StringBuffer where = new StringBuffer();
            where.append(" ( ");
            where.append("nome").append(" LIKE ?");
            where.append(" OR ");
            where.append("_id").append(" LIKE ?");
            where.append(" ) ");

            if (idSupervisor != null) {
                where.append(" AND ");
                where.append("id_supervisor").append(" = " + idSupervisor);
            }

            String like = "%" + filtro + "%";

            List<Promotor> promotores = new ArrayList<>();
            cursor = this.db.query(this.tabela, Promotor.COLUNAS, where.toString(), new String[] { like, like }, null, null, this.criarOrderBy(sort));

            while (cursor.moveToNext()) {
                promotores.add(this.criarObjeto(cursor, relacionados));
            }

            return promotores;
        } catch (Exception e) {
            String msg = Main.getAppContext().getString(R.string.erro_listar_id, this.tabela, filtro);
            throw new DAOException(msg, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
