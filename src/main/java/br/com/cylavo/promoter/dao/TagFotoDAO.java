/*
 * Stores photo tags in a local SQLite database and reads them back, along with their links to
 * suppliers, groups, families, products and activity branches held in five join tables. Every read
 * goes through criarObjeto, which maps one cursor row to a TagFoto and then runs its own query to
 * fill the branch list, so each listed row costs extra queries. salvar writes the tag row first
 * and only then adds missing link rows; apagar removes link rows before the tag row. The
 * listarTagsFoto methods choose the tags for an Atividade by merging tags tied to its supplier,
 * group, family or product with active tags that have no such link. Active and mandatory flags are
 * stored as SimNao ordinals and read back by comparing with zero.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.enuns.SimNao;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.Fornecedor;
import br.com.cylavo.promoter.model.Grupo;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoter.model.RamoAtividade;
import br.com.cylavo.promoter.model.TagFoto;
import br.com.cylavo.promoterandroid.R;

import com.amazonaws.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The id type is Integer and the entity is TagFoto; the db handle and the tabela name used
 * throughout come from GenericoDAO.
 */
public class TagFotoDAO extends GenericoDAO<Integer, TagFoto> {

	public TagFotoDAO(SQLiteDatabase db) {
		// Registers tag_foto as the base table, so inherited helpers and the tabela value used in
		// error messages and in listar refer to it.
		super("tag_foto", db);
	}
	
	/**
	 * Builds one TagFoto from the cursor's current row without moving the cursor. Only _id is
	 * required; other columns are read when present, so callers may pass narrow projections or
	 * joined SELECT * rows. With vinculos true the parent is loaded in full but with vinculos
	 * false, so the chain stops one level up; with false the parent is a stub holding only its id.
	 */
	@Override
	protected TagFoto criarObjeto(Cursor c, boolean vinculos) throws DAOException {
		TagFoto objeto = new TagFoto();
		objeto.setId(c.getInt(c.getColumnIndex("_id")));
		
		int colDescricao = c.getColumnIndex("descricao");
		if(colDescricao != -1){
			objeto.setDescricao(c.getString(colDescricao));
		}
		
		int colIdTagFoto = c.getColumnIndex("id_tag_foto_pai");
		// The isNull check leaves tags whose parent column is NULL with no parent object at all,
		// rather than a stub.
		if(colIdTagFoto != -1 && !c.isNull(colIdTagFoto)){
			if(vinculos){
				objeto.setTagFotoPai(new TagFotoDAO(db).pesquisar(
						c.getInt(colIdTagFoto), TagFoto.COLUNAS, false));
			} else {
				objeto.setTagFotoPai(new TagFoto(c.getInt(colIdTagFoto)));
			}
		}
		
		// 0 (ordinal de SIM) indica SIM; qualquer outro valor, NAO
		int colStatus = c.getColumnIndex("status");
		// Worked example: a stored 0 yields SIM and a stored 1 yields NAO, mirroring salvar, which
		// writes ordinal().
		if(colStatus != -1){
			objeto.setStatus(c.getInt(colStatus) == 0 ? SimNao.SIM : SimNao.NAO);
		}

		// Same ordinal rule as status: obrigatorio 0 reads as SIM, any other number as NAO.
		int colObrigatorio = c.getColumnIndex("obrigatorio");
		if(colObrigatorio != -1){
			objeto.setObrigatorio(c.getInt(colObrigatorio) == 0 ? SimNao.SIM : SimNao.NAO);
		}
		
		// Declared outside the try so the finally block can close it even when rawQuery or a
		// nested lookup throws.
		Cursor tagFotoRamoAtividade = null;
		try {
			
			// Branch links always come from a separate query on the join table keyed by this tag's
			// id, whatever the vinculos flag; only the depth of each loaded RamoAtividade follows
			// the flag.
			StringBuilder sqlVinculo = new StringBuilder();
			sqlVinculo.append("SELECT ")
				.append("id_tag_foto")
				.append(", ")
				.append("id_ramo_atividade")
				.append(" FROM ")
				.append("tag_foto_has_ramo_atividade")
				.append(" WHERE ")
				.append("id_tag_foto")
				.append(" = ? ");
			
			String[] valores = {String.valueOf(objeto.getId())};
			tagFotoRamoAtividade = db.rawQuery(sqlVinculo.toString(), valores);
			
			// Column 1 is id_ramo_atividade in the SELECT above; each id is loaded through
			// RamoAtividadeDAO and appended, so a tag with three link rows gets three branches.
			while(tagFotoRamoAtividade.moveToNext()){
				objeto.getRamoAtividades().add(
						new RamoAtividadeDAO(db).pesquisar(
								tagFotoRamoAtividade.getInt(1), RamoAtividade.COLUNAS, vinculos));
			}
			
			tagFotoRamoAtividade.close();
		
		} catch(Exception e){
			// Wraps any failure, including one from the nested DAO lookups, in a localized message
			// built from the table name and this tag's id.
			throw new DAOException(Main.getAppContext().getString(R.string.erro_pesquisar_id,
					tabela, String.valueOf(objeto.getId())), e);
		} finally{
			if(tagFotoRamoAtividade != null){
				tagFotoRamoAtividade.close();
			}
		}
		
		return objeto;
	}
	
