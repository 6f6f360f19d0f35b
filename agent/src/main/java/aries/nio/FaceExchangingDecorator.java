package aries.nio;

import java.util.Arrays;

/**
 * Each side first sends the face bytes and checks that the other side's stream starts with the
 * same bytes; a different start closes the connection.
 */
public class FaceExchangingDecorator {
	public static ByteStreamProtocol wrap(final ByteStreamProtocol protocol, final byte[] face) {
		return new ByteStreamProtocol() {
			public ConnectionHandler handleNewConnection(final ConnectionHandle connection) {
				final ConnectionHandler inner = protocol.handleNewConnection(connection);
				return new ConnectionHandler() {
					private boolean faceSent = false;
					private final byte[] receivedFace = new byte[face.length];
					private int faceReceived = 0;

					public void handleReceived(byte[] buffer, int offset, int length) {
						if (faceReceived < face.length) {
							int n = Math.min(length, face.length - faceReceived);
							System.arraycopy(buffer, offset, receivedFace, faceReceived, n);
							faceReceived += n;
							offset += n;
							length -= n;
							if (faceReceived < face.length) {
								return;
							}
							if (!Arrays.equals(face, receivedFace)) {
								connection.requestToClose("Unknown protocol: the other side's face is not " + new String(face));
								return;
							}
						}
						if (length > 0 && connection.isConnected()) {
							inner.handleReceived(buffer, offset, length);
						}
					}

					public byte[] pollToSendOrNull() {
						synchronized (this) {
							if (!faceSent) {
								faceSent = true;
								return face.clone();
							}
						}
						return inner.pollToSendOrNull();
					}

					public void handleClosed() {
						inner.handleClosed();
					}
				};
			}
		};
	}
}
