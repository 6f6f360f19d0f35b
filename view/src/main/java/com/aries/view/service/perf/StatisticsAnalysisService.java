/*
 * Declares the statistics queries a view issues against data servers by server id, object type,
 * object ids and time range. Many calls return their result directly. Others come in pairs: a
 * create or getSessionKeyFor method takes the filters and returns a session key as a String. A
 * matching BySession or WithSessionKey method then takes that key and reads the result, often as a
 * partial response of row maps. The reading call needs a key, and only the matching key-producing
 * call returns one.
 */
package com.aries.view.service.perf;

import aries.lang.TABLE;
import aries.lang.TMAP;

import com.aries.data.def.StatisticGroupingTypeDef;
import com.aries.data.viewdata.MetricValuesForPerformanceBrowserResponse;
import com.aries.data.viewdata.PartialResponseBySession;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.ql.MetricsCollection;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface StatisticsAnalysisService {

    /**
     * Returns a plain double array for one object on one day, with the day given as a string, for
     * the given mxid.
     */
    double[] oneDayStatistic(short sid, int oid, byte otype, String dateString, short mxid) throws DataServerException;

    /**
     * Takes the same inputs as findPerformanceData, but the result comes back as a typed response
     * object rather than a TMAP.
     */
    MetricValuesForPerformanceBrowserResponse findPerformanceDataV2(short sid, byte filter, short appId, int keyId, long stime, long etime, int limit) throws DataServerException;

    TMAP findPerformanceData(short sid, byte filter, short appId, int keyId, long stime, long etime, int limit) throws DataServerException;

    /**
     * Takes a source session key alongside the time range and object ids.
     */
    TMAP crud(short sid, long stime, long etime, byte otype, int[] oids, String sourceSessionKey) throws DataServerException;

    TMAP browser(short sid, long stime, long etime, byte otype, int oid) throws DataServerException;

    /**
     * Unlike browser, the day-based queries take their start and end as strings rather than long
     * times.
     */
    TMAP hitDay(short sid, String stime, String etime, byte otype, int oid) throws DataServerException;

    TMAP visitDay(short sid, String stime, String etime, byte otype, int oid) throws DataServerException;

    TABLE application(short sid, long stime, long etime, byte otype, int[] oids) throws DataServerException;

    TABLE sql(short sid, long stime, long etime, byte otype, int[] oids) throws DataServerException;

    TABLE txcall(short sid, long stime, long etime, byte otype, int[] oids) throws DataServerException;

    /**
     * Takes an agent session key, a cache state and a key variable type instead of object ids.
     */
    TABLE nameList(short sid, long stime, long etime, String agentSessionKey, byte cacheState, int keyVariableType) throws DataServerException;

    String createGetErrorCountGroupByTypeSession(short sid, byte otype, long stime, long etime, int[] oids) throws DataServerException;

    Map<String, Object> getErrorCountGroupByTypeBySession(short sid, String sourceSessionKey) throws DataServerException;

    String createGetErrorCountForOneTypeSession(short sid, byte otype, long stime, long etime, int[] oids, short errorType) throws DataServerException;

    Map<String, Object> getErrorCountGroupForOneTypeBySession(short sid, String sourceSessionKey) throws DataServerException;

    String createGetErrorCountForOneApplicationSession(short sid, byte otype, long stime, long etime, int[] oids, int applicationIndex)
            throws DataServerException;

    Map<String, Object> getErrorCountForOneApplicationBySession(short sid, String sourceSessionKey) throws DataServerException;

    /**
     * Takes value bounds, an error count and a top list of short-to-int maps, and returns the key
     * that the getter below reads.
     */
    String createGetErrorCountGroupByDateAndErrorTypeAndApplicationOrderByCountSession(short sid, byte otype, int[] oids, long stime,
                                                                                       long etime, long maxValue, long minValue, int errorCount, List<Map<Short, Integer>> topList)
            throws DataServerException;

    /**
     * Reads a session key, as the error-count getters do, but returns a MetricsCollection instead
     * of a map.
     */
    MetricsCollection getErrorApplicationDatas(short sid, String sourceSessionKey) throws DataServerException;

    Map<String, Object> getErrorCountGroupByDateAndErrorTypeAndApplicationOrderByCountSession(short sid, String sourceSessionKey) throws DataServerException;

    String getSessionKeyForApplication(Map<Short, Set<Integer>> domainToOids, long stime, long etime, byte otype, int[] metricIndexs,
                                       StatisticGroupingTypeDef statisticGroupingTypeDef) throws DataServerException;

    /**
     * Takes only the key returned by getSessionKeyForApplication, with no server id, and yields a
     * partial response of row maps.
     */
    PartialResponseBySession<List<Map<String, Object>>> getApplicationWithSessionKey(String sessionKey) throws DataServerException;

    String getSessionKeyForSQL(Map<Short, Set<Integer>> domainToOids, long stime, long etime, byte otype, int[] metricIndexs,
                               StatisticGroupingTypeDef statisticGroupingTypeDef) throws DataServerException;

    PartialResponseBySession<List<Map<String, Object>>> getSQLWithSessionKey(String sessionKey) throws DataServerException;

    String getSessionKeyForExternalCall(Map<Short, Set<Integer>> domainToOids, long stime, long etime, byte otype, int[] metricIndexs,
                                        StatisticGroupingTypeDef statisticGroupingTypeDef) throws DataServerException;

    PartialResponseBySession<List<Map<String, Object>>> getExternalCallWithSessionKey(String sessionKey) throws DataServerException;

    /**
     * The error key takes an application group index instead of metric indexes.
     */
    String getSessionKeyForError(Map<Short, Set<Integer>> domainToOids, long stime, long etime, byte otype,
                                 StatisticGroupingTypeDef statisticGroupingTypeDef, short applicationGroupIndex) throws DataServerException;

    PartialResponseBySession<List<Map<String, Object>>> getErrorWithSessionKey(String sessionKey) throws DataServerException;

    String getSessionKeyForApplicationDetail(Map<Short, Set<Integer>> domainToOids, long stime, long etime, byte otype,
                                             int metricIndex, byte nameLength) throws DataServerException;

    /**
     * The name length is passed both when the key is made and again when the key is read.
     */
    PartialResponseBySession<List<Map<String, Object>>> getApplicationDetailWithSessionKey(String sessionKey, byte nameLength) throws DataServerException;

    String getSessionKeyForSQLDetail(Map<Short, Set<Integer>> domainToOids, long stime, long etime, byte otype, int sqlDetailIndex)
            throws DataServerException;

    PartialResponseBySession<List<Map<String, Object>>> getSQLDetailWithSessionKey(String sessionKey) throws DataServerException;

    String getSessionKeyForExternalCallDetail(Map<Short, Set<Integer>> domainToOids, long stime, long etime, byte otype,
                                              int externalCallDetailIndex) throws DataServerException;

    PartialResponseBySession<List<Map<String, Object>>> getExternalCallDetailWithSessionKey(String sessionKey) throws DataServerException;

    String getSessionKeyForErrorDetail(Map<Short, Set<Integer>> domainToOids, long stime, long etime, byte otype, short errorGroupIndex)
            throws DataServerException;

    PartialResponseBySession<List<Map<String, Object>>> getErrorDetailWithSessionKey(String sessionKey) throws DataServerException;

    /**
     * The CICS key call takes no object type and, unlike the other key calls, declares no
     * DataServerException.
     */
    String getSessionKeyForCICS(Map<Short, Set<Integer>> domainToOids, long stime, long etime);

    PartialResponseBySession<List<Map<String, Object>>> getCICSWithSessionKey(String sessionKey) throws DataServerException;


}
