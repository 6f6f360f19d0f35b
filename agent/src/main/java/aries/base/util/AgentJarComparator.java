package aries.base.util;

import aries.version.VersionComparator;

import java.util.Comparator;

/**
 * Orders agent jar file names ("jennifer.impl-5.4.1.2.jar") by their version.
 */
public class AgentJarComparator implements Comparator<String> {

    public int compare(String a, String b) {
        return VersionComparator.compare(version(a), version(b));
    }

    private static String version(String fileName) {
        String name = fileName.endsWith(".jar") ? fileName.substring(0, fileName.length() - 4) : fileName;
        return name.substring(name.lastIndexOf('-') + 1);
    }
}
