/*
 * Process-wide registry, synchronized on this object. It maps job types to their processors and
 * tracks each running job's type and latest message by job ID for a text report.
 */
package com.aries.view.mybackgroundjob

import kotlin.jvm.JvmStatic

object MyBackgroundJobManager {

    private val processors = HashMap<MyBackgroundJobType, MyBackgroundJobProcessor<*>>()

    private val running = LinkedHashMap<Long, Pair<MyBackgroundJobType, String>>()

    @JvmStatic
    @Synchronized
    fun <T> addProcessor(type: MyBackgroundJobType, job: MyBackgroundJobProcessor<T>) {
        processors[type] = job
    }

    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    @Synchronized
    fun <T> getProcessor(type: MyBackgroundJobType): MyBackgroundJobProcessor<T> {
        // getValue throws for an unregistered type. The cast is unchecked, so a wrong T fails only
        // when the processor is used.
        return processors.getValue(type) as MyBackgroundJobProcessor<T>
    }

    @JvmStatic
    @Synchronized
    fun setOrUpdateRunningStatus(key: Long, metadata: Pair<MyBackgroundJobType, String>) {
        running[key] = metadata
    }

    @JvmStatic
    @Synchronized
    fun removeRunningStatus(key: Long) {
        running.remove(key)
    }

    @JvmStatic
    @Synchronized
    fun getStatus(): String {
        // The LinkedHashMap keeps insertion order, so the oldest job is listed first. Each line
        // has the type right-aligned in 20 characters, a tab, then the message.
        return running.values.joinToString("\n") { (type, message) ->
            "%20s\t%s".format(type, message)
        }
    }

}
