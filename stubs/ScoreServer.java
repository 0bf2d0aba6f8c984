// Stand-in for the game's online score server (www.scores.example), which can't be had here: a
// small HTTP server on 127.0.0.1 that keeps the submitted scores in memory, starting empty, and
// answers the game's two requests in the formats that GlobalScoreForm and
// SoccerCanvas.parseTopScores read. The game reaches it through the JVM's http.proxyHost and
// http.proxyPort settings, with its URLs unchanged.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ScoreServer {

    private final List<String> names = new ArrayList<String>();
    private final List<Integer> scores = new ArrayList<Integer>();

    /**
     * Usage: ScoreServer PORT
     */
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    /**
     * Starts a server with no scores on 127.0.0.1 at port (0 picks a free one).
     */
    public static HttpServer start(int port) throws IOException {
        final ScoreServer board = new ScoreServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/backend/globalhighscore.asp", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = query(exchange);
                reply(exchange, 200, board.top(Integer.parseInt(query.get("top"))));
            }
        });
        server.createContext("/backend/submitscore.asp", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = query(exchange);
                reply(exchange, 200, board.submit(query.get("name"), Integer.parseInt(query.get("score"))));
            }
        });
        server.start();
        return server;
    }

    /**
     * The best n, highest first, as name~~score joined by ~~, made up to n with blank rows.
     */
    synchronized String top(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            if (i > 0) {
                sb.append("~~");
            }
            if (i < names.size()) {
                sb.append(names.get(i)).append("~~").append(scores.get(i));
            } else {
                sb.append("~~");
            }
        }
        return sb.toString();
    }

    /**
     * Keeps the entry below those with the same score, then answers with the best five as
     * n0@s0/n1*s1~n2^s2(n3)s3!n4#s4%, the submitted entry as n5&s5, and $ and the player's rank.
     */
    synchronized String submit(String name, int score) {
        int rank = 0;
        while (rank < scores.size() && scores.get(rank) >= score) {
            rank++;
        }
        names.add(rank, name);
        scores.add(rank, score);
        String delimiters = "@/*~^()!#%";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            sb.append(i < names.size() ? names.get(i) : "").append(delimiters.charAt(2 * i));
            sb.append(i < scores.size() ? scores.get(i) : 0).append(delimiters.charAt(2 * i + 1));
        }
        sb.append(name).append('&').append(score);
        sb.append('$').append(name).append(" is ranked ").append(rank + 1).append(" of ").append(names.size()).append('.');
        return sb.toString();
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
