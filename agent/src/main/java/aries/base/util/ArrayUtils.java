package aries.base.util;

import java.util.Arrays;

public class ArrayUtils {
    private ArrayUtils() {
    }

    /** The items of a followed by those of b; a null array counts as empty. */
    public static <T> T[] concatenate(T[] a, T[] b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        T[] result = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    public static boolean containsByEquals(Object[] array, Object value) {
        if (array == null) {
            return false;
        }
        for (Object item : array) {
            if (item == null ? value == null : item.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
