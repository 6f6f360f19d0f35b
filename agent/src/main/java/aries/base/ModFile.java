/*
 * Wraps a module file and splits its base name at the last '-' and the last '.' into a prefix and
 * a version. For example "mod-1.2.jar" gives prefix "mod" and version "1.2". A name missing either
 * character, or one whose parse throws, is marked invalid. isBiggerThan compares versions and
 * treats a null or invalid other file as older.
 */
package aries.base;

import aries.version.VersionComparator;

import java.io.File;

public class ModFile {
    private File inner;
    private boolean formatOk;
    private String prefix;
    private String version;
    private String name;

    public ModFile(File file) {
        inner = file;
        try {
			// Backslashes become slashes, so only the last segment is kept whichever separator
			// appears in the name.
			name = file.getName().replace('\\', '/');
			if (name.indexOf('/') >= 0) {
				name = name.substring(name.lastIndexOf('/') + 1);
			}
			// A name whose last '.' comes before its last '-', such as "a.b-c", makes substring
			// throw, which the catch turns into formatOk false.
			formatOk = parse(name);
        } catch (Exception e) {
        	formatOk = false;
        }
    }

    public boolean isValidFormat() {
        return formatOk;
    }
    
    public boolean isControl() {
    	return name.startsWith(ProductConstants.IMPL_LIB_PREFIX);
    }
    
    public boolean isRuntime() {
    	// Runtime means any file that is neither the exact LIB_PREFIX ".jar" name nor an
    	// IMPL_LIB_PREFIX file.
    	return !name.equals(ProductConstants.LIB_PREFIX + ".jar") && !name.startsWith(ProductConstants.IMPL_LIB_PREFIX);
    }

    public String getPrefix() {
        return prefix;
    }

    public String getVersion() {
        return version;
    }

    private boolean parse(String name) {
        int i = name.lastIndexOf('-');
        int j = name.lastIndexOf('.');
        if (i < 0 || j < 0) {
        	return false;
        }
        prefix = name.substring(0, i);
        version = name.substring(i + 1, j);
        return true;
    }

    public boolean isBiggerThan(ModFile modFile) {
    	if (modFile == null || !modFile.isValidFormat()) {
    		return true;
    	} else {
    		// Strictly greater: equal versions return false.
    		return VersionComparator.compare(version, modFile.version) > 0;
    	}
    }

    public File getFile() {
        return inner;
    }
    
    public static boolean isJarOrZip(String name) {
    	if (name == null) {
    		return false;
    	}
    	String nm = name.toLowerCase();
    	return nm.endsWith(".jar") || nm.endsWith(".zip");
    }
}
