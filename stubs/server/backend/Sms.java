// Stands in for the SMS token service (sms.comtele.com.br/api/v2/tokenmanager, header auth-key):
// POST {"PhoneNumber"} issues a six-digit code for the phone and prints it in the log; PUT
// {"PhoneNumber","TokenCode"} answers {"Success":"true"} for that code only, "false" otherwise.
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

class Sms {

	private final Map<String, String> codigos = new ConcurrentHashMap<>();
	private final Random aleatorio = new Random();

	void responder(HttpExchange troca, String corpo) throws IOException {
		if (troca.getRequestHeaders().getFirst("auth-key") == null) {
			Servidor.responder(troca, 401, "{\"Success\":\"false\",\"Message\":\"auth-key\"}");
			return;
		}
		JsonObject pedido = JsonParser.parseString(corpo).getAsJsonObject();
		String telefone = pedido.get("PhoneNumber").getAsString();
		boolean sucesso;
		if (troca.getRequestMethod().equals("POST")) {
			String codigo = String.format("%06d", aleatorio.nextInt(1000000));
			codigos.put(telefone, codigo);
			System.out.println("backend: SMS para " + telefone + ": código " + codigo);
			sucesso = true;
		} else {
			sucesso = pedido.has("TokenCode") && pedido.get("TokenCode").getAsString().equals(codigos.get(telefone));
		}
		Servidor.responder(troca, 200, "{\"Success\":\"" + sucesso + "\"}");
	}

	String codigo(String telefone) {
		return codigos.get(telefone);
	}

	void esquecer() {
		codigos.clear();
	}
}
