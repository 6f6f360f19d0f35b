/*
 * Holds one transaction record for the API layer as a plain mutable bean. It carries the domain
 * and instance the transaction ran in, the businesses it belongs to, client and user identifiers,
 * and its timing breakdown. Every field is set through a setter and read back through a getter,
 * with no checks or derived values, so callers fill it field by field. The ApiModelProperty
 * annotations on the getters give the descriptions that Swagger shows for each property in the
 * generated API documentation.
 */
package com.aries.view.api.data;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

public class TransactionData {
    /**
     * Stored as a short, so domain IDs fit only in -32768 to 32767; setDomainId takes a short, so
     * a caller holding an int must narrow it first.
     */
    private short domainId;
    private String domainName;
    /**
     * instanceId and instanceOid are separate fields that nothing here links; setting one leaves
     * the other unchanged, and both read as 0 until set.
     */
    private int instanceId;
    private int instanceOid;
    private String instanceName;
    /**
     * Kept alongside businessId with its own getter and setter. The two lists are independent, so
     * a value stored through setBusiness is not visible through getBusinessId.
     */
    @Deprecated
    private List<Short> business;
    private List<Short> businessId;
    /**
     * Nothing here keeps businessId and businessName the same length or in matching order. A
     * caller that pairs them by index must fill both together.
     */
    private List<String> businessName;

    private String txid;
    private String guid;
    private String clientIp;
    private String clientId;
    private String userId;
    /**
     * Timing fields are plain ints with no unit or range check. An unset field reads as 0, which
     * cannot be told apart from a measured zero.
     */
    private int networkTime;
    private int frontendTime;
    /**
     * startTime and endTime are kept as strings, so nothing here parses them or checks them
     * against responseTime. The annotated rule, start equals end minus response time, is left to
     * whoever fills the fields.
     */
    private String startTime;
    private String endTime;
    private int responseTime;
    private int cpuTime;
    private int sqlTime;
    private int fetchTime;
    private int externalcallTime;
    private String errorType;
    private String applicationName;

    @ApiModelProperty("ID value of Domain")
    public short getDomainId() {
        return domainId;
    }

    public void setDomainId(short domainId) {
        this.domainId = domainId;
    }

    @ApiModelProperty("Name of Domain")
    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    @ApiModelProperty("ID value of Instance")
    public int getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(int instanceId) {
        this.instanceId = instanceId;
    }

    @ApiModelProperty("Name of Instance")
    public String getInstanceName() {
        return instanceName;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }

    /**
     * Returns the deprecated list as stored, which is null if setBusiness was never called.
     */
    public List<Short> getBusiness() {
        return business;
    }

    public void setBusiness(List<Short> business) {
        // Stores the caller's list reference itself, so later changes to that list show through
        // getBusiness.
        this.business = business;
    }

    @ApiModelProperty("The only key for a transaction. JENNIFER distinguishes transactions by assigning a unique key for each transaction that is processed by the application.")
    public String getTxid() {
        return txid;
    }

    public void setTxid(String txid) {
        this.txid = txid;
    }

    @ApiModelProperty("Global key to group several transactions into a single group. Only transactions to which GUID settings are applied are collected.")
    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    @ApiModelProperty("IP address of the client computer from which a transaction is requested. Only collected when the monitoring target is the web application server and the client IP is included in the header.")
    public String getClientIp() {
        return clientIp;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    @ApiModelProperty("Client-specific ID, which is managed by HTTP cookies. Only collected when the monitoring target is the web application server.")
    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    @ApiModelProperty("User ID having a business meaning. Separate settings are required.")
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @ApiModelProperty("Time taken in the networkTime at which a transaction is collected. Collection time is identified when the end of the transaction is recorded based on JENNIFER data server time. section during the period from the user's request to the response. Separate settings are required.")
    public int getNetworkTime() {
        return networkTime;
    }

    public void setNetworkTime(int networkTime) {
        this.networkTime = networkTime;
    }

    @ApiModelProperty("Time taken in the browser during the period from the user's request to the response. Separate settings are required.")
    public int getFrontendTime() {
        return frontendTime;
    }

    public void setFrontendTime(int frontendTime) {
        this.frontendTime = frontendTime;
    }

    @ApiModelProperty("Time at which a transaction starts. This can be calculated by subtracting the response time from the end time.")
    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    @ApiModelProperty("Time at which a transaction ends. End time is identified when the end of the transaction is recorded based on application server time.")
    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    @ApiModelProperty("Time taken to perform a transaction on the server.")
    public int getResponseTime() {
        return responseTime;
    }

    public void setResponseTime(int responseTime) {
        this.responseTime = responseTime;
    }

    @ApiModelProperty("Refers to the CPU time used in the process of performing a transaction.")
    public int getCpuTime() {
        return cpuTime;
    }

    public void setCpuTime(int cpuTime) {
        this.cpuTime = cpuTime;
    }

    @ApiModelProperty("Time taken to execute an SQL in the process of performing a transaction.")
    public int getSqlTime() {
        return sqlTime;
    }

    public void setSqlTime(int sqlTime) {
        this.sqlTime = sqlTime;
    }

    @ApiModelProperty("Time taken to perform an SQL FETCH in the process of performing a transaction. Fetch uses a special measurement method.")
    public int getFetchTime() {
        return fetchTime;
    }

    public void setFetchTime(int fetchTime) {
        this.fetchTime = fetchTime;
    }

    @ApiModelProperty("Time taken to perform an external transaction in the process of performing a transaction.")
    public int getExternalcallTime() {
        return externalcallTime;
    }

    public void setExternalcallTime(int externalcallTime) {
        this.externalcallTime = externalcallTime;
    }

    @ApiModelProperty("One of the errors occurring in the process of performing a transaction. The last occurring error is displayed on the column.")
    public String getErrorType() {
        return errorType;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }

    @ApiModelProperty("Name of Application")
    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    @ApiModelProperty("ID value of Business. (A single transaction can belong to multiple businesses)")
    public List<Short> getBusinessId() {
        return businessId;
    }

    /**
     * Keeps the reference in the same way as setBusiness; passing null makes getBusinessId return
     * null.
     */
    public void setBusinessId(List<Short> businessId) {
        this.businessId = businessId;
    }

    @ApiModelProperty("Name of Business. (A single transaction can belong to multiple businesses)")
    public List<String> getBusinessName() {
        return businessName;
    }

    public void setBusinessName(List<String> businessName) {
        this.businessName = businessName;
    }

    /**
     * Unlike most getters here, this one carries no ApiModelProperty description.
     */
    public int getInstanceOid() {
        return instanceOid;
    }

    public void setInstanceOid(int instanceOid) {
        this.instanceOid = instanceOid;
    }
}
