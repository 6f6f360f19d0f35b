package aries.nio;

import aries.net.CommandRequest;
import aries.net.CommandResponse;
import aries.net.NotAvailableCommandException;

import java.io.IOException;

public class BlockingRequestUtil {
	/**
	 * Queues the request; the future gives its answer.
	 *
	 * @param timeout milliseconds, 0 for none
	 */
	public static <T> CommandResponseFuture send(CommandRequest request, int timeout,
			CommandRequestSendTarget<T> target, T priority) {
		CommandResponseFuture future = new CommandResponseFuture();
		target.enque(priority, request, timeout, future, future, future);
		return future;
	}

	/**
	 * Sends the request and waits for its answer.
	 */
	public static <T> CommandResponse receiveResponse(CommandRequest request, int timeout,
			CommandRequestSendTarget<T> target, T priority) throws ResponseTimeOutException, IOException,
			NotAvailableCommandException, InternalErrorException, InvalidSessionStatusException, InterruptedException {
		return send(request, timeout, target, priority).get();
	}
}
