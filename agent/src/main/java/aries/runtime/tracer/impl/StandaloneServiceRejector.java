/*
 * Exposes one shared ServiceRejector whose reject decision is delegated wholly to the
 * StandaloneServiceTrace singleton, with its exceptions passed on to the caller.
 */
package aries.runtime.tracer.impl;

import aries.runtime.tracer.ServiceContext;
import aries.runtime.tracer.service.StandaloneServiceTrace;

public class StandaloneServiceRejector {

    private StandaloneServiceRejector() {
    }

    public static final ServiceRejector INSTANCE = new ServiceRejector() {
        @Override
        public boolean reject(ServiceContext ctx) throws Exception {
            return StandaloneServiceTrace.getInstance().reject(ctx);
        }
    };
}
