/*
 * Wraps a Jetty session to send text or binary frames with a bounded wait, and reads the login
 * user from the HTTP session behind the upgrade request. Each send adds its size to the per-type
 * outbound counter in WebsocketMonitor. It then blocks on the send future for up to
 * SEND_TIMEOUT_SECOND seconds.
 */
package com.aries.view.websocket;

import com.aries.view.Logger;
import com.aries.view.domain.LoginUser;
import com.aries.view.selfmonitor.WebsocketMonitor;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.jetty.websocket.api.RemoteEndpoint;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.servlet.ServletUpgradeRequest;

public class ConnectionWithDataCheck {

	private Session session;
	private static final short SEND_TIMEOUT_SECOND = 4;
	private WebsocketType type;

	ConnectionWithDataCheck(Session session, WebsocketType type) {
		this.session = session;
		this.type = type;
	}

	public Session getSession() {
		return session;
	}

	public void sendStringByFuture(String data) throws IOException, TimeoutException {
		sendByFuture(new StringSender(data));
	}

	public void sendBytesByFuture(ByteBuffer byteBuffer) throws IOException, TimeoutException {
		sendByFuture(new ByteSender(byteBuffer));
	}

	private void sendByFuture(Sender sender) throws IOException, TimeoutException {

		// A closed session turns the send into a silent no-op, so callers get no error and need
		// isOpen to know when to stop.
		if (!session.isOpen()) {
			return;
		}

		Future<Void> future = null;

		try {
			future = sender.sendByFuture(session.getRemote());
			// Blocks the calling thread up to 4 seconds for the frame to be written.
			future.get(SEND_TIMEOUT_SECOND, TimeUnit.SECONDS);
		} catch (final ExecutionException ex) {
			// checkAfterThrowSpecificException always throws: an IOException cause is rethrown
			// as-is, and any other cause is wrapped in RuntimeException.
			checkAfterThrowSpecificException(ex);

		} catch (final InterruptedException e) {
			Logger.error(e);
			// Restores the interrupt flag; the method then returns normally without rethrowing.
			Thread.currentThread().interrupt();
		} catch (final TimeoutException e) {
			logMessageIfSendTimeout(e);
			// Requests cancellation of the pending write, then rethrows so the caller can stop
			// sending.
			future.cancel(true);
			throw e;
		}
	}

	private void checkAfterThrowSpecificException(Exception exception) throws IOException {

		Throwable cause = exception.getCause();
		if (cause instanceof IOException) {
			IOException io = (IOException) cause;

			throw io;
		} else {
			throw new RuntimeException(cause);
		}
	}

	public boolean isOpen() {
		return session.isOpen();
	}

	private class ByteSender implements Sender {

		private ByteBuffer byteBuffer;

		public ByteSender(ByteBuffer byteBuffer) {
			this.byteBuffer = byteBuffer;
		}

		public Future<Void> sendByFuture(RemoteEndpoint remoteEndpoint) {
			// Counts the buffer's capacity, not its remaining bytes, before the send is attempted.
			WebsocketMonitor.INSTANCE.getResourceByType().get(type).getOutBoundBytes().addAndGet(byteBuffer.capacity());
			return remoteEndpoint.sendBytesByFuture(byteBuffer);
		}
	}

	private class StringSender implements Sender {

		private String message;

		public StringSender(String message) {
			this.message = message;
		}

		public Future<Void> sendByFuture(RemoteEndpoint remoteEndpoint) {
			// Counts characters, not encoded bytes.
			WebsocketMonitor.INSTANCE.getResourceByType().get(type).getOutBoundBytes().addAndGet(message.length());
			return remoteEndpoint.sendStringByFuture(message);
		}
	}

	private interface Sender {
		Future<Void> sendByFuture(RemoteEndpoint remoteEndpoint);
	}

	private void logMessageIfSendTimeout(Exception e) {

		Logger.error("Websocket can not sendMessage to browser in " + SEND_TIMEOUT_SECOND + " second. "
				+ "Check network between ViewServer and Browser.");
		Logger.error("Remote: id => " + getLoginUser().getId() + ", ip => " + session.getRemoteAddress().getAddress().toString());
		Logger.error(e);
	}

	LoginUser getLoginUser() {

		try {
			// Reads the "ariesuser" attribute, which may be null; an HTTP session that is no
			// longer available yields a new empty LoginUser instead.
			return (LoginUser) ((ServletUpgradeRequest) session.getUpgradeRequest()).getSession()
					.getAttribute("ariesuser");
		} catch (IllegalStateException illegalStateException) {
			// The HTTP session is no longer available.
			return new LoginUser();
		}
	}
}
