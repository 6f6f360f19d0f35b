/*
 * Holds one front-end page measurement in public final fields: a transaction id, five int timings
 * for DOM, render, request, response and DNS, and an app id and page-load id. The constructor
 * assigns each argument unchecked, and the OrNull suffix marks the two strings that may be null.
 * toString delegates to ObjectToStringV2.
 */
package aries.runtime.marshalldata;

import aries.util.ObjectToStringV2;

/**
 * Jennifer Front Measure Information.
 */
public class JenniferFrontMeasureMarshallData {
    public final long transactionId;
    public final int domTime;
    public final int renderTime;
    public final int requestTime;
    public final int responseTime;
    public final int dnsTime;
    public final String appIdOrNull;
    public final String pageLoadIdOrNull;

    public JenniferFrontMeasureMarshallData(
            long transactionId,
            int domTime,
            int renderTime,
            int requestTime,
            int responseTime,
            int dnsTime,
            String appIdOrNull,
            String pageLoadIdOrNull
    ) {
        this.transactionId = transactionId;
        this.domTime = domTime;
        this.renderTime = renderTime;
        this.requestTime = requestTime;
        this.responseTime = responseTime;
        this.dnsTime = dnsTime;
        this.appIdOrNull = appIdOrNull;
        this.pageLoadIdOrNull = pageLoadIdOrNull;
    }

    @Override
    public String toString() {
        return ObjectToStringV2.toString(this);
    }
}
