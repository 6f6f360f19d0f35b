package com.aries.view.wrapper;

/**
 * Holds one running service for display. Identifiers are kept as Strings, except wmonid, oid and
 * domainId.
 */
public class ActiveServiceWrap {
    private short domainId;
    private String domainName;
    private String sysId;
    private String bizId;
    /**
     * The capitalised name is kept as it is. setSession assigns it without "this" because the
     * parameter name differs in case.
     */
    private String Session;
    private String serviceHashText;
    private int elapsedTime;
    private String txid;
    private long wmonid;
    private String tid;
    private String threadHashText;
    private String ipaddr;
    private int cpuTime;
    private int sqlCount;
    private int fetchCount;
    private String runningMode;
    private String runningHashText;
    private int runningTime;
    private String runningDataSourceName;
    private String runningConnectionName;
    private String events;
    private long captureTime;
    private byte langType;
    /**
     * This array is stored and returned by reference, like the arrays in ActiveServiceGroup.
     */
    private int[] bizOids;
    private int oid;
    private String statusName;
    private String statusMsg;

    private boolean sherpaOracleServerConfig;
    private int runningSherpaOracleSequence;
    private String runningSherpaOracleInstanceName;
    private String runningFullText;

    private long startTime;

    private String alias;

    private int batchCount;
    /**
     * This is a String even though the setter takes a long, so the view can show an empty cell for
     * "no caller".
     */
    private String asyncCallerId;
    private long batchTime;

    /**
     * Returns null until setAsyncCallerId has been called once.
     */
    public String getAsyncCallerId() {
        return asyncCallerId;
    }

    public void setAsyncCallerId(long callerId) {
        // -1 becomes "" and any other value becomes its decimal text, e.g. 42 becomes "42" and 0
        // becomes "0". Only -1 is treated as absent; other negative values still show as text.
        this.asyncCallerId = callerId == -1 ? "" : callerId + "";
    }

    public int getBatchCount() {
        return batchCount;
    }

    public void setBatchCount(int batchCount) {
        this.batchCount = batchCount;
    }

    public long getBatchTime() {
        return batchTime;
    }

    public void setBatchTime(long batchTime) {
        this.batchTime = batchTime;
    }

    public String getRunningFullText() {
        return runningFullText;
    }

    public void setRunningFullText(String runningFullText) {
        this.runningFullText = runningFullText;
    }

    public boolean isSherpaOracleServerConfig() {
        return sherpaOracleServerConfig;
    }

    public void setSherpaOracleServerConfig(boolean sherpaOracleServerConfig) {
        this.sherpaOracleServerConfig = sherpaOracleServerConfig;
    }

    public int getRunningSherpaOracleSequence() {
        return runningSherpaOracleSequence;
    }

    public void setRunningSherpaOracleSequence(int runningSherpaOracleSequence) {
        this.runningSherpaOracleSequence = runningSherpaOracleSequence;
    }

    public String getRunningSherpaOracleInstanceName() {
        return runningSherpaOracleInstanceName;
    }

    public void setRunningSherpaOracleInstanceName(String runningSherpaOracleInstanceName) {
        this.runningSherpaOracleInstanceName = runningSherpaOracleInstanceName;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public void setStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
    }

    public String getRunningDataSourceName() {
        return runningDataSourceName;
    }

    public void setRunningDataSourceName(String runningDataSourceName) {
        this.runningDataSourceName = runningDataSourceName;
    }

    public String getRunningConnectionName() {
        return runningConnectionName;
    }

    public void setRunningConnectionName(String runningConnectionName) {
        this.runningConnectionName = runningConnectionName;
    }

    /**
     * @return the oid
     */
    public int getOid() {
        return oid;
    }

    /**
     * @param oid the oid to set
     */
    public void setOid(int oid) {
        this.oid = oid;
    }

    /**
     * @return the captureTime
     */
    public long getCaptureTime() {
        return captureTime;
    }

    /**
     * @param captureTime the captureTime to set
     */
    public void setCaptureTime(long captureTime) {
        this.captureTime = captureTime;
    }

    /**
     * @return the sysId
     */
    public String getSysId() {
        return sysId;
    }

    /**
     * @param sysId the sysId to set
     */
    public void setSysId(String sysId) {
        this.sysId = sysId;
    }

    /**
     * @return the bizId
     */
    public String getBizId() {
        return bizId;
    }

    /**
     * @param bizId the bizId to set
     */
    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    /**
     * @return the Session
     */
    public String getSession() {
        return Session;
    }

    /**
     * @param session the Session to set
     */
    public void setSession(String session) {
        // No "this" is needed because the field name differs from the parameter only in case.
        Session = session;
    }

    /**
     * @return the elapsedTime
     */
    public int getElapsedTime() {
        return elapsedTime;
    }

