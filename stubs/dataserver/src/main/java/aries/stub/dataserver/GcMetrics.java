/* Stand-in for the data server, which is not in this repository: the agents' GC time and count. */
package aries.stub.dataserver;

import aries.def.MxDef;
import aries.stub.dataserver.DataServerStub.Upload;
import com.aries.data.viewdata.GcTimeByMemoryArea;
import com.aries.data.viewdata.GetRecentGcTimeDiffByMemoryAreaRequest;
import com.aries.data.viewdata.GetRecentGcTimeDiffByMemoryAreaResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The GC time and count each agent sends every second (GcCountReporter: raw data root type 17, the milliseconds its
 * collectors have taken since the JVM started, and 18, how many collections they made), as samples of the realtime
 * metrics gc_time and gc_count of its instance, timed when received: the increase since the agent's report before (all
 * of it after a restart), which the statistics sum by minute; and the GC time of each memory area (GcTimeReporter: raw
 * data 19, each collector's name and milliseconds since the JVM started).
 */
final class GcMetrics {
	private static final int GC_TIME = 17;
	private static final int GC_COUNT = 18;
	private static final int GC_TIME_BY_AREA = 19;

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

	/**
	 * 723/4: each report's GC time of each memory area since the report before (all of it after a restart), by the
	 * time it was received, after the view's snapshot (the last five minutes at first).
	 */
	GetRecentGcTimeDiffByMemoryAreaResponse byMemoryArea(GetRecentGcTimeDiffByMemoryAreaRequest request) {
		String snapshot = request.previousSnapshotIdOrEmpty == null ? "" : request.previousSnapshotIdOrEmpty;
		long after = snapshot.isEmpty() ? System.currentTimeMillis() - ViewQueries.FIVE_MINUTES : Long.parseLong(snapshot);
		Map<Long, GcTimeByMemoryArea> byTime = new TreeMap<>();
		Map<String, Long> before = null;
		for (Upload report : RawData.of(stub, request.instanceOid, GC_TIME_BY_AREA)) {
			Map<String, Long> totals = new HashMap<>();
			for (byte[] area : RawData.list(RawData.content(report))) {
				List<byte[]> nameAndTime = RawData.list(area);
				totals.put(RawData.string(nameAndTime.get(0)), RawData.number(nameAndTime.get(1)));
			}
			if (before != null && report.time > after) {
				Map<String, Long> diff = new HashMap<>();
				for (Map.Entry<String, Long> total : totals.entrySet()) {
					Long last = before.get(total.getKey());
					diff.put(total.getKey(), last == null || total.getValue() < last ? total.getValue() : total.getValue() - last);
				}
				byTime.put(report.time, new GcTimeByMemoryArea(diff));
				snapshot = String.valueOf(report.time);
			}
			before = totals;
		}
		return new GetRecentGcTimeDiffByMemoryAreaResponse(snapshot, byTime);
	}
}
