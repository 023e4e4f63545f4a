// Stand-in for the share server, which can't be had here. JDK only.
// Run: java stubs/FileShareServer.java [port] [folder]  (defaults: 8080, shared-files)
// PUT /NAME stores the body as a file in the folder, GET /NAME sends it back, 404 when there is none.
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.*;

public class FileShareServer {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path folder = Files.createDirectories(Path.of(args.length > 1 ? args[1] : "shared-files"));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1));
            if (exchange.getRequestMethod().equals("PUT")) {
                try (InputStream body = exchange.getRequestBody()) {
                    Files.copy(body, file, StandardCopyOption.REPLACE_EXISTING);
                }
                exchange.sendResponseHeaders(201, -1);
            } else if (Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(200, Files.size(file));
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file, out);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
    }
}
