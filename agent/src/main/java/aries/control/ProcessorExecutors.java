/*
 * Creates the agent's shared background executors when the class loads and shuts them all down
 * together. Each thread name starts with Product.NAME followed by a suffix for its task area. All
 * but the worker pool have one thread, so tasks sent to one of them run one at a time in
 * submission order. The worker pool runs two at once, and the two scheduled executors accept
 * delayed or repeating tasks.
 */
package aries.control;

import aries.Product;
import aries.base.util.AgentThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class ProcessorExecutors {
    private ProcessorExecutors() {
    }
    public static final ExecutorService controlExecutor = Executors.newSingleThreadExecutor(AgentThreadFactory.createFactory(Product.NAME + "-ControlModuleProcessor", 10));
    public static final ExecutorService redefineExecutor = Executors.newSingleThreadExecutor(AgentThreadFactory.createFactory(Product.NAME + "-RedefineProcessor", 5));
    public static final ExecutorService dataServerExecutor = Executors.newSingleThreadExecutor(AgentThreadFactory.createFactory(Product.NAME + "-DataServerConnectingThread", 10));
    public static final ExecutorService workerExecutor = Executors.newFixedThreadPool(2, AgentThreadFactory.createFactory(Product.NAME + "-WorkerProcessor", 5));
    public static final ExecutorService extractDeployExecutor = Executors.newSingleThreadExecutor(AgentThreadFactory.createFactory(Product.NAME + "-ExtractDeployTargetProcessor", 5));
    public static final ExecutorService heavyProcessExecutor = Executors.newSingleThreadExecutor(AgentThreadFactory.createFactory(Product.NAME + "-HeavyProcessProcessor", 5));
    public static final ExecutorService directoryModificationSenderExecutor = Executors.newSingleThreadExecutor(AgentThreadFactory.createFactory(Product.NAME + "-DirectoryModificationSender", 5));
    public static final ScheduledExecutorService startStopperExecutor = Executors.newSingleThreadScheduledExecutor(AgentThreadFactory.createFactory(Product.NAME + "-DirectoryModificationProcessorStartStopper", 5));
    /**
     * Unlike the others this field is not final and can be replaced; shutdownAll stops whichever
     * executor it holds at the time of the call.
     */
    public static ScheduledExecutorService directoryModificationExecutor = Executors.newSingleThreadScheduledExecutor(AgentThreadFactory.createFactory(Product.NAME + "-DirectoryModificationProcessor", 5));
    public static ExecutorService sequentialEncryptionExecutor = Executors.newSingleThreadExecutor(AgentThreadFactory.createFactory(Product.NAME + "-SequentialNetworkEncryptionProcessor", 5));

    /**
     * shutdownNow interrupts running tasks and drops queued ones, and the lists of dropped tasks
     * are discarded. Afterwards, under the default rejection policy, submitting to a stopped
     * executor throws RejectedExecutionException.
     */
    public static void shutdownAll() {
        controlExecutor.shutdownNow();
        redefineExecutor.shutdownNow();
        dataServerExecutor.shutdownNow();
        extractDeployExecutor.shutdownNow();
        heavyProcessExecutor.shutdownNow();
        startStopperExecutor.shutdownNow();
        directoryModificationExecutor.shutdownNow();
        directoryModificationSenderExecutor.shutdownNow();
        workerExecutor.shutdownNow();
        sequentialEncryptionExecutor.shutdownNow();
    }
}
