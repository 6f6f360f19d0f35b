package aries.util;

import aries.lang.LONG_BYTES;
import aries.lang.NUMBER;
import aries.lang.TLIST;
import aries.lang.TMAP;
import aries.lang.TYPE;

/**
 * Reads a value of a protocol map that must be there with the right type: a missing key or a value of
 * another type is a protocol error, thrown as an IllegalArgumentException that names the key.
 */
public class StrictMap {

    private StrictMap() {
    }

    private static TYPE get(TMAP map, String key) {
        TYPE v = map.get(key);
        if (v == null) {
            throw new IllegalArgumentException("missing key: " + key);
        }
        return v;
    }

    private static <T> T get(TMAP map, String key, Class<T> type) {
        TYPE v = get(map, key);
        if (!type.isInstance(v)) {
            throw new IllegalArgumentException("key " + key + ": " + v.getTypeName() + " is not " + type.getSimpleName());
        }
        return type.cast(v);
    }

    public static String getString(TMAP map, String key) {
        TYPE v = get(map, key);
        if (!v.isString()) {
            throw new IllegalArgumentException("key " + key + ": " + v.getTypeName() + " is not a string");
        }
        return v.getStringValue();
    }

    public static boolean getBoolean(TMAP map, String key) {
        return get(map, key, NUMBER.class).byteValue() != 0;
    }

    public static byte getByte(TMAP map, String key) {
        return get(map, key, NUMBER.class).byteValue();
    }

    public static short getShort(TMAP map, String key) {
        return get(map, key, NUMBER.class).shortValue();
    }

    public static int getInt(TMAP map, String key) {
        return get(map, key, NUMBER.class).intValue();
    }

    public static long getLong(TMAP map, String key) {
        return get(map, key, NUMBER.class).longValue();
    }

    public static LONG_BYTES getLongBytes(TMAP map, String key) {
        return get(map, key, LONG_BYTES.class);
    }

    public static TMAP getMAP(TMAP map, String key) {
        return get(map, key, TMAP.class);
    }

    public static TLIST getLIST(TMAP map, String key) {
        return get(map, key, TLIST.class);
    }

    /** A list of strings, in whichever of the string array types it came. */
    public static TYPE getSTRINGS(TMAP map, String key) {
        return get(map, key);
    }
}
