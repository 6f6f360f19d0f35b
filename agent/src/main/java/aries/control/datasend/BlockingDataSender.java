/*
 * Sends one payload to the data server on the caller's thread and waits for the reply. sendBytes
 * looks up the current session, encrypts when asked, and wraps the body in a command 722, type 2
 * request. Every failure is logged and swallowed, so callers get no result.
 */
package aries.control.datasend;

import aries.base.AgentSendPriority;
import aries.control.session.DataServerSession;
import aries.control.session.DataServerSessionManager;
import aries.logger.CommonLogger;
import aries.net.CommandRequest;
import aries.net.NotAvailableCommandException;
import aries.nio.BlockingRequestUtil;
import aries.nio.CommandRequestSendTarget;
import aries.nio.InternalErrorException;
import aries.nio.InvalidSessionStatusException;
import aries.nio.ResponseTimeOutException;

import java.io.IOException;

public class BlockingDataSender {
    public static void sendBytes(AgentSendPriority priority, byte[] bytes, boolean encrypt) {
        try {
            DataServerSession session = DataServerSessionManager.currentSession.get();

            // With no session, nothing is sent and nothing is logged.
            if (session == null) {
                return;
            }

            byte[] body = (encrypt) ? DataEncryptor.encrypt(bytes) : bytes;

            BlockingDataSender.sendBlocking(priority, session.commandSendTarget, body);
        } catch (InterruptedException e) {
            // Catching InterruptedException clears the interrupt flag, so it is set again here to
            // let code further up the stack still see the interruption.
            Thread.currentThread().interrupt();
            CommonLogger.warn("Cannot send data. reason=" + e);
        } catch (Exception e) {
            CommonLogger.warn("Cannot send data. reason=" + e);
        }
    }

    private static void sendBlocking(final AgentSendPriority priority, CommandRequestSendTarget commandSendTarget, byte[] body) throws ResponseTimeOutException, IOException, NotAvailableCommandException, InternalErrorException, InvalidSessionStatusException, InterruptedException {
        CommandRequest request = new CommandRequest((short) 722, (byte) 2, body);
        // Blocks until the response arrives or the timeout of 10000 passes; the response itself is
        // discarded.
        BlockingRequestUtil.receiveResponse(request, 10000, commandSendTarget, priority);
    }
}
