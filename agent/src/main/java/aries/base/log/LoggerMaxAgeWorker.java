/*
 * Deletes log files from the given array whose names do not carry a recent date. init fills
 * betweenDateMap with today's YYYYMMDD and the DateUtils.beforeDate result for offsets 0 up to
 * maxAge-1. remove then keeps each file whose name contains instrument or starts with prefix_date
 * for one of those dates, and deletes the rest, including names with no date at all.
 */
package aries.base.log;

import aries.util.DateUtil;
import aries.util.DateUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 로그파일이 설정된 max age 보다 오래된 로그파일을 삭제하는 스래드 클래스
 */
public class LoggerMaxAgeWorker implements Runnable {
    private Map<String, String> betweenDateMap = new HashMap<String, String>();
    private String prefix;
    private short maxAge;
    private File[] logFiles;

    public LoggerMaxAgeWorker(String prefix, short maxAge, File[] logFiles) {
        this.prefix = prefix;
        this.maxAge = maxAge;
        this.logFiles = logFiles;
    }

    @Override
    public void run() {
        try {
            this.init();
            // init must run first; with maxAge 0, only today's date is kept.
            this.remove(logFiles);
        } catch (SecurityException ne) {
        } catch (Exception e) {
            // Other failures are logged under I001, while a SecurityException, such as a denied
            // delete, is dropped silently.
            Logger.info("I001", e);
        }
    }

    private void init() {
        betweenDateMap.put(DateUtil.getCurrentYYYYMMDD(), null);
        for (int i = 0; i < maxAge; i++) {
            betweenDateMap.put(DateUtil.getYYYYMMDD(DateUtils.beforeDate(DateUtil.getCurrentYYYYMMDD(), i).getTime()), null);
        }
    }

    private void remove(File[] logFiles) {
        for (File logFile : logFiles) {
            if (this.exclude(logFile.getName())) {
                continue;
            }

            if (this.betweenDate(logFile.getName())) {
                continue;
            }
            logFile.delete();
        }
    }

    private boolean exclude(String fileName) {
        // 관리 대상에서 제외 함. agent_instrument.*
        return fileName.contains("instrument");
    }

    private boolean betweenDate(String fileName) {
        for (String date : betweenDateMap.keySet()) {
            if (fileName.startsWith(prefix + "_" + date)) {
                return true;
            }
        }
        return false;
    }
}
