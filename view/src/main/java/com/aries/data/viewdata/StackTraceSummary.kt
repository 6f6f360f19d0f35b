package com.aries.data.viewdata

import java.io.Serializable

/** One method of the merged stack traces; parentKey 0 is a root. Times in milliseconds. */
data class StackTraceSummary(
    val key: Long,
    val parentKey: Long,
    val methodName: String,
    val callCount: Int,
    val selfTime: Long,
    val elapsedTime: Long
) : Serializable
