/* Stand-in for the data server, which is not in this repository: stack trace statistics. */
package aries.stub.dataserver;

import aries.stub.dataserver.DataServerStub.Agent;
import aries.stub.dataserver.DataServerStub.Upload;
import com.aries.data.viewdata.GetParentStackElementsRequest;
import com.aries.data.viewdata.GetTopStackElementsRequest;
import com.aries.data.viewdata.PartialResponseBySession;
import com.aries.data.viewdata.StackTraceChunk;
import com.aries.data.viewdata.StackTraceSearchViewData;
import com.aries.data.viewdata.StackTraceSummary;
import com.aries.data.viewdata.StackTraceSummaryCollectConfig;
import com.aries.data.viewdata.StackTraceSummaryResponse;
import com.aries.data.viewdata.StackTraceViewData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The statistics of the stack traces agents sampled (722/2 raw data type 20: transaction id, application key, the
 * stack's element keys from the top, thread name key, collection unit, collect time), by session: the top elements
 * (729/8, 9) are the elements at the top of the samples collected in the time range on the instances (every known
 * one when none is named), the parent elements of a method (729/10, 11) the elements that called it; each is a
 * StackTraceSummary (key: the element's key, its text type 11 as the method name, the samples as the call count),
 * the most sampled first. A transaction's samples (729/1) are its stacks, the oldest first, each with the average time
 * between them as its interval (the agent does not send its threshold: 0); 729/7 groups the samples in a row with the
 * same stack (key: the stack's hash); 729/2 merges them into a call tree whose nodes are keyed by their path from the
 * outermost method, each sample counting the interval as the time of its methods and the self time of its top one.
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

	/** 729/1: the stacks sampled of the transaction on the instances. */
	List<StackTraceViewData> ofTransaction(StackTraceSearchViewData request) {
		List<Sample> samples = new ArrayList<Sample>();
		for (Sample sample : samples(request.instanceOids)) {
			if (sample.transactionId == request.txid) {
				samples.add(sample);
			}
		}
		long interval = samples.size() < 2 ? 0
				: (samples.get(samples.size() - 1).collectTime - samples.get(0).collectTime) / (samples.size() - 1);
		List<StackTraceViewData> traces = new ArrayList<StackTraceViewData>();
		for (Sample sample : samples) {
			traces.add(new StackTraceViewData(sample.collectTime, 0, interval, sample.stack));
		}
		return traces;
	}

	/** 729/7: the transaction's samples, those in a row with the same stack together. */
	List<StackTraceChunk> chunks(StackTraceSearchViewData request) {
		List<StackTraceChunk> chunks = new ArrayList<StackTraceChunk>();
		for (StackTraceViewData trace : ofTransaction(request)) {
			long key = Arrays.hashCode(trace.stackTraceHashes);
			if (chunks.isEmpty() || chunks.get(chunks.size() - 1).getKey() != key) {
				chunks.add(new StackTraceChunk(key, new ArrayList<StackTraceViewData>()));
			}
			chunks.get(chunks.size() - 1).getStackTraces().add(trace);
		}
		return chunks;
	}

	/** 729/2: the transaction's samples merged into a call tree. */
	StackTraceSummaryResponse summary(StackTraceSearchViewData request) {
		List<StackTraceViewData> traces = ofTransaction(request);
		long interval = traces.isEmpty() ? 0 : traces.get(0).intervalAtCollected;
		/* by node key: parent key, element key, samples, samples at the top */
		Map<Long, long[]> nodes = new LinkedHashMap<Long, long[]>();
		for (StackTraceViewData trace : traces) {
			long parent = 0;
			for (int i = trace.stackTraceHashes.length - 1; i >= 0; i--) {
				long key = parent * 31 + trace.stackTraceHashes[i];
				nodes.putIfAbsent(key, new long[] { parent, trace.stackTraceHashes[i], 0, 0 });
				long[] node = nodes.get(key);
				node[2]++;
				node[3] += i == 0 ? 1 : 0;
				parent = key;
			}
		}
		List<StackTraceSummary> summaries = new ArrayList<StackTraceSummary>();
		for (Map.Entry<Long, long[]> node : nodes.entrySet()) {
			long[] counts = node.getValue();
			summaries.add(new StackTraceSummary(node.getKey(), counts[0], name((int) counts[1]), (int) counts[2],
					counts[3] * interval, counts[2] * interval));
		}
		return new StackTraceSummaryResponse(summaries, new StackTraceSummaryCollectConfig(0, interval, traces.size()));
	}

	PartialResponseBySession<List<StackTraceSummary>> part(String session) {
		return new PartialResponseBySession<List<StackTraceSummary>>(false, 1,
				sessions.take(Long.parseLong(session), new ArrayList<StackTraceSummary>()));
	}

	private List<StackTraceSummary> summaries(Map<Integer, Integer> counts, int parent) {
		List<StackTraceSummary> summaries = new ArrayList<StackTraceSummary>();
		for (Map.Entry<Integer, Integer> count : counts.entrySet()) {
			summaries.add(new StackTraceSummary(count.getKey(), parent, name(count.getKey()), count.getValue(), 0, 0));
		}
		summaries.sort((a, b) -> Integer.compare(b.getCallCount(), a.getCallCount()));
		return summaries;
	}

	private String name(int element) {
		String name = stub.getText(TEXT_STACK_ELEMENT, element);
		return name == null ? String.valueOf(element) : name;
	}

	/** The element keys of each stack sampled in the request's time range on its instances. */
	private List<int[]> stacks(GetTopStackElementsRequest request) {
		List<int[]> stacks = new ArrayList<int[]>();
		for (Sample sample : samples(request.instanceOids)) {
			if (sample.collectTime >= request.timeRange.startTime && sample.collectTime <= request.timeRange.endTime) {
				stacks.add(sample.stack);
			}
		}
		return stacks;
	}

	/** One stack sampled. */
	private static final class Sample {
		long transactionId;
		long collectTime;
		int[] stack;
	}

	/** The stacks sampled on the instances (every known one when none is named), each instance's oldest first. */
	private List<Sample> samples(List<Integer> instanceOids) {
		List<Integer> oids = new ArrayList<Integer>(instanceOids);
		if (oids.isEmpty()) {
			for (Agent agent : stub.knownAgents()) {
				oids.add(agent.oid);
			}
		}
		List<Sample> samples = new ArrayList<Sample>();
		for (int oid : oids) {
			for (Upload upload : RawData.of(stub, oid, RawData.STACK_TRACE)) {
				List<byte[]> fields = RawData.list(RawData.content(upload));
				List<byte[]> elements = RawData.list(fields.get(2));
				Sample sample = new Sample();
				sample.transactionId = RawData.number(fields.get(0));
				sample.collectTime = RawData.number(fields.get(5));
				sample.stack = new int[elements.size()];
				for (int i = 0; i < sample.stack.length; i++) {
					sample.stack[i] = (int) RawData.number(elements.get(i));
				}
				samples.add(sample);
			}
		}
		return samples;
	}
}
