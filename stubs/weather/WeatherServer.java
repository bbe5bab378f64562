/*
 * Stand-in for the weather web service (not the real service, which can't be reached here): a
 * small HTTP server on this machine. The app keeps its own addresses; pointing the JVM's
 * http.proxyHost and http.proxyPort at this server sends its requests here.
 *
 * Run alone: java -cp target/classes weather.WeatherServer [port]
 */
package weather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

public final class WeatherServer {
    private static final String[] CONDITIONS = {"Clear", "Clouds", "Rain", "Snow"};
    private static final String[] ICONS = {"01d", "03d", "10d", "13d"};
    private static final Color[] COLOURS = {Color.ORANGE, Color.GRAY, Color.BLUE, Color.CYAN};
    private final HttpServer server;

    private WeatherServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on 127.0.0.1 at the port (0 for any free one). */
    public static WeatherServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/data/2.5/weather", WeatherServer::weather);
        server.createContext("/img/w/", WeatherServer::icon);
        server.start();
        return new WeatherServer(server);
    }

    /** Points this JVM's plain-HTTP requests at the server. */
    public WeatherServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The current weather where it is asked for: the condition and temperature follow lat and lon. */
    private static void weather(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], parts.length > 1 ? parts[1] : "");
        }
        double lat, lon;
        try {
            lat = Double.parseDouble(query.get("lat"));
            lon = Double.parseDouble(query.get("lon"));
        } catch (RuntimeException e) {
            send(exchange, 400, "application/json", "{\"cod\":\"400\",\"message\":\"wrong latitude or longitude\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int kind = (int) (Math.abs(lat) + Math.abs(lon)) % CONDITIONS.length;
        double temp = Math.round((30 - Math.abs(lat) / 3) * 10) / 10.0;
        String json = String.format(Locale.US,
                "{\"coord\":{\"lon\":%s,\"lat\":%s},\"weather\":[{\"main\":\"%s\",\"icon\":\"%s\"}],"
                        + "\"main\":{\"temp\":%s},\"name\":\"Near %.2f,%.2f\"}",
                lon, lat, CONDITIONS[kind], ICONS[kind], temp, lat, lon);
        send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    /** A plain square in the condition's colour. */
    private static void icon(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().replaceFirst(".*/", "").replace(".png", "");
        int kind = java.util.Arrays.asList(ICONS).indexOf(name);
        if (kind < 0) {
            send(exchange, 404, "text/plain", "unknown icon".getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage image = new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 50; x++)
            for (int y = 0; y < 50; y++)
                image.setRGB(x, y, COLOURS[kind].getRGB());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        WeatherServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Weather stand-in on 127.0.0.1:" + server.getPort());
    }
}
