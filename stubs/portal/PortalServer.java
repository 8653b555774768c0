// Stand-in for the app's portal server (portal.backend.example), which can't be reached here.
// It serves auth/login_conf.php from stubs/portal/login_conf.json and records each report_web.php
// POST body; any other path is 404. The app's URLs stay as written: point the JVM's
// http.proxyHost/http.proxyPort at this server and OkHttp sends it the absolute URL.
// By hand: java -cp target/classes portal.PortalServer 8099
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PortalServer {
    public static final String CONFIG_FILE = "stubs/portal/login_conf.json";

    public final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;

    public PortalServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    // Starts the stand-in on a free port and sends this JVM's plain HTTP through it.
    public static PortalServer startAsProxy() throws IOException {
        PortalServer portal = new PortalServer(0);
        // Only http URLs go through it; https uses https.proxyHost.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(portal.getPort()));
        return portal;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        byte[] answer;
        if (path.equals("/auth/login_conf.php")) {
            // Path is relative to the working directory; a failed read throws before any response
            // is sent.
            answer = Files.readAllBytes(Paths.get(CONFIG_FILE));
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        } else if (path.equals("/report_web.php") && exchange.getRequestMethod().equals("POST")) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("report_web.php: " + body);
            reports.add(body);
            answer = "OK".getBytes(StandardCharsets.UTF_8);
        } else {
            status = 404;
            answer = "Not found".getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    public static void main(String[] args) throws IOException {
        PortalServer portal = new PortalServer(Integer.parseInt(args[0]));
        System.out.println("Portal stand-in on 127.0.0.1:" + portal.getPort());
    }
}
