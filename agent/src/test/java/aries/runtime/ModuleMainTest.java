package aries.runtime;

import aries.base.AgentDataSenderKeeper;
import aries.base.AgentSendPriority;
import aries.base.IAgentDataSender;
import aries.base.Parameter;
import aries.base.RuntimeRequestDispatcher;
import aries.base.config.ConfigCache;
import aries.base.profile.ProfileService;
import aries.lang.TABLE;
import aries.lang.TypeUtil;
import aries.net.CommandRequest;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ServiceContext;
import org.junit.jupiter.api.Test;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A1/A2 through the runtime module: installed behind the base's entry points, a traced service is sent. */
class ModuleMainTest {
    private final List<byte[]> rawData = new ArrayList<byte[]>();

    /** The runtime module starts once per VM (its executors do not restart), so one test takes it through. */
    @Test
    void moduleTracesAServiceIntoTransactionRawDataAndStops() throws Exception {
        ConfigCache.put("enable", "true");
        ConfigCache.put("send_transaction_in_application_thread", "false");
        AgentDataSenderKeeper.set(new IAgentDataSender() {
            public boolean enqueueSendingRecordAndGetResult(AgentSendPriority priority, byte[] recordArray) {
                return true;
            }

            public boolean enqueueSendingRawDataAndGetResult(AgentSendPriority priority, byte[] array) {
                synchronized (rawData) {
                    rawData.add(array);
                }
                return true;
            }

            public void sendRawData(AgentSendPriority priority, byte[] array) {
                enqueueSendingRawDataAndGetResult(priority, array);
            }
        });
        ModuleMain module = new ModuleMain();
        try {
            module.start();

            Object stat = ProfileService.start(0, "com.example.Job.run()V", 77, "com.example.Job.run()V", new Parameter(0));
            assertNotNull(stat, "the runtime's ProfileServiceImpl replaces the dummy");
            ActiveObject activeObject = ((ServiceContext) stat).getActiveObject();
            ProfileService.end(null, stat, null);

            byte[] transaction = null;
            synchronized (rawData) {
                for (byte[] body : rawData) {
                    if (ByteBuffer.wrap(body).getInt() == 6) transaction = body;
                }
            }
            assertNotNull(transaction, "raw data type 6 (transaction) was enqueued");
            List<byte[]> fields = varLengthList(transaction, 4);
            assertEquals(22, fields.size());
            assertEquals(3, fields.get(0)[0], "xtype of a non-HTTP service");
            assertEquals(activeObject.txid, ByteBuffer.wrap(fields.get(10)).getLong());
            assertEquals(activeObject.serviceHash, ByteBuffer.wrap(fields.get(18)).getInt());

            byte[] answer = RuntimeRequestDispatcher.process(new CommandRequest((short) 500, (byte) 11, new byte[0]));
            assertTrue(TypeUtil.next(answer, 0) instanceof TABLE, "the runtime answers the active service list");
        } finally {
            module.stop();
            AgentDataSenderKeeper.set(null);
        }
        assertNull(ProfileService.start(0, "a.B.c()V", 1, "a.B.c()V", new Parameter(0)), "stop restores the dummy");
        assertNull(RuntimeRequestDispatcher.process(new CommandRequest((short) 500, (byte) 11, new byte[0])),
                "stop restores the dispatcher's dummy");
    }

    /** ByteArrayListMarshaller's layout: a varint count, then a varint length and the bytes of each element. */
    static List<byte[]> varLengthList(byte[] b, int offset) {
        int[] pos = { offset };
        int count = varint(b, pos);
        List<byte[]> list = new ArrayList<byte[]>();
        for (int i = 0; i < count; i++) {
            int len = varint(b, pos);
            byte[] e = new byte[len];
            System.arraycopy(b, pos[0], e, 0, len);
            pos[0] += len;
            list.add(e);
        }
        return list;
    }

    private static int varint(byte[] b, int[] pos) {
        int v = 0;
        for (int shift = 0;; shift += 7) {
            int x = b[pos[0]++];
            v |= (x & 0x7F) << shift;
            if ((x & 0x80) == 0) return v;
        }
    }
}
