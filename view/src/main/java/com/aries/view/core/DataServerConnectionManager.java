/*
 * Keeps one connecting thread per data-server domain in line with the configured domain list.
 * UPDATE_TASK re-reads DomainInfoCache every 10 seconds. It stops threads whose domain vanished or
 * whose address or port changed, then starts threads for domains that have none. Callers ask the
 * same map whether a domain has a live session, or fetch its request target plus a connection
 * description. Every method that touches the map is static synchronized, so all access is
 * serialized on the class lock.
 */
package com.aries.view.core;

import aries.nio.CommandRequestSendTarget;
import aries.nio.FairPriority;

import com.aries.view.cache.DomainInfoCache;
import com.aries.view.core.nio.DataServerConnectingThread;
import com.aries.view.domain.DataServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kotlin.Pair;

public class DataServerConnectionManager {
    //---------------------------------------------------------------------
    // 하나의 D-domain과의 접속은 하나의 Thread에서 실행된다. short는 domainId이다.
    //---------------------------------------------------------------------
    private static final Map<Short, DataServerConnectingThread> connectingThreads = new HashMap<>();

    /**
     * Runs until its thread is interrupted. The interrupt may land in sleep, which ends the loop
     * through the catch below, or between rounds, which the loop condition catches.
     */
    public static final Runnable UPDATE_TASK = () -> {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                updateFromConfigure();
                Thread.sleep(10000L);
            } catch (InterruptedException e) {
                // Re-sets the interrupt flag that InterruptedException cleared, so the owner of
                // the thread can still see it.
                Thread.currentThread().interrupt();
                return;
            }
        }
    };

    /**
     * Only static members; no instances.
     */
    private DataServerConnectionManager() { }

    //---------------------------------------------------------------------
    // Data server 접속 설정 갱신
    //---------------------------------------------------------------------
    public synchronized static void updateFromConfigure() {
        DataServer[] all = DomainInfoCache.INSTANCE.getAll();
        // A null list from the cache leaves the current threads untouched rather than stopping
        // them all.
        if (all != null) {
            updateConnectingThreads(all);
        }
    }

    //---------------------------------------------------------------------
    // Domain이 D-server와 접속 되었는지 여부
    //---------------------------------------------------------------------
    public synchronized static boolean hasAliveSession(short sid) {
        DataServerConnectingThread thread = connectingThreads.get(sid);
        if (thread != null) {
            // A thread exists from configuration time onward, but the session is set only after
            // the data server accepts session creation, so a running thread alone does not mean
            // connected.
            return thread.sessionOrNull != null;
        } else {
            return false;
        }
    }

    //---------------------------------------------------------------------
    // Domain의 D-server로 request를 전송할 수 있도록 돕는 전송자를 반환
    //---------------------------------------------------------------------
    public synchronized static Pair<CommandRequestSendTarget<FairPriority>, String> getRequestTargetOrNull(short sid) {
        DataServerConnectingThread thread = connectingThreads.get(sid);
        if (thread != null) {
            // Reads the volatile field once, so the null check and the use see the same session
            // even if the thread clears it meanwhile.
            DataServerSession sessionOrNull = thread.sessionOrNull;
            if (sessionOrNull != null) {
                String connectionDescription = sessionOrNull.handle.getConnectionInfo().toString();
                return new Pair<>(sessionOrNull.requestTarget, connectionDescription);
            }
        }
        return null;
    }

    private synchronized static void updateConnectingThreads(DataServer[] newSettings) {
        // Keyed by sid; if two settings share a sid, the later one in the array wins.
        Map<Short, DataServer> newSettingMap = new HashMap<>();

        for (DataServer setting : newSettings) {
            newSettingMap.put(setting.getSid(), setting);
        }

        // Removal must run before adding. A domain whose address changed is first removed here, so
        // bearAdded sees no thread for it and starts one with the new address.
        killRemoved(newSettingMap);

        bearAdded(newSettingMap);
    }

    private synchronized static void killRemoved(Map<Short, DataServer> newSettingMap) {
        // Iterates over a copy because entries are removed from the map inside the loop.
        for (DataServerConnectingThread thread : new ArrayList<>(connectingThreads.values())) {
            DataServer setting = newSettingMap.get(thread.domainId);

            if (setting == null || !hasSameConnections(thread, setting)) {
                // requestStop only flags the thread and does not wait, so the old connection may
                // close a little after its map entry is gone.
                thread.requestStop();
                connectingThreads.remove(thread.domainId);
            }
        }
    }

    private synchronized static boolean hasSameConnections(DataServerConnectingThread thread, DataServer setting) {
        // Two settings count as equal only when sid, IP string and port all match. An address
        // written in a different form counts as a change.
        return setting.getSid() == thread.domainId &&
                setting.getIp().equals(thread.connectionAddress) &&
                setting.getPort() == thread.connectionPort;
    }

    private synchronized static void bearAdded(Map<Short, DataServer> newSettingMap) {
        for (DataServer ds : newSettingMap.values()) {
            // Domains that already have a thread are skipped, so unchanged settings keep their
            // live connection across updates.
            if (!connectingThreads.containsKey(ds.getSid())) {
                DataServerConnectingThread thread = new DataServerConnectingThread(ds.getSid(), ds.getIp(), ds.getPort());
                thread.setPriority(Thread.MAX_PRIORITY);
                connectingThreads.put(thread.domainId, thread);
                // Registered in the map before start, so lookups see the thread even while it is
                // still connecting.
                thread.start();
            }
        }
    }
}
