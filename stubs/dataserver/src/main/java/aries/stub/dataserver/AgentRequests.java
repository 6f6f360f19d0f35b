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
import aries.lang.TYPE;
import aries.lang.TableHelper;
import aries.lang.TypeUtil;
import aries.lang.profile.BoundParameter;
import aries.lang.profile.InlineParameter;
import aries.lang.profile.IpPort;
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
import com.aries.data.lang.profile.PiDBMessage;
import com.aries.data.lang.profile.PiData;
import com.aries.data.lang.profile.PiError;
import com.aries.data.lang.profile.PiExternalCall;
import com.aries.data.lang.profile.PiFile;
import com.aries.data.lang.profile.PiMessage;
import com.aries.data.lang.profile.PiMethod;
import com.aries.data.lang.profile.PiMethodParameter;
import com.aries.data.lang.profile.PiMethodReturn;
import com.aries.data.lang.profile.PiSocket;
import com.aries.data.lang.profile.PiSql;
import com.aries.data.lang.profile.PiSqlFetch;
import com.aries.data.lang.profile.PiThread;
import com.aries.data.lang.profile.PiTimeInfo;
import com.aries.data.rawdata.OutgoingRemoteCallInfoRawData;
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

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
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
							: new GetActiveProfileResponse.ActiveProfile(profiles(((LONG_BYTES) TypeUtil.next(answer, 0)).value), true))))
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
	private static List<ActiveServiceViewData> activeServices(Agent agent, TABLE answer) {
		TableHelper rows = new TableHelper(answer);
		long now = System.currentTimeMillis();
		List<ActiveServiceViewData> services = new ArrayList<ActiveServiceViewData>();
		for (int row = 0; row < rows.size(); row++) {
			byte[] ip = ((TINY_BYTES) rows.get(row, "ipaddr")).value;
			services.add(new ActiveServiceViewData(agent.oid, agent.shortName, BizOidSet.EMPTY_SET,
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

	/**
	 * The profile items the runtime marshalled (RawDataFromAgentObject.marshallProfileItems): a list of (type,
	 * (idx, pidx), detail), each a ByteArrayListMarshaller list, read into the view's profile classes.
	 */
	static PiData[] profiles(byte[] marshalled) {
		List<byte[]> items = list(marshalled);
		PiData[] profiles = new PiData[items.size()];
		for (int i = 0; i < profiles.length; i++) {
			List<byte[]> item = list(items.get(i));
			List<byte[]> indexes = list(item.get(1));
			profiles[i] = profile(item.get(0)[0], list(item.get(2)));
			profiles[i].idx = (int) shrank(indexes.get(0));
			profiles[i].pidx = (int) shrank(indexes.get(1));
		}
		return profiles;
	}

	private static PiData profile(byte type, List<byte[]> d) {
		int stime = (int) shrank(d.get(0));
		int scpu = (int) shrank(d.get(1));
		switch (type) {
			case -128: {
				PiFile file = new PiFile();
				file.stime = stime;
				file.scpu = scpu;
				file.xtype = d.get(2)[0];
				file.name = string(d.get(3));
				return file;
			}
			case -112: {
				PiSocket socket = new PiSocket();
				socket.stime = stime;
				socket.scpu = scpu;
				socket.xtype = d.get(2)[0];
				socket.name = string(d.get(3));
				return socket;
			}
			case -80: {
				PiThread thread = new PiThread();
				thread.stime = stime;
				thread.scpu = scpu;
				thread.tid = shrank(d.get(2));
				thread.name = string(d.get(3));
				return thread;
			}
			case -48: {
				PiMethodParameter parameter = new PiMethodParameter();
				parameter.stime = stime;
				parameter.scpu = scpu;
				parameter.key = (int) shrank(d.get(2));
				parameter.param = string(d.get(3));
				return parameter;
			}
			case -32: {
				PiMethodReturn ret = new PiMethodReturn();
				ret.stime = stime;
				ret.scpu = scpu;
				ret.key = (int) shrank(d.get(2));
				ret.ret = string(d.get(3));
				return ret;
			}
			case 1: {
				List<byte[]> detail = list(d.get(2));
				PiError error = new PiError();
				error.timeInfo = new PiTimeInfo(stime, -1, scpu, -1);
				error.detail = new PiError.Detail((short) shrank(detail.get(0)), (int) shrank(detail.get(1)));
				return error;
			}
			case 16: {
				PiMethod method = new PiMethod();
				method.stime = stime;
				method.scpu = scpu;
				method.time = (int) shrank(d.get(2));
				method.cpu = (int) shrank(d.get(3));
				method.key = (int) shrank(d.get(4));
				method.auto = shrank(d.get(6)) != 0;
				return method;
			}
			case 32: {
				PiExternalCall call = new PiExternalCall();
				call.stime = stime;
				call.scpu = scpu;
				call.time = (int) shrank(d.get(2));
				call.cpu = (int) shrank(d.get(3));
				call.outgoingRemoteCallInfo = outgoing(d.get(4));
				call.namingHash = (int) shrank(d.get(6));
				call.methodDescriptionHash = (int) shrank(d.get(7));
				call.guidOrNull = nullableString(d.get(9));
				return call;
			}
			case 48:
				return sql(stime, scpu, d);
			case 64: {
				PiSqlFetch fetch = new PiSqlFetch();
				fetch.stime = stime;
				fetch.scpu = scpu;
				fetch.time = (int) shrank(d.get(2));
				fetch.count = (int) shrank(d.get(3));
				return fetch;
			}
			case 80: {
				PiMessage message = new PiMessage();
				message.stime = stime;
				message.scpu = scpu;
				message.time = (int) shrank(d.get(2));
				message.message = nullableString(d.get(3));
				return message;
			}
			case 96: {
				PiDBMessage message = new PiDBMessage();
				message.timeInfo = new PiTimeInfo(stime, (int) shrank(d.get(2)), scpu, (int) shrank(d.get(3)));
				message.detail = new PiDBMessage.Detail(d.get(4)[0], nullableString(d.get(5)), shrank(d.get(6)), shrank(d.get(7)));
				return message;
			}
			default:
				throw new IllegalArgumentException("profile type " + type);
		}
	}

	private static PiSql sql(int stime, int scpu, List<byte[]> d) {
		PiSql sql = new PiSql();
		sql.stime = stime;
		sql.scpu = scpu;
		sql.time = (int) shrank(d.get(2));
		sql.cpu = (int) shrank(d.get(3));
		sql.outgoingRemoteCallInfo = outgoing(d.get(4));
		sql.executeMethod = d.get(5)[0];
		sql.key = (int) shrank(d.get(6));
		sql.sherpaOracleSequence = (int) shrank(d.get(7));
		sql.sherpaOracleInstanceName = string(d.get(8));
		List<byte[]> inline = list(d.get(9));
		sql.inlineParametersOrNull = new InlineParameter[inline.size()];
		for (int i = 0; i < inline.size(); i++) {
			List<byte[]> p = list(inline.get(i));
			sql.inlineParametersOrNull[i] = new InlineParameter(string(p.get(0)), (int) shrank(p.get(1)));
		}
		List<byte[]> bound = list(d.get(10));
		sql.boundParametersOrNull = new BoundParameter[bound.size()];
		for (int i = 0; i < bound.size(); i++) {
			List<byte[]> p = list(bound.get(i));
			sql.boundParametersOrNull[i] = new BoundParameter(string(p.get(0)), string(p.get(1)), p.get(2)[0],
					(int) shrank(p.get(3)), (int) shrank(p.get(4)));
		}
		sql.dbSessionIdOrN1 = shrank(d.get(14));
		sql.dbConnectionNameHashOrN1 = (int) shrank(d.get(16));
		sql.guidOrNull = nullableString(d.get(17));
		return sql;
	}

	/** RawDataFromAgentObject.OUTGOING behind NullableMarshaller: type, (ip, port), call key, receiver sid, oid, hash. */
	private static OutgoingRemoteCallInfoRawData outgoing(byte[] nullable) {
		if (nullable.length == 0) {
			return null;
		}
		List<byte[]> o = list(Arrays.copyOfRange(nullable, 1, nullable.length));
		IpPort ipPort = null;
		if (o.get(1).length > 0) {
			List<byte[]> address = list(Arrays.copyOfRange(o.get(1), 1, o.get(1).length));
			ipPort = new IpPort(string(address.get(0)), (int) shrank(address.get(1)));
		}
		return new OutgoingRemoteCallInfoRawData(o.get(0)[0], ipPort, shrank(o.get(2)), (short) shrank(o.get(3)),
				(int) shrank(o.get(4)), (int) shrank(o.get(5)));
	}

	/** ByteArrayListMarshaller: a varint count, then each element's varint length and bytes. */
	private static List<byte[]> list(byte[] b) {
		int[] at = { 0 };
		int count = varint(b, at);
		List<byte[]> elements = new ArrayList<byte[]>(count);
		for (int i = 0; i < count; i++) {
			int length = varint(b, at);
			elements.add(Arrays.copyOfRange(b, at[0], at[0] + length));
			at[0] += length;
		}
		return elements;
	}

	private static int varint(byte[] b, int[] at) {
		int value = 0;
		for (int shift = 0;; shift += 7) {
			byte next = b[at[0]++];
			value |= (next & 0x7f) << shift;
			if (next >= 0) {
				return value;
			}
		}
	}

	/** ShrankInt64Marshaller: the fewest big-endian bytes, sign-extended, none for 0; also Int16/Int32Marshaller's. */
	private static long shrank(byte[] b) {
		long value = b.length == 0 ? 0 : b[0];
		for (int i = 1; i < b.length; i++) {
			value = value << 8 | (b[i] & 0xff);
		}
		return value;
	}

	private static String string(byte[] b) {
		return new String(b, StandardCharsets.UTF_8);
	}

	private static String nullableString(byte[] nullable) {
		return nullable.length == 0 ? null : new String(nullable, 1, nullable.length - 1, StandardCharsets.UTF_8);
	}

	private static TMAP tmap(byte[] body) {
		return (TMAP) TypeUtil.next(body, 0);
	}

	private static int oid(byte[] javaSerializedOid) {
		return JavaObjectSerializer.<Integer>unmarshall(javaSerializedOid);
	}
}
