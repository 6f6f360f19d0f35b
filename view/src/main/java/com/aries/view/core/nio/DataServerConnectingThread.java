/*
 * Runs one domain's connection loop. It connects to the data server, asks it to create a session,
 * and on SUCCESS publishes a DataServerSession in the volatile sessionOrNull for other threads.
 * When the connection ends, it clears the session, raises a data-server-down event and retries
 * after about four seconds until requestStop is called. A rejected, timed-out or failed session
 * request closes the connection, which sends control back to the same retry loop. The scheduler
 * and executors are static, so every domain's thread shares them.
 */
package com.aries.view.core.nio;

import aries.lang.INT;
import aries.lang.LONG;
import aries.lang.SHORT;
import aries.lang.TMAP;
import aries.lang.TypeUtil;
import aries.lang.util.TypeConverter;
import aries.net.CommandRequest;
import aries.nio.ByteStreamClient;
import aries.nio.ByteStreamProtocol;
import aries.nio.CommandFailureReceiveHandler;
import aries.nio.ConnectFailException;
import aries.nio.ConnectionHandle;
import aries.nio.FairDistributeSendQueueManagerFactory;
import aries.nio.FairPriority;
import aries.nio.RequestFailHandler;
import aries.nio.Stopper;
import aries.nio.ThreadUtil;
import aries.nio.j5.CommonProtocol;
import aries.util.ElapsedTimeCalculator;
import aries.util.ManagedScheduler;
import aries.util.StrictMap;
import aries.version.VersionFromRunningJar;

import com.aries.data.TrafficMonitoringByteStreamProtocol;
import com.aries.view.Logger;
import com.aries.view.cache.DashboardCacheBeanProcessor;
import com.aries.view.cache.systemevent.SystemEvent;
import com.aries.view.core.DataServerSession;
import com.aries.view.websocket.command.ViewServerUnofficialOption;

