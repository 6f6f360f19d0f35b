/* Stand-in for the data server, which is not in this repository: the agents' GC time and count. */
package aries.stub.dataserver;

import aries.def.MxDef;
import aries.stub.dataserver.DataServerStub.Upload;

import java.util.ArrayList;
import java.util.List;

/**
 * The GC time and count each agent sends every second (GcCountReporter: raw data root type 17, the milliseconds its
 * collectors have taken since the JVM started, and 18, how many collections they made), as samples of the realtime
 * metrics gc_time and gc_count of its instance, timed when received: the increase since the agent's report before (all
 * of it after a restart), which the statistics sum by minute.
 */
final class GcMetrics {
	private static final int GC_TIME = 17;
	private static final int GC_COUNT = 18;

	private final DataServerStub stub;

	GcMetrics(DataServerStub stub) {
		this.stub = stub;
	}

	/** The (time, value) samples of the instance from "from" to "to" for gc_time and gc_count, oldest first; null for another metric. */
	List<double[]> samples(short mxid, int oid, long from, long to) {
		if (mxid != MxDef.gc_time && mxid != MxDef.gc_count) {
			return null;
		}
		List<double[]> samples = new ArrayList<>();
		long before = -1;
		for (Upload report : RawData.of(stub, oid, mxid == MxDef.gc_time ? GC_TIME : GC_COUNT)) {
			long total = RawData.number(RawData.content(report));
			if (before >= 0 && report.time >= from && report.time <= to) {
				samples.add(new double[] { report.time, total < before ? total : total - before });
			}
			before = total;
		}
		return samples;
	}
}
