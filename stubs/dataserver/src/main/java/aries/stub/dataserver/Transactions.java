/* Stand-in for the data server, which is not in this repository: the agents' transactions and profiles (X-View). */
package aries.stub.dataserver;

import aries.lang.BYTE;
import aries.lang.BYTES;
import aries.lang.LONG_BYTES;
import aries.lang.TLIST;
import aries.lang.TMAP;
import aries.lang.TypeUtil;
import aries.lang.profile.BoundParameter;
import aries.lang.profile.InlineParameter;
import aries.lang.profile.IpPort;
import aries.stub.dataserver.DataServerStub.Agent;
import aries.stub.dataserver.DataServerStub.Upload;
import aries.util.IpUtil;
import com.aries.data.lang.profile.PiDBMessage;
import com.aries.data.lang.profile.PiData;
import com.aries.data.lang.profile.PiError;
import com.aries.data.lang.profile.PiException;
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
import com.aries.data.rawdata.IncomingRemoteCallInfoRawData;
import com.aries.data.rawdata.OutgoingRemoteCallInfoRawData;
import com.aries.data.record.BizOidSet;
import com.aries.data.viewdata.CreateXViewSearchSessionViewData;
import com.aries.data.viewdata.SearchTransactionResultCode;
import com.aries.data.viewdata.SearchTransactions;
import com.aries.data.viewdata.SearchXViewBySessionSearchCondition;
import com.aries.data.viewdata.SecondRange;
import com.aries.data.viewdata.ServiceRateBySecondRangeRequest;
import com.aries.data.viewdata.ServiceRateBySecondRangeResponse;
import com.aries.data.viewdata.TransactionViewData;
import com.aries.protocol.fbs.IncomingRemoteCall;
import com.aries.protocol.fbs.Transaction;
import com.aries.protocol.fbs.TransactionBySession;
import com.google.flatbuffers.FlatBufferBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * The transactions (722/2 raw data type 6, RawDataFromAgentObject.marshallTransaction) and profiles (type 7,
 * marshallProfileList: transaction id, application key, the profile items) the agents upload, read into the view's
 * classes: a transaction's collect time is when the stand-in received it, its instance the agent that sent it, its
 * application name, browser and user the texts (4, 6, 9) agents sent for its keys; a profile is every part sent for
 * the transaction id. X-View: a search session (600/31) answers its transactions part by part (600/33, FlatBuffers
 * TransactionBySession, PAGE_SIZE a part, the oldest first) received before its end time, or, with end time -1, those
 * received since the last part, never complete; 600/28 ends it. The transactions answered by id, call, GUID or range
 * (600/15-18, 23-25, 29) carry the outgoing calls of their profiles' SQL and external call steps. The service rate
 * (744/2) is the transactions ended in the last RATE_WINDOW by elapsed seconds, per second.
 */
final class Transactions {
	static final int TRANSACTION = 6;
	static final int PROFILE = 7;
	private static final byte TEXT_METHOD = 1;
	private static final byte TEXT_SQL = 2;
	private static final byte TEXT_SERVICE = 4;
	private static final byte TEXT_EXTERNAL_CALL = 5;
	private static final byte TEXT_BROWSER = 6;
	private static final byte TEXT_LOGIN = 9;
	private static final byte PROFILE_FOUND = 1;
	private static final byte PROFILE_NONE = 5;
	private static final int PAGE_SIZE = 500;
	private static final long RATE_WINDOW = 5000;
	private static final Comparator<TransactionViewData> BY_COLLECT_TIME = Comparator
			.comparingLong((TransactionViewData t) -> t.collectTime).thenComparingInt(t -> t.instanceOid);

	private final DataServerStub stub;
	private final SearchSessions sessions = new SearchSessions();

	Transactions(DataServerStub stub) {
		this.stub = stub;
	}

	/** An X-View search session: its conditions and how far its parts went (collect time, and how many at that time). */
	private static final class Search {
		final CreateXViewSearchSessionViewData condition;
		long after;
		int taken;

