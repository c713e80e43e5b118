// Stand-in for the operator's pixels server, JDK only: `java stubs/PixelsServer.java PORT FILE` listens on 127.0.0.1:PORT
// and answers GET /api/data/pixels?afid=... with the JSON array of events in FILE (EventType, Id, Value, Currency), read anew each time.
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class PixelsServer {
    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/api/data/pixels", exchange -> {
            byte[] body = Files.readAllBytes(Path.of(args[1]));
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("Pixels server on http://127.0.0.1:" + args[0] + ", events from " + args[1]);
    }
}
