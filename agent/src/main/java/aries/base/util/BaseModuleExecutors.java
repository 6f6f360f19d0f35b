/*
 * Holds two agent-wide single-thread executors, one for logger handler tasks and one scheduled for
 * bucket clearing. Each gets its threads from AgentThreadFactory under a name built from the
 * product name. shutdownNowAll stops both, interrupting running tasks and dropping queued ones.
 */
package aries.base.util;

import aries.Product;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class BaseModuleExecutors {

    public static final ExecutorService LOGGER_HANDLER_PROCESSOR = Executors
            .newSingleThreadExecutor(AgentThreadFactory.createFactory(Product.NAME + "-LoggerHandlerProcessor", 5));

    public static final ScheduledExecutorService BUCKET_CLEAR_PROCESSOR = Executors
            .newSingleThreadScheduledExecutor(AgentThreadFactory.createFactory(Product.NAME + "-BucketClearProcessor", 5));

    private BaseModuleExecutors() {

    }

    public static void shutdownNowAll() {
        LOGGER_HANDLER_PROCESSOR.shutdownNow();
        BUCKET_CLEAR_PROCESSOR.shutdownNow();
    }

}