		Search(CreateXViewSearchSessionViewData condition) {
			this.condition = condition;
			this.after = condition.startTime;
		}
	}

	/** The transactions kept that were received in [from, to], of every agent, the oldest first. */
	List<TransactionViewData> kept(long from, long to) {
		return kept(from, to, new HashMap<Long, List<PiData>>());
	}

	/** The same, each with the outgoing calls of its profile among those given. */
	private List<TransactionViewData> kept(long from, long to, Map<Long, List<PiData>> profiles) {
		List<TransactionViewData> transactions = new ArrayList<TransactionViewData>();
		for (Agent agent : stub.knownAgents()) {
			for (Upload upload : RawData.of(stub, agent.oid, TRANSACTION)) {
				if (upload.time >= from && upload.time <= to) {
					transactions.add(transaction(agent.oid, upload, profiles));
				}
			}
		}
		transactions.sort(BY_COLLECT_TIME);
		return transactions;
	}

	/** The profiles kept by transaction id: every part the agents sent, in the view's classes. */
	Map<Long, List<PiData>> profiles() {
		Map<Long, List<PiData>> profiles = new HashMap<Long, List<PiData>>();
		for (Agent agent : stub.knownAgents()) {
			for (Upload upload : RawData.of(stub, agent.oid, PROFILE)) {
				List<byte[]> fields = RawData.list(RawData.content(upload));
				profiles.computeIfAbsent(RawData.number(fields.get(0)), txid -> new ArrayList<PiData>())
						.addAll(Arrays.asList(profiles(fields.get(2))));
			}
		}
		return profiles;
	}

	/** 600/31: a new session for the search. */
	long createSession(CreateXViewSearchSessionViewData condition) {
		return sessions.open(new Search(condition));
	}

	/** 600/33: the session's next part; an unknown (ended) session fails. */
	byte[] nextPart(SearchXViewBySessionSearchCondition request) {
		Search search = sessions.get(request.sessionKey);
		if (search == null) {
			throw new IllegalArgumentException("no X-View search session " + request.sessionKey);
		}
		synchronized (search) {
			long now = System.currentTimeMillis();
			long to = search.condition.endTime < 0 ? now - 1 : Math.min(search.condition.endTime - 1, now - 1);
			List<TransactionViewData> found = kept(search.after, to);
			CreateXViewSearchSessionViewData c = search.condition;
			Map<Long, List<PiData>> profiles = c.sqlFilter.isEmpty() && c.sqlParameterFilter.isEmpty()
					&& c.externalCallFilter.isEmpty() && c.methodFilter.isEmpty() && c.fileFilter.isEmpty()
					&& c.messageFilter.isEmpty() ? null : profiles();
			found.removeIf(t -> !matches(c, t, profiles));
			List<TransactionViewData> part = found.subList(Math.min(search.taken, found.size()),
					Math.min(search.taken + PAGE_SIZE, found.size()));
			boolean complete = c.endTime >= 0 && c.endTime < now && search.taken + part.size() >= found.size();
			if (!part.isEmpty()) {
				long last = part.get(part.size() - 1).collectTime;
				int atLast = (int) part.stream().filter(t -> t.collectTime == last).count();
				search.taken = last == search.after ? search.taken + atLast : atLast;
				search.after = last;
			}
			return page(part, complete, to);
		}
	}

	/** 600/28: ends the session. */
	byte[] expire(TMAP request) {
		sessions.take(request.longValue("sessionKey"), null);
		return ViewQueries.OK;
	}

	/** 600/32: the transaction's profile, found (1) or not (5). */
	byte[] profileAnswer(TMAP request) {
		PiData[] profile = profiles().getOrDefault(request.longValue("txid"), new ArrayList<PiData>()).toArray(new PiData[0]);
		TMAP answer = new TMAP();
		answer.put("getProfileResultCode", new BYTE(profile.length == 0 ? PROFILE_NONE : PROFILE_FOUND));
		if (profile.length > 0) {
			answer.put("piDataBytes", new LONG_BYTES(ViewQueries.java(profile)));
		}
		return answer.toBytes();
	}

