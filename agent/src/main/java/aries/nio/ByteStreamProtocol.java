package aries.nio;

/**
 * A protocol over a byte stream: received bytes come in pieces of any size.
 */
public interface ByteStreamProtocol {
	ConnectionHandler handleNewConnection(ConnectionHandle connection);
}
