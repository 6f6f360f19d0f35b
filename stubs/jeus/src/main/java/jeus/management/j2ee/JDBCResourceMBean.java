// Stand-in for the JEUS application server API (jeus.management.j2ee), called members only.
// The agent compiles against it; inside JEUS the server's own interface is loaded instead.
package jeus.management.j2ee;

public interface JDBCResourceMBean {

    /** The resource's JSR-77 statistics (a javax.management.j2ee.statistics.JDBCStats). */
    Object getstats();
}
