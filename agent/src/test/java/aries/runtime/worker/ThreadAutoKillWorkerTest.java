package aries.runtime.worker;

import aries.base.config.ConfigCache;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectMeter;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A6: long running services are killed once their time is over, and only then. */
class ThreadAutoKillWorkerTest {
    private Thread service;
    private ActiveObject activeObject;

    @BeforeEach
    void runningService() {
        service = new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(60000);
                } catch (InterruptedException ignore) {
                }
            }
        }, "auto-kill-test");
        service.start();
        activeObject = new ActiveObject(100);
        activeObject.thread = service;
        activeObject.threadHash = service.hashCode();
        activeObject.txid = 42L;
        activeObject.startTime = System.currentTimeMillis();
        ActiveObjectMeter.getInstance().open(service, activeObject);
        ConfigCache.put("enable_long_running_thread_auto_kill", "true");
        ConfigCache.put("long_running_thread_auto_kill_timeout", "10000");
    }

    @AfterEach
    void end() throws Exception {
        ActiveObjectMeter.getInstance().close(service);
        ConfigCache.put("enable_long_running_thread_auto_kill", "false");
        service.interrupt();
        service.join(5000);
    }

    @Test
    void serviceWithinTheTimeoutLives() throws Exception {
        ThreadAutoKillWorker.getInstance().killOverLimit(activeObject.startTime + 5000);
        service.join(300);
        assertTrue(service.isAlive());
        assertFalse(activeObject.threadAutoKillFeature);
    }

    @Test
    void serviceOverTheTimeoutIsKilledOnce() throws Exception {
        ThreadAutoKillWorker.getInstance().killOverLimit(activeObject.startTime + 10001);
        service.join(5000);
        assertFalse(service.isAlive());
        assertTrue(activeObject.threadAutoKillFeature);
    }

    @Test
    void disabledOptionKillsNothing() throws Exception {
        ConfigCache.put("enable_long_running_thread_auto_kill", "false");
        ThreadAutoKillWorker.getInstance().killOverLimit(activeObject.startTime + 60000);
        service.join(300);
        assertTrue(service.isAlive());
    }
}