import java.net.InetSocketAddress;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DataServerConnectingThread extends Thread {
    /**
     * A single scheduler thread serves timers for all domains, so slow timer work in one
     * connection delays the others.
     */
    private static final ManagedScheduler SCHEDULER = new ManagedScheduler(Executors.newSingleThreadScheduledExecutor());
    private static final ExecutorService FAST_TIMER_JOB_EXECUTOR = Executors.newSingleThreadExecutor();
    private static final ElapsedTimeCalculator ELAPSED_TIME_CALCULATOR = new ElapsedTimeCalculator(SCHEDULER, FAST_TIMER_JOB_EXECUTOR);
    /**
     * A cached pool grows with the number of open connections; its threads run at maximum
     * priority.
     */
    private static final ExecutorService NETWORK_IO_EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "NETWORK_IO_EXECUTOR");
        thread.setPriority(Thread.MAX_PRIORITY);
        return thread;
    });

    public final short domainId;
    public final String connectionAddress;
    public final int connectionPort;

    /**
     * Written by the network callbacks and this loop and read by DataServerConnectionManager from
     * other threads; volatile makes each write visible to them.
     */
    public volatile DataServerSession sessionOrNull = null;
    /**
     * Checked by this loop and passed to ByteStreamClient.run, so a stop request reaches both the
     * wait and the open connection.
     */
    private Stopper stopper = new Stopper();

    public DataServerConnectingThread(short domainId, String connectionAddress, int connectionPort) {
        super("DataServerConnectingThread - " + domainId);
        this.domainId = domainId;
        this.connectionAddress = connectionAddress;
        this.connectionPort = connectionPort;
    }

    public void run() {
        // The handler runs once per established connection; it sends the session request first and
        // returns the handler for requests the server sends to us.
        ByteStreamProtocol protocol = CommonProtocol.wrap(((connectionHandle, requestSendTarget) -> {
            CommandRequest request = createSessionCreateRequest();
            // Sent at priority ONE with 4000 ms to answer. The two stubborn handlers close the
            // connection on timeout or command failure, so no half-open session is kept.
            requestSendTarget.enque(FairPriority.ONE, request, 4000, res -> {
                TMAP resObj = (TMAP) TypeUtil.next(res.nullableBody, 0);
                String result = StrictMap.getString(resObj, "result");
                if (result.equals("SUCCESS")) {
                    Logger.info(String.format("Data server session is created. domainId=%d, connection=%s", domainId, connectionHandle.getConnectionInfo().toString()));
                    // Set only on SUCCESS. hasAliveSession turns true from here on, and the
                    // keep-alive supplier switches to this timeout.
                    sessionOrNull = new DataServerSession(connectionHandle, requestSendTarget, StrictMap.getLong(resObj, "keepAliveTimeout"));
                    // The disconnector is started only when that option is enabled.
                    if (ViewServerUnofficialOption.INSTANCE.getEnableSlowDomainDisconnector()) {
                        SlowDomainDisconnector.INSTANCE.start(sessionOrNull);
                    }
                    // Refreshed after the session exists, so the refresh can already reach this
                    // domain.
                    DashboardCacheBeanProcessor.INSTANCE.updateMinuteUnitCache();
                } else {
                    String reason = StrictMap.getString(resObj, "reason");
                    Logger.info("Data server rejected session creation. reason=" + reason);
                    // Closing makes ByteStreamClient.run return, and the loop below retries after
                    // its wait.
                    connectionHandle.requestToClose(reason);
                }
            }, createStubbornRequestFailHandler(connectionHandle), createStubbornCommandFailHandler(connectionHandle));
            // Every request that the data server sends to this client is answered with
            // not-available-key.
            return (incomingRequest, requestorsTimeOut, responseTarget, failureSendTarget) -> {
                failureSendTarget.enqueNotAvailableKey();
            };
        }), FairDistributeSendQueueManagerFactory.INSTANCE, () -> {
            // Read once so the null check and the field access use the same session: 10,000 ms
            // until a session exists, then its keepAliveTimeout.
            DataServerSession session = this.sessionOrNull;
            return session == null ? 10 * 1000 : session.keepAliveTimeout;
        }, SCHEDULER, FAST_TIMER_JOB_EXECUTOR, FairPriority.ONE, ELAPSED_TIME_CALCULATOR);
        // The traffic wrapper goes around the whole protocol; the final copy is then used on every
        // connection attempt.
        protocol = TrafficMonitoringByteStreamProtocol.wrap(protocol);
        final ByteStreamProtocol finalProtocol = protocol;

        while (!stopper.isRequested()) {
            try {
                // Once run returns, the connection is treated as closed, whether the server
                // dropped it or a handler closed it.
                ByteStreamClient.run(NETWORK_IO_EXECUTOR, new InetSocketAddress(connectionAddress, connectionPort), 10 * 1000, finalProtocol, stopper);
                // unexpected close
                if (sessionOrNull != null) {
                    Logger.info(String.format("Data server session is expired: domainId=%d, connection=%s:%d, reason=%s", domainId, connectionAddress, connectionPort, sessionOrNull.handle.getCloseReasonOrNull()));
                    // Cleared before the event is raised, so lookups stop handing out the dead
                    // target.
                    sessionOrNull = null;
                    // Raised only when a session had existed; failed connects and rejected
                    // sessions just log.
                    SystemEvent.INSTANCE.putDataServerDownWithTrigger(connectionAddress, connectionPort);
                }
            } catch (ConnectFailException e) {
                Logger.info(String.format("Cannot connect to data server: domainId=%d, connection=%s:%d, reason=%s", domainId, connectionAddress, connectionPort, e.getMessage()));
            }

            int numberOfSleepVar = 40; // 100로 40,  1000으로 4번
            // 40 waits of 100 ms give about 4 seconds between attempts. The stopper is checked on
            // each pass, so a stop request ends the wait within about 100 ms.
            for (int i = 0; !stopper.isRequested() && i < numberOfSleepVar; i++) {
                ThreadUtil.sleep(100);
            }
        }
    }

    private CommandRequest createSessionCreateRequest() {
        TMAP param = new TMAP();
        String versionNumberOrNull = VersionFromRunningJar.getVersionNumberOrNull();
        // An unknown version is sent as an empty string, so the key is always present.
        param.put("versionOrEmpty", TypeConverter.toSTRING(versionNumberOrNull != null ? versionNumberOrNull : ""));
        param.put("domainId", new SHORT(domainId));
        // Raw offset in milliseconds, without any daylight-saving shift.
        param.put("timeZoneRawOffset", new INT(Calendar.getInstance().getTimeZone().getRawOffset()));
        param.put("currentTime", new LONG(System.currentTimeMillis()));
        // The parameters travel as the serialized TMAP bytes of this request.
        return new CommandRequest((short) 1, (byte) 2, param.toBytes());
    }

    private static RequestFailHandler createStubbornRequestFailHandler(ConnectionHandle handle) {
        return new RequestFailHandler() {
            @Override
            public void handleTimeOut() {
                // Close data server connection if connection session was not created in time
                DataServerConnectingThread.requestToClose(handle, "time out");
            }

            // Intentionally empty: a closed connection is already handled by the run loop.
            @Override
            public void handleClosed() {

            }
        };
    }

    private static CommandFailureReceiveHandler createStubbornCommandFailHandler(ConnectionHandle handle) {
        return new CommandFailureReceiveHandler() {
            @Override
            public void handleNotAvailableKey() {
                // Close data server connection if connection session was not created successfully
                DataServerConnectingThread.requestToClose(handle, "not available key");
            }

            @Override
            public void handleInternalError() {
                DataServerConnectingThread.requestToClose(handle, "data server's internal error");
            }
        };
    }

    private static void requestToClose(ConnectionHandle handle, String reason) {
        // Prefixes each reason, so a handle closed with "time out" gets "Cannot create data server
        // session : time out".
        handle.requestToClose("Cannot create data server session : " + reason);
    }

    public void requestStop() {
        // Only sets the flag; it does not wait for the thread to end.
        stopper.request();
    }
}
