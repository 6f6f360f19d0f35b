package com.aries.view.service.perf;

import aries.lang.TABLE;

import com.aries.data.viewdata.OTypeOidPairViewData;
import com.aries.view.core.nio.DataServerException;

import java.util.List;

/**
 * Event recovery calls take their timeout from the caller, and the alive-event summary uses its
 * own fixed timeout.
 */
public interface EventService {
    /**
     * Recovers events for every otype and oid pair in the request with a single call.
     */
    void recoveryEventsByInstance(short sid, List<OTypeOidPairViewData> request, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException;


    /**
     * ObjectInstanceのイベントサマリデータのうち指定のモニタリングキーを持つEventLogを復旧する。
     *
     * @param sid
     * @param otype
     * @param oid
     * @param key
     * @param timeoutMillis
     * @throws DataServerException
     */
    void recoveryEventsByKeys(short sid, byte otype, int oid, long key, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException;

    /**
     * DataServerからEventサマリを収集する。
     * commandKind:510 commandId:41
     *
     * @param sid
     * @return
     */
    TABLE getAliveIconizeEvents(short sid) throws DataServerException;
}
