/* Stand-in for the data server, which is not in this repository: view requests answered by asking an agent. */
package aries.stub.dataserver;

import aries.lang.BYTE;
import aries.lang.INT;
import aries.lang.LONG;
import aries.lang.LONGS;
import aries.lang.LONG_BYTES;
import aries.lang.STRING;
import aries.lang.TABLE;
import aries.lang.TINY_BYTES;
import aries.lang.TLIST;
import aries.lang.TMAP;
import aries.lang.TableHelper;
import aries.lang.TypeUtil;
import aries.net.CommandRequest;
import aries.net.CommandResponse;
import aries.net.packet.ResponsePacket;
import aries.nio.CommandFailureReceiveHandler;
import aries.nio.CommandFailureSendTarget;
import aries.nio.CommandResponseReceiveHandler;
import aries.nio.CommandResponseSendTarget;
import aries.nio.FairPriority;
import aries.nio.RequestFailHandler;
import aries.stub.dataserver.DataServerStub.Agent;
import com.aries.data.record.BizOidSet;
import com.aries.data.util.JavaObjectSerializer;
import com.aries.data.viewdata.ActiveServiceViewData;
import com.aries.data.viewdata.AgentCommandCallResponse;
import com.aries.data.viewdata.AgentConfigFile;
import com.aries.data.viewdata.AgentDiskOrPartitionResponse.DiskOrPartition;
import com.aries.data.viewdata.AgentThread;
import com.aries.data.viewdata.AppliedAgentOptionViewData;
import com.aries.data.viewdata.ApplyPendingAdvancedAgentOptionsRequest;
import com.aries.data.viewdata.DiskUsageByFileSystemOfAgent;
import com.aries.data.viewdata.GetActiveProfileRequest;
import com.aries.data.viewdata.GetActiveProfileResponse;
import com.aries.data.viewdata.GetAgentConfigFileRequest;
import com.aries.data.viewdata.GetAgentThreadsResponse;
import com.aries.data.viewdata.ViewDataInputViewDataOutputAgentCallProcessorResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

/**
 * The view's requests that the data server answers by asking an agent under the agent's own code (AgentCmdDef):
 * the agent is named in the view's body (often java-serialized), the agent's answer is turned into the shape the
 * view's caller reads. When the agent cannot be asked or fails, the answer is the caller's empty one; the
 * AgentCommandCallResponse of the config file calls carries why (2 not alive, 3 not supported, 4 agent failure,
 * 5 no such data). The active service list (500/11) asks every connected agent.
 */
final class AgentRequests {
	private static final byte CALL_DONE = 1;
	private static final byte CALL_NOT_ALIVE = 2;
	private static final byte CALL_NOT_SUPPORTED = 3;
	private static final byte CALL_FAILED = 4;
	private static final byte CALL_NO_DATA = 5;
	private static final byte[] EMPTY_LIST = ViewQueries.java(new ArrayList<Object>());

	interface Relay {
		CompletableFuture<byte[]> answer(byte[] viewBody, int timeout);
	}

	/** Why an agent gave no answer: a result code of AgentCommandCallResponse. */
	static final class AgentFailure extends RuntimeException {
		final byte resultCode;

		AgentFailure(byte resultCode) {
			super("agent call result " + resultCode);
			this.resultCode = resultCode;
		}
	}

	private final DataServerStub stub;
	private final Map<Integer, Relay> relays = new HashMap<Integer, Relay>();

