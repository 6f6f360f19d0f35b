/* Stand-in for the data server, which is not in this repository. */
package aries.stub.dataserver;

import aries.lang.BYTE;
import aries.lang.LONG;
import aries.lang.NUMBER;
import aries.lang.SHORT;
import aries.lang.STRING;
import aries.lang.TMAP;
import aries.lang.TYPE;
import aries.lang.TypeUtil;
import aries.lang.record.RealtimeObjectRecord;
import aries.lang.record.TextRecord;
import aries.net.CommandRequest;
import aries.net.CommandResponse;
import aries.net.packet.ResponsePacket;
import aries.nio.ByteStreamProtocol;
import aries.nio.ByteStreamServer;
import aries.nio.CommandFailureReceiveHandler;
import aries.nio.CommandFailureSendTarget;
import aries.nio.CommandProtocol;
import aries.nio.CommandRequestReceiveHandler;
import aries.nio.CommandRequestSendTarget;
import aries.nio.CommandResponseReceiveHandler;
import aries.nio.CommandResponseSendTarget;
import aries.nio.ConnectionHandle;
import aries.nio.FairDistributeSendQueueManagerFactory;
import aries.nio.FairPriority;
import aries.nio.RequestFailHandler;
import aries.nio.Stopper;
import aries.nio.TimeoutProvider;
import aries.nio.j5.CommonProtocol;
import aries.util.ByteUtil;
import aries.util.DateUtil;
import aries.util.ElapsedTimeCalculator;
import aries.util.ManagedScheduler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the data server, which is not in this repository. On one port it speaks the
 * CommonProtocol stack: agent sessions (1/1) upload records (722/1) and raw data (722/2), kept in
 * memory for each agent by record type or raw data root type, at most MAX_UPLOADS_PER_KIND of each, so that frequent
 * ones do not push out the others (realtime metric and text records also by key); view sessions (1/2) get the
 * answers of {@link ViewQueries} and, for a request meant for an agent (an AgentCmdDef code with the
 * agent's oid as "agent", "oid" or "session" in a TMAP body), that agent's answer; a "simple agent
 * call" gets the agent's answer wrapped in a TMAP ("simpleAgentCallResultCode" 1 and "result").
 * Any other query fails with an internal error. Network encryption is not supported.
 * Settings: -Ddataserver.address (127.0.0.1), -Ddataserver.port or the first argument (5000).
 */
public class DataServerStub {
	static final long KEEP_ALIVE_TIMEOUT = 10000;
	private static final long DAY = 24 * 60 * 60 * 1000L;
	static final int MAX_UPLOADS_PER_KIND = 10000;
	static final byte LICENSE_STATUS_NO_LICENSE = 1;
	/** At the level of the newest entry of the agent's VersionTable, whose features (KeyedReporter, DotConfigChecker) it gates. */
	static final String VERSION = "5.5.2.3";
	private static final short RECORD_REALTIME_OBJECT = 0x67;
	private static final short RECORD_TEXT = 0x012E;
	private static final byte SIMPLE_CALL_DONE = 1;
	private static final byte SIMPLE_CALL_FAILED = 0;
	/** The level-1 codes of AgentCmdDef that the agent answers itself. */
	private static final Set<Integer> AGENT_CODES = new HashSet<Integer>(
			Arrays.asList(100, 105, 120, 121, 130, 140, 150, 160, 170, 180, 500, 632, 721));
	static final byte LANGUAGE_JAVA = 1;

	private final ServerSocket serverSocket;
	private final Stopper stopper = new Stopper();
	private final ExecutorService network = Executors.newCachedThreadPool(daemon("dataserver-io"));
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(daemon("dataserver-timer"));
	private final ExecutorService timerJobs = Executors.newSingleThreadExecutor(daemon("dataserver-timer-job"));
	private final Map<Integer, Agent> agents = new ConcurrentHashMap<Integer, Agent>();
	private final Map<Integer, Map<Long, Deque<Upload>>> uploads = new ConcurrentHashMap<Integer, Map<Long, Deque<Upload>>>();
	private final Map<Integer, Deque<RealtimeObjectRecord>> metrics = new ConcurrentHashMap<Integer, Deque<RealtimeObjectRecord>>();
	private final Map<Long, String> texts = new ConcurrentHashMap<Long, String>();
	final MinuteValues minuteValues = new MinuteValues();
	final ViewQueries queries = new ViewQueries(this);
	private final AgentRequests agentRequests = new AgentRequests(this);

	public DataServerStub(ServerSocket serverSocket) {
		this.serverSocket = serverSocket;
	}

	public static void main(String[] args) throws IOException {
		String address = System.getProperty("dataserver.address", "127.0.0.1");
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("dataserver.port", "5000"));
		ServerSocket socket = new ServerSocket(port, 50, InetAddress.getByName(address));
		log("Data server stand-in listening on " + address + ":" + port);
		new DataServerStub(socket).run();
	}

	/**
	 * Serves until stop() is called.
	 */
	public void run() throws IOException {
		ManagedScheduler scheduler = new ManagedScheduler(timer);
		ByteStreamProtocol protocol = CommonProtocol.wrap(new CommandProtocol<FairPriority>() {
			public CommandRequestReceiveHandler handleNewConnectionAndGetRequestHandler(ConnectionHandle connection,
					CommandRequestSendTarget<FairPriority> requestSender) {
				return new Session(connection, requestSender);
			}
		}, FairDistributeSendQueueManagerFactory.INSTANCE, new TimeoutProvider() {
			public long getTimeout() {
				return KEEP_ALIVE_TIMEOUT;
			}
		}, scheduler, timerJobs, FairPriority.ONE, new ElapsedTimeCalculator(scheduler, timerJobs));
		timer.scheduleAtFixedRate(() -> {
			try {
				queries.statistics.keepClosedMinutes(System.currentTimeMillis());
			} catch (RuntimeException e) {
				log("minutes not kept: " + e);
			}
		}, 60, 1, TimeUnit.SECONDS);
		try {
			ByteStreamServer.run(network, serverSocket, protocol, stopper);
		} finally {
			timer.shutdownNow();
			timerJobs.shutdownNow();
			network.shutdown();
		}
	}

	public void stop() {
		stopper.request();
	}

	/**
	 * The uploads kept for the agent (722/1 records, 722/2 raw data), oldest first.
	 */
	public List<CommandRequest> getUploads(int oid) {
		List<CommandRequest> requests = new ArrayList<CommandRequest>();
		for (Upload upload : getTimedUploads(oid)) {
			requests.add(upload.request);
		}
		return requests;
	}

	/** The uploads kept for the agent with the time each was received, oldest first. */
	List<Upload> getTimedUploads(int oid) {
		List<Upload> all = new ArrayList<Upload>();
		for (Deque<Upload> kept : uploads.getOrDefault(oid, new HashMap<Long, Deque<Upload>>()).values()) {
			all.addAll(copy(kept));
		}
		all.sort(Comparator.comparingLong(upload -> upload.time));
		return all;
	}

	/** The uploads of the kind (722 level-2 code, and record type or raw data root type) kept for the agent, oldest first. */
	List<Upload> getTimedUploads(int oid, int level2, int type) {
		return copy(uploads.getOrDefault(oid, new HashMap<Long, Deque<Upload>>()).get(kind(level2, type)));
	}

	private static long kind(int level2, int type) {
		return (long) level2 << 32 | type & 0xffffffffL;
	}

	/**
	 * Drops what the agents sent on the date (yyyyMMdd; when received, a realtime record by its time): the transactions
	 * and profiles (X-View data), or else every other upload, the realtime records and the minutes' values kept (realtime
	 * data).
	 */
	byte[] drop(String date, boolean xview) {
		long from = DateUtil.getDayStart(date);
		long to = from + DAY;
		List<Long> xviewKinds = Arrays.asList(kind(2, Transactions.TRANSACTION), kind(2, Transactions.PROFILE));
		for (Map<Long, Deque<Upload>> kinds : uploads.values()) {
			kinds.forEach((kind, kept) -> {
				if (xviewKinds.contains(kind) == xview) {
					synchronized (kept) {
						kept.removeIf(upload -> upload.time >= from && upload.time < to);
					}
				}
			});
		}
		if (!xview) {
			for (Deque<RealtimeObjectRecord> records : metrics.values()) {
				synchronized (records) {
					records.removeIf(record -> record.getTime() >= from && record.getTime() < to);
				}
			}
			minuteValues.forget(from, to);
		}
		return ViewQueries.OK;
	}

	/** An agent's upload (722/1 record, 722/2 raw data) and when it was received. */
	static final class Upload {
		final long time;
		final CommandRequest request;

		Upload(long time, CommandRequest request) {
			this.time = time;
			this.request = request;
		}
	}

	/**
	 * The realtime metric records kept for the agent (722/1 RealtimeObjectRecord, timed when received), oldest first.
	 */
	List<RealtimeObjectRecord> getMetrics(int oid) {
		return copy(metrics.get(oid));
	}

	/** The text an agent sent for (text type, key), or null. */
	String getText(byte type, int key) {
		return texts.get(((long) type << 32) | (key & 0xffffffffL));
	}

	/** The keys of the texts agents sent of the text type. */
	List<Integer> getTextKeys(byte type) {
		List<Integer> keys = new ArrayList<Integer>();
		for (long typeAndKey : texts.keySet()) {
			if ((byte) (typeAndKey >>> 32) == type) {
				keys.add((int) typeAndKey);
			}
		}
		return keys;
	}

	static final class Agent {
		final int oid;
		final TMAP info;
		final ConnectionHandle connection;
		final CommandRequestSendTarget<FairPriority> target;
		final long connectTime = System.currentTimeMillis();
		volatile long lastHeardTime = connectTime;
		volatile String shortName;
		volatile String longName;

		Agent(int oid, TMAP info, ConnectionHandle connection, CommandRequestSendTarget<FairPriority> target) {
			this.oid = oid;
			this.info = info;
			this.connection = connection;
			this.target = target;
			this.shortName = ViewQueries.text(info, "instanceName");
			this.longName = ViewQueries.text(info, "hostName");
		}
	}

	/** The agents that have connected and not been removed (110/63), connected or not. */
	List<Agent> knownAgents() {
		return new ArrayList<Agent>(agents.values());
	}

	Agent knownAgentOrNull(int oid) {
		return agents.get(oid);
	}

	/** Forgets a disconnected agent and what it sent; false if it is connected or unknown. */
	boolean forget(int oid) {
		Agent agent = agents.get(oid);
		if (agent == null || agent.connection.isConnected() || !agents.remove(oid, agent)) {
			return false;
		}
		uploads.remove(oid);
		metrics.remove(oid);
		return true;
	}

	private Agent connectedAgentOrNull(int oid) {
		Agent agent = agents.get(oid);
		return agent != null && agent.connection.isConnected() ? agent : null;
	}

	/**
	 * Keeps the agent's own instance id unless it has none or a connected agent holds it; an agent that
	 * comes back under its former oid keeps the names given to it.
	 */
	private synchronized Agent register(TMAP info, ConnectionHandle connection,
			CommandRequestSendTarget<FairPriority> target) {
		int oid = info.shortValue("instanceId");
		if (oid <= 0) {
			oid = 1;
		}
		while (connectedAgentOrNull(oid) != null) {
			oid++;
		}
		Agent agent = new Agent(oid, info, connection, target);
		Agent former = agents.put(oid, agent);
		if (former != null) {
			agent.shortName = former.shortName;
			agent.longName = former.longName;
		}
		return agent;
	}

	private void keep(Agent agent, CommandRequest upload) {
		byte[] body = upload.body == null ? new byte[0] : upload.body;
		short recordType = upload.level2Key == 1 && body.length >= 2 ? ByteUtil.getshort(body, 0) : -1;
		int rootType = upload.level2Key == 2 && body.length >= 4 ? ByteUtil.getint(body, 0) : -1;
		keepBounded(uploads.computeIfAbsent(agent.oid, oid -> new ConcurrentHashMap<Long, Deque<Upload>>()),
				kind(upload.level2Key, upload.level2Key == 1 ? recordType : rootType), new Upload(System.currentTimeMillis(), upload));
		try {
			if (recordType == RECORD_REALTIME_OBJECT) {
				RealtimeObjectRecord record = (RealtimeObjectRecord) new RealtimeObjectRecord().readFromStream(
						new ByteArrayInputStream(body, 2, body.length - 2), false);
				if (record.getTime() <= 0) {
					record.setTime(System.currentTimeMillis());
				}
				keepBounded(metrics, agent.oid, record);
			} else if (recordType == RECORD_TEXT) {
				TextRecord text = (TextRecord) new TextRecord().readFromStream(
						new ByteArrayInputStream(body, 2, body.length - 2), false);
				texts.put(((long) text.getDiv() << 32) | (text.getKey() & 0xffffffffL), text.getText());
			}
		} catch (RuntimeException e) {
			log("agent " + agent.oid + ": record type " + recordType + " not read: " + e);
		}
		log("agent " + agent.oid + ": " + (upload.level2Key == 1 ? "record type " + recordType
				: "raw data root type " + rootType) + ", " + body.length + " bytes");
	}

	private static <K, T> void keepBounded(Map<K, Deque<T>> kept, K key, T value) {
		Deque<T> values = kept.computeIfAbsent(key, k -> new ArrayDeque<T>());
		synchronized (values) {
			values.addLast(value);
			if (values.size() > MAX_UPLOADS_PER_KIND) {
				values.removeFirst();
			}
		}
	}

	private static <T> List<T> copy(Deque<T> kept) {
		if (kept == null) {
			return new ArrayList<T>();
		}
		synchronized (kept) {
			return new ArrayList<T>(kept);
		}
	}

	/**
	 * The connected agent a view request names, or null: a TMAP body with the oid as "agent", "oid" or "session"
	 * (the stand-in numbers an agent's session by its oid).
	 */
	private Agent namedAgentOrNull(CommandRequest request) {
		if (!AGENT_CODES.contains((int) request.level1Key) || request.body == null || request.body.length == 0) {
			return null;
		}
		TYPE body;
		try {
			body = TypeUtil.next(request.body, 0);
		} catch (RuntimeException e) {
			return null;
		}
		if (!(body instanceof TMAP)) {
			return null;
		}
		TYPE oid = ((TMAP) body).get("agent");
		if (oid == null) {
			oid = ((TMAP) body).get("oid");
		}
		if (oid == null) {
			oid = ((TMAP) body).get("session");
		}
		return oid instanceof NUMBER ? connectedAgentOrNull(((NUMBER) oid).intValue()) : null;
	}

	private final class Session implements CommandRequestReceiveHandler {
		private final ConnectionHandle connection;
		private final CommandRequestSendTarget<FairPriority> requestSender;
		private Agent agent;
		private boolean view;

		Session(ConnectionHandle connection, CommandRequestSendTarget<FairPriority> requestSender) {
			this.connection = connection;
			this.requestSender = requestSender;
		}

		public void handle(CommandRequest request, int requestorsTimeOut, CommandResponseSendTarget responseTarget,
				CommandFailureSendTarget failureTarget) {
			if (request.level1Key == 1 && (request.level2Key == 1 || request.level2Key == 2) && agent == null && !view) {
				responseTarget.enque(new CommandResponse(openSession(request).toBytes()));
			} else if (agent != null) {
				agent.lastHeardTime = System.currentTimeMillis();
				if (request.level1Key == 722 && (request.level2Key == 1 || request.level2Key == 2)) {
					keep(agent, request);
					responseTarget.enque(new CommandResponse(ResponsePacket.OK));
				} else {
					failureTarget.enqueNotAvailableKey();
				}
			} else if (view) {
				answerView(request, requestorsTimeOut, responseTarget, failureTarget);
			} else {
				failureTarget.enqueInvalidSessionStatus();
			}
		}

		private TMAP openSession(CommandRequest request) {
			TMAP info = (TMAP) TypeUtil.next(request.body, 0);
			TMAP answer = new TMAP();
			answer.put("result", new STRING("SUCCESS"));
			answer.put("keepAliveTimeout", new LONG(KEEP_ALIVE_TIMEOUT));
			if (request.level2Key == 1) {
				agent = register(info, connection, requestSender);
				answer.put("assignedInstanceId", new SHORT((short) agent.oid));
				answer.put("dataServerVersionOrEmpty", new STRING(VERSION));
				answer.put("ignoreAgentConfigFile", new BYTE(false));
				log("agent " + agent.oid + " connected: host " + ViewQueries.text(info, "hostName") + ", version "
						+ ViewQueries.text(info, "versionOrEmpty") + ", " + connection.getConnectionInfo());
			} else {
				view = true;
				log("view connected: domain " + info.shortValue("domainId") + ", " + connection.getConnectionInfo());
			}
			return answer;
		}

		private void answerView(CommandRequest request, int timeout, CommandResponseSendTarget responseTarget,
				CommandFailureSendTarget failureTarget) {
			try {
				if (ViewQueries.SIMPLE_AGENT_CALLS.contains(ViewQueries.code(request.level1Key, request.level2Key))) {
					TMAP body = (TMAP) TypeUtil.next(request.body, 0);
					TYPE toAgent = body.get("paramToAgent");
					Agent target = connectedAgentOrNull(body.intValue("oid"));
					if (target == null) {
						responseTarget.enque(new CommandResponse(simpleCallResult(SIMPLE_CALL_FAILED, null)));
					} else {
						forward(target, new CommandRequest(request.level1Key, request.level2Key,
								toAgent == null ? request.body : toAgent.toBytes()), timeout, responseTarget, failureTarget, true);
					}
					return;
				}
				if (agentRequests.answer(request, timeout, responseTarget, failureTarget)) {
					return;
				}
				ViewQueries.Query query = queries.get(request.level1Key, request.level2Key);
				if (query != null) {
					responseTarget.enque(new CommandResponse(query.answer(request.body)));
					return;
				}
			} catch (RuntimeException e) {
				log("not served: " + request + ": " + e);
				failureTarget.enqueInternalError();
				return;
			}
			Agent target = namedAgentOrNull(request);
			if (target == null) {
				log("not served: " + request);
				failureTarget.enqueInternalError();
				return;
			}
			forward(target, request, timeout, responseTarget, failureTarget, false);
		}
	}

	/**
	 * Hands the request on to the agent; its answer (or failure) goes back to the view, wrapped for a simple call.
	 */
	private static void forward(Agent agent, CommandRequest request, int timeout, final CommandResponseSendTarget responseTarget,
			final CommandFailureSendTarget failureTarget, final boolean simpleCall) {
		agent.target.enque(FairPriority.ONE, request, timeout, new CommandResponseReceiveHandler() {
			public void handle(CommandResponse response) {
				responseTarget.enque(simpleCall
						? new CommandResponse(simpleCallResult(SIMPLE_CALL_DONE, response.nullableBody)) : response);
			}
		}, new RequestFailHandler() {
			public void handleTimeOut() {
				fail();
			}

			public void handleClosed() {
				fail();
			}

			private void fail() {
				if (simpleCall) {
					responseTarget.enque(new CommandResponse(simpleCallResult(SIMPLE_CALL_FAILED, null)));
				} else {
					failureTarget.enqueInternalError();
				}
			}
		}, new CommandFailureReceiveHandler() {
			public void handleNotAvailableKey() {
				if (simpleCall) {
					handleInternalError();
				} else {
					failureTarget.enqueNotAvailableKey();
				}
			}

			public void handleInternalError() {
				if (simpleCall) {
					responseTarget.enque(new CommandResponse(simpleCallResult(SIMPLE_CALL_FAILED, null)));
				} else {
					failureTarget.enqueInternalError();
				}
			}

			public void handleInvalidSessionStatus() {
				if (simpleCall) {
					handleInternalError();
				} else {
					failureTarget.enqueInvalidSessionStatus();
				}
			}
		});
	}

	private static byte[] simpleCallResult(byte resultCode, byte[] agentsAnswerOrNull) {
		TMAP answer = new TMAP();
		answer.put("simpleAgentCallResultCode", new BYTE(resultCode));
		if (agentsAnswerOrNull != null && agentsAnswerOrNull.length > 0) {
			answer.put("result", TypeUtil.next(agentsAnswerOrNull, 0));
		}
		return answer.toBytes();
	}

	private static ThreadFactory daemon(final String name) {
		return new ThreadFactory() {
			public Thread newThread(Runnable runnable) {
				Thread thread = new Thread(runnable, name);
				thread.setDaemon(true);
				return thread;
			}
		};
	}

	static void log(String message) {
		System.out.println(String.format("%tF %<tT %s", System.currentTimeMillis(), message));
	}
}
