// Stand-in for the cross-promotion server that Screw.loadPromotion() names, which can't be had here.
// It serves a folder: the campaign script answers CODE.xml for ?app=CODE, any other path the file at that path.
// The library's URLs keep their host; -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT send them here.
package promo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

public class PromoServer {

    static final String CAMPAIGN_PATH = "/iphone/pushnotification/interstitiel_android.php";

    public static HttpServer start(int port, final File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                URI uri = exchange.getRequestURI();
                String name = uri.getPath();
                String query = uri.getQuery();
                if (name.equals(CAMPAIGN_PATH) && query != null && query.startsWith("app=")) {
                    name = query.substring(4) + ".xml";
                }
                File file = new File(folder, name);
                if (!file.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(body);
                }
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File folder = new File(args.length > 1 ? args[1] : "stubs/promo");
        start(port, folder);
        System.out.println("Promotion stand-in on 127.0.0.1:" + port + ", serving " + folder.getAbsolutePath());
    }
}
