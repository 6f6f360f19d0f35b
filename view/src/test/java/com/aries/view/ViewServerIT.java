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
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The packaged view server home (view/target/view-server), started and stopped the way an operator does. */
class ViewServerIT {
	@TempDir
	Path home;

	private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
	private int port;

	private Path viewJar() throws Exception {
		try (DirectoryStream<Path> jars = Files.newDirectoryStream(home.resolve("lib"), "aries-view-*.jar")) {
			return jars.iterator().next();
		}
	}

	private Process main(String command) throws Exception {
		String jar = "../lib/" + viewJar().getFileName();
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

	/** The file sent as the extension page's upload form sends it (field mng_file). */
	private HttpResponse<String> upload(String path, Path file) throws Exception {
		String boundary = "----" + System.nanoTime();
		byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"mng_file\"; filename=\"" + file.getFileName()
				+ "\"\r\nContent-Type: application/java-archive\r\n\r\n").getBytes(StandardCharsets.UTF_8);
		byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path))
				.header("Content-Type", "multipart/form-data; boundary=" + boundary)
				.POST(HttpRequest.BodyPublishers.ofByteArrays(List.of(head, Files.readAllBytes(file), tail))).build();
		return client.send(request, HttpResponse.BodyHandlers.ofString());
	}

	private static String location(HttpResponse<String> response) {
		return response.headers().firstValue("Location").orElse("");
	}

	@BeforeEach
	void copyTheHome() throws Exception {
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
	}

	private Process start() throws Exception {
		Process server = main("start");
		HttpResponse<String> first = null;
		for (int i = 0; i < 120 && first == null; i++) {
			try {
				first = send("/login", null);
			} catch (java.io.IOException notYet) {
				Thread.sleep(500);
			}
		}
		if (first == null) {
			server.destroyForcibly();
		}
		assertNotNull(first, String.join("\n", Files.readAllLines(home.resolve("start.log"))));
		return server;
	}

	private void stop(Process server) throws Exception {
		main("stop").waitFor(60, TimeUnit.SECONDS);
		boolean stopped = server.waitFor(60, TimeUnit.SECONDS);
		server.destroyForcibly();
		assertTrue(stopped);
	}

	@Test
	void startSetupLoginRefusedAndAcceptedThenStop() throws Exception {
		Process server = start();
		try {
			HttpResponse<String> first = send("/login", null);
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
			assertEquals(200, send("/dashboard/realtimeAdmin?locale=en", null).statusCode());
		} finally {
			stop(server);
		}
	}

	@Test
	void anUploadedLoginHandlerDecidesTheSignInUntilRemoved() throws Exception {
		Path source = Paths.get(getClass().getResource("/extension/sample/SignIn.java").toURI());
		Path classes = Files.createDirectory(home.resolve("classes"));
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", viewJar().toString(), "-d", classes.toString(), source.toString()));
		Path jar = home.resolve("signin.jar");
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
			out.putNextEntry(new ZipEntry("sample/SignIn.class"));
			Files.copy(classes.resolve("sample/SignIn.class"), out);
		}

		Process server = start();
		try {
			send("/login/user/setup", "id=admin&name=Admin&password=Adm1n%21pass");
			assertTrue(location(send("/login/page", "id=admin&password=Adm1n%21pass")).endsWith("/"));
			String uploaded = upload("/extension/upload", jar).body();
			assertEquals("../ext/signin.jar", uploaded);
			assertEquals("", send("/extension/add", "type=3&stype=1&id=signin&path=" + uploaded + "&classes%5B%5D=sample.SignIn").body());
			assertEquals("M0466", send("/extension/add", "type=1&stype=1&id=signin&path=" + uploaded + "&classes%5B%5D=sample.SignIn").body());
			send("/extension/property/set", "id=signin&key=password&value=open-sesame");
			assertTrue(send("/extension/property/list?id=signin", null).body().contains("\"value\":\"open-sesame\""));
			assertTrue(send("/extension/list?type=3", null).body().contains("\"isActive\":false"));
		} finally {
			stop(server);
		}
		Thread.sleep(5000); // db.lock is taken as held for 5 s after the stopped server's last touch

		server = start();
		try {
			assertTrue(location(send("/login/page", "id=alice&password=open-sesame")).endsWith("/"));
			assertTrue(send("/extension/list?type=3", null).body().contains("\"isActive\":true"));
			assertTrue(location(send("/login/page", "id=bob&password=wrong")).endsWith("/login"));
			assertTrue(location(send("/login/page", "id=admin&password=Adm1n%21pass")).endsWith("/"));

			assertEquals("", send("/extension/remove", "type=3&id=signin").body());
			assertTrue(location(send("/login/page", "id=alice&password=open-sesame")).endsWith("/login"));
			assertTrue(location(send("/login/page", "id=admin&password=Adm1n%21pass")).endsWith("/"));
		} finally {
			stop(server);
		}
	}
}
