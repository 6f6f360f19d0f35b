package com.aries.view.smtp;

import com.aries.view.Logger;
import com.aries.view.config.ConfigValue;
import com.aries.view.smtp.def.SMTPProtocolTypeDef;
import com.aries.view.smtp.model.SMTPModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/** Sends one mail over SMTP (plain, SSL or STARTTLS, with AUTH LOGIN when asked). */
public class SMTPAdapter {
	private static final int TIMEOUT_MILLIS = 10000;

	/** @return whether the server accepted the mail; failures are logged, not thrown. */
	public static boolean send(SMTPModel model, String subject, String content, boolean html) {
		if (model == null || model.getReceiver() == null || model.getReceiver().length == 0) {
			Logger.warn("SMTP mail not sent: no SMTP setting or no receiver. subject=" + subject);
			return false;
		}
		try {
			new Session(model).send(subject, content, html);
			return true;
		} catch (IOException | RuntimeException e) {
			Logger.error("SMTP mail not sent. host=" + model.getHost() + ":" + model.getPort() + ", subject=" + subject + ", reason=" + e);
			return false;
		}
	}

	static String encodeWord(String text) {
		return "=?UTF-8?B?" + Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)) + "?=";
	}

	static String message(SMTPModel model, String subject, String content, boolean html) {
		String from = model.getAlias() != null && !model.getAlias().isEmpty()
				? encodeWord(model.getAlias()) + " <" + model.getSender() + ">" : "<" + model.getSender() + ">";
		StringBuilder sb = new StringBuilder();
		sb.append("From: ").append(from).append("\r\n");
		sb.append("To: ").append(String.join(", ", model.getReceiver())).append("\r\n");
		sb.append("Subject: ").append(encodeWord(subject == null ? "" : subject)).append("\r\n");
		sb.append("Date: ").append(new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).format(new Date())).append("\r\n");
		sb.append("MIME-Version: 1.0\r\n");
		sb.append("Content-Type: text/").append(html ? "html" : "plain").append("; charset=UTF-8\r\n");
		sb.append("Content-Transfer-Encoding: base64\r\n\r\n");
		String body = Base64.getEncoder().encodeToString((content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
		for (int i = 0; i < body.length(); i += 76) {
			sb.append(body, i, Math.min(body.length(), i + 76)).append("\r\n");
		}
		return sb.toString();
	}

	private static class Session {
		private final SMTPModel model;
		private Socket socket;
		private BufferedReader in;
		private OutputStream out;

		Session(SMTPModel model) {
			this.model = model;
		}

		void send(String subject, String content, boolean html) throws IOException {
			SMTPProtocolTypeDef protocol = model.getProtocol() == null ? SMTPProtocolTypeDef.NONE : model.getProtocol();
			Socket plain = new Socket();
			plain.connect(new InetSocketAddress(model.getHost(), model.getPort()), TIMEOUT_MILLIS);
			open(protocol == SMTPProtocolTypeDef.SSL ? startTls(plain) : plain);
			try {
				expect(220);
				String helo = "EHLO " + localHostName();
				command(helo, 250);
				if (protocol == SMTPProtocolTypeDef.TLS) {
					command("STARTTLS", 220);
					open(startTls(socket));
					command(helo, 250);
				}
				if (model.getUseAuth()) {
					command("AUTH LOGIN", 334);
					write(base64(model.getId()), true);
					expect(334);
					write(base64(model.getPassword()), true);
					expect(235);
				}
				command("MAIL FROM:<" + model.getSender() + ">", 250);
				for (String receiver : model.getReceiver()) {
					command("RCPT TO:<" + receiver.trim() + ">", 250);
				}
				command("DATA", 354);
				write(message(model, subject, content, html) + ".", true);
				expect(250);
				command("QUIT", 221);
			} finally {
				socket.close();
			}
		}

		private Socket startTls(Socket plain) throws IOException {
			SSLSocket ssl = (SSLSocket) sslSocketFactory().createSocket(plain, model.getHost(), model.getPort(), true);
			if (!ConfigValue.smtp_trust_all_hosts) {
				SSLParameters params = ssl.getSSLParameters();
				params.setEndpointIdentificationAlgorithm("HTTPS");
				ssl.setSSLParameters(params);
			}
			ssl.startHandshake();
			return ssl;
		}

		/** With smtp_trust_all_hosts, any server certificate is accepted. */
		private static SSLSocketFactory sslSocketFactory() throws IOException {
			if (!ConfigValue.smtp_trust_all_hosts) {
				return (SSLSocketFactory) SSLSocketFactory.getDefault();
			}
			try {
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(null, new TrustManager[] {new X509TrustManager() {
					public void checkClientTrusted(X509Certificate[] chain, String authType) {
					}

					public void checkServerTrusted(X509Certificate[] chain, String authType) {
					}

					public X509Certificate[] getAcceptedIssuers() {
						return new X509Certificate[0];
					}
				}}, null);
				return context.getSocketFactory();
			} catch (GeneralSecurityException e) {
				throw new IOException(e);
			}
		}

		private void open(Socket s) throws IOException {
			socket = s;
			socket.setSoTimeout(TIMEOUT_MILLIS);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			out = socket.getOutputStream();
		}

		private void command(String line, int expectedCode) throws IOException {
			write(line, false);
			expect(expectedCode);
		}

		/** @param hidden credentials or mail text, left out of the debug log */
		private void write(String line, boolean hidden) throws IOException {
			if (model.getDebug()) {
				Logger.info("SMTP > " + (hidden ? "..." : line));
			}
			out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
		}

		/** Reads one reply, with its continuation lines ("250-..."), and checks its code. */
		private void expect(int expectedCode) throws IOException {
			String line;
			do {
				line = in.readLine();
				if (line == null) {
					throw new IOException("SMTP server closed the connection");
				}
				if (model.getDebug()) {
					Logger.info("SMTP < " + line);
				}
			} while (line.length() > 3 && line.charAt(3) == '-');
			if (!line.startsWith(String.valueOf(expectedCode))) {
				throw new IOException("SMTP server answered '" + line + "', expected " + expectedCode);
			}
		}

		private static String base64(String s) {
			return Base64.getEncoder().encodeToString((s == null ? "" : s).getBytes(StandardCharsets.UTF_8));
		}

		private static String localHostName() {
			try {
				return InetAddress.getLocalHost().getHostName();
			} catch (IOException e) {
				return "localhost";
			}
		}
	}
}
