package aries.base.log;

import aries.base.util.AgentProperty;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The logger before the log file is open (or when it cannot be written): writes to the console, unless
 * -Dagent.console.log=false.
 */
public class LoggerDummyImpl implements ILogger {
    private static final LoggerDummyImpl INSTANCE = new LoggerDummyImpl();

    private LoggerDummyImpl() {
    }

    public static LoggerDummyImpl getInstance() {
        return INSTANCE;
    }

    private void print(String code, Object msg) {
        if (!AgentProperty.IS_CONSOLE_LOG || msg == null) {
            return;
        }
        StringBuilder sb = new StringBuilder(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        if (code != null && code.length() > 0) {
            sb.append(" [").append(code).append("]");
        }
        System.out.println(sb.append(" ").append(msg));
    }

    public ILogger open(boolean isWriteInstrumentation) {
        return this;
    }

    public void close(boolean isWriteInstrumentation) {
    }

    public String getFileName() {
        return null;
    }

    public void info(Object msg) {
        print(null, msg);
    }

    public void info(String code, Object msg) {
        print(code, msg);
    }

    public void info(String msg) {
        print(null, msg);
    }

    public void info(String code, String msg) {
        print(code, msg);
    }

    public void info(String code, String msg, byte logKind) {
    }

    public void debug(Object msg) {
    }

    public void debug(String code, Object msg) {
    }

    public void debug(String msg) {
    }

    public void debug(String code, String msg) {
    }

    public void trace(Object msg) {
    }

    public void trace(String code, Object msg) {
    }

    public void trace(String msg) {
    }

    public void trace(String code, String msg) {
    }
}
