package com.aries.extension.data;

/** A transaction handed to TransactionHandler extensions. */
public class TransactionData {
	private final short domainId;
	private final String domainName;
	private final short instanceId;
	private final String instanceName;
	private final long txid;
	private final String guid;
	private final String clientIp;
	private final long clientId;
	private final String userId;
	private final int networkTime;
	private final int frontendTime;
	private final long startTime;
	private final long endTime;
	private final long collectTime;
	private final int responseTime;
	private final int cpuTime;
	private final int sqlTime;
	private final int fetchTime;
	private final int externalcallTime;
	private final String errorType;
	private final String applicationName;

	public TransactionData(short domainId, String domainName, short instanceId, String instanceName, long txid, String guid, String clientIp, long clientId, String userId, int networkTime, int frontendTime, long startTime, long endTime, long collectTime, int responseTime, int cpuTime, int sqlTime, int fetchTime, int externalcallTime, String errorType, String applicationName) {
		this.domainId = domainId;
		this.domainName = domainName;
		this.instanceId = instanceId;
		this.instanceName = instanceName;
		this.txid = txid;
		this.guid = guid;
		this.clientIp = clientIp;
		this.clientId = clientId;
		this.userId = userId;
		this.networkTime = networkTime;
		this.frontendTime = frontendTime;
		this.startTime = startTime;
		this.endTime = endTime;
		this.collectTime = collectTime;
		this.responseTime = responseTime;
		this.cpuTime = cpuTime;
		this.sqlTime = sqlTime;
		this.fetchTime = fetchTime;
		this.externalcallTime = externalcallTime;
		this.errorType = errorType;
		this.applicationName = applicationName;
	}

	public short getDomainId() {
		return domainId;
	}

	public String getDomainName() {
		return domainName;
	}

	public short getInstanceId() {
		return instanceId;
	}

	public String getInstanceName() {
		return instanceName;
	}

	public long getTxid() {
		return txid;
	}

	public String getGuid() {
		return guid;
	}

	public String getClientIp() {
		return clientIp;
	}

	public long getClientId() {
		return clientId;
	}

	public String getUserId() {
		return userId;
	}

	public int getNetworkTime() {
		return networkTime;
	}

	public int getFrontendTime() {
		return frontendTime;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public long getCollectTime() {
		return collectTime;
	}

	public int getResponseTime() {
		return responseTime;
	}

	public int getCpuTime() {
		return cpuTime;
	}

	public int getSqlTime() {
		return sqlTime;
	}

	public int getFetchTime() {
		return fetchTime;
	}

	public int getExternalcallTime() {
		return externalcallTime;
	}

	public String getErrorType() {
		return errorType;
	}

	public String getApplicationName() {
		return applicationName;
	}
}
