/*
 * Holds three id-to-OID-set maps (domain, instance and business) and selects one of them by name.
 */
package com.aries.view.template.param;

import java.util.Map;
import java.util.Set;

/**
 * OID Map Data Class
 *
 */
public class OidMap {

    public final Map<Short, Set<Integer>> domain;
    public final Map<Short, Set<Integer>> instance;
    public final Map<Short, Set<Integer>> business;

    public OidMap(Map<String, Map<Short, Set<Integer>>> oidMap) {

        // A key absent from the given map leaves its field null.
        domain = oidMap.get("domain");
        instance = oidMap.get("instance");
        business = oidMap.get("business");
    }

    /**
     * Any name other than the three cases returns null; a null name throws NullPointerException
     * from the string switch.
     */
    public Map<Short, Set<Integer>> toMap(String type){
        switch (type){
            case "domain":
                return domain;
            case "instance":
                return instance;
            case "business":
                return business;
        }
        return null;
    }
}
