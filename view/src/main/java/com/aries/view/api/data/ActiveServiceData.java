/*
 * Plain bean for one running service execution: where it runs (domain and instance), the business
 * it belongs to, its timings and counters, its current status, and the SQL or external call it is
 * running. It holds no logic: each setter stores its argument as given and each getter returns it.
 * The ApiModelProperty texts on the getters supply the Swagger descriptions for the matching
 * properties.
 */
package com.aries.view.api.data;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

public class ActiveServiceData {
    /**
     * Primitive fields read 0 until set, so a zero can't be told apart from an unset value; String
     * and List fields read null instead.
     */
    private short domainId;
    private String domainName;
    private int instanceId;
    private int instanceOid;
    private String instanceName;
    /**
     * Kept alongside businessId and exposed by getBusiness, but it is a separate field: setting
     * either one leaves the other untouched.
     */
    @Deprecated
    private List<Short> business;
    /**
     * businessId, businessOid and businessName are independent lists; nothing here checks that
     * their lengths match or that index i refers to the same business in each.
     */
    private List<Short> businessId;
    private List<Integer> businessOid;
    private List<String> businessName;
    private String application;
    /**
     * elapseTime covers the whole service while statusElapseTime covers only the current state,
     * per the getter annotations; the class stores both as int and relates them in no way.
     */
    private int elapseTime;
    private String txid;
    private int cpuTime;
    private int sqls;
    private int fetches;
    private String status;
    private int statusElapseTime;
    private String clientIp;
    private int threadHash;
    /**
     * The only long field; every other numeric field is an int or a short, so values beyond those
     * ranges don't fit them.
     */
    private long startTime;
    private String statusName;
    private String statusMessage;
    private String alias;
    /**
     * The running* fields describe the SQL or external call under way. Each has its own setter, so
     * nothing here clears the text, hash, time or data-source fields when runningMode changes.
     */
    private String runningMode;
    private String runningFullText;
    private int runningHash;
    private int runningTime;
    private String runningDataSourceName;
    private String runningConnectionName;
    /**
     * Sequence and instance name of a linked SherpaOracle, per their getter annotations; they
     * default to 0 and null.
     */
    private int runningSherpaOracleSequence;
    private String runningSherpaOracleInstanceName;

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

    @ApiModelProperty("Name of Application Service")
    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    @ApiModelProperty("Elapsed time of Application Service")
    public int getElapseTime() {
        return elapseTime;
    }

    public void setElapseTime(int elapseTime) {
        this.elapseTime = elapseTime;
    }

    @ApiModelProperty("ID value of Transaction")
    public String getTxid() {
        return txid;
    }

    public void setTxid(String txid) {
        this.txid = txid;
    }

    @ApiModelProperty("CPU Time")
    public int getCpuTime() {
        return cpuTime;
    }

    public void setCpuTime(int cpuTime) {
        this.cpuTime = cpuTime;
    }

