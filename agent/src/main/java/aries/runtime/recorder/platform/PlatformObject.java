/*
 * Reports, on every process call, the sizes of three BucketManager old buckets under fixed short
 * keys 413, 414 and 415; prepare always succeeds and interval returns 1.
 */
package aries.runtime.recorder.platform;

import aries.base.vm.BucketManager;
import aries.runtime.IPerformanceRecorder;
import aries.runtime.PerformanceData;

public class PlatformObject implements IPerformanceRecorder {

    @Override
    public boolean prepare() {
        return true;
    }

    @Override
    public void process(PerformanceData instance) {

        instance.set((short) 413, BucketManager.COLLECTION_OLD_BUCKET.size());
        instance.set((short) 414, BucketManager.FILE_OLD_BUCKET.size());
        instance.set((short) 415, BucketManager.SOCKET_OLD_BUCKET.size());
    }

    @Override
    public int interval() {
        return 1;
    }
}
