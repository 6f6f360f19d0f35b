/* Stand-in for the data server, which is not in this repository: an agent's active service report for the tests. */
package aries.runtime.recorder.active;

import aries.util.ImmutableByteArray;

/** An active service report (raw data 5) as the agent's ActiveServiceSummary marshals it. */
public final class ActiveServiceReports {
	private ActiveServiceReports() {
	}

	/** The report of services, each given as { elapsed ms, running mode, running ms } and optionally its service key. */
	public static ImmutableByteArray of(int[]... services) {
		ActiveServiceMarshallData[] report = new ActiveServiceMarshallData[services.length];
		for (int i = 0; i < services.length; i++) {
			report[i] = new ActiveServiceMarshallData();
			report[i].elapsedTime = services[i][0];
			report[i].runningMode = (byte) services[i][1];
			report[i].runningTime = services[i][2];
			report[i].serviceHash = services[i].length > 3 ? services[i][3] : 0;
			report[i].startTime = System.currentTimeMillis() - services[i][0];
		}
		return RawDataFromAgentObject.marshallActiveServiceList(report);
	}
}
