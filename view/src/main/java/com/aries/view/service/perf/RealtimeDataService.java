/*
 * Declares the calls that read realtime metric data from a data server. Each call takes a
 * DataServerCallTimeoutMillis and may throw DataServerException.
 */
package com.aries.view.service.perf;

import aries.lang.FLOATS;
import aries.lang.TLIST;

import com.aries.data.db.StoreKey;
import com.aries.data.record.RealtimeMetricsRecord;
import com.aries.data.viewdata.CpuUsageViewData;
import com.aries.data.viewdata.TimeAndValue;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.service.ViewDataResponseFuture;

import java.util.List;
import java.util.Map;
import java.util.Vector;

public interface RealtimeDataService {

    List<TimeAndValue> rawData(short sid, byte otype, short mxid, int objHash, long begin, long end, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException;

    /**
     * Vector is a List, so passing a Vector resolves to this more specific overload, which returns
     * the TLIST directly. Any other List selects the next overload, which returns a
     * ViewDataResponseFuture.
     */
    TLIST getLast(short domainId, Vector<StoreKey> storeKey, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException;

    ViewDataResponseFuture<TLIST> getLast(short sid, List<StoreKey> storeKey, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException;

    RealtimeMetricsRecord[] getSysCpus(short sids[], DataServerCallTimeoutMillis timeoutMillis) throws DataServerException;

    Map<Integer, CpuUsageViewData> getSysCPUBySection(short sid, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException;

    FLOATS getBizServiceDetailRate(short sid, int bizId, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException;

    FLOATS getBizServiceDetailTime(short sid, int bizId, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException;
}
