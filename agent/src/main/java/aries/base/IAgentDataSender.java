/*
 * Contract for sending records and raw bytes at a priority; the enqueue methods report whether the
 * data was accepted.
 */
package aries.base;

public interface IAgentDataSender {
	boolean enqueueSendingRecordAndGetResult(AgentSendPriority priority, byte[] recordArray);

	boolean enqueueSendingRawDataAndGetResult(AgentSendPriority priority, byte[] array);

	void sendRawData(AgentSendPriority priority, byte[] array);
}
