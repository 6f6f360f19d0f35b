package com.aries.data.viewdata;

import java.io.Serializable;

/** usedSpace is -1 when not known. */
public class AgentDiskOrPartitionResponse implements Serializable {
	public final DiskOrPartition diskOrPartition;
	public final long usedSpace;
	public final float usedSpaceRate;
	public final long collectTime;

	public AgentDiskOrPartitionResponse(DiskOrPartition diskOrPartition, long usedSpace, float usedSpaceRate,
			long collectTime) {
		this.diskOrPartition = diskOrPartition;
		this.usedSpace = usedSpace;
		this.usedSpaceRate = usedSpaceRate;
		this.collectTime = collectTime;
	}

	public static class DiskOrPartition implements Serializable {
		private final String name;
		private final long totalSpace;
		private final long unallocatedSpace;
		private final long usableSpace;

		public DiskOrPartition(String name, long totalSpace, long unallocatedSpace, long usableSpace) {
			this.name = name;
			this.totalSpace = totalSpace;
			this.unallocatedSpace = unallocatedSpace;
			this.usableSpace = usableSpace;
		}

		public String getName() {
			return name;
		}

		public long getTotalSpace() {
			return totalSpace;
		}

		public long getUnallocatedSpace() {
			return unallocatedSpace;
		}

		public long getUsableSpace() {
			return usableSpace;
		}
	}
}