	/** 600/29: the transactions in the time range on the instances (every one when none is named). */
	ArrayList<TransactionViewData> inRange(TMAP request) {
		int[] oids = ViewQueries.ints(request, "instanceOidListOrEmpty");
		return select(request.longValue("stime"), request.longValue("etime"),
				t -> oids.length == 0 || Arrays.stream(oids).anyMatch(oid -> oid == t.instanceOid));
	}

	/** 600/17: the transactions in the time range with the ids ("keys"). */
	ArrayList<TransactionViewData> byIds(TMAP request) {
		List<Long> ids = new ArrayList<Long>();
		TLIST keys = (TLIST) request.get("keys");
		for (int i = 0; i < keys.size(); i++) {
			ids.add(TypeUtil.clong(keys.get(i)));
		}
		return select(request.longValue("stime"), request.longValue("etime"), t -> ids.contains(t.id));
	}

	/**
	 * 600/15 (in "stime".."etime"), 18 (any kept): the transaction of the "txid"; 600/16: the one called with the
	 * "remoteCallKey", 600/23: the one that made that call (its profile's SQL or external call); null when none.
	 */
	TransactionViewData one(TMAP request, boolean inRange) {
		long from = inRange ? request.longValue("stime") : Long.MIN_VALUE;
		long to = inRange ? request.longValue("etime") : Long.MAX_VALUE;
		ArrayList<TransactionViewData> found = select(from, to, t -> t.id == request.longValue("txid"));
		return found.isEmpty() ? null : found.get(0);
	}

	TransactionViewData receiver(TMAP request) {
		long key = Long.parseLong(request.stringValue("remoteCallKey"));
		ArrayList<TransactionViewData> found = select(Long.MIN_VALUE, Long.MAX_VALUE,
				t -> t.incomingRemoteCallInfoOrNull != null && t.incomingRemoteCallInfoOrNull.remoteCallKey == key);
		return found.isEmpty() ? null : found.get(0);
	}

	TransactionViewData caller(TMAP request) {
		long key = Long.parseLong(request.stringValue("remoteCallKey"));
		ArrayList<TransactionViewData> found = select(Long.MIN_VALUE, Long.MAX_VALUE,
				t -> t.outgoingRemoteCallInfosOrNull != null
						&& t.outgoingRemoteCallInfosOrNull.stream().anyMatch(o -> o.remoteCallKeyOrZero == key));
		return found.isEmpty() ? null : found.get(0);
	}

	/** 600/24 (any kept), 25 (in "stime".."etime"): the transactions of the "guid". */
	SearchTransactions byGuid(TMAP request, boolean inRange) {
		byte[] guid = ((BYTES) request.get("guid")).value;
		return new SearchTransactions(SearchTransactionResultCode.SEARCHED_ALL,
				select(inRange ? request.longValue("stime") : Long.MIN_VALUE,
						inRange ? request.longValue("etime") : Long.MAX_VALUE, t -> Arrays.equals(guid, t.guidOrNull)));
	}

	/** 744/2: for each instance and the domain, the transactions of the last RATE_WINDOW by elapsed seconds, a second. */
	ServiceRateBySecondRangeResponse serviceRate(ServiceRateBySecondRangeRequest request) {
		Map<Integer, Map<SecondRange, Double>> byInstance = new HashMap<>();
		Map<SecondRange, Double> forDomain = new HashMap<>();
		for (Agent agent : stub.knownAgents()) {
			if (agent.connection.isConnected()) {
				byInstance.put(agent.oid, new HashMap<>());
			}
		}
		for (SecondRange range : request.secondRanges) {
			forDomain.put(range, 0.0);
			byInstance.values().forEach(rates -> rates.put(range, 0.0));
		}
		long now = System.currentTimeMillis();
		for (TransactionViewData t : kept(now - RATE_WINDOW, now)) {
			for (SecondRange range : request.secondRanges) {
				if (t.elapsedTime >= range.start * 1000L && t.elapsedTime < range.end * 1000L) {
					forDomain.merge(range, 1.0, Double::sum);
					byInstance.computeIfAbsent(t.instanceOid, oid -> new HashMap<>()).merge(range, 1.0, Double::sum);
				}
			}
		}
		forDomain.replaceAll((range, count) -> count * 1000 / RATE_WINDOW);
		byInstance.values().forEach(rates -> rates.replaceAll((range, count) -> count * 1000 / RATE_WINDOW));
		return new ServiceRateBySecondRangeResponse(byInstance, forDomain);
	}

