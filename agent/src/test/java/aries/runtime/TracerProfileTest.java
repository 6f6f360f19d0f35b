package aries.runtime;

import aries.base.AgentDataSenderKeeper;
import aries.base.Parameter;
import aries.base.RawDataCapture;
import aries.base.config.ConfigCache;
import aries.config.AgentConfigValueDef;
import aries.runtime.tracer.impl.ProfileExceptionImpl;
import aries.runtime.tracer.impl.ProfileThreadImpl;
import aries.runtime.tracer.impl.ProfileXMLParserImpl;
import aries.runtime.tracer.service.StandaloneServiceTrace;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A9: steps the runtime's tracers add to a service's profile as the woven hooks call them, read from raw data 7. */
class TracerProfileTest {
    private final List<byte[]> rawData = new ArrayList<byte[]>();

    @BeforeEach
    void captureRawData() {
        ConfigCache.setAgentConfigValueDef(AgentConfigValueDef.names);
        AgentDataSenderKeeper.set(new RawDataCapture(rawData));
    }

    @AfterEach
    void restore() {
        AgentDataSenderKeeper.set(null);
        ConfigCache.remove("trace_xml_parser");
    }

    /** the Throwable hook's call (trace_throwable) */
    @Test
    void exceptionIsAnExceptionStepWithItsClassAndMessage() {
        List<List<byte[]>> steps = traced(() -> new ProfileExceptionImpl().profile(new IllegalStateException("failed on purpose")));
        List<byte[]> exception = details(steps, -96).get(0);
        assertEquals("java.lang.IllegalStateException", text(exception.get(2)));
        assertTrue(text(exception.get(3)).endsWith("failed on purpose"), text(exception.get(3)));
    }

    /** the parse hooks of DocumentBuilder and SAXParser (trace_xml_parser) */
    @Test
    void domAndSaxParsesAreMessageSteps() {
        ConfigCache.put("trace_xml_parser", "true");
        ProfileXMLParserImpl xml = new ProfileXMLParserImpl();
        InputStream document = new ByteArrayInputStream("<a/>".getBytes(StandardCharsets.UTF_8));
        List<List<byte[]>> steps = traced(() -> {
            xml.domParserEnd(null, xml.domParserStart(null, document), null);
            xml.saxParserEnd(null, xml.saxParserStart(null, document), null);
        });
        List<String> messages = new ArrayList<String>();
        for (List<byte[]> message : details(steps, 80)) {
            messages.add(text(message.get(3)));
        }
        assertTrue(messages.stream().anyMatch(m -> m.endsWith("XML_DOM_PARSING InputStream")), messages.toString());
        assertTrue(messages.stream().anyMatch(m -> m.endsWith("XML_SAX_PARSING InputStream")), messages.toString());
    }

    /** the run hooks of a Runnable that no traced service created */
    @Test
    void runnableFromNoTracedServiceRunsWithoutError() {
        ProfileThreadImpl thread = new ProfileThreadImpl();
        assertDoesNotThrow(() -> thread.invokeEnd(thread.invokeStart(new Object()), null));
    }

    /** The profile steps (type, indexes, detail) of one standalone service that runs the work. */
    private List<List<byte[]>> traced(Runnable work) {
        StandaloneServiceTrace.getInstance().startTrace(0, "sample.Job.run()V", 1, "sample.Job.run()V", new Parameter(0));
        work.run();
        StandaloneServiceTrace.getInstance().endTrace(null, null);
        List<List<byte[]>> steps = new ArrayList<List<byte[]>>();
        for (byte[] body : rawData) {
            if (ByteBuffer.wrap(body).getInt() == 7) {
                for (byte[] item : ModuleMainTest.varLengthList(ModuleMainTest.varLengthList(body, 4).get(2), 0)) {
                    steps.add(ModuleMainTest.varLengthList(item, 0));
                }
            }
        }
        return steps;
    }

    private static List<List<byte[]>> details(List<List<byte[]>> steps, int type) {
        List<List<byte[]>> details = new ArrayList<List<byte[]>>();
        for (List<byte[]> step : steps) {
            if (step.get(0)[0] == type) {
                details.add(ModuleMainTest.varLengthList(step.get(2), 0));
            }
        }
        assertTrue(details.size() > 0, "no profile step of type " + type);
        return details;
    }

    private static String text(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
