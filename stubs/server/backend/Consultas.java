// Stands in for the backend's GET web services under servicos/ that screens call through
// HTTPUtilsAtualizada.get, answered from the tables of the carga:
//   cliente/busca/{imei}/{text}?estado=&cidade=&bairro=   {"clientes":[client]} (ClienteAsyncTask)
//   roteiropromotor/{imei}/{promotor}/{yyyyMMdd}/{yyyyMMdd} {"roteiros":[...]} (RoteiroAsyncTask)
//   roteiro/{imei}/{id}                                    one route with routines, activities,
//                                                          checklists and the client's purchases
// and RoteiroService/enviar/{imei}/34 (criarRoteiro: CriaRoteiroHistoricoAsyncTask), which stores a
// new route for the posted client and families and answers like roteiro/{imei}/{id}.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Answers are built from the carga tables in backend.dados, read again on each call, so a
 * Backend.reiniciar between requests changes the next answer; rows are used as arrays of fields,
 * with field 1 the record's id.
 */
class Consultas {

	private final Backend backend;

	Consultas(Backend backend) {
		this.backend = backend;
	}

	void responder(HttpExchange troca, String[] partes) throws IOException {
		// For cliente/busca/{imei}/{text} the IMEI is the third segment, for the other paths the
		// second; with fewer than three segments it is empty and goes through the same link check.
		String imei = partes.length < 3 ? "" : partes[0].equals("cliente") ? partes[2] : partes[1];
		if (!backend.dados.aparelhoVinculado(imei)) {
			// An unlinked device gets status 200 with the body "-1", not a 404.
			Servidor.responder(troca, 200, "-1");
		} else if (partes[0].equals("cliente") && partes.length == 4 && partes[1].equals("busca")) {
			// The text segment is URL-decoded, then trimmed, so "Jo%C3%A3o%20" searches for
			// "João".
			Servidor.responder(troca, 200, buscarClientes(URLDecoder.decode(partes[3], StandardCharsets.UTF_8).trim(),
					Servidor.parametros(troca)).toString());
		} else if (partes[0].equals("roteiropromotor") && partes.length == 5) {
			Servidor.responder(troca, 200, roteirosDoPromotor(partes[2], partes[3], partes[4]).toString());
		} else if (partes[0].equals("roteiro") && partes.length == 3 && backend.dados.linha("roteiro", partes[2]) != null) {
			Servidor.responder(troca, 200, roteiro(partes[2], null).toString());
		} else {
			Servidor.responder(troca, 404, "{}");
		}
	}

	/**
	 * An empty text matches every client, since any string contains "", and then only the filters
	 * narrow the list.
	 */
	private JsonObject buscarClientes(String texto, Map<String, String> filtros) {
		Dados dados = backend.dados;
		String busca = texto.toLowerCase();
		JsonArray clientes = new JsonArray();
		for (String[] c : dados.linhas("cliente").values()) {
			String[] cidade = dados.linha("cidade", c[5]);
			// The three fields are joined with spaces, so a search may span two of them: "silva
			// loja" matches field 3 ending in "Silva" with field 16 starting "Loja". The estado
			// filter reads field 3 of the client's cidade row, so a client whose city is not found
			// fails any estado filter; bairro ignores case, cidade does not.
			boolean confere = (c[2] + " " + c[3] + " " + c[16]).toLowerCase().contains(busca)
					&& (!filtros.containsKey("cidade") || filtros.get("cidade").equals(c[5]))
					&& (!filtros.containsKey("estado") || (cidade != null && filtros.get("estado").equals(cidade[3])))
					&& (!filtros.containsKey("bairro") || c[6].equalsIgnoreCase(filtros.get("bairro")));
			if (confere) {
				clientes.add(cliente(c));
			}
		}
		JsonObject resposta = new JsonObject();
		resposta.add("clientes", clientes);
		return resposta;
	}