	private ArrayList<TransactionViewData> select(long from, long to, Predicate<TransactionViewData> which) {
		ArrayList<TransactionViewData> found = new ArrayList<TransactionViewData>();
		for (TransactionViewData t : kept(from, to, profiles())) {
			if (which.test(t)) {
				found.add(t);
			}
		}
		return found;
	}

	/**
	 * Whether the transaction meets the search's conditions (a business filter: none, transactions carry no business);
	 * the profiles kept are given when a condition is on the profile.
	 */
	private boolean matches(CreateXViewSearchSessionViewData c, TransactionViewData t, Map<Long, List<PiData>> profiles) {
		if (t.elapsedTime < c.minResponseTime || !c.businessOidFilter.isEmpty()
				|| !c.instanceOidFilter.isEmpty() && !c.instanceOidFilter.contains(t.instanceOid)
				|| !c.txIdFilter.isEmpty() && !c.txIdFilter.contains(t.id)
				|| !any(c.applicationNameFilter, t.applicationName) || excluded(c.excludedApplicationNameFilter, t.applicationName)
				|| !any(c.guidFilter, t.guidOrNull == null ? null : new String(t.guidOrNull))
				|| !any(c.ipFilter, t.ipAddressOrNull == null ? null : IpUtil.toString(t.ipAddressOrNull))
				|| !any(c.userIdFilter, t.userIdOrNull)) {
			return false;
		}
		if (profiles == null) {
			return true;
		}
		List<PiData> profile = profiles.getOrDefault(t.id, new ArrayList<PiData>());
		return anyItem(c.sqlFilter, profile, p -> p instanceof PiSql ? stub.getText(TEXT_SQL, ((PiSql) p).key) : null)
				&& anyItem(c.sqlParameterFilter, profile, Transactions::sqlParameters)
				&& anyItem(c.externalCallFilter, profile, p -> p instanceof PiExternalCall
						? stub.getText(TEXT_EXTERNAL_CALL, ((PiExternalCall) p).namingHash) : null)
				&& anyItem(c.methodFilter, profile, p -> p instanceof PiMethod ? stub.getText(TEXT_METHOD, ((PiMethod) p).key) : null)
				&& anyItem(c.fileFilter, profile, p -> p instanceof PiFile ? ((PiFile) p).name : null)
				&& anyItem(c.messageFilter, profile, p -> p instanceof PiMessage ? ((PiMessage) p).message : null);
	}

	/** Whether the filter is empty or the text contains one of its values. */
	private static boolean any(List<String> filter, String text) {
		return filter.isEmpty() || text != null && filter.stream().anyMatch(text::contains);
	}

	private static boolean excluded(List<String> filter, String text) {
		return !filter.isEmpty() && any(filter, text);
	}

	private static boolean anyItem(List<String> filter, List<PiData> profile, Function<PiData, String> text) {
		return filter.isEmpty() || profile.stream().anyMatch(p -> any(filter, text.apply(p)));
	}

	private static String sqlParameters(PiData p) {
		if (!(p instanceof PiSql)) {
			return null;
		}
		StringBuilder values = new StringBuilder();
		for (InlineParameter parameter : ((PiSql) p).inlineParametersOrNull) {
			values.append(parameter.value).append('\n');
		}
		for (BoundParameter parameter : ((PiSql) p).boundParametersOrNull) {
			values.append(parameter.value).append('\n');
		}
		return values.toString();
	}

	private static OutgoingRemoteCallInfoRawData outgoing(PiData p) {
		return p instanceof PiSql ? ((PiSql) p).outgoingRemoteCallInfo
				: p instanceof PiExternalCall ? ((PiExternalCall) p).outgoingRemoteCallInfo : null;
	}

