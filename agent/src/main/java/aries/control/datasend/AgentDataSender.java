/*
 * Hands agent payloads to the data server. The two enqueue methods tag the bytes with type 1
 * (record) or type 2 (raw data) and queue them through DataSendHelper, while sendRawData blocks in
 * BlockingDataSender.
 */
package aries.control.datasend;

import aries.base.AgentSendPriority;
import aries.base.IAgentDataSender;
import aries.control.SerializationKeyHolder;

public class AgentDataSender implements IAgentDataSender {
    private static AgentDataSender instance = null;

    public synchronized static AgentDataSender getInstance() {
        if (instance == null) {
            instance = new AgentDataSender();
        }

        return instance;
    }

    public AgentDataSender() {
    }

    public boolean enqueueSendingRecordAndGetResult(AgentSendPriority priority, byte[] record) {
        return DataSendHelper.sendData(priority, (byte) 1, record, isConnected());
    }

    public boolean enqueueSendingRawDataAndGetResult(AgentSendPriority priority, byte[] rawData) {
        return DataSendHelper.sendData(priority, (byte) 2, rawData, isConnected());
    }

    public void sendRawData(AgentSendPriority priority, byte[] rawData) {
        BlockingDataSender.sendBytes(priority, rawData, isConnected());
    }

    /**
     * Every send method passes this as its encrypt flag, so payloads go out encrypted exactly when
     * a serialization key is held.
     */
    protected static boolean isConnected() {
        return SerializationKeyHolder.getSerialization() != null;
    }
}
