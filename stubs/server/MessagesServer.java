// Stand-in of the app's server, for this machine only. It keeps the messages in a data file
// (messages.tsv: online_id, modifiedAt in seconds since the epoch, state, message; a line each,
// tab-separated), read anew on each request, and answers POST /Messages.php as MessagesActivity
// reads it. It also serves the files beside the data file (the background image) and shortens
// links for widgets.TinyUrl. Start: java stubs/server/MessagesServer.java [port] [data file]
package server;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.*;

public class MessagesServer {
    /** The app's give_permission string. */
    static final String PERMISSION = "radio-messages";

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8431,
                Paths.get(args.length > 1 ? args[1] : "stubs/server/messages.tsv"));
    }

    public static HttpServer start(int port, Path data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        List<String> links = new ArrayList<>();
        // One leading character, then {online_id: {online_id, modifiedAt, state, message}} of the
        // messages modified after date_modified.
        server.createContext("/Messages.php", exchange -> {
            Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            if (!PERMISSION.equals(form.get("give_permission"))) {
                reply(exchange, 403, new byte[0]);
                return;
            }
            long after = Long.parseLong(form.getOrDefault("date_modified", "0"));
            StringBuilder json = new StringBuilder("\uFEFF{");
            for (String line : Files.readAllLines(data, UTF_8)) {
                String[] field = line.split("\t", 4);
                if (field.length < 4 || Long.parseLong(field[1]) <= after) {
                    continue;
                }
                json.append(json.length() > 2 ? "," : "").append(quote(field[0]))
                        .append(":{\"online_id\":").append(quote(field[0]))
                        .append(",\"modifiedAt\":").append(quote(field[1]))
                        .append(",\"state\":").append(quote(field[2]))
                        .append(",\"message\":").append(quote(field[3])).append('}');
            }
            reply(exchange, 200, json.append('}').toString().getBytes(UTF_8));
        });
        // The short link of ?url=..., which /s/<n> redirects to.
        server.createContext("/api-create.php", exchange -> {
            synchronized (links) {
                links.add(URLDecoder.decode(exchange.getRequestURI().getRawQuery().substring("url=".length()), UTF_8));
                reply(exchange, 200, ("http://localhost:" + port + "/s/" + (links.size() - 1)).getBytes(UTF_8));
            }
        });
        server.createContext("/s/", exchange -> {
            synchronized (links) {
                exchange.getResponseHeaders().set("Location", links.get(Integer.parseInt(exchange.getRequestURI().getPath().substring(3))));
            }
            reply(exchange, 302, new byte[0]);
        });
        server.createContext("/", exchange -> {
            Path file = data.resolveSibling(new File(exchange.getRequestURI().getPath()).getName());
            boolean found = Files.isRegularFile(file);
            reply(exchange, found ? 200 : 404, found ? Files.readAllBytes(file) : new byte[0]);
        });
        server.start();
        return server;
    }

    static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
        return form;
    }

    static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
