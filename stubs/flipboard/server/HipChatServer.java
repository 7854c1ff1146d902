// Stands in for the chat service's message endpoint (POST /v2/user/{id_or_email}/message), the one
// call the developer screen's "send usage stream link" makes; the app's "hipchat_baseurl" setting
// points at it and its "hipchat_token" setting holds the token the server was given.
package flipboard.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps the messages sent to each user (by id or email). Users must be known, as on the real
 * service: a message to an unknown one gets 404, and one without the server's bearer token 401.
 */
public class HipChatServer implements HttpHandler {
    private final HttpServer server;
    private final Map<String, List<String>> messages = new TreeMap<>();
    private final String token;

    public HipChatServer(int port, String token) throws IOException {
        this.token = token;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v2/user/", this);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Makes a user known to the service. */
    public synchronized void addUser(String idOrEmail) {
        messages.put(idOrEmail, new ArrayList<String>());
    }

    /** The message bodies (JSON) the user got, oldest first. */
    public synchronized List<String> messagesTo(String idOrEmail) {
        List<String> list = messages.get(idOrEmail);
        return list == null ? new ArrayList<String>() : new ArrayList<>(list);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String[] parts = exchange.getRequestURI().getRawPath().split("/");
            // "", "v2", "user", id, "message"
            if (!"POST".equals(exchange.getRequestMethod()) || parts.length != 5 || !"message".equals(parts[4])) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            if (!("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.sendResponseHeaders(401, -1);
                return;
            }
            String user = URLDecoder.decode(parts[3], "UTF-8");
            String body = new String(FlapServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            synchronized (this) {
                List<String> list = messages.get(user);
                if (list == null) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                list.add(body);
            }
            exchange.sendResponseHeaders(204, -1);
        } finally {
            exchange.close();
        }
    }
}
