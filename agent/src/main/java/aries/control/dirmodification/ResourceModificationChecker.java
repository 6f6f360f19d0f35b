/*
 * Detects changes under resource paths by comparing recursive directory sizes. Sizes are kept per
 * File in the static fileSizes map and can be saved to, or loaded from, a cache file. scanFiles
 * walks a tree to a configured depth, sending files to one visitor and directories with their
 * sizes to another, which decides whether to descend.
 */
package aries.control.dirmodification;

import aries.base.config.ConfigCache;
import aries.control.util.SerializeUtil;
import aries.nio.ThreadUtil;
import aries.util.StringSet;

import java.io.File;
import java.io.FileFilter;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * 이 클래스는  주어진 파일이 수정되었는지를 검사한다.
 */
public class ResourceModificationChecker {

    /**
     * Maps File to its Long total size and is shared by every method; recordSnapshot adds or
     * overwrites entries, and no method in this class removes any.
     */
    static final Map fileSizes = new HashMap();

    /**
     * Matched exactly against a normalized, lowercased path, which always ends with a slash;
     * systemPrefixes is matched with startsWith against that same path.
     */
    private static final StringSet rootPaths = new StringSet(13, 1.0F);

    private static final StringSet systemPrefixes = new StringSet(12, 1.0F);

    static {
        // normalize to '/'
        rootPaths.put("/");
        rootPaths.put("c:/");
        rootPaths.put("d:/");
        rootPaths.put("e:/");
        rootPaths.put("f:/");
        rootPaths.put("g:/");
        rootPaths.put("h:/");
        rootPaths.put("i:/");
        rootPaths.put("j:/");
        rootPaths.put("k:/");
        rootPaths.put("l:/");
        rootPaths.put("m:/");
        rootPaths.put("n:/");
        rootPaths.put("/home");

        // normalize to '/'
        systemPrefixes.put("/usr/");
        systemPrefixes.put("/etc/");
        systemPrefixes.put("/var/");
        systemPrefixes.put("/tmp/");
        systemPrefixes.put("/root/");
        systemPrefixes.put("/home/root/");
        systemPrefixes.put("c:/winnt");
        systemPrefixes.put("d:/winnt");
        systemPrefixes.put("/winnt/");
        systemPrefixes.put("c:/windows");
        systemPrefixes.put("d:/windows");
        systemPrefixes.put("/windows");
        systemPrefixes.put("/proc/");
        systemPrefixes.put("/media/");
        systemPrefixes.put("/bin/");
    }

    private ResourceModificationChecker() {
    }

    /**
     * Example: C:\Windows\System32 becomes c:/windows/system32/ and matches the c:/windows prefix.
     * D:\ becomes d:/, an exact root match. /opt/app becomes /opt/app/ and matches nothing, so the
     * result is false.
     */
    static boolean isSystemPath(String path) {
        String normalized = normalizeDirPath(path).toLowerCase();

        if (rootPaths.contains(normalized)) {
            return true;
        }

        Enumeration prefixes = systemPrefixes.elements();
        while (prefixes.hasMoreElements()) {
            String prefix = (String) prefixes.nextElement();
            if (normalized.startsWith(prefix)) {
                return true;
            }
        }

        return false;
    }

    private static String normalizeDirPath(String path) {
        // The regex matches one backslash, so a\b becomes a/b/ once the trailing slash is added;
        // an empty path stays empty.
        String normalized = path.replaceAll("\\\\", "/");

        if (normalized.length() > 0 && !normalized.endsWith("/")) {
            normalized = normalized + "/";
        }

        return normalized;
    }

    static String normalizeSeparators(String path) {
        return path.replaceAll("\\\\", "/");
    }

    public static void scanFiles(final File file, final aries.control.util.FileVisitor fileVisitor, final FileVisitor dirVisitor, final int depthLimit) {
        scanFilesRecursive(file, fileVisitor, dirVisitor, 1, depthLimit);
    }

    /**
     * Depth is the level of the directory being listed. With a limit of 2, subdirectories at
     * levels 1 and 2 are sized and visited, files inside them are still reported, and level-3
     * directories are skipped. Each visited directory first costs a full recursive size walk, and
     * a false from dirVisitor prunes that subtree.
     */
    private static void scanFilesRecursive(final File file, final aries.control.util.FileVisitor fileVisitor, final FileVisitor dirVisitor, final int depth, final int depthLimit) {
        final File[] list = file.listFiles();

        if (list == null) {
            return;
        }

        for (int i = 0; i < list.length; i++) {
            final File f = list[i];

            if (f.isFile()) {
                fileVisitor.visit(f);
            } else if (f.isDirectory()) {
                if (depth <= depthLimit) {
                    long size = directorySize(f);
                    if (dirVisitor.visit(f, size)) {
                        scanFilesRecursive(f, fileVisitor, dirVisitor, depth + 1, depthLimit);
                    }
                }
            }
        }
    }

