package aries.base;

import aries.base.config.ConfigCache;
import aries.config.AgentConfigValueDef;
import aries.control.ClassTransformerTest;
import aries.lang.SHORT;
import aries.lang.TMAP;
import aries.lang.TypeUtil;
import aries.lang.util.TypeConverter;
import aries.net.CommandRequest;
import aries.net.CommandResponse;
import aries.net.packet.ResponsePacket;
import aries.nio.ByteStreamProtocol;
import aries.nio.ByteStreamServer;
import aries.nio.CommandProtocol;
import aries.nio.FairDistributeSendQueueManagerFactory;
import aries.nio.FairPriority;
import aries.nio.Stopper;
import aries.nio.j5.CommonProtocol;
import aries.util.ElapsedTimeCalculator;
import aries.util.ManagedScheduler;
import org.junit.jupiter.api.Test;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The control module started the way premain starts it (ModuleManager), up to its first uploads to a data server; the
 * point cuts it registers weave through the transformer it hands to the agent (Hooking).
 */
class ControlModuleStartIT {

    @Test
    void controlModuleRegistersPointCutsConnectsAndUploads() throws Exception {
        ScheduledExecutorService schedulerThread = Executors.newSingleThreadScheduledExecutor();
        ExecutorService timerJobs = Executors.newSingleThreadExecutor();
        ExecutorService io = Executors.newCachedThreadPool();
        Stopper serverStopper = new Stopper();
        BlockingQueue<CommandRequest> received = new LinkedBlockingQueue<CommandRequest>();
        CommandProtocol<FairPriority> dataServer = (connection, sender) -> (request, timeOut, responseTarget, failureTarget) -> {
            received.add(request);
            if (request.level1Key == 1 && request.level2Key == 1) {
                TMAP answer = new TMAP();
                answer.put("result", TypeConverter.toSTRING("SUCCESS"));
                answer.put("assignedInstanceId", new SHORT(((TMAP) TypeUtil.next(request.body, 0)).shortValue("instanceId")));
                answer.put("dataServerVersionOrEmpty", TypeConverter.toSTRING("test"));
                responseTarget.enque(new CommandResponse(answer.toBytes()));
            } else {
                responseTarget.enque(new CommandResponse(ResponsePacket.OK));
            }
        };
        ManagedScheduler scheduler = new ManagedScheduler(schedulerThread);
        ByteStreamProtocol protocol = CommonProtocol.wrap(dataServer, FairDistributeSendQueueManagerFactory.INSTANCE,
                () -> 10000L, scheduler, timerJobs, FairPriority.ONE, new ElapsedTimeCalculator(scheduler, timerJobs));
        try (ServerSocket serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            io.execute(() -> {
                try {
                    ByteStreamServer.run(io, serverSocket, protocol, serverStopper);
                } catch (Exception ignored) {
                }
            });
            ConfigCache.setAgentConfigValueDef(AgentConfigValueDef.names);
            ConfigCache.initialize();
            ConfigCache.put("server_address", "127.0.0.1");
            ConfigCache.put("server_port", serverSocket.getLocalPort());
            ConfigCache.put("domain_id", 1000);
            ConfigCache.put("inst_id", 1);
            ConfigCache.put("log_dir", Files.createTempDirectory("agent-logs").toString());
            ConfigCache.put("profile_asynchronous_class", "sample.Async");

            ModuleManager.startControlModule();

            assertEquals("aries.control.ModuleMain", ModuleManager.getControlModule().getClass().getName());
            // work handed to another thread (profile_asynchronous_class): bound where it is made, traced where it runs
            List<String> async = ClassTransformerTest.calls(woven("sample/Async", AsyncWork.class), "aries/base/profile/ProfileThread");
            assertTrue(async.contains("<init>V constructor") && async.contains("runV invokeStart"), async.toString());
            // Oracle Service Bus pipelines
            List<String> pipeline = ClassTransformerTest.calls(woven("com/bea/wli/sb/pipeline/PipelineContextImpl", OsbPipeline.class),
                    "aries/base/profile/ProfileOSB");
            assertTrue(pipeline.contains("executeV start") && pipeline.contains("executeV end"), pipeline.toString());
            awaitUpload(received, 1);
            // the runtime module's raw data goes the same way, through the sender the control module set
            assertTrue(AgentDataSenderKeeper.enqueueSendingRawDataAndGetResult(AgentSendPriority.ESSENTIAL_HIGH, new byte[] { 1, 2 }));
            awaitUpload(received, 2);
        } finally {
            ModuleManager.getControlModule().stop();
            serverStopper.request();
            io.shutdownNow();
            timerJobs.shutdownNow();
            schedulerThread.shutdownNow();
        }
    }

    private static byte[] woven(String className, Class<?> type) throws Exception {
        return Hooking.INSTANCE.getTransformer().transform(null, className, null, ClassTransformerTest.renamed(type, className));
    }

    private static void awaitUpload(BlockingQueue<CommandRequest> received, int type) throws InterruptedException {
        CommandRequest request;
        do {
            request = received.poll(20, TimeUnit.SECONDS);
            assertNotNull(request, "no upload 722/" + type);
        } while (request.level1Key != 722 || request.level2Key != type);
    }
}

class AsyncWork implements Runnable {
    public void run() {
    }
}

class OsbPipeline {
    public void execute(Object request, Object router, Object message) {
        processMessage(message);
    }

    void processMessage(Object message) {
    }
}
