// Stands in for the backend's REST services under servicos/v1/ (the Retrofit interfaces in
// retrofit/services), which all send the header Authorization = pref AUTORIZATION: a request whose
// header is not a company's "autorization" (empresas.json) gets 401. One handler per service,
// named by the path segment after v1/, in the map below.
//   fatura/autorizado?imei=   {"0": true}: the billing check always finds the invoice pending
//   versaoApk/{version}       {"0": required, "1": "dd/MM/yyyy" deadline, "2": latest} (versao_apk.json)
//   the supervisor's and manager's services: Gestao
//   the services of route creation and the picker: Escritorio.java
//   justificativaNaoVisita/salvar-comentario/{comment}/{imei}/{id}   a reviewer's comment, kept as
//                             received (Backend.recebidos)
//   justificativaNaoVisita/verifica-revisor/{imei}   [ids] -> [{id, comentarioRevisor, nomeRevisor}]:
//                             the comment received for each id, by the promoter of the
//                             reviewer's IMEI; {id} alone while none was
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

class V1 {

	interface Servico {
		/** partes: the path after servicos/, split at "/" (partes[0] = "v1", partes[1] = the service). */
		void responder(HttpExchange troca, String[] partes, String corpo) throws IOException;
	}

	private final Backend backend;
	private final Map<String, Servico> servicos = new HashMap<>();

	V1(Backend backend) {
		this.backend = backend;
		servicos.put("fatura", this::fatura);
		servicos.put("versaoApk", this::versaoApk);
		Gestao gestao = backend.gestao;
		servicos.put("supervisorService", gestao::supervisores);
		servicos.put("promotor", gestao::promotor);
		servicos.put("tag-foto", gestao::tagFoto);
		servicos.put("fotoService", gestao::fotoService);
		servicos.put("justificativaNaoVisita", (troca, partes, corpo) -> {
			if (partes.length > 2 && partes[2].equals("verifica-revisor")) {
				justificativaNaoVisita(troca, partes, corpo);
			} else {
				gestao.justificativaNaoVisita(troca, partes, corpo);
			}
		});
		servicos.put("central-compra", gestao::centralCompra);
		servicos.put("roteiro-padrao", gestao::roteiroPadrao);
		servicos.put("cliente", gestao::cliente);
		Escritorio escritorio = new Escritorio(backend);
		servicos.put("roteiro", (troca, partes, corpo) -> {
			if (partes.length > 2 && (partes[2].equals("validar-roteiro") || partes[2].equals("criar-roteiros"))) {
				escritorio.roteiro(troca, partes, corpo);
			} else {
				gestao.roteiro(troca, partes, corpo);
			}
		});
		servicos.put("familia", escritorio::familiasPorLoja);
		servicos.put("marcaConcorrente", escritorio::marcasConcorrentes);
	}

	void responder(HttpExchange troca, String[] partes, String corpo) throws IOException {
		Servico servico = partes.length > 1 ? servicos.get(partes[1]) : null;
		if (!backend.dados.autorizado(troca.getRequestHeaders().getFirst("Authorization"))) {
			Servidor.responder(troca, 401, "{}");
		} else if (servico == null) {
			Servidor.responder(troca, 404, "{}");
		} else {
			servico.responder(troca, partes, corpo);
		}
	}

	private void fatura(HttpExchange troca, String[] partes, String corpo) throws IOException {
		Servidor.responder(troca, 200, "{\"0\":true}");
	}

	private void versaoApk(HttpExchange troca, String[] partes, String corpo) throws IOException {
		JsonObject versao = backend.dados.versaoApk;
		JsonObject resposta = new JsonObject();
		resposta.add("0", versao.get("obrigatorio"));
		resposta.add("1", versao.get("prazo"));
		resposta.add("2", versao.get("versao"));
		Servidor.responder(troca, 200, resposta.toString());
	}

	private void justificativaNaoVisita(HttpExchange troca, String[] partes, String corpo) throws IOException {
		if (partes.length == 6 && partes[2].equals("salvar-comentario")) {
			Servidor.responder(troca, 200, "");
		} else if (partes.length == 4 && partes[2].equals("verifica-revisor")) {
			JsonArray revisoes = new JsonArray();
			for (JsonElement id : JsonParser.parseString(corpo).getAsJsonArray()) {
				JsonObject revisao = new JsonObject();
				revisao.add("id", id);
				for (String caminho : backend.recebidos.keySet().toArray(new String[0])) {
					String[] comentario = caminho.split("/");
					if (caminho.startsWith("v1/justificativaNaoVisita/salvar-comentario/") && comentario.length == 6
							&& comentario[5].equals(id.getAsString())) {
						revisao.addProperty("comentarioRevisor", URLDecoder.decode(comentario[3], StandardCharsets.UTF_8));
						String[] revisor = backend.dados.linha("promotor", backend.dados.promotorDoAparelho(comentario[4]));
						revisao.addProperty("nomeRevisor", revisor != null ? revisor[2] : comentario[4]);
					}
				}
				revisoes.add(revisao);
			}
			Servidor.responder(troca, 200, revisoes.toString());
		} else {
			Servidor.responder(troca, 404, "{}");
		}
	}
}
