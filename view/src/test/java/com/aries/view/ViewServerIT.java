package com.aries.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The packaged view server home (view/target/view-server), started and stopped the way an operator does. */
class ViewServerIT {
	@TempDir
	Path home;

	private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
	private int port;

	private Process main(String command) throws Exception {
		String jar;
		try (DirectoryStream<Path> jars = Files.newDirectoryStream(home.resolve("lib"), "aries-view-*.jar")) {
			jar = "../lib/" + jars.iterator().next().getFileName();
		}
		ProcessBuilder builder = new ProcessBuilder("java", "-Djennifer.viewserver.config=../conf/server_view.conf", "-jar", jar, command)
				.directory(home.resolve("bin").toFile()).redirectErrorStream(true).redirectOutput(home.resolve(command + ".log").toFile());
		builder.environment().put("JENNIFER_VIEW_SERVER_HOME", "..");
		return builder.start();
	}

	private HttpResponse<String> send(String path, String form) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path));
		if (form != null) {
			request.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form));
		}
		return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	private static String location(HttpResponse<String> response) {
		return response.headers().firstValue("Location").orElse("");
	}

	@Test
	void startSetupLoginRefusedAndAcceptedThenStop() throws Exception {
		Path packaged = Paths.get("target/view-server");
		for (String folder : new String[] { "lib", "webapp", "conf", "bin" }) {
			try (Stream<Path> files = Files.walk(packaged.resolve(folder))) {
				for (Path file : (Iterable<Path>) files::iterator) {
					Files.copy(file, home.resolve(packaged.relativize(file).toString()));
				}
			}
		}
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Path conf = home.resolve("conf/server_view.conf");
		String settings = new String(Files.readAllBytes(conf), StandardCharsets.UTF_8).replace("listen_port=7900", "listen_port=" + port);
		Files.write(conf, settings.getBytes(StandardCharsets.UTF_8));

		Process server = main("start");
		try {
			HttpResponse<String> first = null;
			for (int i = 0; i < 120 && first == null; i++) {
				try {
					first = send("/login", null);
				} catch (java.io.IOException notYet) {
					Thread.sleep(500);
				}
			}
			assertNotNull(first, String.join("\n", Files.readAllLines(home.resolve("start.log"))));
			assertEquals(302, first.statusCode());
			assertTrue(location(first).endsWith("/login/setup"));
			assertTrue(send("/login/setup", null).body().contains("action=\"/login/user/setup\""));
			assertEquals("M0478", send("/login/user/setup", "id=admin&name=Admin&password=Adm1n%21pass").body());

			assertTrue(location(send("/login/page", "id=admin&password=wrong")).endsWith("/login"));
			assertTrue(location(send("/dashboard", null)).contains("/login"));

			assertTrue(location(send("/login/page", "id=admin&password=Adm1n%21pass")).endsWith("/"));
			HttpResponse<String> dashboard = send("/dashboard/realtimeAdmin", null);
			assertEquals(200, dashboard.statusCode());
			assertTrue(dashboard.body().contains("/logout"), dashboard.body());
		} finally {
			main("stop").waitFor(60, TimeUnit.SECONDS);
			boolean stopped = server.waitFor(60, TimeUnit.SECONDS);
			server.destroyForcibly();
			assertTrue(stopped);
		}
	}
}
