package aries.util;

/**
 * A byte sequence that is never changed after it is made; marshallers compose these without copying.
 */
public abstract class ImmutableByteArray {

    public abstract int length();

    public abstract void copyTo(byte[] dest, int destOffset);

    @Override
    public String toString() {
        byte[] b = BytesFromImmutableByteArray.create(this);
        StringBuilder sb = new StringBuilder(b.length * 2 + 2).append('[');
        for (byte x : b) {
            sb.append(Character.forDigit((x >> 4) & 0xF, 16)).append(Character.forDigit(x & 0xF, 16));
        }
        return sb.append(']').toString();
    }
}