    /**
     * @param elapsedTime the elapsedTime to set
     */
    public void setElapsedTime(int elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    /**
     * @return the txid
     */
    public String getTxid() {
        return txid;
    }

    /**
     * @param txid the txid to set
     */
    public void setTxid(String txid) {
        this.txid = txid;
    }

    /**
     * @return the wmonid
     */
    public long getWmonid() {
        return wmonid;
    }

    /**
     * @param wmonid the wmonid to set
     */
    public void setWmonid(long wmonid) {
        this.wmonid = wmonid;
    }

    /**
     * @return the tid
     */
    public String getTid() {
        return tid;
    }

    /**
     * @param tid the tid to set
     */
    public void setTid(String tid) {
        this.tid = tid;
    }

    /**
     * @return the ipaddr
     */
    public String getIpaddr() {
        return ipaddr;
    }

    /**
     * @param ipaddr the ipaddr to set
     */
    public void setIpaddr(String ipaddr) {
        this.ipaddr = ipaddr;
    }

    /**
     * @return the cpuTime
     */
    public int getCpuTime() {
        return cpuTime;
    }

    /**
     * @param cpuTime the cpuTime to set
     */
    public void setCpuTime(int cpuTime) {
        this.cpuTime = cpuTime;
    }

    /**
     * @return the sqlCount
     */
    public int getSqlCount() {
        return sqlCount;
    }

    /**
     * @param sqlCount the sqlCount to set
     */
    public void setSqlCount(int sqlCount) {
        this.sqlCount = sqlCount;
    }

    /**
     * @return the fetchCount
     */
    public int getFetchCount() {
        return fetchCount;
    }

    /**
     * @param fetchCount the fetchCount to set
     */
    public void setFetchCount(int fetchCount) {
        this.fetchCount = fetchCount;
    }

    /**
     * @return the runningMode
     */
    public String getRunningMode() {
        return runningMode;
    }

    /**
     * @param runningMode the runningMode to set
     */
    public void setRunningMode(String runningMode) {
        this.runningMode = runningMode;
    }

    /**
     * @return the statusName
     */
    public String getStatusName() {
        return statusName;
    }

    /**
     * @param statusName the statusName to set
     */
    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    /**
     * @return the runningTime
     */
    public int getRunningTime() {
        return runningTime;
    }

    /**
     * @param runningTime the runningTime to set
     */
    public void setRunningTime(int runningTime) {
        this.runningTime = runningTime;
    }

    /**
     * @return the events
     */
    public String getEvents() {
        return events;
    }

    /**
     * @param events the events to set
     */
    public void setEvents(String events) {
        this.events = events;
    }

    /**
     * @return the serviceHashText
     */
    public String getServiceHashText() {
        return serviceHashText;
    }

    /**
     * @param serviceHashText the serviceHashText to set
     */
    public void setServiceHashText(String serviceHashText) {
        this.serviceHashText = serviceHashText;
    }

    /**
     * @return the threadHashText
     */
    public String getThreadHashText() {
        return threadHashText;
    }

    /**
     * @param threadHashText the threadHashText to set
     */
    public void setThreadHashText(String threadHashText) {
        this.threadHashText = threadHashText;
    }

    /**
     * @return the runningHashText
     */
    public String getRunningHashText() {
        return runningHashText;
    }

    /**
     * @param runningHashText the runningHashText to set
     */
    public void setRunningHashText(String runningHashText) {
        this.runningHashText = runningHashText;
    }

    /**
     * @return the langType
     */
    public int getLangType() {
        // The byte field widens to int with sign extension, so a stored byte value above 127 reads
        // back negative.
        return langType;
    }

    /**
     * @param langType the langType to set
     */
    public void setLangType(byte langType) {
        // This takes a byte while the getter returns int. Callers passing an int must cast, and
        // values outside -128..127 wrap.
        this.langType = langType;
    }

    /**
     * @return the bizOids
     */
    public int[] getBizOids() {
        return bizOids;
    }

    /**
     * @param bizOids the bizOids to set
     */
    public void setBizOids(int[] bizOids) {
        // The caller's array is kept, not copied.
        this.bizOids = bizOids;
    }

    /**
     * @return the startTime
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * @param startTime the startTime to set
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * @return the domainId
     */
    public short getDomainId() {
        return domainId;
    }

    /**
     * @param domainId the domainId to set
     */
    public void setDomainId(short domainId) {
        this.domainId = domainId;
    }

    /**
     * @return the domainName
     */
    public String getDomainName() {
        return domainName;
    }

    /**
     * @param domainName the domainName to set
     */
    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    /**
     * @return the alias
     */
    public String getAlias() {
        return alias;
    }

    /**
     * @param alias the alias to set
     */
    public void setAlias(String alias) {
        this.alias = alias;
    }
}