	/**
	 * Upserts the tag and then adds its link rows. Returns false as soon as the tag write or any
	 * link insert fails, skipping the links after it. This method only adds links; links already
	 * stored but absent from the lists stay in the database.
	 */
	@Override
	public boolean salvar(TagFoto tf) throws DAOException {
		
		ContentValues values = new ContentValues();
		// The caller supplies the id; it is written explicitly, and the same id keys every link
		// row below.
		values.put("_id", tf.getId());
		values.put("descricao", tf.getDescricao());
		// status and obrigatorio must be non-null, since their enum ordinals are what gets stored.
		values.put("status", tf.getStatus().ordinal());
		// A missing parent is stored as SQL NULL, which the IS NULL filters in the listing queries
		// treat as a root tag.
		values.put("id_tag_foto_pai", tf.getTagFotoPai() != null ? tf.getTagFotoPai().getId() : null);
		values.put("tipo_foto", tf.getTipoFoto());
		values.put("obrigatorio", tf.getObrigatorio().ordinal());

		// Looks the id up first and hands the existence flag to the inherited two-argument salvar
		// along with the prepared values; the lookup passes vinculos false so parent details are
		// not loaded.
		boolean result = pesquisar(tf.getId(), TagFoto.COLUNAS, false) != null;
		result = this.salvar(values, result);
		
		if(!result){
			return false;
		}
		
		// Null or empty lists are skipped, so saving a tag with no suppliers leaves any stored
		// supplier links untouched.
		if(tf.getFornecedores() != null && !tf.getFornecedores().isEmpty()){
			
			for(Fornecedor f : tf.getFornecedores()){
				
				String[] valores = {
					String.valueOf(tf.getId()),
					String.valueOf(f.getId())
				};
				
				StringBuilder selection = new StringBuilder();
				selection.append("id_tag_foto")
					.append(" = ? AND ")
					.append("id_fornecedor")
					.append(" = ? ");
				
				// Each pair check opens its own cursor, closed in finally even when the loop
				// returns early.
				Cursor cursor = null;
				try {
					cursor = db.query("tag_foto_has_fornecedor",
							TagFoto.TagFotoFornecedor.COLUNAS,
							selection.toString(), valores, null, null, null);
					// Inserts only when the pair is absent, so saving the same tag twice with
					// supplier 5 creates one link row, not two.
					if(cursor.getCount() == 0){
						
						ContentValues rel = new ContentValues();
						rel.put("id_tag_foto", tf.getId());
						rel.put("id_fornecedor", f.getId());
						
						// insert returns -1 on failure; the finally block still closes the cursor
						// before false is returned.
						result = db.insert("tag_foto_has_fornecedor", null, rel) != -1;
						if(!result){
							return false;
						}
					}
				} finally {
					if(cursor != null){
						cursor.close();
					}
				}
			}
		}

		// Groups follow the same check-then-insert pattern against tag_foto_has_grupo; a failed
		// insert here ends the save with false, leaving family, product and branch links unsaved.
		if(tf.getGrupos() != null && !tf.getGrupos().isEmpty()){
			
			for(Grupo g : tf.getGrupos()){
				
				String[] valores = {
					String.valueOf(tf.getId()),
					String.valueOf(g.getId())
				};
				
				StringBuilder selection = new StringBuilder();
				selection.append("id_tag_foto")
					.append(" = ? AND ")
					.append("id_grupo")
					.append(" = ? ");
				
				Cursor cursor = null;
				try {
					cursor = db.query("tag_foto_has_grupo",
							TagFoto.TagFotoGrupo.COLUNAS,
							selection.toString(), valores, null, null, null);
					if(cursor.getCount() == 0){
						
						ContentValues rel = new ContentValues();
						rel.put("id_tag_foto", tf.getId());
						rel.put("id_grupo", g.getId());
						
						result = db.insert("tag_foto_has_grupo", null, rel) != -1;
						if(!result){
							return false;
						}
					}
				} finally {
					if(cursor != null){
						cursor.close();
					}
				}
			}
		}

		// Same pattern for families; a failed insert here skips the product and branch links.
		if(tf.getFamilias() != null && !tf.getFamilias().isEmpty()){
			
			for(Familia f : tf.getFamilias()){
				
				String[] valores = {
					String.valueOf(tf.getId()),
					String.valueOf(f.getId())
				};
				
				StringBuilder selection = new StringBuilder();
				selection.append("id_tag_foto")
					.append(" = ? AND ")
					.append("id_familia")
					.append(" = ? ");
				
				Cursor cursor = null;
				try {
					cursor = db.query("tag_foto_has_familia",
							TagFoto.TagFotoFamilia.COLUNAS,
							selection.toString(), valores, null, null, null);
					if(cursor.getCount() == 0){
						
						ContentValues rel = new ContentValues();
						rel.put("id_tag_foto", tf.getId());
						rel.put("id_familia", f.getId());
						
						result = db.insert("tag_foto_has_familia", null, rel) != -1;
						if(!result){
							return false;
						}
					}
				} finally {
					if(cursor != null){
						cursor.close();
					}
				}
			}
		}
		
		// Same pattern for products; a failed insert here skips the branch links.
		if(tf.getProdutos() != null && !tf.getProdutos().isEmpty()){
			
			for(Produto p : tf.getProdutos()){
				
				String[] valores = {
					String.valueOf(tf.getId()),
					String.valueOf(p.getId())
				};
				
				StringBuilder selection = new StringBuilder();
				selection.append("id_tag_foto")
					.append(" = ? AND ")
					.append("id_produto")
					.append(" = ? ");
				
				Cursor cursor = null;
				try {
					cursor = db.query("tag_foto_has_produto",
							TagFoto.TagFotoProduto.COLUNAS,
							selection.toString(), valores, null, null, null);
					if(cursor.getCount() == 0){
						
						ContentValues rel = new ContentValues();
						rel.put("id_tag_foto", tf.getId());
						rel.put("id_produto", p.getId());
						
						result = db.insert("tag_foto_has_produto", null, rel) != -1;
						if(!result){
							return false;
						}
					}
				} finally {
					if(cursor != null){
						cursor.close();
					}
				}
			}
		}
		
		// These are the links criarObjeto reads back into getRamoAtividades, so a tag saved here
		// reloads with these branches.
		if(tf.getRamoAtividades() != null && !tf.getRamoAtividades().isEmpty()){
			
			for(RamoAtividade ra : tf.getRamoAtividades()){
				
				String[] valores = {
					String.valueOf(tf.getId()),
					String.valueOf(ra.getId())
				};
				
				StringBuilder selection = new StringBuilder();
				selection.append("id_tag_foto")
					.append(" = ? AND ")
					.append("id_ramo_atividade")
					.append(" = ? ");
				
				Cursor cursor = null;
				try {
					cursor = db.query("tag_foto_has_ramo_atividade",
							TagFoto.TagFotoRamoAtividade.COLUNAS,
							selection.toString(), valores, null, null, null);
					if(cursor.getCount() == 0){
						
						ContentValues rel = new ContentValues();
						rel.put("id_tag_foto", tf.getId());
						rel.put("id_ramo_atividade", ra.getId());
						
						result = db.insert("tag_foto_has_ramo_atividade", null, rel) != -1;
						if(!result){
							return false;
						}
					}
				} finally {
					if(cursor != null){
						cursor.close();
					}
				}
			}
		}
		
		// Reaching here means every attempted write succeeded; when all lists were empty or every
		// pair already existed, result still holds the outcome of the tag write.
		return result;
	}
	
