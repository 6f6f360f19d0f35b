package aries.nio;

/**
 * One connection as a layer of the protocol stack sees it. The connection's reader thread calls
 * handleReceived and, at the end, handleClosed; its writer thread calls pollToSendOrNull whenever
 * ConnectionHandle.wakeUpSender was called or a second has passed. The received buffer is reused
 * after the call.
 */
public interface ConnectionHandler {
	void handleReceived(byte[] buffer, int offset, int length);

	/**
	 * The next bytes to send, or null when nothing is ready.
	 */
	byte[] pollToSendOrNull();

	void handleClosed();
}
