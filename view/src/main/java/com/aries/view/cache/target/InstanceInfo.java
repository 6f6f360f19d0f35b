package com.aries.view.cache.target;

/** An instance (agent) of a domain, as the data server's agent list gives it. */
public class InstanceInfo {
	private int oid;
	private short instId;
	private int agent;
	private String shortName;
	private String longName;
	private byte licenseStatus;
	private byte status;
	private byte languageType;
	private String connectedVersion;
	private String configFilePath;
	private String hostName;
	private String ipAddress;
	private String id;
	private String parent;

	public int getOid() { return oid; }
	public void setOid(int oid) { this.oid = oid; }
	public short getInstId() { return instId; }
	public void setInstId(short instId) { this.instId = instId; }
	public int getAgent() { return agent; }
	public void setAgent(int agent) { this.agent = agent; }
	public String getShortName() { return shortName; }
	public void setShortName(String shortName) { this.shortName = shortName; }
	public String getLongName() { return longName; }
	public void setLongName(String longName) { this.longName = longName; }
	public byte getLicenseStatus() { return licenseStatus; }
	public void setLicenseStatus(byte licenseStatus) { this.licenseStatus = licenseStatus; }
	/** 1 while the agent is connected */
	public byte getStatus() { return status; }
	public void setStatus(byte status) { this.status = status; }
	public byte getLanguageType() { return languageType; }
	public void setLanguageType(byte languageType) { this.languageType = languageType; }
	public String getConnectedVersion() { return connectedVersion; }
	public void setConnectedVersion(String connectedVersion) { this.connectedVersion = connectedVersion; }
	public String getConfigFilePath() { return configFilePath; }
	public void setConfigFilePath(String configFilePath) { this.configFilePath = configFilePath; }
	public String getHostName() { return hostName; }
	public void setHostName(String hostName) { this.hostName = hostName; }
	public String getIpAddress() { return ipAddress; }
	public void setIpAddress(String ipAddress) { this.ipAddress = ipAddress; }
	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getParent() { return parent; }
	public void setParent(String parent) { this.parent = parent; }
}
