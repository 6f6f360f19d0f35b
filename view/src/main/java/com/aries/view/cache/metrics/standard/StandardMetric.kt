package com.aries.view.cache.metrics.standard

import aries.core.SystemOidFactory
import aries.lang.LONG
import aries.lang.NUMBERA
import aries.lang.TMAP
import aries.lang.util.TypeConverter
import aries.net.CommandRequest
import aries.util.DateConvertor
import com.aries.data.db.StoreKey
import com.aries.view.cache.AsyncUpdateCache
import com.aries.view.cache.DashboardTimeLimitCacheConfig
import com.aries.view.cache.TimeLimitCache
import com.aries.view.cache.target.InstanceCacheManager
import com.aries.view.constant.StandardMetrics
import com.aries.view.core.Perspective
import com.aries.view.core.nio.CommandCaller
import com.aries.view.core.nio.CommandResponseUtil
import com.aries.view.core.nio.DataServerCommandResponseFuture
import com.aries.view.service.perf.DataServerCallTimeoutMillis
import java.time.Duration

/** Today's per-minute values of the standard domain and instance metrics, asked per store key (550/10). */
class StandardMetric(private val commandCaller: CommandCaller, private val timeout: DataServerCallTimeoutMillis) {
    private val responseByDomain = TimeLimitCache<Short, Map<StoreKey, DoubleArray>>(
        DashboardTimeLimitCacheConfig.expireTimeMillis().plus(Duration.ofMinutes(1)))

    fun storeKeys(domainId: Short): List<StoreKey> {
        val domainOid = SystemOidFactory.getDomainOid()
        val domainKeys = StandardMetrics.Domain.values()
            .filter { it.isInclude(Perspective.currentPlatform) }
            .map { StoreKey(1, it.value, domainOid) }
        val instanceKeys = InstanceCacheManager.instanceInfoMap[domainId]?.keys?.sorted().orEmpty().flatMap { oid ->
            StandardMetrics.Instance.values()
                .filter { it.isInclude(Perspective.currentPlatform) }
                .map { StoreKey(1, it.value, oid) }
        }
        return domainKeys + instanceKeys
    }

    private fun request(storeKey: StoreKey, date: String): CommandRequest {
        val param = TMAP()
        param.put("date", TypeConverter.toSTRING(date))
        param.put("skey", LONG(storeKey.key))
        return CommandRequest(550.toShort(), 10.toByte(), param.toBytes())
    }

    fun pendingResponse(domainId: Short): AsyncUpdateCache {
        val date = DateConvertor.getDateFormat()
        val futures: List<Pair<StoreKey, DataServerCommandResponseFuture>> = storeKeys(domainId).map {
            it to commandCaller.send(domainId, request(it, date), timeout.intValue())
        }
        return object : AsyncUpdateCache {
            override fun update() {
                responseByDomain.put(domainId, futures.associate { (key, future) -> key to values(CommandResponseUtil.getDataAsTYPE(future.get())) })
            }
        }
    }

    private fun values(type: Any?): DoubleArray =
        if (type is NUMBERA) DoubleArray(type.length()) { type.doubleValue(it) } else DoubleArray(0)

    fun response(): Map<Short, Map<StoreKey, DoubleArray>> = responseByDomain.asMap()
}
