/*
 * Serves command group 170 with agent information: upgrade status, log and config file listings
 * and contents, log deletion, the pending-options flag and filesystem space. Class and trace-query
 * searches are delegated to ClassInfoSearch, LoadedClassNameSearch and TraceQueryParser, and only
 * their serialization happens here. Log file names pass through resolveLogFileOrNull, which
 * confines them to the configured log_dir, and all file contents pass through readFileTail. Errors
 * inside the try blocks are logged and answered with an empty, null or false reply; an unknown
 * sub-key throws.
 */
package aries.control.handler;

import aries.base.ProductConstants;
import aries.base.IRequestHandler;
import aries.base.Version;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.base.log.LoggerHandler;
import aries.base.util.AgentProperty;
import aries.base.util.BaseConfigureUtils;
import aries.base.util.NeedToUpgradeForAgent;
import aries.control.state.AgentControlState;
import aries.control.util.FileSystemSpaceMonitor;
import aries.core.field.AgentLogInfoFields;
import aries.lang.BOOL;
import aries.lang.BYTE;
import aries.lang.LONG;
import aries.lang.LONG_BYTES;
import aries.lang.TABLE;
import aries.lang.TINY_STRING;
import aries.lang.TLIST;
import aries.lang.TMAP;
import aries.lang.TypeUtil;
import aries.lang.util.TypeConverter;
import aries.net.CommandRequest;
import aries.net.NotAvailableCommandException;
import aries.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class AgentInfoHandler implements IRequestHandler {

    /**
     * Map key under which getUpgradeInfo reports whether the base module needs upgrading; it is
     * also written as false when the check fails.
     */
    private final static String upgradeKey = "requireJavaBaseJarUpgrade";

    private final LoggerHandler loggerHandler;

    private final FileSystemSpaceMonitor agentInfoProvider;

    public AgentInfoHandler() {
        this.loggerHandler = new LoggerHandler();
        this.agentInfoProvider = new FileSystemSpaceMonitor();
    }

    public short getKey() {
        return 170; // agent info
    }

    public byte[] process(CommandRequest cmd) throws NotAvailableCommandException {
        switch (cmd.level2Key) {
            case 21:
                return getUpgradeInfo();
            case 22:
                return listLogFiles();
            case 23:
                return readLogFile(cmd.body);
            case 24:
                return deleteLogFile(cmd.body);
            case 25:
                return ClassInfoSearch.searchLoadedClasses(cmd).toBytes();
            case 26:
                return ClassInfoSearch.searchClassTree(cmd).toBytes();
            case 27:
                return LoadedClassNameSearch.searchClassNames(cmd).toBytes();
            case 28:
                return TraceQueryParser.parseQuery(cmd).toBytes();
            case 30:
                return getPendingOptionsFlag();
            case 31:
                return getAgentStatus();
            case 32:
                return listConfigFiles();
            case 33:
                return readConfigFile(cmd.body);
            default:
                throw new NotAvailableCommandException();
        }

    }

    private byte[] getPendingOptionsFlag() {
        return new BYTE(AgentControlState.checkPendingOptions()).toBytes();
    }

    /**
     * get upgrade info
     *
     * @return (version, whether the base jar needs an upgrade)
     */
    private byte[] getUpgradeInfo() {
        // The map stays empty when no agent upload is recorded (null or empty string).
        TMAP values = new TMAP();
        try {
            String lastAgentUpload = BaseConfigureUtils.findLastAgentUploadOrNull();
            if (lastAgentUpload == null || "".equals(lastAgentUpload)) {
                return values.toBytes();
            }

            // A negative comparison of the running aries.control implementation version against
            // the last uploaded agent version means an upgrade is reported. Zero or positive
            // leaves the map empty.
            int versionComparison = NeedToUpgradeForAgent.compare(Package.getPackage("aries.control").getImplementationVersion(), lastAgentUpload);
            if (versionComparison < 0) {
                values.put("version", TypeConverter.toSTRING(lastAgentUpload));
                String lastBaseModuleUpload = BaseConfigureUtils.findLastAgentUploadBaseModule(ProductConstants.ARCHIVE_PREFIX_PREFIX + "-agent-java-", lastAgentUpload);

                // Base module versions come from the aries.base package manifest. A missing
                // implementation version, or one starting with "1.", is replaced together with the
                // specification version by the compiled-in Version constants.
                Package basePackage = Package.getPackage("aries.base");
                String baseSpecVersion = basePackage.getSpecificationVersion();
                String baseImplVersion = basePackage.getImplementationVersion();

                if (baseImplVersion == null || baseImplVersion.startsWith("1.")) {
                    baseImplVersion = Version.IMPLEMENTATION_VERSION;
                    baseSpecVersion = Version.SPECIFICATION_VERSION;
                }

                // If a base module upload is recorded and a spec version is known, the spec
                // version is compared. If there is an upload but no spec version, a lower
                // implementation version forces true. Otherwise upgradeForBaseModule decides.
                // Example: spec version present and compare returning -1 gives
                // requireJavaBaseJarUpgrade=true.
                if (lastBaseModuleUpload != null && baseSpecVersion != null) {
                    boolean needBaseModuleUpgrade = NeedToUpgradeForAgent.compare(baseSpecVersion, lastBaseModuleUpload) < 0;
                    values.put(upgradeKey, new BOOL(needBaseModuleUpgrade));
                } else if (lastBaseModuleUpload != null && NeedToUpgradeForAgent.compare(baseImplVersion, lastBaseModuleUpload) < 0) {
                    values.put(upgradeKey, new BOOL(true));
                } else {
                    boolean needBaseModuleUpgrade = NeedToUpgradeForAgent.upgradeForBaseModule(baseImplVersion, lastAgentUpload);
                    values.put(upgradeKey, new BOOL(needBaseModuleUpgrade));
                }
            }
        } catch (Exception e) {
            // The failure is reported as no base upgrade; a version entry already put stays in the
            // map.
            Logger.info("I001", e);
            values.put(upgradeKey, new BOOL(false));
        }

        return values.toBytes();
    }

    /**
     * create log list
     *
     * @return log list
     */
    private byte[] listLogFiles() {

        // Columns are named from AgentLogInfoFields.names and filled by index 0 to 3 with absolute
        // path, file name, last-modified millis and length.
        TABLE tb = TypeConverter.toTABLE(AgentLogInfoFields.names);
        try {
            File[] logFiles = loggerHandler.getLogFiles();
            // File's natural order compares abstract pathnames, so rows come out sorted by path.
            Arrays.sort(logFiles);

            for (File logFile : logFiles) {
                int row = tb.addRow();
                tb.set(row, 0, new TINY_STRING(logFile.getAbsolutePath()));
                tb.set(row, 1, new TINY_STRING(logFile.getName()));
                tb.set(row, 2, new LONG(logFile.lastModified()));
                tb.set(row, 3, new LONG(logFile.length()));
            }

        } catch (Exception e) {
            // On failure the table built so far, possibly with no rows, is still returned.
            Logger.info("I001", e);
        }

        return tb.toBytes();
    }

    /**
     * create log file contents
     *
     * @param parameter log file name
     * @return log file contents
     */
    private byte[] readLogFile(byte[] parameter) {
        TMAP values = (TMAP) TypeUtil.next(parameter, 0);

        try {
            File targetLogFile = resolveLogFileOrNull(values.stringValue("fileName"));
            // Null means the name resolved outside the log directory; the reply is then null, as
            // for any read error.
            if (targetLogFile == null) {
                return null;
            }
            return readFileTail(targetLogFile);
        } catch (Exception e) {
            Logger.info("I001", e);
        }

        return null;
    }


    /**
     * deleteLogFile
     *
     * @param parameter log file name
     * @return whether the file was deleted
     */
    private byte[] deleteLogFile(byte[] parameter) {
        TMAP values = (TMAP) TypeUtil.next(parameter, 0);

        try {
            // Uses the same log_dir confinement as readLogFile, so a name outside it yields false
            // and nothing is deleted.
            File targetLogFile = resolveLogFileOrNull(values.stringValue("fileName"));
            if (targetLogFile == null) {
                return new BOOL(false).toBytes();
            }
            return new BOOL(FileUtil.delete(targetLogFile.getPath())).toBytes();
        } catch (Exception e) {
            Logger.info("I001", e);
        }

        return new BOOL(false).toBytes();
    }

    private File resolveLogFileOrNull(String fileName) throws IOException {
        String logDir = ConfigCache.getValue("log_dir") + File.separator;
        File target = new File(logDir + fileName);
        // Both paths are canonicalized, so ".." segments and symbolic links are resolved before
        // the prefix test. The trailing separator keeps a sibling such as logs2 from matching a
        // base of logs. Example: log_dir /opt/agent/logs with fileName ../conf/x gives
        // /opt/agent/conf/x, which lacks the prefix /opt/agent/logs/, so the method returns null.
        String basePath = new File(logDir).getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        if (!target.getCanonicalPath().startsWith(basePath)) {
            return null;
        }
        return target;
    }

    private byte[] getAgentStatus() {
        return agentInfoProvider.getSpaceInfo().toBytes();
    }

    /**
     * create Configuration File list
     *
     * @return configuration file list
     */
    private byte[] listConfigFiles() {
        // The list has at most two entries, the main config file and the dot config file, and each
        // appears only if it exists.
        TLIST ids = new TLIST();

        try {
            addFileEntry(ids, getConfigFile());
            addFileEntry(ids, AgentProperty.getDotConfigFileOrNull());

        } catch (Exception e) {
            Logger.info("I001", e);
        }

        return ids.toBytes();

    }

    private void addFileEntry(TLIST ids, File target) {
        // Null or missing files are skipped, so absent config files never appear as entries.
        if (target == null || (!target.exists())) {
            return;
        }

        TMAP idRecord = new TMAP();
        idRecord.put("path", new TINY_STRING(target.getAbsolutePath()));
        idRecord.put("name", new TINY_STRING(target.getName()));
        idRecord.put("lastModified", new LONG(target.lastModified()));
        idRecord.put("length", new LONG(target.length()));
        ids.add(idRecord);
    }


    /**
     * Returns null when the configured file does not exist, and addFileEntry and readConfigFile
     * both treat that as absent.
     */
    public File getConfigFile() {
        File ret = new File(BaseConfigureUtils.getConfigFileName());
        if (ret.exists()) return ret;
        return null;
    }


    /**
     * create Configuration File contents
     *
     * @param parameter requested Configuration file name
     * @return requested Configuration file contents
     */
    private byte[] readConfigFile(byte[] parameter) {
        TMAP values = (TMAP) TypeUtil.next(parameter, 0);

        // Holds the requested config file name. It is matched against each candidate's bare name,
        // not a path, so only the two known files can be read.
        String targetLogFile = values.stringValue("fileName");

        try {
            File cfgFile = getConfigFile();
            File dotConfigFile = AgentProperty.getDotConfigFileOrNull();

            // The main config file wins if both share the requested name; if neither matches, the
            // reply is null.
            if (cfgFile != null && cfgFile.exists() && cfgFile.getName().equals(targetLogFile)) {
                return readFileTail(cfgFile);
            }
            if (dotConfigFile != null && dotConfigFile.exists() && dotConfigFile.getName().equals(targetLogFile)) {
                return readFileTail(dotConfigFile);
            }
        } catch (Exception e) {
            Logger.info("I001", e);
        }

        return null;
    }

    private byte[] readFileTail(File target) throws IOException {
        // The tail is requested from FileUtil with a limit of 10. A null result becomes a null
        // reply; otherwise the bytes are wrapped in LONG_BYTES.
        byte[] targetLogFileBytes = FileUtil.readFromEndOfFileByLimitedMegaByte(target, 10);
        if (targetLogFileBytes == null) {
            return null;
        }
        return new LONG_BYTES(targetLogFileBytes).toBytes();
    }

}
