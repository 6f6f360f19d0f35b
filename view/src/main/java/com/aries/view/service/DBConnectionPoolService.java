/*
 * Declares the queries for database connection pool data, each sent to the data server chosen by
 * sid. Every call returns a loosely typed map, is bounded by the given timeout, and can throw
 * DataServerException.
 */
package com.aries.view.service;

import aries.lang.TLIST;

import com.aries.view.core.nio.DataServerException;
import com.aries.view.service.perf.DataServerCallTimeoutMillis;

import java.util.Map;

public interface DBConnectionPoolService {

    /**
     * The oid and the stime to etime range pick which pools to report.
     */
    public Map<String, Object> getAlivePoolNames(short sid, int oid,
                                                 long stime,
                                                 long etime,
                                                 DataServerCallTimeoutMillis timeoutMillis)
            throws DataServerException;

    /**
     * Individual and merged metrics take the same query list and return the same result shape.
     */
    public Map<String, Object> getIndividualMetrics(short sid, TLIST pList, DataServerCallTimeoutMillis timeoutMillis)
            throws DataServerException;

    public Map<String, Object> getMergedMetrics(short sid, TLIST pList, DataServerCallTimeoutMillis timeoutMillis)
            throws DataServerException;

    public Map<String, Object> getPoolList(short sid, int oid, DataServerCallTimeoutMillis timeoutMillis)
            throws DataServerException;
}
