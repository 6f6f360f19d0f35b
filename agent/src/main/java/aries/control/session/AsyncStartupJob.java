package aries.control.session;

import aries.base.AgentSendPriority;
import aries.base.StrictAssociateBaseConfigValue;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.control.AgentNetworkThreadManager;
import aries.nio.ByteStreamClient;
import aries.nio.ByteStreamProtocol;
import aries.nio.ConnectFailException;
import aries.nio.SendQueueManager;
import aries.nio.SendQueueManagerFactory;
import aries.nio.Stopper;
import aries.nio.ThreadUtil;
import aries.nio.j5.CommonProtocol;
import aries.util.ElapsedTimeCalculator;

import java.net.InetSocketAddress;
import java.util.ArrayDeque;
import java.util.List;

/**
 * Connects the agent to the data server ("server_address", "server_port") and keeps reconnecting after
 * each close, while the agent is enabled; the session itself is made by {@link DataServerSessionManager}.
 */
public class AsyncStartupJob implements Runnable {
    /** Partitions of losable data a connection may hold before it refuses more. */
    static final int LOSABLE_QUEUE_LIMIT = 4096;

    /** Ends the connection and the reconnecting once the executor is shut down (its thread interrupted). */
    private final Stopper stopper = new Stopper() {
        @Override
        public boolean isRequested() {
            return super.isRequested() || Thread.currentThread().isInterrupted();
        }
    };

    public void run() {
        ByteStreamProtocol protocol = CommonProtocol.wrap(DataServerSessionManager.commandProtocol, QUEUES,
                DataServerSessionManager.sessionTimeoutProvider, AgentNetworkThreadManager.SCHEDULER,
                AgentNetworkThreadManager.FAST_TIMER_JOB_PROCESSOR, AgentSendPriority.ESSENTIAL_HIGH,
                new ElapsedTimeCalculator(AgentNetworkThreadManager.SCHEDULER, AgentNetworkThreadManager.FAST_TIMER_JOB_PROCESSOR));
        while (!stopper.isRequested()) {
            if (StrictAssociateBaseConfigValue.enable()) {
                connect(protocol);
            }
            ThreadUtil.sleep(CommonProtocol.AGENT_CONNECT_RETRY_TIME_BREAK);
        }
    }

    private void connect(ByteStreamProtocol protocol) {
        String address = ServerIdentity.getServerAddress();
        int port = ServerIdentity.getServerPort();
        try {
            ByteStreamClient.run(AgentNetworkThreadManager.NETWORK_IO_PROCESSOR, new InetSocketAddress(address, port),
                    ConfigCache.getInt("nio_connection_timeout"), protocol, stopper);
        } catch (ConnectFailException e) {
            Logger.info("I013", "Cannot connect to data server " + address + ":" + port + ", reason=" + e.getMessage());
        }
    }

    /**
     * Essential data is never refused; losable data is refused when its queue is full. High priority data
     * goes out before low priority data.
     */
    static final SendQueueManagerFactory<AgentSendPriority> QUEUES = new SendQueueManagerFactory<AgentSendPriority>() {
        public SendQueueManager<AgentSendPriority> create() {
            return new SendQueueManager<AgentSendPriority>() {
                private final AgentSendPriority[] order = { AgentSendPriority.ESSENTIAL_HIGH, AgentSendPriority.LOSABLE_HIGH,
                        AgentSendPriority.ESSENTIAL_LOW, AgentSendPriority.LOSABLE_LOW };
                @SuppressWarnings("unchecked")
                private final ArrayDeque<byte[]>[] queues = new ArrayDeque[AgentSendPriority.values().length];

                public boolean enque(AgentSendPriority priority, List<byte[]> partitions) {
                    ArrayDeque<byte[]> queue = queues[priority.ordinal()];
                    if (queue == null) {
                        queue = queues[priority.ordinal()] = new ArrayDeque<byte[]>();
                    }
                    boolean losable = priority == AgentSendPriority.LOSABLE_HIGH || priority == AgentSendPriority.LOSABLE_LOW;
                    if (losable && queue.size() + partitions.size() > LOSABLE_QUEUE_LIMIT) {
                        return false;
                    }
                    queue.addAll(partitions);
                    return true;
                }

                public byte[] pollOrNull() {
                    for (AgentSendPriority priority : order) {
                        ArrayDeque<byte[]> queue = queues[priority.ordinal()];
                        if (queue != null && !queue.isEmpty()) {
                            return queue.poll();
                        }
                    }
                    return null;
                }
            };
        }
    };
}
