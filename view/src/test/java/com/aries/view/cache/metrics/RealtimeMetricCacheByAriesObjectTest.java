package com.aries.view.cache.metrics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.aries.data.db.StoreKey;
import com.aries.data.viewdata.TimeAndValue;
import com.aries.view.constant.RealtimeMetrics;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import org.junit.jupiter.api.Test;

class RealtimeMetricCacheByAriesObjectTest {
	@Test
	void aBusinessValueFromTheDataServerIsReadBackUnderTheBusinessObjectType() {
		RealtimeMetricCacheByAriesObject caches = new RealtimeMetricCacheByAriesObject(Duration.ofMinutes(5));
		short serviceRate = RealtimeMetrics.Business.service_rate.getValue();
		long now = System.currentTimeMillis();
		RecentRealtimeMetric answer = new RecentRealtimeMetric() {
			@Override
			public short domainId() {
				return 1000;
			}

			@Override
			public RealtimeMetricsAndServerTimeFromAsyncResponse values(Supplier<ConcurrentHashMap<StoreKey, SnapshotId>> lastSnapshotIdByStoreKey) {
				return new RealtimeMetricsAndServerTimeFromAsyncResponse(new RecentRealtimeMetricAsyncResponse(
						new RecentRealtimeMetricResponseFromTYPE((byte) 2, 7, serviceRate, new TimeAndValue(now, 3.5), now + ":1").pendingResponse()));
			}
		};

		caches.getBusinessCache().pendingCache(answer).update();

		StoreKey business = new StoreKey((byte) 2, serviceRate, 7);
		List<TimeAndValue> values = caches.getBusinessCache().metrics((short) 1000, business);
		assertEquals(1, values.size());
		assertEquals(3.5, values.get(0).value);
		assertEquals(now + ":1", caches.getBusinessCache().snapshotId(business).stringValue());
	}
}
