/*
 * Runs a block and returns its result. For characters in an environment code set, the block also
 * runs repeatCount - 1 extra times on a cached thread pool, each after a random delay of less than
 * five seconds, and each logs how long it took. The extra runs receive false and nothing waits for
 * them; only the caller's run with true gives the result.
 */
package com.aries.view.websocket.command

import com.aries.view.Logger
import com.aries.view.websocket.RepeatRun
import com.aries.view.websocket.RepeatRunV2
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.random.Random

object Ryan {
    @Deprecated("")
    @JvmStatic
    fun repeat(code: Char, block: RepeatRun) =
            repeatV2(code) { block.run(it) }

    // For codes in the testing set, extra copies of the block run in the background before the real call.
    @JvmStatic
    fun<R> repeatV2(code: Char, block: RepeatRunV2<R>): R {
        if (code in testing) {
            Logger.info("CALL $code")

            // With repeatCount 0 or 1 the range is empty, so no extra runs happen; with 3, two
            // copies are scheduled.
            for (it in 0 until (repeatCount - 1)) {
                pool.execute {
                    Thread.sleep(Random.nextLong(5000))
                    val start = System.currentTimeMillis()
                    block.run(false)
                    val elapse = System.currentTimeMillis() - start
                    Logger.info("RUN-REPEAT: $code-$it ($elapse)")
                }
            }
        }

        return block.run(true)
    }

    val repeatCount: Int = System.getenv("JENNIFER_UNOFFICIAL_RYAN_REPEAT")?.toInt() ?: 0

    val enableUsingXViewCache: Boolean = System.getenv("JENNIFER_UNOFFICIAL_RYAN_ENABLE_XVIEW_CACHE")
            ?.let { it == "true" } ?: true

    val testing: Set<Char> = System.getenv("JENNIFER_UNOFFICIAL_RYAN_CODE_SET")?.toSet() ?: emptySet()

    val pool: ExecutorService = Executors.newCachedThreadPool()
}
