package aries.util;

import java.util.Random;

/** Random ids: transaction and event keys, and the visitor id (WMONID cookie) as URL-safe Base64 text. */
public class IdGen {

    private static final char[] BASE64 =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".toCharArray();

    private static volatile Random random = new Random();

    private IdGen() {
    }

    public static void initSeed(long seed) {
        random = new Random(seed);
    }

    public static long nextLong() {
        return random.nextLong();
    }

    /** A new visitor id: a random long as 11 Base64 characters. */
    public static String getNewId() {
        long v = nextLong();
        char[] c = new char[11];
        for (int i = 10; i >= 0; i--, v >>>= 6) {
            c[i] = BASE64[(int) (v & 0x3F)];
        }
        return new String(c);
    }

    /** The long of an id made by {@link #getNewId()}; 0 when the text is not one. */
    public static long base64ToLong(String id) {
        if (id == null || id.length() == 0 || id.length() > 11) {
            return 0;
        }
        long v = 0;
        for (int i = 0; i < id.length(); i++) {
            char ch = id.charAt(i);
            int d = ch >= 'A' && ch <= 'Z' ? ch - 'A' : ch >= 'a' && ch <= 'z' ? ch - 'a' + 26
                    : ch >= '0' && ch <= '9' ? ch - '0' + 52 : ch == '-' ? 62 : ch == '_' ? 63 : -1;
            if (d < 0) {
                return 0;
            }
            v = (v << 6) | d;
        }
        return v;
    }
}
