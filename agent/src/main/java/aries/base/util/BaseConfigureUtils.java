package aries.base.util;

import aries.base.JavaAgent;
import aries.base.ProductConstants;
import aries.base.log.Logger;
import aries.util.SystemProperty;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.security.AccessControlException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class BaseConfigureUtils {

    private static final String UPGRADE_FOLDER = "upgrade";

    private static final String MANIFEST_FULL_PATH = "META-INF/MANIFEST.MF";

    private BaseConfigureUtils() {
        // does nothing.
    }

    private static String agentPath = null;

    /**
     * Gets the upgrade path.
     * 
     * @return the agent path followed by the upgrade folder name.
     */
    public static String getUpgradePath() {
        return getAgentPath() + UPGRADE_FOLDER;
    }

    /**
     * Gets the agent path, the folder part of the agent jar path.
     * 
     * @return the agent folder path. if the agent path is nothing, returns "".
     */
    public static String getAgentPath() {
        if (agentPath != null) {
            return agentPath;
        }
        try {
            String path = getAgentJarPath();
            int indexOf = path.indexOf(ProductConstants.LIB_PREFIX + ".jar");
            if (indexOf > -1) {
                int lastIndexOf = path.lastIndexOf(SystemProperty.path_separator, indexOf);
                agentPath = lastIndexOf < 0 ? path.substring(0, indexOf) : path.substring(lastIndexOf + 1, indexOf);
            }
        } catch (Exception exception) {
            Logger.info("I001", exception);
        }
        return agentPath == null ? "" : agentPath;
    }

    /**
     * The getAgentJarPath method to get the Java agent jar path.<br>
     * 
     * @return to return the Java agent jar's path.
     */
    private static String getAgentJarPath() {
        String path = CommonUtils.getClassLocation(JavaAgent.class).getPath();
        if (path.startsWith("file:")) {
            return path.substring(5, path.indexOf('!'));
        }
        // not loaded from a jar: fall back to the boot class path
        return SystemProperty.sun_boot_class_path;
    }

    public static String getAgentPath(String path) {
        return path != null && path.length() > 0 ? getAgentPath() + path : getAgentPath();
    }

    private static String agentLibraryPath = null;

    /**
     * Gets the agent library path.<br>
     * 
     * @param jarName
     *            the jar name to connect the path. typically it indicates the target jar name to be using.
     * @return the library folder path, joined with the jar name if it is given.
     */
    public static String getAgentLibraryPath(final String jarName) {
        if (agentLibraryPath == null) {
            String tempPath = AgentProperty.agent_library;
            agentLibraryPath = tempPath != null && tempPath.length() > 0 ? tempPath : getLibraryPath();
        }
        String libraryPath = getAgentLibraryOrNull(jarName);
        if (libraryPath != null) {
            return libraryPath;
        }
        if (SystemProperty.WINDOWS_OS) {
            return agentLibraryPath.replace("\\", "\\\\");
        }
        return agentLibraryPath;
    }

    private static String getAgentLibraryOrNull(final String jarName) {
        if (jarName == null) {
            return null;
        }
        if (SystemProperty.WINDOWS_OS) {
            String separator = agentLibraryPath.length() > 0 && !agentLibraryPath.endsWith("\\")
                    && !agentLibraryPath.endsWith("/") ? "\\" : "";
            return (agentLibraryPath + separator).replace("\\", "\\\\") + jarName.replace("\\", "\\\\");
        }
        if (agentLibraryPath.lastIndexOf(File.separator) < agentLibraryPath.length() - 1) {
            return agentLibraryPath + File.separator + jarName;
        } else {
            return agentLibraryPath + jarName;
        }
    }

    /**
     * Gets the library path.<br>
     * 
     * @return the library folder path. if the agent path is nothing, returns "../libs".
     */
    private static String getLibraryPath() {
        try {
            String path = getAgentJarPath();
            int indexOf = path.indexOf(ProductConstants.LIB_PREFIX + ".jar");
            if (indexOf < 0) {
                return ".." + File.separator + "libs";
            }
            int lastIndexOf = path.lastIndexOf(SystemProperty.path_separator, indexOf);
            String tempPath = lastIndexOf < 0 ? path.substring(0, indexOf) : path.substring(lastIndexOf + 1, indexOf);
            return tempPath.length() == 0 ? ".." + File.separator + "libs" : tempPath;
        } catch (Exception exception) {
            Logger.info("I001", exception);
        }
        return "";
    }

    public static String getConfigFileName() {
        String agentConfig = AgentProperty.agent_config;
        if (agentConfig != null && !"".equals(agentConfig)) {
            return agentConfig.trim();
        }
        try {
            agentConfig = System.getenv(ProductConstants.PRODUCT_TO_UPPERCASE + "_CONFIG");
        } catch (AccessControlException accessControlException) {
            Logger.trace("D013", accessControlException.getMessage());
        }
        return agentConfig != null && !"".equals(agentConfig) ? agentConfig : ProductConstants.DEFAULT_CONFIG_FILE;
    }

    public static String findLastAgentUploadBaseModule(String asfName, String agentName, boolean verifyFile) {
        String version = findLastAgentUploadBaseModule(asfName + agentName);
        if (verifyFile == false) {
            return version;
        }

        try {
            File file = new File(getAgentPath() + File.separator + ProductConstants.IMPL_LIB_PREFIX + '-'
                    + version + ".jar");
            return file.exists() ? version : null;
        } catch (AccessControlException accessControlException) {
            Logger.trace("D013", accessControlException.getMessage());
        } catch (Exception exception) {
            Logger.info("I011", exception);
        }
        return version;
    }

    /**
     * Finds the version of the last uploaded agent in the upgrade folder.<br>
     * 
     * @param asfName
     *            the first part of the upgrade sub folder name.
     * 
     * @param agentName
     *            the second part of the upgrade sub folder name.
     * 
     * @return the Specification-Version of the uploaded agent jar. if it is not found, then returns null;
     */
    public static String findLastAgentUploadBaseModule(String asfName, String agentName) {
        return findLastAgentUploadBaseModule(asfName + agentName);
    }

    private static String findLastAgentUploadBaseModule(String folderName) {
        try {
            return tryToFindLastAgentUploadBaseModule(folderName);
        } catch (IOException exception) {
            Logger.info("I001", exception);
            return null;
        }
    }

    @SuppressWarnings("resource")
    private static String tryToFindLastAgentUploadBaseModule(String folderName) throws IOException {
        ZipFile zipFile = null;
        try {
            File upgrade = new File(getUpgradePath() + File.separator + folderName);
            if (!upgrade.exists()) {
                return null;
            }
            // <upgrade>/<folderName>/agent.java/<LIB_PREFIX>.jar
            File file = new File(upgrade.getAbsolutePath() + File.separator + "agent.java" + File.separator
                    + ProductConstants.LIB_PREFIX + ".jar");
            zipFile = new ZipFile(file);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (MANIFEST_FULL_PATH.equals(entry.getName())) {
                    Manifest manifest = new Manifest(zipFile.getInputStream(entry));
                    Attributes mainAttributes = manifest.getMainAttributes();
                    return mainAttributes.getValue(Attributes.Name.SPECIFICATION_VERSION);
                }
            }
        } catch (AccessControlException accessControlException) {
            Logger.trace("D013", accessControlException.getMessage());
        } catch (Exception exception) {
            Logger.info("I011", exception);
        } finally {
            if (zipFile != null) {
                zipFile.close();
            }
        }
        return null;
    }

    /**
     * Finds the version of the last uploaded impl jar among the upgrade sub folders.<br>
     * The returned value is only the version, so you need {@link BaseConfigureUtils#getUpgradePath()}
     * for the full path.
     * 
     * @return the version of the last uploaded agent. if the upgrade agent jar is not found, then
     *         returns null;
     */
    public static String findLastAgentUploadOrNull() {
        List<String> fileNameList = new ArrayList<String>();
        try {
            File[] directories = existsDirectory();
            for (File directory : directories) {
                File[] files = listFilesWithCheckDirectory(directory);
                if (files == null || files.length == 0) {
                    continue;
                }
                addFileName(files, fileNameList);
            }
            if (fileNameList.isEmpty()) {
                return null;
            }
            return getLastAgent(fileNameList);
        } catch (Exception exception) {
            Logger.info("I011", exception);
        }
        return null;
    }

    private static void addFileName(File[] files, List<String> findFileList) {
        for (File file : files) {
            String[] fileNames = list(file);
            if (fileNames != null && fileNames.length > 0)
                findFileList.add(fileNames[0]);
        }
    }

    private static File[] listFilesWithCheckDirectory(File directory) {
        if (!directory.isDirectory()) {
            return new File[0];
        }
        return directory.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return "agent.java".equals(name);
            }
        });
    }

    private static String[] list(File file) {
        return file.list(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.startsWith(ProductConstants.IMPL_LIB_PREFIX + '-') && name.endsWith(".jar");
            }
        });
    }

    private static File[] existsDirectory() {
        File upgrade = new File(getUpgradePath());
        if (!upgrade.isDirectory()) {
            return new File[0];
        }
        File[] directories = upgrade.listFiles();
        return directories == null ? new File[0] : directories;
    }

    private static String getLastAgent(List<String> fileList) {
        String[] fileNames = sortToArray(fileList);
        String fileName = fileNames[fileNames.length - 1];
        String splitFileName = fileName.split(".jar")[0];
        return splitFileName.substring(splitFileName.lastIndexOf("-") + 1);
    }

    private static String[] sortToArray(List<String> fileList) {
        String[] fileNames = fileList.toArray(new String[0]);
        Arrays.sort(fileNames, new AgentJarComparator());
        return fileNames;
    }

}
