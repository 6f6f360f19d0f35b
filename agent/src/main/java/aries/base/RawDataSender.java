/*
 * Builds raw payloads for the agent sender: each body is the marshalled root type code followed by
 * the data bytes. The body goes to AgentDataSenderKeeper either through its enqueue path, which
 * reports whether it was accepted, or through sendRawData.
 */
package aries.base;

import aries.base.log.Logger;
import aries.util.BytesFromImmutableByteArray;
import aries.util.ImmutableByteArray;
import aries.util.Int32Marshaller;
import aries.util.MergedImmutableByteArray;

public class RawDataSender {
    public static void enqueSending(AgentSendPriority priority, int rootRawDataType, ImmutableByteArray data) {
        enqueSendingAndGetResult(priority, rootRawDataType, data);
    }

    public static boolean enqueSendingAndGetResult(AgentSendPriority priority, int rootRawDataType, ImmutableByteArray data) {
        byte[] body = createRawDataBody(rootRawDataType, data);
        // A failure is logged and reported as false; send logs failures the same way and returns
        // nothing.
        try {
            return AgentDataSenderKeeper.enqueueSendingRawDataAndGetResult(priority, body);
        } catch (Exception e) {
            Logger.info("I013", e);
            return false;
        }
    }

    public static void send(AgentSendPriority priority, int rootRawDataType, ImmutableByteArray data) {
        byte[] body = createRawDataBody(rootRawDataType, data);
        try {
            AgentDataSenderKeeper.sendRawData(priority, body);
        } catch (Exception e) {
            Logger.info("I013", e);
        }
    }

    private static byte[] createRawDataBody(int rootRawDataType, ImmutableByteArray dataPart) {
        // The type part comes first and the data part second, and both are then copied into one
        // flat byte array.
        ImmutableByteArray typePart = Int32Marshaller.marshall(rootRawDataType);
        ImmutableByteArray merged = MergedImmutableByteArray.create(typePart, dataPart);
        return BytesFromImmutableByteArray.create(merged);
    }
}
