/*
 * Turns flat stack-trace summaries, each linked to its caller by parentKey, into maps for a
 * top-down or bottom-up view. The top-down view keeps the links as given. The bottom-up view
 * reverses them, so each method with self time becomes a root and its callers hang beneath it.
 * Each entry also carries its share of total self time.
 */
package com.aries.view.web

import com.aries.data.viewdata.StackTraceSummary
import com.aries.data.viewdata.StackTraceSummaryCollectConfig
import com.aries.data.viewdata.StackTraceSummaryResponse

class StackTraceSummaryMap(private val summaries: List<StackTraceSummary>, private val config: StackTraceSummaryCollectConfig) {
    private val selfTimeSum = sumSelfTime(summaries)
    /**
     * Highest callCount among the summaries, or 0 when there are none.
     */
    private val collectCount = summaries.map { it.callCount }.maxOrNull() ?: 0
    constructor(response: StackTraceSummaryResponse): this(response.summaries, response.config)

    fun serialize(summary: StackTraceSummary): Map<String, Any> {
        return mapOf(
            "key" to summary.key.toString(),
            "parentKey" to summary.parentKey.toString(),
            "callCount" to summary.callCount,
            "selfTime" to summary.selfTime,
            "elapsedTime" to summary.elapsedTime,
            "methodName" to summary.methodName,
            "selfRate" to selfRate(summary)
        )
    }

    fun topDown(): Map<String, Any> {
        return response(summaries)
    }

    fun response(summaries: List<StackTraceSummary>): Map<String, Any> {
        return mapOf(
            "summary" to summaries.map { serialize(it) }.sortedByDescending { it["selfTime"] as Long },
            "config" to config,
            "collectCount" to collectCount
        )
    }

    fun bottomUp(): Map<String, Any> {
        val result = ArrayList<StackTraceSummary>()

        val methodsContainsSelfTime = summaries.filter { it.selfTime > 0L }
        methodsContainsSelfTime.forEach { fillTransformedChildrenFromParent(it, result) }
        // Self-time methods become roots with parentKey 0. For example, with A (key 1) calling B
        // (key 2, self 5), B becomes a root and A is added with parentKey 2.
        result.addAll(methodsContainsSelfTime.map { it.copy(parentKey = 0) })

        return response(result)
    }

    /**
     * Walks up the caller chain recursively, copying each caller with its parentKey set to the
     * callee's key. It stops when no summary has that key.
     */
    fun fillTransformedChildrenFromParent(self: StackTraceSummary, result: ArrayList<StackTraceSummary>) {
        summaries.filter { it.key == self.parentKey }.forEach {
            result.add(it.copy(parentKey = self.key))
            fillTransformedChildrenFromParent(it, result)
        }
    }

    /**
     * For example, selfTime 5 out of a total of 20 gives 25.0.
     */
    private fun selfRate(summary: StackTraceSummary): Double = summary.selfTime.toDouble() / selfTimeSum * 100

    /**
     * A total of zero becomes 1, so division never hits zero and every rate comes out as 0.
     */
    private fun sumSelfTime(list: List<StackTraceSummary>): Long = list.map { it.selfTime }.sum().let { if (it == 0L) 1L else it }
}
