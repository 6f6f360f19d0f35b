/*
 * Looks up a setting under several prefixed spellings of one key. The prefixes are tried in
 * PREFIXES order, and the first key that is set wins. The caller passes a format pattern with %s
 * as the slot for the prefix. System properties get the prefix in lower case and environment
 * variables get it in upper case. getProperty and getEnv reduce the found pair to its value, or to
 * the default when no spelling is set.
 */
package com.aries.view.constant;

import aries.util.Pair;

import java.util.Arrays;
import java.util.List;

public class ViewServerOEMCompatibility {
    static final List<String> PREFIXES = Arrays.asList("jennifer", "aries", "jawa");

    public static Pair<String, String> getPropertyKeyValueOrNull(String name) {
        for ( String prefix : PREFIXES ) {
            // With name "%s.home", each pass yields "<prefix>.home". A name without %s gives the
            // same key on every pass, because String.format ignores surplus arguments.
            String key = String.format(name, prefix);

            String valueOrNull = System.getProperty(key);
            if (valueOrNull != null)
                return Pair.create(key, valueOrNull);
        }

        // Null means none of the prefixed keys is set.
        return null;
    }

    public static Pair<String, String> getEnvKeyValueOrNull(String name) {
        for ( String prefix : PREFIXES ) {
            String key = String.format(name, prefix.toUpperCase());

            String valueOrNull = System.getenv(key);
            if (valueOrNull != null)
                return Pair.create(key, valueOrNull);
        }

        return null;
    }

    public static String getProperty(String name, String def) {
        Pair<String, String> propertyKeyValueOrNull = getPropertyKeyValueOrNull(name);
        if ( propertyKeyValueOrNull == null )
            return def;

        return propertyKeyValueOrNull.v2;
    }

    public static String getEnv(String name, String def) {
        Pair<String, String> propertyKeyValueOrNull = getEnvKeyValueOrNull(name);
        if ( propertyKeyValueOrNull == null )
            return def;

        return propertyKeyValueOrNull.v2;
    }
}
