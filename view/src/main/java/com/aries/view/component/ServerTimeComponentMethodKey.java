/*
 * Groups method profiles by their key field, the same value used to look up their text.
 */
package com.aries.view.component;

import aries.util.Assertion;

import com.aries.data.lang.profile.PiMethod;

public class ServerTimeComponentMethodKey {
    private ServerTimeComponentMethodKey() {}

    public static final ServerTimeComponentKey INSTANCE = p -> {
        Assertion.check(p instanceof PiMethod);

        return ((PiMethod)p).key;
    };
}
