/*
 * Declares business-group operations. Five methods take a sid and a timeout and declare
 * DataServerException; the four realtime methods save or list int oid arrays, per account or per
 * user and account, and take no timeout or checked exception.
 */
package com.aries.view.service.mng;

import aries.lang.INTS;
import aries.lang.TABLE;

import com.aries.view.core.nio.DataServerException;
import com.aries.view.service.ViewDataResponseFuture;
import com.aries.view.service.perf.DataServerCallTimeoutMillis;

import java.util.Map;

public interface BusinessService {
    INTS getLevel1Oids(final short sid, DataServerCallTimeoutMillis timeout) throws DataServerException;
    Map<Integer, String> getShortNames(final short sid, INTS keys, DataServerCallTimeoutMillis timeout) throws DataServerException;
    TABLE groupTreeList(final short sid, DataServerCallTimeoutMillis timeout) throws DataServerException;
    ViewDataResponseFuture<TABLE> getWorkList(final short sid, DataServerCallTimeoutMillis timeout) throws DataServerException;
    boolean groupTreeSave(final short sid, TABLE businessList, DataServerCallTimeoutMillis timeout) throws DataServerException;
    /**
     * The realtime methods come in save/list pairs: the manager pair is keyed by account alone,
     * and the business pair by user id plus account.
     */
    void saveForRealtimeManager(final short accountId, final int[] oids);
    int[] listForRealtimeManager(final short accountId);
    void saveForRealtimeBusiness(final String userId, final short accountId, final int[] oids);
    int[] listForRealtimeBusiness(final String userId, final short accountId);
}
