package aries.nio;

/**
 * Requests and responses as byte arrays; the same shape as CommandProtocol.
 */
public interface ByteArrayRespondingProtocol<T> {
	RequestReceiveHandler handleNewConnectionAndGetRequestHandler(ConnectionHandle connection,
			RequestSendTarget<T> requestSender);

	interface RequestSendTarget<T> {
		void enque(T priority, byte[] request, int timeout, ResponseReceiveHandler responseHandler,
				RequestFailHandler failHandler, CommandFailureReceiveHandler failureHandler);
	}

	interface ResponseReceiveHandler {
		void handle(byte[] response);
	}

	interface RequestReceiveHandler {
		void handle(byte[] request, int requestorsTimeOut, ResponseSendTarget responseTarget,
				CommandFailureSendTarget failureTarget);
	}

	interface ResponseSendTarget {
		void enque(byte[] response);
	}
}
