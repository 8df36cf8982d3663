// Stand-in for the web pages of the session list (sessions.php, announce.php) and of the own
// address (myip.php), and of the registration and content update servers, written for this project:
// the real hosts cannot be had. The program's URLs reach it through the JVM's HTTP proxy settings, e.g.
//   java -cp target/rc-heli-sim.jar simhost.SessionServer 8089 [127.0.0.1 [content folder]]
//   java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8089 -jar target/rc-heli-sim.jar
package simhost;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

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
 * <li>any page of a host register.* - refused (403): no registration is ever made</li>
 * <li>any other path - the file at that path below the content folder, if one was given, e.g.
 * /models/EC-135/EC-135.xml and .zip; a missing /&lt;kind&gt;/list.xml lists every folder below
 * &lt;kind&gt; that holds an XML file of its own name as &lt;Item name="path below kind"/&gt;</li>
 * </ul>
 */
public final class SessionServer {
    private static final long EXPIRY_MS = 5 * 60 * 1000L;

    private final Map<String, String> lines = new LinkedHashMap<String, String>();
    private final Map<String, Long> seen = new HashMap<String, Long>();
    private File content;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        String bind = args.length > 1 ? args[1] : "127.0.0.1";
        start(port, bind, args.length > 2 ? new File(args[2]) : null);
        System.out.println("Session list stand-in on " + bind + ":" + port);
    }

    /** Starts the pages on the port (0 = any free one), serving content from the folder (may be null). */
    public static HttpServer start(int port, String bind, File content) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(bind, port), 0);
        final SessionServer pages = new SessionServer();
        pages.content = content;
        http.createContext("/", exchange -> pages.handle(exchange));
        http.start();
        return http;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String caller = exchange.getRemoteAddress().getAddress().getHostAddress();
        String body;
        byte[] bytes = null;
        int status = 200;
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host != null && host.startsWith("register.")) {
            status = 403;
            body = "registration refused\n";
        } else if (path.endsWith("/myip.php")) {
            body = caller + "\n";
        } else if (path.endsWith("/sessions/sessions.php")) {
            body = list();
        } else if (path.endsWith("/sessions/announce.php")) {
            body = announce(query(exchange.getRequestURI().getRawQuery()), caller);
        } else if (content != null && (bytes = content(path)) != null) {
            body = null;
        } else {
            status = 404;
            body = "not found\n";
        }
        if (body != null) {
            bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The bytes of a content file, a made-up list.xml, or null. */
    private byte[] content(String path) throws IOException {
        File file = new File(content, path);
        Path kind = file.getParentFile().toPath();
        if (!file.getCanonicalPath().startsWith(content.getCanonicalPath() + File.separator)) {
            return null;
        } else if (file.isFile()) {
            return Files.readAllBytes(file.toPath());
        } else if (!file.getName().equals("list.xml") || !Files.isDirectory(kind)) {
            return null;
        }
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<List>\n");
        try (Stream<Path> all = Files.walk(kind)) {
            all.filter(p -> !p.equals(kind) && Files.isRegularFile(p.resolve(p.getFileName() + ".xml"))).sorted()
                    .forEach(p -> b.append("  <Item name=\"").append(kind.relativize(p).toString().replace('\\', '/')).append("\"/>\n"));
        }
        return b.append("</List>\n").toString().getBytes(StandardCharsets.UTF_8);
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
