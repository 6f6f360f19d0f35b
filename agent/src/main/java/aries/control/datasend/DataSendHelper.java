/*
 * Queues a command 722 request on the current data-server session without waiting for the reply.
 * sendData either builds the request at once or, when encrypt is set, builds it in the callback of
 * DataEncryptor.encryptAsync. enqueueRequest then puts the request on the session's send target,
 * together with handlers for each possible outcome.
 */
package aries.control.datasend;

import aries.base.AgentSendPriority;
import aries.base.log.Logger;
import aries.control.session.DataServerSession;
import aries.control.session.DataServerSessionManager;
import aries.net.CommandRequest;
import aries.net.CommandResponse;
import aries.nio.CommandFailureReceiveHandler;
import aries.nio.CommandResponseReceiveHandler;
import aries.nio.RequestFailHandler;
import aries.util.Consumer;

public class DataSendHelper {
    /**
     * 현재 session으로 데이터를 전송 큐에 넣는다.
     * session이 없으면 false를 반환한다.
     *
     * @param type
     * @param data
     * @param encrypt 전송 전에 암호화할지의 여부
     */
    protected static boolean sendData(final AgentSendPriority priority, final byte type, final byte[] data, boolean encrypt) {
        // The session is read once and captured, so an asynchronously encrypted payload still goes
        // to this session even if the current one changes in the meantime.
        final DataServerSession session = DataServerSessionManager.currentSession.get();

        if (session == null) {
            return false;
        }

        if (encrypt) {
            DataEncryptor.encryptAsync(data, new Consumer() {
                public void consume(Object value) {
                    sendEncrypted((byte[]) value);
                }

                private void sendEncrypted(byte[] encryptedData) {
                    enqueueRequest(priority, session, new CommandRequest((short) 722, type, encryptedData));
                }
            });
        } else {
            enqueueRequest(priority, session, new CommandRequest((short) 722, type, data));
        }

        // True only means a session existed; on the encrypt path the request may not be queued
        // yet, or ever if encryption fails.
        return true;
    }

    protected static void enqueueRequest(final AgentSendPriority priority, final DataServerSession session,
                                         final CommandRequest request) {
        // The reply, close and timeout handlers do nothing, so only command-failure replies cause
        // any action.
        session.commandSendTarget.enque(priority, request,
                0, new CommandResponseReceiveHandler() {
                    public void handle(CommandResponse response) {
                    }
                }, new RequestFailHandler() {
                    public void handleClosed() {
                    }

                    public void handleTimeOut() {
                    }
                }, new CommandFailureReceiveHandler() {
                    public void handleNotAvailableKey() {
                        // When the server rejects the command as not available, the session's
                        // connection is asked to close.
                        session.connection.requestToClose("Not Available Command: " + request.toString());
                    }

                    public void handleInternalError() {
                        Logger.debug("I013", "Data server internal error. See data server's log");
                    }

                    public void handleInvalidSessionStatus() {
                        Logger.debug("I013", "Invalid session status.");
                    }
                });
    }
}
