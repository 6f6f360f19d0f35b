/*
 * Streams transaction search results to a browser over a WebSocket as binary frames. Each JSON
 * request goes one of two ways. It either opens a paged search session on the data server, run on
 * the dashboard chart executor, or it reads the view server's own per-sid cache and sends chunks
 * on the calling thread. Both paths narrow the requested instance ids to the user's group targets
 * through restrictToGroupTargets. A failed or timed-out send ends a stream quietly, and other
 * errors on the listener thread are logged.
 */
package com.aries.view.websocket;

import aries.util.Cast;

import com.aries.data.viewdata.SearchXViewBySessionSearchCondition;
import com.aries.protocol.fbs.TransactionBySession;
import com.aries.view.Logger;
import com.aries.view.cache.xview.XCacheManager;
import com.aries.view.cache.xview.XCacheQueue;
import com.aries.view.concurrent.ChartCallable;
import com.aries.view.concurrent.ConfiguredExecutors;
import com.aries.view.config.ConfigValue;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.domain.LoginUser;
import com.aries.view.service.DomainService;
import com.aries.view.service.perf.XViewSearchBySessionUsingFlatBuffers;
import com.aries.view.service.perf.XViewSearcherBySession;
import com.aries.view.util.ByteDataConvertor;
import com.aries.view.util.JSONUtil;
import com.aries.view.util.StringUtils;
import com.aries.view.websocket.command.Ryan;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import javax.servlet.ServletContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BigDataHandler extends AbstractWebsocketHandler {

    private DomainService domainService;
    /**
     * Queried per request for whether a sid is cached and for that sid's cache queue.
     */
    private XCacheManager xviewCacheManager = XCacheManager.create();

    BigDataHandler(ServletContext context, LoginUser user) {
        super(context, user, WebsocketType.BIGDATA);
        domainService = webApplicationContext.getBean(DomainService.class);
    }

    @Override
    protected void onOpenProcess() {
    }

    @Override
    protected void onCloseProcess(String reason) {
    }

	@Override
	public void onMessageProcess(String message) {

		// Empty messages and the literal text "undefined" are dropped before any JSON parsing.
		if(StringUtils.isEmpty(message) || "undefined".equals(message)) {
            return;
        }

		try {
            JSONObject msg = new JSONObject(message);
            // Messages carrying a "pingpoing" key are ignored before any other field is read.
            if(msg.has("pingpoing")) {
                return;
            }
            boolean isAnalysisXview = new Cast(msg.optBoolean("isAnalysisXview", false)).cboolean();
            JSONObject topologyInfo = msg.has("topologyInfo") ? (JSONObject) msg.getJSONObject("topologyInfo") : null;
            // The data server is used for an analysis request, a sid not in the cache, a time
            // range outside the cached window with no topologyInfo, or cache use switched off
            // through Ryan.INSTANCE. Every other request is served from cache. A missing "sid"
            // makes msg.get throw, which lands in the catch below.
            if(isAnalysisXview || !xviewCacheManager.isCached(new Cast(msg.get("sid")).cshort()) || (!checkInRecentCachedTime(msg) && topologyInfo == null) || !Ryan.INSTANCE.getEnableUsingXViewCache()) {
                searchByDataServer(msg);
            } else {
                searchByViewServerCache(msg);
            }

        } catch(Exception e) {
            // Only the cache path and request parsing fail here; the data-server search runs on an
            // executor, so its exceptions do not reach this catch.
            Logger.warn(this.getClass().getName());
            Logger.warn(e);
        }

	}

    private boolean checkInRecentCachedTime(JSONObject msg) throws JSONException {
        long current = System.currentTimeMillis();
        // The window is the configured cache range plus 10 seconds of margin.
        long xviewCachedRangeTime = ConfigValue.getXViewRangeMSOnCache() + (10 * 1000);
        long stime = new Cast(msg.get("stime")).clong();
        long etime = new Cast(msg.get("etime")).clong();
        // With a cache range of 600000 ms the window is 610000 ms; at a current time of
        // 1,000,000,000 ms, stime must exceed 999,390,000, and etime must be 0 (open-ended) or
        // also exceed that bound.
        return stime > current - xviewCachedRangeTime && etime == 0 || stime > current - xviewCachedRangeTime && etime > current - xviewCachedRangeTime;
    }

    private void searchByDataServer(JSONObject msg) {
        // Submitted asynchronously, so onMessageProcess returns at once and the listener thread is
        // not held for the search.
        ConfiguredExecutors.dashboardChartDataExecutor.submit(new ChartCallable(msg) {
            @Override
            public void callChartData() throws JSONException, IOException, DataServerException {
                callXViewChartData();
            }

            private void callXViewChartData() throws JSONException, DataServerException, IOException {

                String chartKey = command.getString("key");
                String requestKey = command.getString("requestKey");
                short sid = new Cast(command.get("sid")).cshort();
				long stime = new Cast(command.get("stime")).clong();
				long etime = new Cast(command.get("etime")).clong();
				boolean isRealtimeXview = new Cast(command.optBoolean("isRealtimeXview", false)).cboolean();
                boolean isPreviousData = new Cast(command.get("isPreviousData")).cboolean();
                boolean hasTxid = new Cast(command.optBoolean("hasTxid", false)).cboolean();
                long txid = new Cast(command.optLong("txid", 0)).clong();
                // Only passed on to getXview; this path searches the data server even when the sid
                // is cached.
                boolean xviewCacheDone = xviewCacheManager.isCached(sid);

                int minResponseTime = command.has("minResponseTime") ? new Cast(command.get("minResponseTime")).cint() : 0;
                // Realtime requests use the domain's minimum response time instead of the
                // requested one. Open-ended ones (etime 0) reach back at most 1000*60*60*2 =
                // 7,200,000 ms, so an stime five hours back becomes now minus two hours.
                if(isRealtimeXview) {
                    minResponseTime = domainService.getMinTimeForDomain(sid).getMinTime();
                    if(etime == 0) {
                        stime = Math.max(stime, (System.currentTimeMillis() - 1000 * 60 * 60 * 2));
                    }
                }

                Map<String, int[]> oids = command.has("oid") ? convertOidArray((JSONObject) command.get("oid")) : null;
                // For a grouped user's realtime request, the client's "oid" selection is replaced
                // by the group's targets for this sid, which is null when the group lists none.
                if(isRealtimeXview && user != null && user.getGroup() != null) {
                    oids = getOidsOrNull(sid);
                }
                // Without a group the oids pass through unchanged, possibly null; with one, the
                // request cannot reach instances outside the group.
                oids = restrictToGroupTargets(sid, oids);

                // An end time in the future or 0 becomes now, so the search range always closes at
                // the present.
                if(etime > System.currentTimeMillis() || etime == 0) {
                    etime = System.currentTimeMillis();
                }

                JSONObject filter = new JSONObject();
				if(command.has("searchCondition")) {
					filter = (JSONObject) command.getJSONObject("searchCondition");
				}

				String applicationNameOrNull = filter.optString("applicationName", null);
                String methodOrNull = filter.optString("method", null);
                String sqlOrNull = filter.optString("sql", null);
                String sqlBoundParameterOrInlineParameterOrNull = filter.optString("sqlBoundParameter", null);
                String externalCallOrNull = filter.optString("externalCall", null);
                Boolean excludeBot = filter.optBoolean("excludeBot", false);
                String fileOrNull = filter.optString("file", null);
                String messageOrNull = filter.optString("message", null);

				// The "txid" filter is a comma-separated list; each item is trimmed and parsed
				// with Long.parseLong, and a non-numeric item throws NumberFormatException out of
				// the task.
				String txidList = filter.optString("txid", null);
                List<Long> txIdFilterEmpty = new ArrayList<>();
				if(txidList != null) {
					String[] arr = txidList.split(",");
					if(arr.length > 0) {
                        for (String item : arr) {
                            txIdFilterEmpty.add(Long.parseLong(item.trim()));
                        }
                    }
				}

				List<String> filterByGuid = createFilter(filter.optString("guid", null));
				List<String> filterByIp = createFilter(filter.optString("ip", null));
				List<String> filterByUserId = createFilter(filter.optString("userId", null));

				// Both lists stay null when no oids are known; a list is empty only when the map
				// lacks that key.
				List<Integer> oidList = null;
				List<Integer> businessList = null;
				if(oids != null) {
					oidList = new ArrayList<>();
					if(oids.containsKey("instance")) {
						int[] _list = oids.get("instance");
						for(int oid : _list) {
							oidList.add(oid);
						}
					}

					businessList = new ArrayList<>();
					if(oids.containsKey("business")) {
						int[] _list = oids.get("business");
						for(int oid : _list) {
							businessList.add(oid);
						}
					}
				}

                sendBytes(sid, stime, etime, minResponseTime, excludeBot, oidList, businessList, applicationNameOrNull, methodOrNull, sqlOrNull, sqlBoundParameterOrInlineParameterOrNull, externalCallOrNull, fileOrNull, messageOrNull, txIdFilterEmpty, filterByGuid, filterByIp, filterByUserId, chartKey, requestKey, isPreviousData, xviewCacheDone, hasTxid, txid);
            }

			private void sendBytes(short sid, long stime, long etime, int minResponseTime, boolean excludeBot, List<Integer> oidList, List<Integer> businessList, String applicationNameOrNull, String methodOrNull, String sqlOrNull, String sqlBoundParameterOrInlineParameterOrNull, String externalCallOrNull, String fileOrNull, String messageOrNull, List<Long> txIdFilterEmpty, List<String> filterByGuid, List<String> filterByIp, List<String> filterByUserId, String chartKey, String requestKey, boolean isPreviousData, boolean xviewCacheDone, boolean hasTxid, long txid) throws DataServerException, IOException {
				// Opens a search session whose id drives every searchNext call and is expired in
				// the finally block.
				long searchSession = XViewSearcherBySession.call(sid, stime, etime, minResponseTime, excludeBot, false, oidList, businessList, applicationNameOrNull, methodOrNull, sqlOrNull, sqlBoundParameterOrInlineParameterOrNull, externalCallOrNull, fileOrNull, messageOrNull, txIdFilterEmpty, filterByGuid, filterByIp, filterByUserId);

				long startTimeByThread = System.currentTimeMillis();
				long totalTimeByDataserver = 0;
				long totalTimeByProcessing = 0;
				long totalTimeByWebsocket  = 0;
				int xviewSearchCount = 0;
				int totalCount = 0;
				SearchXViewBySessionSearchCondition searchCondition = new SearchXViewBySessionSearchCondition(searchSession);

				try {
					// Pages are pulled until one reports complete or the socket closes, so a
					// closed socket stops the search even with pages left.
					while(connectionWithDataCheck.isOpen()) {
						long startTimeByDataServer = System.currentTimeMillis();
						TransactionBySession transactions = XViewSearchBySessionUsingFlatBuffers.searchNext(sid, searchCondition);
						long usedTimeByDataServer = System.currentTimeMillis() - startTimeByDataServer;
						totalTimeByDataserver += usedTimeByDataServer;
						xviewSearchCount++;

						long searchingTime = transactions.searchingTime();
         	  			boolean complete = transactions.complete();

						long startTimeByProcessing = System.currentTimeMillis();
						// Each page becomes one binary frame, with !complete passed along with the
						// page data.
						byte[] byteData = ByteDataConvertor.getXview(chartKey, requestKey, sid, isPreviousData, transactions, !complete, searchingTime, xviewCacheDone, stime, hasTxid, txid);
						long usedTimeByProcessing = System.currentTimeMillis() - startTimeByProcessing;
						totalTimeByProcessing += usedTimeByProcessing;
						try {
							totalCount += transactions.transactionsLength();
							long startTimeByWebsocket = System.currentTimeMillis();
							connectionWithDataCheck.sendBytesByFuture(ByteBuffer.wrap(byteData));
							long usedTimeByWebsocket = System.currentTimeMillis() - startTimeByWebsocket;
							totalTimeByWebsocket += usedTimeByWebsocket;
						} catch(IOException|TimeoutException io) {
							return;
						}

						if(complete) {
							// Timing totals are logged only for results above 100000 transactions
							// in total.
							if(totalCount > 100000) {
								Logger.info("XViewSearchCount=" + xviewSearchCount + ", TotalUnitCount=" + totalCount + ", ThreadUsedTime=" + (System.currentTimeMillis() - startTimeByThread));
								Logger.info("TotalTimeByDataserver=" + totalTimeByDataserver + ", TotalTimeByProcessing=" + totalTimeByProcessing + ", TotalTimeByWebsocket=" + totalTimeByWebsocket);
							}

							break;
						}
					}
				} finally {
					// Runs on every exit: completion, closed socket, failed send or exception.
					XViewSearcherBySession.callExpiring(sid, searchSession);
				}
			}
        });
    }

	/**
	 * Splits a comma list into trimmed items; null gives an empty list, and " a, b" gives [a, b].
	 */
	private List<String> createFilter(String value) {
		if(value == null) {
			return new ArrayList<>();
		} else {
			List<String> list = new ArrayList<>();
			String[] arr = value.split(",");
			if(arr.length > 0) {
				for(String item : arr) {
					list.add(item.trim());
				}
			}
			return list;
		}
	}

    /**
     * Runs on the listener thread, sending consecutive chunks from the sid's cache queue until the
     * converter reports no more.
     */
    private void searchByViewServerCache(JSONObject msg) throws JSONException, IOException {

        String chartKey = msg.getString("key");
        String requestKey = msg.getString("requestKey");
        short sid = new Cast(msg.get("sid")).cshort();
		long stime = new Cast(msg.get("stime")).clong();
		long etime = new Cast(msg.get("etime")).clong();
        boolean hasTxid = new Cast(msg.optBoolean("hasTxid", false)).cboolean();
        long txid = new Cast(msg.optLong("txid",0)).clong();

        // A raw sid of "default" is replaced by the domain's default sid when that is above zero.
        if("default".equals(msg.get("sid")) && domainService.getDefaultSid() > 0) {
            sid = domainService.getDefaultSid();
        }

        // Unlike the data-server path, a missing "oid" falls back to the group's targets for this
        // sid.
        Map<String, int[]> oids = msg.has("oid") ? convertOidArray((JSONObject) msg.get("oid")) : getOidsOrNull(sid);
        oids = restrictToGroupTargets(sid, oids);
        JSONObject topologyInfo = msg.has("topologyInfo") ? (JSONObject) msg.getJSONObject("topologyInfo") : null;

        XCacheQueue queue = xviewCacheManager.get(sid);

        while (true) {
            Map<String, Object> result = ByteDataConvertor.getXviewForCache(chartKey, requestKey, sid, oids, queue, stime, etime, hasTxid, txid, topologyInfo);
            try {
                connectionWithDataCheck.sendBytesByFuture(ByteBuffer.wrap((byte[]) result.get("byte")));
            } catch (IOException | TimeoutException io) {
                return;
            }
            // Each chunk's lastEndTime becomes the next stime, so the next chunk resumes where
            // this one ended.
            stime = (long) result.get("lastEndTime");
            if(!(boolean) result.get("isNext")) {
                return;
            }
        }
	}

    /**
     * Reads the group target JSON, keyed by sid as text with an array of instance ids. A target of
     * {"12":[3,1]} and sid 12 gives {"instance":[3,1]}, unsorted. No group, no key or an empty
     * array gives null.
     */
    private Map<String, int[]> getOidsOrNull(short sid) throws JSONException {
        if(user != null && user.getGroup() != null) {
            JSONObject target = new JSONObject(user.getGroup().getTarget());
            if(target.has(String.valueOf(sid))) {
                List<Integer> oidList = JSONUtil.toList((JSONArray) target.getJSONArray(String.valueOf(sid)));
                if(oidList.size() > 0) {
                    Map<String, int[]> oids = new HashMap<>();
                    int[] oidArr = new int[oidList.size()];
                    for(int i=0,max=oidList.size();i<max;i++) {
                        oidArr[i] = oidList.get(i);
                    }
                    oids.put("instance", oidArr);
                    return oids;
                }
            }
        }
        return null;
    }

    /**
     * Intersects the requested "instance" ids with the group's permitted ids. With permitted
     * [5,1,3] and requested [5,2,1] the result is [1,5]. When nothing overlaps or nothing was
     * requested, all permitted ids are used. Other keys such as "business" are copied unchanged
     * into a new map, so the caller's map is not modified.
     */
    private Map<String, int[]> restrictToGroupTargets(short sid, Map<String, int[]> oids) throws JSONException {
        Map<String, int[]> allowed = getOidsOrNull(sid);
        if(allowed == null) {
            return oids;
        }
        // Sorted because Arrays.binarySearch below needs ascending order.
        int[] permitted = allowed.get("instance").clone();
        Arrays.sort(permitted);
        Map<String, int[]> result = oids == null ? new HashMap<>() : new HashMap<>(oids);
        int[] requested = result.get("instance");
        if(requested == null) {
            result.put("instance", permitted);
            return result;
        }
        List<Integer> kept = new ArrayList<>();
        for(int oid : requested) {
            if(Arrays.binarySearch(permitted, oid) >= 0) {
                kept.add(oid);
            }
        }
        if(kept.isEmpty()) {
            result.put("instance", permitted);
            return result;
        }
        int[] keptArr = new int[kept.size()];
        for(int i=0,max=kept.size();i<max;i++) {
            keptArr[i] = kept.get(i);
        }
        Arrays.sort(keptArr);
        result.put("instance", keptArr);
        return result;
    }

    /**
     * Turns each key of the "oid" object into a sorted int array, so {"instance":[9,4]} becomes
     * instance [4,9]; a value that is not an array throws ClassCastException.
     */
    private HashMap<String, int[]> convertOidArray(JSONObject oid) throws JSONException {

		HashMap<String, int[]> oids = new HashMap<>();
		Iterator it = oid.keys();

		while(it.hasNext()) {
			String oidKey = (String) it.next();
			JSONArray oidList = (JSONArray) oid.get(oidKey);
			int[] oidArr = new int[oidList.length()];
			for(int i=0,max=oidList.length();i<max;i++) {
				oidArr[i] = oidList.getInt(i);
			}
			Arrays.sort(oidArr);
			oids.put(oidKey, oidArr);
		}

		return oids;
	}
}
