package aries.control.session;

import aries.base.AgentSendPriority;
import aries.base.JavaAgent;
import aries.base.config.ConfigCache;
import aries.config.AgentConfigValueDef;
import aries.lang.LONG;
import aries.lang.SHORT;
import aries.lang.TMAP;
import aries.lang.TypeUtil;
import aries.lang.util.TypeConverter;
import aries.net.CommandResponse;
import aries.nio.ByteStreamProtocol;
import aries.nio.ByteStreamServer;
import aries.nio.CommandProtocol;
import aries.nio.FairDistributeSendQueueManagerFactory;
import aries.nio.FairPriority;
import aries.nio.SendQueueManager;
import aries.nio.Stopper;
import aries.nio.j5.CommonProtocol;
import aries.util.ElapsedTimeCalculator;
import aries.util.ManagedScheduler;
import org.junit.jupiter.api.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AsyncStartupJobTest {

    @Test
    void agentConnectsAndOpensItsSessionWithTheDataServer() throws Exception {
        ScheduledExecutorService schedulerThread = Executors.newSingleThreadScheduledExecutor();
        ExecutorService timerJobs = Executors.newSingleThreadExecutor();
        ExecutorService io = Executors.newCachedThreadPool();
        ExecutorService job = Executors.newSingleThreadExecutor();
        Stopper serverStopper = new Stopper();
        CompletableFuture<TMAP> sessionRequest = new CompletableFuture<TMAP>();
        ManagedScheduler scheduler = new ManagedScheduler(schedulerThread);
        CommandProtocol<FairPriority> dataServer = (connection, sender) -> (request, timeOut, responseTarget, failureTarget) -> {
            if (request.level1Key != 1 || request.level2Key != 1) {
                failureTarget.enqueNotAvailableKey();
                return;
            }
            sessionRequest.complete((TMAP) TypeUtil.next(request.body, 0));
            TMAP answer = new TMAP();
            answer.put("result", TypeConverter.toSTRING("SUCCESS"));
            answer.put("assignedInstanceId", new SHORT((short) 7));
            answer.put("keepAliveTimeout", new LONG(10000));
            answer.put("dataServerVersionOrEmpty", TypeConverter.toSTRING("stand-in"));
            responseTarget.enque(new CommandResponse(answer.toBytes()));
        };
        ByteStreamProtocol protocol = CommonProtocol.wrap(dataServer, FairDistributeSendQueueManagerFactory.INSTANCE,
                () -> 10000L, scheduler, timerJobs, FairPriority.ONE, new ElapsedTimeCalculator(scheduler, timerJobs));
        try (ServerSocket serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            ConfigCache.setAgentConfigValueDef(AgentConfigValueDef.names);
            ConfigCache.initialize();
            ConfigCache.put("server_address", "127.0.0.1");
            ConfigCache.put("server_port", serverSocket.getLocalPort());
            ConfigCache.put("domain_id", 3);
            ConfigCache.put("inst_id", 7);
            JavaAgent.setEnable(true);
            io.execute(() -> {
                try {
                    ByteStreamServer.run(io, serverSocket, protocol, serverStopper);
                } catch (Exception ignored) {
                }
            });
            job.execute(new AsyncStartupJob());

            TMAP body = sessionRequest.get(10, TimeUnit.SECONDS);
            assertEquals(3, body.shortValue("domainId"));
            assertEquals(7, body.shortValue("instanceId"));
            DataServerSession session = null;
            for (int i = 0; i < 100 && session == null; i++) {
                Thread.sleep(50);
                session = DataServerSessionManager.currentSession.get();
            }
            assertEquals(7, session.instanceId);
            assertEquals("stand-in", session.serverVersion);
            assertEquals(10000, session.keepAliveTimeout);

            job.shutdownNow();
            assertTrue(job.awaitTermination(5, TimeUnit.SECONDS));
        } finally {
            JavaAgent.setEnable(false);
            for (String key : new String[] { "server_address", "server_port", "domain_id", "inst_id" }) {
                ConfigCache.remove(key);
            }
            serverStopper.request();
            job.shutdownNow();
            io.shutdownNow();
            timerJobs.shutdownNow();
            schedulerThread.shutdownNow();
        }
    }

    @Test
    void highPriorityGoesFirstAndOnlyLosableDataIsRefusedWhenFull() {
        SendQueueManager<AgentSendPriority> queues = AsyncStartupJob.QUEUES.create();
        assertTrue(queues.enque(AgentSendPriority.LOSABLE_LOW, parts("ll", 1)));
        assertTrue(queues.enque(AgentSendPriority.ESSENTIAL_LOW, parts("el", 1)));
        assertTrue(queues.enque(AgentSendPriority.LOSABLE_HIGH, parts("lh", 1)));
        assertTrue(queues.enque(AgentSendPriority.ESSENTIAL_HIGH, parts("eh", 2)));

        assertEquals("eh0 eh1 lh0 el0 ll0", drain(queues));
        assertNull(queues.pollOrNull());

        assertTrue(queues.enque(AgentSendPriority.LOSABLE_LOW, parts("x", AsyncStartupJob.LOSABLE_QUEUE_LIMIT)));
        assertFalse(queues.enque(AgentSendPriority.LOSABLE_LOW, parts("y", 1)));
        assertTrue(queues.enque(AgentSendPriority.ESSENTIAL_LOW, parts("z", AsyncStartupJob.LOSABLE_QUEUE_LIMIT + 1)));
    }

    @Test
    void sessionRequestCarriesIdentityAndAgentProperties() {
        TMAP body = SessionRequestBuilder.createBody((short) 3, (short) 7, new InetSocketAddress("127.0.0.1", 0));
        Map<String, String> properties = SessionRequestBuilder.collectAgentProperties();
        SessionRequestBuilder.putAgentProperties(body, properties);
        SessionRequestBuilder.appendAgentInfo(body);

        TMAP read = (TMAP) TypeUtil.next(body.toBytes(), 0);
        assertEquals(3, read.shortValue("domainId"));
        assertEquals(7, read.shortValue("instanceId"));
        assertEquals("127.0.0.1", read.stringValue("localAddress"));
        assertEquals(System.getProperty("java.version"), read.stringValue("javaVersion"));
        assertEquals(System.getProperty("java.version"), ((TMAP) read.get("agentProperties")).stringValue("java.version"));
        assertEquals(properties.size(), ((TMAP) read.get("agentProperties")).size());
    }

    @Test
    void propertyLookupFallsBackToTheDefault() {
        System.setProperty("aries.test.lookup", "set");
        assertEquals("set", PropertyLookup.get("aries.test.lookup", "default"));
        System.clearProperty("aries.test.lookup");
        assertEquals("default", PropertyLookup.get("aries.test.lookup", "default"));
    }

    private static List<byte[]> parts(String name, int count) {
        List<byte[]> parts = new ArrayList<byte[]>();
        for (int i = 0; i < count; i++) {
            parts.add((name + i).getBytes());
        }
        return parts;
    }

    private static String drain(SendQueueManager<AgentSendPriority> queues) {
        StringBuilder text = new StringBuilder();
        for (byte[] part; (part = queues.pollOrNull()) != null;) {
            text.append(text.length() == 0 ? "" : " ").append(new String(part));
        }
        return text.toString();
    }
}
