/*
 * Pairs a JNDI or database name with total and active connection counts in final fields; toString
 * joins the three values through VarargsToString.
 */
package aries.runtime.marshalldata;

import aries.util.VarargsToString;

public class DBConnectionCountMarshallData {

    public final String jndiOrDBName;
    public final int total;
    public final int active;

    public DBConnectionCountMarshallData(String jndiOrDBName, int total, int active) {
        this.jndiOrDBName = jndiOrDBName;
        this.total = total;
        this.active = active;
    }

    @Override
    public String toString() {
        return VarargsToString.toString(jndiOrDBName, total, active);
    }
}
