/*
 * Gives the process one shared coroutine scope whose dispatcher runs work on pooled threads with
 * numbered names.
 */
package com.aries.view.websocket

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

object ViewServerCoroutineScope : CoroutineScope {

    private val nextNameNumber = AtomicInteger(1)

    /**
     * A cached pool reuses idle threads and creates new ones without limit.
     */
    override val coroutineContext: ExecutorCoroutineDispatcher = Executors.newCachedThreadPool({
        val t = Thread(it)
        t.name = "CoroutineDispatcher-${nextNameNumber.getAndIncrement()}"
        t
    })
            .asCoroutineDispatcher()


}
