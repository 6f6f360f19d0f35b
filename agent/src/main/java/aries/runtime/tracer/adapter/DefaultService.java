/*
 * Service adapter that acts on nothing: it rejects nothing, its return hooks give false, 0 or null
 * whatever the return value, and its start, end and performance hooks are empty.
 */
package aries.runtime.tracer.adapter;

import aries.base.ParameterWrapper;
import aries.runtime.IAdapterService;

public class DefaultService implements IAdapterService {
	@Override
	public boolean reject(String className, ParameterWrapper parameterObject) {
		return false;
	}

	@Override
	public boolean rboolean(Object returnObject) {
		return false;
	}

	@Override
	public int rint(Object returnObject) {
		return 0;
	}

	@Override
	public Object rObject(Object returnObject) {
		return null;
	}

	@Override
	public void start(String className, ParameterWrapper parameterObject, Object activeObjectWrapper) {

	}

	@Override
	public void end(Object returnObject, Object activeObjectWrapper, Throwable throwable) {

	}

    @Override
    public void interceptServicePerformance(Object activePointWrapper) {

    }
}
