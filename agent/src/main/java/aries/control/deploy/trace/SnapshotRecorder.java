/*
 * Stores a FileSnapshot of each visited file's length and modified time in the trace cache and
 * saves the whole cache at once, so every single visit both loads and writes it.
 */
package aries.control.deploy.trace;

import aries.control.util.FileVisitor;

import java.io.File;
import java.util.Map;

/**
 * 각 파일에 대한 writeThrough 방식의 dump
 */
public class SnapshotRecorder {
    private SnapshotRecorder() {
    }

    public final static FileVisitor recorder = new FileVisitor() {
        public void visit(File file) {
            Map snapshots = DeployTracer2.loadTraceCache();

            snapshots.put(file, new FileSnapshot(file.length(),
                    file.lastModified()));

            DeployTracer2.saveTraceCache(snapshots);
        }
    };
}
