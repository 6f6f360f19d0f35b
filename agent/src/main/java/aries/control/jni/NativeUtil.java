/*
 * Finds a native library in the agent's libs directory by matching a name prefix and a platform
 * suffix that is fixed once when the class loads.
 */
package aries.control.jni;

import aries.base.util.BaseConfigureUtils;
import aries.util.SystemProperty;

import java.io.File;

public class NativeUtil {
    private static final boolean isRiscArch = SystemProperty.os_arch.contains("RISC");
    private static final boolean isWindows = SystemProperty.os_name.toLowerCase().contains("win");
    private static final String libSuffix = getLibSuffix();

    private NativeUtil() {
    }

    /**
     * Windows is tested first, so a Windows host whose os_arch contains RISC still gets .dll. The
     * RISC match is case-sensitive.
     */
    private static String getLibSuffix() {
        if (isWindows) {
            return ".dll";
        } else if (isRiscArch) {
            return ".sl";
        } else {
            return ".so";
        }
    }

    /**
     * Returns the chosen file's absolute path. It returns null when the libs directory is absent
     * or holds no matching file.
     */
    public static String findLibrary(String libName) {
        String path = BaseConfigureUtils.getAgentLibraryPath("libs");

        File libDir = new File(path);
        if (!libDir.exists()) {
            return null;
        }
        File f = findLibraryFile(libName, libDir);
        return f == null ? null : f.getAbsolutePath();
    }

    private static File findLibraryFile(String libName, File dir) {
        File[] dirFiles = dir.listFiles();
        if (dirFiles == null) {
            return null;
        }
        File greateVersionFile = null;
        for (int i = 0; i < dirFiles.length; i++) {
            // Only the file name is lowercased, so a libName that contains capitals never matches.
            String fileName = dirFiles[i].getName().toLowerCase();
            if (dirFiles[i].isDirectory()
                    || !fileName.startsWith(libName)
                    || !fileName.endsWith(libSuffix)) {
                continue;
            }
            if (greateVersionFile == null) {
                greateVersionFile = dirFiles[i];
            } else if (greateVersionFile.getName().compareToIgnoreCase(dirFiles[i].getName()) < 0) {
                greateVersionFile = dirFiles[i];
            }
        }
        return greateVersionFile;
    }
}
