/*
 * Holds one business entry of a domain: a short id, an int oid and a name, each final.
 */
package com.aries.view.mybackgroundjob.data;

public class Business {
    public final short businessId;
    public final int businessOid;
    public final String businessName;

    public Business(short businessId, int businessOid, String businessName) {
        this.businessId = businessId;
        this.businessOid = businessOid;
        this.businessName = businessName;
    }
}
