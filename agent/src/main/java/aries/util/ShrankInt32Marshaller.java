package aries.util;

/** The form of {@link ShrankInt64Marshaller}, at most four bytes. */
public class ShrankInt32Marshaller {

    public static final Marshaller<Integer> INSTANCE = new Marshaller<Integer>() {
        @Override
        public ImmutableByteArray marshall(Integer value) {
            return ShrankInt32Marshaller.marshall(value.intValue());
        }
    };

    private ShrankInt32Marshaller() {
    }

    public static ImmutableByteArray marshall(int v) {
        return ShrankInt64Marshaller.marshall(v);
    }
}
