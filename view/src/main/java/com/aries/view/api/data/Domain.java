package com.aries.view.api.data;

import com.aries.view.cache.target.InstanceCountByStateInDomain;
import java.util.List;
import io.swagger.annotations.ApiModelProperty;

/** A domain in the Open API. */
public class Domain {
	private short domainId;
	private String name;
	private String description;
	private String ipAddress;
	private int port;
	private List<String> groupHierarchy;
	private InstanceCountByStateInDomain instanceCount;

	@ApiModelProperty(value = "ID value of Domain")
	public short getDomainId() {
		return domainId;
	}

	public void setDomainId(short domainId) {
		this.domainId = domainId;
	}

	@ApiModelProperty(value = "Name of Domain")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@ApiModelProperty(value = "Description of Domain")
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@ApiModelProperty(value = "IP address of the data server")
	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	@ApiModelProperty(value = "Port of the data server")
	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	@ApiModelProperty(value = "Domain groups containing the domain, from the top")
	public List<String> getGroupHierarchy() {
		return groupHierarchy;
	}

	public void setGroupHierarchy(List<String> groupHierarchy) {
		this.groupHierarchy = groupHierarchy;
	}

	@ApiModelProperty(value = "Number of active and inactive instances")
	public InstanceCountByStateInDomain getInstanceCount() {
		return instanceCount;
	}

	public void setInstanceCount(InstanceCountByStateInDomain instanceCount) {
		this.instanceCount = instanceCount;
	}
}
