// Stands in for the backend's REST services under servicos/v1/ (the Retrofit interfaces in
// retrofit/services), which all send the header Authorization = pref AUTORIZATION: a request whose
// header is not a company's "autorization" (empresas.json) gets 401. One handler per service,
// named by the path segment after v1/; a screen's issue adds its services to the map below.
//   fatura/autorizado?imei=   {"0": true}: the billing check always finds the invoice pending
//   versaoApk/{version}       {"0": required, "1": "dd/MM/yyyy" deadline, "2": latest} (versao_apk.json)
//   the supervisor's and manager's services: Gestao
//   the services of route creation and the picker: Escritorio.java
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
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
		servicos.put("justificativaNaoVisita", gestao::justificativaNaoVisita);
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
}
