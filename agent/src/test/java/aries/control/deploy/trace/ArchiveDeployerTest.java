package aries.control.deploy.trace;

import aries.base.AgentDataSenderKeeper;
import aries.base.RawDataCapture;
import aries.lang.record.DeployEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ArchiveDeployerTest {
    private final List<byte[]> rawData = new ArrayList<byte[]>();

    @BeforeEach
    void captureRawData() {
        AgentDataSenderKeeper.set(new RawDataCapture(rawData));
    }

    @AfterEach
    void restore() {
        AgentDataSenderKeeper.set(null);
    }

    @Test
    void aDeployThatCannotBeOpenedAsZipStillSendsItsDeployEvent(@TempDir File dir) throws Exception {
        File unreadable = new File(dir, "shop.war");
        Files.write(unreadable.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
        File exploded = new File(dir, "admin");
        assertTrue(exploded.mkdir());
        List<File> visited = new ArrayList<File>();

        for (File deployed : new File[] { unreadable, exploded }) {
            assertTrue(new ArchiveDeployer().deployArchive(new DeployEvent(1L, 0L), deployed, visited::add));
        }

        assertEquals(2, visited.size());
        assertEquals(2, rawData.size());
        for (byte[] body : rawData) {
            assertEquals(9, ByteBuffer.wrap(body).getInt());
        }
    }
}
