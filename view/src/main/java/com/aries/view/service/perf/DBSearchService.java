package com.aries.view.service.perf;

import aries.lang.INTS;
import aries.lang.TABLE;
import aries.lang.TLIST;
import aries.lang.TMAP;

import com.aries.view.core.nio.DataServerException;
import com.aries.view.ql.MetricsCollection;
import com.aries.view.service.ViewDataResponseFuture;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface DBSearchService {
    /**
     * PerformanceMetricsの登録済みデータを検索する。
     * @param sid
     * @param stime
     * @param etime
     * @param otypeDisplayKey
     * @param otypes
     * @param names
     * @param oids
     * @param countingTargets
     * @param limit
     * @param offset
     * @param timeoutMillis
     * @return MetricsCollection
     */
    MetricsCollection searchMetrics(
            short sid,
            long stime,
            long etime,
            int otypeDisplayKey,
            byte[] otypes,
            String[] names,
            short[] oids,
            String[] countingTargets,
            int limit,
            int offset,
            DataServerCallTimeoutMillis timeoutMillis
    ) throws DataServerException;

    /**
     * 検索条件を指定してErrorCountを取得する。
     *
     * @param sid
     * @param stime
     * @param etime
     * @param otype
     * @param counterIds
     * @param oids
     * @param timeoutMillis
     * @return MetricsCollection
     */
    MetricsCollection searchErrorCount(
            short sid,
            long stime,
            long etime,
            byte otype,
            int[] counterIds,
            short[] oids,
            DataServerCallTimeoutMillis timeoutMillis
    ) throws DataServerException;

    /**
     * 検索条件を指定してMetricsのシリーズデータを取得する。
     *
     * @param sid
     * @param stime
     * @param etime
     * @param interval
     * @param otype 収集対象種別
     * @param otypeDisplayKeys OTypeDisplayKey
     * @param oid    収集対象のOID
     * @param timeoutMillis
     * @return
     */
    ViewDataResponseFuture<TLIST> findMetricsData(
            short sid,
            long stime,
            long etime,
            long interval,
            byte otype,
            int[] otypeDisplayKeys,
            short oid,
            DataServerCallTimeoutMillis timeoutMillis
    ) throws DataServerException;

    /**
     * 指定した検索条件でPerformanceMetricsを検索する。
     *
     * @param sid
     * @param stime
     * @param etime
     * @param interval
     * @param otypes
     * @param names
     * @param oids
     * @param countingTargets
     * @param limit
     * @param offset
     * @param timeoutMillis
     * @return
     */
    TLIST findMetricsData(
            short sid,
            long stime,
            long etime,
            long interval,
            byte[] otypes,
            String[] names,
            short[] oids,
            String[] countingTargets,
            int limit,
            int offset,
            DataServerCallTimeoutMillis timeoutMillis
    ) throws DataServerException;

    /**
     * 指定閾値期間のそれぞれのメトリクスのリストを返す
     *
     * @param tlist
     * @param appTime2
     * @param nodeCount
     * @param span
     * @return
     */
    List<Object>[] findMetricsDataList(TLIST tlist, long appTime2, int nodeCount, int span);

    /**
     * 検索条件を指定して複数Countingのシリーズデータを取得する。
     *
     * @param instanceCountingTargetMap
     * @param stime
     * @param etime
     * @param interval
     * @param otype
     * @param oid
     * @return
     */
    double[] findMetricsData(
            Map<Short, Set<Integer>> instanceCountingTargetMap,
            long stime,
            long etime,
            long interval,
            byte otype,
            short oid
    ) throws DataServerException;

    /**
     * 検索条件を指定して、複数CountingTargetに対するインターバル毎の集約値を取得する。
     *
     * @param sid
     * @param stime
     * @param etime
     * @param interval
     * @param otype 収集対象種別
     * @param countingTargets OTypeDisplayKey
     * @param oid 収集対象のOID
     * @param mergeOperation
     * @param timeoutMillis
     * @return
     */
    TLIST findMetricsMergeData(
            short sid,
            long stime,
            long etime,
            long interval,
            byte otype,
            int[] countingTargets,
            short oid,
            byte mergeOperation,
            DataServerCallTimeoutMillis timeoutMillis
    ) throws DataServerException;

    /**
     * 検索条件を指定して、Metricsのシリーズデータを比較用に取得する。
     * @param sid
     * @param stimes
     * @param etimes
     * @param interval
     * @param otype 収集対象種別
     * @param otypeDisplayKey
     * @param oid 収集対象のOID
     * @param name
     * @param timeoutMillis
     * @return TMAP
     */
    TMAP findMetricsCompareData(
            short sid,
            long[] stimes,
            long[] etimes,
            long interval,
            byte otype,
            int otypeDisplayKey,
            short oid,
            String name,
            DataServerCallTimeoutMillis timeoutMillis
    ) throws DataServerException;

    /**
     * 検索条件を指定して複数Countingのシリーズデータを取得する。
     *
     * @param sid
     * @param stime
     * @param etime
     * @param interval
     * @param otype
     * @param otypeDisplayKeys
     * @param oid
     * @param mergeOperation
     * @param timeoutMillis
     *
     * @return
     */
    TLIST findMetricsSeveralData(
            short sid,
            long stime,
            long etime,
            long interval,
            byte otype,
            int[] otypeDisplayKeys,
            short oid,
            byte mergeOperation,
            DataServerCallTimeoutMillis timeoutMillis
    ) throws DataServerException;

    TLIST findMetricsDataForEvent(
            short sid,
            long stime,
            long etime,
            byte otype,
            int[] otypeDisplayKeys,
            short[] oids,
            byte[] criteria,
            DataServerCallTimeoutMillis timeoutMillis
    ) throws DataServerException;

    /**
     * 指定した期間、対象項目でグループ化され、間隔でマージされたデータを取得する。取得したデータはTABLEで返却する
     *
     * @param sid
     * @param stime
     * @param etime
     * @param interval
     * @param otype
     * @param groupType 分類基準 対象のcallType
     * @param otypeDisplayKeys
     * @param oids
     * @param limit
     * @param offset
     * @param timeoutMillis
     * @return
     */
    TABLE findServiceData(
            short sid,
            long stime,
            long etime,
            long interval,
            byte otype,
            byte groupType,
            int[] otypeDisplayKeys,
            int[] oids,
            int limit,
            int offset,
            DataServerCallTimeoutMillis timeoutMillis
    ) throws DataServerException;

    /**
     * ErrorCountを取得する。エラーログに含まれるクラスごとに、指定区間ごとのエラー数を集計する。
     * @param sid
     * @param stime
     * @param etime
     * @param interval
     * @param otype
     * @param className
     * @param oids
     * @param timeoutMillis
     * @return TABLE
     * @throws DataServerException
     */
    TABLE findErrorCountGroupByInterval(
            short sid,
            long stime,
            long etime,
            long interval,
            byte otype,
            int[] className,
            short[] oids,
            DataServerCallTimeoutMillis timeoutMillis
    ) throws DataServerException;

    /**
     * 検索条件を指定して、ErrorCountを取得する。エラーログに含まれるクラスごとに、
     * 監視対象となった各ObjectInstanceにおけるエラー数を集計する。
     *
     * @param sid
     * @param stime
     * @param etime
     * @param otype
     * @param className
     * @param oids
     * @param timeoutMillis
     * @return TABLE
     * @throws DataServerException
     */
    TABLE findErrorCountGroupByObject(
            short sid,
            long stime,
            long etime,
            byte otype,
            int[] className,
            short[] oids,
            DataServerCallTimeoutMillis timeoutMillis
    ) throws DataServerException;

    /**
     * ErrorCountを取得する。エラーログに含まれるエラータイプごとに、エラー数を集計する。
     *
     * @param sid
     * @param stime
     * @param etime
     * @param otype
     * @param className
     * @param oids
     * @param timeoutMillis
     */
    TABLE findErrorCountGroupByErrorType(
            short sid,
            long stime,
            long etime,
            byte otype,
            int[] className,
            short[] oids,
            DataServerCallTimeoutMillis timeoutMillis
    ) throws DataServerException;

    /**
     * EventCountを取得する。イベントのクラスごとに間隔ごとに件数を集計する。
     *
     * @param sid
     * @param stime UNIXTIMEのミリ秒
     * @param etime UNIXTIMEのミリ秒
     * @param interval
     * @param otype
     * @param countingTargets
     * @param oids
     * @param levels
     * @param withType
     * @param withObject
     * @param withLevel
     * @param timeoutMillis
     * @return
     */
    TABLE findEventCountGroupByInterval(
            short sid,
            long stime,
            long etime,
            long interval,
            byte otype,
            int[] countingTargets,
            short[] oids,
            byte[] levels,
            boolean withType,
            boolean withObject,
            boolean withLevel,
            DataServerCallTimeoutMillis timeoutMillis
    ) throws DataServerException;

    /**
     * 検索条件を指定して、EventCountを取得する。Eventのオブジェクトのクラス毎に、
     * 監視対象となった各ObjectInstanceにおけるイベントの件数を集計する。
     *
     * @param sid
     * @param stime UNIXTIMEのミリ秒
     * @param etime UNIXTIMEのミリ秒
     * @param otype
     * @param countingTargets
     * @param oids
     * @param levels
     * @param withType
     * @param withInterval
     * @param withLevel
     * @param timeoutMillis
     * @return
     */
    TABLE findEventCountGroupByObject(
            short sid,
            long stime,
            long etime,
            byte otype,
            int[] countingTargets,
            short[] oids,
            byte[] levels,
            boolean withType,
            boolean withInterval,
            boolean withLevel,
            DataServerCallTimeoutMillis timeoutMillis
    ) throws DataServerException;

    /**
     * 検索条件を指定して、EventCountを取得する。Eventに含まれるイベント種別ごとに、イベントの件数を集計する。
     *
     * @param sid
     * @param stime UNIXTIMEのミリ秒
     * @param etime UNIXTIMEのミリ秒
     * @param otype
     * @param countingTargets
     * @param oids
     * @param levels
     * @param withObject
     * @param withInterval
     * @param withLevel
     * @param timeoutMillis
     * @return
     */
    TABLE findEventCountGroupByType(
            short sid,
            long stime,
            long etime,
            byte otype,
            int[] countingTargets,
            short[] oids,
            byte[] levels,
            boolean withObject,
            boolean withInterval,
            boolean withLevel,
            DataServerCallTimeoutMillis timeoutMillis
    ) throws DataServerException;

    /**
     * 検索条件を指定して、EventCountを取得する。Eventに含まれるイベントレベルごとに、イベントの件数を集計する。
     *
     * @param sid
     * @param stime
     * @param etime
     * @param otype
     * @param countingTargets
     * @param oids
     * @param levels
     * @param withType
     * @param withObject
     * @param withInterval
     * @param timeoutMillis
     * @return
     */
    TABLE findEventCountGroupByLevel(
            short sid,
            long stime,
            long etime,
            byte otype,
            int[] countingTargets,
            short[] oids,
            byte[] levels,
            boolean withType,
            boolean withObject,
            boolean withInterval,
            DataServerCallTimeoutMillis timeoutMillis
    ) throws DataServerException;

    /**
     * 検索条件を指定して、指定した期間でインターバルデータを集計した際の集約値におけるパフォーマンスデータの上限値TOPを取得する。
     * 戻り値はINTSを返却。
     *
     * @param sid
     * @param stime
     * @param etime
     * @param otype
     * @param countingTargets
     * @param oid
     * @param mergeOperation
     * @param limit
     * @param timeoutMillis
     * @return
     */
    INTS findMetricsTopN(
            short sid,
            long stime,
            long etime,
            byte otype,
            int[] countingTargets,
            short oid,
            byte mergeOperation,
            int limit,
            DataServerCallTimeoutMillis timeoutMillis
    ) throws DataServerException;

    /**
     * 検索条件を指定して、Serviceの処理時間データの上限値TOPを取得する。
     *
     * @param sid
     * @param stime
     * @param etime
     * @param otype
     * @param groupType
     * @param serviceName
     * @param countingTargets
     * @param limit サービス上限数
     * @param timeoutMillis
     * @return TABLEを返却
     */
    TABLE findServiceTopN(
            short sid,
            long stime,
            long etime,
            byte otype,
            byte groupType,
            String serviceName,
            int[] countingTargets,
            int limit,
            DataServerCallTimeoutMillis timeoutMillis
    ) throws DataServerException;

    /**
     * 検索条件を指定して、Eventに含まれるイベント種別ごとに件数を集計し、上限値TOPを取得する。
     *
     * @param sid
     * @param stime
     * @param etime
     * @param otype
     * @param countingTargets
     * @param withObject
     * @param oids
     * @param levels
     * @param withType
     * @param withInterval
     * @param size
     * @param timeoutMillis
     * @return
     */
    TABLE findEventTopN(
            short sid,
            long stime,
            long etime,
            byte otype,
            int[] countingTargets,
            boolean withObject,
            short[] oids,
            byte[] levels,
            boolean withType,
            boolean withInterval,
            int size,
            DataServerCallTimeoutMillis timeoutMillis
    ) throws DataServerException;

    /**
     * 検索条件を指定して、ErrorLog/ErrorThreadに含まれるイベントクラスごとに件数を集計し、上限値TOPを取得する。
     *
     * @param sid
     * @param stime
     * @param etime
     * @param otype
     * @param countingTargets
     * @param oids
     * @param size
     * @param timeoutMillis
     * @return
     */
    TABLE findErrorTopN(
            short sid,
            long stime,
            long etime,
            byte otype,
            int[] countingTargets,
            short[] oids,
            int size,
            DataServerCallTimeoutMillis timeoutMillis
    ) throws DataServerException;

    /**
     * DataServer格納データ(Min-Value/Avg-Value)を取得時間/閾値時間に合わせてサマリーデータを取得する
     *
     * @param sid
     * @param sdate
     * @param edate
     * @param startTimeInDay
     * @param endTimeInDay
     * @param intervalInMinute
     * @param otype
     * @param oids
     * @param addMetrics
     * @param addRowFunctions
     * @param timeoutMillis
     * @return
     */
    TABLE findMetricsSummary(
            short sid,
            String sdate,
            String edate,
            long startTimeInDay,
            long endTimeInDay,
            long intervalInMinute,
            byte otype,
            int[] oids,
            short[] addMetrics,
            byte[] addRowFunctions,
            DataServerCallTimeoutMillis timeoutMillis
    ) throws DataServerException;

    /**
     * 検索条件を指定して、DataServer格納データ(Min-Value/Avg-Value)を取得時間/閾値時間に合わせてサマリーデータを取得する。
     *
     * @param sid
     * @param sdate
     * @param edate
     * @param startTimeInDay
     * @param endTimeInDay
     * @param intervalInMinute
     * @param otype
     * @param oids
     * @param addMetrics
     * @param timeoutMillis
     * @return
     */
    TABLE findMetricsSummary(
            short sid,
            String sdate,
            String edate,
            long startTimeInDay,
            long endTimeInDay,
            long intervalInMinute,
            byte otype,
            int[] oids,
            short[] addMetrics,
            DataServerCallTimeoutMillis timeoutMillis
    ) throws DataServerException;

    String getSessionKeyForEventList(
            Map<Short, Set<Integer>> domainToOids,
            long stime,
            long etime,
            byte otype,
            short[] errorTypes,
            byte[] criteriaLevels,
            boolean includeMetricEvent,
            boolean includeMetricCompareEvent,
            boolean filterByShowAlertFlag,
            boolean sendExternalNotificationFlag,
            boolean includeOnlyAlive
    ) throws DataServerException;

    Map<String, Object> getEventListWithSessionKey(String sessionKey) throws DataServerException;

    String getSessionKeyForEventCount(
            Map<Short, Set<Integer>> instanceCountingTargetMap,
            long stime,
            long etime,
            byte otype,
            short[] oids,
            byte[] criteriaLevels,
            boolean withType,
            boolean withObject,
            boolean withInterval,
            boolean withLevel,
            long groupingInterval,
            boolean separateByLevel,
            boolean isOrderByCount
    ) throws DataServerException;

    Map<String, Object> getEventCountWithSessionKey(byte otype, String sessionKey) throws DataServerException;

    String getSessionKeyForErrorList(
            Map<Short, Set<Integer>> instanceCountingTargetMap,
            long stime,
            long etime,
            byte otype,
            short[] oids,
            int criteriaLevel
    ) throws DataServerException;

    Map<String, Object> getErrorListWithSessionKey(String sessionKey) throws DataServerException;

    String getSessionKeyForErrorCount(
            Map<Short, Set<Integer>> instanceCountingTargetMap,
            long stime,
            long etime,
            byte groupingType,
            short[] oids,
            long groupingInterval,
            int criteriaLevel
    ) throws DataServerException;

    Map<String, Object> getErrorCountWithSessionKey(byte otype, boolean isCountByInterval, String sessionKey) throws DataServerException;
}
