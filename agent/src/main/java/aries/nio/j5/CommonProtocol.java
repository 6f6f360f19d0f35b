/*
 * Assembles the protocol stack for a connection by wrapping a command protocol in successive
 * adapters and decorators, each taking the previous layer as its inner one. The shared constants
 * fix the keep-alive period handed to three layers, the partition size and the byte sequence given
 * to the outermost layer.
 */
package aries.nio.j5;

import aries.nio.ArrayPartitioningAdapterWithManagingSendQueue;
import aries.nio.ByteArrayExchangingProtocol;
import aries.nio.ByteArrayExchangingProtocolUsingSendQueue;
import aries.nio.ByteArrayRespondingProtocol;
import aries.nio.ByteArrayRespondingToExchangingAdapter;
import aries.nio.ByteArrayToStreamAdapter;
import aries.nio.ByteStreamProtocol;
import aries.nio.CommandProtocol;
import aries.nio.CommandToByteArrayRespondingAdapter;
import aries.nio.FaceExchangingDecorator;
import aries.nio.ForceDisconnectingDecorator;
import aries.nio.KeepAliveSignallingDecorator;
import aries.nio.SendQueueManagerFactory;
import aries.nio.TimeoutProvider;
import aries.util.ElapsedTimeCalculator;
import aries.util.ManagedScheduler;

import java.util.concurrent.Executor;

public class CommonProtocol {
	public static final byte[] FACE = "Jennifer5Protocol".getBytes();
	public static final int KEEP_ALIVE_PERIOD = 1000;
	public static final long AGENT_CONNECT_RETRY_TIME_BREAK = 4000;
	public static final int PARTITION_SIZE = 8192;
	
	/**
	 * Builds inside out: the command layer is innermost and the face-exchanging layer returned
	 * last is outermost; the same scheduler, timer executor and elapsed-time calculator go to
	 * every layer that takes them, so the whole stack shares them.
	 */
	public static <T> ByteStreamProtocol wrap(CommandProtocol<T> commandProtocol,
			SendQueueManagerFactory<T> sendStrategy,
			TimeoutProvider timeoutProvider,
			ManagedScheduler scheduler, Executor timerJobExecutor,
			T responseSendPriority, ElapsedTimeCalculator elapsedTimeCalculator) {
		ByteArrayRespondingProtocol<T> arrayResponding =
				CommandToByteArrayRespondingAdapter.wrap(commandProtocol);
		ByteArrayExchangingProtocolUsingSendQueue<T> arrayExchanging =
				ByteArrayRespondingToExchangingAdapter.wrap(
						arrayResponding, scheduler,
						timerJobExecutor, responseSendPriority, elapsedTimeCalculator,
						KEEP_ALIVE_PERIOD);
		ByteArrayExchangingProtocol partitioning =
				ArrayPartitioningAdapterWithManagingSendQueue.wrap(arrayExchanging,
						PARTITION_SIZE, sendStrategy);
		ByteArrayExchangingProtocol keepAliveSignalling =
				KeepAliveSignallingDecorator.wrap(
						partitioning, KEEP_ALIVE_PERIOD, scheduler, timerJobExecutor);
		ByteArrayExchangingProtocol forceDisconnecting =
				ForceDisconnectingDecorator.wrap(
						keepAliveSignalling, timeoutProvider,
						KEEP_ALIVE_PERIOD, scheduler, timerJobExecutor, elapsedTimeCalculator,
						"Keep alive timeout");
		// The stream adapter gets a size 100 above PARTITION_SIZE, 8192 + 100 = 8292, so changing
		// PARTITION_SIZE moves both values together.
		ByteStreamProtocol arrayStreaming =
				ByteArrayToStreamAdapter.wrap(forceDisconnecting, PARTITION_SIZE+100);
		ByteStreamProtocol faceExchanging =
				FaceExchangingDecorator.wrap(arrayStreaming, FACE);
		
		return faceExchanging;
	}
}
