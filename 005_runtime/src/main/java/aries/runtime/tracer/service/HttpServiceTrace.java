/*
 * Maps a throwable from HTTP service tracing to an error code on its task object through the
 * single shared instance. raiseThrowable branches on the throwable's type: socket failures go only
 * to Logger.dummy, other I/O failures raise 1007 unless the ignore_http_io_exception setting is
 * true, out-of-memory errors raise 1003, and other errors raise 1008. Other Exceptions go to
 * throwException, which inspects their cause.
 */
package aries.runtime.tracer.service;

import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectErrorRaiser;

import java.io.IOException;
import java.net.SocketException;

public class HttpServiceTrace extends AbstractServiceTrace {

    /**
     * Built eagerly; the private constructor leaves getInstance as the only access.
     */
    private static final HttpServiceTrace INSTANCE = new HttpServiceTrace();

    private HttpServiceTrace() {
        // we can't use it directly.
    }

    public static HttpServiceTrace getInstance(){
    	return INSTANCE;
    }
    
 
    /**
	 * 根据不同异常情况发送通知
	 * 
	 * @param obj
	 *            任务对象
	 * @param ex
	 *            异常对象
	 * @param raiseEvent
	 *            是否发送通知
	 */
	void raiseThrowable(ActiveObject obj, Throwable ex, boolean raiseEvent) {
		// SocketException is an IOException, so this test must come first or socket failures would
		// raise 1007.
		if (ex instanceof SocketException) {
			Logger.dummy(ex);
		} else if (ex instanceof IOException) {
			// 配置 ignore_http_io_exception 为 true， IOException 异常将被忽略
			if (!ConfigCache.getBoolean("ignore_http_io_exception")) {
				ActiveObjectErrorRaiser.raise(obj, (short) 1007,
						catchExceptionOrNull(ex), true);
			}
		} else if (ex instanceof Exception) {
			throwException(obj, ex, raiseEvent);
		} else if (ex instanceof OutOfMemoryError) {
			ActiveObjectErrorRaiser.raise(obj, (short) 1003,
					catchExceptionOrNull(ex), true);
		} else if (ex instanceof Error) {
			ActiveObjectErrorRaiser.raise(obj, (short) 1008,
					catchExceptionOrNull(ex), true);
		}
	}

    /**
     * 对 Exception 异常进行判断，如果异常包含 java.lang.OutOfMemoryError，设置为 1003，
     * 如果包含 javax.servlet.ServletException ，则不打印异常堆栈，否则会打印出详细的堆栈信息
     *
     * @param obj        任务对象
     * @param ex         异常信息
     * @param raiseEvent 是否发送通知
     */
    private void throwException(ActiveObject obj, Throwable ex, boolean raiseEvent) {
    	Throwable cause = ex.getCause();
        // With no cause, neither contains test matches, so 1001 is raised and the stack trace
        // logged.
        String exceptionInfo = cause != null ? cause.toString() : "";
        if (exceptionInfo.contains("java.lang.OutOfMemoryError")) {
            ActiveObjectErrorRaiser.raise(obj, (short) 1003, exceptionInfo, true);
        } else {
            String excep = catchExceptionOrNull(ex);
            if (ignoreExceptionMessage(excep)) {
                return;
            }
            // raiseEvent is used only here; every other branch ignores it.
            ActiveObjectErrorRaiser.raiseEventOrProfileWhenOccur(obj, (short) 1001, excep,raiseEvent ,true);
            
            if (!exceptionInfo.contains("javax.servlet.ServletException")) {
                Logger.trace("I001", ex);
            }
        }
    }
}
