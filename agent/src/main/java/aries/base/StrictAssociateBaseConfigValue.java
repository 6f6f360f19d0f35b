/*
 * Reads agent configuration switches from ConfigCache. Most flags also require enable(), which
 * needs both the "enable" setting and JavaAgent.enable(). The data source checks, the wrapper
 * context JDBC flag and the debug class and method lists are read without that gate.
 */
package aries.base;

import aries.base.config.AgentBaseConfigValueDef;
import aries.base.config.ConfigCache;
import aries.util.StringSet;

public class StrictAssociateBaseConfigValue {
    protected StrictAssociateBaseConfigValue() {
    }

    public static boolean enable() {
        return ConfigCache.getBoolean("enable") && JavaAgent.enable();
    }

    public static boolean enableSqlTrace() {
        // Defaults to on when the key is unset, as topology_mode does; the debug and dump keys
        // default to off.
        return enable() && ConfigCache.getBoolean("enable_sql_trace", true);
    }

    public static boolean enableDataSourceTrace() {
        return ConfigCache.getBoolean("enable_datasource_trace", AgentBaseConfigValueDef.enable_datasource_trace);
    }

    public static boolean isJdbcDataSourceClass(String name) {
        StringSet jdbcDataSourceClass = ConfigCache.getStringSet("jdbc_datasource_class", AgentBaseConfigValueDef.jdbc_datasource_class);
        // Returns false for a missing or empty set; otherwise returns whether the set contains
        // name.
        return jdbcDataSourceClass != null && !jdbcDataSourceClass.isEmpty() && jdbcDataSourceClass.contains(name);
    }

    public static boolean enableWrapperContextJdbcTrace() {
        return ConfigCache.getBoolean("enable_wrapper_context_jdbc_trace", false);
    }

    public static boolean enableDebugMode() {
        return enable() && ConfigCache.getBoolean("debug_mode", false);
    }

    public static boolean enableDebugParam() {
        return enable() && ConfigCache.getBoolean("debug_param", false);
    }
    
    public static String[] getDebugClasses() {
        return ConfigCache.getValues("debug_class");
    }

    public static String[] getDebugMethods() {
        return ConfigCache.getValues("debug_method");
    }
    
    public static String[] ignoreDebugClass() {
        return ConfigCache.getValues("ignore_debug_class");
    }

    public static String[] ignoreDebugMethod() {
        return ConfigCache.getValues("ignore_debug_method");
    }

    public static boolean enableTopologyMode() {
        return enable() && ConfigCache.getBoolean("topology_mode", true);
    }

    private static boolean dumpSocket() {
        return enable() && ConfigCache.getBoolean("socket_dump", false);
    }

    public static boolean dumpSocketRead() {
        // socket_dump turns on both the read and the write dump, while socket_read_dump and
        // socket_write_dump each turn on one side; all of them count only while enable() holds.
        return dumpSocket() || (enable() && ConfigCache.getBoolean("socket_read_dump", false));
    }

    public static boolean dumpSocketWrite() {
        return dumpSocket() || (enable() && ConfigCache.getBoolean("socket_write_dump", false));
    }
}
