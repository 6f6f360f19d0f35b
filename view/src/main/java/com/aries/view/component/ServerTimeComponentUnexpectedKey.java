/*
 * Fallback key strategy that returns -1 for any profile.
 */
package com.aries.view.component;

public class ServerTimeComponentUnexpectedKey {
    private ServerTimeComponentUnexpectedKey() {
    }

    public static final ServerTimeComponentKey INSTANCE = p -> {
        return -1;
    };
}
