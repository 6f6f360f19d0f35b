/* Stand-in for the data server, which is not in this repository. */
package aries.stub.dataserver;

import aries.lang.BOOL;
import aries.lang.BYTE;
import aries.lang.INT;
import aries.lang.LONG;
import aries.lang.NUMBER;
import aries.lang.SHORT;
import aries.lang.STRING;
import aries.lang.TABLE;
import aries.lang.TMAP;
import aries.lang.TYPE;
import aries.lang.TypeUtil;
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
import aries.util.ElapsedTimeCalculator;
import aries.util.ManagedScheduler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the data server, which is not in this repository. On one port it speaks the
 * CommonProtocol stack: agent sessions (1/1) upload records (722/1) and raw data (722/2), kept in
 * memory for each agent; view sessions (1/2) get the connected agents (110/30), no licence keys
 * (701/11 an empty list, 701/20, 30, 40 refused) and, for a request meant for an agent (an
 * AgentCmdDef code with the agent's oid as "agent" or "oid" in a TMAP body), that agent's answer.
 * Any other query fails with an internal error. Network encryption is not supported.
 * Settings: -Ddataserver.address (127.0.0.1), -Ddataserver.port or the first argument (5000).
 */
public class DataServerStub {
	static final long KEEP_ALIVE_TIMEOUT = 10000;
	static final int MAX_UPLOADS_PER_AGENT = 10000;
	static final byte LICENSE_STATUS_NO_LICENSE = 1;
	private static final String VERSION = "stand-in";
	/** The level-1 codes of AgentCmdDef that the agent answers itself. */
	private static final Set<Integer> AGENT_CODES = new HashSet<Integer>(
			Arrays.asList(100, 105, 120, 121, 130, 140, 150, 160, 170, 180, 500, 632, 721));
	private static final String[] AGENT_LIST_HEAD = { "sid", "oid", "instId", "shortName", "longName", "status",
			"license_status", "lastLiveTime", "lastDeadTime", "sessionCount", "languageType", "monitor", "ip",
			"connectedVersion", "jmxConnectionStatus", "confFilePath", "hostName", "usingInstanceNameFromAgent" };
	private static final byte LANGUAGE_JAVA = 1;

	private final ServerSocket serverSocket;
	private final Stopper stopper = new Stopper();
	private final ExecutorService network = Executors.newCachedThreadPool(daemon("dataserver-io"));
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(daemon("dataserver-timer"));
	private final ExecutorService timerJobs = Executors.newSingleThreadExecutor(daemon("dataserver-timer-job"));
	private final Map<Integer, Agent> agents = new ConcurrentHashMap<Integer, Agent>();
	private final Map<Integer, Deque<CommandRequest>> uploads = new ConcurrentHashMap<Integer, Deque<CommandRequest>>();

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
		Deque<CommandRequest> kept = uploads.get(oid);
		if (kept == null) {
			return new ArrayList<CommandRequest>();
		}
		synchronized (kept) {
			return new ArrayList<CommandRequest>(kept);
		}
	}

	private static final class Agent {
		final int oid;
		final TMAP info;
		final ConnectionHandle connection;
		final CommandRequestSendTarget<FairPriority> target;
		final long connectTime = System.currentTimeMillis();

		Agent(int oid, TMAP info, ConnectionHandle connection, CommandRequestSendTarget<FairPriority> target) {
			this.oid = oid;
			this.info = info;
			this.connection = connection;
			this.target = target;
		}
	}

	private Agent connectedAgentOrNull(int oid) {
		Agent agent = agents.get(oid);
		if (agent != null && !agent.connection.isConnected()) {
			agents.remove(oid, agent);
			return null;
		}
		return agent;
	}

	/**
	 * Keeps the agent's own instance id unless it has none or a connected agent holds it.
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
		agents.put(oid, agent);
		return agent;
	}

	private TABLE agentList() {
		TABLE table = new TABLE(AGENT_LIST_HEAD);
		for (Integer oid : new ArrayList<Integer>(agents.keySet())) {
			Agent agent = connectedAgentOrNull(oid);
			if (agent == null) {
				continue;
			}
			TMAP info = agent.info;
			String instanceName = text(info, "instanceName");
			table.add(new TYPE[] { new SHORT(info.shortValue("domainId")), new INT(agent.oid),
					new SHORT((short) agent.oid), new STRING(instanceName), new STRING(text(info, "hostName")),
					new BYTE((byte) 1), new BYTE(LICENSE_STATUS_NO_LICENSE), new LONG(agent.connectTime), new LONG(0),
					new STRING("1"), new BYTE(LANGUAGE_JAVA), new STRING(""), new STRING(text(info, "localAddress")),
					new STRING(text(info, "versionOrEmpty")), new BYTE((byte) 0),
					new STRING(info.get("agentProperties") instanceof TMAP
							? text((TMAP) info.get("agentProperties"), "jennifer.config") : ""),
					new STRING(text(info, "hostName")), new BOOL(instanceName.length() > 0) });
		}
		return table;
	}

	private void keep(Agent agent, CommandRequest upload) {
		Deque<CommandRequest> kept = uploads.computeIfAbsent(agent.oid, oid -> new ArrayDeque<CommandRequest>());
		synchronized (kept) {
			kept.addLast(upload);
			if (kept.size() > MAX_UPLOADS_PER_AGENT) {
				kept.removeFirst();
			}
		}
		byte[] body = upload.body == null ? new byte[0] : upload.body;
		log("agent " + agent.oid + ": " + (upload.level2Key == 1
				? "record type " + (body.length >= 2 ? ByteUtil.getshort(body, 0) : -1)
				: "raw data root type " + (body.length >= 4 ? ByteUtil.getint(body, 0) : -1)) + ", " + body.length + " bytes");
	}

	/**
	 * The agent a view request names, or null: a TMAP body with the oid as "agent" or "oid".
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
				log("agent " + agent.oid + " connected: host " + text(info, "hostName") + ", version "
						+ text(info, "versionOrEmpty") + ", " + connection.getConnectionInfo());
			} else {
				view = true;
				log("view connected: domain " + info.shortValue("domainId") + ", " + connection.getConnectionInfo());
			}
			return answer;
		}

		private void answerView(CommandRequest request, int timeout, final CommandResponseSendTarget responseTarget,
				final CommandFailureSendTarget failureTarget) {
			if (request.level1Key == 110 && request.level2Key == 30) {
				responseTarget.enque(new CommandResponse(agentList().toBytes()));
				return;
			}
			if (request.level1Key == 701) {
				if (request.level2Key != 11) {
					log("licence key change refused: " + request);
				}
				responseTarget.enque(new CommandResponse(request.level2Key == 11 ? emptySerializedList() : ResponsePacket.FAIL));
				return;
			}
			Agent target = namedAgentOrNull(request);
			if (target == null) {
				log("not served: " + request);
				failureTarget.enqueInternalError();
				return;
			}
			target.target.enque(FairPriority.ONE, request, timeout, new CommandResponseReceiveHandler() {
				public void handle(CommandResponse response) {
					responseTarget.enque(response);
				}
			}, new RequestFailHandler() {
				public void handleTimeOut() {
					failureTarget.enqueInternalError();
				}

				public void handleClosed() {
					failureTarget.enqueInternalError();
				}
			}, new CommandFailureReceiveHandler() {
				public void handleNotAvailableKey() {
					failureTarget.enqueNotAvailableKey();
				}

				public void handleInternalError() {
					failureTarget.enqueInternalError();
				}

				public void handleInvalidSessionStatus() {
					failureTarget.enqueInvalidSessionStatus();
				}
			});
		}
	}

	/** The licence key list (701/11): java serialization of an empty list, the way the view reads it. */
	private static byte[] emptySerializedList() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(new ArrayList<Object>());
			out.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}

	private static String text(TMAP map, String key) {
		String value = map.stringValue(key);
		return value == null ? "" : value;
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
