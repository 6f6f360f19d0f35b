/*
 * Represents one agent by its OID object and also keeps the int from getOid() as a separate copy.
 * Display names, status bytes, IP, language, order and version are set by callers. An agent may
 * hold a Domain parent, and remove() deletes it from that parent's table keyed by the OID object.
 */
package com.aries.view.domain;

import aries.core.OID;
import aries.core.SystemOidUtil;

public class Agent {

    private Domain parent;
    private int oid;
    private OID oidObj;

    /**
     * Throws NullPointerException when the one-argument constructor was used and setParent was
     * never called, because parent stays null.
     */
    public void remove(){
        parent.removeAgent(this.oidObj);
    }
    
    /**
     * The int oid is copied once here, so a later setOid changes only that copy. oidObj, which
     * remove and getInstId use, keeps its value.
     */
    public Agent(OID obj) {
        this.oidObj=obj;
        this.oid=obj.getOid();
    }
    
    public Agent(Domain p, OID obj) {
        this.parent = p;
        this.oidObj=obj;
        this.oid=obj.getOid();
    }
    
    /**
     * Derived from oidObj, not from the int oid field.
     */
    public short getInstId(){
        return SystemOidUtil.getInstanceId(this.oidObj);
    }

    public OID getOidObj() {
        return oidObj;
    }

    public String getShortName() {
        return shortName;
    }

    public byte getStatus() {
        return status;
    }

    public void setStatus(byte status) {
        this.status=status;
    }

    public byte getLicenseStatus() {
        return licenseStatus;
    }

    public void setLicenseStatus(byte licenseStatus) {
        this.licenseStatus = licenseStatus;
    }

    public void setShortName(String shortName) {
        this.shortName=shortName;
    }

    public String getLongName() {
        return longName;
    }

    public void setLongName(String longName) {
        this.longName=longName;
    }

    public Domain getParent() {
        return parent;
    }

    public void setParent(Domain parent) {
        this.parent = parent;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getOid() {
        return oid;
    }

    public void setOid(int oid) {
        this.oid = oid;
    }

    public byte getLanguageType() {
        return languageType;
    }

    public void setLanguageType(byte languageType) {
        this.languageType = languageType;
    }
    
    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    
    
    /**
     * These fields stay null, zero or false until their setters are called.
     */
    private String shortName;
    private String longName;
    private byte status;
    private byte licenseStatus;
    private boolean selected;
    private String ip;
    private byte languageType;
    private short order;
    private String connectedVersion;
    public short getOrder() {
        return order;
    }

    public void setOrder(short order) {
        this.order = order;
    }

    public String getConnectedVersion() {
        return connectedVersion;
    }

    public void setConnectedVersion(String connectedVersion) {
        this.connectedVersion=connectedVersion;
    }
    
    
    
}
