package adserver;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in for the home-ad server, which can't be had here: it serves the files of a folder by the
 * request's path over HTTPS (404 when there is no such file), as adnotify.example with a
 * certificate of its own. The app reaches it through Java's proxy setting (https.proxyHost and
 * https.proxyPort): the server takes the proxy's CONNECT and answers in TLS itself, so a request
 * for https://adnotify.example/homeadsystem/... is served from FOLDER/homeadsystem/...
 * KEYSTORE (password "adserver") holds its key and certificate, made with keytool when missing;
 * the app trusts the server through it (javax.net.ssl.trustStore).
 *
 * Run: java stubs/server/adserver/AdServer.java FOLDER PORT KEYSTORE
 */
public class AdServer {
	public static final String HOST = "adnotify.example";
	public static final char[] PASSWORD = "adserver".toCharArray();

	/** Loads the keystore file, made first with keytool when it is missing. */
	public static KeyStore keystore(Path file) throws Exception {
		if (!Files.exists(file)) {
			Process keytool = new ProcessBuilder(
					Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
					"-keystore", file.toString(), "-storetype", "PKCS12", "-storepass", new String(PASSWORD),
					"-alias", HOST, "-keyalg", "EC", "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST,
					"-validity", "3650").inheritIO().start();
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool failed");
			}
		}
		return KeyStore.getInstance(file.toFile(), PASSWORD);
	}

	public static ServerSocket start(Path folder, int port, KeyStore keystore) throws Exception {
		Path root = folder.toAbsolutePath().normalize();
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keystore, PASSWORD);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keys.getKeyManagers(), null, null);
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			while (!server.isClosed()) {
				try (Socket proxied = server.accept()) {
					head(proxied.getInputStream()); // CONNECT adnotify.example:443
					proxied.getOutputStream().write(ascii("HTTP/1.1 200 Connection established\r\n\r\n"));
					SSLSocket socket = (SSLSocket) tls.getSocketFactory().createSocket(proxied, null,
							proxied.getPort(), true);
					socket.setUseClientMode(false);
					String path = head(socket.getInputStream()).split(" ")[1];
					System.out.println("ad server: https://" + HOST + path);
					Path file = root.resolve(path.substring(1)).normalize();
					OutputStream out = socket.getOutputStream();
					if (file.startsWith(root) && Files.isRegularFile(file)) {
						byte[] body = Files.readAllBytes(file);
						out.write(ascii("HTTP/1.1 200 OK\r\nContent-Length: " + body.length
								+ "\r\nConnection: close\r\n\r\n"));
						out.write(body);
					} else {
						out.write(ascii("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"));
					}
					socket.close();
				} catch (IOException e) {
					if (!server.isClosed()) {
						System.out.println("ad server: " + e);
					}
				}
			}
		}).start();
		return server;
	}

	/** Reads a request's head, up to its empty line, and gives its first line. */
	private static String head(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		while (!head.toString(StandardCharsets.US_ASCII).endsWith("\r\n\r\n")) {
			int b = in.read();
			if (b < 0) {
				throw new EOFException("no request");
			}
			head.write(b);
		}
		return head.toString(StandardCharsets.US_ASCII).split("\r\n")[0];
	}

	private static byte[] ascii(String text) {
		return text.getBytes(StandardCharsets.US_ASCII);
	}

	public static void main(String[] args) throws Exception {
		ServerSocket server = start(Paths.get(args[0]), Integer.parseInt(args[1]), keystore(Paths.get(args[2])));
		System.out.println("ad server: serving " + args[0] + " on 127.0.0.1:" + server.getLocalPort());
	}
}
