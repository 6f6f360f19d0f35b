// Stand-in for the JEUS application server API (jeus.management), called members only.
// The agent compiles against it; inside JEUS the server's own class is loaded instead.
package jeus.management;

import java.util.Hashtable;

import javax.management.MBeanServerConnection;

public class RemoteMBeanServerFactory {

    public static MBeanServerConnection getMBeanServer(Hashtable<String, Object> env) throws Exception {
        throw new UnsupportedOperationException("JEUS API stand-in: run inside JEUS");
    }

    public static MBeanServerConnection getDedicatedMBeanServer(Hashtable<String, Object> env, String jmxManagerName,
            boolean dedicated) throws Exception {
        throw new UnsupportedOperationException("JEUS API stand-in: run inside JEUS");
    }
}
