/*
 * Maps each of the four supported profile types to its key strategy; a type counts as supported
 * exactly when it has an entry in that table.
 */
package com.aries.view.component;

import java.util.HashMap;
import java.util.Map;

public class ServerTimeComponentKeyFactory {
    private static final Map<Byte, ServerTimeComponentKey> KEY_BY_PROFILE_TYPE = new HashMap<>();

    static {
        KEY_BY_PROFILE_TYPE.put((byte) 16, ServerTimeComponentMethodKey.INSTANCE);
        KEY_BY_PROFILE_TYPE.put((byte) 48, ServerTimeComponentSqlKey.INSTANCE);
        KEY_BY_PROFILE_TYPE.put((byte) 32, ServerTimeComponentExternalCallKey.INSTANCE);
        KEY_BY_PROFILE_TYPE.put((byte) 96, ServerTimeComponentDBMessageKey.INSTANCE);
    }

    static boolean isServerTimeSupportedProfile(byte profileType) {
        return KEY_BY_PROFILE_TYPE.keySet().contains(profileType);
    }

    /**
     * Unsupported types get a strategy that returns -1 instead of null, so callers can call getKey
     * without a null check.
     */
    public static ServerTimeComponentKey create(byte profileType) {
        if (isServerTimeSupportedProfile(profileType)) {
            return KEY_BY_PROFILE_TYPE.get(profileType);
        }

        return ServerTimeComponentUnexpectedKey.INSTANCE;
    }
}
