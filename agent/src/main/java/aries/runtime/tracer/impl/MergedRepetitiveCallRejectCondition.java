/*
 * Combines repetitive-call reject conditions with AND: it rejects only when every condition
 * rejects, stops at the first that does not, and returns true for an empty list.
 */
package aries.runtime.tracer.impl;

import aries.runtime.tracer.ServiceContext;

public class MergedRepetitiveCallRejectCondition {
    public static boolean isReject(ServiceContext serviceContext, RepetitiveCallRejectCondition... repetitiveCallRejectConditions) {
        for (RepetitiveCallRejectCondition repetitiveCallRejectCondition : repetitiveCallRejectConditions) {
            if (repetitiveCallRejectCondition.isReject(serviceContext) == false) {
                return false;
            }
        }
        return true;
    }
}