	/**
	 * Deletes this tag's rows from all five link tables, then the tag row itself through the
	 * inherited apagar with the id as text. The delete counts of the link tables are ignored; only
	 * the final delete decides the result. Tags that name this one as their parent are not touched
	 * here.
	 */
	@Override
	public boolean apagar(TagFoto tf) throws DAOException {

		String[] valores = {
				String.valueOf(tf.getId())
		};

		StringBuilder where = new StringBuilder();
		where.append("id_tag_foto")
			.append(" = ? ");
		
		// Each link table is filtered on id_tag_foto alone, so every link of this tag is removed,
		// whatever it points to.
		db.delete("tag_foto_has_fornecedor", where.toString(), valores);

		StringBuilder where2 = new StringBuilder();
		where2.append("id_tag_foto")
			.append(" = ? ");
		
		db.delete("tag_foto_has_grupo", where2.toString(), valores);

		StringBuilder where3 = new StringBuilder();
		where3.append("id_tag_foto")
			.append(" = ? ");
		
		db.delete("tag_foto_has_familia", where3.toString(), valores);
		
		StringBuilder where4 = new StringBuilder();
		where4.append("id_tag_foto")
			.append(" = ? ");
		
		db.delete("tag_foto_has_produto", where4.toString(), valores);

		StringBuilder where5 = new StringBuilder();
		where5.append("id_tag_foto")
			.append(" = ? ");
		
		db.delete("tag_foto_has_ramo_atividade", where5.toString(), valores);

		return apagar(String.valueOf(tf.getId()), "tag_foto");
	}
	