    @ApiModelProperty("Client IP called")
    public String getClientIp() {
        return clientIp;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    /**
     * Returns the deprecated field, which equals businessId only if callers set both to the same
     * list.
     */
    @ApiModelProperty("Same value of businessId")
    public List<Short> getBusiness() {
        return business;
    }

    /**
     * Stores the list by reference, as the other list setters do, so later changes to the caller's
     * list show through this getter.
     */
    public void setBusiness(List<Short> business) {
        this.business = business;
    }

    /**
     * sqls and fetches carry no ApiModelProperty, so Swagger lists them without a description.
     */
    public int getSqls() {
        return sqls;
    }

    public void setSqls(int sqls) {
        this.sqls = sqls;
    }

    public int getFetches() {
        return fetches;
    }

    public void setFetches(int fetches) {
        this.fetches = fetches;
    }

    @ApiModelProperty("Status of Application Service")
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * This is the only time field whose unit is stated in its annotation.
     */
    @ApiModelProperty("Elapsed Time means the elapsed execution time in the corresponding state, and the unit is ms.")
    public int getStatusElapseTime() {
        return statusElapseTime;
    }

    public void setStatusElapseTime(int statusElapseTime) {
        this.statusElapseTime = statusElapseTime;
    }

    @ApiModelProperty("ID values of Business. It returns array.")
    public List<Short> getBusinessId() {
        return businessId;
    }

    public void setBusinessId(List<Short> businessId) {
        this.businessId = businessId;
    }

    @ApiModelProperty("Name of Business")
    public List<String> getBusinessName() {
        return businessName;
    }

    public void setBusinessName(List<String> businessName) {
        this.businessName = businessName;
    }

    /**
     * Stored exactly as passed to setThreadHash; the class computes no hash itself.
     */
    @ApiModelProperty("Hash value of Application Service")
    public int getThreadHash() {
        return threadHash;
    }

    public void setThreadHash(int threadHash) {
        this.threadHash = threadHash;
    }

    @ApiModelProperty("Active Service Start Time")
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @ApiModelProperty("Active Service Status Type")
    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    /**
     * statusMessage sits beside statusName and status but has no annotation; the three are
     * independent strings.
     */
    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    @ApiModelProperty("Alias of Application Name")
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    @ApiModelProperty("Shows whether SQL or External Call of active service state is performed")
    public String getRunningMode() {
        return runningMode;
    }

    public void setRunningMode(String runningMode) {
        this.runningMode = runningMode;
    }

    @ApiModelProperty("Shows text attached to SQL or external calls in the active service state")
    public String getRunningFullText() {
        return runningFullText;
    }

    public void setRunningFullText(String runningFullText) {
        this.runningFullText = runningFullText;
    }

    @ApiModelProperty("The hash value of the active service currently being executed")
    public int getRunningHash() {
        return runningHash;
    }

    public void setRunningHash(int runningHash) {
        this.runningHash = runningHash;
    }

    @ApiModelProperty("This is the response time of the active service currently being executed")
    public int getRunningTime() {
        return runningTime;
    }

    public void setRunningTime(int runningTime) {
        this.runningTime = runningTime;
    }

    @ApiModelProperty("Shows the name of the data source currently being executed by the SQL statement")
    public String getRunningDataSourceName() {
        return runningDataSourceName;
    }

    public void setRunningDataSourceName(String runningDataSourceName) {
        this.runningDataSourceName = runningDataSourceName;
    }

    @ApiModelProperty("Shows the name of the db connection currently being executed by the SQL statement")
    public String getRunningConnectionName() {
        return runningConnectionName;
    }

    public void setRunningConnectionName(String runningConnectionName) {
        this.runningConnectionName = runningConnectionName;
    }

    @ApiModelProperty("Shows the sequence of the SherpaOracle currently being linked")
    public int getRunningSherpaOracleSequence() {
        return runningSherpaOracleSequence;
    }

    public void setRunningSherpaOracleSequence(int runningSherpaOracleSequence) {
        this.runningSherpaOracleSequence = runningSherpaOracleSequence;
    }

    @ApiModelProperty("Shows the instance name of the SherpaOracle currently being linked")
    public String getRunningSherpaOracleInstanceName() {
        return runningSherpaOracleInstanceName;
    }

    public void setRunningSherpaOracleInstanceName(String runningSherpaOracleInstanceName) {
        this.runningSherpaOracleInstanceName = runningSherpaOracleInstanceName;
    }

    /**
     * instanceOid sits beside instanceId as a separate int, and neither setter touches the other.
     */
    public int getInstanceOid() {
        return instanceOid;
    }

    public void setInstanceOid(int instanceOid) {
        this.instanceOid = instanceOid;
    }

    /**
     * Has no ApiModelProperty and, like businessId, is set apart from the other business lists.
     */
    public List<Integer> getBusinessOid() {
        return businessOid;
    }

    public void setBusinessOid(List<Integer> businessOid) {
        this.businessOid = businessOid;
    }
}
