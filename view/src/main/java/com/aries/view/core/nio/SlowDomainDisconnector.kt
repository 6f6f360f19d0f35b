package com.aries.view.core.nio

import aries.net.CommandRequest
import aries.nio.BlockingRequestUtil
import aries.nio.FairPriority
import com.aries.data.viewdata.ViewDataSerializer
import com.aries.view.Logger
import com.aries.view.core.DataServerSession
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * Unofficial option (jennifer.unofficial.enable.slow.domain.disconnector): every 10 seconds asks the
 * data server a light question (725/8, its warnings); a session that does not answer within the
 * keep-alive timeout is closed, so that the reconnecting thread starts a fresh one.
 */
object SlowDomainDisconnector {
    private const val periodSeconds = 10L
    private val scheduler = Executors.newSingleThreadScheduledExecutor { r ->
        Thread(r, "SlowDomainDisconnector").apply { isDaemon = true }
    }

    fun start(session: DataServerSession) {
        var task: ScheduledFuture<*>? = null
        task = scheduler.scheduleWithFixedDelay({
            if (!session.handle.isConnected) {
                task?.cancel(false)
            } else {
                check(session)
            }
        }, periodSeconds, periodSeconds, TimeUnit.SECONDS)
    }

    private fun check(session: DataServerSession) {
        val timeout = session.keepAliveTimeout.coerceIn(1000L, Int.MAX_VALUE.toLong()).toInt()
        try {
            val request = CommandRequest(725.toShort(), 8.toByte(), ViewDataSerializer.marshall(null))
            BlockingRequestUtil.send(request, timeout, session.requestTarget, FairPriority.ONE).get()
        } catch (e: Exception) {
            val reason = "slow data server: no answer in ${timeout}ms ($e)"
            Logger.warn("Disconnecting ${session.handle.connectionInfo}: $reason")
            session.handle.requestToClose(reason)
        }
    }
}
