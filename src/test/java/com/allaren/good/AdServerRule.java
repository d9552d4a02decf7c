package com.allaren.good;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import adserver.AdServer;

/**
 * Runs the stand-in home-ad server of stubs/ on a folder of its own, sends the app's requests
 * for https://adnotify.example/ to it through Java's proxy setting and trusts its certificate.
 * The app's background tasks wait for runBackground().
 */
public class AdServerRule extends ExternalResource {
	private static KeyStore keystore;
	private final TemporaryFolder folder = new TemporaryFolder();
	private ServerSocket server;
	private final PausedExecutorService background = new PausedExecutorService();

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
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	@Override
	protected void after() {
		try {
			server.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		folder.delete();
		background.shutdown();
	}

	/** Runs the app's background tasks, then what they hand back to the main thread. */
	public void runBackground() {
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Serves xml as https://adnotify.example/homeadsystem/ + path. */
	public void serve(String path, String xml) throws IOException {
		Path file = folder.getRoot().toPath().resolve("homeadsystem/" + path);
		Files.createDirectories(file.getParent());
		Files.write(file, xml.getBytes(StandardCharsets.UTF_8));
	}
}
