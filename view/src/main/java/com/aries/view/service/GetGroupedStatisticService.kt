/*
 * Runs a paged statistic search over several domains behind a string session key. createSession
 * registers a processor in the keeper and returns its key. Each later get call advances that
 * processor by one remote fetch, walking the filter's domains in order, opening a remote session
 * per domain and pulling partial pages until that domain reports no more. Rows from every domain
 * are grouped into one sorted map, with rows of equal key merged and the largest keys trimmed past
 * the size limit. Intermediate replies carry only progress, and the grouped list is returned once
 * all domains are done or the limit was hit.
 */
package com.aries.view.service

import aries.util.Function
import com.aries.data.command.PartialResponseProcessor
import com.aries.data.record.Merger
import com.aries.data.util.ConvertedList
import com.aries.data.viewdata.PartialResponseBySession
import com.aries.data.viewdata.TimeRangeAndOidSupportingSearchRequest
import com.aries.view.concurrent.SearchSessionKeeper
import com.aries.view.core.nio.DataServerException
import com.aries.view.service.perf.CommandCallTimeout
import java.security.SecureRandom
import java.util.SortedMap
import java.util.TreeMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs

object GetGroupedStatisticService {
    private val RANDOM = SecureRandom()
    /**
     * Cap on the number of groups, used when createSession is called without a limitSize.
     */
    private const val DEFAULT_LIMIT_SIZE = 100000

    @JvmStatic
    fun <DataServerRawType, GroupingType : Comparable<GroupingType>, StatisticType,
            FinalStatisticType, SearchFilter> create(
        code: IncrementalCommandCode,
        groupKeyExtractor: Function<DataServerRawType, GroupingType>,
        dataExtractor: Function<DataServerRawType, StatisticType>,
        merger: Merger<StatisticType>,
        finalExtender: Function<StatisticType, FinalStatisticType>
    ): IncrementalListSearchService<GroupedStatistic<GroupingType, FinalStatisticType>, SearchFilter> {
        // One keeper per created service holds the processors of all its sessions, keyed by the
        // string from generateKey.
        val keeper = SearchSessionKeeper.create<LimitedList<GroupedStatistic<GroupingType, FinalStatisticType>>, DataServerException>()
        return object : IncrementalListSearchService<GroupedStatistic<GroupingType, FinalStatisticType>, SearchFilter> {
            override fun createSession(searchFilter: TimeRangeAndOidSupportingSearchRequest<SearchFilter>): String {
                return createSession(searchFilter, DEFAULT_LIMIT_SIZE)
            }


            override fun createSession(
                searchFilter: TimeRangeAndOidSupportingSearchRequest<SearchFilter>,
                limitSize: Int
            ): String {
                // Domains are copied into a list once, so domainIndex can address them in a fixed
                // order across calls; with no domains, the first get returns an empty, finished
                // result.
                val domains = ArrayList(
                    searchFilter.timeRangeAndOidFilter.domainOidPairs.keys
                )
                // Sorted by group key, so trimming can drop lastKey and the final list follows key
                // order.
                val collecting: SortedMap<GroupingType, StatisticType> = TreeMap()
                val key = generateKey()
                val limited = AtomicBoolean(false)
                keeper.put(key, object : PartialResponseProcessor<LimitedList<GroupedStatistic<GroupingType, FinalStatisticType>>, DataServerException> {
                    // Position in domains and the open remote session for the current domain; a
                    // null key means the next call must create a session first.
                    var domainIndex = 0
                    var sessionKeyOrNull = null as String?
                    override fun process(): PartialResponseBySession<LimitedList<GroupedStatistic<GroupingType, FinalStatisticType>>> {
                        // Finished or truncated: the reply has hasNext false and carries the whole
                        // grouped list plus whether it was cut.
                        val finished = domainIndex == domains.size
                        if (finished || limited.get()) {
                            return PartialResponseBySession(
                                false, 1.0, LimitedList(
                                    limited.get(), toFinalList(collecting))
                            )
                        }
                        val domain = domains[domainIndex]
                        val sessionCreated = sessionKeyOrNull != null
                        if (!sessionCreated) {
                            sessionKeyOrNull = callAndReceiveSessionKey(domain)
                        }
                        val response = ViewDataIOCommandCaller.call(
                            domain,
                            code.level1,
                            code.level2Get,
                            sessionKeyOrNull,
                            CommandCallTimeout()
                        ) as PartialResponseBySession<*>
                        // Counts finished domains plus the current domain's fraction; for example,
                        // domainIndex 1 of 2 domains with response progress 0.5 gives (1 + 0.5) /
                        // 2 = 0.75.
                        val progress: Double =
                            (domainIndex.toDouble() + response.progress) /
                                    domains.size.toDouble()
                        accumulate(response.partialData as List<DataServerRawType>)
                        // Once the domain is drained, move on and drop its session key so that the
                        // next call opens a session on the next domain.
                        if (!response.hasNext) {
                            domainIndex++
                            sessionKeyOrNull = null
                        }
                        // Data stays in collecting until the end, so every intermediate reply
                        // sends an empty list.
                        return PartialResponseBySession(
                            true, progress,
                            LimitedList(false, emptyList())
                        )
                    }

                    fun callAndReceiveSessionKey(domain: Short): String? {
                        return ViewDataIOCommandCaller.call(
                            domain,
                            code.level1,
                            code.level2Create,
                            searchFilter,
                            CommandCallTimeout()
                        ) as String?
                    }

                    fun accumulate(partialData: List<DataServerRawType>) {
                        partialData.forEach { data: DataServerRawType ->
                            val groupKey = groupKeyExtractor.get(data)
                            val data = dataExtractor.get(data)
                            // The first row of a group is stored as it is; later rows are merged
                            // into the stored value.
                            if (!collecting.containsKey(groupKey)) {
                                collecting[groupKey] = data
                            } else {
                                collecting[groupKey] =
                                    merger.merge(collecting[groupKey], data)
                            }
                            // keep only the smallest keys up to limitSize and mark the result as truncated
                            while (collecting.size > limitSize) {
                                // With limitSize 2 and keys "a" and "c", adding "b" makes three,
                                // so "c" is removed and limited is set, and the next get ends the
                                // search. A later, smaller key can still enter and evict the
                                // current largest.
                                collecting.remove(collecting.lastKey())
                                limited.set(true)
                            }
                        }
                    }
                })
                return key
            }

            override operator fun get(sessionKey: String): PartialResponseBySession<LimitedList<GroupedStatistic<GroupingType, FinalStatisticType>>> {
                val processorOrNull = keeper.getOrNull(sessionKey)
                if (processorOrNull != null) {
                    return processorOrNull.process()
                }
                // Keys not held by the keeper fail with error code 0.
                throw DataServerException(0, "invalid service session key")
            }

            // Maps each grouped entry through finalExtender into a GroupedStatistic, in the map's
            // entry order.
            fun toFinalList(
                finalCollection: Map<GroupingType, StatisticType>
            ): List<GroupedStatistic<GroupingType, FinalStatisticType>> {
                return ConvertedList.create(finalCollection.entries
                ) { v: Map.Entry<GroupingType, StatisticType> ->
                    GroupedStatistic(v.key, finalExtender.get(v.value))
                }
            }
        }
    }

    /**
     * Decimal string of the absolute value of a random long.
     */
    fun generateKey(): String {
        return abs(RANDOM.nextLong()).toString()
    }
}
