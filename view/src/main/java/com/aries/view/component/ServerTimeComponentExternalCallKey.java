/*
 * Groups external-call profiles by the naming hash already stored on each profile, without further
 * computation.
 */
package com.aries.view.component;

import aries.util.Assertion;

import com.aries.data.lang.profile.PiExternalCall;

public class ServerTimeComponentExternalCallKey {
    private ServerTimeComponentExternalCallKey() {}

    public static final ServerTimeComponentKey INSTANCE = p -> {
        Assertion.check(p instanceof PiExternalCall);

        PiExternalCall externalCall = (PiExternalCall) p;

        return externalCall.namingHash;
    };
}
