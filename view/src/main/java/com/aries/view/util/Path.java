/*
 * Builds classpath strings and picks WAR files out of a repository directory. getWarPath scans
 * plain files, groups them by the lowercase name before the last '-', keeps one ModFile per group
 * using isBiggerThan, and returns absolute paths in ascending key order.
 */
package com.aries.view.util;

import java.io.File;
import java.util.Iterator;
import java.util.Objects;
import java.util.TreeMap;

public class Path {

    /**
     * Joins entries with ';' and no trailing separator. An empty array gives an empty string.
     */
    public static String mkClassPath(String[] paths) {
        StringBuilder classpath = new StringBuilder();
        for (int i = 0; i < paths.length; i++) {
            if (i > 0) {
                classpath.append(";");
            }
            classpath.append(paths[i]);
        }
        return classpath.toString();
    }

    public static String[] getWarPath(String repository) {

        File file = new File(repository);
        // A missing repository returns null. An existing path that is not a directory makes
        // listFiles return null, which requireNonNull turns into NullPointerException.
        if (!file.exists()) {
            return null;
        }

        TreeMap<String, ModFile> files = new TreeMap<>();

        File[] subfiles = file.listFiles();
        for (File subfile : Objects.requireNonNull(subfiles)) {
            if (subfile.isDirectory())
                continue;
            String name = subfile.getName().toLowerCase();
            if (!ModFile.isWar(name))
                continue;

            String fileprefilx = getFilePrefix(subfile);
            // Names without '-' are keyed by their full lowercase name and skip the isValidFormat
            // check.
            if (fileprefilx == null) {
                files.put(name, new ModFile(subfile));
                continue;
            }

            ModFile old = files.get(fileprefilx);
            if (old == null) {
                old = new ModFile(subfile);
                // An invalid first file is not stored, so a later file with the same prefix is
                // treated as first again.
                if (old.isValidFormat()) {
                    files.put(fileprefilx, old);
                }
            } else {
                ModFile newFile = new ModFile(subfile);
                if (old.isBiggerThan(newFile) == false) { // also update if same version
                    files.put(fileprefilx, newFile);
                }
            }
        }
        String[] list = new String[files.size()];
        Iterator<String> itr = files.keySet().iterator();
        for (int i = 0; itr.hasNext(); i++) {
            String pf = itr.next();
            ModFile f = files.get(pf);
            list[i] = f.getFile().getAbsolutePath();
        }
        return list;
    }

    /**
     * Lowercases the name and cuts at the last '-', so "My-App-1.2.war" gives "my-app".
     */
    private static String getFilePrefix(File f) {
        String s = f.getName().toLowerCase();

        int k = s.lastIndexOf("-");
        if (k < 0) {

            return null;
        }
        return s.substring(0, k);
    }
}
