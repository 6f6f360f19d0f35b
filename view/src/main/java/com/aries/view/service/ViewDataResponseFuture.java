/*
 * Typed, deferred result of a data-server call, read through get.
 */
package com.aries.view.service;

import com.aries.view.core.nio.DataServerException;

public interface ViewDataResponseFuture<T> {
  T get() throws DataServerException;
}
