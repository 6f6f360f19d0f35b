package com.aries.view.smtp;

import java.util.List;

/** One event as the mail templates show it. */
public class EventSMTPData {
	private final short domainId;
	private final List<String> businessNames;
	private final String domainName;
	private final long time;
	private final int instanceOid;
	private final String instanceName;
	private final String errorType;
	private final String metricsName;
	private final String eventLevel;
	private final String message;
	private final double value;
	private final String otype;
	private final String detailMessage;
	private final String serviceName;
	private final long txid;
	private final String customMessage;
	private final Short instanceIdOrNull;
	private final byte eventLevelCode;
	private final String subjectOrNull;

	public EventSMTPData(short domainId, List<String> businessNames, String domainName, long time, int instanceOid,
			String instanceName, String errorType, String metricsName, String eventLevel, String message, double value,
			String otype, String detailMessage, String serviceName, long txid, String customMessage,
			Short instanceIdOrNull, byte eventLevelCode, String subjectOrNull) {
		this.domainId = domainId;
		this.businessNames = businessNames;
		this.domainName = domainName;
		this.time = time;
		this.instanceOid = instanceOid;
		this.instanceName = instanceName;
		this.errorType = errorType;
		this.metricsName = metricsName;
		this.eventLevel = eventLevel;
		this.message = message;
		this.value = value;
		this.otype = otype;
		this.detailMessage = detailMessage;
		this.serviceName = serviceName;
		this.txid = txid;
		this.customMessage = customMessage;
		this.instanceIdOrNull = instanceIdOrNull;
		this.eventLevelCode = eventLevelCode;
		this.subjectOrNull = subjectOrNull;
	}

	public short getDomainId() {
		return domainId;
	}

	public List<String> getBusinessNames() {
		return businessNames;
	}

	public String getDomainName() {
		return domainName;
	}

	public long getTime() {
		return time;
	}

	public int getInstanceOid() {
		return instanceOid;
	}

	public String getInstanceName() {
		return instanceName;
	}

	public String getErrorType() {
		return errorType;
	}

	public String getMetricsName() {
		return metricsName;
	}

	public String getEventLevel() {
		return eventLevel;
	}

	public String getMessage() {
		return message;
	}

	public double getValue() {
		return value;
	}

	public String getOtype() {
		return otype;
	}

	public String getDetailMessage() {
		return detailMessage;
	}

	public String getServiceName() {
		return serviceName;
	}

	public long getTxid() {
		return txid;
	}

	public String getCustomMessage() {
		return customMessage;
	}

	public Short getInstanceIdOrNull() {
		return instanceIdOrNull;
	}

	public byte getEventLevelCode() {
		return eventLevelCode;
	}

	public String getSubjectOrNull() {
		return subjectOrNull;
	}
}
