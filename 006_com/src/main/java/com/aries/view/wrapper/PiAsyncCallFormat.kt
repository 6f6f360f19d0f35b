package com.aries.view.wrapper

import com.aries.data.lang.profile.PiAsyncCall
import com.aries.data.lang.profile.PiData

class PiAsyncCallFormat(private val profile: PiAsyncCall) : PiDataFormat {

    override fun profileText(): String {
        return "[ASYNC-CALL] ${profile.detail.message} [${time} ms]"
    }

    override val data: PiData get() = profile

    override val idx: Int get() = profile.idx

    override val pIdx: Int get() = profile.pidx

    override val time: Long get() = profile.time.getElapsedOrN1().coerceAtLeast(0)

    override val sTime: Long get() = profile.time.start

    override val CPU: Long get() = profile.time.getCpuElapsedOrN1().coerceAtLeast(0)

    override val sCPU: Long get() = profile.time.getCpuStartOrN1().coerceAtLeast(0)
}
