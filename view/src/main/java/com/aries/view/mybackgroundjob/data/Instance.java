/*
 * Holds one agent instance: a short id, an int oid and a short name, each set once.
 */
package com.aries.view.mybackgroundjob.data;

public class Instance {

    public final short instanceId;
    public final int instanceOid;
    public final String instanceName;

    public Instance(short instanceId, int instanceOid, String instanceName) {
        this.instanceId = instanceId;
        this.instanceOid = instanceOid;
        this.instanceName = instanceName;
    }
}
