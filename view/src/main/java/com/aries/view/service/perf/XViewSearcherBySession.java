/*
 * Creates search sessions on a data server for a time window and a set of filters, pages through
 * their transaction results, and hands new results to loaded adapter classes. Every call overload
 * builds a CreateXViewSearchSessionViewData, and createXviewSearchSession marshals it, sends it
 * and returns the long it gets back. The searchNext methods send a
 * SearchXViewBySessionSearchCondition under one command code and decode the reply into
 * SearchXViewBySessionViewData. The V3 and cache variants repackage that reply into a map whose
 * "pair" entry holds the transactions and the complete flag, and callExpiring sends a session key
 * in a TMAP. All methods are static and keep no state between calls.
 */
package com.aries.view.service.perf;

import aries.lang.LONG;
import aries.lang.TMAP;
import aries.net.CommandRequest;
import aries.net.CommandResponse;
import aries.util.Pair;

import com.aries.data.viewdata.CreateXViewSearchSessionViewData;
import com.aries.data.viewdata.SearchXViewBySessionSearchCondition;
import com.aries.data.viewdata.SearchXViewBySessionViewData;
import com.aries.data.viewdata.TransactionViewData;
import com.aries.data.viewdata.ViewDataSerializer;
import com.aries.protocol.fbs.TransactionBySession;
import com.aries.view.AdapterLoader;
import com.aries.view.Logger;
import com.aries.view.core.nio.CommandResponseUtil;
import com.aries.view.core.nio.DataServerCommandCaller;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.dao.file.RealTimeXViewConfigDao;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class XViewSearcherBySession {

    /**
     * Fills every filter slot with an empty list, so only the time window, minResponseTime and
     * profile mode carry values; it uses a constructor that takes no bot flag.
     */
    public static long callCreatingSessionV2(short sid, long stime, long etime,
                                             int minResponseTime, boolean isProfileMode) throws DataServerException {
        CreateXViewSearchSessionViewData parameter = new CreateXViewSearchSessionViewData(stime, etime, isProfileMode,
                minResponseTime,
                Collections.emptyList(),
                Collections.emptyList(),
                Collections.emptyList(),
                Collections.emptyList(),
                Collections.emptyList(),
                Collections.emptyList(),
                Collections.emptyList(),
                Collections.emptyList(),
                Collections.emptyList(),
                Collections.emptyList(),
                Collections.emptyList(),
                Collections.emptyList(),
                Collections.emptyList(),
                Collections.emptyList());
        return XViewSearcherBySession.createXviewSearchSession(sid, parameter);
    }

    /**
     * Each nullable single-string filter becomes a zero- or one-element list through listOrEmpty,
     * and the oid lists are copied, so null and "" both become empty lists. The four List filters
     * at the end are passed through exactly as given, with no null check.
     */
    public static long call(short sid, long stime, long etime, int minResponseTime, boolean excludeBot, boolean isProfileMode,
                            List<Integer> oidList, List<Integer> businessList,
                            String applicationNameOrNull,
                            String methodOrNull, String sqlOrNull,
                            String sqlBoundParameterOrInlineParameterOrNull,
                            String externalCallOrNull,
                            String fileOrNull, String messageOrNull,
                            List<Long> txIdFilterEmpty,
                            List<String> guidFilterEmpty,
                            List<String> ipFilterEmpty,
                            List<String> userIdFilterEmpty) throws DataServerException {

        // Argument order must match this constructor's parameter order exactly. Most filters share
        // the type List<String>, so swapping two of them still compiles and silently filters on
        // the wrong field.
        CreateXViewSearchSessionViewData parameter = new CreateXViewSearchSessionViewData(stime, etime, isProfileMode,
                minResponseTime, excludeBot,
                instanceOidFilterOrEmpty(oidList),
                businessOidFilterOrEmpty(businessList),
                Collections.emptyList(),
                applicationNameFilterOrEmpty(applicationNameOrNull),
                sqlFilterOrEmpty(sqlOrNull),
                listOrEmpty(sqlBoundParameterOrInlineParameterOrNull),
                externalCallFilterOrEmpty(externalCallOrNull),
                txIdFilterEmpty,
                guidFilterEmpty,
                ipFilterEmpty,
                listOrEmpty(methodOrNull),
                listOrEmpty(fileOrNull),
                listOrEmpty(messageOrNull),
                userIdFilterEmpty);

        return XViewSearcherBySession.createXviewSearchSession(sid, parameter);
    }

    /**
     * Narrower overload with no bot, guid, ip, method, file, message or user id filters; those
     * slots are sent as empty lists.
     */
    public static long call(short sid, long stime, long etime, int minResponseTime, boolean isProfileMode,
                            List<Integer> oidList, List<Integer> businessList,
                            String applicationNameOrNull,
                            String sqlOrNull,
                            String externalCallOrNull,
                            List<Long> txIdFilterEmpty) throws DataServerException {

        // Here the application name comes before the empty list, while the wider overload puts it
        // after. Check positions against the constructor this call targets whenever you edit it.
        CreateXViewSearchSessionViewData parameter = new CreateXViewSearchSessionViewData(stime, etime, isProfileMode,
                minResponseTime,
                instanceOidFilterOrEmpty(oidList),
                businessOidFilterOrEmpty(businessList),
                applicationNameFilterOrEmpty(applicationNameOrNull),
                Collections.emptyList(),
                sqlFilterOrEmpty(sqlOrNull),
                Collections.emptyList(),
                externalCallFilterOrEmpty(externalCallOrNull),
                txIdFilterEmpty,
                Collections.emptyList(),
                Collections.emptyList(),
                Collections.emptyList(),
                Collections.emptyList(),
                Collections.emptyList(),
                Collections.emptyList());

        return XViewSearcherBySession.createXviewSearchSession(sid, parameter);
    }

    /**
     * Copies into a fresh ArrayList, so the request holds its own list and a null argument becomes
     * an empty list instead of null.
     */
    private static List<Integer> instanceOidFilterOrEmpty(List<Integer> oidList) {
        List<Integer> instanceOidFilterOrEmpty = new ArrayList<Integer>();
        if (oidList != null) {
            instanceOidFilterOrEmpty.addAll(oidList);
        }
        return instanceOidFilterOrEmpty;
    }

    /**
     * Same null-to-empty copy as instanceOidFilterOrEmpty, applied to business oids.
     */
    private static List<Integer> businessOidFilterOrEmpty(List<Integer> businessList) {
        List<Integer> businessOidFilterOrEmpty = new ArrayList<Integer>();
        if (businessList != null) {
            businessOidFilterOrEmpty.addAll(businessList);
        }
        return businessOidFilterOrEmpty;
    }

    private static List<String> applicationNameFilterOrEmpty(String applicationNameOrNull) {
        return listOrEmpty(applicationNameOrNull);
    }

    private static List<String> sqlFilterOrEmpty(String sqlOrNull) {
        return listOrEmpty(sqlOrNull);
    }

    /**
     * Null and "" both give an empty list, and any other value gives a one-element list, e.g.
     * "orders" becomes ["orders"]. A whitespace-only value such as " " is kept.
     */
    private static List<String> listOrEmpty(String value) {
        List<String> listOrEmpty = new ArrayList<String>();
        if (value != null && !"".equals(value)) {
            listOrEmpty.add(value);
        }
        return listOrEmpty;
    }

    private static List<String> externalCallFilterOrEmpty(String externalCallOrNull) {
        return listOrEmpty(externalCallOrNull);
    }

    /**
     * Marshals the parameter with ViewDataSerializer, passes 30000 to
     * DataServerCommandCaller.call, and casts the unmarshalled payload to Long. A payload of
     * another type throws ClassCastException, and a null payload throws NullPointerException when
     * it is unboxed to long.
     */
    public static long createXviewSearchSession(short sid, CreateXViewSearchSessionViewData parameter) throws DataServerException {
        CommandRequest req = new CommandRequest((short) 600, (byte) 31, ViewDataSerializer.marshall(parameter));
        CommandResponse res = DataServerCommandCaller.call(sid, req, 30000);
        return (Long) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));
    }

    /**
     * Reads the reply bytes directly as a TransactionBySession buffer and converts its records
     * with TransactionViewDataFromTransactionBySession.create. It then copies the complete flag
     * and searchingTime into the returned object.
     */
    public static SearchXViewBySessionViewData searchNextV4(short sid, SearchXViewBySessionSearchCondition params) throws DataServerException {
        CommandRequest req = new CommandRequest((short) 600, (byte) 33,
                ViewDataSerializer.marshall(params));
        CommandResponse res = DataServerCommandCaller.call(sid, req, 30000);

        TransactionBySession transactions = TransactionBySession.getRootAsTransactionBySession(
                ByteBuffer.wrap(CommandResponseUtil.getDataAsBytes(res)));

        SearchXViewBySessionViewData data = new SearchXViewBySessionViewData(TransactionViewDataFromTransactionBySession.create(transactions), transactions.complete(),
                transactions.searchingTime());

        return data;
    }

    /**
     * The int sid is narrowed to short, so values outside the short range wrap, e.g. 40000 becomes
     * -25536. The map keeps the same "pair" and "searchingTime" keys that
     * searchNextForCacheWithResponseTimeV2 uses.
     */
    public static HashMap<String, Object> searchNextV3(int sid, SearchXViewBySessionSearchCondition params) throws DataServerException {
        SearchXViewBySessionViewData data = searchNextV4((short) sid, params);

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("pair", Pair.create(data.transactions, data.complete));
        map.put("searchingTime", data.searchingTime);
        return map;
    }

    /**
     * Sends the key as a LONG under "sessionKey" in a TMAP serialized with toBytes, not through
     * ViewDataSerializer. The response is discarded, and 10000 is passed to the caller instead of
     * 30000.
     */
    public static void callExpiring(short sid, long sessionKey) throws DataServerException {
        TMAP param = new TMAP();
        param.put("sessionKey", new LONG(sessionKey));
        DataServerCommandCaller.call(sid, new CommandRequest((short) 600,
                (byte) 28,
                param.toBytes()), 10000);
    }


    // next session related method
    public static HashMap<String, Object> searchNextForCacheWithResponseTimeV2(
            long sessionKey,
            RealTimeXViewConfigDao.XViewConfig xviewConfig,
            boolean isNew) throws DataServerException {
        // The condition is built from the session key alone and sent with the same command code as
        // searchNextV4, but the sid comes from xviewConfig.
        SearchXViewBySessionSearchCondition searchCondition = new SearchXViewBySessionSearchCondition(sessionKey);

        CommandRequest req = new CommandRequest((short) 600, (byte) 33,
                ViewDataSerializer.marshall(searchCondition));

        CommandResponse res = DataServerCommandCaller.call(xviewConfig.getSid(), req, 30000);

        TransactionBySession transactions = TransactionBySession.getRootAsTransactionBySession(
                ByteBuffer.wrap(CommandResponseUtil.getDataAsBytes(res)));

        SearchXViewBySessionViewData data = new SearchXViewBySessionViewData(TransactionViewDataFromTransactionBySession.create(transactions), transactions.complete(),
                transactions.searchingTime());

        // pass new transactions to the loaded adapter handlers
        if (isNew) {
            // Adapters receive the whole unfiltered batch. The size check is required because
            // sendAdapterHandlers reads the last record and would fail on an empty batch.
            int recordSize = data.transactions.size();
            if (recordSize > 0) {
                XViewSearcherBySession.sendAdapterHandlers(xviewConfig.getSid(), data);
            }
        }

        List<TransactionViewData> list = new ArrayList<TransactionViewData>();
        // len is taken from the unfiltered batch, so lastEndTime below uses the last returned
        // record even when the response time filter drops it.
        int len = data.transactions.size();
        // filter by response time
        if (xviewConfig.getMinTime() == 0) {
            // A minTime of 0 keeps every record without looking at errors or elapsed time.
            list.addAll(data.transactions);
        } else {
            for (TransactionViewData record : data.transactions) {
                // A record is kept when its elapsedTime reaches minTime, or when includeError is
                // set and its error type is non-zero. With minTime 500, a record taking 300 that
                // has an error survives only if includeError is true, while a record taking 600
                // always survives.
                if ((xviewConfig.getIncludeError() && (record.mostImportantErrorTypeOrZero != 0)) ||
                        (record.elapsedTime >= xviewConfig.getMinTime())) {
                    list.add(record);
                }
            }
        }

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("searchingTime", data.searchingTime);
        map.put("pair", Pair.create(list, data.complete));
        // lastEndTime is -1 for an empty batch; otherwise it is the collectTime of the last record
        // in server order.
        map.put("lastEndTime", (len == 0 ? -1 : data.transactions.get(len - 1).collectTime));
        return map;

    }

    private static void sendAdapterHandlers(short sid, SearchXViewBySessionViewData data) {
        // Precondition: transactions is non-empty, or get(-1) throws. The start time passed on is
        // one past the last record's collectTime, e.g. 1000 becomes 1001.
        long stime = data.transactions.get(data.transactions.size() - 1).collectTime + 1;
        XViewSearcherBySession.sendAdapterHandlers(sid, stime, data.transactions);
    }

    private static void sendAdapterHandlers(short sid, long stime, List<TransactionViewData> data) {
        // Each handler class is searched for a public sendXViewData(short, long, ArrayList)
        // method. That method is invoked with a null receiver, so it must be static, and null
        // entries in the array are skipped.
        Class<?>[] handlers = AdapterLoader.getAdapterHandlers();
        for (Class<?> handler : handlers) {
            if (handler != null) {
                try {
                    Method m = handler.getMethod("sendXViewData", new Class<?>[]{short.class, long.class, ArrayList.class});
                    m.invoke(null, sid, stime, data);

                } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                    // A missing method, an access failure or an exception thrown inside a handler
                    // is logged, and the loop moves on so one failing handler does not stop the
                    // rest.
                    Logger.error(e);
                }
            }
        }
    }
}
