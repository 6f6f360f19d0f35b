package aries.runtime.jmx.datasource;

import javax.management.MBeanServer;
import javax.naming.NamingException;

public interface MBeanServerFactory {
    MBeanServer getMBeanServerOrNull() throws NamingException;
}
