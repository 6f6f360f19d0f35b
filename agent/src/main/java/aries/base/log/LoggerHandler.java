package aries.base.log;

import aries.base.config.ConfigCache;
import aries.base.util.BaseModuleExecutors;
import aries.util.DateUtil;

import java.io.File;
import java.io.FileFilter;

/**
 * The agent's log files: lists them, and once a day removes the rotated ones older than log_max_age days
 * (on the logger handler thread).
 */
public class LoggerHandler {
    private String lastHandledDate = null;

    public synchronized void handleMaxAge(short maxAge) {
        if (maxAge <= 0 || maxAge > 365) {
            return;
        }
        String today = DateUtil.getCurrentYYYYMMDD();
        if (today.equals(lastHandledDate)) {
            return;
        }
        lastHandledDate = today;
        File[] logFiles = getLogFiles();
        if (logFiles.length > 0) {
            BaseModuleExecutors.LOGGER_HANDLER_PROCESSOR.execute(new LoggerMaxAgeWorker(prefix(), maxAge, logFiles));
        }
    }

    /** The agent's log files (log_file_*.log, or agent_*.log when log_file is not set) in the log directory. */
    public File[] getLogFiles() {
        String current = Logger.getFileName();
        File dir = current != null ? new File(current).getAbsoluteFile().getParentFile() : new File(ConfigCache.getValue("log_dir"));
        final String prefix = prefix() + "_";
        File[] files = dir == null ? null : dir.listFiles(new FileFilter() {
            public boolean accept(File file) {
                return file.isFile() && file.getName().startsWith(prefix) && file.getName().endsWith(".log");
            }
        });
        return files == null ? new File[0] : files;
    }

    private static String prefix() {
        String logFile = ConfigCache.getValue("log_file");
        return logFile.length() > 0 ? logFile : "agent";
    }
}
