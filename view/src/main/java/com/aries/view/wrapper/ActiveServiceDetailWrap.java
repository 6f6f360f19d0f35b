package com.aries.view.wrapper;

import aries.lang.profile.BoundParameter;
import aries.lang.profile.InlineParameter;

import org.apache.commons.lang3.StringUtils;

public class ActiveServiceDetailWrap {
    private String serviceName;//SERVICE_NAME
    private String threadName;
    private String callTime;
    private String elapsed;
    private String browser;
    private String ipaddr;
    private String httpMethod;
    private String httpQuery;
    private String login;
    private String sqlHash;
    private String sqlText;
    private InlineParameter[] sqlInlineParams;
    private BoundParameter[] sqlBoundParams;
    private String sqlParams;

    private String sqlCurTime;
    private String sqlTime;
    private String sqlCount;
    private String txcallType;
    private String txcallHash;
    private String txcallTime;
    private String txcallCurTime;
    private String cpuTime;
    private String guid;

    private String txid;
    private String txcallCount;
    private String fetchCount;

    private String dbc;
    private String errorCode;
    private String errorType;
    private String errorText;
    private String state;
    private String stack;

    private long stime;
    private long etime;

    private String threadSuspended;

    private long dbSessionId = -1;

    private String batchCount;
    private String batchTime;

    private String asyncCallerId;

    public String getSqlText() {
        return sqlText;
    }

    public void setSqlText(String sqlText) {
        this.sqlText = sqlText;
    }

    public InlineParameter[] getSqlInlineParams() {
        return sqlInlineParams != null ? sqlInlineParams : new InlineParameter[0];
    }

    public void setSqlInlineParams(InlineParameter[] sqlInlineParams) {
        this.sqlInlineParams = sqlInlineParams;
    }

    public BoundParameter[] getSqlBoundParams() {
        return sqlBoundParams != null ? sqlBoundParams : new BoundParameter[0];
    }

    public void setSqlBoundParams(BoundParameter[] sqlBoundParams) {
        this.sqlBoundParams = sqlBoundParams;
    }

    /**
     * @return the serviceName
     */
    public String getServiceName() {
        return serviceName;
    }

    /**
     * @param serviceName the serviceName to set
     */
    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    /**
     * @return the threadName
     */
    public String getThreadName() {
        return threadName;
    }

    /**
     * @param threadName the threadName to set
     */
    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    /**
     * @return the callTime
     */
    public String getCallTime() {
        return callTime;
    }

    /**
     * @param callTime the callTime to set
     */
    public void setCallTime(String callTime) {
        this.callTime = callTime;
    }

    /**
     * @return the elapsed
     */
    public String getElapsed() {
        return elapsed;
    }

    /**
     * @param elapsed the elapsed to set
     */
    public void setElapsed(String elapsed) {
        this.elapsed = elapsed;
    }

    /**
     * @return the browser
     */
    public String getBrowser() {
        return browser;
    }