    /**
     * Records the size of the path and of each directory within the depth limit; with uncachedOnly
     * set, paths already in fileSizes keep their old size. The visitor always returns true, so the
     * whole reachable tree is walked.
     */
    static void checkResourceModified(String file, final boolean uncachedOnly) {
        final File f = new File(file);

        if (shouldCheck(f, uncachedOnly)) {
            recordSnapshot(f, directorySize(f));
        }

        scanFiles(f, NoopFileListener.getInstance(), new FileVisitor() {
            public boolean visit(File directory, long size) {
                if (shouldCheck(directory, uncachedOnly)) {
                    recordSnapshot(directory, size);
                }

                return true;
            }
        }, ConfigCache.getInt("resource_modification_check_directory_depth_limit"));
    }

    // uncachedOnly 이면 아직 기록되지 않은 파일만 검사한다.
    private static boolean shouldCheck(File file, boolean uncachedOnly) {
        return uncachedOnly ? !fileSizes.containsKey(file) : true;
    }

    static void checkFileTree(File file, final FileVisitor visitor, final boolean forceCheck) {
        // If the root's callback returns false, nothing below it is scanned.
        if (!checkFile(file, visitor, forceCheck)) {
            return;
        }

        scanFiles(file, NoopFileListener.getInstance(), new FileVisitor() {
            public boolean visit(File dir, long size) {
                return checkFile(dir, visitor, forceCheck);
            }
        }, ConfigCache.getInt("resource_modification_check_directory_depth_limit"));
    }

    /**
     * Unmodified paths return true, so the scan continues below them; modified or forced paths
     * continue only if the visitor agrees.
     */
    private static boolean checkFile(File file, FileVisitor visitor, boolean forceCheck) {
        if (forceCheck || isModified(file)) {
            return checkFileWithCallback(file, visitor);
        }

        return true;
    }

    private static boolean checkFileWithCallback(File file, FileVisitor visitor) {
        long size = directorySize(file);

        // The new size is stored before the callback, so the next comparison is made against this
        // scan.
        recordSnapshot(file, size);

        return visitor.visit(file, size);
    }

    /**
     * Example: recorded 1000 and now 1200 gives true. A path never seen before is only recorded
     * and reported unmodified, so the first scan just sets a baseline.
     */
    private static boolean isModified(File directory) {
        if (fileSizes.containsKey(directory)) {
            long currentSize = directorySize(directory);

            return currentSize != ((Long) fileSizes.get(directory)).longValue();
        }

        recordSnapshot(directory, directorySize(directory));

        return false;
    }

    static long directorySize(File file) {
        return directorySize(file, Integer.MAX_VALUE, null);
    }

    private static long directorySize(File file, int maxDepth, FileFilter filter) {
        long count = 0;
        long size = file.length();
        int depth = 1;

        final File[] list = file.listFiles();

        // A plain file, or a directory that cannot be listed, contributes only its own length.
        if ((list == null) || (!file.isDirectory())) {
            return size;
        }

        for (int i = 0; i < list.length; i++) {
            File f = list[i];

            if (filter != null) {
                if (!filter.accept(f)) {
                    continue;
                }
            }

            // The count restarts for each listing, so the pause comes on every 100th accepted
            // entry of a single directory.
            if (((++count) % 100) == 0) {
                ThreadUtil.sleep(10L);
            }

            // depth stays 1 while maxDepth shrinks by one per level, so maxDepth 2 recurses one
            // level deep and counts deeper directories by their own length only.
            if (f.isDirectory() && (depth < maxDepth)) {
                size += directorySize(f, maxDepth - 1, filter);
            } else {
                size += f.length();
            }
        }

        return size;
    }

    static void recordSnapshot(File file, long currentSize) {
        fileSizes.put(file, currentSize);
    }

    /**
     * Returns the live map itself, so changes made by the caller affect later checks.
     */
    static Map getSnapshots() {
        return fileSizes;
    }

    static void persistSnapshots(String cacheFileName) {
        SerializeUtil.saveObject(cacheFileName, fileSizes);
    }

    static Map loadSnapshots(String cacheFileName) {
        // The loaded map is only returned, with an empty map given as the default; fileSizes is
        // not replaced.
        return (Map) SerializeUtil.loadObject(cacheFileName, Collections.emptyMap());
    }
}
