package aries.nio;

/**
 * The application side of a connection that speaks commands.
 */
public interface CommandProtocol<T> {
	/**
	 * Called once for each new connection; requestSender sends requests to the other side, the
	 * returned handler takes the other side's requests.
	 */
	CommandRequestReceiveHandler handleNewConnectionAndGetRequestHandler(
			ConnectionHandle connection, CommandRequestSendTarget<T> requestSender);
}
