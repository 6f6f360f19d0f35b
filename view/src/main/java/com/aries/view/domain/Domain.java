/*
 * Models a domain with an id and names, and keeps its agents in a Hashtable keyed by OID. It also
 * keeps a static registry of domains keyed by Integer. Agent.remove calls removeAgent here, so
 * lookups depend on OID's equals and hashCode.
 */
package com.aries.view.domain;

import aries.core.OID;

import java.util.Hashtable;

public class Domain {

    private int sid;
    private String shortName;
    private String longName;
    /**
     * Hashtable rejects null keys and values, so setAgent with a null throws NullPointerException.
     * A repeated OID replaces the earlier agent.
     */
    private Hashtable<OID, Agent> agents = new Hashtable<OID, Agent>();

    public Domain(int sid) {
        this.sid = sid;
    }

    public Agent getAgent(OID oObj) {
        return agents.get(oObj);
    }

    public Agent removeAgent(OID oObj) {
        return agents.remove(oObj);
    }

    public void setAgent(OID oObj, Agent agent) {
        agents.put(oObj, agent);
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getLongName() {
        return longName;
    }

    public void setLongName(String longName) {
        this.longName = longName;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    private static Hashtable<Integer, Domain> domains = new Hashtable<Integer, Domain>();

    public static Hashtable<Integer, Domain> getDomains() {
        return domains;
    }
    
    /**
     * Swaps the whole registry reference. Callers that already hold the map from getDomains keep
     * the old one.
     */
    public static void setDomains(Hashtable<Integer, Domain> newDomains) {
    	domains = newDomains;
    }
}
