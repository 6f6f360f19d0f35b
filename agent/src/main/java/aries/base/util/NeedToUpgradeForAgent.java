/*
 * Decides whether an upgrade is needed by comparing version strings through VersionComparator.
 */
package aries.base.util;

import aries.version.VersionComparator;

public class NeedToUpgradeForAgent {

    private NeedToUpgradeForAgent() {
    }

    public static boolean upgradeForBaseModule(String currentVersion, String targetVersion) {
        // This is a substring test, not an equality test. For example, current "1.2" with target
        // "1.2.3" returns false before any comparison is made.
        if (targetVersion.contains(currentVersion)) {
            return false;
        }
        return compare(currentVersion, targetVersion) < 0;
    }

    public static int compare(String currnetVersion, String targetVersion) {
        return VersionComparator.compare(currnetVersion, targetVersion);
    }

}
