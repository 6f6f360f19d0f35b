/* Stand-in for the data server, which is not in this repository: the system CPU by section. */
package aries.stub.dataserver;

import aries.def.MxDef;
import aries.stub.dataserver.DataServerStub.Agent;
import aries.stub.dataserver.DataServerStub.Upload;
import com.aries.data.viewdata.CpuUsageViewData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 723/2: the system CPU of each connected agent that sent one, as the rates (0-1) of CpuUsageViewData: the total from
 * its last sys_cpu (metric 402, %), the user, system, nice and wait shares from its last raw data 12 (CpuMonitor's
 * float32 wait, nice, user and system shares, which the agent sends where it reads /proc or its JNI module), none
 * without one.
 */
final class SystemCpu {
	private static final int SECTIONS = 12;

	private SystemCpu() {
	}

	static HashMap<Integer, CpuUsageViewData> bySection(DataServerStub stub, ViewQueries queries) {
		HashMap<Integer, CpuUsageViewData> usage = new HashMap<>();
		for (Agent agent : stub.knownAgents()) {
			List<double[]> totals = agent.connection.isConnected() ? queries.samples(ViewQueries.storeKey(
					ViewQueries.OTYPE_INSTANCE, MxDef.sys_cpu, agent.oid), Long.MIN_VALUE, Long.MAX_VALUE) : new ArrayList<>();
			if (totals.isEmpty()) {
				continue;
			}
			List<Upload> sections = RawData.of(stub, agent.oid, SECTIONS);
			List<byte[]> shares = sections.isEmpty() ? null : RawData.list(RawData.content(sections.get(sections.size() - 1)));
			usage.put(agent.oid, new CpuUsageViewData(totals.get(totals.size() - 1)[1] / 100, shares == null ? null
					: new CpuUsageViewData.Separated(share(shares, 2), share(shares, 3), share(shares, 1), share(shares, 0))));
		}
		return usage;
	}

	private static double share(List<byte[]> shares, int index) {
		return Float.intBitsToFloat((int) RawData.number(shares.get(index)));
	}
}
