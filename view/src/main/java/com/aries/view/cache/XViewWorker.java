/*
 * Keeps a cache queue filled with transaction view data for every connected data server. Once a
 * second, run creates a queue and a DomainXViewThread for each connected sid that lacks one;
 * threadMap and the XCacheManager are shared between that loop and the threads. Each thread first
 * pulls the past window of ConfigValue.getXViewRangeMSOnCache() milliseconds through bounded
 * search sessions until the server reports completion. It then opens a session ending at -1 from
 * where the past phase stopped and polls it every 100 ms, appending batches and trimming the queue
 * to the range. A thread whose sid leaves the connected list removes its map entry and queue and
 * stops.
 */
package com.aries.view.cache;

import aries.util.Pair;

import com.aries.data.viewdata.TransactionViewData;
import com.aries.view.Logger;
import com.aries.view.cache.xview.XCacheManager;
import com.aries.view.cache.xview.XCacheQueue;
import com.aries.view.config.ConfigValue;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.dao.file.RealTimeXViewConfigDao;
import com.aries.view.domain.DataServer;
import com.aries.view.selfmonitor.WarningCheckLogger;
import com.aries.view.service.DomainService;
import com.aries.view.service.perf.XViewSearcherBySession;
import com.aries.view.util.Sleeper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.web.context.WebApplicationContext;

public class XViewWorker implements Runnable {
    private static final long LOG_LIMIT_TIME = 5000;

    private DomainService domainService;
    private XCacheManager xviewXCacheManager = XCacheManager.create();
    /**
     * Concurrent map because domain threads remove their own entries while run reads and adds.
     */
    private Map<Short, DomainXViewThread> threadMap = new ConcurrentHashMap<>();

    public XViewWorker (WebApplicationContext context) {
        this.domainService = context.getBean(DomainService.class);
    }

    @Override
    public void run() {
        // Never exits.
        while (true) {
            DataServer[] entries = domainService.connectedList();
            for (DataServer domain : entries) {
                short sid = domain.getSid();
                XCacheQueue xviewXCacheQueue = xviewXCacheManager.get(sid);
                // The queue is created only once per sid; an existing one is kept across passes.
                if (xviewXCacheQueue == null) {
                    xviewXCacheManager.init(sid);
                    Logger.debug("XViewWorker add sid="+sid);
                }

                // Only this loop adds entries, so a sid gets a new thread after its old one has
                // removed itself.
                if (!threadMap.containsKey(sid)) {
                    final DomainXViewThread domainXViewThread = new DomainXViewThread(sid);
                    domainXViewThread.setUncaughtExceptionHandler((t, e) -> Logger.error(e));
                    domainXViewThread.start();
                    threadMap.put(sid, domainXViewThread);
                }
            }
            Sleeper.sleep(1000);
        }
    }

    class DomainXViewThread extends Thread {
        private short sid;
        /**
         * isCacheDone selects past or current phase; stime is where the next search starts; a
         * currentSessionKey of 0 means no live session; logStartTime holds a start instant until
         * getCurrentData turns it into an elapsed time.
         */
        boolean isCacheDone = false;
        long stime;
        long currentSessionKey = 0;
        long logStartTime = 0;

        DomainXViewThread(short sid) {
            super("XViewWorker - " + sid);
            this.sid = sid;
            // Starts one cache range before construction: with a range of 3,600,000 ms, the past
            // phase begins an hour back.
            this.stime = System.currentTimeMillis() - ConfigValue.getXViewRangeMSOnCache();
        }

        @Override
        public void run() {
            logStartTime = System.currentTimeMillis();
            while (!Thread.currentThread().isInterrupted()) {
                if (isUseDomain(sid)) {
                    if (isCacheDone) {
                        getCurrentData();
                    } else {
                        getPastData();
                    }
                    Sleeper.sleep(1000);
                } else {
                    // Shared state for the sid is cleared first, then the interrupt flag set here
                    // also ends the while loop.
                    threadMap.remove(sid);
                    xviewXCacheManager.remove(sid);
                    Thread.currentThread().interrupt();
                    Logger.info("XViewWorker remove sid="+sid);
                    break;
                }
            }
        }

        private boolean isUseDomain(short sid) {
            DataServer[] entries = domainService.connectedList();
            for (DataServer domain : entries) {
                short currentSid = domain.getSid();
                if (sid == currentSid) {
                    return true;
                }
            }
            return false;
        }

        private void getPastData() {
            XCacheQueue xviewXCacheQueue = xviewXCacheManager.get(sid);
            if (xviewXCacheQueue == null)
                return;
            try {
                // Requests the window from stime to stime plus the range, so the first window ends
                // at this thread's construction time.
                long sessionKey = XViewSearcherBySession.callCreatingSessionV2(sid, stime, stime + ConfigValue.getXViewRangeMSOnCache(), 0, true);
                try {
                    loopForXViewData(xviewXCacheQueue, sessionKey);
                    // Only reached when the whole window was read; after a failure the next pass
                    // retries from the stime that add has already advanced.
                    isCacheDone = true;
                    xviewXCacheManager.setCacheStatus(sid, true);
                } catch (DataServerException ex) {
                    Logger.error(ex.getMessage());
                } finally {
                    // The past session is expired whether reading succeeded or not.
                    XViewSearcherBySession.callExpiring(sid, sessionKey);
                }
            } catch (DataServerException e) {
                Logger.error(e.getMessage());
                // Restarts the timing so the logged duration counts from the last failure.
                logStartTime = System.currentTimeMillis();
            }
        }

