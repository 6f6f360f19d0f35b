package aries.base;

/**
 * Holds the control module's data sender for the base and runtime classes; nothing is sent until one is set.
 */
public class AgentDataSenderKeeper {
	private static volatile IAgentDataSender sender;

	private AgentDataSenderKeeper() {
	}

	public static void set(IAgentDataSender agentDataSender) {
		sender = agentDataSender;
	}

	public static boolean enqueueSendingRecordAndGetResult(AgentSendPriority priority, byte[] recordArray) {
		IAgentDataSender s = sender;
		return s != null && s.enqueueSendingRecordAndGetResult(priority, recordArray);
	}

	public static boolean enqueueSendingRawDataAndGetResult(AgentSendPriority priority, byte[] array) {
		IAgentDataSender s = sender;
		return s != null && s.enqueueSendingRawDataAndGetResult(priority, array);
	}

	public static void sendRawData(AgentSendPriority priority, byte[] array) {
		IAgentDataSender s = sender;
		if (s != null) {
			s.sendRawData(priority, array);
		}
	}
}
