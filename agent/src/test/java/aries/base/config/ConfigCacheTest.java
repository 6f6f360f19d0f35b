package aries.base.config;

import aries.util.StringKeyHashtable;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ConfigCacheTest {

    @Test
    void listItemsAreCommaSeparatedExceptInsideBraces() {
        ConfigCache.put("test_method_param", " a.B run{1,2}, ,c.D go ");
        assertArrayEquals(new String[]{"a.B run{1,2}", "c.D go"}, ConfigCache.getValues("test_method_param"));
        StringKeyHashtable table = ConfigCache.getHashtableForValues("test_method_param");
        assertEquals("1,2", table.get("a.B run"));
        assertEquals("", table.get("c.D go"));
    }

    @Test
    void anUnsetSettingHasItsDefault() {
        assertEquals(10, ConfigCache.getInt("_timeout_module_loading"));
        assertEquals("", ConfigCache.getValue("test_never_set"));
        assertTrue(ConfigCache.getBoolean("test_never_set", true));
        ConfigCache.put("test_number", "x");
        assertEquals(0, ConfigCache.getInt("test_number"));
    }

    @Test
    void aPriorityGroupLimitsItsMatchingServices() {
        ConfigCache.put("test_plc_group", new String[]{"2:/a/*|/b", "bad"});
        List<PLCObject> groups = ConfigCache.getPlcGroup("test_plc_group");
        assertEquals(1, groups.size());
        PLCObject group = groups.get(0);
        assertTrue(group.match("/a/x") && group.match("/b"));
        assertFalse(group.match("/c"));
        assertTrue(group.validateLimit() && group.validateLimit());
        assertFalse(group.validateLimit());
        group.release();
        assertEquals(2, group.getCurrentMatchCount());
    }
}
