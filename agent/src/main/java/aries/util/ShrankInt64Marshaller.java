package aries.util;

/**
 * The fewest big-endian two's complement bytes that give the value back by sign extension:
 * 0 is no byte at all, -1..-128 and 1..127 one byte, and so on up to eight.
 */
public class ShrankInt64Marshaller {

    private ShrankInt64Marshaller() {
    }

    public static ImmutableByteArray marshall(long v) {
        int n = 0;
        if (v != 0) {
            n = 8;
            while (n > 1 && (v << (64 - 8 * (n - 1))) >> (64 - 8 * (n - 1)) == v) {
                n--;
            }
        }
        byte[] b = new byte[n];
        for (int i = n - 1; i >= 0; i--, v >>= 8) {
            b[i] = (byte) v;
        }
        return ImmutableByteArrayFromBytes.wrap(b);
    }
}
