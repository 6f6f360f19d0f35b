package aries.nio;

import aries.net.CommandRequest;
import aries.net.CommandResponse;

/**
 * Commands as byte arrays: a request is [2-byte level1Key][level2Key][body], a response is
 * [0] for a null body or [1][body].
 */
public class CommandToByteArrayRespondingAdapter {
	public static <T> ByteArrayRespondingProtocol<T> wrap(final CommandProtocol<T> protocol) {
		return new ByteArrayRespondingProtocol<T>() {
			public RequestReceiveHandler handleNewConnectionAndGetRequestHandler(ConnectionHandle connection,
					final RequestSendTarget<T> requestSender) {
				final CommandRequestReceiveHandler handler = protocol.handleNewConnectionAndGetRequestHandler(connection,
						new CommandRequestSendTarget<T>() {
							public void enque(T priority, CommandRequest request, int timeout,
									final CommandResponseReceiveHandler responseHandler, RequestFailHandler failHandler,
									CommandFailureReceiveHandler failureHandler) {
								requestSender.enque(priority, toBytes(request), timeout, new ResponseReceiveHandler() {
									public void handle(byte[] response) {
										responseHandler.handle(toResponse(response));
									}
								}, failHandler, failureHandler);
							}
						});
				return new RequestReceiveHandler() {
					public void handle(byte[] request, int requestorsTimeOut, final ResponseSendTarget responseTarget,
							CommandFailureSendTarget failureTarget) {
						handler.handle(toRequest(request), requestorsTimeOut, new CommandResponseSendTarget() {
							public void enque(CommandResponse response) {
								responseTarget.enque(toBytes(response));
							}
						}, failureTarget);
					}
				};
			}
		};
	}

	static byte[] toBytes(CommandRequest request) {
		byte[] body = request.body == null ? new byte[0] : request.body;
		byte[] bytes = new byte[3 + body.length];
		bytes[0] = (byte) (request.level1Key >>> 8);
		bytes[1] = (byte) request.level1Key;
		bytes[2] = request.level2Key;
		System.arraycopy(body, 0, bytes, 3, body.length);
		return bytes;
	}

	static CommandRequest toRequest(byte[] bytes) {
		byte[] body = new byte[bytes.length - 3];
		System.arraycopy(bytes, 3, body, 0, body.length);
		return new CommandRequest((short) (((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff)), bytes[2], body);
	}

	static byte[] toBytes(CommandResponse response) {
		if (response.nullableBody == null) {
			return new byte[] { 0 };
		}
		byte[] bytes = new byte[1 + response.nullableBody.length];
		bytes[0] = 1;
		System.arraycopy(response.nullableBody, 0, bytes, 1, response.nullableBody.length);
		return bytes;
	}

	static CommandResponse toResponse(byte[] bytes) {
		if (bytes[0] == 0) {
			return new CommandResponse(null);
		}
		byte[] body = new byte[bytes.length - 1];
		System.arraycopy(bytes, 1, body, 0, body.length);
		return new CommandResponse(body);
	}
}
