package aries.base;

import java.util.List;

/** Keeps each raw data array the agent sends in the given list, for tests that read what was sent. */
public class RawDataCapture implements IAgentDataSender {
    private final List<byte[]> rawData;

    public RawDataCapture(List<byte[]> rawData) {
        this.rawData = rawData;
    }

    public boolean enqueueSendingRecordAndGetResult(AgentSendPriority priority, byte[] recordArray) {
        return true;
    }

    public boolean enqueueSendingRawDataAndGetResult(AgentSendPriority priority, byte[] array) {
        rawData.add(array);
        return true;
    }

    public void sendRawData(AgentSendPriority priority, byte[] array) {
        rawData.add(array);
    }
}
