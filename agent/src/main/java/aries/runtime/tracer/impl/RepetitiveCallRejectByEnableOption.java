/*
 * Rejection test that returns the enable_repetitive_call_observation option as it is, so it passes
 * only while that option is on.
 */
package aries.runtime.tracer.impl;

import aries.base.config.ConfigCache;
import aries.runtime.tracer.ServiceContext;

public class RepetitiveCallRejectByEnableOption {
    public static final RepetitiveCallRejectCondition INSTANCE = new RepetitiveCallRejectCondition() {
        @Override
        public boolean isReject(ServiceContext serviceContext) {
            return ConfigCache.getBoolean("enable_repetitive_call_observation");
        }
    };
}
