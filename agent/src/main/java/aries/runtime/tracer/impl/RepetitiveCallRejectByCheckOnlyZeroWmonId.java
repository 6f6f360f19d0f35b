/*
 * Rejection test: while repetitive_call_check_only_transaction_without_wmonid is on, it passes
 * only when the current wmon id is zero. With the option off, it always passes.
 */
package aries.runtime.tracer.impl;

import aries.base.config.ConfigCache;
import aries.runtime.tracer.ActiveObjectSafeAccessor;
import aries.runtime.tracer.ServiceContext;

public class RepetitiveCallRejectByCheckOnlyZeroWmonId {
    public static final RepetitiveCallRejectCondition INSTANCE = new RepetitiveCallRejectCondition() {
        @Override
        public boolean isReject(ServiceContext serviceContext) {
            if (ConfigCache.getBoolean("repetitive_call_check_only_transaction_without_wmonid")) {
                return ActiveObjectSafeAccessor.getWmonIdOrZero() == 0;
            }
            return true;
        }
    };
}
