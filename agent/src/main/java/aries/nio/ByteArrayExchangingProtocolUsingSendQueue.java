package aries.nio;

/**
 * Exchanges whole messages of any size; each message to send is queued with a priority.
 */
public interface ByteArrayExchangingProtocolUsingSendQueue<T> {
	ReceiveHandler handleNewConnection(ConnectionHandle connection, SendTarget<T> sendTarget);

	interface SendTarget<T> {
		/**
		 * @return false when the send queue refused the message
		 */
		boolean enque(T priority, byte[] message);
	}

	interface ReceiveHandler {
		void handleReceived(byte[] message);

		void handleClosed();
	}
}
