// Stand-in for the comic's site (Constants.DOMAIN), which can't be reached from these machines: it
// serves the files of a folder, such as <lang>/latest.html, <lang>/page-N.html and the images they
// name. The app reaches it as its HTTP proxy (http.proxyHost, http.proxyPort), so the path of a
// request for any host is answered from the folder.
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ComicSite {

    /**
     * Serves folder on the loopback address at port (0: any free port) until the server is stopped.
     */
    public static HttpServer start(final File folder, int port) throws IOException {
        final File root = folder.getCanonicalFile();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
                boolean found = file.isFile() && file.toPath().startsWith(root.toPath());
                byte[] body = found ? Files.readAllBytes(file.toPath()) : "Not found".getBytes(StandardCharsets.UTF_8);
                String type = found ? URLConnection.guessContentTypeFromName(file.getName()) : null;
                exchange.getResponseHeaders().set("Content-Type", type != null ? type : "text/plain");
                exchange.sendResponseHeaders(found ? 200 : 404, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
                System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + (found ? 200 : 404));
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Serving " + args[0] + " at " + server.getAddress());
    }
}
