package aries.nio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aries.net.CommandRequest;
import aries.net.CommandResponse;
import aries.net.NotAvailableCommandException;
import aries.nio.j5.CommonProtocol;
import aries.util.ElapsedTimeCalculator;
import aries.util.ManagedScheduler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CommonProtocolTest {
	private final ScheduledExecutorService schedulerThread = Executors.newSingleThreadScheduledExecutor();
	private final ExecutorService timerJobs = Executors.newSingleThreadExecutor();
	private final ExecutorService io = Executors.newCachedThreadPool();
	private final ManagedScheduler scheduler = new ManagedScheduler(schedulerThread);
	private final ElapsedTimeCalculator clock = new ElapsedTimeCalculator(scheduler, timerJobs);
	private final Stopper stopper = new Stopper();
	private final CompletableFuture<CommandRequestSendTarget<FairPriority>> clientSender = new CompletableFuture<>();
	private final CompletableFuture<ConnectionHandle> clientConnection = new CompletableFuture<>();
	private final CompletableFuture<Void> clientEnded = new CompletableFuture<>();
	private ServerSocket serverSocket;

	/** The server answers 9/1 with its body reversed, 9/2 with a null body, 9/3 never, 9/4 by closing; others are not available. */
	private final CommandProtocol<FairPriority> server = (connection, sender) -> (request, requestorsTimeOut, responseTarget, failureTarget) -> {
		if (request.level1Key != 9) {
			failureTarget.enqueNotAvailableKey();
		} else if (request.level2Key == 1) {
			byte[] reversed = new byte[request.body.length];
			for (int i = 0; i < reversed.length; i++) {
				reversed[i] = request.body[reversed.length - 1 - i];
			}
			responseTarget.enque(new CommandResponse(reversed));
		} else if (request.level2Key == 2) {
			responseTarget.enque(new CommandResponse(null));
		} else if (request.level2Key == 4) {
			connection.requestToClose("closing on request");
		}
	};

	private ByteStreamProtocol protocol(CommandProtocol<FairPriority> commandProtocol, TimeoutProvider timeout) {
		return CommonProtocol.wrap(commandProtocol, FairDistributeSendQueueManagerFactory.INSTANCE, timeout,
				scheduler, timerJobs, FairPriority.ONE, clock);
	}

	@BeforeEach
	void connect() throws Exception {
		serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		ByteStreamProtocol serverProtocol = protocol(server, () -> 10000L);
		io.execute(() -> {
			try {
				ByteStreamServer.run(io, serverSocket, serverProtocol, stopper);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		});
		ByteStreamProtocol clientProtocol = protocol((connection, sender) -> {
			clientConnection.complete(connection);
			clientSender.complete(sender);
			return (request, requestorsTimeOut, responseTarget, failureTarget) -> failureTarget.enqueNotAvailableKey();
		}, () -> 2500L);
		io.execute(() -> {
			try {
				ByteStreamClient.run(io, new InetSocketAddress(InetAddress.getLoopbackAddress(), serverSocket.getLocalPort()),
						3000, clientProtocol, stopper);
			} catch (ConnectFailException e) {
				clientEnded.completeExceptionally(e);
			}
			clientEnded.complete(null);
		});
	}

	@AfterEach
	void stop() throws Exception {
		stopper.request();
		io.shutdown();
		io.awaitTermination(5, TimeUnit.SECONDS);
		schedulerThread.shutdownNow();
		timerJobs.shutdownNow();
	}

	private CommandResponse call(int level2Key, byte[] body, int timeout) throws Exception {
		return BlockingRequestUtil.receiveResponse(new CommandRequest((short) 9, (byte) level2Key, body), timeout,
				clientSender.get(5, TimeUnit.SECONDS), FairPriority.ONE);
	}

	@Test
	void requestIsAnsweredOverLoopback() throws Exception {
		assertArrayEquals(new byte[] { 3, 2, 1 }, call(1, new byte[] { 1, 2, 3 }, 5000).nullableBody);
		assertNull(call(2, new byte[0], 5000).nullableBody);
	}

	@Test
	void messagesLargerThanOnePartitionArriveWhole() throws Exception {
		byte[] body = new byte[5 * CommonProtocol.PARTITION_SIZE + 123];
		new Random(1).nextBytes(body);
		CommandResponseFuture big = BlockingRequestUtil.send(new CommandRequest((short) 9, (byte) 1, body), 5000,
				clientSender.get(5, TimeUnit.SECONDS), FairPriority.ONE);
		assertArrayEquals(new byte[] { 7, 8 }, call(1, new byte[] { 8, 7 }, 5000).nullableBody);
		byte[] answer = big.get().nullableBody;
		assertEquals(body.length, answer.length);
		assertEquals(body[0], answer[answer.length - 1]);
		assertEquals(body[body.length - 1], answer[0]);
	}

	@Test
	void commandNoHandlerTakesFailsAsNotAvailable() {
		assertThrows(NotAvailableCommandException.class, () -> BlockingRequestUtil.receiveResponse(
				new CommandRequest((short) 8, (byte) 1, new byte[0]), 5000, clientSender.get(5, TimeUnit.SECONDS), FairPriority.ONE));
	}

	@Test
	void unansweredRequestTimesOut() {
		assertTimeoutPreemptively(Duration.ofSeconds(4),
				() -> assertThrows(ResponseTimeOutException.class, () -> call(3, new byte[0], 300)));
	}

	@Test
	void closedConnectionFailsPendingRequestsAndEndsTheClient() throws Exception {
		CommandResponseFuture pending = BlockingRequestUtil.send(new CommandRequest((short) 9, (byte) 3, new byte[0]), 0,
				clientSender.get(5, TimeUnit.SECONDS), FairPriority.ONE);
		assertThrows(IOException.class, () -> call(4, new byte[0], 5000));
		assertThrows(IOException.class, pending::get);
		clientEnded.get(5, TimeUnit.SECONDS);
		ConnectionHandle connection = clientConnection.get();
		assertFalse(connection.isConnected());
		assertNotNull(connection.getCloseReasonOrNull());

		CommandResponseFuture afterClose = BlockingRequestUtil.send(new CommandRequest((short) 9, (byte) 1, new byte[0]), 0,
				clientSender.get(), FairPriority.ONE);
		assertThrows(IOException.class, afterClose::get);
	}

	@Test
	void keepAliveHoldsAnIdleConnectionPastTheTimeOut() throws Exception {
		ConnectionHandle connection = clientConnection.get(5, TimeUnit.SECONDS);
		Thread.sleep(4000);
		assertTrue(connection.isConnected(), () -> "closed: " + connection.getCloseReasonOrNull());
	}

	@Test
	void silentPeerIsDisconnectedAfterTheTimeOut() throws Exception {
		try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			CompletableFuture<ConnectionHandle> handle = new CompletableFuture<>();
			ByteStreamProtocol client = protocol((connection, sender) -> {
				handle.complete(connection);
				return (request, requestorsTimeOut, responseTarget, failureTarget) -> { };
			}, () -> 1500L);
			io.execute(() -> {
				try {
					ByteStreamClient.run(io, (InetSocketAddress) silent.getLocalSocketAddress(), 3000, client, stopper);
				} catch (ConnectFailException e) {
					handle.completeExceptionally(e);
				}
			});
			try (Socket accepted = silent.accept()) {
				ConnectionHandle connection = handle.get(5, TimeUnit.SECONDS);
				Thread.sleep(3500);
				assertFalse(connection.isConnected());
				assertEquals("Keep alive timeout", connection.getCloseReasonOrNull());
			}
		}
	}

	@Test
	void unknownFaceIsRefused() throws Exception {
		try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), serverSocket.getLocalPort())) {
			socket.setSoTimeout(5000);
			OutputStream out = socket.getOutputStream();
			out.write("Jennifer4Protocol".getBytes());
			out.flush();
			InputStream in = socket.getInputStream();
			int next;
			do {
				next = in.read();
			} while (next >= 0);
		}
	}

	@Test
	void connectingToAClosedPortFails() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			port = s.getLocalPort();
		}
		assertThrows(ConnectFailException.class, () -> ByteStreamClient.run(io,
				new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 1000, protocol(server, () -> 0L), stopper));
	}
}
