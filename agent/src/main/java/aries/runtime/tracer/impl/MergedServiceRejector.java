/*
 * Combines service rejectors with OR: the first rejector returning true ends the scan with true,
 * and an empty list gives false. Exceptions from a rejector propagate.
 */
package aries.runtime.tracer.impl;

import aries.runtime.tracer.ServiceContext;

public class MergedServiceRejector {
    private MergedServiceRejector() {}

    public static boolean reject(ServiceContext serviceContext, ServiceRejector... serviceRejectors) throws Exception {
        for(ServiceRejector serviceRejector : serviceRejectors) {
            if (serviceRejector.reject(serviceContext)) {
                return true;
            }
        }
        return false;
    }
}
