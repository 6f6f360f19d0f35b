package aries.util;

/** Checks of conditions the code relies on; a broken one is a bug, reported as an IllegalStateException. */
public class Assertion {

    private Assertion() {
    }

    public static void check(boolean condition) {
        if (!condition) {
            throw new IllegalStateException("assertion failed");
        }
    }

    public static void check(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    public static void fail(String message) {
        throw new IllegalStateException(message);
    }
}
