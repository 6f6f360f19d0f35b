/*
 * A single yes-or-no test deciding whether a service call qualifies for rejection.
 */
package aries.runtime.tracer.impl;

import aries.runtime.tracer.ServiceContext;

public interface RepetitiveCallRejectCondition {
    public boolean isReject(ServiceContext serviceContext);
}
