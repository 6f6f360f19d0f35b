package com.aries.view.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.aries.view.config.ConfigValue;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class LoupeonApiTest {
	/** A Loupeon server that holds only the given guid. */
	private static HttpServer server(String guid) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			byte[] body = String.valueOf(query.contains("guid=" + guid + "&")).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	@Test
	void theFirstServerHoldingTheGuidGivesThePage() throws Exception {
		HttpServer first = server("g1"), second = server("g2");
		try {
			String url2 = "http://127.0.0.1:" + second.getAddress().getPort() + "/";
			ConfigValue.loupeon_server_url = "http://127.0.0.1:" + first.getAddress().getPort() + ", " + url2;
			ConfigValue.loupeon_access_token = "t1, t2";

			assertEquals(url2 + "sqlDetail.do?instanceName=ORCL&guid=g2&accessToken=t2", LoupeonApi.INSTANCE.process("ORCL", "g2"));
			assertNull(LoupeonApi.INSTANCE.process("ORCL", "g3"));
		} finally {
			first.stop(0);
			second.stop(0);
		}
	}
}
