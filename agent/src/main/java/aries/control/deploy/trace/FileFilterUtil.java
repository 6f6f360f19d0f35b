/*
 * ANDs all filters together; with no filters every file passes, and later filters still run after
 * one rejects.
 */
package aries.control.deploy.trace;

import java.io.File;

public class FileFilterUtil {
    private FileFilterUtil() {
    }

    public static boolean passesFilters(File file, FileFilter2 ... filters) {
        boolean result = true;

        for (FileFilter2 filter : filters) {
            result &= filter.accept(file);
        }

        return result;
    }
}
