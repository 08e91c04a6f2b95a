package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the weather web service that the app asks (the real one can't be reached here): an
 * HTTP server on 127.0.0.1 answering GET {base}weather?q={city}&... from a city table, with the
 * reply fields the app reads; a city not in the table gets the service's 404 error reply.
 * Point the app at it with -Dwx.url={base} (ClockGame.weatherUrl).
 */
public final class WeatherServer {
    /** One city's weather: temperature in kelvin, humidity in %, observation, sunrise and sunset in epoch seconds. */
    public static final class City {
        final double kelvin;
        final int humidity;
        final long dt, sunrise, sunset;

        public City(double kelvin, int humidity, long dt, long sunrise, long sunset) {
            this.kelvin = kelvin;
            this.humidity = humidity;
            this.dt = dt;
            this.sunrise = sunrise;
            this.sunset = sunset;
        }
    }

    private final HttpServer server;

    /** Starts on a free port of 127.0.0.1 with the given table, keyed by the city as the app sends it. */
    public WeatherServer(Map<String, City> table) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/data/2.5/weather", exchange -> reply(exchange, table));
        server.start();
    }

    /** The base address to give the app. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/data/2.5/";
    }

    public void stop() {
        server.stop(0);
    }

    private static void reply(HttpExchange exchange, Map<String, City> table) throws IOException {
        String city = param(exchange.getRequestURI().getRawQuery(), "q");
        City c = city == null ? null : table.get(city);
        int status = c == null ? 404 : 200;
        String body = c == null ? "{\"cod\":\"404\",\"message\":\"city not found\"}"
                : String.format(Locale.US, "{\"main\":{\"temp\":%.2f,\"humidity\":%d},\"dt\":%d,"
                        + "\"sys\":{\"sunrise\":%d,\"sunset\":%d},\"name\":\"%s\",\"cod\":200}",
                        c.kelvin, c.humidity, c.dt, c.sunrise, c.sunset, city.replace("\"", ""));
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String param(String query, String name) throws UnsupportedEncodingException {
        if (query == null) return null;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
        }
        return null;
    }
}
