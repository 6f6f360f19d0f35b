package aries.util;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ConfigTextTest {

    @Test
    void settingsTextIsEditedInPlaceAndStored(@TempDir File dir) {
        String path = new File(dir, "agent.conf").getPath();
        assertTrue(ConfigureUtils.storeConfigText(path, "UNSET_ENV", "unused",
                "# agent\nserver_address = 10.0.0.1\ninst_id=3\nlist=a, b ,,c\n", "UTF-8"));
        ConfigUtil util = new ConfigUtil(ConfigureUtils.loadConfigText(path, "UNSET_ENV", "unused", null));
        assertTrue(util.isNotNull("server_address"));
        assertFalse(util.isNotNull("domain_id"));
        util.remove("inst_id");
        util.update("inst_id", "7");
        util.update("server_address", "10.0.0.2");
        String nl = System.getProperty("line.separator");
        assertEquals("# agent" + nl + "server_address=10.0.0.2" + nl + "list=a, b ,,c" + nl + "inst_id=7" + nl,
                util.getFullString());

        SimpleProperties p = new SimpleProperties();
        p.put("list", "a, b ,,c");
        p.put("port", " 7900 ");
        assertArrayEquals(new String[]{"a", "b", "c"}, p.getPropertyList("list"));
        assertEquals(7900, ConfigureUtils.getInt(p, "port", 1));
        assertEquals(5, ConfigureUtils.getInt(p, "list", 5));
    }
}
