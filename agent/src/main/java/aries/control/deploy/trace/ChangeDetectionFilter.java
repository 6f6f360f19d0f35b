/*
 * Accepts a file when the trace cache, reloaded through DeployTracer2 on every call, has no
 * snapshot for it, or when its length or last-modified time differs from that snapshot.
 */
package aries.control.deploy.trace;

import java.io.File;
import java.util.Map;

/**
 * 자원 변경 유무 판단하는 필터
 */
public class ChangeDetectionFilter {
    public static final FileFilter2 changeFilter = new FileFilter2() {
        public boolean accept(File file) {
            Map traceCache = DeployTracer2.loadTraceCache();

            FileSnapshot snapshot = (FileSnapshot) traceCache.get(file);

            if (snapshot == null) {
                return true;
            }

            return file.length() != snapshot.length
                    || file.lastModified() != snapshot.lastModified;
        }
    };
}
