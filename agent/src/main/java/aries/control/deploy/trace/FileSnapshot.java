/*
 * Serializable length and last-modified pair that SnapshotRecorder stores and
 * ChangeDetectionFilter compares per file.
 */
package aries.control.deploy.trace;

import java.io.Serializable;

public class FileSnapshot implements Serializable {
    public final long length;
    public final long lastModified;

    public FileSnapshot(long length, long lastModified) {
        this.length = length;
        this.lastModified = lastModified;
    }
}
