package aries.nio;

/**
 * A protocol that exchanges whole byte arrays: each handleReceived call is one array the other
 * side sent, each polled array goes to the other side as one.
 */
public interface ByteArrayExchangingProtocol {
	ConnectionHandler handleNewConnection(ConnectionHandle connection);
}
