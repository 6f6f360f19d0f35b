/*
 * Rejection test that asks the shared RepetitiveCallObserver to observe the current call. It
 * passes when the returned byte result code is one of the two codes checked below.
 */
package aries.runtime.tracer.impl;

import aries.runtime.tracer.ServiceContext;
import aries.runtime.tracer.service.repetitiveinvocation.RepetitiveCallObserver;

public class RepetitiveCallRejectByObserver {
    public static final RepetitiveCallRejectCondition INSTANCE = new RepetitiveCallRejectCondition() {
        @Override
        public boolean isReject(ServiceContext serviceContext) {
            byte resultCode = RepetitiveCallObserver.getInstance().observe();
            return isRejectCondition(resultCode);
        }
    };

    // Observer result codes 5 and 4 lead to rejection
    private static boolean isRejectCondition(byte resultCode) {
        // Any other code, zero included, fails this test.
        if (resultCode == 5
                || resultCode == 4) {
            return true;
        }
        return false;
    }
}
