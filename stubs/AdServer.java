/*
 * Stand-in for the ad server, for trying the SDK on this machine; it is not the real server.
 * Run: java stubs/AdServer.java PORT DIR
 * On 127.0.0.1 a GET of a path answers with the file DIR/path (the query is ignored, 404 when
 * there is none); a file DIR/path.redirect answers 302 to the address it holds. Each request
 * line is printed.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class AdServer {

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]), System.out);
    }

    /** Starts serving dir on 127.0.0.1:port (0 takes a free port) and logs each request line. */
    public static HttpServer start(int port, final File dir, final PrintStream log) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            log.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            File file = new File(dir, exchange.getRequestURI().getPath());
            File redirect = new File(file.getPath() + ".redirect");
            byte[] body = new byte[0];
            int status = 404;
            if (redirect.isFile()) {
                status = 302;
                exchange.getResponseHeaders().set("Location",
                        new String(Files.readAllBytes(redirect.toPath()), StandardCharsets.UTF_8).trim());
            } else if (file.isFile()) {
                status = 200;
                body = Files.readAllBytes(file.toPath());
            }
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
