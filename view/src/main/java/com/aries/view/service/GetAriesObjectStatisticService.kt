/*
 * Produces a per-interval series for one metric summed over many objects across domains. get
 * checks the range and metric, then for each domain asyncResponse sends one request per date
 * string and object id before any reply is read. accumulate adds each reply into a shared array
 * with one slot per minute of the range, skipping values of -1 and minutes outside the range.
 * mergeParts then folds each run of interval-length minutes into one value with the merger chosen
 * for the metric.
 */
package com.aries.view.service

import aries.util.DateUtil
import aries.util.DbSearchUtil
import aries.util.Pair
import com.aries.data.viewdata.TimeRangeViewData
import com.aries.handler.perf.MetricValueMerger
import com.aries.handler.perf.MetricValueMergerFactory
import com.aries.view.core.nio.DataServerException

class GetAriesObjectStatisticService {
    @Throws(DataServerException::class)
    operator fun get(
            range: TimeRangeViewData,
            interval: Long,
            otype: Byte,
            domainToOids: Map<Short, Set<Int>>,
            metricId: Short
    ): DoubleArray {
        // Range length in milliseconds; it sets both the 31-day limit and the number of minute
        // slots.
        val duration = range.endTime - range.startTime

        // at most 31 days, all times aligned to whole minutes
        check(duration <= 2678400000L)
        // Each failed check throws IllegalStateException before any request is sent.
        check(interval % 60000L == 0L)
        check(range.startTime % 60000L == 0L)
        check(range.endTime % 60000L == 0L)
        assertAllowedMetrics(metricId)

        // One slot per minute, starting at range.startTime; a two-hour range gives 120 slots, all
        // starting at 0.
        val sumForEachMinutes = DoubleArray((duration / 60000L).toInt())
        for ((domainId, oids) in domainToOids) {
            for (pair in asyncResponse(range, oids, domainId, otype, metricId)) {
                // get() waits for that reply, so the requests of a domain were all already sent.
                accumulate(pair.v1, pair.v2.get(), sumForEachMinutes, range.startTime)
            }
        }

        val merger = MetricValueMergerFactory.get(metricId)
        // Interval in whole minutes; 60 minutes per part over a 150-minute range yields 2 parts,
        // and the last 30 minutes are dropped.
        val partLength = (interval / 60000L).toInt()
        return mergeParts(sumForEachMinutes, partLength, merger!!)
    }

    private fun asyncResponse(
            range: TimeRangeViewData, oids: Set<Int>, domainId: Short,
            otype: Byte, metricId: Short
    ): MutableList<Pair<String, ViewDataResponseFuture<DoubleArray>>> {
        val dateAndFutureList = mutableListOf<Pair<String, ViewDataResponseFuture<DoubleArray>>>()

        // One future per pair of date string and object id; 3 date strings and 10 ids make 30
        // requests.
        for (dateString in DbSearchUtil.getDateStrings(range.startTime, range.endTime)) {
            for (oid in oids) {
                val pair = Pair.create(
                        dateString,
                        GetObjectServiceManager.send(domainId, otype, oid, dateString, metricId)
                )
                dateAndFutureList.add(pair)
            }
        }
        return dateAndFutureList
    }

    fun assertAllowedMetrics(metricId: Short) {
        // A metric outside ALLOWED_METRICS throws IllegalStateException.
        check(metricId in ALLOWED_METRICS)
    }

    companion object {
        private val ALLOWED_METRICS = hashSetOf<Short>(
                301,
                109,
                108,
                107,
                308,
                201,
                114,
                115,
                111,
                112,
                113
        )

        /**
         * if value == -1, this value is ignored.
         */
        @JvmStatic
        fun accumulate(
                dayString: String,
                oneDayStatistic: DoubleArray,
                target: DoubleArray,
                targetStartTime: Long
        ) {
            // Index i of the day array is the minute after that day's start, so with the target
            // starting at 10:00 and i = 615 the value lands at index 15.
            val dayStart = DateUtil.getDayStart(dayString)
            for (i in oneDayStatistic.indices) {
                val valueOrN1 = oneDayStatistic[i]
                if (valueOrN1 == -1.0) {
                    continue
                }
                val valueTime = dayStart + i * 60000L
                if (valueTime < targetStartTime) {
                    continue
                }
                val indexInTarget = ((valueTime - targetStartTime) / 60000L).toInt()
                // Minutes at or past the end of the range are dropped, as are those before its
                // start.
                if (indexInTarget >= target.size) {
                    continue
                }
                target[indexInTarget] = target[indexInTarget] + valueOrN1
            }
        }

        @JvmStatic
        fun mergeParts(array: DoubleArray, partLength: Int, merger: MetricValueMerger): DoubleArray {
            // Integer division drops the trailing minutes that do not fill a whole part.
            val merged = DoubleArray(array.size / partLength)
            for (i in merged.indices) {
                // Part i spans offsets i*partLength to (i+1)*partLength; with partLength 5, part 2
                // spans 10 to 15.
                merged[i] = GetObjectServiceManager.merge(
                        array,
                        i * partLength,
                        (i + 1) * partLength,
                        merger
                )
            }
            return merged
        }
    }
}
