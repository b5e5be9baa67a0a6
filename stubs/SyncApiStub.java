// STAND-IN for the maker's sync API, which is not part of this project. Run: java stubs/SyncApiStub.java 8088
// GET /ping; POST /push?table=T&user=U&terminal=T&lokasi=L with one JSON row a line (kept in memory);
// GET /counts lists the rows kept per table; POST /messages stores its body as a message;
// GET /messages?after=N serves the messages with a higher id, one "id<TAB>text" a line.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SyncApiStub {
    private static final Map<String, List<String>> rows = new TreeMap<>();
    private static final List<String> messages = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", SyncApiStub::handle);
        server.start();
        System.out.println("SyncApiStub listening on " + server.getAddress().getPort());
    }

    private static synchronized void handle(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        boolean post = ex.getRequestMethod().equals("POST");
        StringBuilder out = new StringBuilder();
        int status = 200;
        switch (ex.getRequestURI().getPath()) {
            case "/ping" -> out.append("pong");
            case "/push" -> {
                List<String> kept = rows.computeIfAbsent(query.getOrDefault("table", "?"), t -> new ArrayList<>());
                body.lines().filter(l -> !l.isBlank()).forEach(l -> kept.add(query.get("user") + "@" + query.get("terminal") + "/" + query.get("lokasi") + " " + l));
                out.append("ok");
            }
            case "/counts" -> rows.forEach((t, l) -> out.append(t).append('\t').append(l.size()).append('\n'));
            case "/messages" -> {
                if (post) {
                    messages.add(body.replaceAll("[\\t\\r\\n]+", " ").trim());
                    out.append(messages.size());
                } else {
                    int after = Integer.parseInt(query.getOrDefault("after", "0"));
                    for (int i = after; i < messages.size(); i++) out.append(i + 1).append('\t').append(messages.get(i)).append('\n');
                }
            }
            default -> status = 404;
        }
        byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
