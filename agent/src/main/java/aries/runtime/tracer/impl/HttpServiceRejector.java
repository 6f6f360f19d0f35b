package aries.runtime.tracer.impl;

import aries.runtime.tracer.ServiceContext;
import aries.runtime.tracer.service.HttpServiceTrace;

public class HttpServiceRejector {

    private HttpServiceRejector() {
    }

    public static final ServiceRejector INSTANCE = new ServiceRejector() {
        @Override
        public boolean reject(ServiceContext ctx) throws Exception {
            return HttpServiceTrace.getInstance().reject(ctx);
        }
    };
}