    /**
     * @param browser the browser to set
     */
    public void setBrowser(String browser) {
        this.browser = browser;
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
     * @return the httpMethod
     */
    public String getHttpMethod() {
        return httpMethod;
    }

    /**
     * @param httpMethod the httpMethod to set
     */
    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    /**
     * @return the httpQuery
     */
    public String getHttpQuery() {
        return httpQuery;
    }

    /**
     * @param httpQuery the httpQuery to set
     */
    public void setHttpQuery(String httpQuery) {
        this.httpQuery = httpQuery;
    }

    /**
     * @return the login
     */
    public String getLogin() {
        return login;
    }

    /**
     * @param login the login to set
     */
    public void setLogin(String login) {
        this.login = login;
    }

    /**
     * @return the sqlHash
     */
    public String getSqlHash() {
        return sqlHash;
    }

    /**
     * @param sqlHash the sqlHash to set
     */
    public void setSqlHash(String sqlHash) {
        this.sqlHash = sqlHash;
    }

    /**
     * @return the sqlCurTime
     */
    public String getSqlCurTime() {
        return sqlCurTime;
    }

    /**
     * @param sqlCurTime the sqlCurTime to set
     */
    public void setSqlCurTime(String sqlCurTime) {
        this.sqlCurTime = sqlCurTime;
    }

    /**
     * @return the sqlTime
     */
    public String getSqlTime() {
        return sqlTime;
    }

    /**
     * @param sqlTime the sqlTime to set
     */
    public void setSqlTime(String sqlTime) {
        this.sqlTime = sqlTime;
    }

    /**
     * @return the sqlCount
     */
    public String getSqlCount() {
        return sqlCount;
    }

    /**
     * @param sqlCount the sqlCount to set
     */
    public void setSqlCount(String sqlCount) {
        this.sqlCount = sqlCount;
    }

    /**
     * @return the txcallType
     */
    public String getTxcallType() {
        return txcallType;
    }

    /**
     * @param txcallType the txcallType to set
     */
    public void setTxcallType(String txcallType) {
        this.txcallType = txcallType;
    }

    /**
     * @return the txcallHash
     */
    public String getTxcallHash() {
        return txcallHash;
    }

    /**
     * @param txcallHash the txcallHash to set
     */
    public void setTxcallHash(String txcallHash) {
        this.txcallHash = txcallHash;
    }

    /**
     * @return the txcallTime
     */
    public String getTxcallTime() {
        return txcallTime;
    }

    /**
     * @param txcallTime the txcallTime to set
     */
    public void setTxcallTime(String txcallTime) {
        this.txcallTime = txcallTime;
    }

    public String getTxcallCurTime() {
        return txcallCurTime;
    }

    public void setTxcallCurTime(String txcallCurTime) {
        this.txcallCurTime = txcallCurTime;
    }

    /**
     * @return the cpuTime
     */
    public String getCpuTime() {
        return cpuTime;
    }

    /**
     * @param cpuTime the cpuTime to set
     */
    public void setCpuTime(String cpuTime) {
        this.cpuTime = cpuTime;
    }

    /**
     * @return the guid
     */
    public String getGuid() {
        return guid;
    }

    /**
     * @param guid the guid to set
     */
    public void setGuid(String guid) {
        this.guid = guid;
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
     * @return the txcallCount
     */
    public String getTxcallCount() {
        return txcallCount;
    }

    /**
     * @param txcallCount the txcallCount to set
     */
    public void setTxcallCount(String txcallCount) {
        this.txcallCount = txcallCount;
    }

    /**
     * @return the fetchCount
     */
    public String getFetchCount() {
        return fetchCount;
    }

    /**
     * @param fetchCount the fetchCount to set
     */
    public void setFetchCount(String fetchCount) {
        this.fetchCount = fetchCount;
    }

    /**
     * @return the dbc
     */
    public String getDbc() {
        return dbc;
    }

    /**
     * @param dbc the dbc to set
     */
    public void setDbc(String dbc) {
        this.dbc = dbc;
    }

    /**
     * @return the errorCode
     */
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * @param errorCode the errorCode to set
     */
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }

    public String getErrorType() {
        return errorType;
    }

    /**
     * @return the errorText
     */
    public String getErrorText() {
        return errorText;
    }

    /**
     * @param errorText the errorText to set
     */
    public void setErrorText(String errorText) {
        this.errorText = errorText;
    }

    /**
     * @return the state
     */
    public String getState() {
        return state;
    }

    /**
     * @param state the state to set
     */
    public void setState(String state) {
        this.state = state;
    }

    /**
     * @return the stack
     */
    public String getStack() {
        return stack;
    }

    /**
     * @param stack the stack to set
     */
    public void setStack(String stack) {
        this.stack = stack;
    }

    /**
     * @return the stime
     */
    public long getStime() {
        return stime;
    }

    /**
     * @param stime the stime to set
     */
    public void setStime(long stime) {
        this.stime = stime;
    }

    /**
     * @return the etime
     */
    public long getEtime() {
        return etime;
    }

    /**
     * @param etime the etime to set
     */
    public void setEtime(long etime) {
        this.etime = etime;
    }

    /**
     * @return the threadSuspended
     */
    public String getThreadSuspended() {
        return threadSuspended;
    }

    /**
     * @param threadSuspended the threadSuspended to set
     */
    public void setThreadSuspended(String threadSuspended) {
        this.threadSuspended = threadSuspended;
    }

    /**
     * @return the dbSessionId
     */
    public long getDbSessionId() {
        return dbSessionId;
    }

    /**
     * @param dbSessionId the dbSessionId to set
     */
    public void setDbSessionId(long dbSessionId) {
        this.dbSessionId = dbSessionId;
    }

    /**
     * @return the sqlParams
     */
    public String getSqlParams() {
        return sqlParams;
    }

    public void updateSqlParams(boolean isAuthInline, boolean isAuthBound) {
        InlineParameter[] sqlInlineParams = getSqlInlineParams();
        String[] inlineParams = new String[sqlInlineParams.length];
        for (int i = 0; i < inlineParams.length; i++) {
            inlineParams[i] = sqlInlineParams[i].value;
        }

        BoundParameter[] sqlBoundParams = getSqlBoundParams();
        String[] boundParams = new String[sqlBoundParams.length];
        for (int i = 0; i < boundParams.length; i++) {
            boundParams[i] = sqlBoundParams[i].value;
        }

        String param1Str = isAuthInline && inlineParams.length > 0 ?
                "param1:[" + StringUtils.join(inlineParams, ',') + "]" : "";
        String param2Str = isAuthBound && boundParams.length > 0 ?
                "param2:[" + StringUtils.join(boundParams, ',') + "]" : "";
        // when neither part is present, the previous value is kept
        if (!param1Str.equals("") && !param2Str.equals("")) {
            sqlParams = param1Str + ", " + param2Str;
        } else if (!param1Str.equals("")) {
            sqlParams = param1Str;
        } else if (!param2Str.equals("")) {
            sqlParams = param2Str;
        }
    }

    public String getBatchCount() {
        return batchCount;
    }

    public void setBatchCount(String batchCount) {
        this.batchCount = batchCount;
    }

    public String getBatchTime() {
        return batchTime;
    }

    public void setBatchTime(String batchTime) {
        this.batchTime = batchTime;
    }

    public String getAsyncCallerId() {
        return asyncCallerId;
    }

    public void setAsyncCallerId(long callerId) {
        this.asyncCallerId = callerId == -1 ? "" : callerId + "";
    }
}
