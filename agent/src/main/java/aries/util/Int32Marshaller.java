package aries.util;

/** Four bytes, big-endian. */
public class Int32Marshaller {

    private Int32Marshaller() {
    }

    public static ImmutableByteArray marshall(int v) {
        return ImmutableByteArrayFromBytes.wrap(new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v});
    }
}
