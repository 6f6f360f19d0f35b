/*
 * Reports file opens and closes to the installed IProfileFile. Both calls carry a key object, and
 * openFile also carries the file object.
 */
package aries.base.profile;

import aries.base.profile.dummy.ProfileFileDummy;

public class ProfileFile
{
    public static final String METHOD_NAME_OPEN_FILE = "openFile";
    public static final String METHOD_NAME_CLOSE_FILE = "closeFile";

    private static IProfileFile profile = ProfileFileDummy.getInstance();

    private ProfileFile()
    {
    }

    public static void set(IProfileFile impl)
    {
        // A null implementation falls back to the ProfileFileDummy instance, so the field is reset
        // rather than cleared.
        profile = (impl == null) ? ProfileFileDummy.getInstance() : impl;
    }


    public static void openFile(Object key, Object fileObj)
    {
        if (profile != null) {
            profile.openFile(key, fileObj);
        }
    }


    public static void closeFile(Object key)
    {
        if (profile != null) {
            profile.closeFile(key);
        }
    }
}
