/*
 * Serialises a record with toBytes and queues it through AgentDataSenderKeeper; enqueSending
 * discards the accepted flag.
 */
package aries.base;

import aries.base.log.Logger;
import aries.lang.record.IRecord;

public class RecordSender {
    private RecordSender() {

    }

    public static void enqueSending(AgentSendPriority priority, IRecord record) {
        enqueSendingAndGetResult(priority, record);
    }

    public static boolean enqueSendingAndGetResult(AgentSendPriority priority, IRecord record) {
        try {
            // toBytes runs inside the try, so a serialisation failure is also logged and returned
            // as false.
            return AgentDataSenderKeeper.enqueueSendingRecordAndGetResult(priority, record.toBytes());
        } catch (Exception e) {
            Logger.info("I013", e);
            return false;
        }
    }
}
