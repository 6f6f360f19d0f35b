package aries.util;

public class BytesFromImmutableByteArray {

    private BytesFromImmutableByteArray() {
    }

    public static byte[] create(ImmutableByteArray array) {
        byte[] bytes = new byte[array.length()];
        array.copyTo(bytes, 0);
        return bytes;
    }
}
