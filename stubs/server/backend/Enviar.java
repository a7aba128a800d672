// Stands in for the backend's POST web services "{Servico}/enviar/{imei}/{tipo}" (UtilService,
// RoteiroService, PromotorService, FotoService; list in ThreadSincroniza's header): every body is kept
// (Backend.recebidos); rows are answered "1", routes (RoteiroService/09) and activities made on the
// device (RoteiroService/50) {"negative id": new id}; UtilService/37 the credentials of a phone,
// /38 the configuration, /39 confirms the carga; RoteiroService/34 creates a route; UtilService/76
// answers which of the posted sent-message ids the office has read (every message it received, as
// it reads them on arrival) and hands over the office's messages for the device once, /77 the
// change log (versao_apk.json "novidades"); FotoService/74 keeps a route's photo in the server's foto
// table for the reports, /78 answers the supervisors' photo reviews. A device that is not linked gets "-1".
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Enviar {

	private final Backend backend;

	Enviar(Backend backend) {
		this.backend = backend;
	}

	void responder(HttpExchange troca, String servico, String imei, String tipo, String corpo) throws IOException {
		Dados dados = backend.dados;
		if (servico.equals("UtilService") && tipo.equals("37")) {
			credenciais(troca, imei, JsonParser.parseString(corpo).getAsJsonObject());
			return;
		}
		String resposta = "1";
		if (!dados.aparelhoVinculado(imei)) {
			resposta = "-1";
		} else if (servico.equals("UtilService") && tipo.equals("38")) {
			resposta = dados.configuracao.toString();
		} else if (servico.equals("UtilService") && tipo.equals("39")) {
			backend.carga.confirmar(imei);
		} else if (servico.equals("RoteiroService") && tipo.equals("09")) {
			JsonObject novosIds = roteirosCriadosNoAparelho(imei, JsonParser.parseString(corpo).getAsJsonArray());
			resposta = novosIds.size() == 0 ? "1" : novosIds.toString();
		} else if (servico.equals("RoteiroService") && tipo.equals("50")) {
			resposta = atividadesCriadasNoAparelho(JsonParser.parseString(corpo).getAsJsonArray()).toString();
		} else if (servico.equals("UtilService") && tipo.equals("76")) {
			resposta = mensagens(imei, JsonParser.parseString(corpo).getAsJsonArray()).toString();
		} else if (servico.equals("UtilService") && tipo.equals("77")) {
			JsonObject novidades = new JsonObject();
			novidades.add("novidades", dados.versaoApk.has("novidades") ? dados.versaoApk.get("novidades") : new JsonArray());
			resposta = novidades.toString();
		} else if (servico.equals("FotoService") && tipo.equals("74")) {
			foto(JsonParser.parseString(corpo).getAsJsonObject());
		} else if (servico.equals("FotoService") && tipo.equals("78")) {
			resposta = backend.fotosRevisadas.toString();
		} else if (servico.equals("RoteiroService") && tipo.equals("34")) {
			resposta = backend.consultas.criarRoteiro(imei, JsonParser.parseString(corpo).getAsJsonObject()).toString();
		}
		Servidor.responder(troca, 200, resposta);
	}

	/**
	 * E1: the first request (no "telefone") learns the phone's company; the second gets its
	 * credentials, or the list of its companies, when it has several, to be asked again with "empresa".
	 */
	private void credenciais(HttpExchange troca, String telefone, JsonObject pedido) throws IOException {
		Dados dados = backend.dados;
		List<String> unidades = dados.empresasDoTelefone(telefone);
		if (unidades.isEmpty()) {
			Servidor.responder(troca, 404, "{\"mensagem\":\"Telefone não cadastrado\"}");
			return;
		}
		JsonObject resposta = new JsonObject();
		String unidade = pedido.has("empresa") ? pedido.get("empresa").getAsString() : unidades.get(0);
		resposta.addProperty("unidade", unidade);
		if (!unidades.contains(unidade)) {
			Servidor.responder(troca, 404, "{\"mensagem\":\"Empresa não cadastrada para o telefone\"}");
			return;
		}
		if (pedido.has("telefone") && !pedido.has("empresa") && unidades.size() > 1) {
			JsonArray empresas = new JsonArray();
			for (String outra : unidades) {
				JsonObject empresa = new JsonObject();
				empresa.addProperty("unidade", outra);
				empresas.add(empresa);
			}
			resposta.add("empresas", empresas);
		} else if (pedido.has("telefone")) {
			JsonObject empresa = dados.empresas.getAsJsonObject("empresas").getAsJsonObject(unidade);
			JsonObject chaves = dados.empresas.getAsJsonObject("s3");
			resposta.add("secret_key", chaves.get("secret_key"));
			resposta.add("access_key", chaves.get("access_key"));
			for (String chave : empresa.keySet()) {
				resposta.add(chave, empresa.get(chave));
			}
		}
		Servidor.responder(troca, 200, resposta.toString());
	}

	private JsonObject mensagens(String imei, JsonArray naoLidas) {
		JsonArray lidas = new JsonArray();
		List<String> recebidas = new ArrayList<>();
		for (String corpo : Backend.recebidos("UtilService/enviar/" + imei + "/68")) {
			JsonParser.parseString(corpo).getAsJsonArray().forEach(m -> recebidas.add(m.getAsJsonObject().get("a").getAsString()));
		}
		naoLidas.forEach(id -> {
			if (recebidas.contains(id.getAsString())) {
				lidas.add(id);
			}
		});
		JsonObject resposta = new JsonObject();
		resposta.add("lidas", lidas);
		resposta.add("mensagens", backend.mensagens.getOrDefault(imei, new JsonArray()));
		backend.mensagens.remove(imei);
		return resposta;
	}

	/**
	 * A route's photo (one naming "idRoteiro") into the foto table, over its row when sent again,
	 * with its tag and comment; its type and time read from the name the app gives it (FotoUtils:
	 * the type's letter, then yyyyMMddHHmmss).
	 */
	private void foto(JsonObject foto) {
		Matcher nome = Pattern.compile("(?i)([fadrjcsnpmgvz])(\\d{4})(\\d{2})(\\d{2})(\\d{2})(\\d{2})\\d{2}\\.jpg").matcher(foto.get("nomeFoto").getAsString());
		if (!foto.has("idRoteiro") || !nome.matches()) {
			return;
		}
		String id = String.valueOf(backend.dados.novoId("foto"));
		for (String[] f : backend.dados.linhas("foto").values()) {
			id = f[7].equals(nome.group()) ? f[1] : id;
		}
		backend.dados.tabela("foto").registros.add(String.join("|", "I", id, foto.get("idRoteiro").getAsString(),
				nome.group(2) + "-" + nome.group(3) + "-" + nome.group(4) + " " + nome.group(5) + ":" + nome.group(6),
				Gestao.TIPOS_FOTO["fadrjcsnpmgvz".indexOf(nome.group(1).toLowerCase())], "ABERTA", foto.get("pathRemoto").getAsString(),
				nome.group(), foto.has("tagFoto") ? foto.getAsJsonObject("tagFoto").get("id").getAsString() : "null",
				texto(foto, "comentarioFoto"), "null"));
	}

	/** A route made on the device (negative id "a") is stored with a new id. */
	private JsonObject roteirosCriadosNoAparelho(String imei, JsonArray roteiros) {
		JsonObject novosIds = new JsonObject();
		for (JsonElement elemento : roteiros) {
			JsonObject roteiro = elemento.getAsJsonObject();
			if (roteiro.get("a").getAsInt() < 0) {
				int id = backend.dados.novoId("roteiro");
				backend.dados.tabela("roteiro").registros.add(String.join("|", "I", String.valueOf(id), roteiro.get("b").getAsString(),
						"0", "0", "null", roteiro.get("c").getAsString(), roteiro.get("d").getAsString(),
						texto(roteiro, "h"), backend.dados.promotorDoAparelho(imei), roteiro.get("i").getAsString()));
				novosIds.addProperty(roteiro.get("a").getAsString(), id);
			}
		}
		return novosIds;
	}

	/** An activity made on the device (negative id "c") is stored with a new id. */
	private JsonObject atividadesCriadasNoAparelho(JsonArray atividades) {
		JsonObject novosIds = new JsonObject();
		for (JsonElement elemento : atividades) {
			JsonObject atividade = elemento.getAsJsonObject();
			int id = backend.dados.novoId("atividade");
			backend.dados.tabela("atividade").registros.add(String.join("|", "I", String.valueOf(id), atividade.get("b").getAsString(),
					texto(atividade, "h"), "null", "1", texto(atividade, "d"), texto(atividade, "f"), "null", "null", "null", "null"));
			novosIds.addProperty(atividade.get("c").getAsString(), id);
		}
		return novosIds;
	}

	private static String texto(JsonObject objeto, String chave) {
		return objeto.has(chave) && !objeto.get(chave).isJsonNull() ? objeto.get(chave).getAsString() : "null";
	}
}
