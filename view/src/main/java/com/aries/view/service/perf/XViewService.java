/*
 * Declares the operations for finding transaction records, their profiles and error lists, and for
 * managing profile targets and API name settings. Every method takes a short sid first and
 * declares DataServerException, so each call must handle a failed server call. Lookups come in
 * variants keyed by time range, single timestamp, txid, remote call key or GUID bytes.
 * Target-profile settings come in parallel list, get, set and remove groups for methods, user ids
 * and GUIDs.
 */
package com.aries.view.service.perf;

import aries.lang.TLIST;
import aries.lang.TMAP;

import com.aries.data.lang.profile.PiData;
import com.aries.data.viewdata.CICSMetricsResponse;
import com.aries.data.viewdata.TransactionViewData;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.service.ViewDataResponseFuture;
import com.aries.view.wrapper.PiDataFormat;

import java.util.List;
import java.util.Map;

public interface XViewService {

    List<TransactionViewData> searchByTimeRange(short sid, int[] instanceOidList, long fromTime, long toTime) throws DataServerException;

    /**
     * Returns a ViewDataResponseFuture rather than the list itself, so the caller reads the
     * matching records from the future once they arrive.
     */
    ViewDataResponseFuture<List<TransactionViewData>> searchKeys(short sid, long fromTime, long toTime, long[] keys)
          throws DataServerException;

    TransactionViewData searchByTxid(short sid, long fromTime, long toTime, long txid) throws DataServerException;

    /**
     * Overload that takes one timestamp instead of a fromTime and toTime range for the same txid
     * lookup.
     */
    TransactionViewData searchByTxid(short sid, long timestamp, long txid) throws DataServerException;

    TransactionViewData searchCallerByRemoteCallKey(short sid, long timestamp, String remoteCallKey) throws DataServerException;

    TransactionViewData searchReceiverByRemoteCallKey(short sid, long timestamp, String remoteCallKey) throws DataServerException;
    
    /**
     * Takes the GUID list as raw bytes with a single timestamp and returns a Map. searchByGuidList
     * below takes a time range and returns a List instead.
     */
    Map<String, Object> searchByGuidListWithStatus(short sid, long timestamp, byte[] guidList) throws DataServerException;

    List<TransactionViewData> searchByGuidList(short sid, long fromTime, long toTime, byte[] guidList) throws DataServerException;

    TMAP searchByTxidClient(short sid, long fromTime, long toTime, long txid) throws DataServerException;

    Map<String, Object> getProfileV2(short sid, long fromTime, long toTime, long txid) throws DataServerException;

    List<Object> listTargetMethodProfile(short sid, boolean isDebug) throws DataServerException;

    Map<String, Object> getTargetMethodProfile(short sid, boolean ignore, byte type, String text, byte languageType) throws DataServerException;

    /**
     * paramIndex, insList and methodNames are passed as separate arrays side by side, and the
     * boolean result reports the outcome of the set.
     */
    boolean setTargetMethodProfile(short sid, boolean ignore, byte type, String text, byte languageType, boolean retStatus, int[] paramIndex, int[] insList, String[] methodNames) throws DataServerException;

    boolean removeTargetMethodProfile(short sid, boolean ignore, byte type, String text, byte languageType) throws DataServerException;

    List<Object> listTargetUserIdProfile(short sid) throws DataServerException;

    Map<String, Object> getTargetUserIdProfile(short sid, byte languageType, String method) throws DataServerException;

    /**
     * Shares its parameter shape with setTargetGuidProfile, but it lacks the ignore flag, type,
     * text and methodNames that the method-profile setter takes.
     */
    boolean setTargetUserIdProfile(short sid, byte languageType, String method, boolean retStatus, int[] paramIndex, int[] insList) throws DataServerException;

    boolean removeTargetUserIdProfile(short sid, byte languageType, String method) throws DataServerException;

    List<Object> listTargetGuidProfile(short sid) throws DataServerException;

    Map<String, Object> getTargetGuidProfile(short sid, byte languageType, String method) throws DataServerException;

    boolean setTargetGuidProfile(short sid, byte languageType, String method, boolean retStatus, int[] paramIndex, int[] insList) throws DataServerException;

    boolean removeTargetGuidProfile(short sid, byte languageType, String method) throws DataServerException;

    List<Map<String, Object>> getProfileAPIList(short sid) throws DataServerException;

    boolean setProfileAPI(short sid, byte languageType, String methodPattern, String apiName) throws DataServerException;

    boolean removeProfileAPI(short sid, byte languageType, String methodPattern) throws DataServerException;

    TLIST getApiSettingList(short sid) throws DataServerException;

    List<Map<String, Object>> getXViewErrorList(short sid, long txid, long stime, long etime, long time) throws DataServerException;

    PiDataFormat[] formatProfile(short sid, long stime, long etime, PiData[] piList, byte xtype) throws DataServerException;

    CICSMetricsResponse getCICSMetrics(short sid, long fromTime, long toTime) throws DataServerException;

}
