// Stands in for the app's backend when run on its own: starts Backend on 127.0.0.1 at the port
// given as argument or system property backend.porta (default 8088; S3 at the next port) and keeps
// it running. Point the app at it with -Dpromoter.servidor=http://127.0.0.1:<port>.
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Servidor {

	public static void main(String[] args) throws Exception {
		String url = Backend.iniciar(Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("backend.porta", "8088")));
		System.out.println("backend: em " + url + " (S3 na porta seguinte); aponte o app com -Dpromoter.servidor=" + url);
		Thread.currentThread().join();
	}

	static void responder(HttpExchange troca, int status, String json) throws IOException {
		responder(troca, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	static void responder(HttpExchange troca, int status, String tipo, byte[] corpo) throws IOException {
		troca.getResponseHeaders().set("Content-Type", tipo);
		troca.sendResponseHeaders(status, corpo.length == 0 ? -1 : corpo.length);
		try (OutputStream saida = troca.getResponseBody()) {
			saida.write(corpo);
		}
	}

	static Map<String, String> parametros(HttpExchange troca) {
		Map<String, String> parametros = new HashMap<>();
		String consulta = troca.getRequestURI().getRawQuery();
		if (consulta != null) {
			for (String par : consulta.split("&")) {
				String[] chaveValor = par.split("=", 2);
				parametros.put(chaveValor[0], chaveValor.length > 1 ? URLDecoder.decode(chaveValor[1], StandardCharsets.UTF_8) : "");
			}
		}
		return parametros;
	}
}
