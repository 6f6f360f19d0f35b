/*
 * Marshals a finished transaction record and sends it with priority LOSABLE_LOW and code 6. The
 * send is either queued or made directly on the calling thread.
 */
package aries.runtime.tracer.service;

import aries.base.AgentSendPriority;
import aries.base.RawDataSender;
import aries.base.config.ConfigCache;
import aries.runtime.recorder.active.RawDataFromAgentObject;
import aries.util.ImmutableByteArray;

class TransactionSender {
	static void tryToSend(final TransactionMarshalData record) {
		// The flag is read from the config on every call, so a change applies to the next
		// transaction.
		boolean sendInApplicationThread = ConfigCache.getBoolean("send_transaction_in_application_thread");
		ImmutableByteArray rawData = RawDataFromAgentObject.marshallTransaction(record);
		if (!sendInApplicationThread) {
			RawDataSender.enqueSending(AgentSendPriority.LOSABLE_LOW, 6, rawData);
		} else {
			RawDataSender.send(AgentSendPriority.LOSABLE_LOW, 6, rawData);
		}
	}
}
