package aries.base;

import aries.base.config.AgentBaseConfigDef;
import aries.base.config.AgentBaseConfigValueDef;
import aries.base.config.ConfigCache;
import aries.base.util.AgentProperty;
import aries.base.util.BaseConfigureUtils;
import aries.util.SimpleProperties;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

class ConfigureTest {

    @AfterEach
    void resetConfigProperty() {
        AgentProperty.agent_config = "";
    }

    @Test
    void theFileNamedByTheSystemPropertyIsLoadedAndARemovedSettingGoesBackToItsDefault(@TempDir File dir) throws IOException {
        AgentProperty.agent_config = write(dir, "a.conf", "server_address = 10.1.2.3\nserver_port = 7000\n"
                + "domain_id = 1000\ninst_id = 11\nlog_dir = " + path(dir, "logs") + "\nconfig_dir = " + path(dir, "conf") + "\n");
        Configure.getInstance().loadConfig();
        assertEquals("10.1.2.3", ConfigCache.getValue("server_address"));
        assertEquals(7000, ConfigCache.getInt("server_port"));
        assertEquals(1000, ConfigCache.getShort("domain_id"));
        assertEquals(11, ConfigCache.getShort("inst_id"));
        assertEquals("1000:11", ConfigCache.getValue("agent_name"));
        assertTrue(JavaAgent.enable());

        // settings the server pushed (dot config) do not override the config file
        SimpleProperties dot = new SimpleProperties();
        dot.put("domain_id", "5");
        dot.put("log_level", "2");
        ConfigCache.loadCacheForDotConfig(dot, AgentBaseConfigDef.names, null, AgentBaseConfigValueDef.names, false, false);
        assertEquals(1000, ConfigCache.getShort("domain_id"));
        assertEquals(2, ConfigCache.getByte("log_level"));

        AgentProperty.agent_config = write(dir, "b.conf", "domain_id = 1000\ninst_id = 12\nlog_dir = " + path(dir, "logs") + "\n");
        Configure.getInstance().loadConfig();
        assertEquals("127.0.0.1", ConfigCache.getValue("server_address"));
        assertEquals(5000, ConfigCache.getInt("server_port"));
        assertEquals(12, ConfigCache.getShort("inst_id"));
    }

    @Test
    void withoutSystemPropertyOrEnvironmentTheFileIsJenniferConfInTheWorkingDirectory() {
        assumeTrue(System.getenv("JENNIFER_CONFIG") == null);
        assertEquals("." + File.separator + "jennifer.conf", BaseConfigureUtils.getConfigFileName());
        AgentProperty.agent_config = " /etc/agent.conf ";
        assertEquals("/etc/agent.conf", BaseConfigureUtils.getConfigFileName());
    }

    private static String path(File dir, String name) {
        return new File(dir, name).getAbsolutePath();
    }

    private static String write(File dir, String name, String text) throws IOException {
        File file = new File(dir, name);
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }
}
