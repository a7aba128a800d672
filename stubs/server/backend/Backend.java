// Stands in for the app's backend as a whole, for tests: one instance per JVM, started by
// Backend.iniciar(port) (port 0 = any free one), with what tests read and change:
// recebidos(path), codigoSms(phone), s3Chaves()/s3(bucket, key), tabela(name), configuracao(),
// versaoApk(), reiniciar(), mensagens(imei) (the office's messages for a device), fotosRevisadas() (the
// supervisors' reviews of photos). The app is pointed at it by the system property promoter.servidor = url().
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class Backend {

	private static Backend instancia;

	final HttpServer http;
	final S3 s3;
	volatile Dados dados;
	final Carga carga;
	final Enviar enviar;
	final Consultas consultas;
	final Gestao gestao;
	final V1 v1;
	final Sms sms = new Sms();
	/** Bodies of every request that carries one (POST, PUT, DELETE), by path. */
	final Map<String, List<String>> recebidos = Collections.synchronizedMap(new HashMap<>());
	/** Messages written in the office, by IMEI, until the device takes them (UtilService/76). */
	final Map<String, JsonArray> mensagens = Collections.synchronizedMap(new HashMap<>());
	/** Reviews of photos the devices sent: {"nome", "status", "obsSupervisor"} (FotoService/78). */
	volatile JsonArray fotosRevisadas = new JsonArray();

	private Backend(int porta) throws Exception {
		dados = new Dados(new File(System.getProperty("backend.dados", "stubs/server/data")));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
		carga = new Carga(this);
		enviar = new Enviar(this);
		consultas = new Consultas(this);
		gestao = new Gestao(this);
		v1 = new V1(this);
		http.createContext("/", this::tratar);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		}));
		http.start();
		JsonObject chaves = dados.empresas.getAsJsonObject("s3");
		try {
			s3 = new S3(http.getAddress().getPort() + 1, chaves.get("access_key").getAsString(), chaves.get("secret_key").getAsString());
		} catch (IOException ocupada) {
			http.stop(0);
			throw ocupada;
		}
		s3.carregar(dados);
	}

	/** Starts the stand-in once per JVM and returns its address (the promoter.servidor value). */
	public static synchronized String iniciar(int porta) throws Exception {
		while (instancia == null) {
			try {
				instancia = new Backend(porta);
			} catch (IOException ocupada) {
				// S3 takes the port after the HTTP one, which another process may hold: where any
				// free port will do, another pair is tried.
				if (porta != 0) {
					throw ocupada;
				}
			}
		}
		return url();
	}

	public static String url() {
		return "http://127.0.0.1:" + instancia.http.getAddress().getPort();
	}

	/** Back to the data files: tables, configuration, S3 objects; forgets what was received. */
	public static synchronized void reiniciar() throws Exception {
		instancia.dados = new Dados(instancia.dados.pasta);
		instancia.s3.carregar(instancia.dados);
		instancia.recebidos.clear();
		instancia.carga.esquecer();
		instancia.sms.esquecer();
		instancia.mensagens.clear();
		instancia.fotosRevisadas = new JsonArray();
	}

	public static synchronized void parar() throws Exception {
		if (instancia != null) {
			instancia.http.stop(0);
			instancia.s3.parar();
			instancia = null;
		}
	}

	/** The bodies sent to a path such as "PromotorService/enviar/{imei}/44", oldest first. */
	public static List<String> recebidos(String caminho) {
		synchronized (instancia.recebidos) {
			return new ArrayList<>(instancia.recebidos.getOrDefault(caminho, Collections.emptyList()));
		}
	}

	/** The last SMS code sent to a phone, or null. */
	public static String codigoSms(String telefone) {
		return instancia.sms.codigo(telefone);
	}

	/** The records of a table (a data file), in order; add records to change what the carga sends. */
	public static List<String> tabela(String nome) {
		return instancia.dados.tabela(nome).registros;
	}

	/** Messages {"a": text, "b": yyyyMMddHHmmss, "c": usuario or "d": promotor} the office wrote to a device; add to send one. */
	public static JsonArray mensagens(String imei) {
		return instancia.mensagens.computeIfAbsent(imei, i -> new JsonArray());
	}

	/** The supervisors' reviews of photos ({"nome", "status", "obsSupervisor"}); add to review one. */
	public static JsonArray fotosRevisadas() {
		return instancia.fotosRevisadas;
	}

	/** The tables by name, in the order of their type codes. */
	public static List<String> tabelas() {
		return new ArrayList<>(instancia.dados.tabelas.keySet());
	}

	/** The configuration that UtilService/38 answers; change it to change the next answer. */
	public static JsonObject configuracao() {
		return instancia.dados.configuracao;
	}

	/** The latest APK version that v1/versaoApk answers (versao_apk.json); change it to change the next answer. */
	public static JsonObject versaoApk() {
		return instancia.dados.versaoApk;
	}

	/** "bucket/key" of every object in S3. */
	public static List<String> s3Chaves() {
		return instancia.s3.chaves();
	}

	public static byte[] s3(String balde, String chave) throws IOException {
		return instancia.s3.ler(balde, chave);
	}

	private void tratar(HttpExchange troca) throws IOException {
		try {
			String caminho = troca.getRequestURI().getRawPath();
			String corpo = new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String relativo = caminho.startsWith("/servicos/") ? caminho.substring("/servicos/".length()) : caminho.substring(1);
			System.out.println("backend: " + troca.getRequestMethod() + " " + troca.getRequestURI());
			if (!troca.getRequestMethod().equals("GET")) {
				recebidos.computeIfAbsent(relativo, c -> Collections.synchronizedList(new ArrayList<>())).add(corpo);
			}
			String[] partes = relativo.split("/");
			if (caminho.startsWith("/CargaServlet/")) {
				carga.responder(troca, partes[1], "1".equals(Servidor.parametros(troca).get("reenvio")));
			} else if (caminho.equals("/api/v2/tokenmanager")) {
				sms.responder(troca, corpo);
			} else if (caminho.equals("/mural.jsf")) {
				gestao.mural(troca);
			} else if (!caminho.startsWith("/servicos/")) {
				Servidor.responder(troca, 404, "{}");
			} else if (partes.length == 4 && partes[1].equals("enviar")) {
				enviar.responder(troca, partes[0], partes[2], partes[3], corpo);
			} else if (partes[0].equals("v1")) {
				v1.responder(troca, partes, corpo);
			} else {
				consultas.responder(troca, partes);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Servidor.responder(troca, 500, "{\"erro\":true,\"mensagem\":\"" + e + "\"}");
		}
	}
}
