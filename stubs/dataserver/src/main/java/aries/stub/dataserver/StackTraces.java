/* Stand-in for the data server, which is not in this repository: stack trace statistics. */
package aries.stub.dataserver;

import aries.stub.dataserver.DataServerStub.Agent;
import aries.stub.dataserver.DataServerStub.Upload;
import com.aries.data.viewdata.GetParentStackElementsRequest;
import com.aries.data.viewdata.GetTopStackElementsRequest;
import com.aries.data.viewdata.PartialResponseBySession;
import com.aries.data.viewdata.StackTraceSummary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The statistics of the stack traces agents sampled (722/2 raw data type 20: transaction id, application key, the
 * stack's element keys from the top, thread name key, collection unit, collect time), by session: the top elements
 * (729/8, 9) are the elements at the top of the samples collected in the time range on the instances (every known
 * one when none is named), the parent elements of a method (729/10, 11) the elements that called it; each is a
 * StackTraceSummary (key: the element's key, its text type 11 as the method name, the samples as the call count),
 * the most sampled first.
 */
final class StackTraces {
	private static final byte TEXT_STACK_ELEMENT = 11;

	private final DataServerStub stub;
	private final SearchSessions sessions = new SearchSessions();

	StackTraces(DataServerStub stub) {
		this.stub = stub;
	}

	String topElements(GetTopStackElementsRequest request) {
		Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
		for (int[] stack : stacks(request)) {
			if (stack.length > 0) {
				counts.merge(stack[0], 1, Integer::sum);
			}
		}
		return String.valueOf(sessions.open(summaries(counts, 0)));
	}

	String parentElements(GetParentStackElementsRequest request) {
		Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
		for (int[] stack : stacks(request.topStackElements)) {
			Set<Integer> callers = new HashSet<Integer>();
			for (int i = 0; i + 1 < stack.length; i++) {
				if (stack[i] == request.methodHash) {
					callers.add(stack[i + 1]);
				}
			}
			for (int caller : callers) {
				counts.merge(caller, 1, Integer::sum);
			}
		}
		return String.valueOf(sessions.open(summaries(counts, request.methodHash)));
	}

	PartialResponseBySession<List<StackTraceSummary>> part(String session) {
		return new PartialResponseBySession<List<StackTraceSummary>>(false, 1,
				sessions.take(Long.parseLong(session), new ArrayList<StackTraceSummary>()));
	}

	private List<StackTraceSummary> summaries(Map<Integer, Integer> counts, int parent) {
		List<StackTraceSummary> summaries = new ArrayList<StackTraceSummary>();
		for (Map.Entry<Integer, Integer> count : counts.entrySet()) {
			String name = stub.getText(TEXT_STACK_ELEMENT, count.getKey());
			summaries.add(new StackTraceSummary(count.getKey(), parent, name == null ? String.valueOf(count.getKey()) : name,
					count.getValue(), 0, 0));
		}
		summaries.sort((a, b) -> Integer.compare(b.getCallCount(), a.getCallCount()));
		return summaries;
	}

	/** The element keys of each stack sampled in the request's time range on its instances. */
	private List<int[]> stacks(GetTopStackElementsRequest request) {
		List<Integer> oids = new ArrayList<Integer>(request.instanceOids);
		if (oids.isEmpty()) {
			for (Agent agent : stub.knownAgents()) {
				oids.add(agent.oid);
			}
		}
		List<int[]> stacks = new ArrayList<int[]>();
		for (int oid : oids) {
			for (Upload upload : RawData.of(stub, oid, RawData.STACK_TRACE)) {
				List<byte[]> fields = RawData.list(RawData.content(upload));
				long collectTime = RawData.number(fields.get(5));
				if (collectTime >= request.timeRange.startTime && collectTime <= request.timeRange.endTime) {
					List<byte[]> elements = RawData.list(fields.get(2));
					int[] stack = new int[elements.size()];
					for (int i = 0; i < stack.length; i++) {
						stack[i] = (int) RawData.number(elements.get(i));
					}
					stacks.add(stack);
				}
			}
		}
		return stacks;
	}
}