        private void getCurrentData() {
            XCacheQueue xviewXCacheQueue = xviewXCacheManager.get(sid);
            if (xviewXCacheQueue == null)
                return;
            try {
                // A key of 0 means a new session is needed.
                if (currentSessionKey == 0) {
                    // elapsed time of the initial caching phase
                    logStartTime = System.currentTimeMillis() - logStartTime;
                    // Starts at stime, which add has moved one past the last data-server time seen
                    // in the past phase.
                    currentSessionKey = XViewSearcherBySession.callCreatingSessionV2(sid, stime, -1, 0, true);
                    Logger.info("XViewWorker is done : " + sid + " - " + logStartTime + "ms");
                    Logger.info("XViewWorker current data is created session key : " + sid + " - " + currentSessionKey);
                }
                // Returns only by exception or interruption.
                loopForXViewCurrentData(xviewXCacheQueue, currentSessionKey);
            } catch (DataServerException dse) {
                Logger.error(dse.getMessage());
                // Clearing the key makes the next call open a fresh session from the current
                // stime.
                currentSessionKey = 0;
                logStartTime = System.currentTimeMillis();
            }
        }

        private void loopForXViewCurrentData(XCacheQueue xViewCacheQueue, long sessionKey) throws DataServerException {
            while (!Thread.currentThread().isInterrupted()) {
                // Config is re-read on every pass, so changes apply to the next search.
                RealTimeXViewConfigDao.XViewConfig xviewConfig = domainService.getMinTimeForDomain(sid);
                long startTime = System.currentTimeMillis();
                HashMap<String, Object> map = XViewSearcherBySession.searchNextForCacheWithResponseTimeV2(sessionKey, xviewConfig, true);
                long endTime = System.currentTimeMillis();
                long distTime = endTime - startTime;
                // Searches slower than 5000 ms go to the warning log here, but only to the info
                // log during the past phase.
                if (distTime > LOG_LIMIT_TIME) {
                    WarningCheckLogger.request("xview search is slow. all time : " + sid + " - " + distTime +"ms");
                }
                Pair<List<TransactionViewData>, Boolean> pair = getTransactionViewData(map);
                List<TransactionViewData> records = pair.v1;
                // Called even for an empty batch so that the view-server time and stime still
                // advance.
                add(map, xViewCacheQueue, records, startTime);
                Sleeper.sleep(100);
            }

            Sleeper.sleep(100);
        }

        private void loopForXViewData(XCacheQueue xViewCacheQueue, long sessionKey) throws DataServerException {
            boolean complete;
            do {
                RealTimeXViewConfigDao.XViewConfig xviewConfig = domainService.getMinTimeForDomain(sid);
                long startTime = System.currentTimeMillis();
                HashMap<String, Object> map = XViewSearcherBySession.searchNextForCacheWithResponseTimeV2(sessionKey, xviewConfig, false);
                long endTime = System.currentTimeMillis();
                long distTime = endTime - startTime;
                Pair<List<TransactionViewData>, Boolean> pair = getTransactionViewData(map);
                List<TransactionViewData> records = pair.v1;
                // The search result's completion flag is the only way this loop ends without an
                // exception.
                complete = pair.v2;
                add(map, xViewCacheQueue, records, startTime);
                if (distTime > LOG_LIMIT_TIME) {
                    Logger.info("xview search is slow. all time, domain : " + sid + " , dist time : " + distTime + ", record size : " +  records.size() + ", cache count : "+xViewCacheQueue.getTotalXCount());
                }
                // Only the map's references are dropped; the records list lives on inside the
                // XViewCacheList that add queued.
                map.clear();
            } while(!complete);
        }

        private Pair<List<TransactionViewData>, Boolean> getTransactionViewData(HashMap<String, Object> map) {
            // The result must carry a Pair under "pair": v1 is the batch and v2 the completion
            // flag.
            return (Pair<List<TransactionViewData>, Boolean>)map.get("pair");
        }

        private void add(HashMap<String, Object> map, XCacheQueue xViewCacheQueue, List<TransactionViewData> records, long startTime) {
            // The result must carry a Long under "lastEndTime"; a missing value fails on unboxing.
            long lastSearchedTimeOnDataserver = (Long)map.get("lastEndTime");
            addToQueue(xViewCacheQueue, records);
            xViewCacheQueue.setLastSearchedTimeOnViewserver(startTime);
            // Only positive times update the queue's data-server timestamp.
            if (lastSearchedTimeOnDataserver > 0)
                xViewCacheQueue.setLastSearchedTimeOnDataserver(lastSearchedTimeOnDataserver);

            // Any time of 0 or more moves stime to one past it, so the last instant is not read
            // twice: a lastEndTime of 1000 gives a stime of 1001, while -1 leaves stime unchanged.
            if (lastSearchedTimeOnDataserver > -1)
                stime = lastSearchedTimeOnDataserver + 1;
        }

        private void addToQueue(XCacheQueue xViewCacheQueue, List<TransactionViewData> records) {
            // Empty batches are skipped because XViewCacheList reads the first and last elements.
            if (!records.isEmpty())
                xViewCacheQueue.add(new XViewCacheList(records));

            // Drops data older than now minus the range after every batch, even an empty one.
            xViewCacheQueue.rangeValid(System.currentTimeMillis()-ConfigValue.getXViewRangeMSOnCache());
        }
    }
}
