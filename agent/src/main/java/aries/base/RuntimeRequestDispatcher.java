/*
 * Static entry point that forwards command requests to the installed dispatcher; passing null to
 * set restores the dummy, so process always has a target.
 */
package aries.base;

import aries.net.CommandRequest;
import aries.net.NotAvailableCommandException;

public class RuntimeRequestDispatcher {
    private static IRequestDispatcher instance = DummyImpl.getInstance();

    private RuntimeRequestDispatcher() {
    }

    public static void set(IRequestDispatcher impl) {
        instance = impl == null ? DummyImpl.getInstance() : impl;
    }

    public static byte[] process(CommandRequest request) throws NotAvailableCommandException {
        return instance.process(request);
    }
}
