package aries.nio;

import aries.net.CommandRequest;

public interface CommandRequestReceiveHandler {
	/**
	 * Answers through responseTarget or failureTarget, once. Called on the connection's reader
	 * thread: hand long work to another thread.
	 *
	 * @param requestorsTimeOut the time-out (ms) the requesting side waits for, 0 for none
	 */
	void handle(CommandRequest request, int requestorsTimeOut,
			CommandResponseSendTarget responseTarget, CommandFailureSendTarget failureTarget);
}
