// Stand-in for the forum server, for the README's start and the tests: it reads its users and the
// forum's settings from forum.json in its folder, and serves the .png files of that folder.
package forum;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * GET /config gives the forum's settings; POST /signin with {"user", "password"} checks the password
 * and gives a session and a new token; GET /account?token=T gives the token's user; GET /NAME.png
 * gives that image.
 */
public final class ForumServer {
    /** The forum's settings, as GET /config gives them. */
    public final JSONObject config;
    private final JSONObject users;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final File folder;
    private final HttpServer http;

    public ForumServer(File folder, int port) throws Exception {
        this.folder = folder;
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(folder, "forum.json").toPath()), "UTF-8"));
        config = data.getJSONObject("config");
        users = data.getJSONObject("users");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/config")) {
                send(exchange, 200, config.toString().getBytes("UTF-8"));
            } else if (path.equals("/signin")) {
                JSONObject body = new JSONObject(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
                String name = body.optString("user");
                JSONObject user = users.optJSONObject(name);
                if (user == null || !user.getString("password").equals(body.optString("password"))) {
                    send(exchange, 401, "{\"error\":\"wrong user name or password\"}".getBytes("UTF-8"));
                    return;
                }
                String token = UUID.randomUUID().toString();
                tokens.put(token, name);
                send(exchange, 200, new JSONObject().put("session", UUID.randomUUID().toString()).put("token", token)
                        .toString().getBytes("UTF-8"));
            } else if (path.equals("/account")) {
                String query = exchange.getRequestURI().getQuery();
                String name = query == null ? null : tokens.get(query.replace("token=", ""));
                if (name == null) {
                    send(exchange, 401, "{\"error\":\"not signed in\"}".getBytes("UTF-8"));
                    return;
                }
                JSONObject user = users.getJSONObject(name);
                String avatar = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/" + user.getString("avatar");
                send(exchange, 200, new JSONObject().put("userName", name).put("userId", user.getString("id"))
                        .put("avatarUrl", avatar).toString().getBytes("UTF-8"));
            } else if (path.matches("/\\w+\\.png") && new File(folder, path.substring(1)).isFile()) {
                send(exchange, 200, Files.readAllBytes(new File(folder, path.substring(1)).toPath()));
            } else {
                send(exchange, 404, "{}".getBytes("UTF-8"));
            }
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e).getBytes("UTF-8"));
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** java forum.ForumServer FOLDER PORT */
    public static void main(String[] args) throws Exception {
        ForumServer server = new ForumServer(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("forum server on 127.0.0.1:" + server.port());
    }
}
