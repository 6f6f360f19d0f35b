package aries.control.session;

import aries.base.AgentSendPriority;
import aries.lang.TMAP;
import aries.lang.TypeUtil;
import aries.nio.SendQueueManager;
import org.junit.jupiter.api.Test;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AsyncStartupJobTest {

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
