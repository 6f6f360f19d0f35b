package aries.base.log;

import aries.base.config.ConfigCache;
import aries.base.util.AgentProperty;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The agent log. Levels (log_level): 0 none, 1 info, 2 debug, 3 trace. Until a file logger is set, messages
 * go to the console.
 */
public class Logger {
    private static volatile ILogger logger = LoggerDummyImpl.getInstance();
    private static final Map<String, Long> lastWritten = new ConcurrentHashMap<String, Long>();

    private Logger() {
    }

    /** Sets the logger; null goes back to the console logger (the former file is closed). */
    public static void set(ILogger newLogger) {
        ILogger old = logger;
        logger = newLogger == null ? LoggerDummyImpl.getInstance() : newLogger;
        if (old != logger) {
            old.close(true);
        }
    }

    public static void open(boolean isWriteInstrumentation) {
        logger.open(isWriteInstrumentation);
    }

    public static String getFileName() {
        return logger.getFileName();
    }

    public static boolean isInfo() {
        return ConfigCache.getByte("log_level") > 0;
    }

    public static boolean isTrace() {
        return ConfigCache.getByte("log_level") > 2;
    }

    public static void info(Object msg) {
        logger.info(null, (Object) text(msg));
    }

    public static void info(String code, Object msg) {
        logger.info(code, (Object) text(msg));
    }

    /** With toConsole, the message is also written to the console (start-up notices). */
    public static void info(String code, String msg, boolean toConsole) {
        logger.info(code, msg);
        if (toConsole && AgentProperty.IS_CONSOLE_LOG && !(logger instanceof LoggerDummyImpl)) {
            LoggerDummyImpl.getInstance().info(code, msg);
        }
    }

    /** logKind 1 writes to the instrumentation log. */
    public static void info(String code, String msg, byte logKind) {
        logger.info(code, msg, logKind);
    }

    /** At most once every intervalSeconds for the same code and message. */
    public static void info(String code, Object msg, int intervalSeconds) {
        if (due(code, msg, intervalSeconds)) {
            info(code, msg);
        }
    }

    public static void debug(Object msg) {
        logger.debug(null, (Object) text(msg));
    }

    public static void debug(String code, Object msg) {
        logger.debug(code, (Object) text(msg));
    }

    public static void debug(String code, Object msg, int intervalSeconds) {
        if (due(code, msg, intervalSeconds)) {
            debug(code, msg);
        }
    }

    public static void trace(Object msg) {
        logger.trace(null, (Object) text(msg));
    }

    public static void trace(String code, Object msg) {
        logger.trace(code, (Object) text(msg));
    }

    public static void trace(String code, Object msg, int intervalSeconds) {
        if (due(code, msg, intervalSeconds)) {
            trace(code, msg);
        }
    }

    /** For a throwable that is expected and ignored: written at trace level only. */
    public static void dummy(Throwable t) {
        trace("I001", t);
    }

    private static boolean due(String code, Object msg, int intervalSeconds) {
        String key = code + ":" + (msg instanceof Throwable ? msg.getClass().getName() : String.valueOf(msg));
        long now = System.currentTimeMillis();
        Long last = lastWritten.get(key);
        if (last != null && now - last.longValue() < intervalSeconds * 1000L) {
            return false;
        }
        if (lastWritten.size() > 1000) {
            lastWritten.clear();
        }
        lastWritten.put(key, Long.valueOf(now));
        return true;
    }

    private static String text(Object msg) {
        if (msg instanceof Throwable) {
            StringWriter sw = new StringWriter();
            ((Throwable) msg).printStackTrace(new PrintWriter(sw));
            return sw.toString();
        }
        return msg == null ? null : msg.toString();
    }
}
