package com.aries.view;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.aries.view.config.ConfigValue;

import java.net.HttpURLConnection;
import java.net.URL;

import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ServerExtendsTest {
	private ServerExtends server;

	private HttpURLConnection get(String path) throws Exception {
		server = new ServerExtends(new QueuedThreadPool(8));
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		server.start();
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + connector.getLocalPort() + path).openConnection();
		connection.setInstanceFollowRedirects(false);
		return connection;
	}

	@AfterEach
	void stop() throws Exception {
		server.stop();
		ConfigValue.http_status_code_4xx_redirect_code = -1;
		ConfigValue.http_status_code_4xx_redirect_url = null;
	}

	@Test
	void aNotFoundAnsweredByJettyGetsTheConfiguredCode() throws Exception {
		ConfigValue.http_status_code_4xx_redirect_code = 200;
		assertEquals(200, get("/none").getResponseCode());
	}

	@Test
	void aRedirectUrlIsFollowedWhenSet() throws Exception {
		ConfigValue.http_status_code_4xx_redirect_code = 404;
		ConfigValue.http_status_code_4xx_redirect_url = "/login";
		HttpURLConnection connection = get("/none");
		assertEquals(302, connection.getResponseCode());
		assertEquals("/login", new URL(connection.getHeaderField("Location")).getPath());
	}
}
