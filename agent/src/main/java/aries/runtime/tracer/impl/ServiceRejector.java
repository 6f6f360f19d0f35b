/*
 * Handles a service call; true means the call was rejected.
 */
package aries.runtime.tracer.impl;

import aries.runtime.tracer.ServiceContext;

public interface ServiceRejector {
	public boolean reject(ServiceContext serviceContext) throws Exception;
}
