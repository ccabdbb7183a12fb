// Stand-in for Discord (its webhook endpoints): a local HTTP server on 127.0.0.1 that records each request.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Answers as Discord does: POST to a webhook → 204, or 200 with the created message (with its
 * "id") when {@code ?wait=true}; PATCH {@code <webhook>/messages/<id>} → 200 with the edited
 * message, 404 for an unknown id. Contacted only when discord.json points at {@link #start()}'s URL.
 */
public final class DiscordWebhookReceiver {

    /** One request as received: method, path with query, JSON body. */
    public record Request(String method, String path, String body) { }

    private final int port;
    private final List<Request> received = new CopyOnWriteArrayList<>();
    private final Map<String, JsonObject> messages = new ConcurrentHashMap<>();
    private final AtomicLong nextId = new AtomicLong(1);
    private HttpServer server;

    /** @param port the port to listen on, 0 for an ephemeral one */
    public DiscordWebhookReceiver(int port) {
        this.port = port;
    }

    /** Starts listening; returns the base URL, e.g. {@code http://127.0.0.1:41234}. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public List<Request> received() {
        return received;
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        received.add(new Request(method, query == null ? path : path + "?" + query, body));

        // Any path is accepted and no webhook id or token is checked, whereas Discord answers an
        // unknown webhook with 404.
        int idx = path.indexOf("/messages/");
        if (method.equals("PATCH") && idx >= 0) {
            String key = path.substring(0, idx) + "/" + path.substring(idx + 10);
            JsonObject message = messages.get(key);
            if (message == null) {
                reply(ex, 404, "{\"message\": \"Unknown Message\", \"code\": 10008}");
                return;
            }
            JsonParser.parseString(body).getAsJsonObject().entrySet()
                    .forEach(e -> message.add(e.getKey(), e.getValue()));
            reply(ex, 200, message.toString());
        } else if (method.equals("POST") && query != null && query.contains("wait=true")) {
            JsonObject message = JsonParser.parseString(body).getAsJsonObject();
            String id = Long.toString(nextId.getAndIncrement());
            // The created message is only the posted body plus a small sequential id; Discord also
            // adds its own fields, such as a snowflake id, channel and author.
            message.addProperty("id", id);
            messages.put(path + "/" + id, message);
            reply(ex, 200, message.toString());
        } else {
            // Every other request gets 204, GET and DELETE included, where Discord returns the
            // message for a GET on it.
            reply(ex, 204, null);
        }
    }

    private static void reply(HttpExchange ex, int status, String json) throws IOException {
        if (json == null) {
            ex.sendResponseHeaders(status, -1);
        } else {
            byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }
}
