package aries.util;

/** null is no byte; any other value is the byte 1 followed by what the given marshaller writes. */
public class NullableMarshaller {

    private static final ImmutableByteArray NULL = ImmutableByteArrayFromBytes.wrap(new byte[0]);
    private static final ImmutableByteArray PRESENT = ImmutableByteArrayFromBytes.wrap(new byte[]{1});

    private NullableMarshaller() {
    }

    public static <T> ImmutableByteArray marshall(Marshaller<T> marshaller, T valueOrNull) {
        if (valueOrNull == null) {
            return NULL;
        }
        return MergedImmutableByteArray.create(PRESENT, marshaller.marshall(valueOrNull));
    }
}
