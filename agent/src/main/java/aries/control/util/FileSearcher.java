/*
 * Searches a directory tree for readable files whose last-modified time lies in a range, and
 * returns them in a TMAP with the count, the list and a result code. search resets the static
 * resultCode, and collect refuses root and system paths. collectFiles then walks the tree depth
 * first, sharing one ModifiedFileFilter so the count limit spans the whole tree, and stops at
 * maxNum entries or after three seconds.
 */
package aries.control.util;

import aries.lang.BYTE;
import aries.lang.INT;
import aries.lang.LONG;
import aries.lang.TLIST;
import aries.lang.TMAP;
import aries.lang.util.TypeConverter;
import aries.util.StringSet;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.concurrent.atomic.AtomicReference;

public class FileSearcher {
    /**
     * Exact normalized paths that count as roots; paths are compared after lower-casing and adding
     * a trailing slash, so "C:\" becomes "c:/".
     */
    private static StringSet rootPaths = new StringSet(13, 1f);
    static {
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
    }

    /**
     * Prefixes of normalized paths that are refused; for example "/usr/local" becomes
     * "/usr/local/", which starts with "/usr/".
     */
    private static StringSet systemDirs = new StringSet(12, 1f);
    static {
        systemDirs.put("/usr/");
        systemDirs.put("/etc/");
        systemDirs.put("/var/");
        systemDirs.put("/tmp/");
        systemDirs.put("/root/");
        systemDirs.put("/home/root/");
        systemDirs.put("c:/winnt");
        systemDirs.put("d:/winnt");
        systemDirs.put("/winnt/");
        systemDirs.put("c:/windows");
        systemDirs.put("d:/windows");
        systemDirs.put("/windows");
    }

    /**
     * Static and shared by every search; search resets it to INITIAL before each walk.
     */
    private static AtomicReference resultCode = new AtomicReference(SearchResultCode.INITIAL);

    public static TMAP search(long lastModifiedFrom, long lastModifiedTo, String directory, int maxNum) {
        resultCode.set(SearchResultCode.INITIAL);

        TMAP result = new TMAP();
        TLIST limitedList = new TLIST();

        collect(limitedList, lastModifiedFrom, lastModifiedTo, directory, maxNum);

        result.put("count", new INT(limitedList.size()));
        result.put("limitedList", limitedList);
        result.put("searchModifiedFileResultCode", new BYTE(((Byte) resultCode.get()).byteValue()));
        return result;
    }

    private static void collect(TLIST limitedList, long lastModifiedFrom, long lastModifiedTo, String directory, int maxNum) {
        if (directory == null) {
            return;
        }

        if (isSystemPath(directory)) {
            // System paths are not searched at all; the result then has an empty list and code 4.
            resultCode.set((byte) 4);
            return;
        }

        File fs = new File(directory);

        // A missing, non-directory or unreadable start path leaves the list empty, with code
        // INITIAL.
        if (fs.exists() && fs.isDirectory() && fs.canRead()) {
            collectFiles(limitedList, fs, maxNum, new ModifiedFileFilter(lastModifiedFrom, lastModifiedTo, maxNum), System.currentTimeMillis());
        }
    }

    /**
     * Adds the matching files of the directory and its sub directories to limitedList.
     * @return true when the search stopped because of the time or count limit
     */
    private static boolean collectFiles(TLIST limitedList, File directory, int maxNum, FileFilter modifiedFileFilter, long startSearchTime) {
        // Only files the shared filter accepts are listed, so the date check and the tree-wide
        // count are applied here, before the loop.
        File files[] = directory.listFiles(modifiedFileFilter);

        for (File f : files) {
            // stop after 3 seconds
            if ((System.currentTimeMillis() - startSearchTime) >= 3000) {
                resultCode.set(SearchResultCode.TIME_EXCEEDED);
                return true;
            }

            if (limitedList.size() >= maxNum) {
                resultCode.set(SearchResultCode.COUNT_EXCEEDED);
                return true;
            }

            TMAP file = new TMAP();

            file.put("fileName", TypeConverter.toSTRING(f.getName()));
            // The directory is the path minus the file name, keeping the separator:
            // "/data/logs/a.txt" with name "a.txt" gives "/data/logs/".
            file.put("directory", TypeConverter.toSTRING(f.getPath().substring(0, f.getPath().length() - f.getName().length())));
            file.put("lastModified", new LONG(f.lastModified()));
            file.put("size", new LONG(f.length()));

            limitedList.add(file);
        }

        // search the sub directories while no limit has been reached
        if (limitedList.size() < maxNum && ((Byte) resultCode.get()).byteValue() != SearchResultCode.TIME_EXCEEDED && ((Byte) resultCode.get()).byteValue() != SearchResultCode.COUNT_EXCEEDED) {
            File directories[] = directory.listFiles(new DirectoryFilter());
            int length = directories.length;

            for (int i = 0; i < length; i++) {
                // Once a limit is hit, a deeper call returns true and this loop breaks. Sibling
                // directories visited afterwards return at their first file, or skip their descent
                // because resultCode already holds a limit code.
                if (collectFiles(limitedList, directories[i], maxNum, modifiedFileFilter, startSearchTime)) {
                    break;
                }
            }
        }
        return false;
    }

    private static boolean isSystemPath(String directory) {
        String path;
        try {
            // The canonical form resolves "." and ".." segments before the prefix checks; on
            // IOException the given path is used as it is.
            path = normalizePath(new File(directory).getCanonicalPath()).toLowerCase();
        } catch (IOException ex) {
            path = normalizePath(directory).toLowerCase();
        }
        boolean invalidPath = false;

        if (rootPaths.contains(path)) {
            invalidPath = true;
        }

        Enumeration e = systemDirs.elements();

        while (e.hasMoreElements()) {
            String sp = (String) e.nextElement();
            if (path.startsWith(sp)) {
                invalidPath = true;
                break;
            }
        }
        return invalidPath;
    }

    private static String normalizePath(String path) {
        // Backslashes become slashes, and a trailing slash is added to non-empty paths:
        // "C:\Windows" gives "C:/Windows/" before lower-casing.
        String p = path.replaceAll("\\\\", "/");

        if (p.length() > 0 && !p.endsWith("/")) {
            p += "/";
        }
        return p;
    }

    /**
     * Accepts readable files modified within the range, up to the limit.
     */
    private static class ModifiedFileFilter implements FileFilter {

        long from;
        long to;
        int limit;
        int count = 0;

        ModifiedFileFilter(long from, long to, int limit) {
            this.from = from;
            this.to = to;
            this.limit = limit;
        }

        @Override
        public boolean accept(File pathname) {
            // One filter instance is passed through the whole recursion, so the count spans every
            // directory; once it reaches the limit, each further file is rejected and
            // COUNT_EXCEEDED is set.
            if (count >= limit) {
                resultCode.set(SearchResultCode.COUNT_EXCEEDED);
                return false;
            }

            // Both ends of the range are inclusive.
            boolean choose = pathname.canRead() && pathname.isFile() && pathname.lastModified() >= from && pathname.lastModified() <= to;

            if (choose) {
                ++count;
            }
            return choose;
        }

    }

    /** 
     * Accepts readable directories.
     */
    private static class DirectoryFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            return pathname.isDirectory() && pathname.canRead();
        }
    }
}
