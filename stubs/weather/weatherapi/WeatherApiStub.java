/*
 * Stand-in for the OpenWeatherMap API, whose servers can't be reached here. A small HTTP server on
 * the JDK's com.sun.net.httpserver answers GET /data/2.5/weather and /data/2.5/forecast/daily for
 * q=City or q=City,CC and units=metric|imperial from stubs/weather/cities.json. Readings are stored
 * once, in metric; imperial is computed from them. dt, sunrise, sunset (hours in UTC in the file)
 * and the forecast days are computed from today's date. An unknown city answers HTTP 404. The
 * APPID is not checked. start() points the JVM's HTTP proxy at it, so the app's URLs arrive here
 * unchanged; stop() clears the proxy again.
 */
package weatherapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherApiStub {

    /** The cities of the data file; a test may change a reading here. */
    public final JSONArray cities;
    /** How many requests arrived. */
    public final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;

    public WeatherApiStub() throws IOException, JSONException {
        cities = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/weather/cities.json")), StandardCharsets.UTF_8));
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    /** The city that q names: "City" or "City,CC", case aside; null when there is none. */
    public JSONObject city(String q) throws JSONException {
        // Only "City" or "City,CC" is matched: a third part, as in OpenWeatherMap's
        // "City,State,CC" form, stays inside the country text, so such a query matches no city and
        // answers 404.
        String[] parts = q == null ? new String[]{""} : q.split(",", 2);
        for (int i = 0; i < cities.length(); i++) {
            JSONObject city = cities.getJSONObject(i);
            if (city.getString("name").equalsIgnoreCase(parts[0].trim())
                    && (parts.length == 1 || city.getString("country").equalsIgnoreCase(parts[1].trim()))) {
                return city;
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String body;
        try {
            // Only q selects a city; the lat, lon, id or zip parameters, which OpenWeatherMap also
            // accepts, are ignored here.
            JSONObject city = city(params.get("q"));
            // Any units value other than imperial, including none at all, gives metric, whereas
            // OpenWeatherMap defaults to Kelvin.
            boolean imperial = "imperial".equals(params.get("units"));
            if (city != null && path.equals("/data/2.5/weather")) {
                body = current(city, imperial).toString();
            } else if (city != null && path.equals("/data/2.5/forecast/daily")) {
                body = daily(city, imperial).toString();
            } else {
                status = 404;
                body = "{\"cod\":\"404\",\"message\":\"" + (city == null ? "city not found" : "not found") + "\"}";
            }
        } catch (JSONException e) {
            status = 500;
            body = "{\"cod\":\"500\",\"message\":\"" + e.getMessage() + "\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static long today() {
        return LocalDate.now(ZoneOffset.UTC).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
    }

    private static double temp(double celsius, boolean imperial) {
        return round(imperial ? celsius * 9 / 5 + 32 : celsius);
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static JSONArray weather(int id, String main, String description) throws JSONException {
        return new JSONArray().put(new JSONObject().put("id", id).put("main", main).put("description", description));
    }

    private static JSONObject current(JSONObject city, boolean imperial) throws JSONException {
        JSONArray w = city.getJSONArray("weather");
        JSONObject main = new JSONObject()
                .put("temp", temp(city.getDouble("temp"), imperial))
                .put("pressure", city.getInt("pressure"))
                .put("humidity", city.getInt("humidity"))
                .put("temp_min", temp(city.getDouble("temp_min"), imperial))
                .put("temp_max", temp(city.getDouble("temp_max"), imperial));
        // Imperial wind speed is in miles per hour.
        JSONObject wind = new JSONObject().put("speed", round(city.getDouble("wind") * (imperial ? 2.23694 : 1)));
        JSONObject sys = new JSONObject()
                .put("country", city.getString("country"))
                .put("sunrise", today() + Math.round(city.getDouble("sunrise") * 3600))
                .put("sunset", today() + Math.round(city.getDouble("sunset") * 3600));
        return new JSONObject()
                .put("weather", weather(w.getInt(0), w.getString(1), w.getString(2)))
                .put("main", main)
                .put("wind", wind)
                .put("dt", System.currentTimeMillis() / 1000)
                .put("sys", sys)
                .put("name", city.getString("name"))
                .put("cod", 200);
    }

    private static JSONObject daily(JSONObject city, boolean imperial) throws JSONException {
        JSONArray days = city.getJSONArray("days");
        JSONArray list = new JSONArray();
        // The list has one entry per day in the data file; a cnt parameter, which OpenWeatherMap
        // uses to limit the number of days, is ignored.
        for (int i = 0; i < days.length(); i++) {
            JSONArray day = days.getJSONArray(i);
            // Only min and max are given, whereas OpenWeatherMap's daily temp also carries day,
            // night, eve and morn readings.
            JSONObject temp = new JSONObject()
                    .put("min", temp(day.getDouble(0), imperial))
                    .put("max", temp(day.getDouble(1), imperial));
            list.put(new JSONObject()
                    .put("dt", today() + 12 * 3600 + i * 86400L)
                    .put("temp", temp)
                    .put("weather", weather(day.getInt(2), day.getString(3), day.getString(4))));
        }
        return new JSONObject()
                .put("city", new JSONObject().put("name", city.getString("name")).put("country", city.getString("country")))
                .put("cod", "200")
                .put("cnt", list.length())
                .put("list", list);
    }
}
