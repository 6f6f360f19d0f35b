package com.draredor.view.adapter.model;

import com.draredor.view.adapter.JenniferModel;

import java.util.LinkedHashMap;
import java.util.Map;

/** The instance an event happened on. */
public class JenniferInstanceInfo implements JenniferModel {
	private short instanceId;
	private String description;
	private String platform;
	private String ipAddress;
	private String version;
	private String hostName;
	private String configFilePath;

	public short getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(short instanceId) {
		this.instanceId = instanceId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getConfigFilePath() {
		return configFilePath;
	}

	public void setConfigFilePath(String configFilePath) {
		this.configFilePath = configFilePath;
	}

	public Map<String, Object> toMap() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("instanceId", instanceId);
		map.put("description", description);
		map.put("platform", platform);
		map.put("ipAddress", ipAddress);
		map.put("version", version);
		map.put("hostName", hostName);
		map.put("configFilePath", configFilePath);
		return map;
	}
}
