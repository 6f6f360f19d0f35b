package aries.nio;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.Executor;

/**
 * One TCP connection: a reader loop on the thread that runs it and a writer loop on the executor.
 */
public class ConnectionHandle {
	private static final int POLL_MILLIS = 500;
	private static final int WRITER_IDLE_MILLIS = 1000;

	private final Socket socket;
	private final ConnectionInfo connectionInfo;
	private final Object sendSignal = new Object();
	private boolean sendRequested = false;
	private volatile String closeReasonOrNull = null;

	private ConnectionHandle(Socket socket) {
		this.socket = socket;
		this.connectionInfo = new ConnectionInfo((InetSocketAddress) socket.getLocalSocketAddress(),
				(InetSocketAddress) socket.getRemoteSocketAddress());
	}

	public ConnectionInfo getConnectionInfo() {
		return connectionInfo;
	}

	public boolean isConnected() {
		return closeReasonOrNull == null;
	}

	public String getCloseReasonOrNull() {
		return closeReasonOrNull;
	}

	/**
	 * Closes the connection; the first reason given is kept.
	 */
	public void requestToClose(String reason) {
		synchronized (sendSignal) {
			if (closeReasonOrNull != null) {
				return;
			}
			closeReasonOrNull = reason;
			sendSignal.notifyAll();
		}
		try {
			socket.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Tells the writer that something may be ready to send.
	 */
	public void wakeUpSender() {
		synchronized (sendSignal) {
			sendRequested = true;
			sendSignal.notifyAll();
		}
	}

	private void waitForSendRequest() throws InterruptedException {
		synchronized (sendSignal) {
			if (!sendRequested && isConnected()) {
				sendSignal.wait(WRITER_IDLE_MILLIS);
			}
			sendRequested = false;
		}
	}

	/**
	 * Runs the protocol on the connected socket until the connection closes or the stopper is
	 * requested, then closes the socket.
	 */
	public static void run(Socket socket, ByteStreamProtocol protocol, Executor executor, Stopper stopper) {
		final ConnectionHandle connection = new ConnectionHandle(socket);
		final ConnectionHandler handler;
		try {
			handler = protocol.handleNewConnection(connection);
		} catch (RuntimeException e) {
			connection.requestToClose(e.toString());
			throw e;
		}
		try {
			final OutputStream out = new BufferedOutputStream(socket.getOutputStream(), 16384);
			executor.execute(new Runnable() {
				public void run() {
					connection.writeLoop(handler, out);
				}
			});
			socket.setSoTimeout(POLL_MILLIS);
			connection.readLoop(handler, socket.getInputStream(), stopper);
		} catch (IOException e) {
			connection.requestToClose(e.toString());
		} catch (RuntimeException e) {
			connection.requestToClose(e.toString());
		} finally {
			handler.handleClosed();
		}
	}

	private void readLoop(ConnectionHandler handler, InputStream in, Stopper stopper) throws IOException {
		byte[] buffer = new byte[16384];
		while (isConnected()) {
			if (stopper.isRequested()) {
				requestToClose("Stop requested");
				return;
			}
			int n;
			try {
				n = in.read(buffer);
			} catch (SocketTimeoutException e) {
				continue;
			}
			if (n < 0) {
				requestToClose("Closed by the other side");
				return;
			}
			handler.handleReceived(buffer, 0, n);
		}
	}

	private void writeLoop(ConnectionHandler handler, OutputStream out) {
		try {
			while (isConnected()) {
				byte[] bytes = handler.pollToSendOrNull();
				if (bytes != null) {
					out.write(bytes);
				} else {
					out.flush();
					waitForSendRequest();
				}
			}
		} catch (IOException e) {
			requestToClose(e.toString());
		} catch (InterruptedException e) {
			requestToClose(e.toString());
		} catch (RuntimeException e) {
			requestToClose(e.toString());
		}
	}
}
