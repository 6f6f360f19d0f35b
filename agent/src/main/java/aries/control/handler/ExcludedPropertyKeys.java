/*
 * Fixed list of JMX and repetitive-call property keys. isExcludedProperty does an exact,
 * case-sensitive List.contains match, so null or unknown keys give false.
 */
package aries.control.handler;

import java.util.Arrays;
import java.util.List;

class ExcludedPropertyKeys {

    static final List EXCLUDED_KEYS = Arrays.asList("datasource_jmx_server", "jmx_host", "jmx_ip", "jmx_port", "jmx_user", "jmx_password", "jmx_server_name_for_jeus", "repetitive_call_allowed_ip_address", "repetitive_call_blocked_ip_address", "enable_repetitive_call_observation");

    static boolean isExcludedProperty(String propertyKey) {
        return EXCLUDED_KEYS.contains(propertyKey);
    }

}
