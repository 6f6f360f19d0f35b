/*
 * Declares data-server administration for an account (sid in setDataBackupOptions). It covers
 * retention and backup options, backup and restore requests with their status, data deletion,
 * server upgrade, dump and GC, and inspection of status, environment and logs. Every method
 * declares DataServerException and none takes a timeout.
 */
package com.aries.view.service.mng;

import com.aries.data.viewdata.DataServerEnvironmentVariableViewData;
import com.aries.data.viewdata.DataServerLogContentsViewData;
import com.aries.data.viewdata.DataServerLogExcludeContentsViewData;
import com.aries.data.warning.JenniferWarningStatus;
import com.aries.view.core.nio.DataServerException;

import java.text.ParseException;
import java.util.List;
import java.util.Map;

public interface DataServerService {
    boolean setDataBackupOptions(short sid, int rDayCount, int sDayCount, int tDayCount, boolean isAutoBackup, long afterTime, int backupDayOffset) throws DataServerException;
    Map<String, Object> getDataBackupOptions(short accountId) throws DataServerException;
    /**
     * getDataBackupList and getTotalSize each take a String key, and getKeyForDataBackupList and
     * getKeyForTotalSize each return one. The key-returning methods take the range or account, and
     * the key-taking methods fetch the matching map.
     */
    Map<String, Object> getDataBackupList(short accountId, String key) throws DataServerException;
    String getKeyForDataBackupList(short accountId, long from, long to) throws DataServerException;
    Map<String, Object> getTotalSize(short accountId, String key) throws DataServerException;
    String getKeyForTotalSize(short accountId) throws DataServerException;
    /**
     * The deletion, backup and restore methods all share the same (account, key) shape and report
     * success as a boolean.
     */
    boolean deleteTransactionData(short accountId, String key) throws DataServerException;
    boolean deleteRealtimeData(short accountId, String key) throws DataServerException;
    boolean deleteStatisticData(short accountId, String key) throws DataServerException;
    boolean deleteBackupFile(short accountId, String key) throws DataServerException;
    boolean requestBackup(short accountId, String key) throws DataServerException;
    boolean cancelBackup(short accountId, String key) throws DataServerException;
    boolean requestRestore(short accountId, String key) throws DataServerException;
    boolean cancelRestore(short accountId, String key) throws DataServerException;
    /**
     * from and to arrive here as strings, unlike the long range of getKeyForDataBackupList, and
     * this is the only method that also declares ParseException.
     */
    Map<String, Map<String, Object>> getBackupAndRestoreStatus(short accountId, String from, String to) throws DataServerException, ParseException;
    /**
     * Takes a version and raw file bytes like AgentService.setAgentUpgrade, but returns a boolean
     * instead of a byte.
     */
    boolean upgradeServer(short accountId, String version, byte[] fileData) throws DataServerException;
    String getDataServerDump(short accountId) throws DataServerException;
    boolean gcDataServer(short accountId) throws DataServerException;
    /**
     * This method takes a locale string and returns message strings, while the next returns
     * warning status objects with no locale.
     */
    List<String> getDataServerStatusMessages(short accountId, String locale) throws DataServerException;
    List<JenniferWarningStatus> getDataServerStatusI18nKey(short accountId) throws DataServerException;
    List<DataServerEnvironmentVariableViewData> getDataServerEnvList(short accountId) throws DataServerException;
    List<DataServerLogExcludeContentsViewData> getDataServerLogList(short accountId) throws DataServerException;
    DataServerLogContentsViewData getDataServerLogContents(short accountId, String fileName) throws DataServerException;
    /**
     * Two separate String path getters, one for the backup DB path and one for the DB path.
     */
    String getBackupDBPath(final short accountId) throws DataServerException;
    String getDBPath(final short accountId) throws DataServerException;
}
