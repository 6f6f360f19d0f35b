/*
 * Plain bean of aggregated figures for one application service: call counts, failures, CPU,
 * response, SQL, external-call and fetch figures, plus frontend and network times. Most metrics
 * appear twice, as a per-transaction value and a long total, each with its own field and setter.
 * The class computes nothing, so keeping a per-transaction value in line with its total and the
 * call count is left to whoever fills it. The getter annotations supply the Swagger descriptions
 * and units.
 */
package com.aries.view.api.data;

import io.swagger.annotations.ApiModelProperty;

public class ApplicationStatus {
    private String name;
    /**
     * Counts are int and top out at 2,147,483,647, while summed times use long for larger ranges.
     */
    private int calls;
    private int failures;
    private int badResponses;
    /**
     * An int, while the other per-transaction figures are double, so a caller must round or
     * truncate any fractional average before passing it in.
     */
    private int cpuTimePerTransaction;
    private long totalCpuTime;
    /**
     * Average response time stored as a double, apart from totalResponseTime and maxResponseTime;
     * setting one updates neither of the others.
     */
    private double responseTime;
    private long totalResponseTime;
    /**
     * The only time field without an ApiModelProperty, and an int unlike the long totals.
     */
    private int maxResponseTime;
    private int sqls;
    /**
     * Stored exactly as passed; the class doesn't derive it from sqls and calls.
     */
    private double sqlsPerTransaction;
    private double sqlTimePerTransaction;
    private long totalSqlTime;
    private int externalCalls;
    private double externalCallsPerTransaction;
    private double externalCallTimePerTransaction;
    private long totalExternalCallTime;
    /**
     * fetches, fetchesPerTransaction, fetchTimePerTransaction and totalFetchTime follow the same
     * pattern as the SQL and external-call figures: independent fields with no shared logic.
     */
    private int fetches;
    private double fetchesPerTransaction;
    private double fetchTimePerTransaction;
    /**
     * frontendMeasurements, networkTime and frontendTime are longs with no per-transaction
     * counterpart in this class.
     */
    private long frontendMeasurements;
    private long networkTime;
    private long frontendTime;
    private long totalFetchTime;

    @ApiModelProperty("Name of the Application Service")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @ApiModelProperty("Calls")
    public int getCalls() {
        return calls;
    }

    /**
     * setCalls does not recompute any per-transaction field.
     */
    public void setCalls(int calls) {
        this.calls = calls;
    }

    @ApiModelProperty("Failures")
    public int getFailures() {
        return failures;
    }

    public void setFailures(int failures) {
        this.failures = failures;
    }

    @ApiModelProperty("Bad Responses")
    public int getBadResponses() {
        return badResponses;
    }

    public void setBadResponses(int badResponses) {
        this.badResponses = badResponses;
    }

    @ApiModelProperty("CPU Time per Transaction (ms)")
    public int getCpuTimePerTransaction() {
        return cpuTimePerTransaction;
    }

    public void setCpuTimePerTransaction(int cpuTimePerTransaction) {
        this.cpuTimePerTransaction = cpuTimePerTransaction;
    }

    @ApiModelProperty("Sum of total CPU times of the application")
    public long getTotalCpuTime() {
        return totalCpuTime;
    }

    public void setTotalCpuTime(long totalCpuTime) {
        this.totalCpuTime = totalCpuTime;
    }

    @ApiModelProperty("Response Time (ms)")
    public double getResponseTime() {
        return responseTime;
    }

    public void setResponseTime(double responseTime) {
        this.responseTime = responseTime;
    }

    @ApiModelProperty("Sum of total response times of the application")
    public long getTotalResponseTime() {
        return totalResponseTime;
    }

    public void setTotalResponseTime(long totalResponseTime) {
        this.totalResponseTime = totalResponseTime;
    }

    @ApiModelProperty("SQLs")
    public int getSqls() {
        return sqls;
    }

    public void setSqls(int sqls) {
        this.sqls = sqls;
    }

    @ApiModelProperty("SQLs per Transaction")
    public double getSqlsPerTransaction() {
        return sqlsPerTransaction;
    }

