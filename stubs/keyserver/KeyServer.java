/*
 * Stand-in for the key server behind Constant.requestKey: a small HTTP server on this machine.
 * A GET on the key path answers {"key":"<fresh random key>"}; any other path gets 404.
 */
package keyserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class KeyServer {
    /** Opens the server on the host, port and path of keyUrl (e.g. Constant.requestKey). */
    public static HttpServer start(String keyUrl) throws IOException {
        final URI uri = URI.create(keyUrl);
        HttpServer server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                boolean isKey = "GET".equals(exchange.getRequestMethod())
                        && uri.getPath().equals(exchange.getRequestURI().getPath());
                byte[] body = (isKey ? "{\"key\":\"" + UUID.randomUUID() + "\"}" : "not found")
                        .getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(isKey ? 200 : 404, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return server;
    }
}
