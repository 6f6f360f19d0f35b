package com.draredor.view.adapter.model;

import com.draredor.view.adapter.JenniferModel;

import java.util.LinkedHashMap;
import java.util.Map;

/** A transaction handed to X-View adapters. */
public class JenniferTransaction implements JenniferModel {
	private short domainId;
	private String domainName;
	private short instanceId;
	private String instanceName;
	private long txid;
	private String guid;
	private String clientIp;
	private long clientId;
	private String userId;
	private int networkTime;
	private int frontendTime;
	private long startTime;
	private long endTime;
	private long collectTime;
	private int responseTime;
	private int cpuTime;
	private int sqlTime;
	private int fetchTime;
	private int externalcallTime;
	private String errorType;
	private String applicationName;

	public short getDomainId() {
		return domainId;
	}

	public void setDomainId(short domainId) {
		this.domainId = domainId;
	}

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public short getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(short instanceId) {
		this.instanceId = instanceId;
	}

	public String getInstanceName() {
		return instanceName;
	}

	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}

	public long getTxid() {
		return txid;
	}

	public void setTxid(long txid) {
		this.txid = txid;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getClientIp() {
		return clientIp;
	}

	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}

	public long getClientId() {
		return clientId;
	}

	public void setClientId(long clientId) {
		this.clientId = clientId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getNetworkTime() {
		return networkTime;
	}

	public void setNetworkTime(int networkTime) {
		this.networkTime = networkTime;
	}

	public int getFrontendTime() {
		return frontendTime;
	}

	public void setFrontendTime(int frontendTime) {
		this.frontendTime = frontendTime;
	}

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

	public long getCollectTime() {
		return collectTime;
	}

	public void setCollectTime(long collectTime) {
		this.collectTime = collectTime;
	}

	public int getResponseTime() {
		return responseTime;
	}

	public void setResponseTime(int responseTime) {
		this.responseTime = responseTime;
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

	public int getExternalcallTime() {
		return externalcallTime;
	}

	public void setExternalcallTime(int externalcallTime) {
		this.externalcallTime = externalcallTime;
	}

	public String getErrorType() {
		return errorType;
	}

	public void setErrorType(String errorType) {
		this.errorType = errorType;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public Map<String, Object> toMap() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("domainId", domainId);
		map.put("domainName", domainName);
		map.put("instanceId", instanceId);
		map.put("instanceName", instanceName);
		map.put("txid", txid);
		map.put("guid", guid);
		map.put("clientIp", clientIp);
		map.put("clientId", clientId);
		map.put("userId", userId);
		map.put("networkTime", networkTime);
		map.put("frontendTime", frontendTime);
		map.put("startTime", startTime);
		map.put("endTime", endTime);
		map.put("collectTime", collectTime);
		map.put("responseTime", responseTime);
		map.put("cpuTime", cpuTime);
		map.put("sqlTime", sqlTime);
		map.put("fetchTime", fetchTime);
		map.put("externalcallTime", externalcallTime);
		map.put("errorType", errorType);
		map.put("applicationName", applicationName);
		return map;
	}
}
