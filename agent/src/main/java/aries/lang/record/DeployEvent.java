package aries.lang.record;

/** A deployment seen by the agent (sent as raw data 9); deployEventType: how it was detected. */
public class DeployEvent {
	public final long key;
	public long startTime;
	public long endTime;
	public String fileName;
	public long fileSize;
	public long fileLastModified;
	public byte deployEventType;

	public DeployEvent(long key, long startTime) {
		this.key = key;
		this.startTime = startTime;
	}

	public DeployEvent(long key, long startTime, long endTime, String fileName, long fileSize, long fileLastModified,
			byte deployEventType) {
		this(key, startTime);
		this.endTime = endTime;
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.fileLastModified = fileLastModified;
		this.deployEventType = deployEventType;
	}

	public String toString() {
		return "DeployEvent key=" + key + " file=" + fileName + " type=" + deployEventType;
	}
}
