/*
 * Creates and tracks the agent's single session with the data server, and serves the server's
 * requests over each connection. For each new connection the command protocol sends a session
 * request. On a SUCCESS reply it publishes a DataServerSession in currentSession, records the
 * assigned instance id and queues a text hash reset; a rejection or a failed request closes the
 * connection. A repeating health check clears the session once its connection drops, and closes
 * the connection when the domain id, instance id, enable option or encryption option no longer
 * match. Incoming server requests are dispatched on the sequential IO processor and answered
 * through the given response or failure target.
 */
package aries.control.session;

import aries.base.AgentSendPriority;
import aries.base.StrictAssociateBaseConfigValue;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.control.AgentNetworkThreadManager;
import aries.control.handler.AgentRequestDispatcher;
import aries.control.handler.TextHashResetHandler;
import aries.control.SerializationKeyHolder;
import aries.lang.BYTE;
import aries.lang.TMAP;
import aries.lang.TypeUtil;
import aries.net.CommandRequest;
import aries.net.CommandResponse;
import aries.net.NotAvailableCommandException;
import aries.nio.CommandFailureReceiveHandler;
import aries.nio.CommandFailureSendTarget;
import aries.nio.CommandProtocol;
import aries.nio.CommandRequestReceiveHandler;
import aries.nio.CommandRequestSendTarget;
import aries.nio.CommandResponseReceiveHandler;
import aries.nio.CommandResponseSendTarget;
import aries.nio.ConnectionHandle;
import aries.nio.RequestFailHandler;
import aries.nio.TimeoutProvider;
import aries.util.AESBytesFromBytes;
import aries.util.StrictMap;

