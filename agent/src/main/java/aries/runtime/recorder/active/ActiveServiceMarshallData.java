/*
 * Holds one active service's state for a single reporting cycle. ActiveServiceSummary fills these
 * public fields from an active object, and toString prints them in declaration order. The IP bytes
 * and both parameter arrays are wrapped first so their contents are printed.
 */
package aries.runtime.recorder.active;

import aries.lang.profile.BoundParameter;
import aries.lang.profile.InlineParameter;
import aries.lang.profile.OutgoingRemoteCallInfoStatus;
import aries.runtime.tracer.IncomingRemoteCallInfoStatus;
import aries.util.ImmutableByteArrayFromBytes;
import aries.util.ImmutableListUsingArray;
import aries.util.VarargsToString;

class ActiveServiceMarshallData {
	public int serviceHash;
	public int elapsedTime;
	public long txid;
	public long wmonid;
	public int threadHash;
	public byte[] ipAddr;
	public IncomingRemoteCallInfoStatus incomingRemoteCallInfo = null;
	public int cpuTime;
	public int sqlCount;
	public int fetchCount;
	/**
	 * Empty strings and the empty parameter arrays below are the values left on records whose
	 * service has no SQL running.
	 */
	public String runningDataSourceName = "";
	public String runningConnectionName = "";
	/**
	 * ActiveServiceSummary sets 1 while SQL runs and 2 for an external call; otherwise the value
	 * stays 0.
	 */
	public byte runningMode;
	public int runningHash;
	public int runningTime;
	public InlineParameter[] runningSqlInlineParameters = new InlineParameter[0];
	public BoundParameter[] runningSqlBoundParameters = new BoundParameter[0];
	/**
	 * Stays -1 only until ActiveServiceSummary copies the value from the active object's JDBC
	 * state, which it does for every record.
	 */
	public int runningSherpaOracleSequence = -1;
	public String runningSherpaOracleInstanceName = "";
	public OutgoingRemoteCallInfoStatus outgoingRemoteCallInfo = null;
	public int statusCode;
	public long dbSessionId;
	public long startTime;
	
	@Override
	public String toString(){
		return VarargsToString.toString(new Object[]{
					serviceHash
					, elapsedTime
					, txid
					, wmonid
					, threadHash
					, null != ipAddr ? ImmutableByteArrayFromBytes.wrap(ipAddr) : null
					, incomingRemoteCallInfo
					, cpuTime
					, sqlCount
					, fetchCount
					, runningDataSourceName
					, runningConnectionName
					, runningMode
					, runningHash
					, runningTime
					, ImmutableListUsingArray.wrap(runningSqlInlineParameters)
					, ImmutableListUsingArray.wrap(runningSqlBoundParameters)
					, runningSherpaOracleSequence
					, runningSherpaOracleInstanceName
					, outgoingRemoteCallInfo
					, statusCode
					, dbSessionId
					, startTime
				}
			);
	}

}
