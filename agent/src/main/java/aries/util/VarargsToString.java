package aries.util;

import java.util.Arrays;

public class VarargsToString {

    private VarargsToString() {
    }

    /** The values between brackets, separated by commas (arrays shown by their items). */
    public static String toString(Object... values) {
        return Arrays.deepToString(values);
    }
}
