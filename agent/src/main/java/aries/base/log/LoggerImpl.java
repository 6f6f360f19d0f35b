/*
 * Writes the agent's log lines to a file named from ConfigCache settings, and instrumentation
 * lines to a separate file with no date in its name. open builds the file name and reopens the
 * writers only when the name or log_encoding changed, after making sure the log directory is
 * writable. Each info, debug or trace call checks log_level, and print then runs the date rotation
 * check and max-age handling before writing a timestamped line. Failures close the writers and are
 * reported through LoggerDummyImpl at most once a minute.
 */
package aries.base.log;

import aries.base.config.ConfigCache;
import aries.base.util.AgentProperty;
import aries.base.util.BaseConfigureUtils;
import aries.util.DateUtil;
import aries.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

public class LoggerImpl implements ILogger {
    private static final String PREFIX_LOG = "agent_";
    /**
     * The instrumentation file name has no date part, so rotation never renames it, and
     * LoggerMaxAgeWorker skips any name containing instrument.
     */
    private static final String BCI_LOG = "agent_instrument_";
    private static final String LOG_EXTENSION = ".log";
    private static final String SEPARATE = "_";
    private LoggerHandler handler;

    /**
     * Main writer; it is null before a successful open or after a failure, and println drops lines
     * while it is null.
     */
    private PrintWriter out = null;
    // instrumentation 로그는 agent_instrument_{domain}_{instance}.log 별도 파일로 기록
    private PrintWriter bciWriter = null;

    // 설정 변경 반영을 위한 key (log 파일명 + 인코딩 명)
    private String fileKey = null;
    private String fileName = null;

    /**
     * Shared by the one-minute rotation check and the error-report limit, so reporting an error
     * also postpones the next date check.
     */
    private long lastLogTimeMillis = 0L;
    /**
     * Date in the current file name, set only when log_rotation was on while the name was built;
     * while it is null, rotation never compares dates.
     */
    private String currentDate = null;

    public LoggerImpl() {
        this(new LoggerHandler());
    }

    public LoggerImpl(LoggerHandler handler) {
        this.handler = handler;
    }

    @Override
    public ILogger open(boolean isWriteInstrumentation) {
        try {
            fileName = createFileName();
            // The key joins name and encoding, so switching log_encoding from UTF-8 to EUC-KR
            // reopens the same file name with the new charset.
            String key = fileName + ":" + ConfigCache.getValue("log_encoding");
            // With the key unchanged the writers stay as they are, except that an instrumentation
            // request recreates the instrumentation file, which truncates it.
            if (out != null && key.equals(fileKey)) {
                // log 파일 변경없이 처음 Inst 접근인 경우는 Inst 처리
                if(isWriteInstrumentation)
                    newOpenBCI();

                return this;
            }
            fileKey = key;

            // log 디렉토리 권한 검사
            if (!checkAuthLogDirectory()) {
               return this;
            }

            // open(false), as rotation calls it, closes only the main writer and keeps the
            // instrumentation file open.
            close(isWriteInstrumentation);

            // Append mode, so reopening an existing file keeps its earlier lines.
            out = createPrintWriter(new FileOutputStream(fileName, true));

            if( isWriteInstrumentation )
                openBCI();
        } catch (Exception e) {
            // Any failure, such as a path that cannot be opened, closes both writers, and later
            // lines are dropped until open runs again.
            throwException(e);
        }
        return this;
    }

    private void newOpenBCI() {
        close(bciWriter);
        try {
            bciWriter = createPrintWriter(new FileOutputStream(createBCIFileName(), false));
        } catch (Exception e) {
            throwException(e);
        }
    }

    /**
     * Creates the instrumentation writer only if none exists; it opens with append off, so a newly
     * created writer starts from an empty file.
     */
    private void openBCI() {
        if(bciWriter != null)
            return;

        try {
            bciWriter = createPrintWriter(new FileOutputStream(createBCIFileName(), false));
        } catch (Exception e) {
            throwException(e);
        }
    }

    /**
     * AGENT_INSTANCE_ID_SOURCE_TEXT wins when it is not empty; otherwise inst_id 7 gives 7, and
     * any value below 1 gives unknown-instance.
     */
    private String getInstanceId() {
        if(!"".equals(AgentProperty.AGENT_INSTANCE_ID_SOURCE_TEXT)) {
            return AgentProperty.AGENT_INSTANCE_ID_SOURCE_TEXT;
        }

        short instanceId = ConfigCache.getShort("inst_id");
        if(instanceId < 1)
            return "unknown-instance";
        else
            return String.valueOf(instanceId);
    }

