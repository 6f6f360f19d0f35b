package com.aries.data.viewdata;

import com.aries.data.util.JavaObjectSerializer;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ViewDataSerializerTest {

    @Test
    void requestAndResponseRoundTripThroughBothSerializers() {
        Map<Short, Set<Integer>> domainToOids = Collections.singletonMap((short) 1000, new HashSet<>(Arrays.asList(1, 2)));
        TimeRangeAndOidSupportingSearchRequest<ErrorListSearchCondition> request = new TimeRangeAndOidSupportingSearchRequest<>(
                new ErrorListSearchCondition(Arrays.asList((short) 10, (short) 20), null, false),
                new TimeRangeAndOidFilter(new TimeRangeViewData(1000L, 2000L), (byte) 1, domainToOids));

        TimeRangeAndOidSupportingSearchRequest<ErrorListSearchCondition> received =
                JavaObjectSerializer.unmarshall(ViewDataSerializer.marshall(request));
        assertEquals(Arrays.asList((short) 10, (short) 20), received.request.errorTypes);
        assertNull(received.request.applicationNameKeyOrNull);
        assertEquals(2000L, received.timeRangeAndOidFilter.timeRange.endTime);
        assertEquals(domainToOids, received.timeRangeAndOidFilter.domainOidPairs);
        assertEquals(0, received.operatingHourRange.start);
        assertEquals(24, received.operatingHourRange.end);

        ErrorViewData error = new ErrorViewData((short) 1000, (byte) 1, 2, 1500L, (short) 10, -1f, "app", null, 77L, -1);
        PartialResponseBySession<List<ErrorViewData>> response = new PartialResponseBySession<>(true, 0.5, Collections.singletonList(error));
        PartialResponseBySession<List<ErrorViewData>> read = ViewDataSerializer.unmarshall(JavaObjectSerializer.marshall(response));
        assertTrue(read.hasNext);
        assertEquals(0.5, read.progress);
        assertEquals("app", read.partialData.get(0).applicationNameOrNull);
        assertEquals(77L, read.partialData.get(0).sourceTransactionIdOrZero);

        Map<OTypeOidPairViewData, AliveEventCountByLevelViewData> counts = new HashMap<>();
        counts.put(new OTypeOidPairViewData((byte) 2, 5), new AliveEventCountByLevelViewData(1, 2, 3));
        Map<OTypeOidPairViewData, AliveEventCountByLevelViewData> readCounts = ViewDataSerializer.unmarshall(ViewDataSerializer.marshall(counts));
        assertEquals(3, readCounts.get(new OTypeOidPairViewData((byte) 2, 5)).fatal);

        assertNull(ViewDataSerializer.unmarshall(ViewDataSerializer.marshall(null)));
        assertNull(JavaObjectSerializer.unmarshall(null));
        assertArrayEquals(ViewDataSerializer.marshall(request), JavaObjectSerializer.marshall(request));
    }

    @Test
    void bytesThatAreNotASerializedObjectAreRefused() {
        assertThrows(IllegalArgumentException.class, () -> ViewDataSerializer.unmarshall(new byte[]{1, 2, 3}));
        assertThrows(IllegalArgumentException.class, () -> JavaObjectSerializer.marshall(new Object()));
    }
}
