/*
 * Mutable holder for one transaction record: domain, instance and service identity, timing
 * figures, error and client details, and a list of key/value maps. Callers fill it field by field
 * through setters and read it back through getters, and no setter validates its argument. Two
 * records are equal, and hash alike, when their txid strings match, so a HashSet or HashMap keeps
 * one record per txid. getInstId derives an instance id from sysOid on each call instead of
 * storing it.
 */
package com.aries.view.wrapper;

import aries.core.SystemOidUtil;

import java.util.List;
import java.util.Map;

public class XViewPointRecordWrap {
	
	private short sid;
	private String domainName;
	/**
	 * sysOid is the only input to getInstId, so changing it changes the derived instance id.
	 */
	private int sysOid;

	private String instanceName;
	private int bizOid;
	private String bizName;

	private String serviceName;
	private int serviceHash;
	
	/**
	 * txid is the sole key for equals and hashCode, so it must be set before a record is compared
	 * or put in a hash-based collection; with txid null both methods throw NullPointerException.
	 */
	private String txid;

	private String errCode;
	private String errTextHash;
	
	private String guid;
	private String ipaddr;

	private int userHash;
	private String userId;
	
	private int networkTime;
	private int frontEndElapsedTime;
	private int elapsedTime;
	private int selfTime;
	private int cpuTime;
	private int sqlTime;
	private int fetchTime;
	private int txcallTime;
	private long startTime;
	private long endTime;
	private String callTime;

	private int browserHash;
	private String browserName;
	/**
	 * Stored as text although setWmonId accepts a long; see setWmonId.
	 */
	private String wmonId;

	private byte xtype;
	private byte langType;

	/**
	 * Held by reference: setPiDataList stores the caller's list and getPiDataList returns that
	 * same list, so changes made through either side are visible to the other.
	 */
	private List<Map<String, Object>> piDataList;

	private long collectionTime;

	private String jenniferFrontAppId;
	private String jenniferFrontPageLoadId;
	
	private long cicsGeneralCpuTime;

	private long cicsJavaCpuTime;
	
	private String asyncCallerId;

	private int batchCount;
	private long batchTime;

	/**
	 * Computed on each call by passing sysOid to SystemOidUtil.getInstanceIdV2; there is no
	 * matching field or setter, so set sysOid to change the result.
	 */
	public int getInstId(){
		return SystemOidUtil.getInstanceIdV2(this.sysOid);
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

	public String getAsyncCallerId() {
		return asyncCallerId;
	}

	public void setAsyncCallerId(String asyncCallerId) {
		this.asyncCallerId = asyncCallerId;
	}

	public long getCicsGeneralCpuTime() {
		return cicsGeneralCpuTime;
	}

	public void setCicsGeneralCpuTime(long cicsGeneralCpuTime) {
		this.cicsGeneralCpuTime = cicsGeneralCpuTime;
	}

	public long getCicsJavaCpuTime() {
		return cicsJavaCpuTime;
	}

	public void setCicsJavaCpuTime(long cicsJavaCpuTime) {
		this.cicsJavaCpuTime = cicsJavaCpuTime;
	}

	public String getJenniferFrontAppId() {
		return jenniferFrontAppId;
	}

	public void setJenniferFrontAppId(String jenniferFrontAppId) {
		this.jenniferFrontAppId = jenniferFrontAppId;
	}
	
	public String getJenniferFrontPageLoadId() {
		return jenniferFrontPageLoadId;
	}

	public void setJenniferFrontPageLoadId(String jenniferFrontPageLoadId) {
		this.jenniferFrontPageLoadId = jenniferFrontPageLoadId;
	}

	public long getCollectionTime() {
		return collectionTime;
	}

	public void setCollectionTime(long collectionTime) {
		this.collectionTime = collectionTime;
	}

	public List<Map<String, Object>> getPiDataList() {
		return piDataList;
	}

	public void setPiDataList(List<Map<String, Object>> piDataList) {
		this.piDataList = piDataList;
	}
	
	public short getSid() {
		return sid;
	}

	public void setSid(short sid) {
		this.sid = sid;
	}

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public String getInstanceName() {
		return instanceName;
	}

	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}

	public String getBizName() {
		return bizName;
	}

	public void setBizName(String bizName) {
		this.bizName = bizName;
	}