	private JsonObject roteirosDoPromotor(String promotor, String inicio, String fim) {
		JsonArray roteiros = new JsonArray();
		for (String[] r : backend.dados.linhas("roteiro").values()) {
			// Dashes are dropped so "yyyy-MM-dd" becomes "yyyyMMdd"; equal-width digit strings
			// compare as dates, giving an inclusive range from inicio to fim.
			String dia = r[2].replace("-", "");
			// Rows with ten fields or fewer have no promotor field and are never listed.
			if (r.length > 9 && r[9].equals(promotor) && dia.compareTo(inicio) >= 0 && dia.compareTo(fim) <= 0) {
				JsonObject roteiro = new JsonObject();
				roteiro.addProperty("a", Integer.parseInt(r[1]));
				roteiro.addProperty("b", r[2]);
				roteiro.add("c", cliente(backend.dados.linha("cliente", r[6])));
				propriedade(roteiro, "e", r[8]);
				// f is 1 only for the exact text "1"; "null" or anything else gives 0.
				roteiro.addProperty("f", "1".equals(r[10]) ? 1 : 0);
				roteiros.add(roteiro);
			}
		}
		JsonObject resposta = new JsonObject();
		resposta.add("roteiros", roteiros);
		return resposta;
	}

	/** E7: the route, its routines with their activities, its checklists and its client's purchases. */
	JsonObject roteiro(String id, Set<String> familias) {
		Dados dados = backend.dados;
		// The row must exist; callers check this or have just added it.
		String[] r = dados.linha("roteiro", id);
		JsonObject roteiro = new JsonObject();
		roteiro.addProperty("a", Integer.parseInt(r[1]));
		roteiro.addProperty("b", r[2]);
		roteiro.add("c", cliente(dados.linha("cliente", r[6])));
		propriedade(roteiro, "f", r[5]);
		// A "null" field 4 is sent as 0.
		roteiro.addProperty("g", r[4].equals("null") ? 0 : Integer.parseInt(r[4]));
		roteiro.addProperty("h", Integer.parseInt(r[7]));
		propriedade(roteiro, "i", r[8]);
		roteiro.addProperty("j", "1".equals(r[10]) ? 1 : 0);
		JsonArray rotinas = new JsonArray();
		for (String[] rr : dados.linhas("roteiro_rotina").values()) {
			// Routines are linked by field 2 of roteiro_rotina; activities below by their field 2
			// matching the roteiro_rotina id (rr[1]), not the rotina id.
			if (rr[2].equals(id)) {
				String[] rotina = dados.linha("rotina", rr[3]);
				JsonObject roteiroRotina = new JsonObject();
				roteiroRotina.addProperty("a", Integer.parseInt(rr[1]));
				JsonObject jsonRotina = new JsonObject();
				jsonRotina.addProperty("a", Integer.parseInt(rotina[1]));
				jsonRotina.addProperty("b", rotina[2]);
				jsonRotina.addProperty("c", Integer.parseInt(rotina[3]));
				roteiroRotina.add("b", jsonRotina);
				JsonArray atividades = new JsonArray();
				for (String[] a : dados.linhas("atividade").values()) {
					if (a[2].equals(rr[1])) {
						atividades.add(atividade(a));
					}
				}
				roteiroRotina.add("c", atividades);
				rotinas.add(roteiroRotina);
			}
		}
		roteiro.add("m", rotinas);
		JsonArray checklists = new JsonArray();
		for (String[] c : dados.linhas("checklist").values()) {
			if (c[2].equals(id)) {
				JsonObject checklist = new JsonObject();
				checklist.addProperty("a", Integer.parseInt(c[1]));
				// Only "0" gives 0; "null" or any other value gives 1.
				checklist.addProperty("b", "0".equals(c[3]) ? 0 : 1);
				checklists.add(checklist);
			}
		}
		roteiro.add("n", checklists);
		JsonArray historico = new JsonArray();
		for (String[] h : dados.linhas("historico_cliente").values()) {
			String[] produto = dados.linha("produto", h[2]);
			// Purchases are the client's (field 1 equal to the route's client), skipping rows
			// whose product is missing; with familias null every family is kept, otherwise only
			// products whose field 4 is in the set.
			if (h[1].equals(r[6]) && produto != null && (familias == null || familias.contains(produto[4]))) {
				JsonObject compra = new JsonObject();
				compra.addProperty("a", Integer.parseInt(h[1]));
				compra.add("b", produto(produto));
				compra.addProperty("c", h[3].replace("-", ""));
				compra.addProperty("d", Integer.parseInt(h[4]));
				compra.addProperty("e", Double.parseDouble(h[5]));
				historico.add(compra);
			}
		}
		roteiro.add("historico", historico);
		return roteiro;
	}

