/*
 * Wraps GetObjectServiceManager.send in a Supplier that sends only when invoked; it logs any
 * DataServerException and yields EmptyAriesObject.INSTANCE instead of throwing.
 */
package com.aries.view.service;

import aries.util.Supplier;

import com.aries.view.Logger;
import com.aries.view.core.nio.DataServerException;

public class AriesObjectSupplier {
    public static Supplier<ViewDataResponseFuture<double[]>> create(short domainId, byte otype, int oid, String date, short counter) {
        return () -> {
            try {
                return GetObjectServiceManager.send(domainId, otype, oid, date, counter);
            } catch (DataServerException e) {
                Logger.error(e);
                return EmptyAriesObject.INSTANCE;
            }
        };
    }
}
