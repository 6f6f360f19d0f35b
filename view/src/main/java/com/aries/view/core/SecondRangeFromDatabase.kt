package com.aries.view.core

import com.aries.data.viewdata.SecondRange
import com.aries.view.dao.MngRangeDao

/**
 * The elapsed-time sections of the active service charts, from the three bounds the user saved
 * (milliseconds): 0-r1, r1-r2, r2-r3 and r3 and more, in seconds.
 */
class SecondRangeFromDatabase(private val dao: MngRangeDao) {

    fun list(): List<SecondRange> {
        val range = dao.get()
        val bounds = listOf("range1", "range2", "range3").map { (range[it] ?: 0) / 1000 }
        return listOf(
            SecondRange(0, bounds[0]),
            SecondRange(bounds[0], bounds[1]),
            SecondRange(bounds[1], bounds[2]),
            SecondRange(bounds[2], Int.MAX_VALUE)
        )
    }
}
