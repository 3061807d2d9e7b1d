/*
 * Stand-in for the analytics server (not part of this project), JDK only:
 *   java stubs/server/analytics/AnalyticsServer.java [port]
 * Its default port is the one of the manifest's analytics.base_url. It takes the JSON POSTs of
 * SimpleNetworkDispatcher, prints each hit it received on a line, keeps the lines for the tests
 * and answers 200, or the status a test sets; a body it cannot read as that JSON gets 400.
 */
package analytics;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AnalyticsServer {
    public static final List<String> received = new CopyOnWriteArrayList<>();
    public static volatile int status = 200;
    private static HttpServer server;

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
    }

    public static synchronized void start(int port) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
            server.createContext("/", AnalyticsServer::handle);
            server.start();
            System.out.println("analytics server listening on port " + port);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int code = status;
        try {
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<?, ?> body = (Map<?, ?>) new Json(text).read();
            Object appId = Objects.requireNonNull(body.get("app_id"));
            List<String> lines = new ArrayList<>();
            for (Object each : (List<?>) body.get("hits")) {
                Map<?, ?> hit = (Map<?, ?>) each;
                lines.add("app=" + appId + " ad=" + body.get("ad_id") + " category=" + field(hit, "category")
                        + " action=" + field(hit, "action") + " label=" + field(hit, "label")
                        + " time=" + field(hit, "time"));
            }
            if (code / 100 == 2) {
                for (String line : lines) {
                    System.out.println("hit " + line);
                    received.add(line);
                }
            }
        } catch (RuntimeException e) {
            code = 400;
        }
        exchange.sendResponseHeaders(code, -1);
        exchange.close();
    }

    private static Object field(Map<?, ?> hit, String name) {
        Object value = hit.get(name);
        return value == null ? "" : value;
    }

    /** Reads one JSON value: objects as maps, arrays as lists, numbers as their text. */
    private static final class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object read() {
            Object value = value();
            if (skip() != s.length()) {
                throw new IllegalArgumentException("text after the value");
            }
            return value;
        }

        private int skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
            return i;
        }

        private char next() {
            skip();
            return s.charAt(i++);
        }

        private Object value() {
            char c = next();
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                if (next() != '}') {
                    i--;
                    do {
                        if (next() != '"') {
                            throw new IllegalArgumentException("key expected at " + i);
                        }
                        String key = string();
                        if (next() != ':') {
                            throw new IllegalArgumentException("':' expected at " + i);
                        }
                        map.put(key, value());
                        c = next();
                    } while (c == ',');
                    if (c != '}') {
                        throw new IllegalArgumentException("'}' expected at " + i);
                    }
                }
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                if (next() != ']') {
                    i--;
                    do {
                        list.add(value());
                        c = next();
                    } while (c == ',');
                    if (c != ']') {
                        throw new IllegalArgumentException("']' expected at " + i);
                    }
                }
                return list;
            }
            if (c == '"') {
                return string();
            }
            int start = --i;
            while (i < s.length() && "+-.0123456789eEtrufalsn".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String word = s.substring(start, i);
            if (word.equals("null")) {
                return null;
            }
            if (word.equals("true") || word.equals("false") || word.matches("-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?")) {
                return word;
            }
            throw new IllegalArgumentException("value expected at " + start);
        }

        private String string() {
            StringBuilder out = new StringBuilder();
            for (char c = s.charAt(i++); c != '"'; c = s.charAt(i++)) {
                if (c == '\\') {
                    c = s.charAt(i++);
                    int at = "\"\\/bfnrt".indexOf(c);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                        i += 4;
                    } else if (at >= 0) {
                        c = "\"\\/\b\f\n\r\t".charAt(at);
                    } else {
                        throw new IllegalArgumentException("bad escape at " + i);
                    }
                }
                out.append(c);
            }
            return out.toString();
        }
    }
}
