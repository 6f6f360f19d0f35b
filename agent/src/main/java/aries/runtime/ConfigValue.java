package aries.runtime;

import aries.base.config.PLCObject;
import aries.config.AgentConfigValueDef;
import aries.util.StringKeyHashtable;

import java.util.List;

public class ConfigValue {

    private ConfigValue() {
    }

    public static List<PLCObject> high_priority_url_for_plc_group = AgentConfigValueDef.high_priority_url_for_plc_group;
    public static List<PLCObject> low_priority_url_for_plc_group = AgentConfigValueDef.low_priority_url_for_plc_group;
    static final int REQUEST_REJECT_TYPE_MESSAGE = 0;
    static final int REQUEST_REJECT_TYPE_SEND_REDIRECT = 1;

    public static StringKeyHashtable db_session_sql = new StringKeyHashtable(1, 1);
    public static int request_reject_type = REQUEST_REJECT_TYPE_MESSAGE;
}
