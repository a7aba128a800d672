// Stands in for the backend's services of the supervisor's and manager's screens (GestaoUI and the
// reports it opens, RelatorioFotoUI, BuscarCoodenadasPromotorUi, MuralUi), answered from the carga's
// tables (promotor, supervisor, tipo_promotor, roteiro, cliente, atividade, checklist, pergunta, tag_foto...)
// and the server's own (data/servidor: foto, justificativa_nao_visita, central_compra,
// roteiro_padrao, rastreamento, execucao_checklist, execucao_atividade, pesquisa_preco,
// preco_pesquisa_preco, mural). A device sees the promoters of its promoter's supervisor, or every
// promoter when its promoter is a manager ("Gerente"). Route status as the server numbers it: 0-4
// as the carga's, 5 finished by the cut, 6 justified. Under servicos/v1/:
//   supervisorService                                        active supervisors
//   promotor/lista-promotores-supervisor/{imei}/{id}         that supervisor's active promoters
//   promotor/coordenadas-promotor/{imei}/{yyyy-MM-dd}/{id}   the promoter's fixes that day
//   tag-foto/buscar/{imei}                                   photo tags
//   fotoService/relatorio-foto/{di}/{df}/{imei}/..?cnpj&tipoFoto&idTagFoto&idPromotor&idSupervisor&statusFoto
//   fotoService/aprovar-fotos/{imei}                         [{id, status, obsSupervisor}] stored
//   justificativaNaoVisita/listar-justificativas/{di}/{df}/{imei}?idPromotor
//   justificativaNaoVisita/salvar-comentario/{comentario}/{imei}/{id}   the reviewer's comment
//   central-compra/listar/{imei}, roteiro-padrao/buscar/{imei}
//   roteiro/listar-roteiros/{di}/{df}/{imei}   body {colaborador, supervisor, rede, cliente,
//                                              roteiroPadrao, status (-2 all, -1 finished), aparelho};
//                                              a supervisor or manager as colaborador: their team
//   roteiro/dashboard/{imei}/{di}/{df}         {cadastrados, executados, justificados, execucao}
//   roteiro/man-fotos/{imei}/{id}              {fotos, pesqPrecos, atividadesChecklist, checkLists,
//                                              atividadesRoteiro}
//   roteiro/finalizar-roteiro/{imei}/{id}      the route finished by the supervisor (status 3)
//   roteiro/excluir/{imei}/{id}?excluirRecorrencia  the route deleted, and with the recurrence its
//                                              later routes for the same client and promoter
//   cliente/listar-carteira-cliente/{imei}     the clients of that promoter's routes
// and the page mural.jsf?idPromotor= (header authorization): the promoter's mural posts.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class Gestao {

	/** The server's Foto.TipoFoto and Foto.StatusFoto in their order: the app sends ordinals. */
	static final String[] TIPOS_FOTO = {"FACHADA", "ANTES", "DEPOIS", "RUPTURA", "JUSTIFICATIVA", "CONCORRENCIA",
			"SAIDA_LOJA", "NOTIFICACAO", "DESPESA", "MATERIAL_MERCHANDISING", "PERGUNTA", "PESQUISA_VALIDADE", "PESQUISA_PRECO"};
	private static final String[] STATUS_FOTO = {"ABERTA", "APROVADA", "REPROVADA", "JUSTIFICATIVA_NAO_ENVIADA",
			"JUSTIFICATIVA_ENVIADA", "INFORMACAO_ENVIADA"};
	/** A route's carga status (the app's StatusRoteiro ordinal) as the server numbers it. */
	private static final int[] STATUS_ROTEIRO = {0, 1, 2, 3, 4, 1, 2, 6, 5};

	private final Backend backend;

	Gestao(Backend backend) {
		this.backend = backend;
	}

	private Dados dados() {
		return backend.dados;
	}

	void supervisores(HttpExchange troca, String[] partes, String corpo) throws IOException {
		JsonArray supervisores = new JsonArray();
		for (String[] s : dados().linhas("supervisor").values()) {
			if ("1".equals(s[5])) {
				supervisores.add(supervisor(s));
			}
		}
		Servidor.responder(troca, 200, supervisores.toString());
	}

	void promotor(HttpExchange troca, String[] partes, String corpo) throws IOException {
		JsonArray resposta = new JsonArray();
		if (partes.length >= 4 && partes[2].equals("lista-promotores-supervisor")) {
			for (String[] p : dados().linhas("promotor").values()) {
				if (partes.length > 4 && p[5].equals(partes[4]) && "1".equals(p[6])) {
					resposta.add(promotor(p));
				}
			}
		} else if (partes.length == 6 && partes[2].equals("coordenadas-promotor")) {
			for (String[] r : dados().linhas("rastreamento").values()) {
				if (r[2].equals(partes[5]) && r[3].startsWith(partes[4])) {
					JsonObject fixo = new JsonObject();
					fixo.addProperty("dataHora", r[3]);
					fixo.addProperty("latitude", Double.parseDouble(r[4]));
					fixo.addProperty("longitude", Double.parseDouble(r[5]));
					fixo.addProperty("idRoteiro", Integer.parseInt(r[6]));
					resposta.add(fixo);
				}
			}
		} else {
			Servidor.responder(troca, 404, "{}");
			return;
		}
		Servidor.responder(troca, 200, resposta.toString());
	}

	void tagFoto(HttpExchange troca, String[] partes, String corpo) throws IOException {
		JsonArray tags = new JsonArray();
		for (String[] t : dados().linhas("tag_foto").values()) {
			JsonObject tag = new JsonObject();
			tag.addProperty("id", Integer.parseInt(t[1]));
			tag.addProperty("descricao", JsonParser.parseString(t[2]).getAsJsonObject().get("descricao").getAsString());
			tags.add(tag);
		}
		Servidor.responder(troca, 200, tags.toString());
	}

	void fotoService(HttpExchange troca, String[] partes, String corpo) throws IOException {
		if (partes.length >= 6 && partes[2].equals("relatorio-foto")) {
			Map<String, String> filtros = Servidor.parametros(troca);
			Set<String> equipe = equipe(partes[5]);
			JsonArray fotos = new JsonArray();
			for (String[] f : dados().linhas("foto").values()) {
				String[] roteiro = dados().linha("roteiro", f[2]);
				String[] cliente = roteiro == null ? null : dados().linha("cliente", roteiro[6]);
				String[] promotor = roteiro == null ? null : dados().linha("promotor", roteiro[9]);
				String dia = f[3].substring(0, 10);
				if (promotor != null && equipe.contains(promotor[1]) && dia.compareTo(partes[3]) >= 0 && dia.compareTo(partes[4]) <= 0
						&& confere(filtros, "cnpj", cliente[16]) && confere(filtros, "idPromotor", promotor[1])
						&& confere(filtros, "idSupervisor", promotor[5]) && confere(filtros, "idTagFoto", f[8])
						&& (!filtros.containsKey("tipoFoto") || TIPOS_FOTO[Integer.parseInt(filtros.get("tipoFoto"))].equals(f[4]))
						&& (!filtros.containsKey("statusFoto") || STATUS_FOTO[Integer.parseInt(filtros.get("statusFoto"))].equals(f[5]))) {
					fotos.add(foto(f));
				}
			}
			Servidor.responder(troca, 200, fotos.toString());
		} else if (partes.length == 4 && partes[2].equals("aprovar-fotos")) {
			for (JsonElement elemento : JsonParser.parseString(corpo).getAsJsonArray()) {
				JsonObject aprovada = elemento.getAsJsonObject();
				String[] f = dados().linha("foto", aprovada.get("id").getAsString());
				if (f != null && aprovada.has("status")) {
					f[0] = "I";
					f[5] = aprovada.get("status").getAsString();
					f[10] = aprovada.has("obsSupervisor") ? aprovada.get("obsSupervisor").getAsString() : "null";
					dados().tabela("foto").registros.add(String.join("|", f));
				}
			}
			Servidor.responder(troca, 200, "");
		} else {
			Servidor.responder(troca, 404, "{}");
		}
	}

	void justificativaNaoVisita(HttpExchange troca, String[] partes, String corpo) throws IOException {
		if (partes.length == 6 && partes[2].equals("listar-justificativas")) {
			String idPromotor = Servidor.parametros(troca).get("idPromotor");
			Set<String> equipe = equipe(partes[5]);
			JsonArray justificativas = new JsonArray();
			for (String[] j : dados().linhas("justificativa_nao_visita").values()) {
				String[] roteiro = dados().linha("roteiro", j[2]);
				if (roteiro != null && equipe.contains(roteiro[9]) && (idPromotor == null || idPromotor.equals(roteiro[9]))
						&& j[3].compareTo(partes[3]) >= 0 && j[3].compareTo(partes[4]) <= 0) {
					justificativas.add(justificativa(j, roteiro));
				}
			}
			Servidor.responder(troca, 200, justificativas.toString());
		} else if (partes.length == 6 && partes[2].equals("salvar-comentario") && dados().linha("justificativa_nao_visita", partes[5]) != null) {
			String[] j = dados().linha("justificativa_nao_visita", partes[5]);
			String[] revisor = usuario(partes[4]);
			j[0] = "I";
			j[6] = URLDecoder.decode(partes[3].replace("+", "%2B"), StandardCharsets.UTF_8);
			j[7] = revisor != null ? revisor[5] : "null";
			dados().tabela("justificativa_nao_visita").registros.add(String.join("|", j));
			Servidor.responder(troca, 200, "");
		} else {
			Servidor.responder(troca, 404, "{}");
		}
	}

	void centralCompra(HttpExchange troca, String[] partes, String corpo) throws IOException {
		JsonArray centrais = new JsonArray();
		for (String[] c : dados().linhas("central_compra").values()) {
			JsonObject central = new JsonObject();
			central.addProperty("id", Integer.parseInt(c[1]));
			central.add("central", cliente(dados().linha("cliente", c[2])));
			centrais.add(central);
		}
		Servidor.responder(troca, 200, centrais.toString());
	}

	void roteiroPadrao(HttpExchange troca, String[] partes, String corpo) throws IOException {
		JsonArray padroes = new JsonArray();
		for (String[] p : dados().linhas("roteiro_padrao").values()) {
			if ("1".equals(p[3])) {
				padroes.add(roteiroPadrao(p));
			}
		}
		Servidor.responder(troca, 200, padroes.toString());
	}

	void roteiro(HttpExchange troca, String[] partes, String corpo) throws IOException {
		String servico = partes.length > 2 ? partes[2] : "";
		if (servico.equals("listar-roteiros") && partes.length == 6) {
			Servidor.responder(troca, 200, listarRoteiros(partes[3], partes[4], partes[5], JsonParser.parseString(corpo).getAsJsonObject()).toString());
		} else if (servico.equals("dashboard") && partes.length == 6) {
			Servidor.responder(troca, 200, dashboard(partes[3], partes[4], partes[5]).toString());
		} else if (partes.length == 5 && dados().linha("roteiro", partes[4]) == null) {
			Servidor.responder(troca, 404, "{}");
		} else if (servico.equals("man-fotos") && partes.length == 5) {
			Servidor.responder(troca, 200, manutencao(partes[4]).toString());
		} else if (servico.equals("finalizar-roteiro") && partes.length == 5) {
			String[] r = dados().linha("roteiro", partes[4]);
			r[0] = "I";
			r[7] = "3";
			dados().tabela("roteiro").registros.add(String.join("|", r));
			Servidor.responder(troca, 200, "");
		} else if (servico.equals("excluir") && partes.length == 5) {
			String[] alvo = dados().linha("roteiro", partes[4]);
			boolean recorrencia = "true".equals(Servidor.parametros(troca).get("excluirRecorrencia"));
			for (String[] r : dados().linhas("roteiro").values()) {
				if (r[1].equals(alvo[1]) || (recorrencia && r[6].equals(alvo[6]) && r[9].equals(alvo[9]) && r[2].compareTo(alvo[2]) > 0)) {
					dados().tabela("roteiro").registros.add("D|" + r[1] + "|x");
				}
			}
			Servidor.responder(troca, 200, "");
		} else {
			Servidor.responder(troca, 404, "{}");
		}
	}

	void cliente(HttpExchange troca, String[] partes, String corpo) throws IOException {
		if (partes.length != 4 || !partes[2].equals("listar-carteira-cliente")) {
			Servidor.responder(troca, 404, "{}");
			return;
		}
		String[] promotor = usuario(partes[3]);
		Set<String> vistos = new HashSet<>();
		JsonArray clientes = new JsonArray();
		for (String[] r : dados().linhas("roteiro").values()) {
			if (promotor != null && r[9].equals(promotor[1]) && vistos.add(r[6])) {
				clientes.add(cliente(dados().linha("cliente", r[6])));
			}
		}
		Servidor.responder(troca, 200, clientes.toString());
	}

	/** mural.jsf?idPromotor=: the posts for that promoter and for everyone, newest first. */
	void mural(HttpExchange troca) throws IOException {
		String idPromotor = Servidor.parametros(troca).get("idPromotor");
		String[] promotor = idPromotor == null ? null : dados().linha("promotor", idPromotor);
		if (!dados().autorizado(troca.getRequestHeaders().getFirst("authorization")) || promotor == null) {
			Servidor.responder(troca, 401, "text/html; charset=utf-8", "<html><body>Acesso negado</body></html>".getBytes(StandardCharsets.UTF_8));
			return;
		}
		StringBuilder pagina = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>Mural</title></head><body><h1>Mural de ")
				.append(promotor[2]).append("</h1>");
		for (String[] m : dados().linhas("mural").values()) {
			if (m[2].equals("null") || m[2].equals(idPromotor)) {
				pagina.insert(pagina.indexOf("</h1>") + 5, "<p>" + m[3] + ": " + m[4] + "</p>");
			}
		}
		Servidor.responder(troca, 200, "text/html; charset=utf-8", pagina.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
	}

	private JsonArray listarRoteiros(String inicio, String fim, String imei, JsonObject filtros) {
		Set<String> equipe = equipe(imei);
		Set<String> colaboradores = colaboradores(filtros);
		int filtroStatus = filtros.has("status") ? filtros.getAsJsonObject("status").get("id").getAsInt() : -2;
		JsonArray roteiros = new JsonArray();
		for (String[] r : dados().linhas("roteiro").values()) {
			String[] promotor = dados().linha("promotor", r[9]);
			String[] cliente = dados().linha("cliente", r[6]);
			int status = STATUS_ROTEIRO[Integer.parseInt(r[7])];
			if (promotor != null && equipe.contains(r[9]) && r[2].compareTo(inicio) >= 0 && r[2].compareTo(fim) <= 0
					&& (colaboradores == null || colaboradores.contains(r[9])) && confere(filtros, "supervisor", promotor[5])
					&& confere(filtros, "rede", cliente[17]) && confere(filtros, "cliente", r[6])
					&& confere(filtros, "roteiroPadrao", r.length > 12 ? r[12] : "null")
					&& (filtroStatus == -2 || filtroStatus == status || (filtroStatus == -1 && status >= 2 && status <= 5))
					&& (!filtros.has("aparelho") || filtros.get("aparelho").getAsString().equals("NAO"))) {
				roteiros.add(roteiro(r));
			}
		}
		return roteiros;
	}

	/**
	 * The promoters of the colaborador filter (null: no filter): a supervisor's or manager's (a type
	 * with modulo_supervisor) team, as their dashboard counts it; anyone else, themselves.
	 */
	private Set<String> colaboradores(JsonObject filtros) {
		if (!filtros.has("colaborador")) {
			return null;
		}
		String id = filtros.getAsJsonObject("colaborador").get("id").getAsString();
		String[] colaborador = dados().linha("promotor", id);
		String[] tipo = colaborador == null ? null : dados().linha("tipo_promotor", colaborador[7]);
		return tipo != null && "1".equals(tipo[3]) ? equipe(colaborador[8]) : Collections.singleton(id);
	}

	private JsonObject dashboard(String imei, String inicio, String fim) {
		Set<String> equipe = equipe(imei);
		int cadastrados = 0, executados = 0, justificados = 0, execucao = 0;
		for (String[] r : dados().linhas("roteiro").values()) {
			if (equipe.contains(r[9]) && r[2].compareTo(inicio) >= 0 && r[2].compareTo(fim) <= 0) {
				int status = STATUS_ROTEIRO[Integer.parseInt(r[7])];
				cadastrados++;
				executados += status >= 2 && status <= 5 ? 1 : 0;
				justificados += status == 6 ? 1 : 0;
				execucao += status == 1 ? 1 : 0;
			}
		}
		JsonObject dashboard = new JsonObject();
		dashboard.addProperty("cadastrados", cadastrados);
		dashboard.addProperty("executados", executados);
		dashboard.addProperty("justificados", justificados);
		dashboard.addProperty("execucao", execucao);
		return dashboard;
	}

	/** man-fotos: the route's photos, price surveys, activities (answered or all) and checklists. */
	private JsonObject manutencao(String id) {
		JsonObject resultado = new JsonObject();
		JsonArray fotos = new JsonArray();
		for (String[] f : dados().linhas("foto").values()) {
			if (f[2].equals(id)) {
				fotos.add(foto(f));
			}
		}
		JsonArray atividadesRoteiro = new JsonArray();
		JsonArray atividadesChecklist = new JsonArray();
		JsonArray pesquisas = new JsonArray();
		for (String[] a : dados().linhas("atividade").values()) {
			String[] roteiroRotina = dados().linha("roteiro_rotina", a[2]);
			if (roteiroRotina == null || !roteiroRotina[2].equals(id)) {
				continue;
			}
			atividadesRoteiro.add(atividade(a));
			JsonArray execucoes = execucoes("execucao_atividade", a[1]);
			if (execucoes.size() > 0) {
				JsonObject atividade = atividade(a);
				atividade.add("execucaoChecklists", execucoes);
				atividadesChecklist.add(atividade);
			}
			for (String[] p : dados().linhas("pesquisa_preco").values()) {
				if (p[2].equals(a[1])) {
					pesquisas.add(pesquisaPreco(p, a));
				}
			}
		}
		JsonArray checklists = new JsonArray();
		for (String[] c : dados().linhas("checklist").values()) {
			if (c[2].equals(id)) {
				JsonObject checklist = new JsonObject();
				checklist.addProperty("id", Integer.parseInt(c[1]));
				checklist.addProperty("inicio", "0".equals(c[3]) ? "NAO" : "SIM");
				JsonObject modelo = new JsonObject();
				modelo.addProperty("id", Integer.parseInt(c[4]));
				checklist.add("modeloChecklist", modelo);
				checklist.add("execucaoChecklists", execucoes("execucao_checklist", c[1]));
				checklists.add(checklist);
			}
		}
		resultado.add("fotos", fotos);
		resultado.add("pesqPrecos", pesquisas);
		resultado.add("atividadesChecklist", atividadesChecklist);
		resultado.add("checkLists", checklists);
		resultado.add("atividadesRoteiro", atividadesRoteiro);
		return resultado;
	}

	/** The answers (id|dono|pergunta|valor) of one activity or checklist. */
	private JsonArray execucoes(String tabela, String dono) {
		JsonArray execucoes = new JsonArray();
		for (String[] e : dados().linhas(tabela).values()) {
			if (e[2].equals(dono)) {
				JsonObject execucao = new JsonObject();
				execucao.addProperty("id", Integer.parseInt(e[1]));
				execucao.add("pergunta", pergunta(dados().linha("pergunta", e[3])));
				execucao.addProperty("valor", e[4]);
				execucoes.add(execucao);
			}
		}
		return execucoes;
	}

	private JsonObject pergunta(String[] p) {
		JsonObject pergunta = new JsonObject();
		pergunta.addProperty("id", Integer.parseInt(p[1]));
		pergunta.addProperty("descricao", p[2]);
		pergunta.addProperty("tipoCampoResposta", p[3]);
		JsonArray opcoes = new JsonArray();
		for (String[] o : dados().linhas("opcao_pergunta").values()) {
			if (o[3].equals(p[1])) {
				JsonObject opcao = new JsonObject();
				opcao.addProperty("id", Integer.parseInt(o[1]));
				opcao.addProperty("descricao", o[2]);
				opcoes.add(opcao);
			}
		}
		pergunta.add("opcoesPergunta", opcoes);
		return pergunta;
	}

	private JsonObject pesquisaPreco(String[] p, String[] a) {
		JsonObject pesquisa = new JsonObject();
		pesquisa.addProperty("id", Integer.parseInt(p[1]));
		pesquisa.add("atividade", atividade(a));
		String[] produto = dados().linha("produto", p[3]);
		JsonObject jsonProduto = new JsonObject();
		jsonProduto.addProperty("id", Integer.parseInt(produto[1]));
		jsonProduto.addProperty("descricao", produto[2]);
		pesquisa.add("produto", jsonProduto);
		pesquisa.addProperty("data", p[4]);
		pesquisa.addProperty("precoNosso", Double.parseDouble(p[5]));
		JsonArray precos = new JsonArray();
		for (String[] c : dados().linhas("preco_pesquisa_preco").values()) {
			if (c[2].equals(p[1])) {
				JsonObject preco = new JsonObject();
				preco.addProperty("id", Integer.parseInt(c[1]));
				String[] marca = dados().linha("marca_concorrente", c[3]);
				JsonObject jsonMarca = new JsonObject();
				jsonMarca.addProperty("id", Integer.parseInt(marca[1]));
				jsonMarca.addProperty("descricao", marca[2]);
				preco.add("marcaConcorrente", jsonMarca);
				preco.addProperty("precoConcorrente", Double.parseDouble(c[4]));
				precos.add(preco);
			}
		}
		pesquisa.add("precosPesquisasPrecos", precos);
		return pesquisa;
	}

	private JsonObject atividade(String[] a) {
		String[] tipo = dados().linha("tipo_atividade", a[3]);
		JsonObject atividade = new JsonObject();
		atividade.addProperty("id", Long.parseLong(a[1]));
		atividade.addProperty("descricao", !a[4].equals("null") ? a[4] : tipo[2]);
		JsonObject tipoAtividade = new JsonObject();
		tipoAtividade.addProperty("id", Integer.parseInt(tipo[1]));
		tipoAtividade.addProperty("descricao", tipo[2]);
		tipoAtividade.addProperty("obrigatorio", "1".equals(tipo[3]) ? "SIM" : "NAO");
		tipoAtividade.addProperty("foto", "1".equals(tipo[4]) ? "SIM" : "NAO");
		atividade.add("tipoAtividade", tipoAtividade);
		String[] roteiroRotina = dados().linha("roteiro_rotina", a[2]);
		String[] rotina = dados().linha("rotina", roteiroRotina[3]);
		JsonObject jsonRotina = new JsonObject();
		jsonRotina.addProperty("id", Integer.parseInt(rotina[1]));
		jsonRotina.addProperty("descricao", rotina[2]);
		JsonObject jsonRoteiroRotina = new JsonObject();
		jsonRoteiroRotina.addProperty("id", Integer.parseInt(roteiroRotina[1]));
		jsonRoteiroRotina.add("rotina", jsonRotina);
		atividade.add("roteiroRotina", jsonRoteiroRotina);
		return atividade;
	}

	private JsonObject roteiro(String[] r) {
		JsonObject roteiro = new JsonObject();
		roteiro.addProperty("id", Integer.parseInt(r[1]));
		roteiro.addProperty("dataVisita", r[2]);
		roteiro.add("cliente", cliente(dados().linha("cliente", r[6])));
		int status = STATUS_ROTEIRO[Integer.parseInt(r[7])];
		roteiro.addProperty("status", status);
		// The stand-in keeps no record of where a route was made: the data files' were made here.
		roteiro.addProperty("aparelho", "NAO");
		roteiro.add("promotor", promotor(dados().linha("promotor", r[9])));
		String[] padrao = r.length > 12 ? dados().linha("roteiro_padrao", r[12]) : null;
		if (padrao != null) {
			roteiro.add("roteiroPadrao", roteiroPadrao(padrao));
		}
		if (r.length > 13 && !r[13].equals("null")) {
			String inicio = r[13];
			roteiro.addProperty("horaInicioExecucao", inicio.substring(0, 4) + "-" + inicio.substring(4, 6) + "-" + inicio.substring(6, 8)
					+ " " + inicio.substring(8, 10) + ":" + inicio.substring(10, 12));
		}
		for (String[] j : dados().linhas("justificativa_nao_visita").values()) {
			if (status == 6 && j[2].equals(r[1])) {
				roteiro.add("justificativaNaoVisita", justificativa(j, null));
			}
		}
		return roteiro;
	}

	private JsonObject justificativa(String[] j, String[] roteiro) {
		JsonObject justificativa = new JsonObject();
		justificativa.addProperty("id", Long.parseLong(j[1]));
		justificativa.addProperty("dataHora", j[3].substring(8, 10) + "/" + j[3].substring(5, 7) + "/" + j[3].substring(0, 4));
		String[] motivo = dados().linha("motivo_nao_visita", j[4]);
		JsonObject jsonMotivo = new JsonObject();
		jsonMotivo.addProperty("id", Integer.parseInt(motivo[1]));
		jsonMotivo.addProperty("descricao", motivo[2]);
		justificativa.add("motivoNaoVisita", jsonMotivo);
		if (roteiro != null) {
			justificativa.add("roteiro", roteiro(roteiro));
		}
		propriedade(justificativa, "comentario", j[5]);
		propriedade(justificativa, "comentarioUsuario", j[6]);
		String[] revisor = dados().linha("supervisor", j[7]);
		if (revisor != null) {
			justificativa.add("supervisor", supervisor(revisor));
		}
		return justificativa;
	}

	private JsonObject foto(String[] f) {
		JsonObject foto = new JsonObject();
		foto.addProperty("id", Integer.parseInt(f[1]));
		foto.addProperty("data", f[3]);
		foto.addProperty("tipo", f[4]);
		foto.addProperty("status", f[5]);
		foto.addProperty("path", f[6]);
		foto.addProperty("nome", f[7]);
		String[] tag = dados().linha("tag_foto", f[8]);
		if (tag != null) {
			JsonObject tagFoto = new JsonObject();
			tagFoto.addProperty("descricao", JsonParser.parseString(tag[2]).getAsJsonObject().get("descricao").getAsString());
			foto.add("tagFoto", tagFoto);
		}
		propriedade(foto, "comentarioFoto", f[9]);
		propriedade(foto, "obsSupervisor", f[10]);
		String[] roteiro = dados().linha("roteiro", f[2]);
		if (roteiro != null) {
			foto.add("cliente", cliente(dados().linha("cliente", roteiro[6])));
		}
		return foto;
	}

	JsonObject cliente(String[] c) {
		JsonObject cliente = new JsonObject();
		cliente.addProperty("id", Integer.parseInt(c[1]));
		String[] chaves = {null, null, "razaoSocial", "fantasia", "endereco", null, "bairro", null, "cep", "contato", "telefone", "email",
				null, null, null, "observacoes", "cpfCnpj"};
		for (int i = 2; i < chaves.length; i++) {
			if (chaves[i] != null) {
				propriedade(cliente, chaves[i], c[i]);
			}
		}
		if (!c[13].equals("null")) {
			cliente.addProperty("latitude", Double.parseDouble(c[13]));
			cliente.addProperty("longitude", Double.parseDouble(c[14]));
		}
		if (!c[17].equals("null")) {
			cliente.addProperty("idClienteCentral", Integer.parseInt(c[17]));
		}
		String[] cidade = dados().linha("cidade", c[5]);
		if (cidade != null) {
			JsonObject jsonCidade = new JsonObject();
			jsonCidade.addProperty("id", Integer.parseInt(cidade[1]));
			jsonCidade.addProperty("nome", cidade[2]);
			String[] estado = dados().linha("estado", cidade[3]);
			if (estado != null) {
				JsonObject jsonEstado = new JsonObject();
				jsonEstado.addProperty("id", Integer.parseInt(estado[1]));
				jsonEstado.addProperty("nome", estado[2]);
				jsonEstado.addProperty("sigla", estado[3]);
				jsonCidade.add("estado", jsonEstado);
			}
			cliente.add("cidade", jsonCidade);
		}
		return cliente;
	}

	private JsonObject promotor(String[] p) {
		JsonObject promotor = new JsonObject();
		promotor.addProperty("id", Long.parseLong(p[1]));
		promotor.addProperty("nome", p[2]);
		promotor.addProperty("email", p[3]);
		promotor.addProperty("telefone", p[4]);
		promotor.addProperty("imei", p[8]);
		promotor.addProperty("ativo", "1".equals(p[6]));
		String[] supervisor = dados().linha("supervisor", p[5]);
		if (supervisor != null) {
			promotor.add("supervisor", supervisor(supervisor));
		}
		String[] tipo = dados().linha("tipo_promotor", p[7]);
		if (tipo != null) {
			JsonObject tipoPromotor = new JsonObject();
			tipoPromotor.addProperty("id", Long.parseLong(tipo[1]));
			tipoPromotor.addProperty("descricao", tipo[2]);
			promotor.add("tipoPromotor", tipoPromotor);
		}
		return promotor;
	}

	private JsonObject supervisor(String[] s) {
		JsonObject supervisor = new JsonObject();
		supervisor.addProperty("id", Integer.parseInt(s[1]));
		supervisor.addProperty("nome", s[2]);
		supervisor.addProperty("email", s[3]);
		supervisor.addProperty("telefone", s[4]);
		supervisor.addProperty("ativo", "1".equals(s[5]));
		return supervisor;
	}

	JsonObject roteiroPadrao(String[] p) {
		JsonObject padrao = new JsonObject();
		padrao.addProperty("id", Integer.parseInt(p[1]));
		padrao.addProperty("descricao", p[2]);
		padrao.addProperty("statusAtivo", "1".equals(p[3]));
		return padrao;
	}

	/** The device's promoter (promotor.txt field 8 is the IMEI), or null. */
	private String[] usuario(String imei) {
		for (String[] p : dados().linhas("promotor").values()) {
			if (imei.equals(p[8])) {
				return p;
			}
		}
		return null;
	}

	/** The promoters a device sees: every one for a manager, else those of its supervisor. */
	private Set<String> equipe(String imei) {
		String[] usuario = usuario(imei);
		String[] tipo = usuario == null ? null : dados().linha("tipo_promotor", usuario[7]);
		boolean gerente = tipo != null && tipo[2].trim().equalsIgnoreCase("Gerente");
		Set<String> equipe = new HashSet<>();
		for (String[] p : dados().linhas("promotor").values()) {
			if (usuario != null && (gerente || p[5].equals(usuario[5]))) {
				equipe.add(p[1]);
			}
		}
		return equipe;
	}

	/** A query parameter, or a filter {"id": x} of the body, that is absent or names this value. */
	private static boolean confere(Map<String, String> filtros, String nome, String valor) {
		return !filtros.containsKey(nome) || filtros.get(nome).equals(valor);
	}

	private static boolean confere(JsonObject filtros, String nome, String valor) {
		return !filtros.has(nome) || filtros.getAsJsonObject(nome).get("id").getAsString().equals(valor);
	}

	private static void propriedade(JsonObject objeto, String chave, String valor) {
		if (valor != null && !valor.equals("null")) {
			objeto.addProperty(chave, valor);
		}
	}
}
