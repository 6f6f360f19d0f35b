/*
 * Adapts a PiBatch profile to PiDataFormat, labelling it with its call-tree node text followed by
 * its bracketed elapsed time.
 */
package com.aries.view.wrapper

import com.aries.data.lang.profile.PiBatch
import com.aries.view.component.profile.PiBatchAction

class PiBatchFormat(private val p: PiBatch) : PiDataFormat {

    override fun profileText(): String {
        return "${PiBatchAction.callTreeNodeTextOf(p)} ${ElapsedTimeStringInText.of(this)}"
    }

    override fun getData(): PiBatch = p

    override fun getIdx(): Int = p.idx

    override fun getPIdx(): Int = p.pidx

    override fun getSTime(): Long = p.time.start

    /**
     * The value is returned without clamping, so a negative elapsed value reaches the label.
     */
    override fun getTime(): Long = p.time.getElapsedOrN1()

    /**
     * A missing CPU reading becomes 0.
     */
    override fun getCPU(): Long = p.time.cpuElapsedOrNull ?: 0

    override fun getSCPU(): Long = p.time.cpuStartOrNull ?: 0
}
