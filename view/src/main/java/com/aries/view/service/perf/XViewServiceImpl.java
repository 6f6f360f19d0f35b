/*
 * Turns view-layer queries about transactions, profile data and profiling settings into
 * data-server commands and converts the replies into view types. Most methods put typed parameters
 * into a TMAP, wrap its bytes in a CommandRequest with a command group and code, send it through
 * DataServerCommandCaller for the given domain with the fixed timeout argument 30000, and decode
 * the body with ViewDataSerializer or CommandResponseUtil. searchKeys instead returns a future
 * from TYPECommandCaller, and getCICSMetrics marshals a request object rather than a TMAP.
 * formatProfile is the one method that chains calls: it gathers text hashes from profile entries,
 * resolves them through the injected TextDataService, then wraps each entry in its matching format
 * object. The class keeps no mutable state; its only field is set once in the constructor.
 */
package com.aries.view.service.perf;

import aries.def.ErrorTypeDef;
import aries.lang.BOOL;
import aries.lang.BYTE;
import aries.lang.INTS;
import aries.lang.LONG;
import aries.lang.LONG_BYTES;
import aries.lang.TLIST;
import aries.lang.TMAP;
import aries.lang.TYPE_MAP;
import aries.lang.util.TypeConverter;
import aries.net.CommandRequest;
import aries.net.CommandResponse;
import aries.util.IntSet;
import aries.util.LanguageTypeFromXType;

