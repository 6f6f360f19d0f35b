package aries.control.handler;

import aries.base.IRequestHandler;
import aries.base.ProductConstants;
import aries.base.log.Logger;
import aries.base.util.BaseConfigureUtils;
import aries.base.util.NeedToUpgradeForAgent;
import aries.lang.TMAP;
import aries.lang.TypeUtil;
import aries.net.CommandRequest;
import aries.net.NotAvailableCommandException;
import aries.net.packet.ResponsePacket;
import aries.util.FileUtil;
import aries.util.StrictMap;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AgentUpgradeHandler implements IRequestHandler {
    private static final int BUFFER_SIZE = 4096;
    private static final Pattern LIB_JAR_PATTERN = Pattern.compile("^" + ProductConstants.LIB_PREFIX + "-*.+\\.(jar)$");

    public short getKey() {
        return 140;
    }

    public byte[] process(CommandRequest request) throws NotAvailableCommandException {
        if (request.level2Key == 30) {
            return this.handleUpgradeUpload(request.body);
        } else {
            throw new NotAvailableCommandException();
        }
    }

    private byte[] handleUpgradeUpload(byte[] body) {
        if (body != null && body.length != 0) {
            TMAP tmap = (TMAP) TypeUtil.next(body, 0);
            try {
                String filePath = BaseConfigureUtils.getUpgradePath() + File.separator
                        + new File(StrictMap.getString(tmap, "fileName")).getName();
                FileUtil.save(filePath, StrictMap.getLongBytes(tmap, "data").value);
                Logger.info("I011", "file upload for agent upgrade : " + filePath);
                File uploadedFile = new File(filePath);
                this.unzipFile(uploadedFile, this.stripExtension(uploadedFile));
                this.deployAgentSource(uploadedFile);
                this.logVersionComparison();
                return ResponsePacket.OK;
            } catch (Exception e) {
                Logger.info("I001", e);
                return ResponsePacket.FAIL;
            }
        } else {
            return ResponsePacket.FAIL;
        }
    }

    private void logVersionComparison() {
        try {
            String lastUpload = BaseConfigureUtils.findLastAgentUploadOrNull();
            if (lastUpload == null || "".equals(lastUpload)) return;

            Package basePackage = Package.getPackage("aries.base");
            Package controlPackage = Package.getPackage("aries.control");
            Package runtimePackage = Package.getPackage("aries.runtime");

            Logger.info("I011", "Current Agent Base Version " + basePackage.getImplementationVersion());
            Logger.info("I011", "Current Agent Control Implementation Version "
                    + controlPackage.getImplementationVersion());

            if (runtimePackage != null) {
                Logger.info("I011", "Current Agent Runtime Implementation Version "
                        + runtimePackage.getImplementationVersion());
            }

            Logger.info("I011", "Last agent upload version " + lastUpload);

            if (NeedToUpgradeForAgent.compare(controlPackage.getImplementationVersion(), lastUpload) < 0) {
                Logger.info("I011", "It applies after the restart. ("
                        + NeedToUpgradeForAgent.upgradeForBaseModule(basePackage.getImplementationVersion(), lastUpload)
                        + ")");
            }
        } catch (Exception e) {
            Logger.info("I011", e);
        }
    }

    private File resolveEntryFile(String targetDir, ZipEntry entry) throws IOException {
        File outputFile = new File(targetDir, entry.getName());
        String canonicalPath = outputFile.getCanonicalPath();
        if (!canonicalPath.equals(targetDir) && !canonicalPath.startsWith(targetDir + File.separator)) {
            throw new IOException("Entry is outside of the target dir: " + entry.getName());
        }
        return outputFile;
    }

    private String stripExtension(File file) throws IOException {
        String canonicalPath = file.getCanonicalPath();
        return canonicalPath.substring(0, canonicalPath.lastIndexOf("."));
    }

    private String getPathWithSuffix(File file, String suffix) throws IOException {
        return this.stripExtension(file) + suffix;
    }

    void unzipFile(File zipFile, String targetDir) throws Exception {
        ZipInputStream inputStream = null;

        try {
            inputStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
            ZipEntry entry = inputStream.getNextEntry();

            while (entry != null) {
                File outputFile = this.resolveEntryFile(targetDir, entry);

                if (entry.isDirectory()) {
                    FileUtil.ensureDirectoryExist(outputFile.getCanonicalPath());
                } else {
                    FileUtil.ensureDirectoryExist(outputFile.getParent());
                    this.writeEntry(inputStream, outputFile);
                }

                entry = inputStream.getNextEntry();
            }

        } finally {
            if (inputStream != null) {
                inputStream.closeEntry();
            }
            FileUtil.close(inputStream);
        }
    }

    private void writeEntry(ZipInputStream inputStream, File outputFile) {
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(outputFile);
            byte[] buffer = new byte[BUFFER_SIZE];

            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }

        } catch (Exception e) {
            Logger.info("I001", e);
            throw new RuntimeException(e);
        } finally {
            FileUtil.close(outputStream);
        }
    }

    private void deployAgentSource(File zipFile) {
        try {
            this.copyLibraries(this.getPathWithSuffix(zipFile, File.separator + "agent.java"),
                    BaseConfigureUtils.getAgentPath());
        } catch (Exception e) {
            Logger.info("I001", e);
            throw new RuntimeException(e);
        }
    }

    void copyLibraries(String extractedPath, String agentPath) throws Exception {
        File tempDirFile = new File(extractedPath);
        File[] tempFiles = tempDirFile.listFiles();

        if (tempFiles == null) return;

        // Ensure directory structure exists.
        FileUtil.ensureDirectoryExist(agentPath + File.separator + "libs");
        FileUtil.ensureDirectoryExist(agentPath + File.separator + "libs" + File.separator + "windows");
        FileUtil.ensureDirectoryExist(agentPath + File.separator + "libs" + File.separator + "aix-7.1");
        FileUtil.ensureDirectoryExist(agentPath + File.separator + "libs" + File.separator + "solaris");
        FileUtil.ensureDirectoryExist(agentPath + File.separator + "libs" + File.separator + "hp-ux");
        FileUtil.ensureDirectoryExist(agentPath + File.separator + "ext");

        for (File file : tempFiles) {
            // Copy JAR files.
            if (LIB_JAR_PATTERN.matcher(file.getName()).matches()) {
                FileUtil.copy(tempDirFile.getCanonicalPath(), agentPath, file.getName(), true);
            }

            this.copySysLibs(file, "windows", tempDirFile.getCanonicalPath() + File.separator + "libs",
                    agentPath + "libs");
            this.copySysLibs(file, "aix-7.1", tempDirFile.getCanonicalPath() + File.separator + "libs",
                    agentPath + "libs");
            this.copySysLibs(file, "solaris", tempDirFile.getCanonicalPath() + File.separator + "libs",
                    agentPath + "libs");
            this.copySysLibs(file, "hp-ux", tempDirFile.getCanonicalPath() + File.separator + "libs",
                    agentPath + "libs");
            this.copyExt(file, tempDirFile.getCanonicalPath(), agentPath);
        }
    }

    private void copyExt(File file, String extractedPathPrefix, String path) throws Exception {
        String extPathSuffix = "ext";

        if (file.isDirectory() && file.getName().equals(extPathSuffix)) {
            File[] files = file.listFiles();
            if (files == null) return;

            for (File f : files) {
                FileUtil.copy(extractedPathPrefix + File.separator + extPathSuffix,
                        path + File.separator + extPathSuffix, f.getName(), true);
            }
        }
    }

    private void copySysLibs(File file, String folderName, String extractedPathPrefix, String agentPath) throws Exception {
        this.copyPrefixedLibs(file, folderName, "sys-", extractedPathPrefix, agentPath);
    }

    private void copyPrefixedLibs(File file, String folderName, String prefix, String extractedPathPrefix,
                                  String agentPath) throws Exception {
        String libSuffix = "libs";
        if (!file.getName().equals(libSuffix)) return;

        File filesDir = new File(file.getCanonicalPath() + File.separator + folderName);
        if (filesDir.isDirectory() && filesDir.getName().equals(folderName)) {
            File[] files = filesDir.listFiles();
            if (files == null) return;

            for (File f : files) {
                if (f.getName().startsWith(prefix)) {
                    FileUtil.copy(extractedPathPrefix + File.separator + folderName,
                            agentPath + File.separator + folderName, f.getName(), true);
                }
            }
        }
    }
}
