/*
 * Checks that one values entry holds snapshotId and pairs; the accessors cast at read time, so a
 * wrongly typed value fails there, not in init.
 */
package com.aries.view.cache.metrics

data class SnapshotIdAndTimeValuePair(private val map:Map<String,Any>) {

    init {
        require(map.containsKey("snapshotId"))
        require(map.containsKey("pairs"))
    }

    fun snapshotId():String{
        return map["snapshotId"] as String
    }
    fun timeValuePairs():List<Map<String,Any>>{
        return map["pairs"] as List<Map<String,Any>>
    }
}
