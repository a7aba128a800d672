/*
 * Downloads the text at a URL and returns it whole, reading the stream line by line as ISO-8859-1
 * and adding a newline after each line. The result is also kept in the json field, so the field
 * holds whatever the last successful read produced.
 */
package br.com.cylavo.promoter.gmap;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class JSONParser {

    private final InputStream is = null;
    private String json = "";

    /**
     * Any exception during opening or reading is only logged. The method then returns the json
     * field unchanged: an empty string on first use, or the text from an earlier successful call.
     */
    public String getJSONFromUrl(String url) {

        try {
            InputStream is = new URL(url).openStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.ISO_8859_1), 8);
            String linha;
            
            StringBuilder sb = new StringBuilder();
            
            while((linha = reader.readLine()) != null) {
                sb.append(linha + "\n");
            }

            json = sb.toString();
            is.close();
        } catch (Exception e) {
            Log.e("Buffer Error", "Error converting result " + e);
        }

        return json;

    }
}
