/*
 * Key of domain id and object id, equal when both fields match, used to group statistic results
 * across dates.
 */
package com.aries.view.service;

import aries.util.ObjectToStringV2;

public class GroupedAriesObjectKeyPart1 {
    public final short domainId;
    public final int instanceOid;

    public GroupedAriesObjectKeyPart1(short domainId, int instanceOid) {
        this.domainId = domainId;
        this.instanceOid = instanceOid;
    }

    @Override
    public boolean equals(Object obj) {
        GroupedAriesObjectKeyPart1 other = (GroupedAriesObjectKeyPart1) obj;
        return other != null
                && this.domainId == other.domainId
                && this.instanceOid == other.instanceOid;
    }

    @Override
    public int hashCode() {
        // XOR of both fields, e.g. domain 1 and oid 3 hash to 2; equal keys always hash alike.
        return this.domainId ^ this.instanceOid;
    }

    @Override
    public String toString() {
        return ObjectToStringV2.toString(this);
    }
}
