/*
 * Reads agent settings from JVM system properties once, when the class loads. A setting falls back
 * to an empty string, or to true for the console-log flag, when the property is absent or reading
 * it throws. It also builds, caches and publishes the path of the dot config file.
 * getDotConfigFileName reuses the cached path only while that path lies under ConfigCache's
 * config_dir. Otherwise setDotConfigFileName rebuilds the path from ConfigCache values and writes
 * it back both to the field and to the system property.
 */
package aries.base.util;

import aries.base.ProductConstants;
import aries.base.config.ConfigCache;

import java.io.File;

public class AgentProperty {

    /** The property field to determine where is config file. */
    public static String agent_config = getSystemProperty(ProductConstants.PRODUCT_TO_LOWERCASE + ".config");

    /** The property field to determine where is the lib folder. */
    public static final String agent_library = getSystemProperty(ProductConstants.PRODUCT_TO_LOWERCASE + ".lib");

    /**
     * The property field to determine where is the dot config file. You must call the
     * {@link AgentProperty#getDotConfigFileName() method} to set the file name if it is not set.
     */
    private static final String agent_dot_config = ProductConstants.PRODUCT_TO_LOWERCASE + ".dot.config";

    /**
     * Starts as the system property's value, or an empty string; setDotConfigFileName replaces it
     * whenever it is empty or not under config_dir.
     */
    private static String agent_dot_config_path = getSystemProperty(agent_dot_config);

    public static final boolean IS_CONSOLE_LOG = getSystemProperty("agent.console.log", true);

    public static final String AGENT_INSTANCE_ID_SOURCE_TEXT = getSystemProperty(ProductConstants.PRODUCT_TO_LOWERCASE
            + ".instance.id.source.text");

    public static File getDotConfigFileOrNull() {
        File file = new File(getDotConfigFileName());
        return file.exists() ? file : null;
    }

    public static String getDotConfigFileName() {
        // The startsWith check discards a cached path that is not under the current config_dir, so
        // the path is rebuilt rather than pointing at another directory.
        if (agent_dot_config_path != null
                && agent_dot_config_path.length() > 0
                && agent_dot_config_path.startsWith(ConfigCache.getValue("config_dir"))) {
            return agent_dot_config_path;
        }
        setDotConfigFileName();
        // Returns the value that setDotConfigFileName has just stored as the system property.
        return getSystemProperty(agent_dot_config);
    }

    private static void setDotConfigFileName() {
        StringBuilder sb = new StringBuilder();
        // <config_dir>/dot_<domain-id>_<instance source text or instance-id>.conf
        sb.append(ConfigCache.getValue("config_dir")).append(File.separator);
        sb.append("dot_");
        // A domain_id below 1 is written as unknown-domain. For example, config_dir /opt/conf,
        // domain_id 3, no source text and inst_id 7 give /opt/conf/dot_3_7.conf.
        sb.append(ConfigCache.getShort("domain_id") < 1 ? "unknown-domain" : ConfigCache.getShort("domain_id"));
        sb.append("_");
        // The source text is an empty string when its property is unset, because getSystemProperty
        // defaults to that; only then is inst_id used, and a value below 1 is written as
        // unknown-instance.
        if (!"".equals(AGENT_INSTANCE_ID_SOURCE_TEXT)) {
            sb.append(AGENT_INSTANCE_ID_SOURCE_TEXT);
        } else {
            sb.append(ConfigCache.getShort("inst_id") < 1 ? "unknown-instance" : ConfigCache.getShort("inst_id"));
        }
        sb.append(".conf");
        agent_dot_config_path = sb.toString();
        System.setProperty(agent_dot_config, agent_dot_config_path);
    }

    private static String getSystemProperty(final String key) {
        return getSystemProperty(key, "");
    }

    private static String getSystemProperty(final String key, final String def) {
        try {
            // A RuntimeException from the property lookup, such as a SecurityException, is
            // swallowed and the default is returned.
            return System.getProperty(key, def);
        } catch (RuntimeException exception) {
            return def;
        }
    }

    private static boolean getSystemProperty(final String key, boolean defaultValue) {
        try {
            // Boolean.parseBoolean yields true only for "true" in any letter case, so any other
            // set value, such as "yes", reads as false.
            return Boolean.parseBoolean(getSystemProperty(key, String.valueOf(defaultValue)));
        } catch (RuntimeException exception) {
            return defaultValue;
        }
    }
}
