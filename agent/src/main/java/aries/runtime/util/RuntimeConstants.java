package aries.runtime.util;

/**
 * Hashes of the keys a JDBC connection answers in nativeSQL(); a driver that echoes the key back
 * answers with the key's own hash.
 */
public class RuntimeConstants {
    public static final int ARIES_CONNECTION_HASHCODE = "ARIES_CONNECTION_HASHCODE".hashCode();
    public static final int ARIES_CONNECTION_CLASSNAME_HASHCODE = "ARIES_CONNECTION_CLASSNAME".hashCode();
}
