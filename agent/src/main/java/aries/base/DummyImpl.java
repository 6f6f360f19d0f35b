/*
 * Do-nothing implementation of request dispatching and data sending, shared as one instance.
 * process returns null, both enqueue methods report false so nothing counts as queued, and
 * sendRawData and close discard their input.
 */
package aries.base;

import aries.net.CommandRequest;
import aries.net.NotAvailableCommandException;

public class DummyImpl implements IRequestDispatcher, IAgentDataSender {

	private static final DummyImpl INSTANCE = new DummyImpl();

	public static DummyImpl getInstance() {
		return INSTANCE;
	}

	@Override
	public byte[] process(CommandRequest commandRequest)
			throws NotAvailableCommandException {
		return null;
	}

	@Override
	public boolean enqueueSendingRecordAndGetResult(AgentSendPriority priority, byte[] recordArray) {
		return false;
	}

	@Override
	public boolean enqueueSendingRawDataAndGetResult(AgentSendPriority priority, byte[] array) {
		return false;
	}

	@Override
	public void sendRawData(AgentSendPriority priority, byte[] array) {
	}

	public void close() {
	}
}
