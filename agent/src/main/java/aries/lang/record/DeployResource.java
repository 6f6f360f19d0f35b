package aries.lang.record;

/** One resource of a deployment (sent as raw data 10); binary content is kept for class files (type 1). */
public class DeployResource {
	public final long deployEventKey;
	public final String resourceName;
	public final String contents;
	public final long lastModified;
	public final byte type;
	public final long size;
	public byte[] binaryResourceTypeOfClassOrNull;

	public DeployResource(long deployEventKey, String resourceName, String contents, long lastModified, byte type, long size) {
		this.deployEventKey = deployEventKey;
		this.resourceName = resourceName;
		this.contents = contents;
		this.lastModified = lastModified;
		this.type = type;
		this.size = size;
	}

	public String toString() {
		return "DeployResource " + resourceName + " type=" + type + " size=" + size;
	}
}
