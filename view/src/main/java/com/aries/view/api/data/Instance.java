package com.aries.view.api.data;

import io.swagger.annotations.ApiModelProperty;

/** An instance in the Open API. */
public class Instance {
	private short instanceId;
	private int instanceOid;
	private String name;
	private String description;
	private String version;
	private String platform;
	private String ipAddress;
	private String hostName;
	private String configFilePath;
	private String status;

	@ApiModelProperty(value = "ID value of Instance")
	public short getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(short instanceId) {
		this.instanceId = instanceId;
	}

	@ApiModelProperty(value = "OID value of Instance")
	public int getInstanceOid() {
		return instanceOid;
	}

	public void setInstanceOid(int instanceOid) {
		this.instanceOid = instanceOid;
	}

	@ApiModelProperty(value = "Name of Instance")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@ApiModelProperty(value = "Description of Instance")
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@ApiModelProperty(value = "Version of the connected agent")
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	@ApiModelProperty(value = "Platform of the agent (Java, .NET, PHP ...)")
	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	@ApiModelProperty(value = "IP address of Instance")
	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	@ApiModelProperty(value = "Host name of Instance")
	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	@ApiModelProperty(value = "Path of the agent configuration file")
	public String getConfigFilePath() {
		return configFilePath;
	}

	public void setConfigFilePath(String configFilePath) {
		this.configFilePath = configFilePath;
	}

	@ApiModelProperty(value = "LIVE, UNLICENSED or STOPPED")
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
