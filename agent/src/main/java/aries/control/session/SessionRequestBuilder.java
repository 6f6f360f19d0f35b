package aries.control.session;

import aries.base.Version;
import aries.base.config.ConfigCache;
import aries.lang.INT;
import aries.lang.LONG;
import aries.lang.SHORT;
import aries.lang.TMAP;
import aries.lang.util.TypeConverter;

import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * The body of the agent session request (1/1): domainId, instanceId (SHORT), localAddress, versionOrEmpty,
 * hostName, instanceName, pid, javaVersion, osName (STRING), currentTime, startTime (LONG),
 * timeZoneRawOffset (INT) and agentProperties (TMAP of STRING: the JVM's properties of interest).
 */
class SessionRequestBuilder {
    private static final String[] AGENT_PROPERTIES = { "java.version", "java.vendor", "java.vm.name", "java.home",
            "os.name", "os.arch", "os.version", "user.name", "user.dir", "file.encoding", "jennifer.config" };

    private SessionRequestBuilder() {
    }

    static TMAP createBody(short domainId, short instanceId, InetSocketAddress localAddress) {
        TMAP body = new TMAP();
        body.put("domainId", new SHORT(domainId));
        body.put("instanceId", new SHORT(instanceId));
        body.put("localAddress", TypeConverter.toSTRING(localAddress == null ? "" : localAddress.getAddress().getHostAddress()));
        body.put("versionOrEmpty", TypeConverter.toSTRING(Version.IMPLEMENTATION_VERSION));
        body.put("currentTime", new LONG(System.currentTimeMillis()));
        body.put("timeZoneRawOffset", new INT(TimeZone.getDefault().getRawOffset()));
        return body;
    }

    static Map<String, String> collectAgentProperties() {
        Map<String, String> properties = new LinkedHashMap<String, String>();
        for (String key : AGENT_PROPERTIES) {
            String value = PropertyLookup.get(key, null);
            if (value != null) {
                properties.put(key, value);
            }
        }
        return properties;
    }

    static void putAgentProperties(TMAP body, Map<String, String> properties) {
        TMAP values = new TMAP();
        for (Map.Entry<String, String> property : properties.entrySet()) {
            values.put(property.getKey(), TypeConverter.toSTRING(property.getValue()));
        }
        body.put("agentProperties", values);
    }

    static void appendAgentInfo(TMAP body) {
        String runtimeName = ManagementFactory.getRuntimeMXBean().getName();
        int at = runtimeName.indexOf('@');
        body.put("hostName", TypeConverter.toSTRING(HostNameResolver.hostName == null ? "" : HostNameResolver.hostName));
        String instanceName = ConfigCache.getValue("inst_name");
        body.put("instanceName", TypeConverter.toSTRING(instanceName == null ? "" : instanceName));
        body.put("pid", TypeConverter.toSTRING(at > 0 ? runtimeName.substring(0, at) : runtimeName));
        body.put("javaVersion", TypeConverter.toSTRING(System.getProperty("java.version")));
        body.put("osName", TypeConverter.toSTRING(System.getProperty("os.name")));
        body.put("startTime", new LONG(ManagementFactory.getRuntimeMXBean().getStartTime()));
    }
}
