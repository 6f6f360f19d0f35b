/*
 * Holds one data server's sid, address, port and names, all fixed at construction. It also holds a
 * display order and the flags minTime, includeError and batchJob, which can change later. toString
 * prints sid under the label domainId.
 */
package com.aries.view.domain;

public class DataServer {

    private final short sid;
    private final String ip;
    private final int port;
    private final String shortName;
    private final String longName;
    private short order;
    /**
     * minTime starts at 0, includeError starts at false and batchJob starts at Java's default of
     * false.
     */
    private int minTime = 0;
    private boolean includeError = false;
    private boolean batchJob;

    public DataServer(short sid, String ip, int port, String shortName, String longName, short order) {
        this.sid = sid;
        this.ip = ip;
        this.port = port;
        this.shortName = shortName;
        // Long names are cut to 255 characters, so a 300-character name keeps characters 0 to 254.
        // A null longName throws NullPointerException.
        this.longName = (longName.length() > 255 ? longName.substring(0, 255) : longName);
        this.order = order;
    }

    public short getSid() {
        return sid;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public String getShortName() {
        return shortName;
    }

    public String getLongName() {
        return longName;
    }

    public short getOrder() {
        return order;
    }

    public void setOrder(short order) {
        this.order = order;
    }

    public int getMinTime() {
        return minTime;
    }

    public void setMinTime(int minTime) {
        this.minTime = minTime;
    }

    public boolean isIncludeError() {
        return includeError;
    }

    public void setIncludeError(boolean includeError) {
        this.includeError = includeError;
    }

    public boolean isBatchJob() {
        return batchJob;
    }

    public void setBatchJob(boolean batchJob) {
        this.batchJob = batchJob;
    }

    @Override
    public String toString() {
        return String.format("DataServer(domainId=%d,ip=%s,port=%d)", sid, ip, port);
    }

}
