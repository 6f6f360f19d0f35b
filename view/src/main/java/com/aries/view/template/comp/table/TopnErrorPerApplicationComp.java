/*
 * Renders a table of daily error counts grouped by error type and application. render builds the
 * columns, two label columns followed by one per day over the period. getErrorData collects the
 * matching errors through a paged session search, and createErrorDataMap buckets them into type,
 * application and per-day counts. Error types are ordered by how many errors they had, and
 * applications within each type by their summed daily counts. drawBody then turns that ordered map
 * into grid rows, keeping only the top types and top applications.
 */
package com.aries.view.template.comp.table;

import aries.def.ErrorTypeDef;
import aries.util.IntEnumeration;

import com.aries.data.db.TypeConverter;
import com.aries.data.viewdata.ErrorViewData;
import com.aries.data.viewdata.PartialResponseBySession;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.dao.json.Model;
import com.aries.view.service.LimitedList;
import com.aries.view.service.MultiDomainSearch;
import com.aries.view.template.comp.proc.RenderProc;
import com.aries.view.template.draw.GridData;
import com.aries.view.template.param.Component;
import com.aries.view.template.param.table.TopnErrorPerApplicationParam;
import com.aries.view.template.query.ErrorSessionKeyQuery;
import com.aries.view.template.query.SessionDataProcessor;
import com.aries.view.template.query.proc.DataSearchProc;
import com.aries.view.template.util.TemplateServiceUtil;
import com.aries.view.template.util.TemplateTimeUtil;
import com.aries.view.util.I18nManager;
import com.aries.view.util.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopnErrorPerApplicationComp implements RenderProc {
    @Override
    public JSONObject render(Model m, Component c) throws JSONException, DataServerException {
        TopnErrorPerApplicationParam param = (TopnErrorPerApplicationParam) c;

        // 86400000 ms is one day, so each column after the two labels stands for a day;
        // getValueIndex later looks up an error's MM/dd day text among these columns from index 2
        // on.
        Set<String> columns = GridData.INSTANCE.createColumnNames(
                param.startTime,
                param.endTime,
                86400000L,
                new String[]{I18nManager.get(m.s("lang"), "ui.label.errorType"), I18nManager.get(m.s("lang"), "ui.label.application")}
        );
        String[] columnArr = columns.toArray(new String[0]);

        JSONObject table = new JSONObject();
        table.put("head", SearchMetricsCompareComp.Companion.createHead(columnArr, 2));
        table.put("body", drawBody(getErrorData(param, columnArr), param.errorTopN, param.applicationTopN, param.isSample));

        return table;
    }

    private Map<Short, Map<String, List<Integer>>> getErrorData(TopnErrorPerApplicationParam param, String[] columns) throws DataServerException, JSONException {
        Map<Short, Set<Integer>> domainToOids = JSONUtil.getDomainToOids(param.oidData.group);
        // The query is built for every error type that ErrorTypeDef enumerates, not a chosen
        // subset; ranking and the top-N limits decide what is shown.
        String session = ErrorSessionKeyQuery.createForErrorList(
                domainToOids,
                param.oidData.otype,
                param.startTime,
                param.endTime,
                param.startHour,
                param.endHour,
                getErrorTypes()
        );

        List<ErrorViewData> list = new ArrayList<>();

        // The callback rewraps each page from GET_ERROR_LIST in a raw PartialResponseBySession so
        // it fits the generic signature; hasNext, progress and the partial data pass through
        // unchanged for SessionDataProcessor to keep appending to list.
        SessionDataProcessor.append(list, session, param.isSample, System.currentTimeMillis(), new DataSearchProc() {
            @Override
            public <T> PartialResponseBySession<T> get(String session) throws DataServerException {
                PartialResponseBySession<LimitedList<ErrorViewData>> response =
                        MultiDomainSearch.GET_ERROR_LIST.get(session);
                return new PartialResponseBySession(
                        response.hasNext,
                        response.progress,
                        response.partialData
                );
            }
        });

        return createErrorDataMap(list, columns);
    }

    /**
     * The iteration order of both map levels is taken as the ranking, as produced by
     * getSortedApplicationInErrorMap. At most limit error types are drawn (one in sample mode,
     * otherwise errorTopN) and at most applicationTopN applications per type. Iteration continues
     * past the limit but adds nothing. A type whose application map is empty draws no rows yet
     * still uses up one slot of the limit.
     */
    public static JSONArray drawBody(Map<Short, Map<String, List<Integer>>> dataMap, int errorTopN, int applicationTopN, boolean isSample) throws JSONException {
        JSONArray body = new JSONArray();

        Iterator<Short> dataIter = dataMap.keySet().iterator();

        int limit = isSample ? 1 : errorTopN;
        int i = 0;

        while (dataIter.hasNext()) {
            short errorType = dataIter.next();
            String errorName = ErrorTypeDef.names.getName(errorType);
            Map<String, List<Integer>> appMap = dataMap.get(errorType);
            Iterator<String> appIter = appMap.keySet().iterator();
            if (i < limit) {
                int j = 0;

                while (appIter.hasNext()) {
                    String appName = appIter.next();
                    List<Integer> counts = appMap.get(appName);
                    if (j < applicationTopN) {
                        JSONArray tr = new JSONArray();
                        // k walks two label positions plus one per daily count. The error-type
                        // cell is added only on a type's first row and spans min(appMap.size(),
                        // applicationTopN) rows, so later rows start with the application name;
                        // for example, 5 applications with applicationTopN 3 give a span of 3 and
                        // three rows.
                        for (int k = 0; k < counts.size() + 2; k++) {
                            if (j == 0 && k == 0) {
                                int size = appMap.size();
                                tr.put(GridData.INSTANCE.createCell(errorName, size > applicationTopN ? applicationTopN : size, 1, "auto"));
                            }
                            if (k == 1) {
                                tr.put(GridData.INSTANCE.createCell(appName, 1, 1, "auto"));
                            }
                            if (k > 1) {
                                int value = counts.get(k - 2);
                                tr.put(GridData.INSTANCE.createCell(value == -1 ? "" : TemplateServiceUtil.number(value), 1, 1, "auto"));
                            }
                        }
                        body.put(tr);
                        j++;
                    }
                }
                i++;
            }
        }

        return body;
    }

    /**
     * Every error adds to its type's total in errorCountMap, but only errors with an application
     * name add to a per-day count, so a type's total can exceed the sum of its applications'
     * counts. Each count list has one zero-initialized slot per day column, columns.length - 2 in
     * all.
     */
    public static Map<Short, Map<String, List<Integer>>> createErrorDataMap(List<ErrorViewData> list, String[] columns) {
        Map<Short, Map<String, List<Integer>>> errorMap = new HashMap<>();
        Map<Short, Integer> errorCountMap = new HashMap<>();
        for (ErrorViewData data : list) {
            if (!errorMap.containsKey(data.errorType) && !errorCountMap.containsKey(data.errorType)) {
                errorMap.put(data.errorType, new LinkedHashMap<>());
                errorCountMap.put(data.errorType, 0);
            }

            if (data.applicationNameOrNull != null) {
                Map<String, List<Integer>> appMap = errorMap.get(data.errorType);
                if (!appMap.containsKey(data.applicationNameOrNull)) {
                    List<Integer> counts = new ArrayList<>();
                    for (int i = 2; i < columns.length; i++) {
                        counts.add(0);
                    }
                    appMap.put(data.applicationNameOrNull, counts);
                }
                List<Integer> counts = appMap.get(data.applicationNameOrNull);
                // Day columns start at index 2, so the slot is the column index minus 2: with
                // columns [type, app, 03/01, 03/02], an error on 03/02 maps to index 3 and slot 1.
                // A day not among the columns gives -1, so -3, and that error is left out of the
                // counts.
                int valueIndex = getValueIndex(data.time, columns) - 2;
                if (valueIndex >= 0)
                    counts.set(valueIndex, counts.get(valueIndex) + 1);
            }
            errorCountMap.put(data.errorType, errorCountMap.get(data.errorType) + 1);
        }

        return getSortedApplicationInErrorMap(errorMap, errorCountMap);
    }

    /**
     * Linear search over the day columns only, skipping the two label columns; returns the
     * matching column index or -1.
     */
    public static int getValueIndex(long time, String[] columns) {
        String targetTime = TemplateTimeUtil.format(time, "MM/dd");
        for (int i = 2; i < columns.length; i++) {
            if (targetTime.equals(columns[i])) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Turns each enumerated key into its name and then into the short key that getShortKey returns
     * for that name, collecting one entry per enumerated key.
     */
    public static short[] getErrorTypes() {
        List<Short> list = new ArrayList<>();
        IntEnumeration keys = ErrorTypeDef.names.keys();
        while (keys.hasMoreInt()) {
            String key = ErrorTypeDef.names.getName(keys.nextInt());
            list.add((short) ErrorTypeDef.names.getShortKey(key));
        }
        return TypeConverter.toShortArray(list);
    }

    public static int sum(List<Integer> list) {
        int total = 0;

        for (Integer aList : list) {

            total += aList;
        }

        return total;
    }

    /**
     * The result is a LinkedHashMap, so its insertion order carries the ranking into drawBody.
     * Error types are sorted by descending total count; List.sort is stable, so tied types keep
     * the order in which the HashMap errorCountMap yielded them.
     */
    public static Map<Short, Map<String, List<Integer>>> getSortedApplicationInErrorMap(Map<Short, Map<String, List<Integer>>> errorMap, Map<Short, Integer> errorCountMap) {

        Map<Short, Map<String, List<Integer>>> sortedErrorMap = new LinkedHashMap<>();

        List<Map.Entry<Short, Integer>> errorCountList = new LinkedList<>(errorCountMap.entrySet());

        errorCountList.sort((a, b) -> Integer.compare(b.getValue(), a.getValue()));


        for (int i = 0; i < errorCountList.size(); i++) {
            Map.Entry<Short, Integer> err = errorCountList.get(i);
            sortedErrorMap.put(err.getKey(), errorMap.get(err.getKey()));
        }

        sortByApplication(sortedErrorMap);

        return sortedErrorMap;
    }

    /**
     * Replaces each type's application map with a LinkedHashMap ordered by descending sum of daily
     * counts. Putting a new value under an existing key is not a structural change, so iterating
     * the keySet of the insertion-ordered map from getSortedApplicationInErrorMap is not
     * disturbed.
     */
    public static void sortByApplication(Map<Short, Map<String, List<Integer>>> dataMap) {
        for (Short errorType : dataMap.keySet()) {
            Map<String, List<Integer>> map = dataMap.get(errorType);
            List<Map.Entry<String, List<Integer>>> list = new LinkedList<>(map.entrySet());
            list.sort((a, b) -> {
                int totalA = sum(a.getValue());
                int totalB = sum(b.getValue());
                return Integer.compare(totalB, totalA);
            });

            Map<String, List<Integer>> sortedMap = new LinkedHashMap<>();
            for (Map.Entry<String, List<Integer>> entry : list) {
                sortedMap.put(entry.getKey(), entry.getValue());
            }
            dataMap.put(errorType,sortedMap);
        }
    }
}
