package aries.nio;

/**
 * Frames each array on the stream as a 4-byte big-endian length and the array's bytes. A length
 * above maxArraySize closes the connection.
 */
public class ByteArrayToStreamAdapter {
	public static ByteStreamProtocol wrap(final ByteArrayExchangingProtocol protocol, final int maxArraySize) {
		return new ByteStreamProtocol() {
			public ConnectionHandler handleNewConnection(final ConnectionHandle connection) {
				final ConnectionHandler inner = protocol.handleNewConnection(connection);
				return new ConnectionHandler() {
					private final byte[] header = new byte[4];
					private int headerRead = 0;
					private byte[] array = null;
					private int arrayRead = 0;

					public void handleReceived(byte[] buffer, int offset, int length) {
						int end = offset + length;
						while (offset < end && connection.isConnected()) {
							if (array == null) {
								int n = Math.min(end - offset, 4 - headerRead);
								System.arraycopy(buffer, offset, header, headerRead, n);
								headerRead += n;
								offset += n;
								if (headerRead < 4) {
									return;
								}
								headerRead = 0;
								int size = ((header[0] & 0xff) << 24) | ((header[1] & 0xff) << 16)
										| ((header[2] & 0xff) << 8) | (header[3] & 0xff);
								if (size < 0 || size > maxArraySize) {
									connection.requestToClose("Invalid array size " + size + " (max " + maxArraySize + ")");
									return;
								}
								if (size == 0) {
									inner.handleReceived(header, 0, 0);
									continue;
								}
								array = new byte[size];
								arrayRead = 0;
							}
							int n = Math.min(end - offset, array.length - arrayRead);
							System.arraycopy(buffer, offset, array, arrayRead, n);
							arrayRead += n;
							offset += n;
							if (arrayRead == array.length) {
								byte[] complete = array;
								array = null;
								inner.handleReceived(complete, 0, complete.length);
							}
						}
					}

					public byte[] pollToSendOrNull() {
						byte[] a = inner.pollToSendOrNull();
						if (a == null) {
							return null;
						}
						byte[] framed = new byte[4 + a.length];
						framed[0] = (byte) (a.length >>> 24);
						framed[1] = (byte) (a.length >>> 16);
						framed[2] = (byte) (a.length >>> 8);
						framed[3] = (byte) a.length;
						System.arraycopy(a, 0, framed, 4, a.length);
						return framed;
					}

					public void handleClosed() {
						inner.handleClosed();
					}
				};
			}
		};
	}
}
