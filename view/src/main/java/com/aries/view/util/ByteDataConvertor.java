/*
 * Encodes transaction records for the xview into one byte payload, either from a
 * TransactionBySession message (getXview) or from cached lists held in an XCacheQueue
 * (getXviewForCache). Both paths write the same header fields in the same order and the same
 * per-record field layout. Records are buffered in a separate stream because the header's count is
 * only known after the loop, and that stream is appended to the header at the end. The cache path
 * also filters by time window, oids, a resume txid and topology, and stops at a send cap.
 */
package com.aries.view.util;

import aries.core.OID;
import aries.lang.profile.IpPort;

import com.aries.data.rawdata.IncomingRemoteCallInfoRawData;
import com.aries.data.rawdata.OutgoingRemoteCallInfoRawData;
import com.aries.data.viewdata.TransactionViewData;
import com.aries.protocol.fbs.Transaction;
import com.aries.protocol.fbs.TransactionBySession;
import com.aries.view.Logger;
import com.aries.view.cache.XViewByteConvertor;
import com.aries.view.cache.XViewCacheList;
import com.aries.view.cache.xview.XCacheQueue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ByteDataConvertor {


    /**
     * Soft cap per search call: once more than this many records are written, the scan stops at
     * the first passing record whose collectTime is later than the last written one, so records
     * sharing a timestamp stay on one page.
     */
    private static final int RECOMMAND_XVIEW_SEND_COUNT = 4000;

    /**
     * Writes the message's records in order, minus those dropped by the txid rule, then the
     * header; searchingTime, a long, is stored with setdouble.
     */
    public static byte[] getXview(String chartkey, String requestKey, short sid,
                                  boolean isPreviousData, TransactionBySession records, boolean hasNext, long searchingTime,
                                  boolean xviewCacheDone, long stime, boolean hasTxid, long txid) throws IOException {
        // out takes the header and listOut the records; they are joined only after listCount is
        // final.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream listOut = new ByteArrayOutputStream();

        XViewByteConvertor convertor = new XViewByteConvertor();
        int listCount = 0;
        Transaction record;

        boolean isStart = false;

        for (int i = 0, size = records.transactionsLength(); i < size; i ++) {


            // When querying paging data after outside of the xviews index, there may be duplicate data in the index of the xviews and the paging query area, so ignore data up to the index point of the xview
            record = records.transactions(i);
            long endTime = record.collectTime();
            // Only records at exactly stime are affected: with stime 1000 and txid 7, records at
            // 1000 with ids 5, 7, 9 give skip, skip (the marker itself), write. If txid never
            // appears, every record at stime is dropped.
            if (hasTxid && endTime == stime && record.id() == txid) {
                isStart = true;
                continue;
            } else if (hasTxid && endTime == stime && !isStart) {
                continue;
            }
            // This field order must stay identical to the per-record layout in search, because
            // both produce the same payload format.
            convertor.setint(listOut, record.instanceOid());
            fillBizOids(listOut, convertor, record);
            convertor.setdouble(listOut, record.collectTime());
            convertor.setdouble(listOut, record.agentEndTime());
            convertor.setint(listOut, record.elapsedTime());
            convertor.setint(listOut, record.sqlTime());
            convertor.setint(listOut, record.fetchTime());
            convertor.setint(listOut, record.externalCallTime());

            convertor.setint(listOut, record.cpuTime());
            convertor.setint(listOut, record.frontEndElapsedTimeOrZero());
            convertor.setint(listOut, record.networkTimeOrZero());
            convertor.setint(listOut, record.applicationNameKey());
            convertor.setint(listOut, record.userIdKeyOrZero());
            convertor.setshort(listOut, record.mostImportantErrorTypeOrZero());
            fillIpAddress(listOut, convertor, record);
            convertor.setstring(listOut, record.userIdOrNull());
            fillGuid(listOut, convertor, record);
            convertor.setstring(listOut, record.applicationName());
            convertor.setstring(listOut, String.valueOf(record.id()));
            convertor.setstring(listOut, String.valueOf(record.wmonidOrZero()));
            // A missing cicsRelation writes zero for both CPU times, so every record keeps the
            // same field count.
            long generalCpuTime = record.cicsRelation() == null ? 0L :  record.cicsRelation().generalCpuTime();
            long javaCpuTime =   record.cicsRelation() == null ? 0L :  record.cicsRelation().javaCpuTime();
            convertor.setlong(listOut, generalCpuTime);
            convertor.setlong(listOut, javaCpuTime);
            convertor.setlong(listOut, record.batchTime());
            convertor.setint(listOut, record.batchCount());

            listCount++;


        }

        // The count written here covers only the records that passed the txid rule.
        convertor.setstring(out, chartkey);
        convertor.setstring(out, requestKey);
        convertor.setshort(out, sid);
        convertor.setboolean(out, hasNext);
        convertor.setboolean(out, isPreviousData);
        convertor.setint(out, listCount);
        convertor.setdouble(out, searchingTime);
        convertor.setboolean(out, xviewCacheDone);
        listOut.writeTo(out);

        return out.toByteArray();
    }

    private static void fillGuid(ByteArrayOutputStream listOut, XViewByteConvertor convertor, Transaction record) throws IOException {
        // Copies the guid bytes and decodes them with the platform default charset; an empty guid
        // is still written, as an empty string.
        int length = record.guidOrNullLength();
        if (length > 0) {
            byte[] guid = new byte[length];
            for (int i=0; i< length; i++) {
                guid[i] = record.guidOrNull(i);
            }
            convertor.setstring(listOut, new String(guid));
        } else {
            convertor.setstring(listOut, "");
        }
    }

    private static void fillIpAddress(ByteArrayOutputStream listOut, XViewByteConvertor convertor, Transaction record) throws IOException {
        // A single zero byte stands for no address; otherwise the length byte is followed by
        // exactly that many raw bytes.
        if (record.ipAddressOrNullLength() == 0) {
            convertor.setbyte(listOut, (byte) 0);
        } else {
            convertor.setbyte(listOut, (byte) record.ipAddressOrNullLength());
            byte[] ipAddress = new byte[record.ipAddressOrNullLength()];
            for (int i=0; i<record.ipAddressOrNullLength(); i++) {
                ipAddress[i] = record.ipAddressOrNull(i);
            }
            convertor.setbytes(listOut, ipAddress);
        }
    }

    private static void fillBizOids(ByteArrayOutputStream listOut, XViewByteConvertor convertor, Transaction record) throws IOException {
        int bizOidCount = record.bizOidSetLength();
        // Only the low 8 bits of the count survive the cast; a zero count writes no oid ints.
        convertor.setbyte(listOut, (byte) bizOidCount);
        if (bizOidCount > 0) {
            for (int i=0; i<bizOidCount; i++) {
                convertor.setint(listOut, record.bizOidSet(i));
            }
        }
    }

    /**
     * Reads cached records from stime on, old lists first and then current ones, and returns
     * "byte" (the payload), "lastEndTime" (collectTime of the last written record, or 0) and
     * "isNext" (true when the send cap stopped the scan). The header always reports previous as
     * false and done as true.
     */
    public static Map<String, Object> getXviewForCache(String chartkey, String requestKey, short sid, Map<String, int[]> oidMap,
                                                       XCacheQueue queue, long stime, long etime, boolean hasTxid, long txid, JSONObject topologyInfo) throws IOException, JSONException {
        Map<String, Object> result = new HashMap<>();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream listOut = new ByteArrayOutputStream();
        XViewByteConvertor convertor = new XViewByteConvertor();
        convertor.setstring(out, chartkey);
        convertor.setstring(out, requestKey);
        convertor.setshort(out, sid);
        int[] instanceOidList = null;
        int[] businessOidList = null;

        // Only one oid filter applies: an "instance" entry wins over "business". The chosen array
        // is sorted in place, changing the array in the caller's map, because search looks ids up
        // by binary search.
        if (oidMap != null) {
            if (oidMap.containsKey("instance")) {
                instanceOidList = oidMap.get("instance");
                Arrays.sort(instanceOidList);
            } else if (oidMap.containsKey("business")) {
                businessOidList = oidMap.get("business");
                Arrays.sort(businessOidList);
            }
        }
        long lastEndTime = 0L;
        boolean isNext = false;
        int count = 0;
        if (queue != null && queue.searchOld(stime) != null) {
            SearchResult sr = null;
            Iterator<XViewCacheList> iterator = queue.searchOld(stime).iterator();
            sr = search(convertor, iterator, listOut, stime, etime, hasTxid, txid, topologyInfo, instanceOidList, businessOidList);
            // Values are taken only when positive, so a search that writes nothing keeps
            // lastEndTime and count from the earlier one.
            if (sr.lastEndTime > 0L) {
                lastEndTime = sr.lastEndTime;
            }
            if (sr.isNext) {
                isNext = true;
            }
            if (sr.count > 0) {
                count += sr.count;
            }
        }
        // Current lists are skipped once the old lists hit the cap; otherwise their records follow
        // the old ones in listOut and a positive lastEndTime overrides the old one.
        if (queue != null && queue.searchCurrent(stime) != null && !isNext) {
            SearchResult sr = null;
            Iterator<XViewCacheList> iterator = queue.searchCurrent(stime).iterator();

            sr = search(convertor, iterator, listOut, stime, etime, hasTxid, txid, topologyInfo, instanceOidList, businessOidList);
            if (sr.lastEndTime > 0L) {
                lastEndTime = sr.lastEndTime;
            }
            if (sr.isNext) {
                isNext = true;
            }
            if (sr.count > 0) {
                count += sr.count;
            }
        }

        convertor.setboolean(out, isNext); // hasNext
        convertor.setboolean(out, false); // previous
        // Each search counts from zero, so the cap applies to each source separately and this is
        // their sum.
        convertor.setint(out, count);
        convertor.setdouble(out, lastEndTime);
        convertor.setboolean(out, true); // xviewDone
        listOut.writeTo(out);
        result.put("lastEndTime", lastEndTime);
        result.put("byte", out.toByteArray());
        result.put("isNext", isNext);
        return result;
    }

    /**
     * Walks the cache lists and writes each record that passes, in order, the start time, the
     * etime stop, the oid filter, the txid rule, the topology filter and the send cap. sr returns
     * the count written, the last collectTime written and whether the cap ended the scan.
     */
    private static SearchResult search(XViewByteConvertor convertor, Iterator<XViewCacheList> iterator, ByteArrayOutputStream listOut, long stime, long etime, boolean hasTxid, long txid, JSONObject topologyInfo, int[] instanceOidList, int[] businessOidList) throws JSONException, IOException {
        SearchResult sr = new SearchResult();
        boolean isDone = false;
        int count = 0;

        while (iterator.hasNext()) {
            XViewCacheList tempCacheList = null;
            // If the list is modified during iteration, the exception is logged and tempCacheList
            // stays null, so the break below ends this source early without setting isNext.
            try {
                tempCacheList = iterator.next();
            } catch (ConcurrentModificationException e) {
                Logger.warn(e);
            }
            if (tempCacheList == null) break;
            long cacheEndTime = tempCacheList.getEndTime();
            // Whole lists ending before stime are skipped without looking at their records.
            if (cacheEndTime < stime) {
                continue;
            }

            List<TransactionViewData> list = tempCacheList.getList();
            // Declared per cache list, so the txid rule restarts in each list.
            boolean isStart = false;

            for (TransactionViewData transactionViewData : list) {
                long endTime = transactionViewData.collectTime;
                if (endTime < stime) {
                    continue;
                }
                // etime of 0 or less means no upper bound; otherwise the first record at or after
                // etime ends the whole search, not just this list.
                if (etime > 0L && endTime >= etime) {
                    isDone = true;
                    break;
                }


                if (instanceOidList != null) {
                    // Relies on the caller's sort; a negative index means the instance is outside
                    // the filter.
                    int searchIndex = Arrays.binarySearch(instanceOidList, transactionViewData.instanceOid);
                    if (searchIndex < 0) {
                        continue;
                    }
                }

                if (businessOidList != null) {
                    int searchIndex = -1;
                    // Kept if any business id is in the filter; a record with no business ids
                    // leaves searchIndex at -1 and is dropped.
                    for (int bizId : transactionViewData.bizOidSet.bizIds) {
                        searchIndex = Arrays.binarySearch(businessOidList, bizId);
                        if (searchIndex >= 0) {
                            break;
                        }
                    }
                    if (searchIndex < 0) {
                        continue;
                    }

                }

                // When querying paging data after outside of the xviews index, there may be duplicate data in the index of the xviews and the paging query area, so ignore data up to the index point of the xview
                if (hasTxid && endTime == stime && transactionViewData.id == txid) {
                    // Same resume rule as getXview: at stime, records before the txid marker and
                    // the marker itself are not written.
                    isStart = true;
                    continue;
                } else if (hasTxid && endTime == stime && !isStart) {
                    continue;
                }

                if (topologyInfo != null) {
                    // partial xview
                    boolean isInclude = false;
                    // With an "oid" array, a record is kept when its instance oid equals any
                    // entry; oid [3, 8] keeps instance 8 and drops instance 5.
                    if(topologyInfo.has("oid")){
                        JSONArray oidsJSON=topologyInfo.getJSONArray("oid");
                        for(int i = 0; i < oidsJSON.length(); i ++){
                            if(isCheckForTopology(transactionViewData.instanceOid, oidsJSON.getInt(i))){
                                isInclude = true;
                            }
                        }
                        if(!isInclude){
                            continue;
                        }
                    }else{
                        // Otherwise each key is an instance oid mapped to an edge. Every key must
                        // parse as an int and every edge must hold "incoming" and "outgoing"
                        // arrays, since both are read before the oid comparison and a missing one
                        // throws JSONException.
                        Iterator oids = topologyInfo.keys();
                        IncomingRemoteCallInfoRawData incomingRemoteCallInfo = transactionViewData.incomingRemoteCallInfoOrNull;
                        List<OutgoingRemoteCallInfoRawData> outgoingRemoteCallInfos= transactionViewData.outgoingRemoteCallInfosOrNull;
                        while(oids.hasNext()){
                            String oid = oids.next().toString();
                            JSONObject edge=topologyInfo.getJSONObject(oid);
                            JSONArray incomingArray=edge.getJSONArray("incoming");
                            JSONArray outgoingArray=edge.getJSONArray("outgoing");
                              // Only the edge keyed by the record's own instance oid can include
                              // it.
                              if(transactionViewData.instanceOid != Integer.parseInt(oid)){
                                  continue;
                              }


                              if(incomingRemoteCallInfo != null){
                                for(int i =0; i < incomingArray.length(); i++){
                                    JSONObject incoming = incomingArray.getJSONObject(i);
                                    // Both the caller domain id and the caller oid must equal the
                                    // entry's httpCallerSid and httpCallerOid.
                                    if (incomingRemoteCallInfo.callerDomainId == incoming.getInt("httpCallerSid")
                                            && incomingRemoteCallInfo.callerOid == incoming.getInt("httpCallerOid") ) {
                                        isInclude = true;
                                    }
                                }
                              }

                               if(outgoingRemoteCallInfos != null){

                                for (int i = 0; i < outgoingArray.length(); i ++) {
                                    JSONObject outgoing = outgoingArray.getJSONObject(i);

                                    for (OutgoingRemoteCallInfoRawData outgoingRemoteCallInfo : outgoingRemoteCallInfos) {

                                        // Matches on call type and method hash; a call with an
                                        // IpPort must also match ipAddressOrEmpty and portOrZero,
                                        // while one without it matches on type and hash alone.
                                        if (outgoingRemoteCallInfo.remoteCallType == outgoing.getLong("remoteCallType")
                                                && outgoingRemoteCallInfo.fullMethodDescriptionHashKeyOrZero == outgoing.getLong("customMethodDescHashOrZero") ){
                                            IpPort ipPort = outgoingRemoteCallInfo.remoteIpPortOrNull;
                                            if(ipPort != null){
                                                if (ipPort.ipAddress.equals(outgoing.getString("ipAddressOrEmpty"))
                                                        && ipPort.port == outgoing.getInt("portOrZero"))
                                                    isInclude = true;
                                            } else{
                                                isInclude = true;
                                            }
                                        }
                                    }

                                }
                            }
                        }
                        if (!isInclude) {
                            continue;
                        }
                    }

                }

                // Once 4001 records are written, later ones are still written while their
                // collectTime equals the last written; the first later record sets isNext, is not
                // written and stops the search.
                if (count > RECOMMAND_XVIEW_SEND_COUNT && sr.lastEndTime < endTime) {
                    sr.isNext = true;
                    isDone = true;
                    break;
                }

                // Same layout as getXview, with business oids from getAllOids and the guid and
                // address from the view data's arrays.
                OID[] bizOidArray = transactionViewData.bizOidSet.getAllOids();

                convertor.setint(listOut, transactionViewData.instanceOid);

                int bizOidLength = bizOidArray.length;
                convertor.setbyte(listOut, (byte) bizOidLength);
                if (bizOidLength > 0) {
                    for (int i=0; i<bizOidArray.length; i++) {
                        OID bizOid = bizOidArray[i];
                        convertor.setint(listOut, bizOid.getOid());
                    }
                }



                convertor.setdouble(listOut, transactionViewData.collectTime);

                convertor.setdouble(listOut, transactionViewData.agentEndTime);
                convertor.setint(listOut, transactionViewData.elapsedTime);
                convertor.setint(listOut, transactionViewData.sqlTime);
                convertor.setint(listOut, transactionViewData.fetchTime);
                convertor.setint(listOut, transactionViewData.externalCallTime);
                convertor.setint(listOut, transactionViewData.cpuTime);
                convertor.setint(listOut, transactionViewData.frontEndElapsedTimeOrZero);
                convertor.setint(listOut, transactionViewData.networkTimeOrZero);
                convertor.setint(listOut, transactionViewData.applicationNameKey);
                convertor.setint(listOut, transactionViewData.userIdKeyOrZero);
                convertor.setshort(listOut, transactionViewData.mostImportantErrorTypeOrZero);
                // A null address gives a single zero byte, as in fillIpAddress.
                if (transactionViewData.ipAddressOrNull == null) {
                    convertor.setbyte(listOut, (byte) 0);
                } else {
                    convertor.setbyte(listOut, (byte) transactionViewData.ipAddressOrNull.length);
                    convertor.setbytes(listOut, transactionViewData.ipAddressOrNull);
                }
                convertor.setstring(listOut, transactionViewData.userIdOrNull);
                // A null guid becomes an empty string; otherwise it is decoded with the platform
                // default charset, as in fillGuid.
                convertor.setstring(listOut, transactionViewData.guidOrNull != null ? new String(transactionViewData.guidOrNull) : "");
                convertor.setstring(listOut, transactionViewData.applicationName);
                convertor.setstring(listOut, String.valueOf(transactionViewData.id));
                convertor.setstring(listOut, String.valueOf(transactionViewData.wmonidOrZero));
                long generalCpuTime = transactionViewData.cicsRelationOrNull == null ? 0L :  transactionViewData.cicsRelationOrNull.generalCpuTime();
                long javaCpuTime =   transactionViewData.cicsRelationOrNull == null ? 0L :  transactionViewData.cicsRelationOrNull.javaCpuTime();
                convertor.setlong(listOut, generalCpuTime);
                convertor.setlong(listOut, javaCpuTime);
                convertor.setlong(listOut, transactionViewData.batchTime);
                convertor.setint(listOut, transactionViewData.batchCount);


                count++;

                // Ends as the collectTime of the last record written, which the cap check compares
                // against.
                sr.lastEndTime = transactionViewData.collectTime;
            }
            // A stop from etime or the cap only leaves the inner loop, so it is repeated here to
            // stop taking further lists.
            if (isDone) break;
        }
        sr.count = count;
        return sr;
    }

    /**
     * Plain equality between the record's instance oid and one topology node oid.
     */
    private static boolean isCheckForTopology(int oid, int nodeOid) {
        if (nodeOid == oid) {
            return true;
        }
        return false;
    }

}
