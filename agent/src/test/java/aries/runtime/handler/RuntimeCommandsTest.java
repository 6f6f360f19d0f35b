package aries.runtime.handler;

import aries.base.AgentDataSenderKeeper;
import aries.base.AgentSendPriority;
import aries.base.IAgentDataSender;
import aries.base.config.ConfigCache;
import aries.lang.BYTE;
import aries.lang.INT;
import aries.lang.LONG;
import aries.lang.LONG_BYTES;
import aries.lang.STRING;
import aries.lang.TABLE;
import aries.lang.TMAP;
import aries.lang.TYPE;
import aries.lang.TableHelper;
import aries.lang.TypeUtil;
import aries.lang.profile.PiData;
import aries.lang.profile.PiMethod;
import aries.lang.record.IRecord;
import aries.lang.record.TextRecord;
import aries.lang.record.ThreadDumpDataRecord;
import aries.lang.record.ThreadDumpListRecord;
import aries.lang.record.ThreadPerfStack;
import aries.net.CommandRequest;
import aries.net.NotAvailableCommandException;
import aries.runtime.recorder.active.RawDataFromAgentObject;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectMeter;
import aries.util.BytesFromImmutableByteArray;
import aries.util.TcpUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A6/A8: the runtime's agent control (100) and active service (500) commands. */
class RuntimeCommandsTest {
    private final RuntimeRequestDispatcherImpl dispatcher = RuntimeRequestDispatcherImpl.getInstance();
    private final CountDownLatch release = new CountDownLatch(1);
    private Thread worker;
    private ActiveObject activeObject;

    @TempDir
    File dumpDir;

    @BeforeEach
    void activeService() throws Exception {
        ConfigCache.put("service_dump_dir", dumpDir.getAbsolutePath());
        ConfigCache.put("agent_name", "1:100");
        worker = new Thread(new Runnable() {
            public void run() {
                try {
                    release.await();
                } catch (InterruptedException ignore) {
                }
            }
        }, "runtime-commands-test");
        worker.start();
        while (worker.getState() != Thread.State.WAITING) {
            Thread.sleep(1);
        }
        activeObject = new ActiveObject(100);
        activeObject.thread = worker;
        activeObject.threadHash = worker.hashCode();
        activeObject.txid = 1234567L;
        activeObject.serviceName = "/orders/list";
        activeObject.startTime = System.currentTimeMillis() - 1500;
        activeObject.jdbc.sqlHash = 99;
        activeObject.jdbc.sql = "select * from orders";
        ActiveObjectMeter.getInstance().open(worker, activeObject);
    }

    @AfterEach
    void end() throws Exception {
        ActiveObjectMeter.getInstance().close(worker);
        release.countDown();
        worker.join(5000);
    }

    private TYPE call(int level1, int level2, TMAP param) throws NotAvailableCommandException {
        byte[] answer = dispatcher.process(new CommandRequest((short) level1, (byte) level2, param == null ? null : param.toBytes()));
        return answer == null ? null : TypeUtil.next(answer, 0);
    }

    private TMAP target(long txid) {
        TMAP param = new TMAP();
        param.put("thread", new INT(worker.hashCode()));
        param.put("txid", new LONG(txid));
        return param;
    }

    @Test
    void detailHasTheKeysTheViewReads() throws Exception {
        TMAP detail = (TMAP) call(500, 20, target(1234567L));
        assertEquals(1234567L, detail.longValue("txid"));
        assertEquals("/orders/list", detail.stringValue("serviceName"));
        assertEquals("runtime-commands-test", detail.stringValue("threadName"));
        assertEquals("select * from orders", detail.stringValue("sql"));
        assertEquals("99", detail.stringValue("sqlHash"));
        assertTrue(detail.longValue("elapsed") >= 1500);
        assertTrue(detail.get("captureTime") instanceof LONG);
        assertTrue(detail.stringValue("stack").length() > 0);
    }

    @Test
    void aServiceIsNamedByThreadAndTransaction() throws Exception {
        assertTrue(((TMAP) call(500, 20, target(7L))).isEmpty(), "another transaction on the thread is not this one");
        assertFalse(((BYTE) call(500, 60, target(7L))).isTrue());
    }

    @Test
    void listHasEveryActiveService() throws Exception {
        TABLE list = (TABLE) call(500, 11, null);
        TableHelper helper = new TableHelper(list);
        boolean found = false;
        for (int i = 0; i < helper.size(); i++) {
            found |= helper.longValue(i, "txid") == 1234567L;
        }
        assertTrue(found);
    }

    @Test
    void priorityOutOfRangeIsRefused() throws Exception {
        TMAP param = target(1234567L);
        param.put("priority", new INT(42));
        assertFalse(((BYTE) call(500, 70, param)).isTrue());
        param.put("priority", new INT(Thread.MIN_PRIORITY));
        assertTrue(((BYTE) call(500, 70, param)).isTrue());
        assertEquals(Thread.MIN_PRIORITY, worker.getPriority());
    }

    @Test
    void interruptReachesTheServiceThread() throws Exception {
        assertTrue(((BYTE) call(500, 60, target(1234567L))).isTrue());
        worker.join(5000);
        assertFalse(worker.isAlive());
    }