	/**
	 * TransactionSender's raw data: xtype, end time, elapsed, cpu, SQL count and time, external call count and time,
	 * fetch count and time, txid, ip, wmonid, user key, guid, browser key, error type, incoming call, service key, ajax.
	 */
	private TransactionViewData transaction(int oid, Upload upload, Map<Long, List<PiData>> profiles) {
		List<byte[]> d = RawData.list(RawData.content(upload));
		List<OutgoingRemoteCallInfoRawData> outgoings = profiles
				.getOrDefault(RawData.number(d.get(10)), new ArrayList<PiData>()).stream().map(Transactions::outgoing)
				.filter(Objects::nonNull).collect(Collectors.toList());
		IncomingRemoteCallInfoRawData incoming = null;
		if (d.get(17).length > 0) {
			List<byte[]> call = RawData.list(Arrays.copyOfRange(d.get(17), 1, d.get(17).length));
			incoming = new IncomingRemoteCallInfoRawData(RawData.number(call.get(0)), (short) RawData.number(call.get(1)),
					(int) RawData.number(call.get(2)));
		}
		int serviceKey = (int) RawData.number(d.get(18));
		int browserKey = (int) RawData.number(d.get(15));
		int userKey = (int) RawData.number(d.get(13));
		String name = stub.getText(TEXT_SERVICE, serviceKey);
		return new TransactionViewData(RawData.number(d.get(1)), incoming, d.get(0)[0], upload.time, oid,
				BizOidSet.EMPTY_SET, (int) RawData.number(d.get(2)), (int) RawData.number(d.get(3)),
				(int) RawData.number(d.get(4)), (int) RawData.number(d.get(5)), (int) RawData.number(d.get(8)),
				(int) RawData.number(d.get(9)), (int) RawData.number(d.get(6)), (int) RawData.number(d.get(7)), serviceKey,
				RawData.number(d.get(10)), (short) RawData.number(d.get(16)), nullableBytes(d.get(14)),
				RawData.number(d.get(12)), nullableBytes(d.get(11)), browserKey, userKey, 0, 0, name == null ? "" : name,
				browserKey == 0 ? null : stub.getText(TEXT_BROWSER, browserKey),
				userKey == 0 ? null : stub.getText(TEXT_LOGIN, userKey), outgoings.isEmpty() ? null : outgoings, null, null,
				null, -1, 0, 0);
	}

	/** A part of a search as the view reads it: FlatBuffers TransactionBySession. */
	static byte[] page(List<TransactionViewData> transactions, boolean complete, long searchingTime) {
		FlatBufferBuilder builder = new FlatBufferBuilder();
		int[] offsets = new int[transactions.size()];
		for (int i = 0; i < offsets.length; i++) {
			TransactionViewData t = transactions.get(i);
			int incoming = t.incomingRemoteCallInfoOrNull == null ? 0 : IncomingRemoteCall.createIncomingRemoteCall(builder,
					t.incomingRemoteCallInfoOrNull.remoteCallKey, t.incomingRemoteCallInfoOrNull.callerDomainId,
					t.incomingRemoteCallInfoOrNull.callerOid);
			int guid = t.guidOrNull == null ? 0 : Transaction.createGuidOrNullVector(builder, t.guidOrNull);
			int ip = t.ipAddressOrNull == null ? 0 : Transaction.createIpAddressOrNullVector(builder, t.ipAddressOrNull);
			int name = builder.createString(t.applicationName);
			int browser = t.browserNameOrNull == null ? 0 : builder.createString(t.browserNameOrNull);
			int user = t.userIdOrNull == null ? 0 : builder.createString(t.userIdOrNull);
			offsets[i] = Transaction.createTransaction(builder, t.agentEndTime, incoming, t.xtype, t.collectTime,
					t.instanceOid, 0, t.elapsedTime, t.cpuTime, t.sqlCount, t.sqlTime, t.fetchCount, t.fetchTime,
					t.externalCallCount, t.externalCallTime, t.applicationNameKey, t.id, t.mostImportantErrorTypeOrZero, guid,
					t.wmonidOrZero, ip, t.browserNameKeyOrZero, t.userIdKeyOrZero, t.frontEndElapsedTimeOrZero,
					t.networkTimeOrZero, name, browser, user, 0, 0, 0, 0, t.asyncCallerId, t.batchCount, t.batchTime);
		}
		int vector = TransactionBySession.createTransactionsVector(builder, offsets);
		TransactionBySession.finishTransactionBySessionBuffer(builder,
				TransactionBySession.createTransactionBySession(builder, vector, complete, searchingTime));
		return builder.sizedByteArray();
	}

