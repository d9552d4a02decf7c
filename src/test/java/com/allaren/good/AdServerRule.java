package com.allaren.good;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import adserver.AdServer;

/**
 * Runs the stand-in home-ad server of stubs/ on a folder of its own, sends the app's requests
 * for https://adnotify.example/ to it through Java's proxy setting and trusts its certificate.
 */
public class AdServerRule extends ExternalResource {
	private static KeyStore keystore;
	private final TemporaryFolder folder = new TemporaryFolder();
	private ServerSocket server;

	@Override
	protected void before() throws Throwable {
		folder.create();
		if (keystore == null) {
			Path file = Files.createTempDirectory("adserver").resolve("adserver.p12");
			keystore = AdServer.keystore(file);
			file.toFile().deleteOnExit();
			file.getParent().toFile().deleteOnExit();
		}
		server = AdServer.start(folder.getRoot().toPath(), 0, keystore);
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(keystore);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(null, trust.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(server.getLocalPort()));
	}

	@Override
	protected void after() {
		try {
			server.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		folder.delete();
	}

	/** Serves xml as https://adnotify.example/homeadsystem/ + path. */
	public void serve(String path, String xml) throws IOException {
		Path file = folder.getRoot().toPath().resolve("homeadsystem/" + path);
		Files.createDirectories(file.getParent());
		Files.write(file, xml.getBytes(StandardCharsets.UTF_8));
	}
}