	/**
	 * E8: {a: client, b: [families], c: note, d: dd/MM/yyyy, e: route to replace}. The route gets
	 * every routine of the rotina table, the first one an activity for each family.
	 */
	JsonObject criarRoteiro(String imei, JsonObject pedido) {
		Dados dados = backend.dados;
		// An unknown client answers an error object and stores nothing.
		if (dados.linha("cliente", pedido.get("a").getAsString()) == null) {
			JsonObject erro = new JsonObject();
			erro.addProperty("erro", true);
			erro.addProperty("mensagem", "Cliente não encontrado");
			return erro;
		}
		String dia;
		try {
			// "d" arrives as dd/MM/yyyy and is stored as yyyy-MM-dd; without it the current day is
			// used. An unparsable date throws, which Backend.tratar answers with a 500.
			dia = new SimpleDateFormat("yyyy-MM-dd").format(pedido.has("d")
					? new SimpleDateFormat("dd/MM/yyyy").parse(pedido.get("d").getAsString()) : new Date());
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
		// With "e" the new record reuses that id and is appended after any earlier one; otherwise
		// novoId gives a fresh one.
		String id = pedido.has("e") ? pedido.get("e").getAsString() : String.valueOf(dados.novoId("roteiro"));
		String observacao = pedido.has("c") ? pedido.get("c").getAsString() : "null";
		// The layout matches what roteiro() reads: client in field 6, note in 8, the device's
		// promotor in 9. Field 9 makes Carga send this route only to that promoter, on its next
		// carga, as the record lies past what the device confirmed.
		dados.tabela("roteiro").registros.add(String.join("|", "I", id, dia, "0", "0", "null", pedido.get("a").getAsString(), "0",
				observacao, dados.promotorDoAparelho(imei), "0"));
		Set<String> familias = null;
		if (pedido.has("b")) {
			familias = new HashSet<>();
			for (int i = 0; i < pedido.getAsJsonArray("b").size(); i++) {
				familias.add(pedido.getAsJsonArray("b").get(i).getAsString());
			}
		}
		List<String> rotinas = new ArrayList<>(dados.linhas("rotina").keySet());
		// The activity type is the first key of tipo_atividade; iterator().next() throws when that
		// table is empty.
		String tipo = dados.linhas("tipo_atividade").keySet().iterator().next();
		for (int i = 0; i < rotinas.size(); i++) {
			String roteiroRotina = String.valueOf(dados.novoId("roteiro_rotina"));
			dados.tabela("roteiro_rotina").registros.add(String.join("|", "I", roteiroRotina, id, rotinas.get(i), "null"));
			// Only the first routine gets activities, one per family. With families {"3","7"} and
			// three rotinas: three roteiro_rotina records and two atividade records, both under
			// the first.
			if (i == 0 && familias != null) {
				for (String familia : familias) {
					dados.tabela("atividade").registros.add(String.join("|", "I", String.valueOf(dados.novoId("atividade")),
							roteiroRotina, tipo, "null", "1", "null", familia, "null", "null", "null", "null"));
				}
			}
		}
		// Passing the families limits the answer's purchases to them; without "b" every purchase
		// is included.
		return roteiro(id, familias);
	}

	private JsonObject cliente(String[] c) {
		JsonObject cliente = new JsonObject();
		cliente.addProperty("a", Integer.parseInt(c[1]));
		// Index is the row field, value the JSON key; null skips fields 0, 1 and 7. Rows shorter
		// than 18 fields just lack the later keys.
		String[] chaves = {null, null, "c", "d", "e", "h", "f", null, "g", "i", "j", "k", "l", "m", "n", "o", "b", "p"};
		for (int i = 2; i < chaves.length && i < c.length; i++) {
			if (chaves[i] != null) {
				// Field 12 is taken as yyyyMMdd and sent as yyyy-MM-dd.
				propriedade(cliente, chaves[i], i == 12 && !c[i].equals("null") ? c[i].substring(0, 4) + "-" + c[i].substring(4, 6) + "-" + c[i].substring(6) : c[i]);
			}
		}
		// q is added only when the row has field 18 and the ramo_atividade row exists.
		String[] ramo = c.length > 18 ? backend.dados.linha("ramo_atividade", c[18]) : null;
		if (ramo != null) {
			JsonObject jsonRamo = new JsonObject();
			jsonRamo.addProperty("a", Integer.parseInt(ramo[1]));
			jsonRamo.addProperty("b", ramo[3]);
			jsonRamo.addProperty("c", ramo[2]);
			cliente.add("q", jsonRamo);
		}
		return cliente;
	}

	private JsonObject atividade(String[] a) {
		Dados dados = backend.dados;
		JsonObject atividade = new JsonObject();
		atividade.addProperty("a", Long.parseLong(a[1]));
		String[] tipo = dados.linha("tipo_atividade", a[3]);
		// Field 4 unless "null", else field 2 of the type's row, else "".
		atividade.addProperty("b", !a[4].equals("null") ? a[4] : tipo != null ? tipo[2] : "");
		atividade.addProperty("c", Integer.parseInt(a[3]));
		if (!a[6].equals("null")) {
			atividade.add("d", produto(dados.linha("produto", a[6])));
		}
		if (!a[7].equals("null")) {
			atividade.add("e", familia(dados.linha("familia", a[7])));
		}
		if (!a[8].equals("null")) {
			atividade.add("f", grupo(dados.linha("grupo", a[8])));
		}
		if (!a[9].equals("null")) {
			atividade.add("g", fornecedor(dados.linha("fornecedor", a[9])));
		}
		// h exists only for rows of at least twelve fields, such as those criarRoteiro writes.
		if (a.length > 11 && !a[11].equals("null")) {
			atividade.addProperty("h", Integer.parseInt(a[11]));
		}
		return atividade;
	}

	private JsonObject produto(String[] p) {
		JsonObject produto = new JsonObject();
		produto.addProperty("a", Integer.parseInt(p[1]));
		produto.addProperty("b", p[2]);
		produto.addProperty("c", p[5]);
		produto.addProperty("d", "1".equals(p[6]) ? 1 : 0);
		produto.add("e", familia(backend.dados.linha("familia", p[4])));
		// A "null" price is written as JSON null through addProperty, while propriedade would drop
		// the key.
		produto.addProperty("f", p[7].equals("null") ? null : Double.valueOf(p[7]));
		produto.addProperty("g", p[8].equals("null") ? null : Double.valueOf(p[8]));
		String[] chaves = {"h", "i", "j", "k", "l"};
		// Fields 9 to 13 map to h to l, as far as the row reaches.
		for (int i = 0; i < chaves.length && 9 + i < p.length; i++) {
			propriedade(produto, chaves[i], p[9 + i]);
		}
		return produto;
	}

	JsonObject familia(String[] f) {
		JsonObject familia = new JsonObject();
		familia.addProperty("a", Integer.parseInt(f[1]));
		familia.addProperty("b", f[3]);
		familia.addProperty("c", f[2]);
		familia.add("d", grupo(backend.dados.linha("grupo", f[4])));
		// e is the string "1" or "0", while produto's d is a number.
		familia.addProperty("e", f.length > 5 && "1".equals(f[5]) ? "1" : "0");
		return familia;
	}

	private JsonObject grupo(String[] g) {
		JsonObject grupo = new JsonObject();
		grupo.addProperty("a", Integer.parseInt(g[1]));
		grupo.addProperty("b", g[3]);
		grupo.addProperty("c", g[2]);
		grupo.add("d", fornecedor(backend.dados.linha("fornecedor", g[4])));
		return grupo;
	}

	private JsonObject fornecedor(String[] f) {
		JsonObject fornecedor = new JsonObject();
		fornecedor.addProperty("a", Integer.parseInt(f[1]));
		fornecedor.addProperty("b", f[2]);
		return fornecedor;
	}

	private static void propriedade(JsonObject objeto, String chave, String valor) {
		// The text "null" counts as absent, so the key is left out rather than written.
		if (valor != null && !valor.equals("null")) {
			objeto.addProperty(chave, valor);
		}
	}
}
