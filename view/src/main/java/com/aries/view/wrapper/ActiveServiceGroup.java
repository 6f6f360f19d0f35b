/*
 * Holds one group's figures for a live-service view: an int id, a name, three float rates, three
 * int-array counts and three float times, each read and written only through plain getters and
 * setters with no checks and no derived values.
 */
package com.aries.view.wrapper;

public class ActiveServiceGroup {
    /**
     * Stays 0 until setBizId is called; nothing here checks it against other groups.
     */
    private int bizId;
    private String name;
    private float serviceTps;//서비스TPS
    private float errTps;//에러TPS
    private float slowTps;
    /**
     * The three count arrays stay null until set, and each setter keeps the caller's array itself
     * rather than a copy, so later writes to that array show through the getter.
     */
    private int[] serviceCount;
    private int[] sqlCount;
    private int[] txcallCount;
    private float serviceTime;
    private float sqlTime;
    private float txcallTime;

    public int getBizId() {
        return bizId;
    }

    public void setBizId(int bizId) {
        this.bizId = bizId;
    }

    /**
     * Returns the stored array itself, so a caller that edits it changes this group's data too.
     */
    public int[] getServiceCount() {
        return serviceCount;
    }

    public void setServiceCount(int[] serviceCount) {
        this.serviceCount = serviceCount;
    }

    public int[] getSqlCount() {
        return sqlCount;
    }

    public void setSqlCount(int[] sqlCount) {
        this.sqlCount = sqlCount;
    }

    public int[] getTxcallCount() {
        return txcallCount;
    }

    public void setTxcallCount(int[] txcallCount) {
        this.txcallCount = txcallCount;
    }

    public float getServiceTps() {
        return serviceTps;
    }

    public void setServiceTps(float serviceTps) {
        this.serviceTps = serviceTps;
    }

    public float getErrTps() {
        return errTps;
    }

    public void setErrTps(float errTps) {
        this.errTps = errTps;
    }

    public float getSlowTps() {
        return slowTps;
    }

    public void setSlowTps(float slowTps) {
        this.slowTps = slowTps;
    }

    public float getServiceTime() {
        return serviceTime;
    }

    public void setServiceTime(float serviceTime) {
        this.serviceTime = serviceTime;
    }

    public float getSqlTime() {
        return sqlTime;
    }

    public void setSqlTime(float sqlTime) {
        this.sqlTime = sqlTime;
    }

    public float getTxcallTime() {
        return txcallTime;
    }

    public void setTxcallTime(float txcallTime) {
        this.txcallTime = txcallTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