    public void setSqlsPerTransaction(double sqlsPerTransaction) {
        this.sqlsPerTransaction = sqlsPerTransaction;
    }

    @ApiModelProperty("SQL Time per Transaction (ms)")
    public double getSqlTimePerTransaction() {
        return sqlTimePerTransaction;
    }

    public void setSqlTimePerTransaction(double sqlTimePerTransaction) {
        this.sqlTimePerTransaction = sqlTimePerTransaction;
    }

    @ApiModelProperty("Sum of total External Call times of the application")
    public long getTotalSqlTime() {
        return totalSqlTime;
    }

    public void setTotalSqlTime(long totalSqlTime) {
        this.totalSqlTime = totalSqlTime;
    }

    /**
     * The external-call figures mirror the SQL ones: an int count, two double per-transaction
     * values and a long total.
     */
    @ApiModelProperty("External Calls")
    public int getExternalCalls() {
        return externalCalls;
    }

    public void setExternalCalls(int externalCalls) {
        this.externalCalls = externalCalls;
    }

    @ApiModelProperty("External Calls per Transaction")
    public double getExternalCallsPerTransaction() {
        return externalCallsPerTransaction;
    }

    public void setExternalCallsPerTransaction(double externalCallsPerTransaction) {
        this.externalCallsPerTransaction = externalCallsPerTransaction;
    }

    @ApiModelProperty("External Call Time per Transaction (ms)")
    public double getExternalCallTimePerTransaction() {
        return externalCallTimePerTransaction;
    }

    public void setExternalCallTimePerTransaction(double externalCallTimePerTransaction) {
        this.externalCallTimePerTransaction = externalCallTimePerTransaction;
    }

    @ApiModelProperty("Sum of total External Call times of the application")
    public long getTotalExternalCallTime() {
        return totalExternalCallTime;
    }

    public void setTotalExternalCallTime(long totalExternalCallTime) {
        this.totalExternalCallTime = totalExternalCallTime;
    }

    @ApiModelProperty("Fetches")
    public int getFetches() {
        return fetches;
    }

    public void setFetches(int fetches) {
        this.fetches = fetches;
    }

    @ApiModelProperty("Fetches per Transaction")
    public double getFetchesPerTransaction() {
        return fetchesPerTransaction;
    }

    public void setFetchesPerTransaction(double fetchesPerTransaction) {
        this.fetchesPerTransaction = fetchesPerTransaction;
    }

    @ApiModelProperty("Fetch Time per Transaction (ms)")
    public double getFetchTimePerTransaction() {
        return fetchTimePerTransaction;
    }

    public void setFetchTimePerTransaction(double fetchTimePerTransaction) {
        this.fetchTimePerTransaction = fetchTimePerTransaction;
    }

    /**
     * A count rather than a time, though it is a long like the time fields.
     */
    @ApiModelProperty("Frontend Measurements")
    public long getFrontendMeasurements() {
        return frontendMeasurements;
    }

    public void setFrontendMeasurements(long frontendMeasurements) {
        this.frontendMeasurements = frontendMeasurements;
    }

    @ApiModelProperty("Network Time (ms)")
    public long getNetworkTime() {
        return networkTime;
    }

    public void setNetworkTime(long networkTime) {
        this.networkTime = networkTime;
    }

    @ApiModelProperty("Frontend Time (ms)")
    public long getFrontendTime() {
        return frontendTime;
    }

    public void setFrontendTime(long frontendTime) {
        this.frontendTime = frontendTime;
    }

    @ApiModelProperty("Sum of total Fetch times of the application")
    public long getTotalFetchTime() {
        return totalFetchTime;
    }

    public void setTotalFetchTime(long totalFetchTime) {
        this.totalFetchTime = totalFetchTime;
    }

    /**
     * The only accessors for maxResponseTime; no other method in the class reads or writes that
     * field.
     */
    public int getMaxResponseTime() {
        return maxResponseTime;
    }

    public void setMaxResponseTime(int maxResponseTime) {
        this.maxResponseTime = maxResponseTime;
    }
}
