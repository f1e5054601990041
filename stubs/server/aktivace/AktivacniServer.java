/*
 * Stand-in for the ATarget activation server, which cannot be had here.
 * It listens on this machine, answers GET /aktivace.php?w=..&b=..&k=.. and always refuses:
 * it never answers "ACTIVATION OK". Each request's query is recorded in DOTAZY.
 * Start: java stubs/server/aktivace/AktivacniServer.java [port]   (default 8080)
 */
package aktivace;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AktivacniServer {

    public static final List<String> DOTAZY = Collections.synchronizedList(new ArrayList<String>());

    public static HttpServer spustit(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/aktivace.php", exchange -> {
            DOTAZY.add(exchange.getRequestURI().getRawQuery());
            byte[] odpoved = "ACTIVATION REFUSED".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, odpoved.length);
            exchange.getResponseBody().write(odpoved);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = spustit(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Activation stand-in on http://localhost:" + server.getAddress().getPort() + "/aktivace.php");
    }
}
