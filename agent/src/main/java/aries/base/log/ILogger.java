package aries.base.log;

public interface ILogger {
    /** Opens (or reopens after a settings change) the log; with instrumentation, also the instrumentation log. */
    ILogger open(boolean isWriteInstrumentation);

    void close(boolean isWriteInstrumentation);

    String getFileName();

    void info(Object msg);

    void info(String code, Object msg);

    void info(String msg);

    void info(String code, String msg);

    /** logKind 1: the instrumentation log. */
    void info(String code, String msg, byte logKind);

    void debug(Object msg);

    void debug(String code, Object msg);

    void debug(String msg);

    void debug(String code, String msg);

    void trace(Object msg);

    void trace(String code, Object msg);

    void trace(String msg);

    void trace(String code, String msg);
}