    @Test
    void threadDumpSendsOneRecordASecondWithTheServiceThreads() throws Exception {
        final List<byte[]> records = new CopyOnWriteArrayList<byte[]>();
        AgentDataSenderKeeper.set(new IAgentDataSender() {
            public boolean enqueueSendingRecordAndGetResult(AgentSendPriority priority, byte[] record) {
                return records.add(record);
            }

            public boolean enqueueSendingRawDataAndGetResult(AgentSendPriority priority, byte[] array) {
                return false;
            }

            public void sendRawData(AgentSendPriority priority, byte[] array) {
            }
        });
        try {
            TMAP param = new TMAP();
            param.put("time", new INT(2));
            assertTrue(((BYTE) call(100, 50, param)).isTrue());
            List<ThreadDumpDataRecord> dumps = new ArrayList<ThreadDumpDataRecord>();
            Map<Integer, String> texts = new HashMap<Integer, String>();
            ThreadDumpListRecord list = null;
            for (long end = System.currentTimeMillis() + 10000; dumps.size() < 2 && System.currentTimeMillis() < end; Thread.sleep(50)) {
                dumps.clear();
                for (byte[] record : records) {
                    IRecord read = read(record);
                    if (read instanceof ThreadDumpListRecord) list = (ThreadDumpListRecord) read;
                    if (read instanceof ThreadDumpDataRecord) dumps.add((ThreadDumpDataRecord) read);
                    if (read instanceof TextRecord) texts.put(((TextRecord) read).getKey(), ((TextRecord) read).getText());
                }
            }
            assertEquals(2, list.getCount());
            assertEquals(2, dumps.size());
            assertEquals(1000, dumps.get(1).getTimeoffset());
            ThreadPerfStack service = null;
            for (ThreadPerfStack thread : dumps.get(0).getThreadPerfStacks()) {
                if (thread.getTid() == worker.getId()) service = thread;
            }
            assertEquals("runtime-commands-test", texts.get(service.getName()));
            assertEquals(1, service.getIsService());
            assertEquals(1234567L, service.getTxid());
            assertEquals(Thread.State.WAITING.ordinal(), service.getStat());
            assertTrue(service.getStack().length > 0 && texts.containsKey(service.getStack()[0]));
        } finally {
            AgentDataSenderKeeper.set(null);
        }
    }

    @Test
    void activeProfileIsWhatTheServiceHasNotSentYet() throws Exception {
        assertNull(call(500, 51, target(7L)), "no profile of another transaction");
        PiMethod method = new PiMethod();
        method.key = 42;
        activeObject.addProfile(method);
        byte[] items = ((LONG_BYTES) call(500, 51, target(1234567L))).value;
        assertArrayEquals(BytesFromImmutableByteArray.create(RawDataFromAgentObject.marshallProfileItems(new PiData[] { method })), items);
    }

    private static IRecord read(byte[] record) {
        ByteArrayInputStream in = new ByteArrayInputStream(record);
        switch (TcpUtil.getshort(in)) {
            case 0x0135:
                return new ThreadDumpListRecord().readFromStream(in, false);
            case 0x0136:
                return new ThreadDumpDataRecord().readFromStream(in, false);
            case 0x012E:
                return new TextRecord().readFromStream(in, false);
            default:
                return null;
        }
    }

    @Test
    void unknownCommandsAreNotAvailable() {
        assertThrows(NotAvailableCommandException.class, () -> call(999, 1, null));
        assertThrows(NotAvailableCommandException.class, () -> call(500, 99, target(1L)));
        assertThrows(NotAvailableCommandException.class, () -> call(100, 99, null));
    }

    @Test
    void serviceDumpFilesAreListedReadAndDeleted() throws Exception {
        File dump = new File(dumpDir, "service_dump_1-100_20260101_101010.txt");
        write(dump, "dump text");
        write(new File(dumpDir, "other.txt"), "not a dump");

        TABLE list = (TABLE) call(100, 61, null);
        assertEquals(1, list.size());
        assertEquals(dumpDir.getAbsolutePath(), list.getProperty("dir").getStringValue());
        assertEquals(dump.getName(), new TableHelper(list).stringValue(0, "fileName"));

        TMAP param = new TMAP();
        param.put("fileName", new STRING(dump.getName()));
        assertArrayEquals("dump text".getBytes("UTF-8"), ((aries.lang.LONG_BYTES) call(100, 62, param)).value);
        assertTrue(((BYTE) call(100, 63, param)).isTrue());
        assertFalse(dump.exists());
        assertNull(call(100, 62, param), "a deleted dump is no longer read");
    }

    @Test
    void onlyListedDumpFilesCanBeRead() throws Exception {
        write(new File(dumpDir.getParentFile(), "secret.txt"), "secret");
        TMAP param = new TMAP();
        param.put("fileName", new STRING("../secret.txt"));
        assertNull(call(100, 62, param));
        assertFalse(((BYTE) call(100, 63, param)).isTrue());
    }

    private static void write(File file, String text) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
