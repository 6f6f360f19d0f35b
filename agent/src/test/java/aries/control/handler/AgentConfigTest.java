package aries.control.handler;

import aries.base.config.ConfigCache;
import aries.base.config.PLCObject;
import aries.config.AgentConfigDef;
import aries.config.AgentConfigRedefineDef;
import aries.config.AgentConfigValueDef;
import aries.control.PointCutInfo;
import aries.control.state.AgentControlState;
import aries.lang.BYTE;
import aries.lang.STRINGS;
import aries.lang.TMAP;
import aries.lang.TypeUtil;
import aries.lang.util.TypeConverter;
import aries.net.CommandRequest;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AgentConfigTest {

    @BeforeEach
    void defaults() {
        ConfigCache.setAgentConfigValueDef(AgentConfigValueDef.names);
        AgentControlState.reset();
    }

    @AfterEach
    void clear() {
        for (String key : new String[] { "bci_method_max_size", "profile_method_access", "high_priority_url_for_plc_group" }) {
            ConfigCache.remove(key);
        }
        AgentControlState.reset();
    }

    @Test
    void settingNamesCoverBaseControlAndRuntimeSettings() {
        assertTrue(AgentConfigDef.names.hasName("server_address"));
        assertTrue(AgentConfigDef.names.hasName("profile_method_class"));
        assertTrue(AgentConfigDef.names.hasName("object_leak_checker_open"));
        assertFalse(AgentConfigDef.names.hasName("no_such_setting"));

        assertEquals(PointCutInfo.PROFILE_METHOD, AgentConfigRedefineDef.names.get("profile_method_class"));
        assertEquals(PointCutInfo.SERVICE_GUID_PARAM, AgentConfigRedefineDef.names.get("service_guid_param"));
        assertNull(AgentConfigRedefineDef.names.get("bci_method_max_size"));
    }

    @Test
    void pushedOptionsAreAppliedAndStayPendingUntilTheServerHasNone() throws Exception {
        TMAP options = new TMAP();
        options.put("bci_method_max_size", TypeConverter.toSTRINGS(new String[] { "1000" }));
        options.put("profile_method_access", TypeConverter.toSTRINGS(new String[] { "public", "protected" }));
        options.put("inst_id", TypeConverter.toSTRINGS(new String[] { "99" }));
        options.put("verbose_class", TypeConverter.toSTRING("true"));

        byte[] answer = new AgentConfig().process(new CommandRequest((short) 120, (byte) 107, options.toBytes()));

        assertEquals(1, ((BYTE) TypeUtil.next(answer, 0)).value);
        assertEquals(1000, ConfigCache.getInt("bci_method_max_size"));
        assertArrayEquals(new String[] { "public", "protected" }, ConfigCache.getValues("profile_method_access"));
        assertFalse(ConfigCache.containsKey("inst_id"));
        assertFalse(ConfigCache.containsKey("verbose_class"));
        assertTrue(AgentControlState.checkPendingOptions());

        AgentControlState.clearPendingOptions();
        assertFalse(AgentControlState.checkPendingOptions());

        answer = new AgentConfig().process(new CommandRequest((short) 120, (byte) 107, new TMAP().toBytes()));
        assertEquals(0, ((BYTE) TypeUtil.next(answer, 0)).value);
    }

    @Test
    void stagedValuesWaitForThePendingCheck() {
        AgentControlState.putStrings("bci_method_max_size", new STRINGS(new String[] { "2000" }));
        assertEquals(AgentConfigValueDef.bci_method_max_size, ConfigCache.getInt("bci_method_max_size"));
        assertTrue(AgentControlState.checkPendingOptions());
        assertEquals(2000, ConfigCache.getInt("bci_method_max_size"));
    }

    @Test
    void priorityGroupsAreReloadedIntoTheSharedList() {
        ConfigCache.put("high_priority_url_for_plc_group", "2:/api/*|/batch");
        AgentControlState.updatePlcGroup("high_priority_url_for_plc_group");
        assertEquals(1, AgentConfigValueDef.high_priority_url_for_plc_group.size());
        PLCObject group = (PLCObject) AgentConfigValueDef.high_priority_url_for_plc_group.get(0);
        assertTrue(group.match("/api/orders"));
        assertFalse(group.match("/web/orders"));

        ConfigCache.remove("high_priority_url_for_plc_group");
        AgentControlState.updatePlcGroup("high_priority_url_for_plc_group");
        assertTrue(AgentConfigValueDef.high_priority_url_for_plc_group.isEmpty());
    }
}
