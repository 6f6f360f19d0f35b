/*
 * Builds a paged search service that gathers grouped statistics from several domains, one page per
 * `get` call. `createSession` stores a processor under a random key in a keeper that belongs to
 * the returned service. Each `process` call opens or reuses a data-server session for the current
 * domain, fetches one page, merges rows by group key and collects them per domain. When every
 * domain is done, or the limit flag is set, the next call renames keys through
 * `ServiceGroupingNameRemapping` and returns the whole list with no further pages.
 */
package com.aries.view.service

import com.aries.data.command.PartialResponseProcessor
import com.aries.data.command.service.GroupingServiceStatisticFilter
import com.aries.data.record.Merger
import com.aries.data.viewdata.PartialResponseBySession
import com.aries.data.viewdata.TimeRangeAndOidSupportingSearchRequest
import com.aries.view.concurrent.SearchSessionKeeper
import com.aries.view.core.nio.DataServerException
import com.aries.view.service.multidomain.JenniferTextType
import com.aries.view.service.perf.CommandCallTimeout
import java.security.SecureRandom
import java.util.Random
import java.util.SortedMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.function.Function
import kotlin.math.abs

class IncrementalGroupingNameFillingStatistic<DataServerRaw, Statistic : Any, FinalStatistic>(
        val code: IncrementalCommandCode,
        val groupKeyExtractor: Function<DataServerRaw, String>,
        val dataExtractor: Function<DataServerRaw, Statistic>,
        val merger: Merger<Statistic>,
        val finalExtender: Function<Statistic, FinalStatistic>,
        val jenniferText: JenniferTextType) {

    /**
     * Supplies the random numbers from which `generateKey` builds session keys.
     */
    private val random: Random = SecureRandom()
    /**
     * Limit used when `createSession` is called without one.
     */
    val defaultLimitSize = 100000

    fun groupingNameFillingStatisticByJenniferTextSearch()
            : IncrementalListSearchService<GroupedStatistic<String, FinalStatistic>, GroupingServiceStatisticFilter> {
        // Each call builds a new keeper, so sessions created by one returned service cannot be
        // read through another.
        val keeper = SearchSessionKeeper.create<Any, DataServerException>()

        return object : IncrementalListSearchService<GroupedStatistic<String, FinalStatistic>, GroupingServiceStatisticFilter> {

            override fun createSession(searchFilter: TimeRangeAndOidSupportingSearchRequest<GroupingServiceStatisticFilter>): String {
                return createSession(searchFilter, defaultLimitSize)
            }

            override fun createSession(searchFilter: TimeRangeAndOidSupportingSearchRequest<GroupingServiceStatisticFilter>, limitSize: Int): String {
                // Domains are visited in the iteration order of the keys of `domainOidPairs`.
                val domains = ArrayList(searchFilter.timeRangeAndOidFilter.domainOidPairs.keys)
                // Collected results are grouped per domain and read only on the final call.
                val collecting = HashMap<Short, SortedMap<String, Statistic>>()

                val sessionKey = generateKey()
                // This flag is shared by every `MergedServiceStatistic` of the session. Once it is
                // true, the next call skips the remaining domains and finishes.
                val limited = AtomicBoolean(false)
                keeper.put(sessionKey, object : PartialResponseProcessor<Any, DataServerException> {
                    var domainIndex: Int = 0
                    var sessionKeyOrNull: String? = null

                    override fun process(): PartialResponseBySession<Any> {
                        // This branch also covers an empty domain list, which finishes on the
                        // first call.
                        if (domainIndex == domains.size || limited.get()) {
                            val remappedStatistic = ServiceGroupingNameRemapping(
                                    searchFilter, jenniferText, collecting,
                                    MergedServiceStatistic(merger, limitSize, limited))
                                    .statistic()

                            val lastResponse = PartialResponseBySession<Any>(false, 1.0,
                                    LimitedList(limited.get(), toFinalList(remappedStatistic)))
                            return lastResponse
                        }

                        val domainId = domains[domainIndex]

                        // A data-server session is opened once per domain and reused for its later
                        // pages.
                        if (sessionKeyOrNull == null) {
                            sessionKeyOrNull = callAndReceiveSessionKey(domainId)
                        }

                        val response = ViewDataIOCommandCaller.call<PartialResponseBySession<*>>(domainId, code.level1, code.level2Get,
                                sessionKeyOrNull, CommandCallTimeout())
                                .cast<List<DataServerRaw>>()

                        // For example, with 2 domains, the second domain reporting 0.5 gives (1 +
                        // 0.5) / 2 = 0.75.
                        val progress = (domainIndex + response.progress) / domains.size
                        val partialData = response.partialData
                        // Rows that share a group key within this page are merged before being
                        // collected.
                        val accumulated = accumulate(partialData)
                        MergedServiceStatistic(merger, limitSize, limited).collect(domainId, accumulated, collecting)

                        // Clearing the key makes the next call open a fresh session for the
                        // following domain.
                        if (!response.hasNext) {
                            domainIndex++
                            sessionKeyOrNull = null // prepare for the next session
                        }

                        // The last page of the last domain yields (n - 1 + 1) / n = 1.0, but the
                        // list only comes with the next call. It is therefore reported as 0.99,
                        // and intermediate responses carry an empty list.
                        val partialResponse = PartialResponseBySession<Any>(true,
                                if (progress == 1.0) 0.99 else progress, // 99% till all data are ready
                                LimitedList(false, emptyList<Any>()))
                        return partialResponse
                    }

                    fun callAndReceiveSessionKey(domain: Short): String? {
                        return ViewDataIOCommandCaller.call(domain, code.level1, code.level2Create, searchFilter,
                                CommandCallTimeout()) as String?
                    }

                    // `putIfAbsent` returns the value already present, which is then merged with
                    // the new one. For example, rows (a, 1) and (a, 2) leave a = merge(1, 2).
                    fun accumulate(partialData: List<DataServerRaw>): Map<String, Statistic> {
                        val accumulator = HashMap<String, Statistic>()
                        for (nameAndStatistic in partialData) {
                            val groupKey = groupKeyExtractor.apply(nameAndStatistic)
                            val statistic = dataExtractor.apply(nameAndStatistic)

                            accumulator.putIfAbsent(groupKey, statistic)
                                    ?.let { accumulator[groupKey] = merger.merge(it, statistic) }
                        }
                        return accumulator
                    }
                })
                return sessionKey
            }

            fun toFinalList(finalCollection: Map<String, Statistic>)
                    : List<GroupedStatistic<String, FinalStatistic>> {
                // Keys are kept, and each value is turned into its final form by `finalExtender`.
                return finalCollection.entries.map { it -> GroupedStatistic(it.key, finalExtender.apply(it.value)) }
            }

            @Throws(DataServerException::class)
            override fun get(sessionKey: String): PartialResponseBySession<LimitedList<GroupedStatistic<String, FinalStatistic>>> {
                // An unknown key raises a `DataServerException` with code 0.
                val processor = keeper.getOrNull(sessionKey)
                        ?: throw DataServerException(0.toShort(), "invalid service session key")

                return processor.process()
                        .cast<LimitedList<GroupedStatistic<String, FinalStatistic>>>()
            }

            fun generateKey() = abs(random.nextLong()).toString()
        }
    }
}
