package aries.nio;

import aries.net.CommandRequest;

public interface CommandRequestSendTarget<T> {
	/**
	 * Queues the request with the priority; exactly one of the handlers' methods is called later.
	 *
	 * @param timeout milliseconds to wait for the answer, 0 for no time-out
	 */
	void enque(T priority, CommandRequest request, int timeout,
			CommandResponseReceiveHandler responseHandler,
			RequestFailHandler failHandler,
			CommandFailureReceiveHandler failureHandler);
}
