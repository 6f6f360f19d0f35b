package aries.runtime;

import aries.base.PlatformObjectCounter;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.config.AgentConfigValueDef;
import aries.util.HashUtil;
import aries.util.IntSet;

import java.util.List;

public class Configure {
    private static final Configure INSTANCE = new Configure();

    private boolean isInitialize = false;
    private IntSet ignoreSqlTraceServiceHash = new IntSet();
    private IntSet ignoreProfileSqlHash = new IntSet();

    private Configure() {
        ConfigCache.setAgentConfigValueDef(AgentConfigValueDef.names);
    }

    public static Configure getInstance() {
        return INSTANCE;
    }

    void trigger() {
        if (!isInitialize) {
            isInitialize = apply();
        }
    }

    boolean apply() {
        ignoreSqlTraceServiceHash = convertStringToHash(ConfigCache.getValues("ignore_sql_trace_service"));

        ignoreProfileSqlHash = convertStringToHash(ConfigCache.getValues("ignore_profile_sql"));
        putIgnoreProfileSqlHash(ignoreProfileSqlHash, ConfigCache.getValues("ignore_profile_sql_hash"));

        setPLCSetting();

        ConfigureParser.getInstance().parseReplaceUrlRegex();
        ConfigureParser.getInstance().parseAdditionalKey();
        ConfigureParser.getInstance().parseStaticCollectionDumpTarget();
        ConfigureParser.getInstance().parseDBSessionQuery();

        ConfigCache.put("parsed_object_leak_checker_open", ConfigureParser.getInstance().parseLeakChecker(ConfigCache.getValues("object_leak_checker_open")));
        ConfigCache.put("parsed_object_leak_checker_close", ConfigureParser.getInstance().parseLeakChecker(ConfigCache.getValues("object_leak_checker_close")));

        PlatformObjectCounter.applyConfigValue();

        AdapterConfigure.getInstance().setAllAdapter();

        return true;
    }

    private IntSet convertStringToHash(String[] values) {
        if (values == null || values.length == 0) return new IntSet();
        IntSet set = new IntSet(31, 1);
        for (String value : values) {
            try {
                int hash = HashUtil.hash(value);
                set.put(hash);
            } catch (Exception e) {
                Logger.debug("I001", value);
                Logger.debug("I001", e);
            }
        }
        return set;
    }

    private void putIgnoreProfileSqlHash(IntSet set, String[] ignoreProfileSqlHash) {
        if (ignoreProfileSqlHash == null || ignoreProfileSqlHash.length == 0) return;
        for (String hash : ignoreProfileSqlHash) {
            try {
                set.put(Integer.parseInt(hash));
            } catch (Exception e) {
                Logger.info("I001", e.getMessage());
            }
        }
    }

    private void setPLCSetting() {
        ConfigValue.high_priority_url_for_plc_group = ConfigCache.getPlcGroup("high_priority_url_for_plc_group");
        ConfigValue.low_priority_url_for_plc_group = ConfigCache.getPlcGroup("low_priority_url_for_plc_group");
        String method = ConfigCache.getValue("request_reject_type");
        if ("MESSAGE".equalsIgnoreCase(method) || "0".equals(method)) {
            ConfigValue.request_reject_type = ConfigValue.REQUEST_REJECT_TYPE_MESSAGE;
        } else if ("REDIRECT".equalsIgnoreCase(method) || "1".equals(method)) {
            ConfigValue.request_reject_type = ConfigValue.REQUEST_REJECT_TYPE_SEND_REDIRECT;
        } else {
            ConfigValue.request_reject_type = ConfigValue.REQUEST_REJECT_TYPE_SEND_REDIRECT;
        }
    }

    public List<Object> getReplaceUrlRegexList() {
        return ConfigureParser.getInstance().getReplaceUrlRegexList();
    }

    IntSet getIgnoreSqlTraceServiceHash() {
        return ignoreSqlTraceServiceHash;
    }

    IntSet getIgnoreProfileSqlHash() {
        return ignoreProfileSqlHash;
    }
}
