/*
 * Splits a map of alive event counts per object into three parts: the domain's own count, the
 * entries with oType 1 other than the domain, and the entries with oType 2. Each of the last two
 * is keyed by oid. The secondary constructor takes a map like the one EventCount caches for a
 * domain and derives all three parts from it. For example, keys (1, domainOid), (1, 5) and (2, 7)
 * give domain as the first value, instance {5} and business {7}.
 */
package com.aries.view.cache.event

import aries.core.SystemOidFactory
import com.aries.data.viewdata.AliveEventCountByLevelViewData
import com.aries.data.viewdata.OTypeOidPairViewData

class EventCountCacheResponse (val domain: AliveEventCountByLevelViewData,
                               val instance: Map<Int, AliveEventCountByLevelViewData>,
                               val business: Map<Int, AliveEventCountByLevelViewData>) {
    /**
     * Throws IllegalStateException when the map has no (1, domain oid) entry, including when the
     * map is empty.
     */
    constructor(countByAriesObject: Map<OTypeOidPairViewData, AliveEventCountByLevelViewData>)
            : this(domainOf(countByAriesObject),
            instanceOf(countByAriesObject),
            businessOf(countByAriesObject))

    companion object {
        // The domain itself is stored as an instance-type entry keyed by the domain oid
        private fun domainOf(countByAriesObject: Map<OTypeOidPairViewData, AliveEventCountByLevelViewData>)
                : AliveEventCountByLevelViewData = countByAriesObject
                .get(OTypeOidPairViewData(1.toByte(), SystemOidFactory.getDomainOid()))
                ?: throw IllegalStateException("there is no data")

        private fun instanceOf(countByAriesObject: Map<OTypeOidPairViewData, AliveEventCountByLevelViewData>)
                : Map<Int, AliveEventCountByLevelViewData> =
                countByAriesObject
                        .filter {
                            // Leaves out the domain entry so that it appears only in domain. Keys
                            // are (oType, oid) pairs, so oids are unique within this result.
                            it.key.oType == 1.toByte() &&
                                    it.key.oid != SystemOidFactory.getDomainOid()
                        }
                        .map { it.key.oid to it.value}
                        .toMap()

        // Entries whose oType is neither 1 nor 2 end up in none of the three parts.
        private fun businessOf(countByAriesObject: Map<OTypeOidPairViewData, AliveEventCountByLevelViewData>)
                : Map<Int, AliveEventCountByLevelViewData> =
                countByAriesObject
                        .filter { it.key.oType == 2.toByte() }
                        .map { it.key.oid to it.value}
                        .toMap()
    }
}
