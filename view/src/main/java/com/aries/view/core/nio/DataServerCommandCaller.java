/*
 * Sends commands to a domain's data server and turns outcomes into typed errors.
 * targetAndConnectionDescriptionOf resolves a domain to a live send target or throws
 * DataServerDownException. getResponseFromFuture waits on a response future and maps each
 * transport failure to DataServerCallFailException, except a command the server does not know,
 * which becomes unchecked. The deprecated call and send only forward to the sync and future
 * services.
 */
package com.aries.view.core.nio;

import aries.net.CommandRequest;
import aries.net.CommandResponse;
import aries.net.NotAvailableCommandException;
import aries.nio.CommandRequestSendTarget;
import aries.nio.CommandResponseFuture;
import aries.nio.FairPriority;
import aries.nio.InternalErrorException;
import aries.nio.InvalidSessionStatusException;
import aries.nio.ResponseTimeOutException;

import com.aries.view.Logger;
import com.aries.view.core.DataServerConnectionManager;

import java.io.IOException;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;

public class DataServerCommandCaller {
    /**
     * Thirty seconds, given in milliseconds.
     */
    public static final int TIMEOUT_FOR_NORMAL = 30000; // 30sec

    /**
     * D-server에 정보 요청, 결과를 기다린 후 get 으로 반환(Sync) @Deprecated.
     * 대신 DataServerServiceBySync.INSTANCE.call() 을 사용 바람.
     * 가능한 CommandResponseUtil.ok(response) 또는 . getDataAsMap(response) 등을 사용 바람.
     *
     * @param domainId   도메인 아이디
     * @param timeOut    timeOut msec 단위
     * @return CommandResponse
     * @throws DataServerException call 실패시
     */
    @Deprecated
    public static CommandResponse call(short domainId, CommandRequest commandRequest, int timeOut) throws DataServerException {
        return DataServerServiceBySync.INSTANCE.call(domainId, commandRequest, timeOut);
    }

    /**
     * D-server에 정보 요청 (Future) @Deprecated 권장. 대신 DataServerServiceByFuture를 사용
     * 요청.
     *
     * @param domainId   도메인 아이디
     * @param timeOut    타임 아웃 시간(ms).
     * @return DataServerCommandResponseFuture
     * @throws DataServerException 주의, 이 메서드는 예외를 throw한다. 요청 전송(1)과 Future get(2)을 최대한 붙여 정의로 문제사항을 파악하기 쉽게 할 것.
     */
    @Deprecated
    public static DataServerCommandResponseFuture send(short domainId, CommandRequest commandRequest, int timeOut) throws DataServerException {
        return DataServerServiceByFuture.INSTANCE.call(domainId, commandRequest, timeOut);
    }

    @NotNull
    public static CommandResponse responseByFuture(short domainId, CommandRequest commandRequest, int timeOut, CommandResponseFuture future, String connectionDescription) throws DataServerCallFailException, DataServerDownException {
        try {
            // The session check is caught here and not inside getResponseFromFuture, so a dropped
            // session reaches callers as a down domain rather than a call failure.
            return getResponseFromFuture(domainId, connectionDescription, commandRequest, timeOut, future);
        } catch (InvalidSessionStatusException e) {
            throw new DataServerDownException(domainId, domainId + " Domain is not connected");
        }
    }
    @NotNull
    public static Pair<CommandRequestSendTarget<FairPriority>, String> targetAndConnectionDescriptionOf(short domainId) throws DataServerDownException {
        // Null means the domain has no thread or its session is not yet created or is already
        // gone.
        Pair<CommandRequestSendTarget<FairPriority>, String> targetAndConnectionDescription = DataServerConnectionManager.getRequestTargetOrNull(domainId);
        if (targetAndConnectionDescription == null) {
            throw new DataServerDownException(domainId, domainId + " Domain is not connected"); // 해당 도메인에서 D-server 연결이 끊어졌슴.
        }
        return targetAndConnectionDescription;
    }

    /**
     * timeOut appears only in messages here. future.get() takes no timeout argument, so the limit
     * must already sit on the future.
     */
    static CommandResponse getResponseFromFuture(short domainId, String connectionDescription, CommandRequest commandRequest, int timeOut, CommandResponseFuture future) throws InvalidSessionStatusException, DataServerCallFailException {
        try {
            CommandResponse commandResponse = future.get();
            // The limit is 50 * 1024 * 1024 = 52,428,800 bytes; larger bodies are still returned,
            // only logged.
            if (commandResponse.nullableBody != null && commandResponse.nullableBody.length > 50 * 1024 * 1024) {
                Logger.warn("CommandResponse size is exceed 50MB " + commandResponse.toString() + " " + commandRequest.toString());
            }
            return commandResponse;
        } catch (InterruptedException e) {
            // Re-sets the interrupt flag before turning the interrupt into a call failure, so code
            // further up still sees it.
            Thread.currentThread().interrupt();
            throw new DataServerCallFailException(domainId, commandRequest, "Calling thread is interrupted");
        } catch (ResponseTimeOutException e) {
            Logger.warn(String.format("Request to data server is time out. %s, request=%s, timeout=%d", commonExceptionMessageOf(domainId, connectionDescription), commandRequest.toString(), timeOut));
            throw new DataServerCallFailException(domainId, commandRequest, "Time out (" + timeOut + "ms) " + commonExceptionMessageOf(domainId, connectionDescription));
        } catch (IOException e) {
            throw new DataServerCallFailException(domainId, commandRequest, "Network Error (" + e.toString() + ") " + commonExceptionMessageOf(domainId, connectionDescription));
        } catch (NotAvailableCommandException e) {
            String msg = "Invalid command key. request=" + commandRequest + ", " + commonExceptionMessageOf(domainId, connectionDescription);
            Logger.error(msg);
            // Unchecked on purpose of the signature: callers that catch only DataServerException
            // will not catch this.
            throw new RuntimeException(msg);
        } catch (InternalErrorException e) {
            String msg = "Data server's internal error. See the log file in the data server. request=" + commandRequest + ", " + commonExceptionMessageOf(domainId, connectionDescription);
            Logger.error(msg);
            // Logged as well as thrown, unlike the network error branch, which only throws.
            throw new DataServerCallFailException(domainId, commandRequest, msg);
        }
    }

    private static String commonExceptionMessageOf(short domainId, String connectionDescription) {
        return String.format("domainId=%d, connection=%s", domainId, connectionDescription);
    }
}
