package com.draredor.view.adapter.model;

import com.draredor.view.adapter.JenniferModel;

import java.util.LinkedHashMap;
import java.util.Map;

/** An event handed to event adapters. */
public class JenniferEvent implements JenniferModel {
	private short domainId;
	private String domainName;
	private short instanceId;
	private String instanceName;
	private JenniferInstanceInfo instanceInfo;
	private String otype;
	private String errorType;
	private String metricsName;
	private String eventLevel;
	private Double value;
	private String message;
	private String detailMessage;
	private String customMessage;
	private String serviceName;
	private long txId;
	private long time;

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

	public JenniferInstanceInfo getInstanceInfo() {
		return instanceInfo;
	}

	public void setInstanceInfo(JenniferInstanceInfo instanceInfo) {
		this.instanceInfo = instanceInfo;
	}

	public String getOtype() {
		return otype;
	}

	public void setOtype(String otype) {
		this.otype = otype;
	}

	public String getErrorType() {
		return errorType;
	}

	public void setErrorType(String errorType) {
		this.errorType = errorType;
	}

	public String getMetricsName() {
		return metricsName;
	}

	public void setMetricsName(String metricsName) {
		this.metricsName = metricsName;
	}

	public String getEventLevel() {
		return eventLevel;
	}

	public void setEventLevel(String eventLevel) {
		this.eventLevel = eventLevel;
	}

	public Double getValue() {
		return value;
	}

	public void setValue(Double value) {
		this.value = value;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDetailMessage() {
		return detailMessage;
	}

	public void setDetailMessage(String detailMessage) {
		this.detailMessage = detailMessage;
	}

	public String getCustomMessage() {
		return customMessage;
	}

	public void setCustomMessage(String customMessage) {
		this.customMessage = customMessage;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public long getTxId() {
		return txId;
	}

	public void setTxId(long txId) {
		this.txId = txId;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public Map<String, Object> toMap() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("domainId", domainId);
		map.put("domainName", domainName);
		map.put("instanceId", instanceId);
		map.put("instanceName", instanceName);
		map.put("instanceInfo", instanceInfo != null ? instanceInfo.toMap() : null);
		map.put("otype", otype);
		map.put("errorType", errorType);
		map.put("metricsName", metricsName);
		map.put("eventLevel", eventLevel);
		map.put("value", value);
		map.put("message", message);
		map.put("detailMessage", detailMessage);
		map.put("customMessage", customMessage);
		map.put("serviceName", serviceName);
		map.put("txId", txId);
		map.put("time", time);
		return map;
	}
}
