package aries.util;

import java.security.SecureRandom;

public class SecureRandomGenerator {

    private static final SecureRandom RANDOM = new SecureRandom();

    private SecureRandomGenerator() {
    }

    /** size random bytes from a cryptographically strong generator. */
    public static byte[] randomUUID(int size) {
        byte[] b = new byte[size];
        RANDOM.nextBytes(b);
        return b;
    }
}
