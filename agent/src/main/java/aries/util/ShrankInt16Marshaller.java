package aries.util;

/** The form of {@link ShrankInt64Marshaller}, at most two bytes. */
public class ShrankInt16Marshaller {

    private ShrankInt16Marshaller() {
    }

    public static ImmutableByteArray marshall(short v) {
        return ShrankInt64Marshaller.marshall(v);
    }
}
