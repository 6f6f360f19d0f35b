/*
 * Locates the agent's own library jars and finds the URL of a class's definition. geModules scans
 * the agent path for files that match the library pattern and skips directories. It also skips
 * jars built for a Java version that does not fit the running JVM. It keeps one entry per name
 * prefix before the last hyphen, preferring the larger ModFile, then filters by the control or
 * runtime flag. getClassLocation turns a class's code source into a URL of the class file, falling
 * back to a class loader resource lookup. makeClassPath joins the chosen paths.
 */
package aries.base.util;

import aries.base.ClassFileVersion;
import aries.base.JavaVersion;
import aries.base.ModFile;
import aries.base.ProductConstants;
import aries.base.log.Logger;

import java.io.File;
import java.io.FilenameFilter;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class CommonUtils {

    /**
     * The bare LIB_PREFIX.jar does not match, since .+ needs at least one character before .jar;
     * other jar names beginning with the prefix match, with or without a hyphen.
     */
    private static final Pattern JAVA_LIBRARY_PATTERN = Pattern.compile("^" + ProductConstants.LIB_PREFIX
            + "-*.+\\.(jar)$");

    private CommonUtils() {
        // nothing
    }

    /**
     * Get the module array from the library jars in the agent path.
     * 
     * @param isControl
     *            boolean type. true to filter with control jar, false to filter with runtime jar.
     * @param all
     *            boolean type. true to return all modules without filtering.
     * @return the jar module array
     */
    public static String[] geModules(boolean isControl, boolean all) {
        File file = new File(BaseConfigureUtils.getAgentPath());
        // When the agent path is unknown, getAgentPath returns an empty string; new File of that
        // does not exist, so the result is an empty array.
        if (!file.exists()) {
            return new String[0];
        }
        Map<String, ModFile> table = listFiles(file);
        List<String> keyList = new ArrayList<String>(table.keySet());
        List<String> list = new ArrayList<String>();
        for (String aKeyList : keyList) {
            ModFile modFile = table.get(aKeyList);
            // With all false, control mode keeps only isControl modules and runtime mode only
            // isRuntime ones. The output order follows HashMap key iteration and is unspecified.
            if (all == false && (isControl ? !modFile.isControl() : !modFile.isRuntime())) {
                continue;
            }
            list.add(modFile.getFile().getAbsolutePath());
        }
        return list.toArray(new String[0]);
    }

    /**
     * Gets the specified class location.
     * 
     * @param clazz
     *            the class to get the class location from
     * @return the class location
     */
    public static URL getClassLocation(Class clazz) {
        if (clazz == null) {
            throw new IllegalArgumentException("null input: class");
        }
        URL result = null;
        // The class name becomes a resource name, so a.b.C becomes a/b/C.class; that name is used
        // for both the jar URL and the class loader lookup.
        final String classAsResource = clazz.getName().replace('.', '/').concat(".class");
        final ProtectionDomain protectionDomain = clazz.getProtectionDomain();
        if (protectionDomain != null) {
            CodeSource codeSource = protectionDomain.getCodeSource();
            if (codeSource != null) {
                result = codeSource.getLocation();
            }
            if (result != null) {
                // Convert a code source location into a full URL, if a
                // valid URL is not already passed in.
                if ("file".equals(result.getProtocol())) {
                    try {
                        // A file location ending in .jar or .zip becomes
                        // jar:file:...!/a/b/C.class; BaseConfigureUtils relies on this, since that
                        // URL's path starts with file: and contains '!'. A directory location has
                        // the resource name resolved against it. Other file locations stay
                        // unchanged.
                        if (result.toExternalForm().endsWith(".jar")
                                || result.toExternalForm().endsWith(".zip"))
                            result = new URL("jar:".concat(result.toExternalForm()).concat("!/")
                                    .concat(classAsResource));
                        else if (new File(result.getFile()).isDirectory())
                            result = new URL(result, classAsResource);
                    } catch (MalformedURLException e) {
                        // On a malformed URL the plain code source location is kept as the result.
                        Logger.info("I001", e);
                    }
                }
            }
        }
        if (result == null) {
            // Try to find 'clazz' definition as a resource.
            // Returned URL may contain the '{jar,zip,war,ear}:' prefix.
            final ClassLoader classLoader = clazz.getClassLoader();
            // A null class loader means the bootstrap loader, so the system resource lookup is
            // used instead.
            result = classLoader != null ? classLoader.getResource(classAsResource) : ClassLoader
                    .getSystemResource(classAsResource);
        }
        return result;
    }

    private static Map<String, ModFile> listFiles(File file) {
        File[] subFiles = listFilesFilter(file);
        if (subFiles == null) {
            return new HashMap<String, ModFile>();
        }
        Map<String, ModFile> table = new HashMap<String, ModFile>();
        for (File subFile : subFiles) {
            if (subFile.isDirectory()) {
                continue;
            }
            putFile(table, subFile);
        }
        return table;
    }

    private static void putFile(Map<String, ModFile> table, File subFile) {
        String name = subFile.getName().toLowerCase();
        // When the JVM is newer than Java 9, jars named with the .jdk6 suffix after the prefix are
        // skipped; below Java 8, the .jdk9 ones are skipped.
        if (excludeModule(JavaVersion.isGreaterThan(ClassFileVersion.JAVA_V9), name, ".jdk6")) {
            return;
        }
        if (excludeModule(JavaVersion.isLessThan(ClassFileVersion.JAVA_V8), name, ".jdk9")) {
            return;
        }
        // Takes the lowercase name up to the last hyphen, so <prefix>-core-1.2.jar gives
        // <prefix>-core. A name with no hyphen is keyed by its full lowercase name and kept only
        // if ModFile.isJarOrZip accepts it.
        String filePrefix = getFilePrefix(subFile);
        if (filePrefix == null) {
            putTable(name, table, subFile);
        } else {
            existsPrefixPut(table, filePrefix, subFile);
        }
    }

    private static void putTable(String name, Map<String, ModFile> table, File subFile) {
        if (ModFile.isJarOrZip(name)) {
            table.put(name, new ModFile(subFile));
        }
    }

    private static boolean excludeModule(boolean is, String name, String target) {
        return is && name.startsWith(ProductConstants.LIB_PREFIX + target);
    }

    private static String getFilePrefix(File file) {
        String fileName = file.getName().toLowerCase();
        int lastIndexOf = fileName.lastIndexOf('-');
        if (lastIndexOf < 0) {
            return null;
        }
        return fileName.substring(0, lastIndexOf);
    }

    private static void existsPrefixPut(Map<String, ModFile> table, String filePrefix, File subFile) {
        ModFile old = table.get(filePrefix);
        // The first file for a prefix is stored only if isValidFormat accepts it. A later file
        // replaces the stored one unless the stored one isBiggerThan it.
        if (old == null) {
            old = new ModFile(subFile);
            if (old.isValidFormat()) {
                table.put(filePrefix, old);
            }
        } else {
            ModFile newFile = new ModFile(subFile);
            if (!old.isBiggerThan(newFile)) {
                table.put(filePrefix, newFile);
            }
        }
    }

    private static File[] listFilesFilter(File file) {
        return file.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return JAVA_LIBRARY_PATTERN.matcher(name).matches();
            }
        });
    }

    /**
     * Joins the paths with ';' on every platform, so {a.jar, b.jar} gives a.jar;b.jar, and an
     * empty array gives an empty string.
     */
    public static String makeClassPath(String[] modules) {
        StringBuilder classpath = new StringBuilder();
        for (int i = 0; i < modules.length; i++) {
            if (i > 0) {
                classpath.append(";");
            }
            classpath.append(modules[i]);
        }
        return classpath.toString();
    }

}
