// Stands in for the backend's database: the data files under stubs/server/data (or the folder named
// by the system property backend.dados), read at start and on Backend.reiniciar().
//   <tabela>.txt       one table of the carga: first line "#NN layout" (NN = the carga type code that
//                      its LeitorCarga reads), then one carga record a line ("I|1|...", "D|1|x"), in
//                      the order the server applies them; other lines starting with # are comments.
//                      {hoje}, {hoje-7}, {hoje+1:ddMMyyyy}: today's date (+/- days) in the pattern
//                      (yyyy-MM-dd by default).
//   configuracao.json  the configuration preferences (UtilService/38).
//   empresas.json      S3 keys, the companies (credentials, bucket) and the phones linked to them.
//   versao_apk.json    the latest APK version, whether it is required and until when.
//   s3/<bucket>/<key>  objects put into S3 at start.
//   servidor/<tabela>.txt  a table the server keeps and the carga does not send, in the same
//                      record format (first line a comment).
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Dados {

	public static class Tabela {
		public final String tipo;
		public final List<String> registros = Collections.synchronizedList(new ArrayList<>());

		Tabela(String tipo) {
			this.tipo = tipo;
		}
	}

	private static final Pattern DATA = Pattern.compile("\\{hoje([+-]\\d+)?(?::([^}]+))?\\}");

	final File pasta;
	/** By table name, in the order of their type codes. */
	final Map<String, Tabela> tabelas = new LinkedHashMap<>();
	/** The server's own tables (servidor/), by name. */
	final Map<String, Tabela> servidor = new LinkedHashMap<>();
	final JsonObject configuracao;
	final JsonObject empresas;
	final JsonObject versaoApk;

	Dados(File pasta) throws IOException {
		this.pasta = pasta;
		Map<String, String> porTipo = new TreeMap<>();
		Map<String, Tabela> lidas = new LinkedHashMap<>();
		for (File arquivo : pasta.listFiles((d, nome) -> nome.endsWith(".txt"))) {
			List<String> linhas = Files.readAllLines(arquivo.toPath(), StandardCharsets.UTF_8);
			String nome = arquivo.getName().replace(".txt", "");
			Tabela tabela = new Tabela(linhas.get(0).substring(1, 3));
			for (String linha : linhas) {
				if (!linha.isBlank() && !linha.startsWith("#")) {
					tabela.registros.add(linha.trim());
				}
			}
			lidas.put(nome, tabela);
			porTipo.put(tabela.tipo + nome, nome);
		}
		for (String nome : porTipo.values()) {
			tabelas.put(nome, lidas.get(nome));
		}
		File[] doServidor = new File(pasta, "servidor").listFiles((d, nome) -> nome.endsWith(".txt"));
		for (File arquivo : doServidor != null ? doServidor : new File[0]) {
			Tabela tabela = new Tabela("");
			for (String linha : Files.readAllLines(arquivo.toPath(), StandardCharsets.UTF_8)) {
				if (!linha.isBlank() && !linha.startsWith("#")) {
					tabela.registros.add(linha.trim());
				}
			}
			servidor.put(arquivo.getName().replace(".txt", ""), tabela);
		}
		configuracao = json("configuracao.json");
		empresas = json("empresas.json");
		versaoApk = json("versao_apk.json");
	}

	private JsonObject json(String nome) throws IOException {
		return JsonParser.parseString(Files.readString(new File(pasta, nome).toPath())).getAsJsonObject();
	}

	static String expandir(String registro) {
		Matcher m = DATA.matcher(registro);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			Calendar dia = Calendar.getInstance();
			if (m.group(1) != null) {
				dia.add(Calendar.DAY_OF_MONTH, Integer.parseInt(m.group(1)));
			}
			String formato = m.group(2) != null ? m.group(2) : "yyyy-MM-dd";
			m.appendReplacement(sb, new SimpleDateFormat(formato).format(dia.getTime()));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	Tabela tabela(String nome) {
		return tabelas.containsKey(nome) ? tabelas.get(nome) : servidor.get(nome);
	}

	/**
	 * The table's rows as the device holds them after applying its records: fields by id (field 1).
	 */
	Map<String, String[]> linhas(String nome) {
		Map<String, String[]> linhas = new LinkedHashMap<>();
		synchronized (tabela(nome).registros) {
			for (String registro : tabela(nome).registros) {
				String[] campos = expandir(registro).split("[|]", -1);
				if (campos[0].equals("D")) {
					linhas.remove(campos[1]);
				} else if (campos[0].equals("AT")) {
					linhas.clear();
				} else {
					linhas.put(campos[1], campos);
				}
			}
		}
		return linhas;
	}

	String[] linha(String tabela, Object id) {
		return linhas(tabela).get(String.valueOf(id));
	}

	/** The next id of a table: one above the highest. */
	int novoId(String tabela) {
		int maior = 0;
		for (String id : linhas(tabela).keySet()) {
			maior = Math.max(maior, Integer.parseInt(id));
		}
		return maior + 1;
	}

	/** The companies of a phone (empresas.json "aparelhos"), none when it is not linked. */
	List<String> empresasDoTelefone(String telefone) {
		List<String> unidades = new ArrayList<>();
		if (empresas.getAsJsonObject("aparelhos").has(telefone)) {
			empresas.getAsJsonObject("aparelhos").getAsJsonArray(telefone).forEach(e -> unidades.add(e.getAsString()));
		}
		return unidades;
	}

	/** A device's IMEI is "0000" + its phone, as VerificaCodigoUI sets it. */
	boolean aparelhoVinculado(String imei) {
		return imei.startsWith("0000") && !empresasDoTelefone(imei.substring(4)).isEmpty();
	}

	/** The id of the promoter whose IMEI (promotor.txt field 8) is the device's, or "null". */
	String promotorDoAparelho(String imei) {
		for (String[] promotor : linhas("promotor").values()) {
			if (promotor.length > 8 && imei.equals(promotor[8])) {
				return promotor[1];
			}
		}
		return "null";
	}

	boolean autorizado(String autorizacao) {
		for (String unidade : empresas.getAsJsonObject("empresas").keySet()) {
			if (empresas.getAsJsonObject("empresas").getAsJsonObject(unidade).get("autorization").getAsString().equals(autorizacao)) {
				return true;
			}
		}
		return false;
	}
}
