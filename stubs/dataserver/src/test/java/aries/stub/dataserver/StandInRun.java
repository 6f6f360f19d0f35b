/* Stand-in for the data server, which is not in this repository: the stand-in run for the tests. */
package aries.stub.dataserver;

import aries.lang.SHORT;
import aries.lang.STRING;
import aries.lang.TMAP;
import aries.lang.TypeUtil;
import aries.lang.record.AbstractRecord;
import aries.net.CommandRequest;
import aries.net.CommandResponse;
import aries.nio.BlockingRequestUtil;
import aries.nio.ByteStreamClient;
import aries.nio.CommandProtocol;
import aries.nio.CommandRequestReceiveHandler;
import aries.nio.CommandRequestSendTarget;
import aries.nio.FairDistributeSendQueueManagerFactory;
import aries.nio.FairPriority;
import aries.nio.Stopper;
import aries.nio.j5.CommonProtocol;
import aries.util.BytesFromImmutableByteArray;
import aries.util.ElapsedTimeCalculator;
import aries.util.ImmutableByteArray;
import aries.util.Int32Marshaller;
import aries.util.ManagedScheduler;
import aries.util.MergedImmutableByteArray;
import com.aries.view.cache.DomainInfoCache;
import com.aries.view.config.ConfigValue;
import com.aries.view.core.DataServerConnectionManager;
import com.aries.view.db.DBConf;
import com.aries.view.domain.DataServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * A stand-in on a free loopback port, the clients the tests connect to it (agents sending what the agent's own
 * record and marshaller classes make), and the view server's own data server connection (DataServerConnectionManager)
 * for a domain, so that the view's services call the stand-in as they do in the view server.
 */
final class StandInRun implements AutoCloseable {
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final ManagedScheduler scheduler = new ManagedScheduler(Executors.newSingleThreadScheduledExecutor());
	private final Stopper clients = new Stopper();
	final DataServerStub stub;
	final int port;
	private short viewDomain;

	StandInRun() throws Exception {
		ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		port = socket.getLocalPort();
		stub = new DataServerStub(socket);
		executor.execute(() -> {
			try {
				stub.run();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/** Connects the view's data server connection for the domain to the stand-in, its stores in a new folder. */
	void connectView(short domainId) throws Exception {
		ConfigValue.db_path = DBConf.db_path = Files.createTempDirectory("view-db").toString();
		DomainInfoCache.INSTANCE.update(new DataServer(domainId, "127.0.0.1", port, "stand-in", "stand-in", (short) 0));
		DataServerConnectionManager.updateFromConfigure();
		viewDomain = domainId;
		for (int i = 0; i < 100 && !DataServerConnectionManager.hasAliveSession(domainId); i++) {
			Thread.sleep(50);
		}
	}

	CommandRequestSendTarget<FairPriority> connect(CommandRequestReceiveHandler handler) throws Exception {
		CompletableFuture<CommandRequestSendTarget<FairPriority>> target = new CompletableFuture<>();
		CommandProtocol<FairPriority> protocol = (connection, requestSender) -> {
			target.complete(requestSender);
			return handler;
		};
		executor.execute(() -> {
			try {
				ByteStreamClient.run(executor, new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 5000,
						CommonProtocol.wrap(protocol, FairDistributeSendQueueManagerFactory.INSTANCE, () -> 10000,
								scheduler, executor, FairPriority.ONE, new ElapsedTimeCalculator(scheduler, executor)),
						clients);
			} catch (Exception e) {
				target.completeExceptionally(e);
			}
		});
		return target.get(5, TimeUnit.SECONDS);
	}

	/** An agent's session (1/1) with the instance id; the stand-in gives it that oid when no connected agent has it. */
	CommandRequestSendTarget<FairPriority> agent(short instanceId) throws Exception {
		CommandRequestSendTarget<FairPriority> agent = connect(
				(request, timeout, responseTarget, failureTarget) -> failureTarget.enqueNotAvailableKey());
		TMAP session = new TMAP();
		session.put("domainId", new SHORT(viewDomain));
		session.put("instanceId", new SHORT(instanceId));
		session.put("hostName", new STRING("host-" + instanceId));
		call(agent, new CommandRequest((short) 1, (byte) 1, session.toBytes()));
		return agent;
	}

	/** Uploads a record (722/1) as the agent's RecordSender does. */
	static void send(CommandRequestSendTarget<FairPriority> agent, AbstractRecord record) throws Exception {
		response(agent, new CommandRequest((short) 722, (byte) 1, record.toBytes()));
	}

	/** Uploads raw data (722/2) of the root type as the agent's RawDataSender does. */
	static void send(CommandRequestSendTarget<FairPriority> agent, int rootType, ImmutableByteArray data) throws Exception {
		response(agent, new CommandRequest((short) 722, (byte) 2,
				BytesFromImmutableByteArray.create(MergedImmutableByteArray.create(Int32Marshaller.marshall(rootType), data))));
	}

	static CommandResponse response(CommandRequestSendTarget<FairPriority> target, CommandRequest request) throws Exception {
		return BlockingRequestUtil.receiveResponse(request, 5000, target, FairPriority.ONE);
	}

	static TMAP call(CommandRequestSendTarget<FairPriority> target, CommandRequest request) throws Exception {
		return (TMAP) TypeUtil.next(response(target, request).nullableBody, 0);
	}

	@Override
	public void close() throws Exception {
		if (viewDomain != 0) {
			DomainInfoCache.INSTANCE.invalidate(viewDomain);
			DataServerConnectionManager.updateFromConfigure();
		}
		clients.request();
		stub.stop();
		executor.shutdown();
		executor.awaitTermination(5, TimeUnit.SECONDS);
	}
}
