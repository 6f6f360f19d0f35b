package aries.control.session;

import aries.base.log.Logger;

/**
 * Keeps a job's failure from ending the executor thread that runs it: it is logged instead.
 */
class RunnableWrapper {
    private RunnableWrapper() {
    }

    static Runnable wrap(final Runnable job) {
        return new Runnable() {
            public void run() {
                try {
                    job.run();
                } catch (Throwable t) {
                    Logger.info("I001", t);
                }
            }
        };
    }
}
