/*
 * HTTP service adapter whose only behavior is turning a caught throwable into its stack trace
 * text; it rejects nothing, and its start, end and performance hooks are empty.
 */
package aries.runtime.tracer.adapter;

import aries.runtime.IAdapterHttpService;

public class HttpServiceAdapterCatchErrorImpl extends AbstractDefaultAdapter implements IAdapterHttpService {

    @Override
    public boolean reject(Object request, Object response, Object activeObject) {
        return false;
    }

    @Override
    public boolean rejectMessage(Object request, Object response, Object activeObject) {
        return false;
    }

    @Override
    public void start(Object request, Object response, Object activeObject) {

    }

    @Override
    public void end(Object request, Object response, Object activeObject, Throwable throwable) {

    }

    @Override
    public void interceptServicePerformance(Object activePointWrapper) {

    }

    @Override
    public String catchException(Throwable t) {
        // The text comes from ThreadStack.getStackTrace through the inherited helper.
        return getStackTrace(t);
    }
}
