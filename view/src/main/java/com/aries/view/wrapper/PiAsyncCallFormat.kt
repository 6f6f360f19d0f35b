/*
 * Adapts a PiAsyncCall profile to PiDataFormat by exposing its indices, start time and CPU
 * readings, and by building an ASYNC-CALL label from the detail message and the elapsed
 * milliseconds.
 */
package com.aries.view.wrapper

import com.aries.data.lang.profile.PiAsyncCall
import com.aries.data.lang.profile.PiData

class PiAsyncCallFormat(private val profile: PiAsyncCall) : PiDataFormat {

    override fun profileText(): String {
        return "[ASYNC-CALL] ${profile.detail.message} [${getTime()} ms]"
    }

    override fun getData(): PiData = profile

    override fun getIdx(): Int = profile.idx

    override fun getPIdx(): Int = profile.pidx

    /**
     * Negative elapsed values are clamped to 0, so the label never shows a negative time.
     */
    override fun getTime(): Long = profile.time.getElapsedOrN1().coerceAtLeast(0)

    override fun getSTime(): Long = profile.time.start

    override fun getCPU(): Long = profile.time.getCpuElapsedOrN1().coerceAtLeast(0)

    override fun getSCPU(): Long = profile.time.getCpuStartOrN1().coerceAtLeast(0)
}
