/*
 * Collects JDBC objects reported as not closed and turns them into error messages. With the
 * each_send_for_leak_object setting on, each leak is sent at once; otherwise addLeak merges leaks
 * with the same error type and service hash into one ErrorInfo, and process() periodically swaps
 * out the table and sends one message per entry with its count. Every message text is registered
 * with AgentText under its hash, and that hash is what goes to ErrorSender.
 */
package aries.runtime.recorder.error;

import aries.base.ErrorSender;
import aries.base.ThreadStack;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.base.sql.LeakCheckObject;
import aries.runtime.IPerformanceRecorder;
import aries.runtime.PerformanceData;
import aries.runtime.tracer.AgentText;
import aries.util.HashUtil;
import aries.util.LongKeyHashtable;

import java.util.Enumeration;

public class ObjectErrors implements IPerformanceRecorder {
    /**
     * Shared between the reporting threads calling addLeak and process(), which replaces it with a
     * new table.
     */
    private static LongKeyHashtable leaks = new LongKeyHashtable();

    public static void addLeak(LeakCheckObject leakCheckObject) {
        if (ConfigCache.getBoolean("each_send_for_leak_object")) {
            sendLeakObject(leakCheckObject);
            return;
        }
        long key = compose(leakCheckObject.errorType, leakCheckObject.serviceHash);
        ErrorInfo info = (ErrorInfo) leaks.get(key);
        if (info == null) {
            // At most 1000 distinct keys are held per interval; a new key beyond that is dropped
            // with a log message, while repeats of existing keys are still counted.
            if (leaks.size() >= 1000) {
                Logger.info("I001", "ObjectErrors size is reached.(1000)", 60);
                return;
            }
            leaks.put(key, new ErrorInfo(leakCheckObject.errorType, leakCheckObject.txid, leakCheckObject.serviceHash, 1,
                    leakCheckObject.className, leakCheckObject.stack));

        } else {
            info.increaseCount();
        }
    }

    private static void sendLeakObject(LeakCheckObject leakCheckObject) {
        if (ConfigCache.getBoolean("each_send_for_leak_object")) {
            StringBuilder sb = new StringBuilder();
            sb.append("JDBC NOT CLOSE : ");
            sb.append(leakCheckObject.className).append("\r\n\r\n");
            sb.append(ThreadStack.toString(leakCheckObject.stack));
            ErrorSender.enqueueSending(leakCheckObject.errorType,
                    addError(sb.toString()), leakCheckObject.txid,
                    leakCheckObject.serviceHash);
        }
    }

    private static long compose(short errorType, int serviceHash) {
        // Error type in the high 32 bits and service hash in the low 32; the mask stops a negative
        // hash from sign-extending over the type, so type 1 with hash -1 gives 0x00000001FFFFFFFF.
        return ((long) errorType << 32) | (serviceHash & 0xFFFFFFFFL);
    }

    @Override
    public boolean prepare() {
        return true;
    }


    @Override
    public void process(PerformanceData instance) {
        if (leaks.isEmpty()) {
            return;
        }
        // Swapping in a new table lets later leaks start a fresh interval while the old entries
        // are sent.
        LongKeyHashtable old = leaks;
        leaks = new LongKeyHashtable();

        StringBuilder sb = new StringBuilder();
        for (Enumeration<?> en = old.elements(); en.hasMoreElements(); ) {
            // The builder is reused, so it is cleared before each entry's message.
            sb.delete(0, sb.length());
            ErrorInfo info = (ErrorInfo) en.nextElement();
            sb.append("JDBC NOT CLOSE : ");
            sb.append(info.getClassName());
            sb.append(" count = ").append(info.getCount()).append("\r\n\r\n");
            sb.append(info.getStackTraceElements());
            send(info, sb.toString());
        }
    }

    private void send(ErrorInfo info, String value) {
        ErrorSender.enqueueSending(info.getErrorType(), addError(value), info.getTxid(), info.getServiceHash());
    }

    /**
     * Stores the text under its hash so the error can refer to it by that number.
     */
    private static int addError(String value) {
        int hash = HashUtil.hash(value);
        AgentText.addError(hash, value);
        return hash;
    }

    @Override
    public int interval() {
        return 1;
    }
}
