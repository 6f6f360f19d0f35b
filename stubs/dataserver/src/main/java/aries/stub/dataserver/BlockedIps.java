/* Stand-in for the data server, which is not in this repository: the clients the agents block for repetitive calls. */
package aries.stub.dataserver;

import aries.def.ErrorTypeDef;
import com.aries.data.viewdata.ErrorViewData;
import com.aries.data.viewdata.RepetitiveCallSummaryViewData;
import com.aries.data.viewdata.TimeRangeAndOidFilter;
import com.aries.data.viewdata.TimeRangeViewData;
import com.aries.data.viewdata.ViewDataInputViewDataOutputAgentCallProcessorResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 738/1: the clients the instance's agent blocked for repeated calls, as its one answer: a client address and URL for
 * each message ("url=..., ip=...") of the repetitive call errors (1023) it reported, at the time of the first, of type
 * BLOCKED (the agent's observation result 4; its message does not tell a detected client from one its configuration
 * blocks).
 */
final class BlockedIps {
	private static final byte BLOCKED = 4;

	private BlockedIps() {
	}

	static List<ViewDataInputViewDataOutputAgentCallProcessorResult<List<RepetitiveCallSummaryViewData>>> of(
			EventTables tables, int oid) {
		Map<String, RepetitiveCallSummaryViewData> blocked = new LinkedHashMap<String, RepetitiveCallSummaryViewData>();
		for (ErrorViewData error : tables.errors(new TimeRangeAndOidFilter(new TimeRangeViewData(0, Long.MAX_VALUE),
				ViewQueries.OTYPE_INSTANCE, Collections.singletonMap((short) 0, Collections.singleton(oid))),
				Collections.singletonList(ErrorTypeDef.REPETITIVE_CALL))) {
			String message = String.valueOf(error.detailMessageOrNull);
			int ip = message.lastIndexOf(", ip=");
			if (message.startsWith("url=") && ip > 0) {
				blocked.putIfAbsent(message, new RepetitiveCallSummaryViewData(message.substring(ip + 5), BLOCKED,
						error.time, message.substring(4, ip)));
			}
		}
		return Collections.singletonList(new ViewDataInputViewDataOutputAgentCallProcessorResult<>(
				new ArrayList<RepetitiveCallSummaryViewData>(blocked.values())));
	}
}
