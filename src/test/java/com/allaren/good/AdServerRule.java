package com.allaren.good;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import adserver.AdServer;

/**
 * Runs the stand-in home-ad server of stubs/ on a folder of its own, and sends the app's requests
 * for http://adnotify.example/ to it through Java's proxy setting.
 */
public class AdServerRule extends ExternalResource {
	private final TemporaryFolder folder = new TemporaryFolder();
	private HttpServer server;

	@Override
	protected void before() throws Throwable {
		folder.create();
		server = AdServer.start(folder.getRoot().toPath(), 0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@Override
	protected void after() {
		server.stop(0);
		folder.delete();
	}

	/** Serves xml as http://adnotify.example/homeadsystem/ + path. */
	public void serve(String path, String xml) throws IOException {
		Path file = folder.getRoot().toPath().resolve("homeadsystem/" + path);
		Files.createDirectories(file.getParent());
		Files.write(file, xml.getBytes(StandardCharsets.UTF_8));
	}
}
