package aries.util;

/**
 * A list of byte arrays: the count, then for each element its length and its bytes. Count and lengths are
 * unsigned varints (seven bits a byte, low bits first, the high bit set on every byte but the last).
 */
public class ByteArrayListMarshaller {

    private ByteArrayListMarshaller() {
    }

    public static ImmutableByteArray marshall(ImmutableByteArray... elements) {
        ImmutableByteArray[] parts = new ImmutableByteArray[elements.length * 2 + 1];
        parts[0] = varint(elements.length);
        for (int i = 0; i < elements.length; i++) {
            parts[2 * i + 1] = varint(elements[i].length());
            parts[2 * i + 2] = elements[i];
        }
        return MergedImmutableByteArray.create(parts);
    }

    private static ImmutableByteArray varint(int v) {
        byte[] buf = new byte[5];
        int n = 0;
        while ((v & ~0x7F) != 0) {
            buf[n++] = (byte) ((v & 0x7F) | 0x80);
            v >>>= 7;
        }
        buf[n++] = (byte) v;
        byte[] b = new byte[n];
        System.arraycopy(buf, 0, b, 0, n);
        return ImmutableByteArrayFromBytes.wrap(b);
    }
}
