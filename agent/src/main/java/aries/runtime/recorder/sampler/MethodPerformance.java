/*
 * Immutable pair of sampled times for one method: elapsed is credited while it is on the stack,
 * self only while it is the topmost matching frame.
 */
package aries.runtime.recorder.sampler;

import aries.util.ObjectToStringV2;

public class MethodPerformance {
    public final long elapsed;
    public final long self;
    public MethodPerformance(long elapsed, long self) {
        this.elapsed = elapsed;
        this.self = self;
    }

    @Override
    public String toString() {
        return ObjectToStringV2.toString(this);
    }
}
