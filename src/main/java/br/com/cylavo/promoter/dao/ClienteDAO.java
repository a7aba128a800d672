/*
 * Maps Cliente objects to and from rows of the "cliente" SQLite table, on top of GenericoDAO's
 * shared create, save, delete and ordering helpers. salvar flattens a Cliente into ContentValues
 * and looks up its id to decide between update and insert. listar and listarLike each run a query
 * and pass every cursor row to criarObjeto. criarObjeto either loads the related Cidade and
 * RamoAtividade through their own DAOs or sets objects holding only their ids. Cursors are closed
 * in finally blocks, and any failure is rethrown as a DAOException with a localized message.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Cidade;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Estado;
import br.com.cylavo.promoter.model.RamoAtividade;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

public class ClienteDAO extends GenericoDAO<Integer, Cliente> {

	/**
	 * Hands the table name "cliente" and the open database to the generic base class, which runs
	 * the operations below against them.
	 */
	public ClienteDAO(SQLiteDatabase db) {
		super("cliente", db);
	}

	@Override
	public boolean recriarTabela() throws DAOException {
		return super.recriarTabela(Cliente.CREATE_TABLE);
	}

	@Override
	public boolean salvar(Cliente modelo) throws DAOException {
		ContentValues values = new ContentValues();
		
		values.put("_id", modelo.getId());
		// The birthday is stored as yyyy-MM-dd text, the same pattern criarObjeto parses back, so
		// the two must change together.
		values.put("aniversario", Utils.formatarDate(modelo.getAniversario(), "yyyy-MM-dd"));
		values.put("bairro", modelo.getBairro());
		values.put("cep", modelo.getCep());
		// Only the related ids are stored, so getCidade and getRamoAtividade must return non-null
		// objects here.
		values.put("id_cidade", modelo.getCidade().getId());
		values.put("contato", modelo.getContato());
		values.put("cpf_cnpj", modelo.getCpfCnpj());
		values.put("email", modelo.getEmail());
		values.put("endereco", modelo.getEndereco());
		values.put("fantasia", modelo.getFantasia());
		values.put("latitude", modelo.getLatitude());
		values.put("longitude", modelo.getLongitude());
		values.put("observacoes", modelo.getObservacoes());
		values.put("razao_social", modelo.getRazaoSocial());
		values.put("telefone", modelo.getTelefone());
		values.put("id_cliente_central", modelo.getIdClienteCentral());
		values.put("id_ramo_atividade", modelo.getRamoAtividade().getId());
		
		// The existing row is fetched without related objects. For example, saving a client with
		// id 15 when row 15 exists makes the base class update it instead of inserting.
		Cliente objetoNoBanco = pesquisar(modelo.getId(), Cliente.COLUNAS, false);
		boolean update = objetoNoBanco != null;
		
		return super.salvar(values, update);
	}

	@Override
	public boolean apagar(Cliente modelo) throws DAOException {
		// Deletes by primary key, passed as a string.
		return super.apagar(String.valueOf(modelo.getId()), "cliente");
	}

	@Override
	public List<Cliente> listar(boolean carregarRelacionados, String... order) throws DAOException {
		Cursor c = null;
		try {
			List<Cliente> modelos = new ArrayList<Cliente>();

			// A null selection returns every row, and criarOrderBy turns the order arguments into
			// the ORDER BY clause.
			c = db.query(tabela, Cliente.COLUNAS, null, null, null, null, criarOrderBy(order));
			while(c.moveToNext())
				modelos.add(criarObjeto(c, carregarRelacionados));

			return modelos;
		} catch(Exception e) {
			String msg = Main.getAppContext().getString(R.string.erro_listar, tabela);
			throw new DAOException(msg, e);
		} finally {
			if(c != null)
				c.close();
		}
	}
	
	public List<Cliente> listarLike(String texto, Estado estado, Cidade cidade, String bairro, boolean carregarRelacionados) throws DAOException {
		Cursor c = null;
		try {
			StringBuilder lastestSql = new StringBuilder();
			lastestSql.append("SELECT ").append(" c.").append("_id").append(", ");
			lastestSql.append(" c.").append("cpf_cnpj").append(", ");
			lastestSql.append(" c.").append("aniversario").append(", ");
			lastestSql.append(" c.").append("bairro").append(", ");
			lastestSql.append(" c.").append("cep").append(", ");
			lastestSql.append(" c.").append("id_cidade").append(", ");
			lastestSql.append(" c.").append("contato").append(", ");
			lastestSql.append(" c.").append("email").append(", ");
			lastestSql.append(" c.").append("endereco").append(", ");
			lastestSql.append(" c.").append("fantasia").append(", ");
			lastestSql.append(" c.").append("latitude").append(", ");
			lastestSql.append(" c.").append("longitude").append(", ");
			lastestSql.append(" c.").append("observacoes").append(", ");
			lastestSql.append(" c.").append("razao_social").append(", ");
			lastestSql.append(" c.").append("telefone").append(", ");
			lastestSql.append(" c.").append("id_cliente_central").append(", ");
			lastestSql.append(" c.").append("id_ramo_atividade");
			
			lastestSql.append(" FROM ").append(tabela).append(" c ");
			
			// The join to cidade is what lets the state filter reach ci.id_estado. Because it is
			// an inner join, a client whose id_cidade matches no cidade row is left out.
			lastestSql.append(" INNER JOIN ").append("cidade").append(" ci ");
			lastestSql.append(" ON c.").append("id_cidade").append(" = ci.").append("_id");
			
			// Search terms are bound as parameters, in the same order as the placeholders
			List<String> args = new ArrayList<String>();
			// Wrapping the text in % matches it anywhere in the value, so "ana" becomes "%ana%"
			// and matches "Mariana".
			String textoLike = "%" + texto + "%";
			
			// The parentheses group the three OR terms so that the AND filters added later apply
			// to all of them.
			lastestSql.append(" WHERE (c.").append("razao_social LIKE ?");
			lastestSql.append(" OR ").append("fantasia LIKE ?");
			lastestSql.append(" OR ").append("cpf_cnpj LIKE ?) ");
			args.add(textoLike);
			args.add(textoLike);
			args.add(textoLike);
			
			// A city takes precedence over a state, and the state is used only when no city is
			// given. If both are null, no location filter is added.
			if(cidade != null) {
				lastestSql.append(" AND c.").append("id_cidade").append(" = ? ");
				args.add(String.valueOf(cidade.getId()));
			} else if(estado != null) {
				lastestSql.append(" AND ci.").append("id_estado").append(" = ? ");
				args.add(String.valueOf(estado.getId()));
			}
			
			// A null or empty bairro adds no filter.
			if(bairro != null && bairro.length() > 0) {
				lastestSql.append(" AND c.").append("bairro").append(" LIKE ").append("?");
				args.add("%" + bairro + "%");
			}
			
			lastestSql.append(" ORDER BY c.").append("razao_social");
			
			List<Cliente> modelos = new ArrayList<Cliente>();
			
			// Arguments were appended in the same order as their placeholders: three for the text,
			// up to one for city or state, and up to one for bairro.
			c = db.rawQuery(lastestSql.toString(), args.toArray(new String[args.size()]));
			
			while(c.moveToNext())
				modelos.add(criarObjeto(c, carregarRelacionados));

			return modelos;
		} catch(Exception e) {
			// The error message includes the search text.
			String msg = Main.getAppContext().getString(R.string.erro_listar_id, tabela, texto);
			throw new DAOException(msg, e);
		} finally {
			if(c != null)
				c.close();
		}
	}

	@Override
	protected Cliente criarObjeto(Cursor c, boolean carregarRelacionados) throws DAOException {
		Cliente cliente = new Cliente();
		int index;
		
		// _id is read without checking its index, so every query feeding this method must select
		// it.
		cliente.setId(c.getInt(c.getColumnIndex("_id")));
		
		// Each remaining column is mapped only when getColumnIndex finds it (it returns -1
		// otherwise), so a cursor with fewer columns still maps and the missing fields stay at
		// their defaults.
		index = c.getColumnIndex("aniversario");
		if(index != -1)
			cliente.setAniversario(Utils.parseDate(c.getString(index), "yyyy-MM-dd"));
		
		index = c.getColumnIndex("bairro");
		if(index != -1)
			cliente.setBairro(c.getString(index));
		
		index = c.getColumnIndex("cep");
		if(index != -1)
			cliente.setCep(c.getString(index));
		
		index = c.getColumnIndex("id_cidade");
		if(index != -1) {
			// Loading the related city runs one extra query per row and passes the same flag
			// along, so that DAO may load its own relations too.
			if(carregarRelacionados)
				cliente.setCidade(new CidadeDAO(db).pesquisar(c.getInt(index), Cidade.COLUNAS, carregarRelacionados));
			else
				cliente.setCidade(new Cidade(Integer.valueOf(c.getInt(index))));
		}
		
		index = c.getColumnIndex("contato");
		if(index != -1)
			cliente.setContato(c.getString(index));
		
		index = c.getColumnIndex("cpf_cnpj");
		if(index != -1)
			cliente.setCpfCnpj(c.getString(index));
		
		index = c.getColumnIndex("email");
		if(index != -1)
			cliente.setEmail(c.getString(index));
		
		index = c.getColumnIndex("endereco");
		if(index != -1)
			cliente.setEndereco(c.getString(index));
		
		index = c.getColumnIndex("fantasia");
		if(index != -1)
			cliente.setFantasia(c.getString(index));
		
		index = c.getColumnIndex("latitude");
		if(index != -1)
			cliente.setLatitude(c.getDouble(index));
		
		index = c.getColumnIndex("longitude");
		if(index != -1)
			cliente.setLongitude(c.getDouble(index));
		
		index = c.getColumnIndex("observacoes");
		if(index != -1)
			cliente.setObservacoes(c.getString(index));
		
		index = c.getColumnIndex("razao_social");
		if(index != -1)
			cliente.setRazaoSocial(c.getString(index));
		
		index = c.getColumnIndex("telefone");
		if(index != -1)
			cliente.setTelefone(c.getString(index));
		
		index = c.getColumnIndex("id_cliente_central");
		if(index != -1)
			cliente.setIdClienteCentral(c.getInt(index));
		
		index = c.getColumnIndex("id_ramo_atividade");
		if(index != -1) {
			// The activity branch follows the same rule as the city: a full lookup per row when
			// related objects are requested, otherwise an object holding only the id.
			if(carregarRelacionados)
				cliente.setRamoAtividade(new RamoAtividadeDAO(db).pesquisar(c.getInt(index), RamoAtividade.COLUNAS, carregarRelacionados));
			else
				cliente.setRamoAtividade(new RamoAtividade(Integer.valueOf(c.getInt(index))));
		}
		
		return cliente;
	}
}
