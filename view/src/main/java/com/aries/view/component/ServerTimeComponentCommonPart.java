package com.aries.view.component;

import aries.util.ObjectToStringV2;

/**
 * Mutable ServerTimeComponent whose text and profile type are fixed at construction, while the
 * counters start at zero and the API string starts empty. Callers update count and times through
 * the setters.
 */
public class ServerTimeComponentCommonPart implements ServerTimeComponent {
    private final String text;
    private final byte profileType;
    private int count = 0;
    private int totalTime = 0;
    private int methodTime = 0;
    private boolean auto = false;
    private String api = "";

    /**
     * Package-private, so instances are made only from within this package.
     */
    ServerTimeComponentCommonPart(String text, byte profileType) {
        this.text = text;
        this.profileType = profileType;
    }

    public String toString() {
        return ObjectToStringV2.toString(this);
    }

    public double getAverage() {
        // Both averages divide by count in double arithmetic, so a count of 0 gives NaN when the
        // total is 0 and infinity otherwise; total 90 over count 3 gives 30.0.
        return (double) this.totalTime / (double) this.count;
    }

    public double getAverageMethod() {
        return (double) this.methodTime / (double) this.count;
    }

    public int getCount() {
        return this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getText() {
        return this.text;
    }

    public int getTotalTime() {
        return this.totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public int getMethodTime() {
        return this.methodTime;
    }

    public void setMethodTime(int methodTime) {
        this.methodTime = methodTime;
    }

    public boolean isAuto() {
        return this.auto;
    }

    public void setAuto(boolean auto) {
        this.auto = auto;
    }

    public String getApi() {
        return this.api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public byte getProfileType() {
        return this.profileType;
    }
}
