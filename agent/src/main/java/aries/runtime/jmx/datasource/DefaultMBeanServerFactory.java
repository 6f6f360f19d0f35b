/*
 * Exposes one shared MBeanServerFactory whose getMBeanServerOrNull returns the JVM's platform
 * MBean server; the private constructor keeps the holder class from being instantiated.
 */
package aries.runtime.jmx.datasource;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.naming.NamingException;

public class DefaultMBeanServerFactory {

    private DefaultMBeanServerFactory() {
    }

    public static final MBeanServerFactory INSTANCE = new MBeanServerFactory() {
        @Override
        public MBeanServer getMBeanServerOrNull() throws NamingException {
            return ManagementFactory.getPlatformMBeanServer();
        }
    };
}
