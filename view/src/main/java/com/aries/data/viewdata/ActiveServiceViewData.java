package com.aries.data.viewdata;

import com.aries.data.rawdata.IncomingRemoteCallInfoRawData;
import com.aries.data.rawdata.OutgoingRemoteCallInfoRawData;
import com.aries.data.record.BizOidSet;

import java.io.Serializable;

/** One active service; runningMode 0 none, 1 SQL, 2 external call. */
public class ActiveServiceViewData implements Serializable {
	private final int oid;
	private final String agentName;
	private final BizOidSet bizOidSet;
	private final long txid;
	private final int session;
	private final int threadHash;
	private final byte[] ipAddr;
	private final long wmonid;
	private final int serviceHash;
	private final String serviceName;
	private final long startTime;
	private final long captureTime;
	private final int elapsedTime;
	private final int cpuTime;
	private final int sqlCount;
	private final int fetchCount;
	private final int runningMode;
	private final int runningHash;
	private final int runningTime;
	private final String runningConnectionName;
	private final String runningDataSourceName;
	private final String runningSherpaOracleInstanceName;
	private final int runningSherpaOracleSequence;
	private final byte statusCode;
	private final IncomingRemoteCallInfoRawData incomingRemoteCallInfo;
	private final OutgoingRemoteCallInfoRawData outgoingRemoteCallInfo;
	private final int batchCount;
	private final long batchTime;
	private final long asyncCallerId;

	public ActiveServiceViewData(int oid, String agentName, BizOidSet bizOidSet, long txid, int session,
			int threadHash, byte[] ipAddr, long wmonid, int serviceHash, String serviceName, long startTime,
			long captureTime, int elapsedTime, int cpuTime, int sqlCount, int fetchCount, int runningMode,
			int runningHash, int runningTime, String runningConnectionName, String runningDataSourceName,
			String runningSherpaOracleInstanceName, int runningSherpaOracleSequence, byte statusCode,
			IncomingRemoteCallInfoRawData incomingRemoteCallInfo,
			OutgoingRemoteCallInfoRawData outgoingRemoteCallInfo, int batchCount, long batchTime,
			long asyncCallerId) {
		this.oid = oid;
		this.agentName = agentName;
		this.bizOidSet = bizOidSet;
		this.txid = txid;
		this.session = session;
		this.threadHash = threadHash;
		this.ipAddr = ipAddr;
		this.wmonid = wmonid;
		this.serviceHash = serviceHash;
		this.serviceName = serviceName;
		this.startTime = startTime;
		this.captureTime = captureTime;
		this.elapsedTime = elapsedTime;
		this.cpuTime = cpuTime;
		this.sqlCount = sqlCount;
		this.fetchCount = fetchCount;
		this.runningMode = runningMode;
		this.runningHash = runningHash;
		this.runningTime = runningTime;
		this.runningConnectionName = runningConnectionName;
		this.runningDataSourceName = runningDataSourceName;
		this.runningSherpaOracleInstanceName = runningSherpaOracleInstanceName;
		this.runningSherpaOracleSequence = runningSherpaOracleSequence;
		this.statusCode = statusCode;
		this.incomingRemoteCallInfo = incomingRemoteCallInfo;
		this.outgoingRemoteCallInfo = outgoingRemoteCallInfo;
		this.batchCount = batchCount;
		this.batchTime = batchTime;
		this.asyncCallerId = asyncCallerId;
	}

	public int getOid() {
		return oid;
	}

	public String getAgentName() {
		return agentName;
	}

	public BizOidSet getBizOidSet() {
		return bizOidSet;
	}

	public long getTxid() {
		return txid;
	}

	public int getSession() {
		return session;
	}

	public int getThreadHash() {
		return threadHash;
	}

	public byte[] getIpAddr() {
		return ipAddr;
	}

	public long getWmonid() {
		return wmonid;
	}

	public int getServiceHash() {
		return serviceHash;
	}

	public String getServiceName() {
		return serviceName;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getCaptureTime() {
		return captureTime;
	}

	public int getElapsedTime() {
		return elapsedTime;
	}

	public int getCpuTime() {
		return cpuTime;
	}

	public int getSqlCount() {
		return sqlCount;
	}

	public int getFetchCount() {
		return fetchCount;
	}

	public int getRunningMode() {
		return runningMode;
	}

	public int getRunningHash() {
		return runningHash;
	}

	public int getRunningTime() {
		return runningTime;
	}

	public String getRunningConnectionName() {
		return runningConnectionName;
	}

	public String getRunningDataSourceName() {
		return runningDataSourceName;
	}

	public String getRunningSherpaOracleInstanceName() {
		return runningSherpaOracleInstanceName;
	}

	public int getRunningSherpaOracleSequence() {
		return runningSherpaOracleSequence;
	}

	public byte getStatusCode() {
		return statusCode;
	}

	public IncomingRemoteCallInfoRawData getIncomingRemoteCallInfo() {
		return incomingRemoteCallInfo;
	}

	public OutgoingRemoteCallInfoRawData getOutgoingRemoteCallInfo() {
		return outgoingRemoteCallInfo;
	}

	public int getBatchCount() {
		return batchCount;
	}

	public long getBatchTime() {
		return batchTime;
	}

	public long getAsyncCallerId() {
		return asyncCallerId;
	}
}