	/**
	 * Returns every tag_foto row, active or not, ordered by the clause criarOrderBy builds from
	 * orderByArgs; each row goes through criarObjeto with the caller's vinculos flag. The cursor
	 * is closed in finally even when mapping a row throws.
	 */
	@Override
	public List<TagFoto> listar(boolean vinculos, String... orderByArgs) throws DAOException {
		
		Cursor c = null;
		try {
			
			List<TagFoto> lista = new ArrayList<TagFoto>();
			c = db.query(tabela, TagFoto.COLUNAS, null, null, null, null, criarOrderBy(orderByArgs));
			
			while(c.moveToNext()){
				lista.add(criarObjeto(c, vinculos));
			}
			
			return lista;
			
		} catch(Exception e){
			throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, tabela), e);
		} finally {
			if(c != null){
				c.close();
			}
		}
	}
	
	/**
	 * Lists active tags linked to one supplier, in one of three modes chosen by the arguments.
	 * With a non-blank tipoFoto it returns root tags whose tipo_foto contains that text;
	 * otherwise, with idTfPai above zero, it returns children of that parent; otherwise only the
	 * status and supplier filters apply. Rows are mapped with vinculos false.
	 */
	public List<TagFoto> listarTagsFotoPaiComVinculos(String tipoFoto, Fornecedor fornecedor, Integer idTfPai) throws DAOException {
		
		Cursor c = null;
		try {
			
			List<TagFoto> lista = new ArrayList<TagFoto>();
			
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT * ")
				.append("FROM ")
				.append("tag_foto")
				.append(" tf ")
				.append(" INNER JOIN ")
				.append("tag_foto_has_fornecedor")
				.append(" tff ")
				.append(" ON tf.")
				.append("_id")
				.append(" = ")
				.append(" tff.")
				.append("id_tag_foto")
				.append(" WHERE ")
				.append("tf.")
				.append("status")
				.append(" = ?");
			
			// The placeholder order built here, status, then the optional mode value, then the
			// supplier id, must match the bind arrays below.
			if(!StringUtils.isBlank(tipoFoto)){
				sql.append(" AND ")
					.append("tf.")
					.append("id_tag_foto_pai")
					.append(" IS NULL ")
					.append(" AND ")
					.append("tf.")
					.append("tipo_foto")
					.append(" LIKE ?");
				}
				else if(idTfPai > 0) {
					sql.append(" AND ")
					.append("tf.")
					.append("id_tag_foto_pai")
					.append(" = ? ");
				}
				
			sql.append(" AND ")
			.append("tff.")
			.append("id_fornecedor")
			.append(" = ? ");

			// Default binds for the third mode: two placeholders, status and supplier id.
			String[] valores = {String.valueOf(SimNao.SIM.ordinal()), String.valueOf(fornecedor.getId())};
			
			if(!StringUtils.isBlank(tipoFoto)) {
				// Example: tipoFoto "gondola" with supplier 7 binds SIM's ordinal, "%gondola%",
				// "7"; the % wildcards turn LIKE into a substring match.
				String[] valor = {String.valueOf(SimNao.SIM.ordinal()), "%" + tipoFoto + "%", String.valueOf(fornecedor.getId())};
				valores = valor;
			} else if(idTfPai > 0) {
				// Example: idTfPai 12 with supplier 7 binds SIM's ordinal, "12", "7" for status,
				// parent and supplier.
				String[] valor = {String.valueOf(SimNao.SIM.ordinal()),String.valueOf(idTfPai), String.valueOf(fornecedor.getId())};
				valores = valor;
			}
			
			// Joined SELECT * rows also carry the link table's columns; criarObjeto picks out the
			// columns it needs by name.
			c = db.rawQuery(sql.toString(), valores);
			
			while(c.moveToNext()){
				lista.add(criarObjeto(c, false));
			}
			
			return lista;
			
		} catch(Exception e){
			throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, tabela), e);
		} finally {
			if(c != null){
				c.close();
			}
		}
	}
	/**
	 * Group version of the supplier lookup: same modes and bind order, joined through
	 * tag_foto_has_grupo.
	 */
	public List<TagFoto> listarTagsFotoPaiComVinculos(String tipoFoto, Grupo grupo, Integer idTfPai) throws DAOException {
		
		Cursor c = null;
		try {
			
			List<TagFoto> lista = new ArrayList<TagFoto>();
			
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT * ")
				.append("FROM ")
				.append("tag_foto")
				.append(" tf ")
				.append(" INNER JOIN ")
				.append("tag_foto_has_grupo")
				.append(" tfg ")
				.append(" ON tf.")
				.append("_id")
				.append(" = ")
				.append(" tfg.")
				.append("id_tag_foto")
				.append(" WHERE ")
				.append("tf.")
				.append("status")
				.append(" = ?");
			
			if(!StringUtils.isBlank(tipoFoto)){
				sql.append(" AND ")
					.append("tf.")
					.append("id_tag_foto_pai")
					.append(" IS NULL ")
					.append(" AND ")
					.append("tf.")
					.append("tipo_foto")
					.append(" LIKE ?");
				}
				else if(idTfPai > 0) {
					sql.append(" AND ")
					.append("tf.")
					.append("id_tag_foto_pai")
					.append(" = ? ");
				}
				
			sql.append(" AND ")
			.append("tfg.")
			.append("id_grupo")
			.append(" = ? ");

			String[] valores = {String.valueOf(SimNao.SIM.ordinal()), String.valueOf(grupo.getId())};
			
			if(!StringUtils.isBlank(tipoFoto)) {
				String[] valor = {String.valueOf(SimNao.SIM.ordinal()), "%" + tipoFoto + "%", String.valueOf(grupo.getId())};
				valores = valor;
			} else if(idTfPai > 0) {
				String[] valor = {String.valueOf(SimNao.SIM.ordinal()),String.valueOf(idTfPai), String.valueOf(grupo.getId())};
				valores = valor;
			}

			c = db.rawQuery(sql.toString(), valores);
			
			while(c.moveToNext()){
				lista.add(criarObjeto(c, false));
			}
			
			return lista;
			
		} catch(Exception e){
			throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, tabela), e);
		} finally {
			if(c != null){
				c.close();
			}
		}
	}
	/**
	 * Family version of the supplier lookup: same modes and bind order, joined through
	 * tag_foto_has_familia.
	 */
	public List<TagFoto> listarTagsFotoPaiComVinculos(String tipoFoto, Familia familia, Integer idTfPai) throws DAOException {
		
		Cursor c = null;
		try {
			
			List<TagFoto> lista = new ArrayList<TagFoto>();
			
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT * ")
				.append("FROM ")
				.append("tag_foto")
				.append(" tf ")
				.append(" INNER JOIN ")
				.append("tag_foto_has_familia")
				.append(" tff ")
				.append(" ON tf.")
				.append("_id")
				.append(" = ")
				.append(" tff.")
				.append("id_tag_foto")
				.append(" WHERE ")
				.append("tf.")
				.append("status")
				.append(" = ?");
			
			if(!StringUtils.isBlank(tipoFoto)){
				sql.append(" AND ")
					.append("tf.")
					.append("id_tag_foto_pai")
					.append(" IS NULL ")
					.append(" AND ")
					.append("tf.")
					.append("tipo_foto")
					.append(" LIKE ?");
				}
				else if(idTfPai > 0) {
					sql.append(" AND ")
					.append("tf.")
					.append("id_tag_foto_pai")
					.append(" = ? ");
				}
				
			sql.append(" AND ")
			.append("tff.")
			.append("id_familia")
			.append(" = ? ");

			String[] valores = {String.valueOf(SimNao.SIM.ordinal()), String.valueOf(familia.getId())};
			
			if(!StringUtils.isBlank(tipoFoto)) {
				String[] valor = {String.valueOf(SimNao.SIM.ordinal()), "%" + tipoFoto + "%", String.valueOf(familia.getId())};
				valores = valor;
			} else if(idTfPai > 0) {
				String[] valor = {String.valueOf(SimNao.SIM.ordinal()),String.valueOf(idTfPai), String.valueOf(familia.getId())};
				valores = valor;
			}

			c = db.rawQuery(sql.toString(), valores);
			
			while(c.moveToNext()){
				lista.add(criarObjeto(c, false));
			}
			
			return lista;
			
		} catch(Exception e){
			throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, tabela), e);
		} finally {
			if(c != null){
				c.close();
			}
		}
	}
	
	/**
	 * Product version of the supplier lookup: same modes and bind order, joined through
	 * tag_foto_has_produto.
	 */
	public List<TagFoto> listarTagsFotoPaiComVinculos(String tipoFoto, Produto produto, Integer idTfPai) throws DAOException {
		
		Cursor c = null;
		try {
			
			List<TagFoto> lista = new ArrayList<TagFoto>();
			
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT * ")
				.append("FROM ")
				.append("tag_foto")
				.append(" tf ")
				.append(" INNER JOIN ")
				.append("tag_foto_has_produto")
				.append(" tfp ")
				.append(" ON tf.")
				.append("_id")
				.append(" = ")
				.append(" tfp.")
				.append("id_tag_foto")
				.append(" WHERE ")
				.append("tf.")
				.append("status")
				.append(" = ?");
			
			if(!StringUtils.isBlank(tipoFoto)){
				sql.append(" AND ")
					.append("tf.")
					.append("id_tag_foto_pai")
					.append(" IS NULL ")
					.append(" AND ")
					.append("tf.")
					.append("tipo_foto")
					.append(" LIKE ?");
				}
				else if(idTfPai > 0) {
					sql.append(" AND ")
					.append("tf.")
					.append("id_tag_foto_pai")
					.append(" = ? ");
				}
				
			sql.append(" AND tfp.")
			.append("id_produto")
			.append(" = ? ");

			String[] valores = {String.valueOf(SimNao.SIM.ordinal()), String.valueOf(produto.getId())};
			
			if(!StringUtils.isBlank(tipoFoto)) {
				String[] valor = {String.valueOf(SimNao.SIM.ordinal()), "%" + tipoFoto + "%", String.valueOf(produto.getId())};
				valores = valor;
			} else if(idTfPai > 0) {
				String[] valor = {String.valueOf(SimNao.SIM.ordinal()),String.valueOf(idTfPai), String.valueOf(produto.getId())};
				valores = valor;
			}

			c = db.rawQuery(sql.toString(), valores);
			
			while(c.moveToNext()){
				lista.add(criarObjeto(c, false));
			}
			
			return lista;
			
		} catch(Exception e){
			throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, tabela), e);
		} finally {
			if(c != null){
				c.close();
			}
		}
	}

	/**
	 * Builds the root-tag list for an activity. Linked tags come from the supplier and group
	 * lookups plus either the family lookup or, with no family, the product lookup; -1 as idTfPai
	 * means no parent filter applies when tipoFoto is blank. Active root tags with no supplier,
	 * group, family or product link are read next and placed first, with the linked ones after
	 * them. A tag linked to both the activity's supplier and its group appears once for each.
	 */
	public List<TagFoto> listarTagsFotoPai(String tipoFoto, Atividade atividade, String... orderByArgs) throws DAOException {
		
		Cursor c = null;
		try {
			
			List<TagFoto> listaVinc = new ArrayList<TagFoto>();
		
			if(atividade != null && atividade.getFornecedor() != null){
				listaVinc.addAll(listarTagsFotoPaiComVinculos(tipoFoto, atividade.getFornecedor(), -1));
			}

			if(atividade != null && atividade.getGrupo() != null){
				listaVinc.addAll(listarTagsFotoPaiComVinculos(tipoFoto, atividade.getGrupo(), -1));
			}

			// Family takes precedence: the product lookup runs only when the activity has no
			// family.
			if(atividade != null && atividade.getFamilia() != null){
				listaVinc.addAll(listarTagsFotoPaiComVinculos(tipoFoto, atividade.getFamilia(), -1));
			} else if(atividade != null && atividade.getProduto() != null) {
				listaVinc.addAll(listarTagsFotoPaiComVinculos(tipoFoto, atividade.getProduto(), -1));
			}

			List<TagFoto> lista = new ArrayList<TagFoto>();
			
			// Tags pai sem vinculo com fornecedor, grupo, familia ou produto
			StringBuilder sql = new StringBuilder();
			// The LEFT JOINs keep tags with no link row, leaving that table's link column NULL,
			// and the IS NULL tests below keep only such tags. Branch links are not checked, so a
			// tag linked only to a branch still counts as unlinked.
			sql.append("SELECT * ")
				.append("FROM ")
				.append("tag_foto")
				.append(" tf ")
				.append(" LEFT JOIN ")
				.append("tag_foto_has_fornecedor")
				.append(" tff ")
				.append(" ON tf.")
				.append("_id")
				.append(" = ")
				.append(" tff.")
				.append("id_tag_foto")
				.append(" LEFT JOIN ")
				.append("tag_foto_has_grupo")
				.append(" tfg ")
				.append(" ON tf.")
				.append("_id")
				.append(" = ")
				.append(" tfg.")
				.append("id_tag_foto")
				.append(" LEFT JOIN ")
				.append("tag_foto_has_familia")
				.append(" tfm ")
				.append(" ON tf.")
				.append("_id")
				.append(" = ")
				.append(" tfm.")
				.append("id_tag_foto")
				.append(" LEFT JOIN ")
				.append("tag_foto_has_produto")
				.append(" tfp ")
				.append(" ON tf.")
				.append("_id")
				.append(" = ")
				.append(" tfp.")
				.append("id_tag_foto")
				.append(" WHERE ")
				.append("tf.")
				.append("id_tag_foto_pai")
				.append(" IS NULL ")
				.append(" AND ")
				.append("tf.")
				.append("status")
				.append(" = ?");
				
			sql.append(" AND ")
				.append("tf.")
				.append("tipo_foto")
				.append(" LIKE ?");
				
				sql.append(" AND ")
				.append("tff.")
				.append("id_fornecedor")
				.append(" IS NULL ")
				.append(" AND ")
				.append("tfg.")
				.append("id_grupo")
				.append(" IS NULL ")
				.append(" AND ")
				.append("tfm.")
				.append("id_familia")
				.append(" IS NULL ")
				.append(" AND ")
				.append("tfp.")
				.append("id_produto")
				.append(" IS NULL ");

			// Binds follow the placeholders: status, then tipoFoto wrapped in % for a substring
			// LIKE.
			String[] valores = {String.valueOf(SimNao.SIM.ordinal()), "%" + tipoFoto + "%"};
			c = db.rawQuery(sql.toString(), valores);
			
			while(c.moveToNext()){
				lista.add(criarObjeto(c, false));
			}

			// Unlinked tags come first in the result and linked ones after.
			if(!listaVinc.isEmpty()){
				lista.addAll(listaVinc);
			}
			
			return lista;
			
		} catch(Exception e){
			throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, tabela), e);
		} finally {
			if(c != null){
				c.close();
			}
		}
	}
	/**
	 * Lists active children of the parent whose id arrives as tipoFoto. The linked lookups run in
	 * order supplier, group, then family or else product, each passing a null tipoFoto so the
	 * parent filter applies; the first one that finds anything is returned alone. Only when all
	 * are empty does it fall back to active children with no supplier, group, family or product
	 * link. A non-positive id drops the parent filter in the linked lookups.
	 */
	public List<TagFoto> listarTagsFotoPorIdPai(Integer tipoFoto, Atividade atividade, String... orderByArgs) throws DAOException {
		
		Cursor c = null;
		try {
			
			List<TagFoto> listaVinc = new ArrayList<TagFoto>();
		
			if(atividade != null && atividade.getFornecedor() != null){
				listaVinc.addAll(listarTagsFotoPaiComVinculos(null, atividade.getFornecedor(), tipoFoto));
				// Returning here means group and family links are never consulted once the
				// supplier yields a match.
				if(!listaVinc.isEmpty()){
					return listaVinc;
				}
			}

			if(atividade != null && atividade.getGrupo() != null){
				listaVinc.addAll(listarTagsFotoPaiComVinculos(null, atividade.getGrupo(), tipoFoto));
				if(!listaVinc.isEmpty()){
					return listaVinc;
				}
			}

			if(atividade != null && atividade.getFamilia() != null){
				listaVinc.addAll(listarTagsFotoPaiComVinculos(null, atividade.getFamilia(), tipoFoto));
				if(!listaVinc.isEmpty()){
					return listaVinc;
				}
			} else if(atividade != null && atividade.getProduto() != null) {
				listaVinc.addAll(listarTagsFotoPaiComVinculos(null, atividade.getProduto(), tipoFoto));
				if(!listaVinc.isEmpty()){
					return listaVinc;
				}
			}

			List<TagFoto> lista = new ArrayList<TagFoto>();
			
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT * ")
				.append("FROM ")
				.append("tag_foto")
				.append(" tf ")
				.append(" LEFT JOIN ")
				.append("tag_foto_has_fornecedor")
				.append(" tff ")
				.append(" ON tf.")
				.append("_id")
				.append(" = ")
				.append(" tff.")
				.append("id_tag_foto")
				.append(" LEFT JOIN ")
				.append("tag_foto_has_grupo")
				.append(" tfg ")
				.append(" ON tf.")
				.append("_id")
				.append(" = ")
				.append(" tfg.")
				.append("id_tag_foto")
				.append(" LEFT JOIN ")
				.append("tag_foto_has_familia")
				.append(" tfm ")
				.append(" ON tf.")
				.append("_id")
				.append(" = ")
				.append(" tfm.")
				.append("id_tag_foto")
				.append(" LEFT JOIN ")
				.append("tag_foto_has_produto")
				.append(" tfp ")
				.append(" ON tf.")
				.append("_id")
				.append(" = ")
				.append(" tfp.")
				.append("id_tag_foto")
				.append(" WHERE ")
				.append("tf.")
				.append("id_tag_foto_pai")
				.append(" = ? ")
				.append(" AND ")
				.append("tf.")
				.append("status")
				.append(" = ? ")
				.append(" AND ")
				.append("tff.")
				.append("id_fornecedor")
				.append(" IS NULL ")
				.append(" AND ")
				.append("tfg.")
				.append("id_grupo")
				.append(" IS NULL ")
				.append(" AND ")
				.append("tfm.")
				.append("id_familia")
				.append(" IS NULL ")
				.append(" AND ")
				.append("tfp.")
				.append("id_produto")
				.append(" IS NULL ");

			// Binds follow the placeholders: the parent id first, then SIM's ordinal for status;
			// parent 12 binds "12" and that ordinal.
			String[] valores = {String.valueOf(tipoFoto), String.valueOf(SimNao.SIM.ordinal())};
			c = db.rawQuery(sql.toString(), valores);
			
			while(c.moveToNext()){
				lista.add(criarObjeto(c, false));
			}
			
			return lista;
			
		} catch(Exception e){
			throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, tabela), e);
		} finally {
			if(c != null){
				c.close();
			}
		}
	}

	/**
	 * Recreates the tag table and its five link tables in order; && stops at the first false, so
	 * later tables are not recreated.
	 */
	@Override
	public boolean recriarTabela() throws DAOException {
		return recriarTabela(TagFoto.CREATE_TABLE)
				&& recriarTabela(TagFoto.TagFotoFornecedor.CREATE_TABLE)
				&& recriarTabela(TagFoto.TagFotoGrupo.CREATE_TABLE)
				&& recriarTabela(TagFoto.TagFotoFamilia.CREATE_TABLE)
				&& recriarTabela(TagFoto.TagFotoProduto.CREATE_TABLE)
				&& recriarTabela(TagFoto.TagFotoRamoAtividade.CREATE_TABLE);
	}

    /**
     * Marks every tag as NAO in one update with no where clause, which hides them all from the
     * listing queries that require SIM status until a later salvar writes one back with SIM.
     */
    public boolean inativarTodos() throws DAOException {

        try{

            ContentValues valores = new ContentValues();
            valores.put("status", SimNao.NAO.ordinal());

            return db.update(tabela, valores, null, null) != -1;

        } catch (Exception e) {
            // Failures are rethrown as DAOException with a localized message naming the table.
            String erro = Main.getAppContext().getString(R.string.erro_inativar, tabela);
            throw new DAOException(erro, e);
        }

    }
}
