package aries.util;

/** The concatenation of its parts, copied only when the whole is taken. */
public class MergedImmutableByteArray extends ImmutableByteArray {

    private final ImmutableByteArray[] parts;
    private final int length;

    private MergedImmutableByteArray(ImmutableByteArray[] parts) {
        this.parts = parts;
        int n = 0;
        for (ImmutableByteArray p : parts) {
            n += p.length();
        }
        this.length = n;
    }

    public static ImmutableByteArray create(ImmutableByteArray... parts) {
        return new MergedImmutableByteArray(parts.clone());
    }

    @Override
    public int length() {
        return length;
    }

    @Override
    public void copyTo(byte[] dest, int destOffset) {
        for (ImmutableByteArray p : parts) {
            p.copyTo(dest, destOffset);
            destOffset += p.length();
        }
    }
}
