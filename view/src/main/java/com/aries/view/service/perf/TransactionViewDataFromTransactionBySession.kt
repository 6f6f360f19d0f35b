/*
 * Converts a FlatBuffers TransactionBySession into TransactionViewData objects, one per
 * transaction in buffer order. create reads scalar fields directly and leaves vector and
 * optional-table fields to private helpers. Those helpers copy vectors into arrays or lists, and
 * turn absent or empty data into null, an empty list or BizOidSet.EMPTY_SET. The helpers share no
 * state, so the output depends only on the input buffer.
 */
package com.aries.view.service.perf

import aries.lang.profile.IpPort

import com.aries.data.rawdata.IncomingRemoteCallInfoRawData
import com.aries.data.rawdata.OutgoingRemoteCallInfoRawData
import com.aries.data.record.BizOidSet
import com.aries.data.viewdata.CICSRelation
import com.aries.data.viewdata.TransactionViewData
import com.aries.protocol.fbs.Transaction
import com.aries.protocol.fbs.TransactionBySession

object TransactionViewDataFromTransactionBySession {
    @JvmStatic
    fun create(o: TransactionBySession): ArrayList<TransactionViewData> {
        val length = o.transactionsLength()
        return ArrayList<TransactionViewData>().also { out ->
            (0 until length).forEach { index ->
                o.transactions(index).let { t ->
                    out.add(TransactionViewData(t.agentEndTime(), incomingRemoteCall(t), t.xtype(), t.collectTime(), t.instanceOid(), getBizOidSet(t),
                            t.elapsedTime(), t.cpuTime(), t.sqlCount(), t.sqlTime(),
                            t.fetchCount(), t.fetchTime(), t.externalCallCount(), t.externalCallTime(),
                            t.applicationNameKey(), t.id(), t.mostImportantErrorTypeOrZero(), getGuid(t),
                            t.wmonidOrZero(), getIpAddress(t), t.browserNameKeyOrZero(), t.userIdKeyOrZero(),
                            t.frontEndElapsedTimeOrZero(), t.networkTimeOrZero(), t.applicationName(), t.browserNameOrNull(),
                            t.userIdOrNull(), getOutgoingRemoteCalls(t), t.jenniferFrontAppId(), t.jenniferFrontPageLoadId(),
                            cicsRelationMetrics(t), t.asyncCallerId(), t.batchCount(), t.batchTime()))
                }
            }
        }
    }

    /**
     * Returns null when the transaction has no incoming remote call table.
     */
    private fun incomingRemoteCall(t: Transaction) = t.incomingRemoteCalls()?.let {
        IncomingRemoteCallInfoRawData(it.remoteCallKey(), it.callerDomainId(), it.callerOid())
    }

    /**
     * Always returns a list, empty when the vector has length zero, with one entry per vector
     * element in the same order.
     */
    private fun getOutgoingRemoteCalls(t: Transaction) = ArrayList<OutgoingRemoteCallInfoRawData>().also { out ->
        (0 until t.outgoingRemoteCallInfosOrNullLength()).forEach { index ->
            t.outgoingRemoteCallInfosOrNull(index).let {
                val remoteCallType = it.remoteCallType()
                // Port stays null when the entry has no remote IP/port table; otherwise its
                // address and port are copied into an IpPort.
                val port = if (it.remoteIpPortOrNull() != null) IpPort(it.remoteIpPortOrNull().ipAddress(), it.remoteIpPortOrNull().port()) else null
                val remoteCallKeyOrZero = it.remoteCallKeyOrZero()
                val receiverSidOrZero = it.receiverSidOrZero()
                val receiverInstanceOidOrZero = it.receiverInstanceOidOrZero()
                val fullMethodDescriptionHashKeyOrZero = it.fullMethodDescriptionHashKeyOrZero()
                out.add(OutgoingRemoteCallInfoRawData(remoteCallType, port, remoteCallKeyOrZero, receiverSidOrZero,
                        receiverInstanceOidOrZero, fullMethodDescriptionHashKeyOrZero))
            }
        }
    }

    private fun getBizOidSet(t: Transaction): BizOidSet {
        if (t.bizOidSetLength() == 0) {
            return BizOidSet.EMPTY_SET
        }
        // Copies each element into an IntArray, so a vector holding 4, 9, 12 gives a BizOidSet
        // built from [4, 9, 12].
        return ArrayList<Int>().also { out -> (0 until t.bizOidSetLength()).let { range -> range.forEach { out.add(t.bizOidSet(it)) } } }.let { BizOidSet(it.toIntArray()) }
    }

    /**
     * A zero-length guid vector gives null rather than an empty array, while a 16-element vector
     * gives a 16-byte array.
     */
    private fun getGuid(t: Transaction) = ArrayList<Byte>().also { out -> (0 until t.guidOrNullLength()).let { range -> range.forEach { out.add(t.guidOrNull(it)) } } }.let { if (it.isEmpty()) null else it.toByteArray() }

    private fun getIpAddress(t: Transaction): ByteArray? {
        if (t.ipAddressOrNullLength() == 0) {
            return null
        }
        return ArrayList<Byte>().also { out ->
            (0 until t.ipAddressOrNullLength()).let { range -> range.forEach { out.add(t.ipAddressOrNull(it)) } }
        }.toByteArray()
    }

    /**
     * The anonymous CICSRelation reads the FlatBuffers table on each call, so its values come from
     * the underlying buffer at call time; the result is null when the table is absent.
     */
    private fun cicsRelationMetrics(t: Transaction) = t.cicsRelation()?.let { metrics ->
        object : CICSRelation {
            override fun generalCpuTime(): Long {
                return metrics.generalCpuTime()
            }

            override fun javaCpuTime(): Long {
                return metrics.javaCpuTime()
            }

        }
    }
}
