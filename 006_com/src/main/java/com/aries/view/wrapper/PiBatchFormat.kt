package com.aries.view.wrapper

import com.aries.data.lang.profile.PiBatch
import com.aries.view.component.profile.PiBatchAction

class PiBatchFormat(private val p: PiBatch) : PiDataFormat {

    override fun profileText(): String {
        return "${PiBatchAction.callTreeNodeTextOf(p)} ${ElapsedTimeStringInText.of(this)}"
    }

    override val data: PiBatch get() = p

    override val idx: Int get() = p.idx

    override val pIdx: Int get() = p.pidx

    override val sTime: Long get() = p.time.start

    override val time: Long get() = p.time.getElapsedOrN1()

    override val CPU: Long get() = p.time.cpuElapsedOrNull ?: 0

    override val sCPU: Long get() = p.time.cpuStartOrNull ?: 0
}