    private String getLogDir() {
        // log_dir 의 {agent_home} 변수를 agent 경로로 치환
        String logDirectoryOnConfig = ConfigCache.getValue("log_dir");
        if(logDirectoryOnConfig.startsWith("{agent_home}")) {
            String agentProgramFileName = BaseConfigureUtils.getAgentPath();

            // A trailing separator on the agent path is dropped first, so /opt/agent/ with
            // {agent_home}/logs gives /opt/agent/logs instead of a doubled separator.
            int lastSeparatorPosition = agentProgramFileName.lastIndexOf(File.separator);
            if(lastSeparatorPosition == agentProgramFileName.length() - 1) {
                agentProgramFileName = agentProgramFileName.substring(0, lastSeparatorPosition);
            }

            return logDirectoryOnConfig.replace("{agent_home}", agentProgramFileName);
        }

        return logDirectoryOnConfig;
    }

    /**
     * With log_file set to app and rotation on, the name is <dir>/app_YYYYMMDD.log; without
     * log_file it is <dir>/agent_YYYYMMDD_3_7.log for domain_id 3 and inst_id 7, and the date part
     * is left out when rotation is off.
     */
    private String createFileName() {
        StringBuilder sb = new StringBuilder(getLogDir());
        sb.append(File.separator);

        if (StringUtils.isNotNone(ConfigCache.getValue("log_file"))) {
            sb.append(ConfigCache.getValue("log_file"));
            if (ConfigCache.getBoolean("log_rotation")) {
                currentDate = DateUtil.getCurrentYYYYMMDD();
                sb.append(SEPARATE);
                sb.append(currentDate);
            }
        } else {
            // agent_ YYYYMMDD (Optional) domain_id _ inst_id .log
            sb.append(PREFIX_LOG);
            if (ConfigCache.getBoolean("log_rotation")) {
                currentDate = DateUtil.getCurrentYYYYMMDD();
                sb.append(currentDate);
                sb.append(SEPARATE);
            }

            short domainId = ConfigCache.getShort("domain_id");
            sb.append(domainId < 1 ? "unknown-domain" : domainId);
            sb.append(SEPARATE);
            sb.append(getInstanceId());
        }

        sb.append(LOG_EXTENSION);
        return sb.toString();
    }

    private String createBCIFileName() {
        short domainId = ConfigCache.getShort("domain_id");

        StringBuilder sb = new StringBuilder(getLogDir());
        sb.append(File.separator);

        sb.append(BCI_LOG);

        sb.append(domainId < 1 ? "unknown-domain" : domainId);
        sb.append(SEPARATE);
        sb.append(getInstanceId());
        sb.append(LOG_EXTENSION);
        return sb.toString();
    }

    /**
     * Autoflush is on, and a null, empty or unsupported log_encoding falls back to the platform
     * default charset, while fileKey still holds the configured name.
     */
    private PrintWriter createPrintWriter(FileOutputStream fos) {
        String charset = ConfigCache.getValue("log_encoding");
        if (charset == null || charset.length() == 0) {
            return new PrintWriter(new OutputStreamWriter(fos), true);
        } else {
            try {
                return new PrintWriter(new OutputStreamWriter(fos, charset), true);
            } catch (UnsupportedEncodingException e) {
                return new PrintWriter(new OutputStreamWriter(fos), true);
            }
        }
    }

    private static final long LOG_ERROR_INTERVAL = 60000L;

    /**
     * canWrite is also false for a missing directory, which mkdirs then creates; an existing but
     * unwritable directory fails mkdirs and returns false.
     */
    private boolean checkAuthLogDirectory() {
        File file = new File(getLogDir());
        if (!file.canWrite()) {
            // log 디렉토리 작성 시도
            if (!file.mkdirs()) {
                long now = System.currentTimeMillis();
                if (now > lastLogTimeMillis + LOG_ERROR_INTERVAL) {
                    lastLogTimeMillis = now;
                    LoggerDummyImpl.getInstance().info("Please check the log dir: " + file.getAbsolutePath());
                }
                return false;
            }
        }

        return true;
    }

    /**
     * Does not rethrow: it closes both writers and reports the error at most once per
     * LOG_ERROR_INTERVAL.
     */
    private void throwException(Throwable e) {
        close(true);

        long now = System.currentTimeMillis();
        if (now > lastLogTimeMillis + LOG_ERROR_INTERVAL) {
            lastLogTimeMillis = now;
            LoggerDummyImpl.getInstance().info("Please check the logfile: " + e);
        }
    }

    @Override
    public void close(boolean isWriteInstrumentation) {
        close(out);
        out = null;

        if( isWriteInstrumentation )
        {
            close(bciWriter);
            bciWriter = null;
        }
    }

    private void close(PrintWriter out) {
        if (out == null)
            return;

        try {
            out.close();
        } catch (Exception e) {
            info("I001", e);
        }
    }