	private static byte[] nullableBytes(byte[] nullable) {
		return nullable.length == 0 ? null : Arrays.copyOfRange(nullable, 1, nullable.length);
	}

	/**
	 * The profile items the runtime marshalled (RawDataFromAgentObject.marshallProfileItems): a list of (type,
	 * (idx, pidx), detail), each a ByteArrayListMarshaller list, read into the view's profile classes.
	 */
	static PiData[] profiles(byte[] marshalled) {
		List<byte[]> items = RawData.list(marshalled);
		PiData[] profiles = new PiData[items.size()];
		for (int i = 0; i < profiles.length; i++) {
			List<byte[]> item = RawData.list(items.get(i));
			List<byte[]> indexes = RawData.list(item.get(1));
			profiles[i] = profile(item.get(0)[0], RawData.list(item.get(2)));
			profiles[i].idx = (int) RawData.number(indexes.get(0));
			profiles[i].pidx = (int) RawData.number(indexes.get(1));
		}
		return profiles;
	}

	private static PiData profile(byte type, List<byte[]> d) {
		int stime = (int) RawData.number(d.get(0));
		int scpu = (int) RawData.number(d.get(1));
		switch (type) {
			case -128: {
				PiFile file = new PiFile();
				file.stime = stime;
				file.scpu = scpu;
				file.xtype = d.get(2)[0];
				file.name = RawData.string(d.get(3));
				return file;
			}
			case -112: {
				PiSocket socket = new PiSocket();
				socket.stime = stime;
				socket.scpu = scpu;
				socket.xtype = d.get(2)[0];
				socket.name = RawData.string(d.get(3));
				return socket;
			}
			case -96: {
				PiException exception = new PiException();
				exception.stime = stime;
				exception.scpu = scpu;
				exception.name = RawData.string(d.get(2));
				exception.message = RawData.nullableString(d.get(3));
				return exception;
			}
			case -80: {
				PiThread thread = new PiThread();
				thread.stime = stime;
				thread.scpu = scpu;
				thread.tid = RawData.number(d.get(2));
				thread.name = RawData.string(d.get(3));
				return thread;
			}
			case -48: {
				PiMethodParameter parameter = new PiMethodParameter();
				parameter.stime = stime;
				parameter.scpu = scpu;
				parameter.key = (int) RawData.number(d.get(2));
				parameter.param = RawData.string(d.get(3));
				return parameter;
			}
			case -32: {
				PiMethodReturn ret = new PiMethodReturn();
				ret.stime = stime;
				ret.scpu = scpu;
				ret.key = (int) RawData.number(d.get(2));
				ret.ret = RawData.string(d.get(3));
				return ret;
			}
			case 1: {
				List<byte[]> detail = RawData.list(d.get(2));
				PiError error = new PiError();
				error.timeInfo = new PiTimeInfo(stime, -1, scpu, -1);
				error.detail = new PiError.Detail((short) RawData.number(detail.get(0)), (int) RawData.number(detail.get(1)));
				return error;
			}
			case 16: {
				PiMethod method = new PiMethod();
				method.stime = stime;
				method.scpu = scpu;
				method.time = (int) RawData.number(d.get(2));
				method.cpu = (int) RawData.number(d.get(3));
				method.key = (int) RawData.number(d.get(4));
				method.auto = RawData.number(d.get(6)) != 0;
				return method;
			}
			case 32: {
				PiExternalCall call = new PiExternalCall();
				call.stime = stime;
				call.scpu = scpu;
				call.time = (int) RawData.number(d.get(2));
				call.cpu = (int) RawData.number(d.get(3));
				call.outgoingRemoteCallInfo = outgoingCall(d.get(4));
				call.namingHash = (int) RawData.number(d.get(6));
				call.methodDescriptionHash = (int) RawData.number(d.get(7));
				call.guidOrNull = RawData.nullableString(d.get(9));
				return call;
			}
			case 48:
				return sql(stime, scpu, d);
			case 64: {
				PiSqlFetch fetch = new PiSqlFetch();
				fetch.stime = stime;
				fetch.scpu = scpu;
				fetch.time = (int) RawData.number(d.get(2));
				fetch.count = (int) RawData.number(d.get(3));
				return fetch;
			}
			case 80: {
				PiMessage message = new PiMessage();
				message.stime = stime;
				message.scpu = scpu;
				message.time = (int) RawData.number(d.get(2));
				message.message = RawData.nullableString(d.get(3));
				return message;
			}
			case 96: {
				PiDBMessage message = new PiDBMessage();
				message.timeInfo = new PiTimeInfo(stime, (int) RawData.number(d.get(2)), scpu, (int) RawData.number(d.get(3)));
				message.detail = new PiDBMessage.Detail(d.get(4)[0], RawData.nullableString(d.get(5)), RawData.number(d.get(6)), RawData.number(d.get(7)));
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
		sql.time = (int) RawData.number(d.get(2));
		sql.cpu = (int) RawData.number(d.get(3));
		sql.outgoingRemoteCallInfo = outgoingCall(d.get(4));
		sql.executeMethod = d.get(5)[0];
		sql.key = (int) RawData.number(d.get(6));
		sql.sherpaOracleSequence = (int) RawData.number(d.get(7));
		sql.sherpaOracleInstanceName = RawData.string(d.get(8));
		List<byte[]> inline = RawData.list(d.get(9));
		sql.inlineParametersOrNull = new InlineParameter[inline.size()];
		for (int i = 0; i < inline.size(); i++) {
			List<byte[]> p = RawData.list(inline.get(i));
			sql.inlineParametersOrNull[i] = new InlineParameter(RawData.string(p.get(0)), (int) RawData.number(p.get(1)));
		}
		List<byte[]> bound = RawData.list(d.get(10));
		sql.boundParametersOrNull = new BoundParameter[bound.size()];
		for (int i = 0; i < bound.size(); i++) {
			List<byte[]> p = RawData.list(bound.get(i));
			sql.boundParametersOrNull[i] = new BoundParameter(RawData.string(p.get(0)), RawData.string(p.get(1)), p.get(2)[0],
					(int) RawData.number(p.get(3)), (int) RawData.number(p.get(4)));
		}
		sql.dbSessionIdOrN1 = RawData.number(d.get(14));
		sql.dbConnectionNameHashOrN1 = (int) RawData.number(d.get(16));
		sql.guidOrNull = RawData.nullableString(d.get(17));
		return sql;
	}

	/** RawDataFromAgentObject.OUTGOING behind NullableMarshaller: type, (ip, port), call key, receiver sid, oid, hash. */
	private static OutgoingRemoteCallInfoRawData outgoingCall(byte[] nullable) {
		if (nullable.length == 0) {
			return null;
		}
		List<byte[]> o = RawData.list(Arrays.copyOfRange(nullable, 1, nullable.length));
		IpPort ipPort = null;
		if (o.get(1).length > 0) {
			List<byte[]> address = RawData.list(Arrays.copyOfRange(o.get(1), 1, o.get(1).length));
			ipPort = new IpPort(RawData.string(address.get(0)), (int) RawData.number(address.get(1)));
		}
		return new OutgoingRemoteCallInfoRawData(o.get(0)[0], ipPort, RawData.number(o.get(2)), (short) RawData.number(o.get(3)),
				(int) RawData.number(o.get(4)), (int) RawData.number(o.get(5)));
	}
}