import com.aries.data.lang.profile.PiAsyncCall;
import com.aries.data.lang.profile.PiBatch;
import com.aries.data.lang.profile.PiDBMessage;
import com.aries.data.lang.profile.PiData;
import com.aries.data.lang.profile.PiError;
import com.aries.data.lang.profile.PiException;
import com.aries.data.lang.profile.PiExternalCall;
import com.aries.data.lang.profile.PiFile;
import com.aries.data.lang.profile.PiMessage;
import com.aries.data.lang.profile.PiMethod;
import com.aries.data.lang.profile.PiMethodParameter;
import com.aries.data.lang.profile.PiMethodReturn;
import com.aries.data.lang.profile.PiSocket;
import com.aries.data.lang.profile.PiSql;
import com.aries.data.lang.profile.PiSqlFetch;
import com.aries.data.lang.profile.PiThread;
import com.aries.data.viewdata.CICSMetricsByJenniferTransactionIdRequest;
import com.aries.data.viewdata.CICSMetricsResponse;
import com.aries.data.viewdata.ErrorViewData;
import com.aries.data.viewdata.SearchTransactionResultCode;
import com.aries.data.viewdata.SearchTransactions;
import com.aries.data.viewdata.TransactionViewData;
import com.aries.data.viewdata.ViewDataSerializer;
import com.aries.view.component.profile.PiDbMessageAction;
import com.aries.view.core.nio.CommandResponseUtil;
import com.aries.view.core.nio.DataServerCommandCaller;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.service.TYPECommandCaller;
import com.aries.view.service.ViewDataResponseFuture;
import com.aries.view.wrapper.PiAsyncCallFormat;
import com.aries.view.wrapper.PiBatchFormat;
import com.aries.view.wrapper.PiDataFormat;
import com.aries.view.wrapper.PiErrorFormat;
import com.aries.view.wrapper.PiExceptionFormat;
import com.aries.view.wrapper.PiExternalCallFormat;
import com.aries.view.wrapper.PiFileFormat;
import com.aries.view.wrapper.PiMessageFormat;
import com.aries.view.wrapper.PiMethodFormat;
import com.aries.view.wrapper.PiMethodParameterFormat;
import com.aries.view.wrapper.PiMethodReturnFormat;
import com.aries.view.wrapper.PiSocketFormat;
import com.aries.view.wrapper.PiSqlFetchFormat;
import com.aries.view.wrapper.PiSqlFormat;
import com.aries.view.wrapper.PiThreadFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class XViewServiceImpl implements XViewService {
    /**
     * Injected text lookup service; only formatProfile uses it, to turn method, SQL and
     * external-call hashes into readable text before formatting.
     */
    private final TextDataService textDataService;

    @Autowired
    public XViewServiceImpl(TextDataService textDataService) {
        this.textDataService = textDataService;
    }

    /**
     * Delegates unchanged to the static variant, so both entry points send exactly the same
     * request and decode the reply the same way.
     */
    @Override
    public List<TransactionViewData> searchByTimeRange(short sid, int[] oids, long stime, long etime) throws DataServerException {
        return searchByTimeRangeV2(sid, oids, stime, etime);
    }

    /**
     * Sends the time window and the instance list as one TMAP; the instance array is wrapped as
     * given, so an empty array goes out as an empty INTS rather than being left out. The reply
     * body is cast to a list of TransactionViewData without a separate null test.
     */
    public static List<TransactionViewData> searchByTimeRangeV2(short domainId, int[] instanceOidListOrEmpty, long startTime, long endTime)
            throws DataServerException {
        TMAP param = new TMAP();

        param.put("stime", new LONG(startTime));
        param.put("etime", new LONG(endTime));
        param.put("instanceOidListOrEmpty", new INTS(instanceOidListOrEmpty));

        CommandRequest request = new CommandRequest((short) 600, (byte) 29, param.toBytes());

        // TODO Timeout 설정 가능하게..
        CommandResponse response = DataServerCommandCaller.call(domainId, request, 30000);
        return (List<TransactionViewData>) ViewDataSerializer.unmarshall(response.nullableBody);
    }

    /**
     * Copies the keys into a TLIST of LONG values in array order, then returns at once with a
     * future from TYPECommandCaller instead of blocking; each call gets its own new
     * CommandCallTimeout.
     */
    @Override
    public ViewDataResponseFuture<List<TransactionViewData>> searchKeys(short sid, long stime, long etime, long[] keys) throws DataServerException {
        TMAP param = new TMAP();

        param.put("stime", new LONG(stime));
        param.put("etime", new LONG(etime));

        TLIST keyList = new TLIST();
        for (long k : keys) {
            keyList.add(new LONG(k));
        }

        param.put("keys", keyList);

        return TYPECommandCaller.sendNGetViewData(sid, (short) 600, (byte) 17, param.toBytes(), new CommandCallTimeout());
    }

    /**
     * Shared decoder for the single-transaction searches: a null body means nothing was found and
     * yields null without touching the serializer; any other body is cast to TransactionViewData.
     */
    private TransactionViewData unmarshall(byte[] nullableBody) {
        if (nullableBody == null) {
            return null;
        }
        return (TransactionViewData) ViewDataSerializer.unmarshall(nullableBody);
    }

    /**
     * Exact lookup by transaction id inside a start/end window; returns null when the server sends
     * no body.
     */
    @Override
    public TransactionViewData searchByTxid(short sid, long stime, long etime, long txid) throws DataServerException {
        TMAP param = new TMAP();
        param.put("stime", new LONG(stime));
        param.put("etime", new LONG(etime));
        param.put("txid", new LONG(txid));

        CommandRequest commandRequest = new CommandRequest((short) 600, (byte) 15, param.toBytes());

        // TODO Timeout 설정 가능하게..
        CommandResponse response = DataServerCommandCaller.call(sid, commandRequest, 30000);
        return unmarshall(response.nullableBody);
    }

    /**
     * Variant that sends one time under the key approximateTime instead of a window, with its own
     * command code; the same null-on-empty-body rule applies through unmarshall.
     */
    @Override
    public TransactionViewData searchByTxid(short sid, long time, long txid) throws DataServerException {
        TMAP param = new TMAP();
        param.put("approximateTime", new LONG(time));
        param.put("txid", new LONG(txid));

        CommandRequest commandRequest = new CommandRequest((short) 600, (byte) 18, param.toBytes());

        CommandResponse response = DataServerCommandCaller.call(sid, commandRequest, 30000);
        return unmarshall(response.nullableBody);
    }

    /**
     * Finds the calling side of a remote call from its key; the key string is converted with
     * TypeConverter.toSTRING and sent with an approximate time.
     */
    @Override
    public TransactionViewData searchCallerByRemoteCallKey(short sid, long time, String key) throws DataServerException {
        TMAP param = new TMAP();
        param.put("approximateTime", new LONG(time));
        param.put("remoteCallKey", TypeConverter.toSTRING(key));

        CommandRequest commandRequest = new CommandRequest((short) 600, (byte) 23, param.toBytes());

        CommandResponse response = DataServerCommandCaller.call(sid, commandRequest, 30000);
        return unmarshall(response.nullableBody);
    }

    /**
     * Receiving-side counterpart of searchCallerByRemoteCallKey: identical parameters, only the
     * command code differs.
     */
    @Override
    public TransactionViewData searchReceiverByRemoteCallKey(short sid, long time, String key) throws DataServerException {
        TMAP param = new TMAP();
        param.put("approximateTime", new LONG(time));
        param.put("remoteCallKey", TypeConverter.toSTRING(key));

        CommandRequest commandRequest = new CommandRequest((short) 600, (byte) 16, param.toBytes());

        CommandResponse response = DataServerCommandCaller.call(sid, commandRequest, 30000);
        return unmarshall(response.nullableBody);
    }

    /**
     * Returns a two-entry map: status is true only when the reply's result code equals
     * SEARCHED_ALL, so every other code gives false, and list holds the decoded transactions as
     * received.
     */
    @Override
    public Map<String, Object> searchByGuidListWithStatus(short sid, long time, byte[] guid) throws DataServerException {
        TMAP param = new TMAP();
        param.put("approximateTime", new LONG(time));
        param.put("guid", TypeConverter.toBYTES(guid));

        CommandRequest commandRequest = new CommandRequest((short) 600, (byte) 24, param.toBytes());

        CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);

        SearchTransactions data = (SearchTransactions) ViewDataSerializer.unmarshall(res.nullableBody);

        Map<String, Object> result = new HashMap<String, Object>();
        result.put("status", data.resultCode == SearchTransactionResultCode.SEARCHED_ALL);
        result.put("list", data.transactions);
        return result;
    }

    /**
     * A null body becomes Collections.emptyList, which rejects changes; otherwise only the
     * transactions of the SearchTransactions reply are returned and its result code is dropped.
     */
    @Override
    public List<TransactionViewData> searchByGuidList(short sid, long stime, long etime, byte[] guid) throws DataServerException {
        TMAP param = new TMAP();
        param.put("stime", new LONG(stime));
        param.put("etime", new LONG(etime));
        param.put("guid", TypeConverter.toBYTES(guid));

        CommandRequest commandRequest = new CommandRequest((short) 600, (byte) 25, param.toBytes());

        CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);

        return res.nullableBody == null ? Collections.<TransactionViewData>emptyList() : ((SearchTransactions) ViewDataSerializer.unmarshall(res.nullableBody)).transactions;
    }

    /**
     * Widens the window by one on each side before sending, e.g. stime 1000 and etime 2000 go out
     * as 999 and 2001. The reply is returned as a raw TMAP, under a different command group from
     * the other searches.
     */
    @Override
    public TMAP searchByTxidClient(short sid, long stime, long etime, long txid) throws DataServerException {

        TMAP param = new TMAP();
        param.put("stime", new LONG((long) (stime - 1)));
        param.put("etime", new LONG((long) (etime + 1)));
        param.put("txid", new LONG(txid));


        CommandRequest commandRequest = new CommandRequest((short) 601, (byte) 10, param.toBytes());

        CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);

        return CommandResponseUtil.getDataAsTMAP(res);
    }

    /**
     * Returns null when the body is null or cannot be read as a TMAP; otherwise a map with
     * resultCode, the byte value, and piData, the profile entries.
     */
    @Override
    public Map<String, Object> getProfileV2(short sid, long stime, long etime, long txid) throws DataServerException {
        TMAP param = new TMAP();
        param.put("stime", new LONG(stime));
        param.put("etime", new LONG(etime));
        param.put("txid", new LONG(txid));

        CommandRequest commandRequest = new CommandRequest((short) 600, (byte) 32, param.toBytes());

        CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);

        if (res.nullableBody != null) {
            TMAP data = CommandResponseUtil.getDataAsTMAP(res);
            if (data != null) {
                Map<String, Object> result = new HashMap<String, Object>();
                BYTE resultCode = (BYTE) data.get("getProfileResultCode");

                // Starts as an empty array so that a skipped decode still yields a non-null
                // piData.
                PiData[] dataList = new PiData[0];

                // A result code of 5 skips decoding, giving e.g. {resultCode: 5, piData: []}; any
                // other code decodes the piDataBytes payload, and if that decode returns null,
                // piData is put as null.
                if (5 != resultCode.value) {
                    LONG_BYTES piData = (LONG_BYTES) data.get("piDataBytes");
                    dataList = (PiData[]) ViewDataSerializer.unmarshall(piData.value);

                    if (dataList != null) {
                        // Puts entries into ascending idx order before they reach callers such as
                        // formatProfile.
                        sort(dataList, 0, dataList.length - 1);
                    }
                }

                result.put("resultCode", resultCode.value);
                result.put("piData", dataList);

                return result;
            }
        }

        return null;
    }

    /**
     * Sorts the whole array in place by each entry's idx, ascending; Arrays.sort on objects is
     * stable, so entries with equal idx keep the order they arrived in.
     */
    public void sort(PiData[] table, int left, int right) {
        Arrays.sort(table, Comparator.comparingInt(o -> o.idx));
    }

    /**
     * Reads one target-method setting identified by ignore, type, text and language type; the
     * language type is sent under the key languageTypeOrZero, and the reply is returned as a plain
     * Map.
     */
    @Override
    public Map<String, Object> getTargetMethodProfile(short sid, boolean ignore, byte type, String text, byte languageType)
            throws DataServerException {
        TMAP param = new TMAP();
        param.put("ignore", TypeConverter.toBOOL(ignore));
        param.put("type", TypeConverter.toBYTE(type));
        param.put("text", TypeConverter.toSTRING(text));
        param.put("languageTypeOrZero", new BYTE(languageType));

        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 60, param.toBytes());

        CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);

        return CommandResponseUtil.getDataAsMap(res);
    }

    /**
     * Writes a target-method setting with the same four identifying keys as the getter and
     * remover, plus the instance list, the return-capture flag, parameter indexes and method
     * names; the result is whatever CommandResponseUtil.ok reports for the reply.
     */
    @Override
    public boolean setTargetMethodProfile(short sid, boolean ignore, byte type, String text, byte languageType, boolean retStatus, int[] paramIndex,
                                          int[] insList, String[] methodList) throws DataServerException {
        TMAP param = new TMAP();
        param.put("ignore", new BOOL(ignore));
        param.put("type", new BYTE(type));
        param.put("text", TypeConverter.toSTRING(text));
        param.put("languageTypeOrZero", new BYTE(languageType));
        param.put("appliedInstanceOidList", new INTS(insList));
        param.put("captureReturnOrFalse", new BOOL(retStatus));
        param.put("parameterIndexToCaptureOrEmpty", new INTS(paramIndex));
        param.put("targetMethodNameListOrEmpty", TypeConverter.toSTRINGS(methodList));

        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 62, param.toBytes());

        CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);

        return CommandResponseUtil.ok(res);
    }

    /**
     * Sends only the four identifying keys used by the getter and setter; the outcome again comes
     * from CommandResponseUtil.ok.
     */
    @Override
    public boolean removeTargetMethodProfile(short sid, boolean ignore, byte type, String text, byte languageType) throws DataServerException {
        TMAP param = new TMAP();
        param.put("ignore", new BOOL(ignore));
        param.put("type", new BYTE(type));
        param.put("text", TypeConverter.toSTRING(text));
        param.put("languageTypeOrZero", new BYTE(languageType));

        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 63, param.toBytes());

        CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);

        return CommandResponseUtil.ok(res);
    }

    // 아래부터 Profile User ID

    @Override
    public Map<String, Object> getTargetUserIdProfile(short sid, byte languageType, String method) throws DataServerException {
        // Looks up the user-id extraction setting for one method, keyed by language type and full
        // method description, and returns the reply as a Map.
        TMAP param = new TMAP();
        param.put("languageType", new BYTE(languageType));
        param.put("fullMethodDescription", TypeConverter.toSTRING(method));

        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 27, param.toBytes());

        CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);

        return CommandResponseUtil.getDataAsMap(res);
    }

    /**
     * Unlike the target-method setter, this discards the reply and returns true whenever the call
     * comes back without throwing; a failed call shows up only as a DataServerException.
     */
    @Override
    public boolean setTargetUserIdProfile(short sid, byte languageType, String method, boolean retStatus, int[] paramIndex,
                                          int[] insList) throws DataServerException {
        TMAP param = new TMAP();
        param.put("languageType", new BYTE(languageType));
        param.put("fullMethodDescription", TypeConverter.toSTRING(method));
        param.put("useReturnForExtraction", new BOOL(retStatus));
        param.put("parameterIndexForExtraction", new INTS(paramIndex));
        param.put("appliedInstanceOidList", new INTS(insList));

        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 28, param.toBytes());

        DataServerCommandCaller.call(sid, commandRequest, 30000);

        return true;
    }

    /**
     * Same pattern as the setter above: true after any call that returns, failures only by
     * exception.
     */
    @Override
    public boolean removeTargetUserIdProfile(short sid, byte languageType, String method) throws DataServerException {
        TMAP param = new TMAP();
        param.put("languageType", new BYTE(languageType));
        param.put("fullMethodDescription", TypeConverter.toSTRING(method));

        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 29, param.toBytes());

        DataServerCommandCaller.call(sid, commandRequest, 30000);

        return true;
    }

    // 아래부터 Profile GUID

    @Override
    public Map<String, Object> getTargetGuidProfile(short sid, byte languageType, String method) throws DataServerException {
        // GUID counterpart of getTargetUserIdProfile: identical parameter keys, only the command
        // code differs.
        TMAP param = new TMAP();
        param.put("languageType", new BYTE(languageType));
        param.put("fullMethodDescription", TypeConverter.toSTRING(method));

        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 24, param.toBytes());

        CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);

        return CommandResponseUtil.getDataAsMap(res);
    }

    /**
     * Same parameters and the same true-unless-it-throws result as setTargetUserIdProfile, sent
     * with the GUID command code.
     */
    @Override
    public boolean setTargetGuidProfile(short sid, byte languageType, String method, boolean retStatus, int[] paramIndex,
                                        int[] insList) throws DataServerException {
        TMAP param = new TMAP();
        param.put("languageType", new BYTE(languageType));
        param.put("fullMethodDescription", TypeConverter.toSTRING(method));
        param.put("useReturnForExtraction", new BOOL(retStatus));
        param.put("parameterIndexForExtraction", new INTS(paramIndex));
        param.put("appliedInstanceOidList", new INTS(insList));

        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 25, param.toBytes());

        DataServerCommandCaller.call(sid, commandRequest, 30000);

        return true;
    }

    /**
     * Removes by language type and method description only; returns true once the call completes.
     */
    @Override
    public boolean removeTargetGuidProfile(short sid, byte languageType, String method) throws DataServerException {
        TMAP param = new TMAP();
        param.put("languageType", new BYTE(languageType));
        param.put("fullMethodDescription", TypeConverter.toSTRING(method));

        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 26, param.toBytes());

        DataServerCommandCaller.call(sid, commandRequest, 30000);

        return true;
    }

    /**
     * Lists target-method settings filtered by the ignore flag, which is wrapped in a BYTE here,
     * and returns the reply decoded as a list.
     */
    @Override
    public List<Object> listTargetMethodProfile(short sid, boolean ignore) throws DataServerException {
        TMAP param = new TMAP();
        param.put("ignore", new BYTE(ignore));

        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 61, param.toBytes());

        CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);

        return CommandResponseUtil.getDataAsList(res);
    }

    /**
     * Sends a zero-length body because the command takes no parameters; the reply is decoded as a
     * list.
     */
    @Override
    public List<Object> listTargetUserIdProfile(short sid) throws DataServerException {
        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 40, new byte[0]);

        CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);

        return CommandResponseUtil.getDataAsList(res);
    }

    /**
     * GUID counterpart of listTargetUserIdProfile with the same empty body, differing only in
     * command code.
     */
    @Override
    public List<Object> listTargetGuidProfile(short sid) throws DataServerException {
        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 38, new byte[0]);

        CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);

        return CommandResponseUtil.getDataAsList(res);
    }

    /**
     * Maps a method pattern to an API name for one language type; success is what
     * CommandResponseUtil.ok reports.
     */
    @Override
    public boolean setProfileAPI(short sid, byte languageType, String methodPattern, String apiName) throws DataServerException {
        TMAP param = new TMAP();
        param.put("languageType", new BYTE(languageType));
        param.put("methodPattern", TypeConverter.toSTRING(methodPattern));
        param.put("apiName", TypeConverter.toSTRING(apiName));

        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 44, param.toBytes());

        CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);

        return CommandResponseUtil.ok(res);
    }

    /**
     * Removal needs only the language type and pattern, so the API name is not sent.
     */
    @Override
    public boolean removeProfileAPI(short sid, byte languageType, String methodPattern) throws DataServerException {
        TMAP param = new TMAP();
        param.put("languageType", new BYTE(languageType));
        param.put("methodPattern", TypeConverter.toSTRING(methodPattern));

        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 45, param.toBytes());

        CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);

        return CommandResponseUtil.ok(res);
    }

    /**
     * Returns the raw TLIST of API settings; getProfileAPIList sends the same command code but
     * converts each element to a Map, and this one sends the bytes of an empty TMAP instead of a
     * zero-length array.
     */
    @Override
    public TLIST getApiSettingList(short sid) throws DataServerException {
        TMAP param = new TMAP();
        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 43, param.toBytes());

        CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);

        return CommandResponseUtil.getDataAsTLIST(res);
    }

    /**
     * Only txid and time go into the request; the reply is decoded to a list of ErrorViewData and
     * each entry becomes a map with fixed keys.
     */
    @Override
    public List<Map<String, Object>> getXViewErrorList(short sid, long txid, long stime, long etime, long time) throws DataServerException {
        TMAP param = new TMAP();
        param.put("txid", new LONG(txid));
        param.put("time", new LONG(time));

        CommandRequest commandRequest = new CommandRequest((short) 728, (byte) 5, param.toBytes());

        CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);
        List<ErrorViewData> list = (List<ErrorViewData>) ViewDataSerializer.unmarshall(res.nullableBody);
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        for (ErrorViewData data : list) {
            Map<String, Object> map = new HashMap<String, Object>();
            // The numeric error type is turned into its display name through ErrorTypeDef.names.
            map.put("errorName", ErrorTypeDef.names.getName(data.errorType));
            // Null message and application name become empty strings so callers always get a
            // String; value and sourceTransactionId are copied unchanged.
            map.put("detailMessage", data.detailMessageOrNull != null ? data.detailMessageOrNull : "");
            map.put("applicationName", data.applicationNameOrNull != null ? data.applicationNameOrNull : "");
            map.put("value", data.valueOrN1);
            map.put("sourceTransactionId", data.sourceTransactionIdOrZero);
            // A profile index of -1 becomes an empty string; any other value is zero-padded to at
            // least four digits, e.g. 7 gives "0007", 123 gives "0123" and 12345 stays "12345".
            map.put("profileIndex", data.profileIndexOrN1 != -1 ? String.format("%1$04d", data.profileIndexOrN1) : "");
            result.add(map);
        }

        return result;
    }

    // 아래부터 API Setting

    @Override
    public List<Map<String, Object>> getProfileAPIList(short sid) throws DataServerException {
        // Same command as getApiSettingList, sent with a zero-length body.
        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 43, new byte[0]);

        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        TLIST tmpList = CommandResponseUtil.getDataAsTLIST(DataServerCommandCaller.call(sid, commandRequest, 30000));

        // Each TLIST element is cast to TMAP and converted with toMap, keeping list order; an
        // element of another type throws ClassCastException.
        for (int i = 0; i < tmpList.size(); i++) {
            TMAP tm = (TMAP) tmpList.get(i);
            list.add((Map<String, Object>) (tm.toMap()));
        }

        return list;
    }

    /**
     * Returns null for a null or empty input; otherwise an array of the same length where index i
     * holds the format object built for profiles[i].
     */
    @Override
    public PiDataFormat[] formatProfile(short sid, long stime, long etime, PiData[] profiles, byte xtype) throws DataServerException {
        if (profiles == null || profiles.length == 0) {
            return null;
        }

        // One set per text kind, filled in the first pass and handed over as arrays to the text
        // lookups below.
        IntSet methodHashes = new IntSet(107, 1.0f);
        IntSet sqlHashes = new IntSet(107, 1.0f);
        IntSet externalCallHashes = new IntSet(107, 1.0f);

        // Extract hash codes
        for (PiData p : profiles) {
            // First pass: only method (16), SQL (48) and external-call (32) entries carry hashes
            // that need text; method keys of zero are skipped, while SQL keys and naming hashes
            // are added whatever their value. Other types are left alone here.
            switch (p.type) {
                case 16:
                    int keyOrZero = ((PiMethod) p).key;
                    if (keyOrZero != 0) {
                        methodHashes.put(keyOrZero);
                    }
                    break;
                case 48:
                    sqlHashes.put(((PiSql) p).key);
                    break;
                case 32:
                    externalCallHashes.put(((PiExternalCall) p).namingHash);
                    break;
            }
        }

        // The three lookups must finish before the second loop, since the method, SQL and
        // external-call formatters read these maps; each lookup gets its own new
        // CommandCallTimeout.
        TYPE_MAP methods = textDataService.getTexts(sid, stime, etime, methodHashes.toArray(), (byte) 1, new CommandCallTimeout());
        TYPE_MAP sqls = textDataService.getTexts(sid, stime, etime, sqlHashes.toArray(), (byte) 2, new CommandCallTimeout());
        TYPE_MAP txCalls = textDataService.getTexts(sid, stime, etime, externalCallHashes.toArray(), (byte) 5, new CommandCallTimeout());

        PiDataFormat[] piDataFormat = new PiDataFormat[profiles.length];
        int max = profiles.length;
        for (int i = 0; i < max; i++) {
            // Second pass: each entry is cast to the concrete class matching its type. Method,
            // method-return and method-parameter entries all resolve names through the method text
            // map with xtype, SQL entries get the language type derived from xtype, and DB
            // messages are built through PiDbMessageAction.createFormat.
            switch (profiles[i].type) {
                case -128:
                    piDataFormat[i] = new PiFileFormat((PiFile) profiles[i]);
                    break;
                case -112:
                    piDataFormat[i] = new PiSocketFormat((PiSocket) profiles[i]);
                    break;
                case -96:
                    piDataFormat[i] = new PiExceptionFormat((PiException) profiles[i]);
                    break;
                case -80:
                    piDataFormat[i] = new PiThreadFormat((PiThread) profiles[i]);
                    break;
                case -32:
                    piDataFormat[i] = new PiMethodReturnFormat((PiMethodReturn) profiles[i], methods, xtype);
                    break;
                case -48:
                    piDataFormat[i] = new PiMethodParameterFormat((PiMethodParameter) profiles[i], methods, xtype);
                    break;
                case 16:
                    piDataFormat[i] = new PiMethodFormat((PiMethod) profiles[i], methods, xtype);
                    break;
                case 48:
                    piDataFormat[i] = new PiSqlFormat((PiSql) profiles[i], sqls, LanguageTypeFromXType.toLanguageType(xtype));
                    break;
                case 64:
                    piDataFormat[i] = new PiSqlFetchFormat((PiSqlFetch) profiles[i]);
                    break;
                case 32:
                    piDataFormat[i] = new PiExternalCallFormat((PiExternalCall) profiles[i], txCalls);
                    break;
                case 80:
                    piDataFormat[i] = new PiMessageFormat((PiMessage) profiles[i]);
                    break;
                case 96:
                    piDataFormat[i] = PiDbMessageAction.createFormat((PiDBMessage) profiles[i]);
                    break;
                case 3:
                    piDataFormat[i] = new PiBatchFormat((PiBatch) (Object) profiles[i]);
                    break;
                case 2:
                    piDataFormat[i] = new PiAsyncCallFormat((PiAsyncCall) (Object) profiles[i]);
                    break;
                case 1:
                    piDataFormat[i] = new PiErrorFormat((PiError) profiles[i]);
                    break;
                case -64:
                    throw new RuntimeException();
                // Any type not listed above throws with the type in the message, so one unknown
                // entry fails the whole call and no partial array is returned.
                default:
                    throw new RuntimeException("Unknown Type - " + profiles[i].type);
            }
        }
        return piDataFormat;
    }

    /**
     * Unlike the other methods, the request body is a request object built from the transaction id
     * and collection time and marshalled with ViewDataSerializer; the reply body is decoded
     * straight to CICSMetricsResponse.
     */
    @Override
    public CICSMetricsResponse getCICSMetrics(short domainId, long transactionId, long collectionTime) throws DataServerException {
        CICSMetricsByJenniferTransactionIdRequest param = new CICSMetricsByJenniferTransactionIdRequest(transactionId, collectionTime);
        CommandRequest request = new CommandRequest((short) 747, (byte) 3, ViewDataSerializer.marshall(param));
        return (CICSMetricsResponse) ViewDataSerializer.unmarshall(DataServerCommandCaller.call(domainId, request, 30000).nullableBody);
    }
}