    /**
     * With log_rotation off, this returns before handleMaxAge, so max-age cleanup only happens
     * while rotation is on.
     */
    private void rotation() {
        if (!ConfigCache.getBoolean("log_rotation"))
            return;

        long now = System.currentTimeMillis();
        // The date is compared at most once a minute; on a new day open(false) switches to the
        // newly dated file, and handleMaxAge runs here and again below.
        if (now > lastLogTimeMillis + 60000L) {
            if (currentDate != null && !currentDate.equals(DateUtil.getCurrentYYYYMMDD())) {
                open(false);
                // 로그 rotation 발생시 MAX AGE 체크 함
                handleMaxAge();
            }

            lastLogTimeMillis = now;
        }

        // 1분 동안의 기준 시간의 여부 관계 없이 매번 수행 함.
        handleMaxAge();
    }

    /**
     * A log_max_age outside 0 to 365 writes a warning to the main file on every call, which with
     * rotation on is once per printed line, and the value is still passed to the handler.
     */
    private void handleMaxAge() {
        short maxAge = ConfigCache.getShort("log_max_age");
        if(maxAge < 0 || maxAge > 365) {
            // max_age is wrong value(should be 0~365)
            println(this.out, DateUtil.getCurrentTimestampString() + " [I001] log_max_age value of 0 to 365 can be used.");
        }

        handler.handleMaxAge(maxAge);
    }

    /**
     * Rotation runs first so that the line lands in the current day's file. The tag follows the
     * configured level, not the method called: at log_level 3 an info line also gets [TRACE]. A
     * null code adds no brackets, and an empty code adds [].
     */
    private void print(String code, String msg) {
        rotation();

        StringBuilder sb = new StringBuilder(DateUtil.getCurrentTimestampString());

        if(ConfigCache.getByte("log_level") == 2){
            sb.append(" [DEBUG]");
        } else if((ConfigCache.getByte("log_level") == 3)){
            sb.append(" [TRACE]");
        }
        if (code != null)
            sb.append(" [").append(code).append("]");
        sb.append(" ").append(msg);
        println(this.out, sb.toString());
    }

    /**
     * Instrumentation lines skip rotation and level tags and go only to the instrumentation
     * writer.
     */
    private void print(String code, String msg, byte logKind) {
        StringBuilder sb = new StringBuilder(DateUtil.getCurrentTimestampString());

        if (code != null)
            sb.append(" [").append(code).append("]");
        sb.append(" ").append(msg);
        println(this.bciWriter, sb.toString());
    }

    /**
     * On a write failure, both writers are closed and the line is passed to LoggerDummyImpl so it
     * still appears somewhere.
     */
    private void println(PrintWriter logger, String msg) {
        if (logger == null)
            return;

        try {
            logger.println(msg);
            logger.flush();
        } catch (Exception e) {
            // sent error message to other logger
            close(true);
            LoggerDummyImpl.getInstance().info(msg);
        }
    }

    /**
     * fileName is set at the start of open, so this returns the last computed name even if opening
     * that file failed.
     */
    @Override
    public String getFileName() {
        return fileName;
    }

    /**
     * info(Object) passes an empty code and info(String) passes null, so only the former prints
     * [].
     */
    @Override
    public void info(Object msg) {
        info("", msg);
    }

    @Override
    public void info(String code, Object msg) {
        if (msg == null)
            return;

        info(code, msg.toString());
    }

    @Override
    public void info(String msg) {
        info(null, msg);
    }

    @Override
    public void info(String code, String msg) {
        // A log_level of 0 or below turns off all output; 1 enables info, 2 adds debug, and 3 adds
        // trace.
        if (ConfigCache.getByte("log_level") <= 0)
            return;

        print(code, msg);
    }

    @Override
    public void info(String code, String msg, byte logKind) {
        // instrumentation 로그(logKind 1)는 별도 파일에 기록
        if (logKind == 1) {
            // Only logKind 1 is handled; any other kind is dropped.
            if( ConfigCache.getByte("log_level") > 0)
                print(code, msg, logKind);
        }
    }

    @Override
    public void debug(Object msg) {
        debug("", msg);
    }

    @Override
    public void debug(String code, Object msg) {
        if (msg == null)
            return;

        debug(code, msg.toString());
    }

    @Override
    public void debug(String msg) {
        debug(null, msg);
    }

    @Override
    public void debug(String code, String msg) {
        if (ConfigCache.getByte("log_level") <= 1)
            return;

        print(code, msg);
    }

    @Override
    public void trace(Object msg) { trace("", msg); }

    @Override
    public void trace(String code, Object msg){
        if(msg == null)
            return;

        trace(code, msg.toString());
    }

    @Override
    public void trace(String msg){
        trace(null, msg);
    }

    @Override
    public void trace(String code, String msg){
        if(ConfigCache.getByte("log_level") <= 2)
            return;

        print(code, msg);
    }

}
