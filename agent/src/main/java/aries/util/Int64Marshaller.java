package aries.util;

/** Eight bytes, big-endian. */
public class Int64Marshaller {

    private Int64Marshaller() {
    }

    public static ImmutableByteArray marshall(long v) {
        byte[] b = new byte[8];
        for (int i = 7; i >= 0; i--, v >>>= 8) {
            b[i] = (byte) v;
        }
        return ImmutableByteArrayFromBytes.wrap(b);
    }
}
