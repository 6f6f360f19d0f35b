package aries.nio;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.Executor;

public class ByteStreamClient {
	/**
	 * Connects and runs the protocol until the connection closes or the stopper is requested.
	 * The executor runs the connection's writer and must have a thread free for it.
	 */
	public static void run(Executor executor, InetSocketAddress address, int connectTimeout,
			ByteStreamProtocol protocol, Stopper stopper) throws ConnectFailException {
		Socket socket = new Socket();
		try {
			socket.connect(address, connectTimeout);
			socket.setTcpNoDelay(true);
		} catch (IOException e) {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
			throw new ConnectFailException(e.toString());
		}
		ConnectionHandle.run(socket, protocol, executor, stopper);
	}
}
