/*
 * Rejection test that passes only for contexts whose type equals
 * RepetitiveCallServiceRejector.HTTP_REQUEST, which is type 1.
 */
package aries.runtime.tracer.impl;

import aries.runtime.tracer.ServiceContext;

public class RepetitiveCallRejectByServiceType {
    public static final RepetitiveCallRejectCondition INSTANCE = new RepetitiveCallRejectCondition() {
        @Override
        public boolean isReject(ServiceContext serviceContext) {
            return serviceContext.getType() == RepetitiveCallServiceRejector.HTTP_REQUEST;
        }
    };
}
