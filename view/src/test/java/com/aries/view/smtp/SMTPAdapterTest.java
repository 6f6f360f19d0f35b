package com.aries.view.smtp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aries.view.smtp.model.SMTPModel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class SMTPAdapterTest {
	/** A one-mail SMTP server on the loopback; answers RCPT TO with rcptReply. Returns the lines it received. */
	static CompletableFuture<List<String>> serve(ServerSocket server, String rcptReply) {
		return CompletableFuture.supplyAsync(() -> {
			List<String> lines = new ArrayList<>();
			try (Socket s = server.accept()) {
				s.setSoTimeout(5000);
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
				OutputStream out = s.getOutputStream();
				out.write("220 test\r\n".getBytes());
				boolean data = false;
				String line;
				while ((line = in.readLine()) != null) {
					lines.add(line);
					String reply = null;
					if (data) {
						if (line.equals(".")) {
							data = false;
							reply = "250 queued";
						}
					} else if (line.startsWith("EHLO")) {
						reply = "250-test\r\n250 AUTH LOGIN";
					} else if (line.equals("AUTH LOGIN") || lines.size() == 3) {
						reply = "334 next";
					} else if (lines.size() == 4) {
						reply = "235 ok";
					} else if (line.startsWith("RCPT")) {
						reply = rcptReply;
					} else if (line.equals("DATA")) {
						data = true;
						reply = "354 go";
					} else if (line.equals("QUIT")) {
						out.write("221 bye\r\n".getBytes());
						break;
					} else {
						reply = "250 ok";
					}
					if (reply != null) {
						out.write((reply + "\r\n").getBytes());
					}
				}
			} catch (Exception e) {
				lines.add("server error " + e);
			}
			return lines;
		});
	}

	private static SMTPModel model(int port) {
		SMTPModel m = new SMTPModel();
		m.setHost("127.0.0.1");
		m.setPort(port);
		m.setUseAuth(true);
		m.setId("user");
		m.setPassword("secret");
		m.setSender("aries@example.com");
		m.setAlias("Aries");
		m.setReceiver(new String[] {"ops@example.com"});
		return m;
	}

	@Test
	void sendsOneMailWithLoginAndBase64Body() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			CompletableFuture<List<String>> received = serve(server, "250 ok");

			assertTrue(SMTPAdapter.send(model(server.getLocalPort()), "Alert", "<b>down</b>", true));

			List<String> lines = received.get(5, TimeUnit.SECONDS);
			assertEquals(Base64.getEncoder().encodeToString("user".getBytes()), lines.get(2));
			assertEquals(Base64.getEncoder().encodeToString("secret".getBytes()), lines.get(3));
			assertTrue(lines.contains("MAIL FROM:<aries@example.com>"));
			assertTrue(lines.contains("RCPT TO:<ops@example.com>"));
			assertTrue(lines.contains("Content-Type: text/html; charset=UTF-8"));
			String body = lines.get(lines.indexOf("Content-Transfer-Encoding: base64") + 2);
			assertEquals("<b>down</b>", new String(Base64.getDecoder().decode(body), StandardCharsets.UTF_8));
		}
	}

	@Test
	void reportsARefusedReceiver() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			serve(server, "550 no such user");

			assertFalse(SMTPAdapter.send(model(server.getLocalPort()), "Alert", "text", false));
			assertFalse(SMTPAdapter.send(null, "Alert", "text", false));
		}
	}
}
