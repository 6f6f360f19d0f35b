/*
 * Merges statistics keyed by name into sorted maps, either one map per domain or a caller-supplied
 * map. Entries with the same name are combined through the merger. When a map grows past
 * limitSize, the entries with the greatest keys are dropped and the shared flag is set, so
 * limited() can report the truncation.
 */
package com.aries.view.service

import com.aries.data.record.Merger
import java.util.HashMap
import java.util.SortedMap
import java.util.TreeMap
import java.util.concurrent.atomic.AtomicBoolean

class MergedServiceStatistic<Statistic: Any>(
        private val merger: Merger<Statistic>,
        private val limitSize: Int,
        private val limited: AtomicBoolean
) {
    fun collect(
            domainId: Short,
            input: Map<String, Statistic>,
            statisticByDomain: HashMap<Short, SortedMap<String, Statistic>>
    ) {
        val statisticForDomain = statisticByDomain.getOrPut(domainId) { TreeMap() }
        collect(input, statisticForDomain)
    }

    fun collect(input: Map<String, Statistic>, statisticForDomain: SortedMap<String, Statistic>) {
        input.forEach { name, statistic ->
            val aggregated = statisticForDomain.putIfAbsent(name, statistic)
            if (aggregated != null) {
                statisticForDomain[name] = merger.merge(aggregated, statistic)
            }
            // Trimming runs after every single insert. Example: with limitSize 2 and keys "a" and
            // "b" present, adding "c" evicts "c" itself, while adding "0" evicts "b".
            while (statisticForDomain.size > limitSize) {
                statisticForDomain.remove(statisticForDomain.lastKey())
                limited.set(true)
            }
        }
    }

    fun limited(): Boolean {
        return limited.get()
    }
}
