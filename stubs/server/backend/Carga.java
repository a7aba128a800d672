// Stands in for the backend's CargaServlet (GET {urlServlet}CargaServlet/{imei}?versao=&reenvio=0|1),
// read by ThreadSincroniza: a gzip of one line per table, "NN|rec<>rec..." (NN the type code of its
// LeitorCarga), "NN|2" when the table has nothing new for the device, "00|-1" for a device that is
// not linked. reenvio=1 sends every record; reenvio=0 only those the device has not confirmed
// (UtilService/39). Routes (roteiro.txt) go only to their promoter: field 9, which the app's reader
// skips, holds the promotor id ("null" = every device).
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

class Carga {

	private final Backend backend;
	/** Per device: how many records of each table it has confirmed. */
	private final Map<String, Map<String, Integer>> confirmados = new HashMap<>();
	/** Per device: how many records of each table the last carga sent held. */
	private final Map<String, Map<String, Integer>> enviados = new HashMap<>();

	Carga(Backend backend) {
		this.backend = backend;
	}

	synchronized void responder(HttpExchange troca, String imei, boolean reenvio) throws IOException {
		Dados dados = backend.dados;
		StringBuilder carga = new StringBuilder();
		if (!dados.aparelhoVinculado(imei)) {
			carga.append("00|-1\n");
		} else {
			String promotor = dados.promotorDoAparelho(imei);
			Map<String, Integer> confirmado = reenvio ? new HashMap<>() : confirmados.getOrDefault(imei, new HashMap<>());
			Map<String, Integer> enviado = new HashMap<>();
			for (Map.Entry<String, Dados.Tabela> tabela : dados.tabelas.entrySet()) {
				List<String> registros = new ArrayList<>();
				synchronized (tabela.getValue().registros) {
					List<String> todos = tabela.getValue().registros;
					for (String registro : todos.subList(Math.min(confirmado.getOrDefault(tabela.getKey(), 0), todos.size()), todos.size())) {
						String[] campos = registro.split("[|]", -1);
						if (!tabela.getKey().equals("roteiro") || campos.length <= 9 || campos[9].equals("null")
								|| campos[9].equals(promotor)) {
							registros.add(Dados.expandir(registro));
						}
					}
					enviado.put(tabela.getKey(), todos.size());
				}
				carga.append(tabela.getValue().tipo).append('|')
						.append(registros.isEmpty() ? "2" : String.join("<>", registros)).append('\n');
			}
			enviados.put(imei, enviado);
		}
		ByteArrayOutputStream gzip = new ByteArrayOutputStream();
		try (GZIPOutputStream saida = new GZIPOutputStream(gzip)) {
			saida.write(carga.toString().getBytes(StandardCharsets.UTF_8));
		}
		Servidor.responder(troca, 200, "application/octet-stream", gzip.toByteArray());
	}

	/** UtilService/39: the device applied the last carga it was sent. */
	synchronized void confirmar(String imei) {
		if (enviados.containsKey(imei)) {
			confirmados.put(imei, enviados.remove(imei));
		}
	}

	synchronized void esquecer() {
		confirmados.clear();
		enviados.clear();
	}

}
