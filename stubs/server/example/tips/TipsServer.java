package example.tips;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the tips server at http://tips.example/btts/, which can't be reached here: it serves
 * the day files of one folder on this machine's loopback. GET and HEAD of /btts/NAME.json answer
 * 200 with the file when the folder has it, else 404. The app reaches it as its HTTP proxy.
 */
public class TipsServer implements HttpHandler {
    private final HttpServer mServer;
    private final File mFolder;

    public TipsServer(File folder) throws IOException {
        mFolder = folder;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/btts/", this);
        mServer.start();
    }

    /** Sends this JVM's plain HTTP requests, OkHttp's and HttpURLConnection's, to this server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", mServer.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(mServer.getAddress().getPort()));
    }

    public void stop() {
        mServer.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String name = new File(exchange.getRequestURI().getPath()).getName();
        File file = new File(mFolder, name);
        if (!name.endsWith(".json") || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            byte[] body = Files.readAllBytes(file.toPath());
            boolean head = exchange.getRequestMethod().equals("HEAD");
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, head ? -1 : body.length);
            if (!head) {
                exchange.getResponseBody().write(body);
            }
        }
        exchange.close();
    }
}
