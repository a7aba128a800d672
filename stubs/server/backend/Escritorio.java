// Stands in for the backend's v1 services of route creation and the picker, answered
// from the tables of the carga, in the Gson form of the app's models (supervisorService, promotor
// and roteiro-padrao are Gestao's):
//   roteiro/validar-roteiro/{imei}/{cliente}/{yyyyMMdd} 200; 400 (text) when the client already has
//                                                       a route that day; 500 {"status"} when the
//                                                       client is gone (inactive) from the server
//   roteiro/criar-roteiros/{imei}  (POST CriarRoteiroUI's JSON) stores the routes (UNICO: on
//                                  dataVisita; SEMANAL: the checked weekdays from dataComeco up to
//                                  dataTermino or numeroOcorrencias routes) with the template's
//                                  routines and activities; 201 [Roteiro]
//   familia/por-loja/{imei}/{cliente}                   [{a,b,c,d,e}] families the client bought
//   marcaConcorrente/concorrente/{descricao}            {"marcasConcorrentes":[{a,b}]}
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class Escritorio {

	private static final String[] DIAS = {"domingo", "segunda", "terca", "quarta", "quinta", "sexta", "sabado"};

	private final Backend backend;

	Escritorio(Backend backend) {
		this.backend = backend;
	}

	void roteiro(HttpExchange troca, String[] partes, String corpo) throws IOException {
		if (partes.length == 6 && partes[2].equals("validar-roteiro")) {
			validar(troca, partes[4], partes[5]);
		} else if (partes.length == 4 && partes[2].equals("criar-roteiros")) {
			Servidor.responder(troca, 201, criar(partes[3], JsonParser.parseString(corpo).getAsJsonObject()).toString());
		} else {
			Servidor.responder(troca, 404, "{}");
		}
	}

	private void validar(HttpExchange troca, String cliente, String data) throws IOException {
		if (backend.dados.linha("cliente", cliente) == null) {
			Servidor.responder(troca, 500, "{\"status\":\"INATIVO\",\"mensagem\":\"Cliente inativo\"}");
			return;
		}
		String dia = data.substring(0, 4) + "-" + data.substring(4, 6) + "-" + data.substring(6);
		for (String[] r : backend.dados.linhas("roteiro").values()) {
			if (r[6].equals(cliente) && r[2].equals(dia)) {
				Servidor.responder(troca, 400, "text/plain; charset=utf-8", ("Já existe o roteiro " + r[1]
						+ " para este cliente em " + data.substring(6) + "/" + data.substring(4, 6) + "/" + data.substring(0, 4) + ".")
						.getBytes(StandardCharsets.UTF_8));
				return;
			}
		}
		Servidor.responder(troca, 200, "");
	}

	private JsonArray criar(String imei, JsonObject pedido) {
		Dados dados = backend.dados;
		String promotor = pedido.getAsJsonObject("promotor").get("id").getAsString();
		String cliente = pedido.getAsJsonObject("cliente").get("id").getAsString();
		String padrao = pedido.has("roteiroPadrao") ? pedido.getAsJsonObject("roteiroPadrao").get("id").getAsString() : null;
		String observacao = pedido.has("observacao") ? pedido.get("observacao").getAsString() : "null";
		String ruptura = "SIM".equals(pedido.get("verificaRuptura").getAsString()) ? "1" : "0";
		JsonArray criados = new JsonArray();
		for (Object[] visita : visitas(pedido)) {
			String id = String.valueOf(dados.novoId("roteiro"));
			String dia = new SimpleDateFormat("yyyy-MM-dd").format(((Calendar) visita[0]).getTime());
			dados.tabela("roteiro").registros.add(String.join("|", "I", id, dia, "0", (String) visita[1], "null", cliente, "0",
					observacao, promotor, ruptura, "null") + (padrao != null ? "|" + padrao : ""));
			if (padrao != null) {
				copiarRotinas(padrao, id);
			}
			JsonObject roteiro = new JsonObject();
			roteiro.addProperty("id", Integer.parseInt(id));
			roteiro.addProperty("dataVisita", dia + " 00:00:00");
			roteiro.addProperty("sequencia", Integer.parseInt((String) visita[1]));
			roteiro.add("cliente", backend.gestao.cliente(dados.linha("cliente", cliente)));
			if (padrao != null) {
				roteiro.add("roteiroPadrao", backend.gestao.roteiroPadrao(dados.linha("roteiro_padrao", padrao)));
			}
			criados.add(roteiro);
		}
		return criados;
	}

	/** The days (Calendar) and sequences of the routes asked for. */
	private List<Object[]> visitas(JsonObject pedido) {
		List<Object[]> visitas = new ArrayList<>();
		if ("UNICO".equals(pedido.get("tipoRecorrencia").getAsString())) {
			visitas.add(new Object[] {dia(pedido.get("dataVisita").getAsString()), pedido.get("sequencia").getAsString()});
			return visitas;
		}
		Calendar dia = dia(pedido.get("dataComeco").getAsString());
		Calendar termino = "NAO".equals(pedido.get("semDataTermino").getAsString()) ? dia(pedido.get("dataTermino").getAsString()) : null;
		int ocorrencias = Integer.parseInt(pedido.get("numeroOcorrencias").getAsString());
		for (int i = 0; i < 366 && (ocorrencias <= 0 || visitas.size() < ocorrencias) && (termino == null || !dia.after(termino)); i++) {
			String nome = DIAS[dia.get(Calendar.DAY_OF_WEEK) - 1];
			if ("SIM".equals(valorDoDia(pedido.getAsJsonArray("personalizado"), nome))) {
				visitas.add(new Object[] {dia.clone(), valorDoDia(pedido.getAsJsonArray("sequenciaExecucao"), nome)});
			}
			dia.add(Calendar.DAY_OF_MONTH, 1);
		}
		return visitas;
	}

	private static String valorDoDia(JsonArray dias, String nome) {
		for (JsonElement dia : dias) {
			if (dia.getAsJsonObject().has(nome)) {
				return dia.getAsJsonObject().get(nome).getAsString();
			}
		}
		return null;
	}

	private static Calendar dia(String data) {
		Calendar dia = Calendar.getInstance();
		try {
			dia.setTime(new SimpleDateFormat("yyyy/MM/dd").parse(data));
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
		return dia;
	}

	/** The template's routines (roteiro_rotina field 6) and their activities, for a new route. */
	private void copiarRotinas(String padrao, String roteiro) {
		Dados dados = backend.dados;
		for (String[] rr : dados.linhas("roteiro_rotina").values()) {
			if (rr.length > 6 && rr[6].equals(padrao)) {
				String novaRotina = String.valueOf(dados.novoId("roteiro_rotina"));
				dados.tabela("roteiro_rotina").registros.add(String.join("|", "I", novaRotina, roteiro, rr[3], "null", "null"));
				for (String[] a : dados.linhas("atividade").values()) {
					if (a[2].equals(rr[1])) {
						String[] copia = a.clone();
						copia[0] = "I";
						copia[1] = String.valueOf(dados.novoId("atividade"));
						copia[2] = novaRotina;
						dados.tabela("atividade").registros.add(String.join("|", copia));
					}
				}
			}
		}
	}

	void familiasPorLoja(HttpExchange troca, String[] partes, String corpo) throws IOException {
		if (partes.length != 5 || !partes[2].equals("por-loja")) {
			Servidor.responder(troca, 404, "{}");
			return;
		}
		Set<String> familias = new LinkedHashSet<>();
		for (String[] h : backend.dados.linhas("historico_cliente").values()) {
			String[] produto = backend.dados.linha("produto", h[2]);
			if (h[1].equals(partes[4]) && produto != null) {
				familias.add(produto[4]);
			}
		}
		JsonArray resposta = new JsonArray();
		for (String familia : familias) {
			resposta.add(backend.consultas.familia(backend.dados.linha("familia", familia)));
		}
		Servidor.responder(troca, 200, resposta.toString());
	}

	void marcasConcorrentes(HttpExchange troca, String[] partes, String corpo) throws IOException {
		if (partes.length != 4 || !partes[2].equals("concorrente")) {
			Servidor.responder(troca, 404, "{}");
			return;
		}
		String busca = URLDecoder.decode(partes[3], StandardCharsets.UTF_8).trim().toLowerCase();
		JsonArray marcas = new JsonArray();
		for (String[] m : backend.dados.linhas("marca_concorrente").values()) {
			if (m[2].toLowerCase().contains(busca)) {
				JsonObject marca = new JsonObject();
				marca.addProperty("a", Integer.parseInt(m[1]));
				marca.addProperty("b", m[2]);
				marcas.add(marca);
			}
		}
		JsonObject resposta = new JsonObject();
		resposta.add("marcasConcorrentes", marcas);
		Servidor.responder(troca, 200, resposta.toString());
	}
}
