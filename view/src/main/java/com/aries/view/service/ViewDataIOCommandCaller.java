/*
 * Sends typed requests to a data server: send marshals the parameter with ViewDataSerializer,
 * wraps it in a CommandRequest with the two command levels and dispatches it to the given domain
 * with the timeout's int value. call is send followed at once by get.
 */
package com.aries.view.service;

import aries.net.CommandRequest;

import com.aries.data.viewdata.ViewDataSerializer;
import com.aries.view.core.nio.DataServerCommandCaller;
import com.aries.view.core.nio.DataServerCommandResponseFuture;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.service.perf.DataServerCallTimeoutMillis;

public class ViewDataIOCommandCaller {
  public static <T> T call(
    short domain,
    short level1,
    byte level2,
    Object param,
    DataServerCallTimeoutMillis timeoutMillis
  ) throws DataServerException {
    return ViewDataIOCommandCaller.<T>send(domain, level1, level2, param, timeoutMillis).get();
  }

  public static <T> ViewDataResponseFuture<T> send(
    short domain,
    short level1,
    byte level2,
    Object param,
    DataServerCallTimeoutMillis timeoutMillis
  ) throws DataServerException {
    byte[] requestBody = ViewDataSerializer.marshall(param);
    CommandRequest req = new CommandRequest(level1, level2, requestBody);

    DataServerCommandResponseFuture bytesFuture =
      DataServerCommandCaller.send(domain, req, timeoutMillis.intValue());

    // The lambda defers both waiting and unmarshalling until get; each get unmarshals the body
    // again, and the cast to T is unchecked.
    return () -> (T) ViewDataSerializer.unmarshall(bytesFuture.get().nullableBody);
  }
}
