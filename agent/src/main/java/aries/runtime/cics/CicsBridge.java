package aries.runtime.cics;

import aries.base.AgentSendPriority;
import aries.base.RawDataSender;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.runtime.marshalldata.CICSMetrics;
import aries.runtime.recorder.active.RawDataFromAgentObject;

import java.lang.reflect.Method;

/**
 * When the application runs in an IBM CICS JVM server (collect_cics), ties the finished transaction
 * to its CICS task (JCICS com.ibm.cics.server.Task, read reflectively) and sends the task's metrics as
 * raw data. JCICS gives the task's identity only; the counters are left at 0. test_collect_cics sends a
 * test task outside CICS.
 */
public class CicsBridge {
    static final int CICS_METRICS_RAW_DATA_TYPE = 27;

    public static void process(long txid, String serviceName) {
        if (!ConfigCache.getBoolean("collect_cics")) return;
        try {
            CICSMetrics metrics = currentTask(txid, serviceName, System.currentTimeMillis());
            if (metrics != null) {
                RawDataSender.enqueSending(AgentSendPriority.LOSABLE_LOW, CICS_METRICS_RAW_DATA_TYPE,
                        RawDataFromAgentObject.marshallCICSMetrics(metrics));
            }
        } catch (Throwable t) {
            Logger.debug("I001", t);
        }
    }

    static CICSMetrics currentTask(long txid, String serviceName, long now) throws Exception {
        String transactionName;
        String taskId;
        String userId;
        try {
            Class<?> taskClass = Class.forName("com.ibm.cics.server.Task");
            Object task = taskClass.getMethod("getTask").invoke(null);
            transactionName = String.valueOf(call(taskClass, task, "getTransactionName"));
            taskId = String.valueOf(call(taskClass, task, "getTaskNumber"));
            userId = String.valueOf(call(taskClass, task, "getUSERID"));
        } catch (ClassNotFoundException e) {
            if (!ConfigCache.getBoolean("test_collect_cics")) return null;
            transactionName = "TEST";
            taskId = "0";
            userId = "";
        }
        return new CICSMetrics(transactionName, taskId, now, now, userId, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, "", "", txid, serviceName);
    }

    private static Object call(Class<?> type, Object target, String name) throws Exception {
        Method method = type.getMethod(name);
        return method.invoke(target);
    }
}
