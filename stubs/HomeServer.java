/*
 * Stand-in for the home-automation server, which can't be had here.
 * Run: java stubs/HomeServer.java PORT PASSWORD BASE_URI FILE
 * Listens on 127.0.0.1:PORT; answers GET BASE_URI/?p=PASSWORD with FILE's JSON
 * (read anew for each request) and a wrong password with 403.
 */
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

public class HomeServer {

	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext(args[2] + "/", exchange -> {
			boolean allowed = ("p=" + args[1]).equals(exchange.getRequestURI().getQuery());
			byte[] body = allowed ? Files.readAllBytes(Paths.get(args[3])) : "Wrong password".getBytes();
			exchange.sendResponseHeaders(allowed ? 200 : 403, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}
}