	AgentRequests(DataServerStub stub) {
		this.stub = stub;
		// AgentThreadServiceImpl.getThreadList: the agent's ThreadCommandHandler list (632/10)
		on((body, timeout) -> ask(oid(body), 632, 10, null, timeout)
				.thenApply(answer -> agentResult(threads((TMAP) TypeUtil.next(answer, 0))))
				.exceptionally(e -> EMPTY_LIST), 632, 11);
		// AnalysisServiceImpl: the loaded class tree and list (AgentInfoHandler 170/26, 170/25), answered as they are
		on((body, timeout) -> ask(tmap(body).intValue("oid"), 170, 26, body, timeout)
				.exceptionally(e -> new TLIST().toBytes()), 511, 1);
		on((body, timeout) -> ask(tmap(body).intValue("oid"), 170, 25, body, timeout)
				.exceptionally(e -> new TMAP().toBytes()), 511, 3);
		// AgentConfigFileApi: the agent's config files and one file's text (AgentInfoHandler 170/32, 170/33)
		on((body, timeout) -> callResult(ask(oid(body), 170, 32, null, timeout), AgentRequests::configFiles), 170, 32);
		on((body, timeout) -> {
			GetAgentConfigFileRequest request = JavaObjectSerializer.unmarshall(body);
			TMAP file = new TMAP();
			file.put("fileName", new STRING(request.fileName));
			return callResult(ask(request.instanceOid, 170, 33, file.toBytes(), timeout),
					answer -> answer == null ? null : ((LONG_BYTES) TypeUtil.next(answer, 0)).value);
		}, 170, 33);
		// AgentConfigServiceImpl, SuspendedAgentConfigService: the options the agent applies (AgentConfig 120/106)
		on((body, timeout) -> ask(tmap(body).intValue("oid"), 120, 106, tmap(body).get("paramToAgent").toBytes(), timeout)
				.thenApply(answer -> ViewQueries.java(appliedOptions((TMAP) TypeUtil.next(answer, 0))))
				.exceptionally(e -> EMPTY_LIST), 120, 106);
		// AgentServiceImpl: whether options are pending (AgentInfoHandler 170/30); applying them, none kept here (105/10)
		on((body, timeout) -> ask(oid(body), 170, 30, null, timeout)
				.thenApply(answer -> agentResult(((BYTE) TypeUtil.next(answer, 0)).isTrue()))
				.exceptionally(e -> EMPTY_LIST), 170, 30);
		on((body, timeout) -> {
			TMAP pending = new TMAP();
			pending.put("pendingAdvancedAgentOptionsOrEmpty", new TLIST());
			return ask(JavaObjectSerializer.<ApplyPendingAdvancedAgentOptionsRequest>unmarshall(body).instanceOid, 105, 10,
					pending.toBytes(), timeout)
					.thenApply(answer -> agentResult(((BYTE) TypeUtil.next(answer, 0)).isTrue()))
					.exceptionally(e -> EMPTY_LIST);
		}, 105, 10);
		// AgentNowStatServiceImpl.getDiskUsageByFileSystem: the agent's file stores (AgentInfoHandler 170/31)
		on((body, timeout) -> ask(oid(body), 170, 31, null, timeout)
				.thenApply(answer -> agentResult(disks((TMAP) TypeUtil.next(answer, 0))))
				.exceptionally(e -> EMPTY_LIST), 170, 31);
		// AgentControlServiceImpl.serviceMemoryDump: the agent writes a heap dump (runtime 100/66)
		on((body, timeout) -> ask(oid(body), 100, 66, null, timeout)
				.exceptionally(e -> ResponsePacket.FAIL), 100, 66);
		// ActiveServiceService: every connected agent's active services (runtime 500/11) and one's profile (500/51)
		on((body, timeout) -> activeServices(timeout), 500, 11);
		on((body, timeout) -> {
			GetActiveProfileRequest request = JavaObjectSerializer.unmarshall(body);
			TMAP service = new TMAP();
			service.put("thread", new INT(request.threadHash));
			service.put("txid", new LONG(request.txid));
			return ask(request.session, 500, 51, service.toBytes(), timeout)
					.thenApply(answer -> ViewQueries.java(new GetActiveProfileResponse(answer == null ? null
							: new GetActiveProfileResponse.ActiveProfile(Transactions.profiles(((LONG_BYTES) TypeUtil.next(answer, 0)).value), true))))
					.exceptionally(e -> ViewQueries.java(new GetActiveProfileResponse(null)));
		}, 500, 51);
	}

	private void on(Relay relay, int level1, int level2) {
		relays.put(ViewQueries.code(level1, level2), relay);
	}

