package aries.util;

/** false is no byte, true the one byte 1. */
public class ShrankBooleanMarshaller {

    private ShrankBooleanMarshaller() {
    }

    public static ImmutableByteArray marshall(boolean v) {
        return ShrankInt64Marshaller.marshall(v ? 1 : 0);
    }
}
