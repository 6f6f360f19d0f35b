/*
 * Sorts a throwable caught while tracing an HTTP service by its type and reports it against the
 * active object under a numeric code. Servlet exceptions are first checked for an out-of-memory
 * root cause, socket errors go only to Logger.dummy, and other IO errors are reported unless
 * "ignore_http_io_exception" is set.
 */
package aries.runtime.tracer.service;

import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectErrorRaiser;

import java.io.IOException;
import java.net.SocketException;

import javax.servlet.ServletException;

public class HttpServiceTrace extends AbstractServiceTrace {

  /**
   * Single shared instance created at class load; the private constructor keeps it the only one.
   */
  private static final HttpServiceTrace INSTANCE = new HttpServiceTrace();

  private HttpServiceTrace() {}

  public static HttpServiceTrace getInstance() {
    return INSTANCE;
  }

  @Override
  void raiseThrowable(ActiveObject activeObject, Throwable throwable, boolean raiseEvent) {
    // ServletException and SocketException must be tested before the Exception and IOException
    // branches, which would otherwise catch them.
    if (throwable instanceof ServletException) {
      throwServletException(activeObject, throwable, raiseEvent);
    } else if (throwable instanceof SocketException) {
      Logger.dummy(throwable);
    } else if (throwable instanceof IOException) {
      if (!ConfigCache.getBoolean("ignore_http_io_exception"))
        ActiveObjectErrorRaiser.raise(activeObject, (short) 1007,
            catchExceptionOrNull(throwable), true);
    } else if (throwable instanceof Exception) {
      String strMessage = catchExceptionOrNull(throwable);
      // An ignored message is neither reported nor traced.
      if (ignoreExceptionMessage(strMessage)) {
        return;
      }
      ActiveObjectErrorRaiser.raiseEventOrProfileWhenOccur(activeObject, (short) 1001,
          strMessage, raiseEvent, true);
      Logger.trace("I001", throwable);
    } else if (throwable instanceof OutOfMemoryError) {
      ActiveObjectErrorRaiser.raise(activeObject, (short) 1003,
          catchExceptionOrNull(throwable), true);
    } else if (throwable instanceof Error) {
      ActiveObjectErrorRaiser.raise(activeObject, (short) 1008,
          catchExceptionOrNull(throwable), true);
    }
  }

  private void throwServletException(ActiveObject activeObject, Throwable throwable,
      boolean raiseEvent) {
    Throwable rootCause = ((ServletException) throwable).getRootCause();
    // Matching on toString catches a root cause like "java.lang.OutOfMemoryError: Java heap
    // space", reporting it under the same code as a direct OutOfMemoryError.
    if (rootCause != null && rootCause.toString().contains("java.lang.OutOfMemoryError"))
      ActiveObjectErrorRaiser.raise(activeObject, (short) 1003,
          rootCause.toString(), true);
    else {
      String strMessage = catchExceptionOrNull(throwable);
      if (ignoreExceptionMessage(strMessage)) {
        return;
      }
      ActiveObjectErrorRaiser.raiseEventOrProfileWhenOccur(activeObject, (short) 1001,
          strMessage, raiseEvent, true);
    }
  }


}
