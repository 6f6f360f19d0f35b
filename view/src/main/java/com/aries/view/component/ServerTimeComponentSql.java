/*
 * SQL server-time entry that adds a connection name to a shared common part. Every counter, text,
 * API, flag and profile-type call is forwarded unchanged to that common part, so updates made
 * through either object are seen by both.
 */
package com.aries.view.component;

import aries.util.ObjectToStringV2;

public class ServerTimeComponentSql implements ServerTimeComponent {

    public final String dbConnectionNameOrNull;
    
    /**
     * Holds the counters, text and API; the connection name is the only extra value kept in this
     * wrapper.
     */
    private final ServerTimeComponent commonPart;


    /**
     * Only stores its arguments; the caller builds the common part with the text and profile type
     * beforehand.
     */
    ServerTimeComponentSql(ServerTimeComponent commonPart, String dbConnectionNameOrNull) {
        this.commonPart = commonPart;
        this.dbConnectionNameOrNull = dbConnectionNameOrNull;
    }

    @Override
    public double getAverage() {
        return commonPart.getAverage();
    }

    @Override
    public double getAverageMethod() {
        return commonPart.getAverageMethod();
    }

    @Override
    public int getCount() {
        return commonPart.getCount();
    }

    @Override
    public void setCount(int count) {
        commonPart.setCount(count);
    }

    @Override
    public String getText() {
        return commonPart.getText();
    }

    @Override
    public int getTotalTime() {
        return commonPart.getTotalTime();
    }

    @Override
    public void setTotalTime(int totalTime) {
        commonPart.setTotalTime(totalTime);
    }

    @Override
    public int getMethodTime() {
        return commonPart.getMethodTime();
    }

    @Override
    public void setMethodTime(int methodTime) {
        commonPart.setMethodTime(methodTime);
    }

    @Override
    public boolean isAuto() {
        return commonPart.isAuto();
    }

    @Override
    public void setAuto(boolean auto) {
        commonPart.setAuto(auto);
    }

    @Override
    public String getApi() {
        return commonPart.getApi();
    }

    @Override
    public void setApi(String api) {
        commonPart.setApi(api);
    }

    @Override
    public byte getProfileType() {
        return commonPart.getProfileType();
    }

    @Override
    public String toString() {
        return ObjectToStringV2.toString(this);
    }
}
