/*
 * Fetches per-day metric arrays for many object ids across domains, trims each to the search range
 * and operating hours, and merges the values into fixed-width buckets or into one value per
 * object. metricsMergedByInterval walks date groups from DateRange, and for each domain sends one
 * asynchronous request per date and oid before waiting on any of them, then accumulates the
 * results. The MetricValueMerger picked by metric id decides how values combine, applied through
 * GetObjectServiceManager.merge. All results are appended to one shared list in date-group, domain
 * and request order.
 */
package com.aries.view.service;

import aries.util.Assertion;
import aries.util.Function;
import aries.util.MapUtil;
import aries.util.Pair;
import aries.util.Supplier;

import com.aries.data.JavaUtil;
import com.aries.data.db.TypeConverter;
import com.aries.data.util.ConvertedList;
import com.aries.data.viewdata.OperatingHourRange;
import com.aries.data.viewdata.TimeRangeViewData;
import com.aries.handler.perf.MetricValueMerger;
import com.aries.handler.perf.MetricValueMergerFactory;
import com.aries.view.core.AdjustGroupedAriesObjectStatisticByOperatingHour;
import com.aries.view.core.AdjustGroupedAriesObjectStatisticBySearchRange;
import com.aries.view.core.nio.DataServerException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GetGroupedAriesObjectStatisticService {

    /**
     * Interval 0 asks for one merged value per object; otherwise each array slot is treated as one
     * minute. DateRange groups the days between start and end, with 30 as its last argument, and
     * drops excluded dates; each group is fully fetched and merged before the next begins.
     */
    public List<Pair<GroupedAriesObjectKey, double[]>> metricsMergedByInterval(TimeRangeViewData range, long interval,
                                                                               byte otype, Map<Short, Set<Integer>> domainToOids,
                                                                               short metricId, OperatingHourRange operatingHourRange,
                                                                               List<String> excludeDates) throws DataServerException {
        long duration = range.endTime - range.startTime;
        // Whole-minute alignment lets mergeParts turn the interval into an exact slot count, e.g.
        // 300000 ms becomes 5 slots per bucket.
        Assertion.check(interval % 60000L == 0);
        Assertion.check(range.startTime % 60000L == 0);
        Assertion.check(range.endTime % 60000L == 0);
        List<Pair<GroupedAriesObjectKey, double[]>> result = new ArrayList<>();
        MetricValueMerger merger = MetricValueMergerFactory.get(metricId);
        for (List<String> dates : new DateRange(range.startTime, range.endTime, interval, 30).rangesFilterByExcludeDates(excludeDates)) {
            for (Short domainId : domainToOids.keySet()) {
                searchAsAsyncAndAccumulate(interval, otype, domainToOids, metricId, dates, operatingHourRange, result, merger, domainId,
                        range);
            }
        }
        return result;
    }

    /**
     * Every request for this domain's dates and oids is issued first and kept as a future, so they
     * can be pending together; accumulates then waits on each in order.
     */
    private void searchAsAsyncAndAccumulate(long intervalOrZero, byte otype, Map<Short, Set<Integer>> domainToOids,
                                            short metricId, List<String> searchDates, OperatingHourRange operatingHourRange,
                                            List<Pair<GroupedAriesObjectKey, double[]>> result, MetricValueMerger merger,
                                            short domainId, TimeRangeViewData searchRange) throws DataServerException {
        List<Pair<GroupedAriesObjectKey, ViewDataResponseFuture<double[]>>> futures = new ArrayList<>();
        for (String dateString : searchDates) {
            for (int oid : domainToOids.get(domainId)) {
                getAndSetToFuture(otype, metricId, domainId, futures, dateString, oid);
            }
        }
        accumulates(intervalOrZero, result, merger, futures, searchRange, operatingHourRange);
    }

    private void getAndSetToFuture(byte otype, short metricId, short domainId,
                                   List<Pair<GroupedAriesObjectKey, ViewDataResponseFuture<double[]>>> futures, String dateString,
                                   int oid) {
        getAndSetToFuture(domainId, futures, dateString, oid, AriesObjectSupplier.create(domainId, otype, oid, dateString, metricId));
    }

    /**
     * The supplier is invoked right away and only its future is kept, paired with a key of domain,
     * oid and date for the later merge.
     */
    void getAndSetToFuture(short domainId, List<Pair<GroupedAriesObjectKey, ViewDataResponseFuture<double[]>>> futures,
                           String dateString, int oid, Supplier<ViewDataResponseFuture<double[]>> dataSupplier) {
        futures.add(Pair.create(new GroupedAriesObjectKey(domainId, oid, dateString), dataSupplier.get()));
    }

    /**
     * With interval 0, the trimmed values from every date for the same domain and oid are
     * concatenated in future order and merged once; otherwise each future's day is merged into
     * buckets on its own. An empty future list adds nothing to result.
     */
    void accumulates(long intervalOrZero, List<Pair<GroupedAriesObjectKey, double[]>> result, MetricValueMerger merger,
                     List<Pair<GroupedAriesObjectKey, ViewDataResponseFuture<double[]>>> futures,
                     TimeRangeViewData searchRange, OperatingHourRange operatingHour) throws DataServerException {
        if (futures.isEmpty()) {
            return;
        }
        if (isAllAccumulation(intervalOrZero)) {
            // GroupedAriesObjectKeyPart1 compares only domain and oid, so the days of one object
            // gather in one list.
            Map<GroupedAriesObjectKeyPart1, List<Double>> mergedToMap = new HashMap<>();
            for (Pair<GroupedAriesObjectKey, ViewDataResponseFuture<double[]>> pair : futures) {
                if (!mergedToMap.containsKey(pair.v1.part1)) {
                    mergedToMap.put(pair.v1.part1, new ArrayList<>());
                }
                List<Double> list = mergedToMap.get(pair.v1.part1);
                list.addAll(TypeConverter.toList(
                        getPartialValuesByOperatingHour(searchRange, operatingHour, pair.v1.date, pair.v2.get())
                ));
            }
            for (GroupedAriesObjectKeyPart1 key : mergedToMap.keySet()) {
                // Each merged entry is keyed with the first future's date, not a date taken from
                // its own object.
                String start = futures.get(0).v1.date;
                accumulate(
                        new GroupedAriesObjectKey(key.domainId, key.instanceOid, start),
                        JavaUtil.toArray(mergedToMap.get(key)),
                        intervalOrZero,
                        merger,
                        result);
            }
        } else {
            for (Pair<GroupedAriesObjectKey, ViewDataResponseFuture<double[]>> future : futures) {
                accumulate(
                        future.v1,
                        getPartialValuesByOperatingHour(searchRange, operatingHour, future.v1.date, future.v2.get()),
                        intervalOrZero,
                        merger,
                        result);
            }
        }
    }


    /**
     * The search-range trim is wrapped inside the operating-hour function, so values are cut to
     * the range first, using storedData as the day's date string, and the operating-hour filter
     * runs on that result.
     */
    double[] getPartialValuesByOperatingHour(TimeRangeViewData searchRange, OperatingHourRange operatingHour, String storedData,
                                             double[] values) {
        Function<double[], double[]> partialBySearchRange = AdjustGroupedAriesObjectStatisticBySearchRange.wrap(searchRange.startTime,
                searchRange.endTime,
                storedData);
        Function<double[], double[]> partialByOperatingHour = AdjustGroupedAriesObjectStatisticByOperatingHour.wrap(partialBySearchRange,
                operatingHour);
        return partialByOperatingHour.get(values);
    }

    private boolean isAllAccumulation(long interval) {
        return interval == 0L;
    }

    /**
     * Flattens results into one value list per domain and oid, dropping the date; entries of one
     * object append in input order, e.g. days [1,2] and [3] give [1,2,3].
     */
    public static Map<GroupedAriesObjectKeyPart1, List<Double>> summaryByDomainAndInstance(
            List<Pair<GroupedAriesObjectKey, double[]>> original) {
        List<Pair<GroupedAriesObjectKey, List<Double>>> convertedList = ConvertedList.create(original,
                pair -> Pair.create(pair.v1,
                        TypeConverter.toList(pair.v2)
                )
        );
        Map<GroupedAriesObjectKeyPart1, List<Double>> map = new HashMap<>();
        for (Pair<GroupedAriesObjectKey, List<Double>> convertedItem : convertedList) {
            MapUtil.getExistOrInitial(map, new GroupedAriesObjectKeyPart1(convertedItem.v1.part1.domainId, convertedItem.v1.part1.instanceOid),
                    key -> new ArrayList<>()).addAll(convertedItem.v2);
        }
        return map;
    }

    /**
     * Interval 0 collapses the whole array to a single value; otherwise each bucket spans
     * interval/60000 slots, e.g. 600000 ms over 1440 values gives 144 buckets of 10.
     */
    public static void accumulate(GroupedAriesObjectKey key, double[] partialByOperatingHour, long intervalOrZero, MetricValueMerger merger,
                                  List<Pair<GroupedAriesObjectKey, double[]>> result) {
        double[] accumulated;
        if (intervalOrZero == 0) {
            accumulated = mergeAll(partialByOperatingHour, merger);
        } else {
            accumulated = mergeParts(partialByOperatingHour, (int) (intervalOrZero / 60000L), merger);
        }
        result.add(Pair.create(key, accumulated));
    }

    /**
     * Bucket i covers slots from i*partLength up to but not including (i+1)*partLength. Integer
     * division drops trailing slots that don't fill a bucket: 1445 values with partLength 10 give
     * 144 buckets and the last 5 are ignored.
     */
    private static double[] mergeParts(double[] array, int partLength, MetricValueMerger merger) {
        double[] merged = new double[array.length / partLength];
        for (int i = 0; i < merged.length; i++) {
            merged[i] = GetObjectServiceManager.merge(array, i * partLength, (i + 1) * partLength, merger);
        }
        return merged;
    }

    /**
     * Always returns a one-element array holding the merge of every slot.
     */
    private static double[] mergeAll(double[] array, MetricValueMerger merger) {
        return new double[]{GetObjectServiceManager.merge(array, 0, array.length, merger)};
    }

}
