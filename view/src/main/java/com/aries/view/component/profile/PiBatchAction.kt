package com.aries.view.component.profile

import aries.lang.INT
import aries.lang.profile.BoundParameter
import aries.lang.profile.InlineParameter
import aries.util.StarPatternMatch
import com.aries.data.lang.profile.PiBatch
import com.aries.data.lang.profile.PiTime
import com.aries.view.component.ProfileNode

object PiBatchAction {

    fun callTreeNodeTextOf(p: PiBatch): String = "BATCH"

    fun create(p: PiBatch): ProfileAction = object : ProfileAction {
        override fun createCallTreeNodeDataOrNull(
            serverInfoLanguageType: Byte, isNewMethodNode: Boolean, childrenOrderByTime: ArrayList<ProfileNode>,
            textMap: Map<Int, String>, preserveMap: Map<StarPatternMatch, String>, totalFetchCountKeeper: INT
        ): Map<String, Any> = timedNode("BATCH", callTreeNodeTextOf(p), "", p.time, p.idx)

        override fun getFetchCountOrZero(): Int = 0
    }

    /** A node whose elapsed time is shown only when the agent measured it. */
    @JvmStatic
    fun timedNode(iconType: String, text: String, detail: String, time: PiTime, idx: Int): Map<String, Any> {
        val elapsed = time.elapsedOrNull
        return CallTreeNodeDataMapFactory.create(
            iconType, text, "", "", elapsed != null, elapsed?.toInt() ?: 0,
            if (elapsed != null) time.getCpuElapsedOrN1().toInt() else -1, "", "", "", "", "", "", 0L, detail,
            arrayOfNulls<InlineParameter>(0), arrayOfNulls<BoundParameter>(0), 0L, idx
        )
    }
}