	public byte getXtype() {
		return xtype;
	}

	public void setXtype(byte xtype) {
		this.xtype = xtype;
	}

	public byte getLangType() {
		return langType;
	}

	public void setLangType(byte langType) {
		this.langType = langType;
	}


	public String getWmonId() {
		return wmonId;
	}

	/**
	 * Converts the long to its decimal text by string concatenation, e.g. 1234567L becomes
	 * "1234567" and a negative value keeps its minus sign, which is why the getter returns a
	 * String while the setter takes a long.
	 */
	public void setWmonId(long wmonId) {
		this.wmonId = wmonId + "";
	}

	public int getSysOid() {
		return sysOid;
	}

	public void setSysOid(int sysOid) {
		this.sysOid = sysOid;
	}

	public int getBizOid() {
		return bizOid;
	}

	public void setBizOid(int bizOid) {
		this.bizOid = bizOid;
	}

	

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public int getServiceHash() {
		return serviceHash;
	}

	public void setServiceHash(int serviceHash) {
		this.serviceHash = serviceHash;
	}

	public String getTxid() {
		return txid;
	}

	public void setTxid(String txid) {
		this.txid = txid;
	}

	public String getErrCode() {
		return errCode;
	}

	public void setErrCode(String errCode) {
		this.errCode = errCode;
	}

	public String getErrTextHash() {
		return errTextHash;
	}

	public void setErrTextHash(String errTextHash) {
		this.errTextHash = errTextHash;
	}



	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getIpaddr() {
		return ipaddr;
	}

	public void setIpaddr(String ipaddr) {
		this.ipaddr = ipaddr;
	}

	public int getUserHash() {
		return userHash;
	}

	public void setUserHash(int userHash) {
		this.userHash = userHash;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	
	public int getElapsedTime() {
		return elapsedTime;
	}

	public void setElapsedTime(int elapsedTime) {
		this.elapsedTime = elapsedTime;
	}

	public int getSelfTime() {
		return selfTime;
	}

	public void setSelfTime(int selfTime) {
		this.selfTime = selfTime;
	}

	public int getCpuTime() {
		return cpuTime;
	}

	public void setCpuTime(int cpuTime) {
		this.cpuTime = cpuTime;
	}

	public int getSqlTime() {
		return sqlTime;
	}

	public void setSqlTime(int sqlTime) {
		this.sqlTime = sqlTime;
	}

	public int getFetchTime() {
		return fetchTime;
	}

	public void setFetchTime(int fetchTime) {
		this.fetchTime = fetchTime;
	}

	public int getTxcallTime() {
		return txcallTime;
	}

	public void setTxcallTime(int txcallTime) {
		this.txcallTime = txcallTime;
	}

	/**
	 * startTime and endTime are longs while the other timing figures are ints; no setter checks
	 * that endTime is not before startTime.
	 */
	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public String getCallTime() {
		return callTime;
	}

	/**
	 * callTime is kept as text, unlike the numeric times around it, and is stored exactly as
	 * given.
	 */
	public void setCallTime(String callTime) {
		this.callTime = callTime;
	}

	public int getBrowserHash() {
		return browserHash;
	}

	public void setBrowserHash(int browserHash) {
		this.browserHash = browserHash;
	}


	public String getBrowserName() {
		return browserName;
	}

	public void setBrowserName(String browserName) {
		this.browserName = browserName;
	}

	public int getFrontEndElapsedTime() {
		return frontEndElapsedTime;
	}

	public void setFrontEndElapsedTime(int frontEndElapsedTime) {
		this.frontEndElapsedTime = frontEndElapsedTime;
	}

	public int getNetworkTime() {
		return networkTime;
	}

	public void setNetworkTime(int networkTime) {
		this.networkTime = networkTime;
	}

	/**
	 * Delegates to txid's hash so that records equal under equals always share a hash code, as
	 * hash-based collections require.
	 */
	@Override
	public int hashCode() {
		return txid.hashCode();
	}
	
	/**
	 * Matches on txid alone, so every other field may differ. instanceof also rejects null, so
	 * equals(null) returns false, but this.txid itself must be non-null.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof XViewPointRecordWrap == false) return false;
		XViewPointRecordWrap s = (XViewPointRecordWrap) obj;
		
		return this.txid.equals(s.txid);
	}
}
