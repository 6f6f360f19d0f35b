package com.aries.data.viewdata;

import java.io.Serializable;

/** resourceType 1 is a class file. */
public class DeployResourceExcludingContentsAndBinaryResource implements Serializable {
	public final short instanceId;
	public final long collectTime;
	public final long deployEventKey;
	public final String resourceName;
	public final long lastModified;
	public final byte resourceType;
	public final byte resourceStatus;

	public DeployResourceExcludingContentsAndBinaryResource(short instanceId, long collectTime,
			long deployEventKey, String resourceName, long lastModified, byte resourceType, byte resourceStatus) {
		this.instanceId = instanceId;
		this.collectTime = collectTime;
		this.deployEventKey = deployEventKey;
		this.resourceName = resourceName;
		this.lastModified = lastModified;
		this.resourceType = resourceType;
		this.resourceStatus = resourceStatus;
	}
}
