/*
 * Collects periodic performance samples from a fixed set of recorders and queues them for sending.
 * The singleton builds its recorder table once, in the private constructor: each recorder class is
 * created reflectively and kept, wrapped in a proxy keyed by class name, only when its prepare()
 * returns true. run() wraps process0 in a ProcessHandler given to a RunnableHandler. process0
 * passes one shared PerformanceData through every kept proxy and enqueues the gathered data at
 * high priority only if there is any.
 */
package aries.runtime.recorder;

import aries.base.AgentSendPriority;
import aries.base.ErrorRaiser;
import aries.base.RecordSender;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.lang.record.RealtimeObjectRecord;
import aries.runtime.IPerformanceRecorder;
import aries.runtime.PerformanceData;
import aries.runtime.recorder.active.AgentThroughtput;
import aries.runtime.recorder.db.DBConnectionRecorder;
import aries.runtime.recorder.error.ObjectErrors;
import aries.runtime.recorder.platform.PlatformObject;
import aries.runtime.util.ProcessHandler;
import aries.runtime.util.RunnableHandler;

import java.security.AccessControlException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PerformanceRecorderManager implements Runnable {
    private final static PerformanceRecorderManager INSTANCE = new PerformanceRecorderManager();
    /**
     * Filled only during construction; keyed by class name, so registering the same class twice
     * keeps only the later proxy.
     */
    private final Map<String, PerformanceRecorderProxy> metrics = new ConcurrentHashMap<String, PerformanceRecorderProxy>();

    private PerformanceRecorderManager() {
        register();
    }

    public static PerformanceRecorderManager getInstance() {
        return INSTANCE;
    }

    private void register() {
        Class<?>[] recorders = getDefaultRecorders();
        for (Class<?> recorder : recorders) {
            register(recorder);
        }
    }

    private void register(Class<?> recorder) {
        try {
            // Needs an accessible no-argument constructor; any failure here is logged and only
            // this recorder is skipped, so the rest still register.
            IPerformanceRecorder performanceRecorder = (IPerformanceRecorder) recorder.newInstance();
            // A recorder whose prepare() returns false is never stored and so never processed.
            if (performanceRecorder.prepare()) {
                metrics.put(recorder.getName(), new PerformanceRecorderProxy(performanceRecorder));
            } else {
                Logger.info("I001", "fail to PerformanceRecorder : " + performanceRecorder);
            }
        } catch (Exception exception) {
            Logger.info("I001", exception);
        }
    }

    private Class<?>[] getDefaultRecorders() {
        return new Class[]{
                AgentThroughtput.class,
                ObjectErrors.class,
                PlatformObject.class,
                DBConnectionRecorder.class
        };
    }

    @Override
    public void run() {
        RunnableHandler runnableHandler = new RunnableHandler();
        runnableHandler.process(new ProcessHandler() {
            @Override
            public void process() {
                process0();
            }
        });
    }

    private void process0() {
        // One record per pass; the agent id is read from config on each pass.
        PerformanceData instance = new PerformanceData(new RealtimeObjectRecord((byte) 1, ConfigCache.getInt("agent_id")));
        for(Map.Entry<String, PerformanceRecorderProxy> entry : metrics.entrySet()) {
            // The try sits inside the loop so one failing recorder does not stop the others;
            // AccessControlException is dropped without being raised.
            try {
                PerformanceRecorderProxy performanceRecorderProxy = entry.getValue();
                performanceRecorderProxy.process(instance);
            } catch (AccessControlException accessControlException) {
            } catch (Throwable throwable) {
                ErrorRaiser.raise(Thread.currentThread(), throwable, true);
            }
        }
        // An empty pass sends nothing.
        if (instance.getData().size() > 0) {
            RecordSender.enqueSending(AgentSendPriority.ESSENTIAL_HIGH, instance.getData());
        }
    }


}
