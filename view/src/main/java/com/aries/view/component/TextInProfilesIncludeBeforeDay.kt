/*
 * Looks up texts for the hashes on the collect day first, then retries only the missing hashes one
 * day earlier, and joins both results. The merged map comes out through MergedTextsByProfileType.
 */
package com.aries.view.component

import aries.util.DateUtil
import com.aries.view.service.perf.TextDataService
import com.aries.view.util.compose

class TextInProfilesIncludeBeforeDay(
    private val domainId: Short,
    private val transactionCollectTime: Long,
    private val textSearch: TextDataService,
    private val textHashesByType: TextHashesByProfileType
) {

    fun textsByType(): MergedTextsByProfileType = MergedTextsByProfileType(textsFromCollectDayAndBeforeDay())

    private fun textsFromCollectDayAndBeforeDay(): Map<Byte, Map<Int, String>> {
        val founds: Map<Byte, Map<Int, String>> = texts(textHashesByType, transactionCollectTime)
        val notFoundHashes: Map<Byte, List<Int>> = notFoundHashes(founds)
        // When every hash was found on the collect day, the second lookup is skipped and the first
        // result is returned as it is.
        if( notFoundHashes.values.map { it.size }.sum() == 0) return founds
        // search the missing hashes one day (in millis) earlier
        val foundsOnBeforeDay: Map<Byte, Map<Int, String>> = texts(
            TextHashesByProfileType(notFoundHashes),
            transactionCollectTime - 86400000L)
        return founds.compose(
            foundsOnBeforeDay
        )
    }

    /**
     * The search time passes through DateUtil.getDayStart before the lookup, so any time within a
     * day gives the same search time.
     */
    private fun texts(searchingHashes: TextHashesByProfileType, searchTime: Long): Map<Byte, Map<Int, String>> {
        return TextInProfiles(
                domainId,
                DateUtil.getDayStart(searchTime),
                textSearch,
                searchingHashes
            )
            .textsByType()
            .map()
    }

    /**
     * Keeps the original hashes that have no key in the found map for their type. For example,
     * method hashes [5, 7] with found key 5 give [7]. A type missing from the found map counts all
     * of its hashes as missing.
     */
    private fun notFoundHashes(founds: Map<Byte, Map<Int, String>>): Map<Byte, List<Int>> {
        return mapOf(
            16.toByte() to textHashesByType.method().filterNot { (founds[16.toByte()] ?: emptyMap()).containsKey(it) },
            48.toByte() to textHashesByType.sql().filterNot { (founds[48.toByte()] ?: emptyMap()).containsKey(it) },
            32.toByte() to textHashesByType.externalCall().filterNot { (founds[32.toByte()] ?: emptyMap()).containsKey(it) },
            (-64).toByte() to textHashesByType.dbConnection().filterNot { (founds[(-64).toByte()] ?: emptyMap()).containsKey(it) }
        )
    }
}
