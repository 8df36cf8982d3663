// Stand-in for the web pages of the session list (sessions.php, announce.php) and of the own
// address (myip.php), written for this project: the real host cannot be had. The program's URLs
// reach it through the JVM's HTTP proxy settings, e.g.
//   java -cp target/rc-heli-sim.jar simhost.SessionServer 8089
//   java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8089 -jar target/rc-heli-sim.jar
package simhost;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Keeps the announced sessions in memory (keyed by address and port, dropped when withdrawn or
 * not refreshed for 5 minutes) and answers, whatever the host name of the request:
 * <ul>
 * <li>/sessions/sessions.php - one line per session: name;airport;pilots;ip;port;mode;password
 * (fields URL-encoded)</li>
 * <li>/sessions/announce.php?name=&amp;airport=&amp;pilots=&amp;ip=&amp;port=&amp;mode=&amp;password=[&amp;remove=1]
 * - adds, refreshes or withdraws a session; an empty ip means the caller's address</li>
 * <li>/myip.php - the caller's address</li>
 * </ul>
 */
public final class SessionServer {
    private static final long EXPIRY_MS = 5 * 60 * 1000L;

    private final Map<String, String> lines = new LinkedHashMap<String, String>();
    private final Map<String, Long> seen = new HashMap<String, Long>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        String bind = args.length > 1 ? args[1] : "127.0.0.1";
        HttpServer http = HttpServer.create(new InetSocketAddress(bind, port), 0);
        final SessionServer pages = new SessionServer();
        http.createContext("/", exchange -> pages.handle(exchange));
        http.start();
        System.out.println("Session list stand-in on " + bind + ":" + port);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String caller = exchange.getRemoteAddress().getAddress().getHostAddress();
        String body;
        int status = 200;
        if (path.endsWith("/myip.php")) {
            body = caller + "\n";
        } else if (path.endsWith("/sessions/sessions.php")) {
            body = list();
        } else if (path.endsWith("/sessions/announce.php")) {
            body = announce(query(exchange.getRequestURI().getRawQuery()), caller);
        } else {
            status = 404;
            body = "not found\n";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized String list() {
        long now = System.currentTimeMillis();
        StringBuilder b = new StringBuilder();
        for (Iterator<Map.Entry<String, String>> it = lines.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, String> e = it.next();
            if (now - seen.get(e.getKey()) > EXPIRY_MS) {
                seen.remove(e.getKey());
                it.remove();
            } else {
                b.append(e.getValue()).append('\n');
            }
        }
        return b.toString();
    }

    private synchronized String announce(Map<String, String> q, String caller) {
        String ip = q.getOrDefault("ip", "").trim();
        if (ip.isEmpty()) {
            ip = caller;
        }
        String port = q.getOrDefault("port", "").trim();
        try {
            Integer.parseInt(port);
        } catch (NumberFormatException e) {
            return "ERROR bad port\n";
        }
        String key = ip + ":" + port;
        if (q.containsKey("remove")) {
            lines.remove(key);
            seen.remove(key);
            return "OK\n";
        }
        String name = q.getOrDefault("name", "");
        if (name.trim().isEmpty()) {
            return "ERROR no name\n";
        }
        lines.put(key, enc(name) + ";" + enc(q.getOrDefault("airport", "")) + ";"
                + enc(q.getOrDefault("pilots", "0")) + ";" + enc(ip) + ";" + port + ";"
                + enc(q.getOrDefault("mode", "TCP_UDP_CLIENT_SERVER")) + ";" + enc(q.getOrDefault("password", "")));
        seen.put(key, System.currentTimeMillis());
        return "OK\n";
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        }
        return q;
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
