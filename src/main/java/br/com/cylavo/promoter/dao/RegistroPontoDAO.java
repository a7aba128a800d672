/*
 * Stores one time-clock record per day in the registro_ponto table and converts it to and from
 * RegistroPonto objects. Dates are written as "yyyy-MM-dd" text and punch times as "yyyy-MM-dd
 * HH:mm:ss" text, so every query compares formatted strings and never native date values. Each
 * read or list passes its cursor rows through criarObjeto. The sincronizado and assinado flags
 * drive the later helpers: listing unsent rows, re-flagging a week for resend, checking whether a
 * punch was already sent, and checking or applying signatures over a date range.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.db.TransactionListener;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.RegistroPonto;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RegistroPontoDAO extends GenericoDAO<Integer, RegistroPonto> {

	public RegistroPontoDAO(SQLiteDatabase db) {
		super("registro_ponto", db);
	}
	
	@Override
	public boolean salvar(RegistroPonto obj) throws DAOException {
		
		ContentValues cv = new ContentValues();
		// The id is always written, so an update keeps the same key and an insert uses the
		// caller's id.
		cv.put("_id", obj.getId());
		// Only the day is kept for data. This is the value that pesquisar(Date) and the range
		// queries match against.
		cv.put("data", Utils.formatarDate(obj.getData(), "yyyy-MM-dd"));
		cv.put("inicio_trabalho", Utils.formatarDate(obj.getInicioTrabalho(), "yyyy-MM-dd HH:mm:ss"));
		cv.put("saida_almoco", Utils.formatarDate(obj.getSaidaAlmoco(), "yyyy-MM-dd HH:mm:ss"));
		cv.put("retorno_almoco", Utils.formatarDate(obj.getRetornoAlmoco(), "yyyy-MM-dd HH:mm:ss"));
		cv.put("fim_trabalho", Utils.formatarDate(obj.getFimTrabalho(), "yyyy-MM-dd HH:mm:ss"));
		cv.put("saida_intervalo", Utils.formatarDate(obj.getSaidaIntervalo(), "yyyy-MM-dd HH:mm:ss"));
		cv.put("retorno_intervalo", Utils.formatarDate(obj.getRetornoIntervalo(), "yyyy-MM-dd HH:mm:ss"));
		cv.put("sincronizado", obj.getSincronizado());
		cv.put("assinado", obj.getAssinado());

        // Looks up the id first and passes whether a row was found to the inherited salvar, which
        // receives the values together with that existence flag.
        return salvar(cv, pesquisar(obj.getId(), RegistroPonto.COLUNAS, false) != null);
	}

	@Override
	public boolean apagar(RegistroPonto obj) throws DAOException {
		return apagar(String.valueOf(obj.getId()), "registro_ponto");
	}

	@Override
	public List<RegistroPonto> listar(boolean completo, String... campos)
			throws DAOException {

		Cursor cursor = null;
		List<RegistroPonto> lista = null;
		// Any failure while querying or mapping is rethrown as a DAOException with a localized
		// message naming the table. The finally block closes the cursor on both paths.
		try {
			lista = new ArrayList<RegistroPonto>();
			cursor = this.db.query(this.tabela, RegistroPonto.COLUNAS, null, null,
					null, null, criarOrderBy(campos));

			while (cursor.moveToNext()) {
				lista.add(criarObjeto(cursor, completo));
			}
		} catch (Exception e) {
			String erroListar = Main.getAppContext().getString(R.string.erro_listar, this.tabela);
			throw new DAOException(erroListar, e);
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return lista;
	}

    /**
     * Returns the record whose data column equals the given day, or null if none exists. The time
     * of day of the argument is ignored, because only the "yyyy-MM-dd" form is compared. If
     * several rows share the day, the ordering built from campos decides which one is returned
     * first.
     */
    public RegistroPonto pesquisar(Date data, boolean completo, String... campos) throws DAOException {

        Cursor cursor = null;

        try {
            cursor = this.db.query(this.tabela, RegistroPonto.COLUNAS, "data = ?",
                    new String[] { Utils.formatarDate(data, "yyyy-MM-dd") }, null, null, criarOrderBy(campos));

            if (cursor.moveToFirst()) {
                return criarObjeto(cursor, completo);
            } else {
                return null;
            }
        } catch (Exception e) {
            String erroPesquisar = Main.getAppContext().getString(R.string.erro_pesquisar, this.tabela);
            throw new DAOException(erroPesquisar, e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
	
	@Override
	protected RegistroPonto criarObjeto(Cursor cursor, boolean completo) {
		
		RegistroPonto objeto = new RegistroPonto();
		objeto.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		
		int column = cursor.getColumnIndex("data");
		if(column != -1){
			objeto.setData(Utils.parseDate(cursor.getString(column), "yyyy-MM-dd"));
		}
		column = cursor.getColumnIndex("inicio_trabalho");
		if(column != -1){
			objeto.setInicioTrabalho(Utils.parseDate(cursor.getString(column), "yyyy-MM-dd HH:mm:ss"));
		}
		column = cursor.getColumnIndex("saida_almoco");
		if(column != -1){
			objeto.setSaidaAlmoco(Utils.parseDate(cursor.getString(column), "yyyy-MM-dd HH:mm:ss"));
		}
		column = cursor.getColumnIndex("retorno_almoco");
		if(column != -1){
			objeto.setRetornoAlmoco(Utils.parseDate(cursor.getString(column), "yyyy-MM-dd HH:mm:ss"));
		}
		column = cursor.getColumnIndex("fim_trabalho");
		if(column != -1){
			objeto.setFimTrabalho(Utils.parseDate(cursor.getString(column), "yyyy-MM-dd HH:mm:ss"));
		}
		column = cursor.getColumnIndex("saida_intervalo");
		if(column != -1){
			objeto.setSaidaIntervalo(Utils.parseDate(cursor.getString(column), "yyyy-MM-dd HH:mm:ss"));
		}
		column = cursor.getColumnIndex("retorno_intervalo");
		if(column != -1){
			objeto.setRetornoIntervalo(Utils.parseDate(cursor.getString(column), "yyyy-MM-dd HH:mm:ss"));
		}
		column = cursor.getColumnIndex("sincronizado");
		if(column != -1){
			// SQLite stores the flags as integers, and any nonzero value is read as true.
			objeto.setSincronizado(cursor.getInt(column) == 0 ? false : true);
		}
		column = cursor.getColumnIndex("assinado");
		if(column != -1){
			objeto.setAssinado(cursor.getInt(column) == 0 ? false : true);
		}
		
		return objeto;
	}

    /**
     * Returns every row whose sincronizado is 0. The list is empty, not null, when all rows are
     * synced.
     */
    public List<RegistroPonto> listarNaoEnviado() throws DAOException {

        Cursor cursor = null;
        List<RegistroPonto> lista = null;

        try {

            lista = new ArrayList<RegistroPonto>();
            cursor = db.query(tabela, RegistroPonto.COLUNAS, "sincronizado = ? ", new String[] { String.valueOf(0) }, null, null, null);

            while (cursor.moveToNext()) {
                lista.add(criarObjeto(cursor, false));
            }
        } catch (Exception e) {
            String erroListar = Main.getAppContext().getString(R.string.erro_listar, tabela);
            throw new DAOException(erroListar, e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return lista;
    }

    /**
     * Looks up today's record by the current date. Returns true only when that record already has
     * a lunch return time. A missing record gives false, and any exception is passed to
     * Main.handleException and also gives false.
     */
    public boolean bateuRetornoAlmoco() {

        try {
            RegistroPonto obj = pesquisar(new Date(), false);

            if (obj == null) {
                return false;
            }

            if (obj.getRetornoAlmoco() != null) {
                return true;
            }

        } catch (Exception e) {
            Main.handleException(e);
        }

        return false;
    }

    public boolean reenviarRegistrosUmaSemana() throws DAOException {

        try {
            // The update runs inside a transaction. setTransactionSuccessful is reached only if
            // the update did not throw. The finally block then ends the transaction, which commits
            // it when it was marked successful and rolls it back otherwise.
            db.beginTransactionWithListener(TransactionListener.getInstance());

            ContentValues dados = new ContentValues();
            dados.put("sincronizado", false);

            Calendar cal = Calendar.getInstance();
            // Calendar rolls across month boundaries. For example, the 3rd minus 7 days gives the
            // 27th or 28th of the previous month.
            cal.add(Calendar.DAY_OF_MONTH, -7);

            // Every row dated on or after the cutoff day is set back to unsynced. The ">=" text
            // comparison works because "yyyy-MM-dd" strings sort in the same order as the dates
            // they represent.
            boolean retorno = db.update(tabela, dados, "data >= ?", new String[] { Utils.formatarDate(cal.getTime(), "yyyy-MM-dd") }) != -1;
            db.setTransactionSuccessful();

            return retorno;
        } catch (Exception e) {
            String erroPesquisar = Main.getAppContext().getString(R.string.erro_pesquisar, tabela);
            throw new DAOException(erroPesquisar, e);
        } finally {
            if (db.inTransaction())
                this.db.endTransaction();
        }
    }

    /**
     * Returns true when some synced row has any of its six punch columns equal to the given
     * instant, formatted to the second.
     */
    public boolean jaFoiSincronizado(Date data) throws DAOException {

        Cursor cursor = null;

        try {
            StringBuilder query = new StringBuilder("SELECT ");
            query.append("_id").append(" FROM ").append("registro_ponto");
            query.append(" WHERE (").append("inicio_trabalho").append(" = ? ");
            query.append(" OR ").append("saida_almoco").append(" = ? ");
            query.append(" OR ").append("retorno_almoco").append(" = ? ");
            query.append(" OR ").append("fim_trabalho").append(" = ? ");
            query.append(" OR ").append("saida_intervalo").append(" = ? ");
            query.append(" OR ").append("retorno_intervalo").append(" = ?) ");
            query.append(" AND ").append("sincronizado").append(" = ? ");

            // The order of the parameters must match the placeholders: six copies of the same
            // timestamp for the OR group, then "1" for sincronizado.
            String[] parametros = new String[] {
                    Utils.formatarDate(data, "yyyy-MM-dd HH:mm:ss"),
                    Utils.formatarDate(data, "yyyy-MM-dd HH:mm:ss"),
                    Utils.formatarDate(data, "yyyy-MM-dd HH:mm:ss"),
                    Utils.formatarDate(data, "yyyy-MM-dd HH:mm:ss"),
                    Utils.formatarDate(data, "yyyy-MM-dd HH:mm:ss"),
                    Utils.formatarDate(data, "yyyy-MM-dd HH:mm:ss"),
                    String.valueOf(1)
            };

            cursor = db.rawQuery(query.toString(), parametros);

            return cursor.moveToNext();
        } catch (Exception e) {
            String erroListar = Main.getAppContext().getString(R.string.erro_listar, tabela);
            throw new DAOException(erroListar, e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Decides whether the period from dataInicio to dataFim (inclusive) counts as signed. If
     * getMenorId reports -1, the method returns true without querying.
     */
    public boolean jaFoiAssinado(Date dataInicio, Date dataFim) throws DAOException {

        Cursor cursor = null;

        try {

            if (getMenorId().longValue() == -1) {
                return true;
            }

            StringBuilder query = new StringBuilder("SELECT ");
            query.append("_id").append(" FROM ").append("registro_ponto");
            query.append(" WHERE ").append("data").append(" BETWEEN ? AND ?");
            query.append(" ORDER BY ").append("_id").append(" DESC ").append(" LIMIT 1");

            String[] parametros = new String[] {
                    Utils.formatarDate(dataInicio, "yyyy-MM-dd"),
                    Utils.formatarDate(dataFim, "yyyy-MM-dd")
            };

            cursor = db.rawQuery(query.toString(), parametros);

            // A period with no records at all counts as signed.
            if(cursor.moveToNext()) {

                // Each earlier cursor is closed before the variable is reassigned, because the
                // finally block only closes the last one.
                cursor.close();
                query = new StringBuilder("SELECT ");
                query.append("_id").append(" FROM ").append("registro_ponto");
                query.append(" WHERE ").append("data").append(" BETWEEN ? AND ?");
                query.append(" AND ").append("assinado").append(" = ? ");

                parametros = new String[] {
                        Utils.formatarDate(dataInicio, "yyyy-MM-dd"),
                        Utils.formatarDate(dataFim, "yyyy-MM-dd"),
                        String.valueOf(1)
                };

                cursor = db.rawQuery(query.toString(), parametros);

                // If records exist but none is signed, the period is not signed. For example, rows
                // with assinado 1 and 0 pass this check, then fail the next one, so the result is
                // false.
                if(cursor.moveToNext()) {

                    cursor.close();
                    query = new StringBuilder("SELECT ");
                    query.append("_id").append(" FROM ").append("registro_ponto");
                    query.append(" WHERE ").append("data").append(" BETWEEN ? AND ?");
                    query.append(" AND ").append("assinado").append(" = ? ");

                    parametros = new String[] {
                            Utils.formatarDate(dataInicio, "yyyy-MM-dd"),
                            Utils.formatarDate(dataFim, "yyyy-MM-dd"),
                            String.valueOf(0)
                    };

                    cursor = db.rawQuery(query.toString(), parametros);

                    // assinado only when no unsigned record remains in the period
                    return !cursor.moveToNext();
                } else {
                    return false;
                }
            } else {
               return true;

            }
        } catch (Exception e) {
            String erroListar = Main.getAppContext().getString(R.string.erro_listar, tabela);
            throw new DAOException(erroListar, e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Marks every row dated up to the given day as signed and unsynced, so the signed rows are
     * picked up again by listarNaoEnviado.
     */
    public boolean assinarTodosMesPassado(Date data) throws DAOException {

        try {

            db.beginTransactionWithListener(TransactionListener.getInstance());

            StringBuilder query = new StringBuilder("");
            query.append("data").append(" <= ? ");

            String[] parametros = new String[] { Utils.formatarDate(data, Utils.formatarDate(data, "yyyy-MM-dd")) };

            ContentValues dados = new ContentValues();
            dados.put("assinado", true);
            dados.put("sincronizado", false);

            // Like reenviarRegistrosUmaSemana, the update is committed only if it completes
            // without throwing.
            boolean retorno = db.update(tabela, dados, query.toString(), parametros) != -1;
            db.setTransactionSuccessful();

            return retorno;
        } catch (Exception e) {
            String erroSalvar = Main.getAppContext().getString(R.string.erro_salvar, tabela);
            throw new DAOException(erroSalvar, e);
        } finally {
            if (db.inTransaction())
                this.db.endTransaction();
        }
    }

    @Override
    public boolean recriarTabela() throws DAOException {
        return recriarTabela(RegistroPonto.CREATE_TABLE);
    }
}
