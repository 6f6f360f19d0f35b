package com.aries.data.viewdata;

import com.aries.data.rawdata.IncomingRemoteCallInfoRawData;
import com.aries.data.rawdata.OutgoingRemoteCallInfoRawData;
import com.aries.data.record.BizOidSet;

import java.io.Serializable;
import java.util.List;

/** One ended transaction (X-View point); asyncCallerId is -1 when not an async call. */
public class TransactionViewData implements Serializable {
	public final long agentEndTime;
	public final IncomingRemoteCallInfoRawData incomingRemoteCallInfoOrNull;
	public final byte xtype;
	public final long collectTime;
	public final int instanceOid;
	public final BizOidSet bizOidSet;
	public final int elapsedTime;
	public final int cpuTime;
	public final int sqlCount;
	public final int sqlTime;
	public final int fetchCount;
	public final int fetchTime;
	public final int externalCallCount;
	public final int externalCallTime;
	public final int applicationNameKey;
	public final long id;
	public final short mostImportantErrorTypeOrZero;
	public final byte[] guidOrNull;
	public final long wmonidOrZero;
	public final byte[] ipAddressOrNull;
	public final int browserNameKeyOrZero;
	public final int userIdKeyOrZero;
	public final int frontEndElapsedTimeOrZero;
	public final int networkTimeOrZero;
	public final String applicationName;
	public final String browserNameOrNull;
	public final String userIdOrNull;
	public final List<OutgoingRemoteCallInfoRawData> outgoingRemoteCallInfosOrNull;
	public final String jenniferFrontAppIdOrNull;
	public final String jenniferFrontPageLoadIdOrNull;
	public final CICSRelation cicsRelationOrNull;
	public final long asyncCallerId;
	public final int batchCount;
	public final long batchTime;

	public TransactionViewData(long agentEndTime, IncomingRemoteCallInfoRawData incomingRemoteCallInfoOrNull,
			byte xtype, long collectTime, int instanceOid, BizOidSet bizOidSet, int elapsedTime, int cpuTime,
			int sqlCount, int sqlTime, int fetchCount, int fetchTime, int externalCallCount, int externalCallTime,
			int applicationNameKey, long id, short mostImportantErrorTypeOrZero, byte[] guidOrNull,
			long wmonidOrZero, byte[] ipAddressOrNull, int browserNameKeyOrZero, int userIdKeyOrZero,
			int frontEndElapsedTimeOrZero, int networkTimeOrZero, String applicationName,
			String browserNameOrNull, String userIdOrNull,
			List<OutgoingRemoteCallInfoRawData> outgoingRemoteCallInfosOrNull, String jenniferFrontAppIdOrNull,
			String jenniferFrontPageLoadIdOrNull, CICSRelation cicsRelationOrNull, long asyncCallerId,
			int batchCount, long batchTime) {
		this.agentEndTime = agentEndTime;
		this.incomingRemoteCallInfoOrNull = incomingRemoteCallInfoOrNull;
		this.xtype = xtype;
		this.collectTime = collectTime;
		this.instanceOid = instanceOid;
		this.bizOidSet = bizOidSet;
		this.elapsedTime = elapsedTime;
		this.cpuTime = cpuTime;
		this.sqlCount = sqlCount;
		this.sqlTime = sqlTime;
		this.fetchCount = fetchCount;
		this.fetchTime = fetchTime;
		this.externalCallCount = externalCallCount;
		this.externalCallTime = externalCallTime;
		this.applicationNameKey = applicationNameKey;
		this.id = id;
		this.mostImportantErrorTypeOrZero = mostImportantErrorTypeOrZero;
		this.guidOrNull = guidOrNull;
		this.wmonidOrZero = wmonidOrZero;
		this.ipAddressOrNull = ipAddressOrNull;
		this.browserNameKeyOrZero = browserNameKeyOrZero;
		this.userIdKeyOrZero = userIdKeyOrZero;
		this.frontEndElapsedTimeOrZero = frontEndElapsedTimeOrZero;
		this.networkTimeOrZero = networkTimeOrZero;
		this.applicationName = applicationName;
		this.browserNameOrNull = browserNameOrNull;
		this.userIdOrNull = userIdOrNull;
		this.outgoingRemoteCallInfosOrNull = outgoingRemoteCallInfosOrNull;
		this.jenniferFrontAppIdOrNull = jenniferFrontAppIdOrNull;
		this.jenniferFrontPageLoadIdOrNull = jenniferFrontPageLoadIdOrNull;
		this.cicsRelationOrNull = cicsRelationOrNull;
		this.asyncCallerId = asyncCallerId;
		this.batchCount = batchCount;
		this.batchTime = batchTime;
	}
}
