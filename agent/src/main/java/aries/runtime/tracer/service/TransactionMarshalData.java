/*
 * Holds one finished transaction's measurements and identifiers so that TransactionSender can hand
 * it to RawDataFromAgentObject.marshallTransaction. Every field is public and also has a plain
 * getter and setter, so callers fill it either way before sending. Only the three AJAX fields are
 * set through one method, setAjaxCall. toString prints every field except sysOid, with the two
 * byte arrays wrapped first.
 */
package aries.runtime.tracer.service;

import aries.runtime.tracer.IncomingRemoteCallInfoStatus;
import aries.util.ImmutableByteArrayFromBytes;
import aries.util.VarargsToString;

public class TransactionMarshalData {
	public int sysOid;
	
	/**
	 * Stays null until setIncomingInfo is called, and that setter also accepts null.
	 */
	public IncomingRemoteCallInfoStatus incomingRemoteCallInfo = null;
	public byte xtype;
	public long endTime;

	public int elapsedTime, cpuTime, sqlCount, sqlTime, fetchCount, fetchTime, externalCallCount, externalCallTime;
	public int serviceHash;
	
	public long txid;
	
	/**
	 * Stays 0 until setErrorType is called, because nothing else writes this field.
	 */
	public short errorTypeOrZero = 0;

	/**
	 * guid and ipaddr may stay null. toString checks each one before wrapping it, so an unset
	 * array prints as null instead of failing.
	 */
	public byte[] guid;
	public long wmonid;
	public byte[] ipaddr;
	public int browserHash;
	public int userHash;

	/**
	 * Only setAjaxCall sets this flag to true, and no method in this class sets it back to false.
	 */
	public boolean ajaxCall = false;
	public long ajaxCallersTxid;
	public short ajaxIndex;


	@Override
	public String toString() {
		// sysOid is left out of this list. The byte arrays are passed through
		// ImmutableByteArrayFromBytes.wrap instead of as raw arrays, so their text comes from that
		// wrapper.
		return VarargsToString.toString(new Object[] { incomingRemoteCallInfo, xtype, endTime,
				elapsedTime, cpuTime, sqlCount, sqlTime, fetchCount, fetchTime, externalCallCount, externalCallTime,
				serviceHash, txid, errorTypeOrZero, 
				guid == null ? null : ImmutableByteArrayFromBytes.wrap(guid),
				wmonid, 
				ipaddr == null ? null : ImmutableByteArrayFromBytes.wrap(ipaddr),
				browserHash, userHash, 
				ajaxCall, ajaxCallersTxid, ajaxIndex });
	}
	
//	getter / setter
	public int getSysOid() {
		return sysOid;
	}

	public void setSysOid(int sysOid) {
		this.sysOid = sysOid;
	}
	public void setIncomingInfo(IncomingRemoteCallInfoStatus incomingOrNull) {
		this.incomingRemoteCallInfo = incomingOrNull;
	}
	public IncomingRemoteCallInfoStatus getIncomingRemoteCallInfo() {
		return incomingRemoteCallInfo;
	}
	public byte getXType() {
		return xtype;
	}
	public void setXType(byte xtype) {
		this.xtype = xtype;
	}
	public long getEndTime() {
		return endTime;
	}
	/*
	 * setter
	 */
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public int getElapsedTime() {
		return elapsedTime;
	}

	public void setElapsedTime(int elapsedTime) {
		this.elapsedTime = elapsedTime;
	}

	public int getCpuTime() {
		return cpuTime;
	}

	public void setCpuTime(int cpuTime) {
		this.cpuTime = cpuTime;
	}

	public int getSqlCount() {
		return sqlCount;
	}

	public void setSqlCount(int sqlCount) {
		this.sqlCount = sqlCount;
	}

	public int getSqlTime() {
		return sqlTime;
	}

	public void setSqlTime(int sqlTime) {
		this.sqlTime = sqlTime;
	}

	public int getFetchCount() {
		return fetchCount;
	}

	public void setFetchCount(int fetchCount) {
		this.fetchCount = fetchCount;
	}

	public int getFetchTime() {
		return fetchTime;
	}

	public void setFetchTime(int fetchTime) {
		this.fetchTime = fetchTime;
	}

	public int getExternalCallCount() {
		return externalCallCount;
	}

	public void setExternalCallCount(int externalCallCount) {
		this.externalCallCount = externalCallCount;
	}

	public int getExternalCallTime() {
		return externalCallTime;
	}

	public void setExternalCallTime(int externalCallTime) {
		this.externalCallTime = externalCallTime;
	}

	public int getServiceHash() {
		return serviceHash;
	}

	public void setServiceHash(int serviceHash) {
		this.serviceHash = serviceHash;
	}

	public long getTxid() {
		return txid;
	}

	public void setTxid(long txid) {
		this.txid = txid;
	}

	public void setErrorType(short errorTypeOrZero) {
		this.errorTypeOrZero = errorTypeOrZero;
	}

	public short getErrorTypeOrZero() {
		return errorTypeOrZero;
	}

	public byte[] getGuid() {
		return guid;
	}

	/**
	 * Keeps the caller's array reference without copying it, so later writes to that array show up
	 * here.
	 */
	public void setGuid(byte[] guid) {
		this.guid = guid;
	}

	public long getWmonid() {
		return wmonid;
	}

	public void setWmonid(long wmonid) {
		this.wmonid = wmonid;
	}

	public byte[] getIpaddr() {
		return ipaddr;
	}

	public void setIpaddr(byte[] ipaddr) {
		this.ipaddr = ipaddr;
	}

	public int getBrowserHash() {
		return browserHash;
	}

	public void setBrowserHash(int browserHash) {
		this.browserHash = browserHash;
	}

	public int getUserHash() {
		return userHash;
	}

	public void setUserHash(int userHash) {
		this.userHash = userHash;
	}

	/**
	 * The parameter named callersAjaxId is stored as ajaxCallersTxid. All three AJAX fields are
	 * written together, so ajaxIndex only has meaning when ajaxCall is true.
	 */
	public void setAjaxCall(long callersAjaxId, short ajaxIndex) {
		ajaxCall = true;
		ajaxCallersTxid = callersAjaxId;
		this.ajaxIndex = ajaxIndex;
	}

	public boolean isAjaxCall() {
		return ajaxCall;
	}

	public long getAjaxCallersTxid() {
		return ajaxCallersTxid;
	}
	
	public short getAjaxIndex() {
		return ajaxIndex;
	}
	
	
}