	/**
	 * Answers the request if it is one of these, when the agent has answered: false for any other request.
	 */
	boolean answer(CommandRequest request, int timeout, CommandResponseSendTarget responseTarget,
			CommandFailureSendTarget failureTarget) {
		Relay relay = relays.get(ViewQueries.code(request.level1Key, request.level2Key));
		if (relay == null) {
			return false;
		}
		relay.answer(request.body, timeout).whenComplete((answer, error) -> {
			if (error != null) {
				DataServerStub.log("not served: " + request + ": " + error);
				failureTarget.enqueInternalError();
			} else {
				responseTarget.enque(new CommandResponse(answer));
			}
		});
		return true;
	}

	/** The connected agent's answer body (null for none), or an AgentFailure. */
	private CompletableFuture<byte[]> ask(int oid, int level1, int level2, byte[] body, int timeout) {
		CompletableFuture<byte[]> answer = new CompletableFuture<byte[]>();
		Agent agent = stub.knownAgentOrNull(oid);
		if (agent == null || !agent.connection.isConnected()) {
			answer.completeExceptionally(new AgentFailure(CALL_NOT_ALIVE));
			return answer;
		}
		agent.target.enque(FairPriority.ONE, new CommandRequest((short) level1, (byte) level2, body), timeout,
				new CommandResponseReceiveHandler() {
					public void handle(CommandResponse response) {
						answer.complete(response.nullableBody);
					}
				}, new RequestFailHandler() {
					public void handleTimeOut() {
						answer.completeExceptionally(new AgentFailure(CALL_FAILED));
					}

					public void handleClosed() {
						answer.completeExceptionally(new AgentFailure(CALL_NOT_ALIVE));
					}
				}, new CommandFailureReceiveHandler() {
					public void handleNotAvailableKey() {
						answer.completeExceptionally(new AgentFailure(CALL_NOT_SUPPORTED));
					}

					public void handleInternalError() {
						answer.completeExceptionally(new AgentFailure(CALL_FAILED));
					}

					public void handleInvalidSessionStatus() {
						answer.completeExceptionally(new AgentFailure(CALL_FAILED));
					}
				});
		return answer;
	}

	/** An AgentCommandCallResponse: the agent's answer read, 5 when it has none, else why there is none. */
	private static CompletableFuture<byte[]> callResult(CompletableFuture<byte[]> agentsAnswer, Function<byte[], Object> read) {
		return agentsAnswer.thenApply(answer -> {
			Object response = read.apply(answer);
			return new AgentCommandCallResponse(response == null ? CALL_NO_DATA : CALL_DONE, response);
		}).exceptionally(e -> new AgentCommandCallResponse(
				e.getCause() instanceof AgentFailure ? ((AgentFailure) e.getCause()).resultCode : CALL_FAILED, null))
				.thenApply(ViewQueries::java);
	}

	/** One agent's answer as the view's agent call processor hands it on: a list of one result. */
	private static byte[] agentResult(Object viewData) {
		List<ViewDataInputViewDataOutputAgentCallProcessorResult<Object>> results = new ArrayList<>();
		results.add(new ViewDataInputViewDataOutputAgentCallProcessorResult<Object>(viewData));
		return ViewQueries.java(results);
	}

	private static GetAgentThreadsResponse threads(TMAP answer) {
		TableHelper list = new TableHelper((TABLE) answer.get("list"));
		List<AgentThread> threads = new ArrayList<AgentThread>();
		for (int row = 0; row < list.size(); row++) {
			threads.add(new AgentThread(list.longValue(row, "id"), list.stringValue(row, "name"),
					list.stringValue(row, "stat"), list.longValue(row, "cpu"), list.stringValue(row, "stack")));
		}
		return new GetAgentThreadsResponse(answer.intValue("current"), answer.intValue("deadlock"),
				answer.longValue("started"), threads);
	}

	private static ArrayList<AgentConfigFile> configFiles(byte[] answer) {
		TLIST files = (TLIST) TypeUtil.next(answer, 0);
		ArrayList<AgentConfigFile> list = new ArrayList<AgentConfigFile>();
		for (int i = 0; i < files.size(); i++) {
			TMAP file = (TMAP) files.get(i);
			list.add(new AgentConfigFile(file.stringValue("name"), file.stringValue("path"), file.longValue("length"),
					file.longValue("lastModified")));
		}
		return list;
	}

