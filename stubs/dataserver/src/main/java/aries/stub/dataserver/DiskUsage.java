/* Stand-in for the data server, which is not in this repository: the agents' disk or partition use. */
package aries.stub.dataserver;

import aries.stub.dataserver.DataServerStub.Upload;
import com.aries.data.viewdata.AgentDiskOrPartitionRequest;
import com.aries.data.viewdata.AgentDiskOrPartitionResponse;
import com.aries.data.viewdata.AgentDiskOrPartitionResponse.DiskOrPartition;
import com.aries.data.viewdata.InstanceIdAndTimeRange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The file stores the agents report (raw data 22, StatsReporter: a list of name, total, unallocated and usable
 * bytes) in the time range, of the instances asked (the stand-in's instance id is the agent's oid): 746/1 each
 * report of the partitions named (all when none is), used = total - unallocated, its rate in percent; 746/2 their
 * names.
 */
final class DiskUsage {
	private static final int FILE_STORES = 22;

	private final DataServerStub stub;

	DiskUsage(DataServerStub stub) {
		this.stub = stub;
	}

	HashMap<String, ArrayList<AgentDiskOrPartitionResponse>> records(AgentDiskOrPartitionRequest request) {
		HashMap<String, ArrayList<AgentDiskOrPartitionResponse>> records = new HashMap<>();
		for (short instanceId : request.instanceIdAndTimeRange.instanceIds) {
			for (Upload upload : RawData.of(stub, instanceId, FILE_STORES)) {
				if (upload.time < request.instanceIdAndTimeRange.timeRange.startTime
						|| upload.time > request.instanceIdAndTimeRange.timeRange.endTime) {
					continue;
				}
				for (byte[] store : RawData.list(RawData.content(upload))) {
					List<byte[]> d = RawData.list(store);
					String name = RawData.string(d.get(0));
					long total = RawData.number(d.get(1));
					long unallocated = RawData.number(d.get(2));
					long used = total - unallocated;
					if (request.diskOrPartitionNames.isEmpty() || request.diskOrPartitionNames.contains(name)) {
						records.computeIfAbsent(name, n -> new ArrayList<>()).add(new AgentDiskOrPartitionResponse(
								new DiskOrPartition(name, total, unallocated, RawData.number(d.get(3))), used,
								total == 0 ? 0 : used * 100f / total, upload.time));
					}
				}
			}
		}
		return records;
	}

	ArrayList<String> names(InstanceIdAndTimeRange request) {
		return new ArrayList<>(records(new AgentDiskOrPartitionRequest(request, new ArrayList<>())).keySet());
	}
}
