/*
 * Wraps a colon-separated id: "1000:5" yields collectTime 1000 and positionInOneDay 5, parsed
 * again on each call.
 */
package com.aries.view.cache.metrics

data class SnapshotId(private val message:String) {
    fun collectTime():Long{
        return message.split(":")[0].toLong()
    }
    fun positionInOneDay():Long{
        return message.split(":")[1].toLong()
    }

    fun stringValue():String{
        return message
    }
}
