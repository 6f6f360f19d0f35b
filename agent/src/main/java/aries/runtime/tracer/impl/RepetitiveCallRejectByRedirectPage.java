/*
 * Rejection test that passes for any service except the configured redirect target, so a request
 * already sent to repetitive_call_reject_redirect_url is not rejected again.
 */
package aries.runtime.tracer.impl;

import aries.base.config.ConfigCache;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ServiceContext;

public class RepetitiveCallRejectByRedirectPage {
    public static final RepetitiveCallRejectCondition INSTANCE = new RepetitiveCallRejectCondition() {
        @Override
        public boolean isReject(ServiceContext serviceContext) {
            ActiveObject activeObject = serviceContext.getActiveObject();
            // With no ActiveObject or service name there is nothing to compare, so the test
            // passes.
            if (activeObject == null) {
                return true;
            }
            if (activeObject.serviceName == null) {
                return true;
            }
            return !activeObject.serviceName.equals(ConfigCache.getValue("repetitive_call_reject_redirect_url"));
        }
    };
}
