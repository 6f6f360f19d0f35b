/*
 * Builds the dashboard cache beans and hands each one the shared activeDomainIds lambda without
 * calling it, so the list of domains is recomputed on every call as the DomainInfoCache entries
 * whose sid has a live data-server session. The realtime range and snapshot caches are per-domain
 * wrappers around a per-object or per-system cache that is given a Duration. The count,
 * service-rate, event and standard-metric caches are wired to a DataServerCommandCallerV2 and a
 * DashboardCommandCallTimeout. The count and rate caches also get a SecondRangeFromDatabase over
 * MngRangeDaoImpl. The lambda property is set when the class is constructed, which happens before
 * Spring calls any @Bean method here.
 */
package com.aries.config

import com.aries.view.cache.ActiveCountCache
import com.aries.view.cache.DashboardStandardMetricCache
import com.aries.view.cache.EventCache
import com.aries.view.cache.RealtimeMetricRangeCache
import com.aries.view.cache.RealtimeMetricSnapshotCache
import com.aries.view.cache.ServiceRateCache
import com.aries.view.cache.DomainInfoCache
import com.aries.view.cache.activecount.ActiveServiceCount
import com.aries.view.cache.activecount.ActiveSqlCount
import com.aries.view.cache.event.EventCount
import com.aries.view.cache.event.EventList
import com.aries.view.cache.metrics.RealtimeMetricCacheByAriesObject
import com.aries.view.cache.metrics.RealtimeMetricCacheByDomain
import com.aries.view.cache.metrics.RealtimeMetricSnapshotCacheByDomain
import com.aries.view.cache.metrics.RealtimeMetricSnapshotCacheBySystem
import com.aries.view.cache.metrics.standard.StandardMetric
import com.aries.view.cache.servicerate.ServiceRate
import com.aries.view.core.DataServerConnectionManager
import com.aries.view.core.SecondRangeFromDatabase
import com.aries.view.core.nio.DataServerCommandCallerV2
import com.aries.view.dao.file.MngRangeDaoImpl
import com.aries.view.service.perf.DashboardCommandCallTimeout
import java.time.Duration
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration

@Configuration
class CacheConfig {

    @Bean
    fun realtimeMetricCache(): RealtimeMetricRangeCache {
        // Only the function reference is copied, so domains that connect or drop later are picked
        // up on the next call.
        val activeDomainIdsFn = activeDomainIds

        val realtimeMetricCacheByDomain = RealtimeMetricCacheByDomain(
            activeDomainIdsFn,
            RealtimeMetricCacheByAriesObject(Duration.ofMinutes(5))
        )

        return RealtimeMetricRangeCache(realtimeMetricCacheByAriesObjectByDomain = realtimeMetricCacheByDomain)
    }

    @Bean
    fun realtimeMetricSnapshotCache(): RealtimeMetricSnapshotCache {
        val activeDomainIdsFn = activeDomainIds

        val realtimeMetricSnapshotByDomain = RealtimeMetricSnapshotCacheByDomain(
            activeDomainIdsFn,
            RealtimeMetricSnapshotCacheBySystem(Duration.ofSeconds(2))
        )

        return RealtimeMetricSnapshotCache(realtimeMetricSnapshotByDomain = realtimeMetricSnapshotByDomain)
    }

    @Bean
    fun activeCountCache(): ActiveCountCache {
        // Each bean builds its own caller, timeout and range source, and the service and SQL
        // counters inside this bean share the same three instances.
        val commandCaller = DataServerCommandCallerV2()
        val commandCallTimeout = DashboardCommandCallTimeout()
        val secondRangeFromDatabase = SecondRangeFromDatabase(MngRangeDaoImpl())

        return ActiveCountCache(
            activeDomainIdsFn = activeDomainIds,
            activeServiceCount = ActiveServiceCount(secondRangeFromDatabase, commandCaller, commandCallTimeout),
            activeSqlCount = ActiveSqlCount(secondRangeFromDatabase, commandCaller, commandCallTimeout)
        )
    }

    @Bean
    fun serviceRateCache(): ServiceRateCache {
        // These are separate instances from those in activeCountCache, because each bean method
        // builds its own.
        val commandCaller = DataServerCommandCallerV2()
        val commandCallTimeout = DashboardCommandCallTimeout()
        val secondRangeFromDatabase = SecondRangeFromDatabase(MngRangeDaoImpl())

        return ServiceRateCache(
            activeDomainIdsFn = activeDomainIds,
            serviceRate = ServiceRate(secondRangeFromDatabase, commandCaller, commandCallTimeout)
        )
    }

    @Bean
    fun eventCache(): EventCache {
        // EventCount and EventList each get a separate caller and timeout, and EventList also
        // takes a fixed third argument of 100.
        return EventCache(
            activeDomainIdsFn = activeDomainIds,
            eventCount = EventCount(DataServerCommandCallerV2(), DashboardCommandCallTimeout()),
            eventList = EventList(DataServerCommandCallerV2(), DashboardCommandCallTimeout(), 100)
        )
    }

    @Bean
    fun standardMetricCache(): DashboardStandardMetricCache {
        return DashboardStandardMetricCache(
            activeDomainIdsFn = activeDomainIds,
            standardMetrics = StandardMetric(DataServerCommandCallerV2(), DashboardCommandCallTimeout())
        )
    }

    // ids of the known data servers that currently have a live session
    val activeDomainIds: () -> List<Short> = {
        DomainInfoCache.INSTANCE.all.map { it.sid }
            .filter { DataServerConnectionManager.hasAliveSession(it) }
    }

}
