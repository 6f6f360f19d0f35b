package aries.runtime.util;

import aries.base.ErrorRaiser;
import aries.base.StrictAssociateBaseConfigValue;
import aries.base.log.Logger;

/**
 * Runs a handler once a second on the current thread until the thread is interrupted.
 */
public class RunnableHandler {
    private static final long INTERVAL_MILLIS = 1000L;

    public void process(ProcessHandler handler) {
        Logger.info("I010", Thread.currentThread().getName() + " start");
        while (!Thread.currentThread().isInterrupted()) {
            try {
                if (StrictAssociateBaseConfigValue.enable()) {
                    handler.process();
                }
                Thread.sleep(INTERVAL_MILLIS);
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
            } catch (Throwable t) {
                ErrorRaiser.raise(Thread.currentThread(), t, true);
            }
        }
        Logger.info("I010", Thread.currentThread().getName() + " stop");
    }
}
