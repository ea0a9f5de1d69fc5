package com.brametro.weather.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

    /**
     * GETs the URL and parses the body. An error answer (HTTP 400 or more) is parsed the same way,
     * so that its "cod" reaches the caller; a body that cannot be read or parsed throws
     * JSONException.
     */
    public JSONObject getJSONFromUrl(String url) throws JSONException {
        StringBuilder body = new StringBuilder();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                body.append(line).append('\n');
            }
            reader.close();
            conn.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new JSONObject(body.toString());
    }
}