	/** Each option as the view lists it: its values bracketed, comma-separated. */
	private static ArrayList<AppliedAgentOptionViewData> appliedOptions(TMAP answer) {
		List<String> keys = Collections.list(answer.keys());
		Collections.sort(keys);
		ArrayList<AppliedAgentOptionViewData> options = new ArrayList<AppliedAgentOptionViewData>();
		for (String key : keys) {
			options.add(new AppliedAgentOptionViewData(key, answer.get(key).getStringValue()));
		}
		return options;
	}

	/** FileSystemSpaceMonitor's answer: "java.version", then each file store's total, unallocated and usable space. */
	private static ArrayList<DiskUsageByFileSystemOfAgent> disks(TMAP answer) {
		ArrayList<DiskUsageByFileSystemOfAgent> disks = new ArrayList<DiskUsageByFileSystemOfAgent>();
		for (String name : Collections.list(answer.keys())) {
			if (answer.get(name) instanceof LONGS) {
				long[] space = ((LONGS) answer.get(name)).value;
				disks.add(new DiskUsageByFileSystemOfAgent(new DiskOrPartition(name, space[0], space[1], space[2]),
						answer.stringValue("java.version")));
			}
		}
		return disks;
	}

	/** The rows of each connected agent's list; an agent that does not answer adds none. */
	private CompletableFuture<byte[]> activeServices(int timeout) {
		List<CompletableFuture<List<ActiveServiceViewData>>> byAgent = new ArrayList<>();
		for (Agent agent : stub.knownAgents()) {
			byAgent.add(ask(agent.oid, 500, 11, null, timeout)
					.thenApply(answer -> activeServices(agent, (TABLE) TypeUtil.next(answer, 0)))
					.exceptionally(e -> Collections.emptyList()));
		}
		return CompletableFuture.allOf(byAgent.toArray(new CompletableFuture<?>[0])).thenApply(done -> {
			ArrayList<ActiveServiceViewData> all = new ArrayList<ActiveServiceViewData>();
			for (CompletableFuture<List<ActiveServiceViewData>> services : byAgent) {
				all.addAll(services.join());
			}
			return ViewQueries.java(all);
		});
	}

	/** The runtime's 500/11 rows; the stand-in numbers an agent's session by its oid. */
	private List<ActiveServiceViewData> activeServices(Agent agent, TABLE answer) {
		TableHelper rows = new TableHelper(answer);
		long now = System.currentTimeMillis();
		List<ActiveServiceViewData> services = new ArrayList<ActiveServiceViewData>();
		for (int row = 0; row < rows.size(); row++) {
			byte[] ip = ((TINY_BYTES) rows.get(row, "ipaddr")).value;
			services.add(new ActiveServiceViewData(agent.oid, agent.shortName,
					new BizOidSet(stub.queries.byBusiness.of(rows.stringValue(row, "serviceName"))),
					rows.longValue(row, "txid"), agent.oid, rows.intValue(row, "thread"), ip.length == 0 ? null : ip,
					rows.longValue(row, "wmonid"), rows.intValue(row, "serviceHash"), rows.stringValue(row, "serviceName"),
					rows.longValue(row, "startTime"), now, (int) rows.longValue(row, "elapsed"), rows.intValue(row, "cpuTime"),
					rows.intValue(row, "sqlCount"), rows.intValue(row, "fetchCount"), rows.byteValue(row, "runningMode"),
					rows.intValue(row, "runningHash"), rows.intValue(row, "runningTime"),
					rows.stringValue(row, "runningConnectionName"), rows.stringValue(row, "runningDataSourceName"), "", -1,
					(byte) rows.intValue(row, "statusCode"), null, null, 0, 0, 0));
		}
		return services;
	}

	private static TMAP tmap(byte[] body) {
		return (TMAP) TypeUtil.next(body, 0);
	}

	private static int oid(byte[] javaSerializedOid) {
		return JavaObjectSerializer.<Integer>unmarshall(javaSerializedOid);
	}
}
