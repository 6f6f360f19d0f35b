package aries.util;

public class ImmutableByteArrayFromBytes extends ImmutableByteArray {

    private final byte[] bytes;

    private ImmutableByteArrayFromBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    /** The array is not copied: the caller must not change it afterwards. */
    public static ImmutableByteArray wrap(byte[] bytes) {
        return new ImmutableByteArrayFromBytes(bytes);
    }

    @Override
    public int length() {
        return bytes.length;
    }

    @Override
    public void copyTo(byte[] dest, int destOffset) {
        System.arraycopy(bytes, 0, dest, destOffset, bytes.length);
    }
}
