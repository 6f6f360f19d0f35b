package aries.nio;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.Executor;

public class ByteStreamServer {
	/**
	 * Accepts connections until the stopper is requested and runs the protocol on each; the
	 * executor runs two threads for each connection. The stopper closes the connections too.
	 */
	public static void run(final Executor executor, ServerSocket serverSocket, final ByteStreamProtocol protocol,
			final Stopper stopper) throws IOException {
		serverSocket.setSoTimeout(500);
		try {
			while (!stopper.isRequested()) {
				final Socket socket;
				try {
					socket = serverSocket.accept();
				} catch (SocketTimeoutException e) {
					continue;
				}
				socket.setTcpNoDelay(true);
				executor.execute(new Runnable() {
					public void run() {
						ConnectionHandle.run(socket, protocol, executor, stopper);
					}
				});
			}
		} finally {
			serverSocket.close();
		}
	}
}
