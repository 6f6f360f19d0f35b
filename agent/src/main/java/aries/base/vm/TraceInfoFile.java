/*
 * A tracked file entry keyed from BucketManager's file counter, carrying a name and an application
 * name.
 */
package aries.base.vm;

import java.io.FileInputStream;

public class TraceInfoFile extends TraceInfo {

    private String name;

    public boolean isRead = false;

    private String usingApplicationName;

    public TraceInfoFile(final Object target, final String name, final String usingApplicationName) {
        super(target, BucketManager.getFileKey());
        this.name = name;
        this.usingApplicationName = usingApplicationName;
        // isRead is true only when the target is a FileInputStream; every other object leaves it
        // false.
        if (target instanceof FileInputStream) {
            isRead = true;
        }
    }

    public String getUsingApplicationName() {
        return this.usingApplicationName;
    }

    /**
     * Returns null once the file object has been collected or cleared.
     */
    public Object getFile() {
        return this.inner.get();
    }

    public String getName() {
        return this.name;
    }

}
