package adserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the home-ad server, which can't be had here: it serves the files of a folder by the
 * request's path (404 when there is no such file). The app reaches it through Java's proxy setting,
 * so a request for http://adnotify.example/homeadsystem/... is served from FOLDER/homeadsystem/...
 *
 * Run: java stubs/server/adserver/AdServer.java FOLDER PORT
 */
public class AdServer {

	public static HttpServer start(Path folder, int port) throws IOException {
		Path root = folder.toAbsolutePath().normalize();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
			System.out.println("ad server: " + exchange.getRequestURI());
			if (file.startsWith(root) && Files.isRegularFile(file)) {
				byte[] body = Files.readAllBytes(file);
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Paths.get(args[0]), Integer.parseInt(args[1]));
		System.out.println("ad server: serving " + args[0] + " on 127.0.0.1:" + server.getAddress().getPort());
	}
}
