/*
 * Identifies one result series by domain, object id and date string; domain and oid are held as a
 * GroupedAriesObjectKeyPart1, which the statistic service uses as a map key ignoring the date.
 */
package com.aries.view.service;

import aries.util.ObjectToStringV2;

public class GroupedAriesObjectKey {
    public final GroupedAriesObjectKeyPart1 part1;
    public final String date;

    public GroupedAriesObjectKey(short domainId, int instanceOid, String date) {
        this.part1 = new GroupedAriesObjectKeyPart1(domainId, instanceOid);
        this.date = date;
    }

    @Override
    public String toString() {
        return ObjectToStringV2.toString(this);
    }
}
