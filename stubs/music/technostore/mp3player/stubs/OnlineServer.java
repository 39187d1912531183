// Stand-in for the online chart server (the server DatabaseManager calls): answers its calls from the JSON files of a folder.
package music.technostore.mp3player.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A small HTTP server on 127.0.0.1 that answers the calls of DatabaseManager (charts, genres and
 * their tracks): {@code java -cp <classes> music.technostore.mp3player.stubs.OnlineServer <folder> [port]}
 * (port 8090 when not given, the address DatabaseManager calls by default); on another port, point
 * the setting {@code online_base_url} at {@code http://127.0.0.1:<port>/online/}.
 * <p>
 * The calls (GET) and their answers, from the folder's files:
 * <ul>
 * <li>{@code /online/categories}: {@code categories.json}, a JSON array of categories;</li>
 * <li>{@code /online/categories?ids=1,2}: the array of {@code categories/<id>.json} (one category
 * object each, with its trackers) for the ids that have a file;</li>
 * <li>{@code /online/videos?ids=a,b}: the array of {@code videos/<id>.json} (one video object
 * each) for the ids that have a file.</li>
 * </ul>
 * Anything else is a 404. Each call is printed on standard output as one line.
 */
public class OnlineServer {

    public static final int DEFAULT_PORT = 8090;

    private final File folder;
    private final HttpServer server;

    public OnlineServer(File folder, int port) throws IOException {
        this.folder = folder;
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/online/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answerCall(exchange);
            }
        });
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1 || args.length > 2) {
            System.err.println("usage: OnlineServer <folder> [port]");
            System.exit(2);
        }
        int port = args.length == 2 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
        OnlineServer server = new OnlineServer(new File(args[0]), port);
        server.start();
        System.out.println("Online chart stand-in on " + server.getBaseUrl() + " serving " + args[0]);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The value for the setting online_base_url, e.g. http://127.0.0.1:8090/online/.
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/online/";
    }

    private void answerCall(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/online/".length());
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        System.out.println("Online chart stand-in: " + exchange.getRequestMethod() + " " + path + " " + params);

        String answer = null;
        if ("categories".equals(path)) {
            answer = params.containsKey("ids") ? list("categories", params.get("ids"))
                    : read(new File(folder, "categories.json"));
        } else if ("videos".equals(path)) {
            answer = list("videos", params.get("ids"));
        }
        if (answer == null) {
            send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
        } else {
            send(exchange, 200, "application/json", answer.getBytes("UTF-8"));
        }
    }

    /**
     * The JSON array of the files {@code <dir>/<id>.json} that exist, in the order of ids.
     */
    private String list(String dir, String ids) throws IOException {
        StringBuilder json = new StringBuilder("[");
        if (ids != null) {
            for (String id : ids.split(",")) {
                String item = read(new File(new File(folder, dir), name(id.trim()) + ".json"));
                if (item == null) {
                    continue;
                }
                if (json.length() > 1) {
                    json.append(',');
                }
                json.append(item.trim());
            }
        }
        return json.append(']').toString();
    }

    private static String read(File file) throws IOException {
        if (!file.isFile()) {
            return null;
        }
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    private static String name(String value) {
        return value.replace('/', '_').replace('\\', '_');
    }

    static Map<String, String> parse(String query) throws UnsupportedEncodingException {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body)
            throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
