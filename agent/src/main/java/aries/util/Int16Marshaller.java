package aries.util;

/** Two bytes, big-endian. */
public class Int16Marshaller {

    private Int16Marshaller() {
    }

    public static ImmutableByteArray marshall(short v) {
        return ImmutableByteArrayFromBytes.wrap(new byte[]{(byte) (v >>> 8), (byte) v});
    }
}
