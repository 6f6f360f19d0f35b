package aries.util;

/**
 * The hash by which a text (service name, SQL, message ...) is sent and looked up in place of the text.
 * Agent, data server and view all use this one function.
 */
public class HashUtil {

    private HashUtil() {
    }

    /** String.hashCode of the text; 0 for null. */
    public static int hash(String text) {
        return text == null ? 0 : text.hashCode();
    }
}
