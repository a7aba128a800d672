/*
 * Resolves the server base address for the configured unit and sends blocking HTTP requests with
 * OkHttp. get, post and delete prefix the relative path with urlInicial and return the body as
 * text, while getServlet uses urlServlet and returns the raw Response. Each request method sets
 * the ERRO_CONEXAO preference to true on any exception and then rethrows it. urlInicial reads the
 * unit from preferences, whereas urlServlet and the timeout choice read Promoter.UND.
 */
package br.com.cylavo.promoter.utils;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.Promoter;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HTTPUtilsAtualizada {

    /**
     * The system property promoter.servidor (e.g. http://127.0.0.1:8088) points every server
     * address at that server, S3 at the next port (Utils.apontarS3); null when unset.
     */
    public static String servidor() {
        return System.getProperty("promoter.servidor");
    }

    /**
     * The promoter.servidor override wins over everything. Otherwise UNIDADE_AUTENTICACAO is used
     * when non-empty, else UNIDADE, which must then be non-null. One unit name is mapped to a
     * shorter alias before the host is chosen, and an empty unit gets the same fixed address as
     * the pro unit.
     */
    public static String urlInicial() {
        if (servidor() != null) {
            return servidor() + "/servicos/";
        }
        String unidade = Utils.getPreferencia(String.class, Main.getAppContext(), "UNIDADE");
        String unidadeAutenticacao = Utils.getPreferencia(String.class, Main.getAppContext(), "UNIDADE_AUTENTICACAO");
        unidade = unidadeAutenticacao!=null&&!unidadeAutenticacao.isEmpty()?unidadeAutenticacao:unidade;
        // This is lowercased before the alias mapping, so it keeps the configured name; it is only
        // used to build the host for the isLog360 unit.
        String UNID_LOWER = unidade.toLowerCase(Utils.getLocale());
        unidade = unidade.equals("uniquemerchandising")?"unique":unidade;

        if(unidade.equals("tradepro-web")){
            return "http://203.0.113.10:8080/app-web/servicos/";
        } else if(unidade.equals("pro") || unidade.equals("")){
            return  "https://pro.servidor-app.example/pro/servicos/";
        } else if(isLog360(unidade)){
            // The host prefix is the unit text up to the first "log"; for example, a unit named
            // xyzlog yields xyz.
            return "http://" + UNID_LOWER.substring(0, UNID_LOWER.indexOf("log")) + ".parceiro.example/servicos/";
        }
        return "https://" + unidade.toLowerCase(Utils.getLocale()) + ".servidor-app.example/servicos/";
    }

    private static boolean isLog360(String unidade) {
        return unidade.equals("tcalog");
    }

    /**
     * Builds endPoint/device-id[/metodo] and then appends parametro with no separator, so the
     * caller supplies its own "/" or "?". For example, criarUrl("rota", "listar", "/5") gives
     * rota/<device id>/listar/5.
     */
    public static String criarUrl(String endPoint, String metodo, String parametro) {
        String imeiDispositivo = Utils.getPreferencia(String.class, Main.getAppContext(), "IMEI");
        StringBuilder url = new StringBuilder(endPoint);
        url.append("/");
        url.append(imeiDispositivo);
        if (metodo != null && !metodo.isEmpty()) {
            url.append("/");
            url.append(metodo);
        }
        if(parametro != null && !parametro.isEmpty()) {
            url.append(parametro);
        }
        return url.toString();
    }

    /**
     * Plain concatenation: metodo is appended directly, so endPoint must already end with its own
     * separator.
     */
    public static String criarURIServlet(String endPoint, String metodo) {
        StringBuilder url = new StringBuilder(endPoint);
        if (metodo != null && !metodo.isEmpty()) {
            url.append(metodo);
        }
        return url.toString();
    }

    /**
     * Builds a fresh client per call, with connect, read and write timeouts of 10 minutes for one
     * unit and 2 minutes otherwise. A null or empty json still sends a POST with an empty
     * text/plain body. The body text is returned whatever the HTTP status; only exceptions set
     * ERRO_CONEXAO.
     */
    public static String post(String url, String json) throws IOException {
        try {
            long ttl;
            if (Promoter.UND.equals("tradepro-web")) {
                ttl = 10;
            } else {
                ttl = 2;
            }
            OkHttpClient client = new OkHttpClient().newBuilder()
                    .connectTimeout(ttl, TimeUnit.MINUTES)
                    .readTimeout(ttl, TimeUnit.MINUTES)
                    .writeTimeout(ttl, TimeUnit.MINUTES).build();
            Request.Builder builder = new Request.Builder();
            String urlFim = urlInicial() + url;
            builder.url(urlFim);
            MediaType mediaTypeText = MediaType.parse("text/plain; charset=utf-8");
            if (json != null && !json.equals("")) {
                builder.post(RequestBody.create(mediaTypeText, json));
            } else {
                builder.post(RequestBody.create(mediaTypeText, ""));
            }
            Response response = client.newCall(builder.build()).execute();
            return response.body().string();
        } catch (Exception ex) {
            Utils.putPreferencia(Boolean.class, Main.getAppContext(), "ERRO_CONEXAO", true);
            // The exception is rethrown as it is, so callers still see the original IOException or
            // runtime exception once the flag is set.
            throw ex;
        }
    }

    public static String get(String url) throws IOException {
        try {
            long ttl;
            if (Promoter.UND.equals("tradepro-web")) {
                ttl = 10;
            } else {
                ttl = 2;
            }
            OkHttpClient client = new OkHttpClient().newBuilder()
                    .connectTimeout(ttl, TimeUnit.MINUTES)
                    .readTimeout(ttl, TimeUnit.MINUTES)
                    .writeTimeout(ttl, TimeUnit.MINUTES).build();
            String urlFim = urlInicial() + url;
            Request request = new Request.Builder().url(urlFim).build();
            Response response = client.newCall(request).execute();
            return response.body().string();
        } catch (Exception ex) {
            Utils.putPreferencia(Boolean.class, Main.getAppContext(), "ERRO_CONEXAO", true);
            throw ex;
        }
    }

    /**
     * Chooses the servlet base from Promoter.UND rather than from the preferences urlInicial
     * reads. One unit uses plain HTTP on port 8880, and the promoter.servidor override applies
     * here as well.
     */
    public static String urlServlet() {
        String urlServlet = "";
        if (servidor() != null) {
            urlServlet = servidor() + "/";
        } else if (Promoter.UND.equals("tradepro-web")) {
            urlServlet = "http://203.0.113.10:8080/app-web/";
        } else if (Promoter.UND.equals("pro")) {
            urlServlet = "https://pro.servidor-app.example/pro/";
        } else if (Promoter.UND.equals("arilu")) {
            urlServlet = "http://" + Promoter.UND.toLowerCase(Utils.getLocale()) + ".servidor-app.example:8880/";
        } else {
            urlServlet = "https://" + Promoter.UND.toLowerCase(Utils.getLocale()) + ".servidor-app.example/";
        }
        return urlServlet;
    }

    /**
     * Uses the OkHttp default timeouts and returns the Response unread; the caller owns it and
     * must close it or consume its body.
     */
    public static Response getServlet(String url) throws IOException {
        try {
            OkHttpClient client = new OkHttpClient();
            String urlFim = urlServlet() + url;
            Request request = new Request.Builder().url(urlFim).build();
            return client.newCall(request).execute();
        } catch (Exception ex) {
            Utils.putPreferencia(Boolean.class, Main.getAppContext(), "ERRO_CONEXAO", true);
            throw ex;
        }
    }

    /**
     * Unlike get and post, uses the client's default timeouts instead of the minute-long ones.
     */
    public static String delete(String url) throws IOException {
        try {
            OkHttpClient client = new OkHttpClient();
            String urlFim = urlInicial() + url;
            Request request = new Request.Builder().url(urlFim).delete().build();
            Response response = client.newCall(request).execute();
            return response.body().string();
        } catch (Exception ex) {
            Utils.putPreferencia(Boolean.class, Main.getAppContext(), "ERRO_CONEXAO", true);
            throw ex;
        }
    }
}
