package com.aries.view.cache

import aries.core.SystemOidFactory
import com.aries.data.viewdata.OTypeOidPairViewData
import com.aries.view.cache.target.BusinessCacheManager
import com.aries.view.cache.target.InstanceCacheManager

/** The monitored objects of a domain: the domain and its instances (otype 1) and its businesses (otype 2). */
class AriesObjects(private val instanceOids: List<Int>, private val businessOids: List<Int>) {

    fun all(): List<OTypeOidPairViewData> =
        listOf(OTypeOidPairViewData(1, SystemOidFactory.getDomainOid())) +
            instanceOids.map { OTypeOidPairViewData(1, it) } +
            businessOids.map { OTypeOidPairViewData(2, it) }

    companion object {
        fun of(domainId: Short): AriesObjects = AriesObjects(
            InstanceCacheManager.instanceInfoMap[domainId]?.keys?.sorted() ?: emptyList(),
            BusinessCacheManager.businessInfoMap[domainId]?.keys?.sorted() ?: emptyList()
        )
    }
}
