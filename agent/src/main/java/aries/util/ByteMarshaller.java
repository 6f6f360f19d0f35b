package aries.util;

public class ByteMarshaller {

    private ByteMarshaller() {
    }

    public static ImmutableByteArray marshall(byte v) {
        return ImmutableByteArrayFromBytes.wrap(new byte[]{v});
    }
}