import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class DataServerSessionManager {

    /**
     * Read by the timeout provider, the health check and isIgnoringAgentConfigFile; null until a
     * session request succeeds, and null again after the health check finds the connection closed.
     */
    public static final AtomicReference<DataServerSession> currentSession = new AtomicReference<DataServerSession>(null);

    /**
     * Falls back to 10000 when there is no session or the server sent no keepAliveTimeout (stored
     * as 0); a session with keepAliveTimeout 30000 yields 30000.
     */
    static final TimeoutProvider sessionTimeoutProvider = new TimeoutProvider() {

        @Override
        public long getTimeout() {
            DataServerSession session = (DataServerSession) currentSession.get();
            if (session == null || session.keepAliveTimeout == 0) {
                return 10000L;
            } else {
                return session.keepAliveTimeout;
            }
        }

    };

    private DataServerSessionManager() {
    }

    /**
     * An absent key gives 0, which the timeout provider treats as unset.
     */
    private static long readKeepAliveTimeout(TMAP response) {
        return response.containsKey("keepAliveTimeout") ? StrictMap.getLong(response, "keepAliveTimeout") : 0;
    }

    /**
     * Appends the version to the given message; for an empty dataServerVersionOrEmpty, "rejected"
     * becomes "rejected, serverVersion=Unknown".
     */
    private static String appendServerVersion(TMAP response, String msg) {
        return msg + ", serverVersion=" + getServerVersion(response);
    }

    private static String appendIgnoreAgentConfigFile(TMAP response, String msg) {
        return msg + ", ignoreAgentConfigFile=" + readIgnoreAgentConfigFile(response);
    }

    /**
     * Maps an empty version to "Unknown", which keeps DataServerSession.serverVersion non-empty as
     * its field comment requires.
     */
    private static String getServerVersion(TMAP response) {
        String versionOrEmpty = StrictMap.getString(response, "dataServerVersionOrEmpty");
        return versionOrEmpty.length() > 0 ? versionOrEmpty : "Unknown";
    }

    /**
     * False when there is no current session.
     */
    public static boolean isIgnoringAgentConfigFile() {
        return (currentSession.get() != null) && ((DataServerSession)currentSession.get()).ignoreAgentConfigFile;
    }

    /**
     * An absent key means false; a present value must be a BYTE, or the cast throws.
     */
    private static boolean readIgnoreAgentConfigFile(TMAP response) {
        return response.containsKey("ignoreAgentConfigFile") ? ((BYTE) response.get("ignoreAgentConfigFile")).isTrue() : false;
    }
    static {
        // Scheduled once, when the class is first initialized, so the health check starts as soon
        // as anything uses this class.
        scheduleSessionHealthCheck();
    }

    private static void scheduleSessionHealthCheck() {
        AgentNetworkThreadManager.SCHEDULER.scheduleInfiniteRepeatedJobWithTimeBreak(
                1000, 1000, AgentNetworkThreadManager.FAST_TIMER_JOB_PROCESSOR,
                new Runnable() {

                    @Override
                    public void run() {

                        // One snapshot of the session is used, so every check in this pass refers
                        // to the same connection.
                        final DataServerSession session = (DataServerSession) currentSession.get();
                        if (session == null) {
                            return;
                        }

                        if (!session.connection.isConnected()) {
                            Logger.info("I013",
                                    "Data server session is expired. reason=" + session.connection.getCloseReasonOrNull());
                            // compareAndSet clears the field only if it still holds this snapshot,
                            // so a session published by a newer connection in the meantime is
                            // kept.
                            currentSession.compareAndSet(session, null);
                        }

                        // Compares the ids captured at creation with the ones ServerIdentity
                        // reports now; closing here leaves clearing currentSession to a later pass
                        // that finds the connection down.
                        if (session.domainId != ServerIdentity.getDomainId() || session.instanceId != ServerIdentity.getInstanceId()) {
                            session.connection.requestToClose(
                                    String.format("Domain id or Instance id is changed (%d,%d)->(%d,%d)",
                                            session.domainId,
                                            session.instanceId,
                                            ServerIdentity.getDomainId(),
                                            ServerIdentity.getInstanceId()));
                        }

                        // Skipped for a connection that is already closed; otherwise turning the
                        // enable option off closes the session.
                        if (session.connection.isConnected() && (!StrictAssociateBaseConfigValue.enable())) {
                            session.connection.requestToClose(
                                    String.format("Agent enable option set to false (%d,%d)",
                                            session.domainId,
                                            session.instanceId));
                        }

                        // The session stored this option at creation, so a change in either
                        // direction, for example true to false, closes the connection.
                        final boolean networkEncrypt = ConfigCache.getBoolean("enable_network_encrypt");
                        if (session.networkEncrypt != networkEncrypt) {
                            session.connection.requestToClose(
                                    String.format("Network encrypt option is changed %s->%s)", session.networkEncrypt, networkEncrypt));
                        }
                    }
                });
    }

    /**
     * Hands the text hash reset to the sequential IO processor, wrapped by RunnableWrapper.wrap,
     * so the reply handler does not run it inline.
     */
    private static void runPostSessionTasks() {
        AgentNetworkThreadManager.SEQUENTIAL_IO_JOB_PROCESSOR.execute(RunnableWrapper.wrap(new Runnable() {

            @Override
            public void run() {
                TextHashResetHandler.resetTextHash();
            }
        }));
    }

    /**
     * currentInstanceId is the id sent in the session request and assignedInstanceId the one from
     * the reply; ServerIdentity.setInstanceId branches on whether they are equal.
     */
    private static void updateInstanceId(final short currentInstanceId, final short assignedInstanceId) {
        ServerIdentity.setInstanceId(currentInstanceId, assignedInstanceId);
    }

    private static void processCommandRequest(final CommandRequest request,
            final CommandResponseSendTarget responseTarget, final CommandFailureSendTarget failureTarget) {

        AgentNetworkThreadManager.SEQUENTIAL_IO_JOB_PROCESSOR.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // A null body from the dispatcher is sent back as a response with a null body;
                    // otherwise the body goes through AESBytesFromBytes.wrapIfPossible with the
                    // current serialization key.
                    byte[] body = AgentRequestDispatcher.getInstance().process(request);
                    responseTarget.enque(new CommandResponse(body == null ? null
                            : AESBytesFromBytes.wrapIfPossible(SerializationKeyHolder.getSerialization(), body)));
                } catch (NotAvailableCommandException e) {
                    failureTarget.enqueNotAvailableKey();
                } catch (RuntimeException e) {
                    Logger.debug("I013", e);
                    failureTarget.enqueInternalError();
                } catch (BadPaddingException e) {
                    Logger.info(e);
                } catch (IllegalBlockSizeException e) {
                    Logger.info(e);
                }
            }
        });
    }

    /**
     * Each new connection gets its own session request and its own request handler.
     */
    public static final CommandProtocol commandProtocol = new CommandProtocol() {

        @Override
        public CommandRequestReceiveHandler handleNewConnectionAndGetRequestHandler(
                final ConnectionHandle connection, final CommandRequestSendTarget requestSender) {

            // Read once here, so the reply handler builds the session with the same domain id and
            // compares the sent instance id with the assigned one.
            final short domainId = ServerIdentity.getDomainId();
            final short instanceId = ServerIdentity.getInstanceId();
            final TMAP body = SessionRequestBuilder.createBody(domainId, instanceId, connection.getConnectionInfo().localAddress);
            SessionRequestBuilder.putAgentProperties(body, SessionRequestBuilder.collectAgentProperties());
            SessionRequestBuilder.appendAgentInfo(body);

            final CommandRequest request = new CommandRequest((short) 1,
                    (byte) 1, body.toBytes());

            // Sent at ESSENTIAL_LOW priority with a 60000 timeout; a timeout, a not-available key
            // or an internal error for this request each close the connection through the handlers
            // built below.
            requestSender.enque(
                    AgentSendPriority.ESSENTIAL_LOW,
                    request,
                    60000, // timeout is 1 minutes
                    new CommandResponseReceiveHandler() {

                        @Override
                        public void handle(CommandResponse response) {
                            // Reads the value at offset 0 of the reply body as a TMAP holding
                            // result and, depending on it, reason, assignedInstanceId and the
                            // optional fields.
                            final TMAP responseBody = (TMAP) TypeUtil.next(response.nullableBody, 0);
                            final String result = StrictMap.getString(responseBody, "result");
                            // Any result other than exactly "SUCCESS" is handled as a rejection.
                            if (result.equals("SUCCESS")) {
                                final short assignedInstanceId = StrictMap.getShort(responseBody, "assignedInstanceId");
                                // The encryption flag comes from local config at this moment, not
                                // from the reply, and becomes the baseline the health check
                                // compares against.
                                final DataServerSession nextSession = new DataServerSession(
                                        domainId,
                                        assignedInstanceId,
                                        connection,
                                        requestSender,
                                        readKeepAliveTimeout(responseBody),
                                        ConfigCache.getBoolean("enable_network_encrypt"),
                                        getServerVersion(responseBody),
                                        readIgnoreAgentConfigFile(responseBody));
                                // set replaces any previous session outright; the session is
                                // published before the instance id is stored and before the text
                                // hash reset is queued.
                                currentSession.set(nextSession);
                                Logger.info("I013",
                                        appendIgnoreAgentConfigFile(responseBody,
                                                appendServerVersion(responseBody,
                                                        "Data server session is created. connection=" + connection.getConnectionInfo())));

                                updateInstanceId(instanceId, assignedInstanceId);
                                runPostSessionTasks();
                            } else {
                                final String reason = StrictMap.getString(responseBody, "reason");
                                final String msg = appendServerVersion(responseBody,
                                        "Cannot create data server session. Rejected by data server. reason=" + reason);
                                Logger.info("I013", msg);
                                // The connection is closed on rejection, yet an assigned instance
                                // id in the reply is still recorded.
                                connection.requestToClose(msg);
                                if (responseBody.containsKey("assignedInstanceId")) {
                                    final short assignedInstanceId = StrictMap.getShort(responseBody, "assignedInstanceId");
                                    updateInstanceId(instanceId, assignedInstanceId);
                                }
                            }
                        }
                    },
                    createRequestFailHandler(connection),
                    createCommandFailureHandler(connection));

            // Returned at once, before the session reply arrives; it passes every server request
            // to processCommandRequest without checking currentSession, so requests are served
            // even while no session is published.
            return new CommandRequestReceiveHandler() {

                @Override
                public void handle(CommandRequest request, int requestId,
                        CommandResponseSendTarget responseTarget, CommandFailureSendTarget failureTarget) {
                    processCommandRequest(request, responseTarget, failureTarget);
                }
            };
        }
    };

    /**
     * Only a timeout closes the connection; if the connection closes before a reply, nothing more
     * is done.
     */
    private static RequestFailHandler createRequestFailHandler(final ConnectionHandle connection) {
        return new RequestFailHandler() {

            @Override
            public void handleTimeOut() {
                connection.requestToClose("Session creation request is time out");
            }

            @Override
            public void handleClosed() {
            }
        };
    }

    /**
     * Either failure reported for the session request closes the connection with a reason naming
     * the cause.
     */
    private static CommandFailureReceiveHandler createCommandFailureHandler(final ConnectionHandle connection) {
        return new CommandFailureReceiveHandler() {

            @Override
            public void handleNotAvailableKey() {
                connection.requestToClose("Agent session creation command is not supported on server");
            }

            @Override
            public void handleInternalError() {
                connection.requestToClose("Agent's internal error");
            }
        };
    }

}
